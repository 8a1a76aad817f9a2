/*
 * Defines the on-device SQLite database behind the search feature and creates its two tables, one
 * for merchants and one for areas. Each table has an autoincrement id, the display name, its
 * pinyin form and a few text columns.
 */
package com.brinera.massagemat.ui.function.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper{
	/**
	 * The file name is placed under SDBHelper.DB_DIR rather than given as a bare name.
	 */
	public static final String DB_NAME= SDBHelper.DB_DIR+ File.separator+"ZiHao.db";

	public static final String TABLE_NAME = "auto";
	public static final String TABLE_AREA_NAME = "area_auto";
	public static final int VERSION =1;
	
	
	public DatabaseHelper(Context context,String name,SQLiteDatabase.CursorFactory factory,int version){
		super(context,name,factory,version);
	}

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}


	/**
	 * Runs only when the database file is first created, and both statements use if not exists.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		createAutoTable(db);
		createAutoAreaTable(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	private void createAutoTable(SQLiteDatabase db){
		// These column names are the keys DatabaseAdapter writes and reads, so renaming one here
		// needs the same change there. Because VERSION stays 1, an existing file keeps whatever
		// schema it was created with.
		db.execSQL("create table  if not exists " + TABLE_NAME + "(id  INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(255),pinyin varchar(255),"
				+ "shanghuid varchar(255),fuid varchar(255),level varchar(255))");
	}


	private void createAutoAreaTable(SQLiteDatabase db){

		db.execSQL("create table  if not exists " + TABLE_AREA_NAME + "(id  INTEGER PRIMARY KEY AUTOINCREMENT,name varchar(255),pinyin varchar(255),"
				+ " devid varchar(255), chaircount varchar(255), merchantid varchar(255))");
	}


}
