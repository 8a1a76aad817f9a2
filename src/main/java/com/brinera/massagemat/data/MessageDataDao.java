package com.brinera.massagemat.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

/** The read messages. */
public class MessageDataDao {

    private final DbHelper mHelper;

    public MessageDataDao(Context context) {
        mHelper = new DbHelper(context);
    }

    private Dao<MessageData, Integer> dao() throws SQLException {
        return mHelper.getDao(MessageData.class);
    }

    /** Marks a message read; one that is already stored is not stored twice. */
    public void save(MessageData data) throws SQLException {
        if (!isExists(data.getDate())) {
            dao().create(data);
        }
    }

    /** Whether the message of that creation time was read; false when the database can't say. */
    public boolean isExists(String date) {
        try {
            return dao().queryBuilder().where().eq("date", new SelectArg(date)).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
