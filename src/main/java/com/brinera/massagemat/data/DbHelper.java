/*
 * Opens the app's SQLite database through ORMLite and creates the AccoutInfo and MessageData
 * tables when they are missing. Each DAO builds its own helper from the Context it is given.
 */
package com.brinera.massagemat.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/** The app's own database: saved accounts and read messages. */
public class DbHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "massagemat.db";
    /**
     * Raising this number makes the platform call onUpgrade the next time the database is opened.
     */
    private static final int DB_VERSION = 1;

    public DbHelper(Context context) {
        // The application context is used so a helper held by a DAO keeps no activity alive.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // IfNotExists lets onUpgrade run this method again without failing on tables that
            // already exist.
            TableUtils.createTableIfNotExists(connectionSource, AccoutInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, MessageData.class);
        } catch (SQLException e) {
            // onCreate can't declare SQLException, so it is rethrown unchecked and the database
            // open fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only missing tables are added; existing tables keep their old columns, so a field added
        // to an entity is not added to a table that already exists.
        onCreate(database, connectionSource);
    }
}
