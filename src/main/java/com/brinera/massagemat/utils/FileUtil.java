package com.brinera.massagemat.utils;

import android.os.Environment;

import com.brinera.massagemat.global.AppConfig;
import com.galromex.util.FileSystem;

import java.io.File;

public class FileUtil {

    /** The last part of a path or URL, after the last '/'. */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Where a banner image is kept: the image cache folder (made if missing) / index + name. */
    public static String getImageCacheFilePath(String index, String imageName) {
        String dir = Environment.getExternalStorageDirectory() + File.separator + AppConfig.IMAGE_CACHE_PATH;
        if (!FileSystem.isDirectoryExist(dir)) {
            new File(dir).mkdirs();
        }
        return dir + File.separator + index + imageName;
    }
}
