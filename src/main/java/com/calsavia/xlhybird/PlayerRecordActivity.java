/*
 * Plays test.mp4 from the external storage root in a full-screen VideoView, starting as soon as
 * the activity is created.
 */
package com.calsavia.xlhybird;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays the video that VideoRecordManager recorded last.
 */
public class PlayerRecordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // The controller gives the user play, pause and seek over the clip.
        videoView.setMediaController(new MediaController(this));
        // the path of VideoRecordManager.getVideoSavePath()
        videoView.setVideoPath(Environment.getExternalStorageDirectory().getPath() + File.separator + "test.mp4");
        videoView.start();
    }
}
