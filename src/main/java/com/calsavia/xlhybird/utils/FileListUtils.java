/*
 * File helpers for clip folders: listing a folder's files in name order, deleting a folder tree,
 * and deleting a single file.
 */
package com.calsavia.xlhybird.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileListUtils {
    /**
     * The paths of the files (not folders) in folder, sorted by name, so clips recorded one after
     * another keep their order.
     */
    public static List<String> getFilesAllName(String folder) {
        List<String> paths = new ArrayList<>();
        File[] files = new File(folder).listFiles();
        // listFiles returns null when the folder does not exist or is not a directory; an empty
        // list is returned then.
        if (files == null) {
            return paths;
        }
        // Files sort by path name; time-stamped names of equal length therefore sort by time.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile()) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    public static boolean deleteDirectory(String folder) {
        File dir = new File(folder);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
        // Children are deleted first because a folder that still holds entries cannot be removed;
        // the result reports only the top folder.
        return dir.delete();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false for a folder or a missing path, deleting nothing.
        return file.isFile() && file.delete();
    }
}
