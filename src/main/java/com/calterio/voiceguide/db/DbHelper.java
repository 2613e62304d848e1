/*
 * Supplies the app's single DataBaseHelper, bound to a database file on external storage at schema
 * version 1. onCreate fills that file by copying the prebuilt db.sqlite asset byte for byte
 * instead of running SQL. The class also holds CREATE TABLE and trigger text for the cache, mdd,
 * book, book download and poi tables, and exposes three table names as constants.
 */
package com.calterio.voiceguide.db;

import com.calterio.base.database.DataBaseHelper;
import com.calterio.voiceguide.VoiceGuideApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DbHelper extends DataBaseHelper {
	public static final String TABLE_CAT = "cat";
	/**
	 * The five table definitions share one layout: a varchar key of up to 200 characters as
	 * primary key, a text payload, and c_utime and c_ctime columns that default to the local time
	 * when a row is inserted without them.
	 */
	private static final String[] SQL_INIT_SCHEMAS = new String[] {
			"create table t_cache (c_key varchar(200) primary key, c_value text, c_utime datetime default (datetime('now','localtime')), c_ctime datetime default (datetime('now','localtime')));",
			"create table t_mdd (c_id varchar(200) primary key, c_json text, c_utime datetime default (datetime('now','localtime')), c_ctime datetime default (datetime('now','localtime')), type text, name text);",
			"create table t_book (c_id varchar(200) primary key, c_json text, c_utime datetime default (datetime('now','localtime')), c_ctime datetime default (datetime('now','localtime')), title text, ver text);",
			"create table t_book_down (c_id varchar(200) primary key, c_json text, c_utime datetime default (datetime('now','localtime')), c_ctime datetime default (datetime('now','localtime')), title text, ver text, down_state integer);",
			"create table t_poi (c_id varchar(200) primary key, c_json text, c_utime datetime default (datetime('now','localtime')), c_ctime datetime default (datetime('now','localtime')));" };
	/**
	 * A two-table subset of SQL_INIT_SCHEMAS with only t_cache and t_book_down, using the same
	 * statements.
	 */
	private static final String[] SQL_INIT_SCHEMAS_TEST = new String[] {
			"create table t_cache (c_key varchar(200) primary key, c_value text, c_utime datetime default (datetime('now','localtime')), c_ctime datetime default (datetime('now','localtime')));",
			"create table t_book_down (c_id varchar(200) primary key, c_json text, c_utime datetime default (datetime('now','localtime')), c_ctime datetime default (datetime('now','localtime')), title text, ver text, down_state integer);" };

	private static final String CREATE_CACHE_TABLE = "create table t_cache (c_key varchar(200) primary key, c_value text, c_utime datetime default (datetime('now','localtime')), c_ctime datetime default (datetime('now','localtime')));";
	private static final String CREATE_MDD_TABLE = "create table t_mdd (c_id varchar(200) primary key, c_json text, c_utime datetime default (datetime('now','localtime')), c_ctime datetime default (datetime('now','localtime')), type text, name text);";
	private static final String CREATE_BOOK_TABLE = "create table t_book (c_id varchar(200) primary key, c_json text, c_utime datetime default (datetime('now','localtime')), c_ctime datetime default (datetime('now','localtime')), title text, ver text);";
	private static final String CREATE_BOOK_TRIGGER = "create\u00a0trigger\u00a0Book_Update before\u00a0update\u00a0on\u00a0t_book begin set\u00a0new.c_utime\u00a0=\u00a0datetime('now','localtime'); end;";
	private static final String CREATE_BOOK_DOWN_TABLE = "create table t_book_down (c_id varchar(200) primary key, c_json text, c_utime datetime default (datetime('now','localtime')), c_ctime datetime default (datetime('now','localtime')), title text, ver text, down_state integer);";
	private static final String CREATE_BOOK_DOWN_TRIGGER = "create\u00a0trigger\u00a0Book_Down_Update before\u00a0update\u00a0on\u00a0t_book_down begin set\u00a0new.c_utime\u00a0=\u00a0datetime('now','localtime'); end;";
	private static final String CREATE_POI_TABLE = "create table t_poi (c_id varchar(200) primary key, c_json text, c_utime datetime default (datetime('now','localtime')), c_ctime datetime default (datetime('now','localtime')));";
	private static final String CREATE_CACHE_TRIGGER = "CREATE TRIGGER\u00a0cache_Update after update\u00a0on\u00a0t_cache begin set\u00a0new.c_utime\u00a0=\u00a0datetime('now','localtime'); end;";
	private static final String CREATE_MDD_TRIGGER = "create\u00a0trigger\u00a0Mdd_Update before\u00a0update\u00a0on\u00a0t_mdd begin set\u00a0new.c_utime\u00a0=\u00a0datetime('now','localtime'); end;";
	
	private static final String CREATE_POI_TRIGGER = "create\u00a0trigger\u00a0POI_Update before\u00a0update\u00a0on\u00a0t_poi begin set\u00a0new.c_utime\u00a0=\u00a0datetime('now','localtime'); end;";
	
	private static final String DB_ASSET_NAME = "db.sqlite";

	private static final int DB_VERSION = 1;
	/**数据库文件 路径*/
	private static final String DB_FILE_PATH = "/sdcard/mfo/voiceguide/" + ".db/db.sqlite";

	/**
	 * Created on the first getInstance call and then returned to every later caller.
	 */
	private static DbHelper mInstance;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private DbHelper() {
		super(DB_FILE_PATH, DB_VERSION);
	}

	public static DbHelper getInstance() {
		if (mInstance == null) {
			mInstance = new DbHelper();
		}
		return mInstance;
	}

	@Override
	public synchronized void onCreate() {
		// The boolean result of the copy leads to no action here.
		if (!copyDataBase()) {
		}
	}

	// 复制文件至相应目录下
	private boolean copyDataBase() {
		boolean returnValue = false;
		try {
			File localFile = new File(DB_FILE_PATH);
			// The parent directories are made first because createNewFile fails when they are
			// missing.
			if (!localFile.exists()) {
				if (!localFile.getParentFile().exists()) {
					localFile.getParentFile().mkdirs();
				}
				localFile.createNewFile();
			}
			// FileOutputStream truncates the file, so the asset copy overwrites any existing
			// database at this path.
			OutputStream os = new FileOutputStream(localFile);
			InputStream is = VoiceGuideApplication.getInstance().getAssets().open(DB_ASSET_NAME);
			byte[] buff = new byte[1024];
			int len = 0;
			// Bytes move in 1024-byte chunks. read returns -1 at the end of the asset, which ends
			// the loop, and each write copies only the len bytes read.
			while ((len = is.read(buff)) > 0) {
				os.write(buff, 0, len);
			}
			os.flush();
			is.close();
			os.close();
			returnValue = true;
		} catch (Exception e) {
			// Any failure, from creating the directories to reading the asset, is reported only as
			// false.
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Name of the key-value cache table, matching the t_cache statements above.
	 */
	public static final String TABLE_CACHE = "t_cache";

	/**
	 * Name of the book download table, whose down_state column is declared integer.
	 */
	public static final String TABLE_PKG_DOWN = "t_book_down";

	@Override
	public void onUpgrade(int oldVersion, int newVersion) {
		
	}
}
