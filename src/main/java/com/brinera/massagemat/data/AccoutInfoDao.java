package com.brinera.massagemat.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/** Saved accounts, one row per merchant id. */
public class AccoutInfoDao {

    private final DbHelper mHelper;

    public AccoutInfoDao(Context context) {
        mHelper = new DbHelper(context);
    }

    private Dao<AccoutInfo, String> dao() throws SQLException {
        return mHelper.getDao(AccoutInfo.class);
    }

    public List<AccoutInfo> queryAll() throws SQLException {
        return dao().queryForAll();
    }

    /** Adds the account, or replaces the one with the same merchant id. */
    public void save(AccoutInfo info) throws SQLException {
        dao().createOrUpdate(info);
    }
}
