/*
 * Manages the app's SQLite database. On first access, init copies a bundled raw-resource database
 * into the app's database path and stamps it version 1. The helper built by getInstance then opens
 * that file, sees version 1 below DB_VERSION, and runs onUpgrade one version step at a time. If
 * the copy failed and left no file, onCreate builds the version-1 tables itself and then runs the
 * same upgrade chain. The helper must be obtained through getInstance so that init always runs
 * before any open.
 */
package com.sydanix.mobileoffice.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobileoffice.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AppDatabaseHelper extends SQLiteOpenHelper {
	private static Log logger = LogFactory.getLog(AppDatabaseHelper.class);

	/**
	 * Single shared helper, created once under the class lock in getInstance and reused by every
	 * caller afterwards.
	 */
	private static AppDatabaseHelper mInstance;

	private static final String DB_NAME = "mobile_office.db";
	/**
	 * Each increase needs a matching case in onUpgrade, because its loop applies one step for each
	 * version below this value.
	 */
	private static final int DB_VERSION = 4;

	private AppDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized AppDatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			// The copy has to happen before the helper first opens the file; otherwise the helper
			// would find no file, create an empty database and go through onCreate instead.
			init(context);
			mInstance = new AppDatabaseHelper(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A newly created database (no bundled copy) first gets the version-1 tables the bundled
		// file holds, then runs the same steps as an upgrade from version 1.
		db.execSQL("CREATE TABLE department (_id INTEGER PRIMARY KEY AUTOINCREMENT, org_num varchar(60) COLLATE NOCASE, name varchar(100) COLLATE NOCASE, key varchar(60) COLLATE NOCASE, p_key varchar(60) COLLATE NOCASE, type INTEGER)");
		db.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, org_num varchar(60) COLLATE NOCASE, name varchar(60) COLLATE NOCASE, icon_url varchar(255), key varchar(60) COLLATE NOCASE, dept_key varchar(60) COLLATE NOCASE, type INTEGER, job_title varchar(60) COLLATE NOCASE)");
		db.execSQL("CREATE TABLE contact_recent (_id varchar(120) PRIMARY KEY, org_num varchar(60) COLLATE NOCASE, name varchar(60) COLLATE NOCASE, icon_url varchar(255), key varchar(60) COLLATE NOCASE, last_time INTEGER)");
		onUpgrade(db, 1, DB_VERSION);
	}

	/**
	 * True once any database file exists at the path, whether it came from the bundled copy or
	 * from the helper creating it.
	 */
	public static boolean hasInitDb(Context context) {
		File f = context.getDatabasePath(DB_NAME);
		return f.exists();
	}

	/**
	 * @Title: init
	 * @Description: 初始化数据库，从raw资源复制初始数据库文件并设为版本1
	 */
	public static synchronized void init(Context context) {
		File dbFile = context.getDatabasePath(DB_NAME);
		if (!dbFile.exists()) {
			logger.debug("初始化数据库...");
			try {
				// The databases directory may not exist yet before the first open, so it is
				// created before the file.
				dbFile.getParentFile().mkdirs();
				dbFile.createNewFile();

				InputStream is = context.getResources().openRawResource(R.raw.mobile_office);
				FileOutputStream fos = new FileOutputStream(dbFile);
				byte[] buffer = new byte[1024];
				int count = 0;
				// Copies in 1 KB chunks until read reports end of stream with -1.
				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed copy removes the partial file, so the helper later builds the database
				// through onCreate rather than opening a truncated file.
				if (dbFile.exists()) {
					dbFile.delete();
				}
			}
			if (dbFile.exists()) {
				SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				// Marking the copy as version 1 makes SQLiteOpenHelper call onUpgrade(db, 1,
				// DB_VERSION) instead of onCreate on first open, which adds the columns that later
				// versions introduced.
				db.setVersion(1);
				db.close();
			}
			logger.debug("初始化数据库成功！");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each pass applies the step from version i to i+1; for example, old 2 and new 4 run i=2
		// (upgradeToVersion3) and i=3 (upgradeToVersion4). A version without a case is passed over
		// with no change.
		for (int i = oldVersion; i < newVersion; i++) {
			switch (i) {
				case 1:
					upgradeToVersion2(db);
					break;
				case 2:
					upgradeToVersion3(db);
					break;
				case 3:
					upgradeToVersion4(db);
					break;
			}
		}
	}

	/**
	 * @Title: upgradeToVersion2
	 * @Description: 升级数据库版本2 增加type、user_key字段
	 */
	private void upgradeToVersion2(SQLiteDatabase db) {
		// 添加列type
		db.execSQL("ALTER TABLE contact_recent ADD COLUMN type INTEGER COLLATE NOCASE");
		// 添加列user_key
		db.execSQL("ALTER TABLE contact_recent ADD COLUMN user_key varchar(60) COLLATE NOCASE");
	}

	/**
	 * @Title: upgradeToVersion3
	 * @Description: 升级数据库版本3 增加IM字段
	 */
	private void upgradeToVersion3(SQLiteDatabase db) {
		// 添加IM
		db.execSQL("ALTER TABLE contact ADD COLUMN im varchar(60) COLLATE NOCASE");
		// 添加IM
		db.execSQL("ALTER TABLE contact_recent ADD COLUMN im varchar(60) COLLATE NOCASE");
	}

	/**
	 * @Title: upgradeToVersion4
	 * @Description: 升级数据库版本4 增加手机号、工号字段
	 */
	private void upgradeToVersion4(SQLiteDatabase db) {
		// SQLite fills the new column with NULL in every existing row.
		db.execSQL("ALTER TABLE contact ADD COLUMN phone varchar(60) COLLATE NOCASE");
		db.execSQL("ALTER TABLE contact ADD COLUMN job_num varchar(60) COLLATE NOCASE");
	}

}
