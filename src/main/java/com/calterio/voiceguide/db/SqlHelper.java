/*
 * Gives one shared DBHandler subclass whose Helper opens the SQLite file at dbPath/dbFileName,
 * inherited static fields that must be set before the first getInstance call. A missing file is
 * created and then filled by copyBigDataBase when a context is set, or else by running every
 * DatabaseSchema statement; an existing file is opened as it is.
 */
package com.calterio.voiceguide.db;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class SqlHelper extends DBHandler {
	private static SqlHelper sqlhelper = null;

	public static synchronized SqlHelper getInstance() {
		if (sqlhelper == null) {
			sqlhelper = new SqlHelper();
		}
		return sqlhelper;
	}

	private SqlHelper() {
		// The inherited helper is static, so it is built only once even across instances.
		if (helper == null) {
			helper = new Helper();
		}
	}

	public static class Helper {
		public Helper() {
			if (dbPath == null || dbFileName == null) {
				throw new IllegalArgumentException("Database path is empty, please specify it");
			}
			File path = new File(dbPath);
			if (!path.exists()) {
				path.mkdirs();
			}
			File file = new File(dbPath, dbFileName);
			if (!file.exists()) {
				database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				if (mConext == null || !copyBigDataBase()) {
					DatabaseSchema schema = new DatabaseSchema();
					String aszSchemas[] = schema.getSchemas();
					for (String slqString : aszSchemas) {
						database.execSQL(slqString);
					}
				}
			} else {
				database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
		}
	}

}
