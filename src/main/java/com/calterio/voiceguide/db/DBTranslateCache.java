/*
 * Stores translation history in its own SQLite file, one row per translation keyed by its time
 * text, with the language pair, the source text, the result and the voice bytes. createDb must
 * have made the file before the other calls, because openDb opens it without a create flag. Each
 * public operation opens the handle, does its work, then closes it and clears mDb, so no
 * connection outlives a call. The synchronized methods serialize calls made through one instance.
 */
package com.calterio.voiceguide.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

public class DBTranslateCache {

	private static final String DATABASE_PATH = "/sdcard/mfo/voiceguide";
	private static final String TRANSLATE_CACHE_NAME = "/translatecache";

	private SQLiteDatabase mDb;

	private final String DB_CREATE = "create table trans (time text primary key not null, fromlan text, tolan text, content text, result text, voice blob);";

	public synchronized void createDb() {
		if (DATABASE_PATH == null || TRANSLATE_CACHE_NAME == null) {
			throw new IllegalArgumentException("Database path is empty, please specify it");
		}
		File path = new File(DATABASE_PATH);
		if (!path.exists()) {
			path.mkdirs();
		}
		File file = new File(DATABASE_PATH, TRANSLATE_CACHE_NAME);
		// The table is created only when the file is new. When the file already exists, nothing is
		// created and any open handle is closed.
		if (!file.exists()) {
			mDb = SQLiteDatabase.openDatabase(
					file.getPath(),
					null,
					SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			mDb.execSQL(DB_CREATE);
		} else {
			if(mDb !=null){
				mDb.close();
				mDb = null;
			}
		}
	}

	/**查询翻译数据
	 * @return 返回数据库中所有的翻译数据列表
	 */
	public synchronized ArrayList<TransCacheInfo> queryTransCache() {
		openDb();
		// 查询trans表的时间、翻译的from语言，翻译后的语言，翻译内容、翻译结果和语音
		String sql = "select * from trans order by time desc";
		TransCacheInfo info = null;
		Cursor cursor = mDb.rawQuery(sql, null);
		ArrayList<TransCacheInfo> transInfoList = new ArrayList<TransCacheInfo>();
		while (cursor.moveToNext()) {
			info = new TransCacheInfo();
			// Column indexes 0 to 5 follow the column order in DB_CREATE: time, fromlan, tolan,
			// content, result, voice.
			info.setTime(cursor.getString(0));
			info.setFromlan(cursor.getString(1));
			info.setTolan(cursor.getString(2));
			info.setContent(cursor.getString(3));
			info.setResult(cursor.getString(4));
			info.setVoice(cursor.getBlob(5));
			transInfoList.add(info);

		}
		if (cursor != null) {
			cursor.close();
		}
		closeDb();
		return transInfoList;
	}

	/**插入翻译数据，已存在时按时间更新
	 * @param info 要插入的翻译数据
	 * @return 始终返回true
	 */
	public synchronized boolean insertTransInfo(TransCacheInfo info) {

		boolean isInsertSucess = true;
		try {
			openDb();
			if (mDb != null) {
				mDb.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("time", info.getTime());
				values.put("fromlan", info.getFromlan());
				values.put("tolan", info.getTolan());
				values.put("content", info.getContent());
				values.put("result", info.getResult());
				values.put("voice", info.getVoice());
				// 先往表里添加数据，当添加不成功时更新数据
				long effectCount = 0;
				// time is the primary key, so insert returns -1 when a row with the same time
				// already exists. The update then rewrites that row.
				effectCount = mDb.insert("trans", null, values);
				if (effectCount == -1) {
					mDb.update("trans", values, "time=?", new String[] { String.valueOf(info.getTime()) });
				}
				// Success is marked inside the try, so an exception skips it and endTransaction in
				// finally rolls back the insert or update.
				mDb.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mDb != null) {
				mDb.endTransaction();
				closeDb();
			}

		}
		return isInsertSucess;
	}

	/**删除翻译内容
	 * @param time 需要删除的time
	 */
	public synchronized void deleteTransInfo(String time) {
		try {
			openDb();
			if (mDb != null) {
				mDb.beginTransaction();
				String sql = "delete from trans where time =?";
				mDb.execSQL(sql, new Object[] { time });
				mDb.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mDb != null) {
				mDb.endTransaction();
				closeDb();
			}

		}
	}

	private synchronized void openDb() {
		// Opening only when mDb is null reuses a handle that is still open, such as the one
		// createDb keeps after creating the table.
		if (mDb == null) {
			mDb = SQLiteDatabase.openDatabase(DATABASE_PATH + TRANSLATE_CACHE_NAME, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
	}

	private synchronized void closeDb() {
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
			mDb = null;
		}
	}

}
