/*
 * Clears the internal and external cache folders by deleting what each one holds, leaving the
 * folders in place.
 */
package com.brinera.massagemat.utils;

import android.content.Context;

import com.galromex.util.FileSystem;

import java.io.File;

/** Empties the app's cache folders (the folders themselves stay). */
public class DataCleanManager {

    /** /data/data/PACKAGE/cache */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /** /sdcard/Android/data/PACKAGE/cache */
    public static void cleanExternalCache(Context context) {
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // getExternalCacheDir gives null when external storage is unavailable; in that case, or
        // when the path is not a folder, nothing happens.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        // Passed to every deleteDirectory call and never read afterwards.
        String[] error = new String[1];
        File[] children = dir.listFiles();
        // listFiles gives null on an I/O error, and then nothing is deleted.
        if (children != null) {
            for (File child : children) {
                FileSystem.deleteDirectory(child.getPath(), error);
            }
        }
    }
}
