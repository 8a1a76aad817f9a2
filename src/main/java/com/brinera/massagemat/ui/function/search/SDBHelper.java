/*
 * The search database's folder, built once when the class loads: the external storage root, then
 * massagemat, then db.
 */
package com.brinera.massagemat.ui.function.search;

import android.os.Environment;

import java.io.File;

/** 本地搜索库放在外部存储 (SD 卡) 上的目录 */
public class SDBHelper {
    public static final String DB_DIR = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "massagemat" + File.separator + "db";
}
