/*
 * Opens the app database and owns the schema of its single table, which holds both network cache
 * rows and feature data. The caller supplies the version; whenever SQLite sees a higher one,
 * onUpgrade drops and recreates the table.
 */
package com.zaltavex.v2.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelp extends SQLiteOpenHelper {

	public SqliteHelp(Context c, int version) {
		// A null cursor factory gives default cursors; the version passed here decides whether
		// onUpgrade runs on open.
		super(c, IhealthConfig.DATABASE_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// url/json 为网络缓存（url 存 md5），其余为功能数据
		db.execSQL("CREATE TABLE " + IhealthConfig.DATA_TABLE_NAME + " ("
				+ IhealthConfig.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ IhealthConfig.URL + " TEXT, "
				+ IhealthConfig.GSON + " TEXT, "
				+ IhealthConfig.FUNCTION_ID + " INTEGER, "
				+ IhealthConfig.UPDATETIME + " TEXT, "
				+ IhealthConfig.UID + " INTEGER, "
				+ IhealthConfig.REPORT + " TEXT, "
				+ IhealthConfig.ISNEW + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只是缓存，重建即可
		db.execSQL("DROP TABLE IF EXISTS " + IhealthConfig.DATA_TABLE_NAME);
		// Rebuilds the same schema after the drop; every earlier row is lost.
		onCreate(db);
	}
}
