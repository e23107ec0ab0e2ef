/*
 * Opens the app's SQLite file roadgid.db at schema version 1 through one cached helper. On first
 * open it creates both record tables with the same columns.
 */
package com.garretro.roadgid.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the download records kept by TableDownloadFileInfoUtil, in two tables of the
 * same columns. One helper serves the whole application.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;
	private final Context appContext;

	private DatabaseHelper(Context appContext) {
		super(appContext, "roadgid.db", null, 1);
		this.appContext = appContext;
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		// A new helper replaces the cached one only when the caller's application context differs
		// by identity from the stored one. The static field holds only that application context,
		// never an activity.
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : new String[]{"downloadfileinfo", "onekeyfileinfo"}) {
			// Both tables get the same six columns, with sizes and times stored as TEXT.
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, sdcardname TEXT,"
					+ " sdcardtime TEXT, size TEXT, localname TEXT, filetype TEXT)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
