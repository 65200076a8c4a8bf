/*
 * Writes every user table of a SQLite database to one XML file under the app's external files
 * directory. The tree is export-database, then one table element per table with its name, a row
 * per record, and a col per column with its name and text value. Table names are read first; each
 * table is then queried in full.
 */
package com.sydanix.mobilehrp.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 把数据库各表导出为XML文件：外部文件目录/MobileOffice/Export/名称_日期.xml
 */
public class DatabaseAssistant {

	private Context context;
	private SQLiteDatabase db;
	private String exportName;

	public DatabaseAssistant(Context context, SQLiteDatabase db, String exportName) {
		this.context = context;
		this.db = db;
		this.exportName = exportName;
	}

	/**
	 * 导出文件名中的日期
	 */
	public static String getDate() {
		// The date has day precision, so a second export of the same name on the same day
		// overwrites the first file.
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
	}

	public void exportData() {
		try {
			File dir = new File(context.getExternalFilesDir(null) + "/MobileOffice/Export");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(new File(dir, exportName + "_" + getDate() + ".xml"));
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "export-database");
			List<String> tables = new ArrayList<String>();
			// Lists user tables from sqlite_master, leaving out the two internal tables; the names
			// are collected and the cursor closed before any row is read.
			Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' and name not in ('android_metadata','sqlite_sequence')", null);
			while (cursor.moveToNext()) {
				tables.add(cursor.getString(0));
			}
			cursor.close();
			for (String table : tables) {
				serializer.startTag(null, "table");
				serializer.attribute(null, "name", table);
				// The table name comes from sqlite_master itself; each whole table is read through
				// one cursor.
				Cursor rows = db.rawQuery("select * from " + table, null);
				while (rows.moveToNext()) {
					serializer.startTag(null, "row");
					for (int i = 0; i < rows.getColumnCount(); i++) {
						serializer.startTag(null, "col");
						serializer.attribute(null, "name", rows.getColumnName(i));
						// Every cell is read as text with getString.
						String value = rows.getString(i);
						// Null cells become empty text, so null and "" look the same in the
						// export.
						serializer.text(value == null ? "" : value);
						serializer.endTag(null, "col");
					}
					serializer.endTag(null, "row");
				}
				rows.close();
				serializer.endTag(null, "table");
			}
			serializer.endTag(null, "export-database");
			serializer.endDocument();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
