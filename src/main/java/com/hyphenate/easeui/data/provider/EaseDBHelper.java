/*
 * Opens the app's contact database as a process-wide singleton. On first access, init copies a
 * bundled database from raw resources into the database path and marks it as version 1.
 * SQLiteOpenHelper then compares version 1 with DB_VERSION 2 and runs onUpgrade, which adds the
 * key column. If the copy fails, the partial file is deleted, and the helper builds the table from
 * scratch in onCreate instead.
 */
package com.hyphenate.easeui.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.hyphenate.easeui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class EaseDBHelper extends SQLiteOpenHelper {

    private static Log logger = LogFactory.getLog(EaseDBHelper.class);

    /**
     * Created once by getInstance; synchronized access keeps two threads from both copying the
     * file or building two helpers.
     */
    private static EaseDBHelper mInstance;

    private static final String DB_NAME = "ease.db";

    /**
     * Raising this needs a matching case in onUpgrade for the version before it.
     */
    private static final int DB_VERSION = 2;

    public static synchronized EaseDBHelper getInstance(Context context) {
        if (mInstance == null) {
            init(context);
            mInstance = new EaseDBHelper(context);
        }
        return mInstance;
    }

    public static synchronized void init(Context context) {
        File databaseFile = context.getDatabasePath(DB_NAME);
        // An existing file is left as it is, so the copy happens only when no database is present
        // yet.
        if (!databaseFile.exists()) {
            logger.debug("初始化数据库...");
            try {
                databaseFile.getParentFile().mkdirs();
                databaseFile.createNewFile();
                InputStream db = context.getResources().openRawResource(R.raw.ease);
                FileOutputStream out = new FileOutputStream(databaseFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = db.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.close();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Removing the partial file makes SQLiteOpenHelper treat the database as new and
                // call onCreate.
                if (databaseFile.exists()) {
                    databaseFile.delete();
                }
            }
            if (databaseFile.exists()) {
                SQLiteDatabase database = SQLiteDatabase.openDatabase(
                        databaseFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                // The bundled file has the version-1 schema; left at version 0, the helper would
                // call onCreate on a file that already has the contact table.
                database.setVersion(1);
                database.close();
            }
            logger.debug("初始化数据库成功！");
        }
    }

    private EaseDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A newly created database (no bundled copy) first gets the version-1 contact table the
        // bundled file holds, then runs every upgrade step.
        db.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, im varchar(60) COLLATE NOCASE, name varchar(60) COLLATE NOCASE, icon_url varchar(255))");
        onUpgrade(db, 1, DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps one version at a time; for example, old 1 and new 2 runs upgradeToVersion2 once,
        // and versions with no case are passed over.
        while (oldVersion < newVersion) {
            switch (oldVersion) {
                case 1:
                    upgradeToVersion2(db);
                    break;
            }
            oldVersion++;
        }
    }

    private void upgradeToVersion2(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE contact ADD COLUMN key varchar(60) COLLATE NOCASE");
    }

}
