/*
 * Keeps a local record of files downloaded from the camera's SD card in two SQLite tables,
 * downloadfileinfo and onekeyfileinfo, through the database that DatabaseHelper supplies. Each row
 * holds the card-side name and time, a size, the local file name and a filetype, which the insert
 * methods set to "1". Callers check whether a card file was already fetched by looking up its name
 * and time joined into one key (query, queryOneKey). They map it to the saved file with
 * queryLocalName, or list full records as SDCardFileEntity objects. A one-key download is written
 * to both tables, while deletes touch only the main table.
 */
package com.garretro.roadgid.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garretro.roadgid.vo.SDCardFileEntity;

import java.util.ArrayList;

public class TableDownloadFileInfoUtil {

	/**
	 * Opened once in the constructor and used by every read and write in this class; nothing here
	 * closes it.
	 */
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	String TABLE_NAME = "downloadfileinfo";
	String ONEKEYTABLE_NAME = "onekeyfileinfo";
	Context mContext;

	public TableDownloadFileInfoUtil(Context context) {
		this.mContext = context;
		mDbHelper = DatabaseHelper.getInstance(mContext);

		mDb = mDbHelper.getReadableDatabase();
	}
	
	/**
	 * Returns one key per row of the main table: the card name and time concatenated with no
	 * separator. For example, "CLIP.MP4" and "120000" give "CLIP.MP4120000", so callers test
	 * membership with contains(). The id, size and local name are read only for the log line.
	 */
	public ArrayList<String> query(){
		ArrayList<String> list = new ArrayList<>();
		Cursor cursor = mDb.query(TABLE_NAME, null, null, null, null, null, null);
		if (cursor == null)
			return list;
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("sdcardname"));
			String time = cursor.getString(cursor.getColumnIndex("sdcardtime"));
			String size = cursor.getString(cursor.getColumnIndex("size"));
			String localname = cursor.getString(cursor.getColumnIndex("localname"));
			LuLog.v("info", "id:" + id + ",name:" + name + ",time: " + time + ",size:" + size + ",localname:" + localname);
			list.add(name+time);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Same key building as query(), but over the one-key table, which holds only rows added by
	 * insertOnKeyDownloadFile.
	 */
	public ArrayList<String> queryOneKey(){
		ArrayList<String> list = new ArrayList<>();
		Cursor cursor = mDb.query(ONEKEYTABLE_NAME, null, null, null, null, null, null);
		if (cursor == null)
			return list;
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("sdcardname"));
			String time = cursor.getString(cursor.getColumnIndex("sdcardtime"));
			String size = cursor.getString(cursor.getColumnIndex("size"));
			String localname = cursor.getString(cursor.getColumnIndex("localname"));
			LuLog.v("info", "id:" + id + ",name:" + name + ",time: " + time + ",size:" + size + ",localname:" + localname);
			list.add(name+time);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Name and time are bound as selection arguments, so both must match. If several rows match,
	 * the local name of the last one read wins. With no match the result is the empty string, not
	 * null. The name and time parameters are overwritten inside the loop only for logging.
	 */
	public String queryLocalName(String name,String time){
		String localname = "";
		Cursor cursor = mDb.query(TABLE_NAME, null
						,"sdcardname=? and " + 
						"sdcardtime=?"
						,new String[] { name,time},null,null,null);
		
		if (cursor == null)
			return localname;
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			name = cursor.getString(cursor.getColumnIndex("sdcardname"));
			time = cursor.getString(cursor.getColumnIndex("sdcardtime"));
			String size = cursor.getString(cursor.getColumnIndex("size"));
			localname = cursor.getString(cursor.getColumnIndex("localname"));
			LuLog.v("info", "id:" + id + ",name:" + name + ",time: " + time + ",size:" + size + ",localname:" + localname);
		}
		cursor.close();
		return localname;
   }
	
	/**
	 * Adds a row to the main table only. The row id returned by insert, or -1 on failure, is
	 * discarded, so callers get no signal of failure.
	 */
	public void insert(String name, String time, String size, String localname) {
		 ContentValues values = new ContentValues();
	     values.put("sdcardname", name);
	     values.put("sdcardtime", time);
	     values.put("size", size);
	     values.put("localname", localname);
	     values.put("filetype", "1");
	     mDb.insert(TABLE_NAME, null, values);
	}
	
	/**
	 * The same values go into both tables, so a one-key download also appears in query() and
	 * queryDownloadFile(). The second insert runs whatever the first one returned.
	 */
	public void insertOnKeyDownloadFile(String name, String time, String size, String localname) {
		 ContentValues values = new ContentValues();
		 
	     values.put("sdcardname", name);
	     values.put("sdcardtime", time);
	     values.put("size", size);
	     values.put("localname", localname);
	     values.put("filetype", "1");
	     mDb.insert(TABLE_NAME, null, values);
	     mDb.insert(ONEKEYTABLE_NAME, null, values);
	    
	}
	
	/**
	 * Only the value is bound. The column name is pasted into the SQL, so it must be a real column
	 * of the table. Rows are removed only when their filetype is "1".
	 */
	public void delete(String column,String value){
		mDb.delete(TABLE_NAME, column + "=? AND filetype=?", new String[] {value,"1"});
	}
	
	/**
	 * Removes every main-table row whose column equals the value, whatever its filetype.
	 */
	public void deleteOne(String column,String value){
		mDb.delete(TABLE_NAME, column + "=? ", new String[] {value});
	}
	
	/**
	 * Builds one SDCardFileEntity per main-table row in the table's default order, including its
	 * filetype. An empty table gives an empty list.
	 */
	public ArrayList<SDCardFileEntity> queryDownloadFile(){
		ArrayList<SDCardFileEntity> list = new ArrayList<>();
		Cursor cursor = mDb.query(TABLE_NAME, null, null, null, null, null, null);
		if (cursor == null)
			return list;
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("sdcardname"));
			String time = cursor.getString(cursor.getColumnIndex("sdcardtime"));
			String size = cursor.getString(cursor.getColumnIndex("size"));
			String localname = cursor.getString(cursor.getColumnIndex("localname"));
			String filetype = cursor.getString(cursor.getColumnIndex("filetype"));
			LuLog.v("info", "id:" + id + ",name:" + name + ",time: " + time + ",size:" + size + ",localname:" + localname);
			SDCardFileEntity sEntity = new SDCardFileEntity();
			sEntity.setName(name);
			sEntity.setTime(time);
			sEntity.setSize(size);
			sEntity.setLocalname(localname);
			sEntity.setType(filetype);
			list.add(sEntity);
		}
		cursor.close();
		return list;
	}
	
}
