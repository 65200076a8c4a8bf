/*
 * Opens, hands out and closes one SQLite database file named area.db in the app's database
 * directory. openDatabase must run first, because getDatabase returns null until then.
 */
package com.sydanix.mobileoffice.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 行政区域数据库（province、city、district 表）的打开与关闭
 */
public class DBManager {
	private static final String DB_NAME = "area.db";
	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File dbFile = context.getDatabasePath(DB_NAME);
		// Creates the databases folder when absent, since a file cannot be opened in a missing
		// directory.
		dbFile.getParentFile().mkdirs();
		database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}
}
