/*
 * Maps rows of the sysInfo table, each holding a version, a cover version and a cover length for a
 * uId, to SysInfo objects through the DBData hooks. The static loadFromDb and loadAllFromDb open
 * the database via a handler instance, run load or loadAll (which reach doLoad or doLoadAll), then
 * close it with DBHandler.closeDb. load does not read the cover blob; getCover queries it
 * separately for this uId.
 */
package com.calterio.voiceguide.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.calterio.voiceguide.db.DBHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class describes an entity for SysInfo table
 */
public final class SysInfo extends DBData {

	/**
	 * The string fields start out empty rather than null.
	 */
	private String ver = "";

	private String coverVer = "";
	
	private String coverLen = "";
	
	private byte[] cover;

	public static final String DB_FIELD_VER="ver";
	public static final String DB_FIELD_COVERVER="coverVer";
	public static final String DB_FIELD_COVERLEN="coverLen";
	public static final String DB_FIELD_COVER="cover";
	public static final String DB_TABLE = "sysInfo";
	
	/**
	 * Create an instance
	 */
	public SysInfo() {
	}

	/**
	 * Create an instance
	 * 
	 * @param uid uid for query, can not be null
	 */
	public SysInfo(String uid) {
		super(uid);
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getCoverVer() {
		return coverVer;
	}

	public void setCoverVer(String coverVer) {
		this.coverVer = coverVer;
	}

	public String getCoverLen() {
		return coverLen;
	}

	public void setCoverLen(String coverLen) {
		this.coverLen = coverLen;
	}

	public byte[] getCover() {
		try{
			openDb();
			// The where clause is built inline from uId with single quotes doubled, so uId a'b
			// gives uId='a''b'. A null uId becomes the text null through String.valueOf.
			return getBlobData(DB_TABLE, DB_FIELD_COVER, String.format("%s='%s'", "uId", String.valueOf(uId).replace("'", "''")));
		}finally{
			closeDb();
		}
	}

	@Override
	public boolean doInsert() {
		// Writes the base values plus ver, coverVer and coverLen; the cover blob is not part of
		// this insert. insert returns -1 on failure, so any other result counts as success.
		ContentValues keyPair = super.getContentValue();
		keyPair.put(DB_FIELD_VER, getVer());
		keyPair.put(DB_FIELD_COVERVER, getCoverVer());
		keyPair.put(DB_FIELD_COVERLEN, getCoverLen());
		return database.insert(DB_TABLE, null, keyPair) != -1;
	}

	@Override
	public int doUpdate(ContentValues updateValues) {
		return database.update(DB_TABLE, updateValues, getWhereClause(), null);
	}

	@Override
	public int doDelete() {
		return database.delete(DB_TABLE, getWhereClause(), null);
	}

	@Override
	protected DBData doLoad() {
		// uId is required because getWhereClause picks the row by it.
		if (uId == null) {
			throw new IllegalArgumentException("Uid is null, please specify it by call at constructor");
		}
		Cursor cur = database.query(DB_TABLE, null,
			getWhereClause(), null, null, null, null);
		List<DBData> result = readCursorData(cur);
		// One matching row is returned; none or several give null.
		return result.size()==1 ? result.get(0) : null;
	}

	@Override
	protected ArrayList<DBData> doLoadAll(String selection) {
		// Rows are not ordered, unlike in Pkg, and a null selection reads every row.
		Cursor cur = database.query(DB_TABLE, null,
			selection, null, null, null, null);
		return readCursorData(cur);
	}
	
	private ArrayList<DBData> readCursorData(Cursor cur) {
		ArrayList<DBData> result = new ArrayList<DBData>(cur.getCount());
		try {
			// An empty cursor gives an empty list. A missing column makes getColumnIndexOrThrow
			// throw IllegalArgumentException, which is rethrown, and finally closes the cursor
			// either way.
			if (cur.moveToFirst()) {
				do {
					SysInfo newSysInfo = new SysInfo(
						cur.getString(cur.getColumnIndexOrThrow("uId")));
					newSysInfo.setVer(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_VER)));
					newSysInfo.setCoverVer(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_COVERVER)));
					newSysInfo.setCoverLen(cur.getString(cur.getColumnIndexOrThrow(DB_FIELD_COVERLEN)));
					result.add(newSysInfo);
				} while(cur.moveToNext());
			}
		}catch (IllegalArgumentException e){
			throw e;
		}finally {
			cur.close();
		}
		return result;
	}

	/**
	 * Load SysInfo from db
	 * 
	 * @param uid uid to load from db
	 * @return filled object
	 */
	public static synchronized SysInfo loadFromDb(final String uid) {
		SysInfo dbHandler = new SysInfo(uid);
		dbHandler.openDb();
		SysInfo loaded = (SysInfo)dbHandler.load();
		// Closed through DBHandler's static closeDb after load returns.
		DBHandler.closeDb();
		return loaded;
	}
	
	/**
	 * Load all SysInfo entries matching the given conditions
	 * 
	 * @param uids conditions passed to loadAll
	 * @return loaded entries
	 */
	public static synchronized ArrayList<SysInfo> loadAllFromDb (ArrayList<String> uids){
		SysInfo dbhandler = new SysInfo();
		dbhandler.openDb();
		List<DBData> rows =dbhandler.loadAll(uids);
		DBHandler.closeDb();
		ArrayList<SysInfo> result = new ArrayList<SysInfo>(rows.size());
		for (DBData dbData : rows) {
			// Every row from doLoadAll is a SysInfo built by readCursorData, so the cast holds.
			result.add((SysInfo)dbData);
		}
		return result;
	}
	
}
