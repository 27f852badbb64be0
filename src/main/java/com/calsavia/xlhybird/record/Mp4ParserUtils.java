/*
 * Joins MP4 clips into one file with the mp4parser library. Tracks from every clip are grouped by
 * handler type in a LinkedHashMap, so the first clip fixes the order of the track kinds, and each
 * group becomes one AppendTrack that plays its tracks one after another. The movie is then built
 * and written to out through a file channel.
 */
package com.calsavia.xlhybird.record;

import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Mp4ParserUtils {
    /**
     * Joins the clips, in order, track by track (video with video, sound with sound) into out.
     * Returns out's path, or null when there are no clips or they can't be merged.
     */
    public static String mergeVideo(List<String> paths, File out) {
        if (paths == null || paths.isEmpty()) {
            return null;
        }
        try {
            // Two clips each with a video and a sound track give two lists of two tracks, so the
            // result has one video and one sound track, each as long as both clips together.
            Map<String, List<Track>> tracks = new LinkedHashMap<>();
            for (String path : paths) {
                for (Track track : MovieCreator.build(path).getTracks()) {
                    List<Track> list = tracks.get(track.getHandler());
                    if (list == null) {
                        list = new ArrayList<>();
                        tracks.put(track.getHandler(), list);
                    }
                    list.add(track);
                }
            }
            Movie movie = new Movie();
            for (List<Track> list : tracks.values()) {
                movie.addTrack(new AppendTrack(list.toArray(new Track[0])));
            }
            Container container = new DefaultMp4Builder().build(movie);
            try (FileOutputStream stream = new FileOutputStream(out)) {
                container.writeContainer(stream.getChannel());
            }
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.e("Mp4ParserUtils", "merge", e);
            // A failed merge removes any partly written output before returning null.
            out.delete();
            return null;
        }
    }
}
