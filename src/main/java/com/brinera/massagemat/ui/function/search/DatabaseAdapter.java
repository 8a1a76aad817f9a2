/*
 * Stores and fuzzy-searches two lists in the local SQLite database set up by DatabaseHelper: area
 * records go to the area table and merchant records go to the other table. Each record is saved
 * with a pinyin form of its name. The query methods match user input against that pinyin column
 * with a LIKE pattern built from the input's characters. Every method takes a database from the
 * shared manager and hands it back through closeDatabase in a finally block, so getIntance must
 * run before any other call.
 */
package com.brinera.massagemat.ui.function.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinera.massagemat.protocol.MerchantInfo;
import com.brinera.massagemat.protocol.PyAreaInfo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAdapter {


    /**
     * Static, so each call to getIntance replaces the context and manager for every adapter
     * instance, not only for the one it returns.
     */
    private static  Context mContext;
    private static DatabaseManager manager;

    /**
     * Returns a new adapter on each call; the manager it sets up is built from a fresh
     * DatabaseHelper on the given context.
     */
    public   static DatabaseAdapter getIntance(Context context){

        DatabaseAdapter databaseAdapter = new DatabaseAdapter();

        mContext = context;
        manager  = DatabaseManager.getInstance(new DatabaseHelper(mContext));
        return  databaseAdapter;

    }


    /**
     * Inserts one row per item with no enclosing transaction. An exception ends the loop, the rows
     * already written stay, and the exception is dropped. The keys must match the columns made in
     * DatabaseHelper.createAutoAreaTable.
     */
    public  void  inserAreaInfo(List<PyAreaInfo> nameInfo){

        SQLiteDatabase db = manager.getWritableDatabase();

        try {

            for (PyAreaInfo info : nameInfo){
                ContentValues cv = new ContentValues();
                cv.put("name",info.getArea());
                cv.put("pinyin",PinYin.getPinYin(info.getArea()));
                cv.put("devid",info.getId());
                cv.put("chaircount",info.getChairCount());
                cv.put("merchantid",info.getMerchantId());
                // insert returns -1 instead of throwing when SQLite rejects a row, so that row is
                // skipped and the loop goes on.
                db.insert(DatabaseHelper.TABLE_AREA_NAME,null,cv);
            }


        }catch (Exception e){


        } finally {

            manager.closeDatabase();

        }

    }



    /**
     * Returns areas whose stored pinyin contains the input's characters in order. On any failure,
     * including a null name, the exception is printed and the rows read so far are returned.
     */
    public List<PyAreaInfo> queryAreaInfo(String name){

        List<PyAreaInfo> resultArray = new ArrayList<>();
        SQLiteDatabase db = manager.getReadableDatabase();
        Cursor cursor = null;

        try {

            // fuzzy pattern: every input character in order, anything in between
            String temp = "";
            // Example: "bj" builds "%b", then "%b%j%", which matches a pinyin such as "beijing"; a
            // single "a" gives "%a%". SQLite's LIKE compares ASCII letters without case.
            for (int  i = 0 ; i< name. length() ; i ++){

                if (i< name. length()-1){
                    temp = temp + "%"+name.charAt(i);
                }else {
                    temp = temp + "%"+name.charAt(i)+"%";
                }

            }

            // The pattern is bound as an argument, so the input cannot change the SQL, though a %
            // or _ in the input still acts as a wildcard.
            cursor = db.rawQuery("select * from " + DatabaseHelper.TABLE_AREA_NAME + " where " + "pinyin like ?", new String[]{temp});

            while (cursor.moveToNext()){

                PyAreaInfo info = new PyAreaInfo();
                // These column names must match the ones created in DatabaseHelper; getColumnIndex
                // returns -1 for a name the table lacks.
                String area = cursor.getString(cursor.getColumnIndex("name"));
                String id = cursor.getString(cursor.getColumnIndex("devid"));
                String chairCount = cursor.getString(cursor.getColumnIndex("chaircount"));
                String merchantId = cursor.getString(cursor.getColumnIndex("merchantid"));

                info.setArea(area);
                info.setId(id);
                info.setChairCount(chairCount);
                info.setMerchantId(merchantId);

                resultArray.add(info);

            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The cursor is closed before the database is handed back to the manager.
            if (cursor != null)
                cursor.close();
            manager.closeDatabase();
        }

        return resultArray;
    }

    /**
     * A null where clause deletes every row of the area table, while the table itself stays.
     */
    public void  deleteAreaAll(){

        SQLiteDatabase db = manager.getWritableDatabase();

        try {

            db.delete(DatabaseHelper.TABLE_AREA_NAME,null,null);

        }catch (Exception e){

        }finally {

            manager.closeDatabase();
        }


    }


    /**
     * Same flow as inserAreaInfo, but for merchant records, whose name, ids and level fill the
     * columns made by createAutoTable.
     */
    public  void  inserInfo(List<MerchantInfo> nameInfo){

        SQLiteDatabase db = manager.getWritableDatabase();

        try {

            for (MerchantInfo info : nameInfo){
                ContentValues cv = new ContentValues();
                cv.put("name",info.getShanghuName());
                cv.put("pinyin",PinYin.getPinYin(info.getShanghuName()));
                cv.put("shanghuid",info.getShanghuId());
                cv.put("fuid",info.getpId());
                cv.put("level",info.getmLevel());
                db.insert(DatabaseHelper.TABLE_NAME,null,cv);
            }


        }catch (Exception e){


        } finally {

            manager.closeDatabase();

        }

    }

    /**
     * Same pattern building, binding and failure handling as queryAreaInfo, applied to the
     * merchant table.
     */
    public List<MerchantInfo> queryInfo(String name){

        List<MerchantInfo> resultArray = new ArrayList<>();
        SQLiteDatabase db = manager.getReadableDatabase();
        Cursor cursor = null;

        try {

            // fuzzy pattern: every input character in order, anything in between
            String temp = "";
            for (int  i = 0 ; i< name. length() ; i ++){

                if (i< name. length()-1){
                    temp = temp + "%"+name.charAt(i);
                }else {
                    temp = temp + "%"+name.charAt(i)+"%";
                }

            }

            cursor = db.rawQuery("select * from " + DatabaseHelper.TABLE_NAME + " where " + "pinyin like ?", new String[]{temp});

            while (cursor.moveToNext()){

                MerchantInfo info = new MerchantInfo();
                String fuid = cursor.getString(cursor.getColumnIndex("fuid"));
                String level = cursor.getString(cursor.getColumnIndex("level"));
                String shanghu = cursor.getString(cursor.getColumnIndex("name"));
                String id = cursor.getString(cursor.getColumnIndex("shanghuid"));
                info.setpId(fuid);
                info.setmLevel(level);
                info.setShanghuName(shanghu);
                info.setShanghuId(id);

                resultArray.add(info);

            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null)
                cursor.close();
            manager.closeDatabase();
        }

        return resultArray;
    }

    /**
     * Empties the merchant table with a null where clause and keeps the table.
     */
    public void  deleteAll(){

        SQLiteDatabase db = manager.getWritableDatabase();

        try {

            db.delete(DatabaseHelper.TABLE_NAME,null,null);

        }catch (Exception e){

        }finally {

            manager.closeDatabase();
        }


    }

}
