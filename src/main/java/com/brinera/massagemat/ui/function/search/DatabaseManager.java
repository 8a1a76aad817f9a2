/*
 * A reference count around one shared SQLiteOpenHelper. Each getWritableDatabase or
 * getReadableDatabase call is meant to be paired with one closeDatabase, and the helper is closed
 * when the count returns to 0. The first caller while the count is 0 decides whether the database
 * is opened writable or readable. Later callers share that same object until it is closed.
 */
package com.brinera.massagemat.ui.function.search;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * 搜索库的打开计数: 第一次取用时打开, 最后一次 closeDatabase 时关闭。
 * 库未打开时, getInstance 换用传入的 helper。
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDatabase;
    private int mOpenCounter = 0;

    /**
     * The helper is replaced only while nothing is open, so a database in use keeps the helper
     * that opened it.
     */
    public static synchronized DatabaseManager getInstance(SQLiteOpenHelper helper) {
        if (instance == null)
            instance = new DatabaseManager();
        if (instance.mOpenCounter == 0)
            instance.mHelper = helper;
        return instance;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return open(true);
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return open(false);
    }

    private SQLiteDatabase open(boolean writable) {
        if (mOpenCounter == 0) {
            // Creates the database folder before the first open; mkdirs leaves an existing folder
            // as it is.
            new File(SDBHelper.DB_DIR).mkdirs();
            mDatabase = writable ? mHelper.getWritableDatabase() : mHelper.getReadableDatabase();
        }
        mOpenCounter++;
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (--mOpenCounter == 0) {
            mHelper.close();
            mDatabase = null;
        }
    }
}
