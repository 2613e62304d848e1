/*
 * Keeps one process-wide SQLite handle, database path, file name and Context in static fields that
 * every subclass instance shares, and offers verification, blob lookup and asset copying around
 * them. openDb(Context) must run before copyBigDataBase, because the copy reads assets through the
 * stored Context.
 */
package com.calterio.voiceguide.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class DBHandler {
	private static final String ASSET_NAME = "data";
	private static final int MAX_DB_FILE_NUM = 2;

	protected SqlHelper.Helper helper;
	protected String databaseTable;

	/** 数据库对象 */
	protected static SQLiteDatabase database;
	/** 数据库路径 */
	protected static String dbPath;
	/** 数据库名称 */
	protected static String dbFileName;
	/** 环境 */
	static Context mConext;
	
	public static void setDBPath(String path, String name) {
		dbPath = path;
		dbFileName = name;
	}

	/**
	 * 保存环境并开启数据库
	 * 
	 * @param context
	 *            环境
	 */
	public synchronized void openDb(Context context) {
		// The context is stored before opening so that static helpers such as copyBigDataBase can
		// reach the assets later.
		mConext = context;
		openDb();
	}

	public synchronized void openDb() {
		SqlHelper.getInstance();
	}

	public static synchronized void closeDb() {

	}

	// 把assets中分块存放的数据库文件依次拼接写入sdcard
	static boolean copyBigDataBase() {
		boolean returnValue = true;
		try {
			FileOutputStream fout = new FileOutputStream(new File("/sdcard/mfo/voiceguide",
					ASSET_NAME));

			// The chunks data1 and then data2 are appended to one output file, so the loop order
			// decides the byte order of the joined file.
			for (int i = 1; i <= MAX_DB_FILE_NUM; i++) {
				InputStream is = mConext.getAssets().open(ASSET_NAME + i);

				byte[] buff = new byte[1024];
				int len = 0;
				// read returns -1 at the end of the stream, which ends the loop, and each pass
				// writes only the len bytes actually read.
				while ((len = is.read(buff)) > 0) {
					fout.write(buff, 0, len);
				}
				fout.flush();
				is.close();
			}
			fout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			returnValue = false;
		} catch (IOException e) {
			e.printStackTrace();
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * 从指定数据库中，通过主键，提取byte字段
	 */
	protected byte[] getBlobData(String table, String fieldName, String where) {
		Cursor cursor = null;
		try {
			cursor = database.query(table, new String[] { fieldName }, where,
					null, null, null, null);
			if (cursor.moveToFirst()) {
				// The first matching row's blob is returned, and with no match the method returns
				// null. Exceptions are not caught here, but the cursor is still closed.
				return cursor.getBlob(0);
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return null;
	}

	protected synchronized void verifyDb() {
		if (null == database) {
			throw new IllegalArgumentException(
					"Database instance cannot be found");
		}
	}
}
