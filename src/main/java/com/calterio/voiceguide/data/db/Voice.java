/*
 * Maps one row of the voice table to a Voice object and back, overriding DBData's do* hooks for
 * insert, update, delete and load. Both read paths, doLoad and doLoadAll, turn cursor rows into
 * Voice objects through readCursorData. The audio blob can be held in memory, or getVoice fetches
 * it on demand and opens and closes the connection itself. loadAllFromDb is the static entry
 * point: it opens the database, loads the matching rows, closes it and returns typed Voice
 * objects.
 */
package com.calterio.voiceguide.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音表
 */
public class Voice extends DBData {

	/**
	 * 数据库表名
	 */
	public static final String DB_TABLE = "voice";

	/**
	 * 数据库字段
	 */
	public static final String DB_FIELD_PARENTID = "parentId";
	/**
	 * Column names shared by doInsert, doLoadAll and readCursorData. They must match the stored
	 * schema, because readCursorData looks several of them up with getColumnIndexOrThrow.
	 */
	public static final String DB_FIELD_ORIGINAL = "original";
	public static final String DB_FIELD_TRANSLATION = "translation";
	public static final String DB_FIELD_HOT = "hot";
	public static final String DB_FIELD_COLLECTION = "collection";
	public static final String DB_FIELD_AUTHOR = "author";
	public static final String DB_FIELD_VOICELEN = "voiceLen";
	public static final String DB_FIELD_LANID = "lanId";
	public static final String DB_FIELD_VOICE = "voice";
	public static final String DB_FIELD_VOICE_PATH = "voicePath";

	/**
	 * false.
	 */
	public static final String FALSE = "0";
	/**
	 * true.
	 */
	public static final String TRUE = "1";
	/**
	 * true.
	 */
	public static final String RENRENTRUE = "2";
	/**
	 * true.
	 */
	public static final String WEIBORENRENTRUE = "3";
	/**
	 * true.
	 */
	public static final String WEIBOTRUE = "4";
	/**
	 * true.
	 */
	public static final String QQTRUE = "5";

	/**
	 * 上级ID
	 */
	private String parentId;

	/**
	 * 默认语言的文本
	 */
	protected String original;

	/**
	 * 翻译语音的文本
	 */
	protected String translation;

	/**
	 * 热度
	 */
	protected String hot;

	/**
	 * 是否收藏
	 */
	protected String collection;

	/**
	 * 作者
	 */
	protected String author;

	/**
	 * 语音的长度
	 */
	protected String voiceLen;

	/**
	 * mp3数据
	 */
	protected byte[] voice;
	
	/**
	 * 语言文本
	 */
	protected String langText;
	
	/**
	 * 时间戳
	 */
	private int mCtime;

	/**
	 * 无参构造函数
	 */
	public Voice() {

	}

	/**
	 * 带参构造函数
	 * 
	 * @param uId
	 *            语音ID
	 */
	public Voice(String uId) {

		// The uId is handed to DBData. readCursorData builds every row object through this
		// constructor, and it skips any row whose construction throws.
		super(uId);

	}
	
	/**
	 * langText is kept only in memory: neither doInsert nor readCursorData reads or writes it.
	 */
	public void setLangText(String langText) {
		this.langText = langText;
	}

	public String getLangText()
	{
		return langText;
	}
	
	/**
	 * The timestamp is also memory-only; no ContentValues or cursor read in this class touches it.
	 */
	public void setCtime(int cTime) {
		mCtime = cTime;
	}

	public int getCtime() {
		return mCtime;
	}
	
	/**
	 * 返回上级ID
	 * 
	 * @return 上级ID
	 */
	public String getParentId() {

		return parentId;

	}

	/**
	 * 设置上级ID
	 * 
	 * @param parentId
	 *            上级ID
	 */
	public void setParentId(String parentId) {

		this.parentId = parentId;

	}

	/**
	 * 返回默认语言的文本
	 * 
	 * @return 默认语言的文本
	 */
	public String getOriginal() {

		return original;

	}

	/**
	 * 设置默认语言的文本
	 * 
	 * @param original
	 *            默认语言的文本
	 */
	public void setOriginal(String original) {

		this.original = original;

	}

	/**
	 * 返回翻译语音的文本
	 * 
	 * @return 翻译语音的文本
	 */
	public String getTranslation() {

		return translation;

	}

	/**
	 * 设置翻译语音的文本
	 * 
	 * @param translation
	 *            翻译语音的文本
	 */
	public void setTranslation(String translation) {

		this.translation = translation;

	}

	/**
	 * 返回热度
	 * 
	 * @return 热度
	 */
	public String getHot() {

		return hot;

	}

	/**
	 * 设置热度
	 * 
	 * @param hot
	 *            热度
	 */
	public void setHot(String hot) {

		this.hot = hot;

	}

	/**
	 * 返回是否收藏
	 * 
	 * @return 是否收藏
	 */
	public String getCollection() {

		return collection;

	}

	/**
	 * 设置是否收藏
	 * 
	 * @param collection
	 *            是否收藏
	 */
	public void setCollection(String collection) {

		this.collection = collection;

	}

	/**
	 * 返回作者
	 * 
	 * @return 作者
	 */
	public String getAuthor() {

		return author;

	}

	/**
	 * 设置作者
	 * 
	 * @param author
	 *            作者
	 */
	public void setAuthor(String author) {

		this.author = author;

	}

	/**
	 * 返回语音的长度
	 * 
	 * @return 语音的长度
	 */
	public String getVoiceLen() {

		return voiceLen;

	}

	/**
	 * 设置语音的长度
	 * 
	 * @param voiceLen
	 *            语音的长度
	 */
	public void setVoiceLen(String voiceLen) {

		this.voiceLen = voiceLen;

	}

	/**
	 * 返回mp3数据,若为空，则从数据库中提取数据
	 * 
	 * @return mp3数据
	 */
	public byte[] getVoice() {
		// A non-null array, whether from setVoice or from readCursorData, is returned as it is,
		// without touching the database.
		if (voice != null) {
			return voice;
		} else {
			try {

				// Otherwise the blob is read from the row that getWhereClause selects. The result
				// is not stored in the voice field, so each call made while the field is empty
				// queries the database again.
				openDb();

				return getBlobData(DB_TABLE, DB_FIELD_VOICE, getWhereClause());

			} finally {

				// closeDb runs in finally, so the connection is released even when getBlobData
				// throws.
				closeDb();

			}
		}
	}

	/**
	 * 设置mp3数据
	 * 
	 * @param voice
	 *            mp3数据
	 */
	public void setVoice(byte[] voice) {

		this.voice = voice;

	}

	@Override
	protected boolean doInsert() {

		// Starts from DBData's base values and adds this row's columns. The getVoice call may
		// itself open and close the database when the blob is not in memory.
		ContentValues keyPair = super.getContentValue();

		keyPair.put(DB_FIELD_AUTHOR, getAuthor());
		keyPair.put(DB_FIELD_COLLECTION, getCollection());
		keyPair.put(DB_FIELD_HOT, getHot());
		keyPair.put(DB_FIELD_ORIGINAL, getOriginal());
		keyPair.put(DB_FIELD_PARENTID, getParentId());
		keyPair.put(DB_FIELD_TRANSLATION, getTranslation());
		keyPair.put(DB_FIELD_VOICE, getVoice());
		keyPair.put(DB_FIELD_VOICELEN, getVoiceLen());
		keyPair.put(DB_FIELD_VOICE, getVoice());

		// A connection is opened only when none is held, so a caller that already opened the
		// database keeps using it.
		if (database == null) {
			openDb();
		}

		// SQLiteDatabase.insert returns -1 on failure, so this is true only when a row id came
		// back.
		return database.insert(DB_TABLE, null, keyPair) != -1;

	}

	@Override
	protected int doUpdate(ContentValues updateValues) {

		// Returns the count of rows changed for this record's where clause; the caller supplies
		// the values to write.
		return database.update(DB_TABLE, updateValues, getWhereClause(), null);

	}

	@Override
	protected int doDelete() {

		// Returns the count of rows removed that match this record's where clause.
		return database.delete(DB_TABLE, getWhereClause(), null);

	}

	@Override
	protected DBData doLoad() {

		// A null column list selects every column, so readCursorData finds every name it looks up.
		Cursor cur = database.query(DB_TABLE, null, getWhereClause(), null,
				null, null, null);

		List<DBData> result = readCursorData(cur);

		// Only an exact single match counts. Zero rows, or two rows sharing the where clause, both
		// yield null.
		return result.size() == 1 ? result.get(0) : null;

	}

	@Override
	protected ArrayList<DBData> doLoadAll(String selection) {

		// This projection has to include every column that readCursorData reads with
		// getColumnIndexOrThrow, or that call throws IllegalArgumentException.
		String[] loadColumns = new String[] { "uId", DB_FIELD_PARENTID,
				DB_FIELD_AUTHOR, DB_FIELD_COLLECTION, DB_FIELD_HOT,
				DB_FIELD_ORIGINAL, DB_FIELD_TRANSLATION, DB_FIELD_VOICE,
				DB_FIELD_VOICELEN, DB_FIELD_VOICE };

		// The selection string is passed with no arguments, so values must already be embedded in
		// it, e.g. uId=1.
		Cursor cur = database.query(DB_TABLE, loadColumns, selection, null, null,
				null, null);

		return readCursorData(cur);

	}

	protected ArrayList<DBData> readCursorData(Cursor cur) {

		// Capacity equals the row count; the list can end up shorter when rows are skipped.
		ArrayList<DBData> result = new ArrayList<DBData>(cur.getCount());

		try {

			// moveToFirst is false on an empty cursor, which leaves an empty list as the result.
			if (cur.moveToFirst()) {

				do {

					Voice newVoice;

					try {

						newVoice = new Voice(cur.getString(cur
								.getColumnIndexOrThrow("uId")));

					} catch (Exception e) {

						// In a do-while, continue jumps to the moveToNext condition, so a row that
						// cannot be constructed is skipped rather than retried.
						continue;

					}

					newVoice.setParentId(cur.getString(cur
							.getColumnIndexOrThrow(DB_FIELD_PARENTID)));
					newVoice.setAuthor(cur.getString(cur
							.getColumnIndexOrThrow(DB_FIELD_AUTHOR)));
					// getColumnIndex returns -1 instead of throwing when a column is absent. This
					// differs from the OrThrow lookups used for uId, parentId, author, original
					// and voiceLen.
					newVoice.setCollection(cur.getString(cur
							.getColumnIndex(DB_FIELD_COLLECTION)));
					newVoice.setHot(cur.getString(cur
							.getColumnIndex(DB_FIELD_HOT)));
					newVoice.setOriginal(cur.getString(cur
							.getColumnIndexOrThrow(DB_FIELD_ORIGINAL)));
					newVoice.setTranslation(cur.getString(cur
							.getColumnIndex(DB_FIELD_TRANSLATION)));
					newVoice.setVoice(cur.getBlob(cur
							.getColumnIndex(DB_FIELD_VOICE)));
					newVoice.setVoiceLen(cur.getString(cur
							.getColumnIndexOrThrow(DB_FIELD_VOICELEN)));
					newVoice.setVoice(cur.getBlob(cur
							.getColumnIndex(DB_FIELD_VOICE)));

					result.add(newVoice);

				} while (cur.moveToNext());

			}

		} catch (IllegalArgumentException e) {

			throw e;

		} finally {

			// The cursor is closed in every case, so callers must not use it after this returns.
			cur.close();

		}

		return result;

	}

	/**
	 * 将语音数据库的所有数据加载的ArrayList列表
	 * 
	 * @param conditions
	 *            查询过滤的条件如："uId=1"
	 * @return List列表
	 */
	public static synchronized ArrayList<Voice> loadAllFromDb(
			ArrayList<String> conditions) {

		// A throwaway instance serves only as the handle that owns the connection and query
		// methods.
		Voice dbhandler = new Voice();

		dbhandler.openDb();

		List<DBData> rows = dbhandler.loadAll(conditions);

		closeDb();

		ArrayList<Voice> result = new ArrayList<Voice>(rows.size());

		for (DBData dbData : rows) {
			// The cast holds for rows built by readCursorData, which creates only Voice objects.
			result.add((Voice) dbData);
		}
		return result;

	}
}
