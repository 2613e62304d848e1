/*
 * Maps one row of the pkg table to a Pkg object and back, filling in the insert, update, delete,
 * load and load-all hooks that DBData declares. The static loadFromDb and loadAllFromDb open the
 * database through a handler instance, let load or loadAll run doLoad or doLoadAll, then close the
 * database. Both hooks turn their cursor into Pkg objects through readCursorData. Yes/no columns
 * are stored as the strings TRUE ("1") and FALSE ("0"). Icon blobs are not kept in memory: getIcon
 * and getCommendIcon query them from the table on each call, opening and closing the database
 * around the read.
 */
package com.calterio.voiceguide.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class describes an entity for Pkg table
 */
public final class Pkg extends DBData {
	
	private String cover_small;
	
	private String cover_big;
	
	public String getCover_small() {
		return cover_small;
	}

	public void setCover_small(String cover_small) {
		this.cover_small = cover_small;
	}

	public String getCover_big() {
		return cover_big;
	}

	public void setCover_big(String cover_big) {
		this.cover_big = cover_big;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * Filled from the size column by readCursorData; doInsert does not write it.
	 */
	private long size;

	private String ver;

	private String lanId;

	private String name;

	private String type;
	
	private String cost;
	public static final String DB_FIELD_TYPE = "type";
	
	public static final String DB_FIELD_NAME = "name";
	
	public static final String DB_FIELD_AVAIL = "avail";
	
	public static final String DB_FIELD_COST = "cost";
	public static final String DB_FIELD_SIZE = "size";
	public static final String DB_FIELD_DOWN_STATE = "down_state";

	public int getDownState() {
		return downState;
	}

	public void setDownState(int downState) {
		this.downState = downState;
	}

	private String isAvailable;
	public static final String DB_FIELD_COVER_SMALL = "cover_small";
	public static final String DB_FIELD_COVER_BIG = "cover_big";
	
	public String getLanId() {
		return lanId;
	}

	public void setLanId(String lanId) {
		this.lanId = lanId;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Derived from cost, not from the value given to setAvailable. A cost that parses to zero or
	 * less gives TRUE and anything above gives FALSE, so "0" gives "1" and "2.5" gives "0". A null
	 * cost throws NullPointerException and a non-numeric one throws NumberFormatException.
	 * doInsert calls this, so cost must hold a number before inserting.
	 */
	public String isAvailable() {
		return Double.parseDouble(cost)<=0 ? TRUE:FALSE;
	}

	public void setAvailable(String isAvailable) {
		this.isAvailable = isAvailable;
	}
	
	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public long getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(long downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	private long downloadTimes;
	
	public String getIconLen() {
		return iconLen;
	}

	public void setIconLen(String iconLen) {
		this.iconLen = iconLen;
	}

	/**
	 * Reads the icon blob for this row, matched by getWhereClause, from the table rather than from
	 * the icon field. The database is opened only if it is not already open, but finally closes it
	 * on every call, including when it was open before.
	 */
	public byte[] getIcon() {
		try{
			if (!database.isOpen()){
				openDb();
			}
			return getBlobData(DB_TABLE, DB_FIELD_ICON, getWhereClause());
		}finally{
			closeDb();
		}
	}

	private String iconLen;
	
	private byte[] icon;
	
	private int downState;
	
	/**
	 * A null or empty flag reads as FALSE, so a NULL read back from the isCommend column behaves
	 * like "0".
	 */
	public String isCommend() {
		if (isCommend==null||isCommend.length()==0){
			return FALSE;
		}else{
			return isCommend;
		}
	}

	public void setCommend(String isCommend) {
		this.isCommend = isCommend;
	}

	/**
	 * Same rule as isCommend: a null or empty value reads as FALSE.
	 */
	public String isInstalled() {
		if (isInstalled==null||isInstalled.length()==0){
			return FALSE;
		}else{
			return isInstalled;
		}
	}

	public void setInstalled(String isInstalled) {
		this.isInstalled = isInstalled;
	}

	private String isCommend=FALSE;
	
	private String isInstalled=FALSE;
	
	public String getCommendIconLen() {
		return commendIconLen;
	}

	public void setCommendIconLen(String commendIconLen) {
		this.commendIconLen = commendIconLen;
	}

	/**
	 * Unlike getIcon, this opens the database without checking isOpen first, reads the commendIcon
	 * blob for this row, then closes the database in finally.
	 */
	public byte[] getCommendIcon() {
		try{
			openDb();
			return getBlobData(DB_TABLE, DB_FIELD_COMMENDICON, getWhereClause());
		}finally{
			closeDb();
		}
	}

	private String commendIconLen;
	
	private byte[] commendIcon;
	
	public static final String DB_FIELD_ICON="icon";
	public static final String DB_FIELD_ICONLEN="iconLen";
	public static final String DB_FIELD_COMMENDICON="commendIcon";
	public static final String DB_FIELD_COMMENDICONLEN="commendIconLen";
	public static final String DB_FIELD_LANID = "lanId";
	public static final String DB_FIELD_VER = "ver";
	public static final String DB_FIELD_DOWNLOAD = "download";
	
	public static final String DB_FIELD_ISCOMMEND = "isCommend";
	
	public static final String DB_FIELD_ISINSTALLED = "isInstalled";
	
	public static final String DB_FIELD_LASTTIME = "lasttime";
	
	public static final String DB_TABLE = "pkg";

	/**
	 * Type codes; the type field itself holds a String.
	 */
	public static final int TYPE_NEWEST = 0;
	public static final int TYPE_CHINA = 1;
	public static final int TYPE_ABROAD = 2;

	public static final int SHARE_WEIBO = 1;
	public static final int SHARE_RENREN = 2;
	public static final int SHARE_ALL = 3;

	/**
	 * String forms of the yes/no flags stored in the avail, isCommend and isInstalled columns.
	 */
	public static final String TRUE = "1";
	public static final String FALSE = "0";

	private String lasttime;
	
	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	/**
	 * Create an instance
	 */
	public Pkg() {
	}

	/**
	 * Create an instace
	 * 
	 * @param uid uid for query, can not be null
	 */
	public Pkg(String uid) {
		super(uid);
	}

	@Override
	protected boolean doInsert() {
		// Starts from the values that DBData's getContentValue supplies, then adds this entity's
		// columns. size, down_state and both cover columns are not written here, although
		// readCursorData reads them.
		ContentValues keyPair = super.getContentValue();
		// avail comes from isAvailable(), so it is computed from cost at insert time.
		keyPair.put(DB_FIELD_AVAIL, isAvailable());
		keyPair.put(DB_FIELD_COMMENDICON, getCommendIcon());
		keyPair.put(DB_FIELD_COMMENDICONLEN, getCommendIconLen());
		keyPair.put(DB_FIELD_COST, getCost());
		keyPair.put(DB_FIELD_DOWNLOAD, getDownloadTimes());
		keyPair.put(DB_FIELD_ICON, getIcon());
		keyPair.put(DB_FIELD_ICONLEN, getIconLen());
		keyPair.put(DB_FIELD_ISCOMMEND, isCommend());
		keyPair.put(DB_FIELD_ISINSTALLED, isInstalled());
		keyPair.put(DB_FIELD_LANID ,getLanId());
		keyPair.put(DB_FIELD_NAME , getName());
		keyPair.put(DB_FIELD_TYPE , getType());
		keyPair.put(DB_FIELD_VER , getVer());
		keyPair.put(DB_FIELD_LASTTIME , getLasttime());
		// insert returns -1 on failure, so any other row id counts as success.
		return database.insert(DB_TABLE, null, keyPair) != -1;
	}

	@Override
	protected int doUpdate(ContentValues updateValues) {
		// Changes only the rows matched by this entity's where clause and returns how many were
		// changed.
		return database.update(DB_TABLE, updateValues, getWhereClause(), null);
	}

	@Override
	protected int doDelete() {
		return database.delete(DB_TABLE, getWhereClause(), null);
	}

	@Override
	protected DBData doLoad() {
		// uId is required because the where clause that picks the row is built from it.
		if (uId == null) {
			throw new IllegalArgumentException("uid is null, please specify it by call setUId()");
		}
		
		Cursor cur = database.query(DB_TABLE, null,
			getWhereClause(), null, null, null, null);
		List<DBData> result = readCursorData(cur);
		// Exactly one matching row yields that Pkg; zero rows or several rows yield null.
		return result.size()==1 ? result.get(0) : null;
	}

	@Override
	protected synchronized ArrayList<DBData> doLoadAll(String selection) {
		// Rows come back sorted by download count, highest first. selection is used as the WHERE
		// clause, so null selects every row.
		Cursor cur = database.query(DB_TABLE, null,
			selection, null, null, null, DB_FIELD_DOWNLOAD + " desc");
		return readCursorData(cur);
	}
	
	private ArrayList<DBData> readCursorData(Cursor cur) {
		ArrayList<DBData> result = new ArrayList<DBData>(cur.getCount());
		try {
			// moveToFirst is false on an empty cursor, so no rows give an empty list.
			if (cur.moveToFirst()) {
				do {
					// The columns read with getColumnIndexOrThrow must exist. A missing one throws
					// IllegalArgumentException, which is printed and rethrown, and finally still
					// closes the cursor.
					Pkg newPkg = new Pkg(cur.getString(cur.getColumnIndexOrThrow("uId")));
					newPkg.setName(cur.getString(cur.getColumnIndexOrThrow("name")));
					newPkg.setIconLen(cur.getString(cur.getColumnIndexOrThrow("iconLen")));
					newPkg.setCommendIconLen(cur.getString(cur.getColumnIndexOrThrow("commendIconLen")));
					newPkg.setCost(cur.getString(cur.getColumnIndexOrThrow("cost")));
					newPkg.setDownloadTimes(cur.getLong(cur.getColumnIndexOrThrow("download")));
					newPkg.setVer(cur.getString(cur.getColumnIndexOrThrow("ver")));
					newPkg.setLanId(cur.getString(cur.getColumnIndexOrThrow("lanId")));
					newPkg.setType(cur.getString(cur.getColumnIndexOrThrow("type")));
					newPkg.setAvailable(cur.getString(cur.getColumnIndexOrThrow("avail")));
					newPkg.setCommend(cur.getString(cur.getColumnIndexOrThrow("isCommend")));
					newPkg.setInstalled(cur.getString(cur.getColumnIndexOrThrow("isInstalled")));
					// From here on getColumnIndex is used, so these columns are not checked the
					// same way as the ones above.
					newPkg.setLasttime(cur.getString(cur.getColumnIndex("lasttime")));
					newPkg.setDownState(cur.getInt(cur.getColumnIndex(DB_FIELD_DOWN_STATE)));
					newPkg.setSize(cur.getLong(cur.getColumnIndex(DB_FIELD_SIZE)));
					newPkg.setCover_big(cur.getString(cur.getColumnIndex(DB_FIELD_COVER_BIG)));
					newPkg.setCover_small(cur.getString(cur.getColumnIndex(DB_FIELD_COVER_SMALL)));
					result.add(newPkg);
				} while(cur.moveToNext());
			}
		}catch (IllegalArgumentException e){
			e.printStackTrace();
			throw e;
		}finally {
			cur.close();
		}
		return result;
	}
	
	/**
	 * Load entity from db
	 * 
	 * @param id id of pkg to load
	 * @return fully filled pkg
	 */
	public static synchronized Pkg loadFromDb(final String id) {
		// The id becomes the uId that doLoad's where clause filters on.
		Pkg pkghandler = new Pkg(id);
		pkghandler.openDb();
		Pkg loaded = (Pkg)pkghandler.load();
		// The database is closed through the static closeDb once load has returned.
		closeDb();
		
		return loaded;
	}

	/**
	 * Load all pkgs matching the given conditions, ordered by download count
	 * 
	 * @param ids conditions passed to loadAll
	 * @return loaded pkgs
	 */
	public static synchronized ArrayList<Pkg> loadAllFromDb (ArrayList<String> ids){
		Pkg dbhandler = new Pkg();
		// The database path is set before openDb, so the rows are read from this location.
		setDBPath("/sdcard/mfo/voiceguide", "data");
		dbhandler.openDb();
		ArrayList<DBData> rows =dbhandler.loadAll(ids);
		closeDb();
		ArrayList<Pkg> result = new ArrayList<Pkg>(rows.size());
		// Every row from doLoadAll is a Pkg built by readCursorData, so the cast holds.
		for (DBData dbData : rows) {
			result.add((Pkg)dbData);
		}
		return result;
	}

	
}
