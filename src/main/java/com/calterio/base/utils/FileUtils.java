package com.calterio.base.utils;

import java.io.File;

/**
 * Deletes a file tree depth first, because a directory can only be deleted once it is empty;
 * individual delete results are not checked.
 */
public class FileUtils {

    /**
     * Deletes a plain file, or a folder with everything in it.
     */
    public static void deleteFileOrFolderContent(File file) {
        // A null or missing path does nothing.
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrFolderContent(child);
            }
        }
        file.delete();
    }
}
