/*
 * Maps one row of the cat table to an object and back. readCursorData turns query rows into Cat
 * objects, doInsert writes one, and doUpdate and doDelete address this object's row through the
 * uId where clause from DBData. The static loadFromDb and loadAllFromDb open the database, run a
 * load through the DBData base methods and close it, synchronized on the class. Loaded objects do
 * not keep the icon blobs; getIcon and getSelIcon query them from the table on each call.
 */
package com.calterio.voiceguide.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class Cat extends DBData {
	public static final String DB_TABLE = "cat";
	public static final String DB_FIELD_PARENTID = "parentId";
	public static final String DB_FIELD_NAME = "name";
	public static final String DB_FIELD_ICON = "icon";
	public static final String DB_FIELD_ICONLEN = "iconLen";
	public static final String DB_FIELD_SELICON = "selIcon";
	public static final String DB_FIELD_SELICONLEN = "selIconLen";
	public static final String DB_FIELD_LANID = "lanId";

	private String parentId;
	private String name;
	private String iconLen;
	private byte[] icon;
	private String selIconLen;
	private byte[] selIcon;

	public Cat() {
		super();
	}

	public Cat(String uid) {
		super(uid);
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconLen() {
		return iconLen;
	}

	public void setIconLen(String iconLen) {
		this.iconLen = iconLen;
	}

	/**
	 * Each call opens the database, reads the icon column of the row matching this uId, and closes
	 * the database in finally, even when the read throws.
	 */
	public byte[] getIcon() {
		try {
			openDb();
			return getBlobData(DB_TABLE, DB_FIELD_ICON, getWhereClause());
		} finally {
			closeDb();
		}
	}

	public String getSelIconLen() {
		return selIconLen;
	}

	public void setSelIconLen(String selIconLen) {
		this.selIconLen = selIconLen;
	}

	public byte[] getSelIcon() {
		try {
			openDb();
			return getBlobData(DB_TABLE, DB_FIELD_SELICON, getWhereClause());
		} finally {
			closeDb();
		}
	}

	@Override
	protected boolean doInsert() {
		ContentValues keyPair = super.getContentValue();
		keyPair.put(Cat.DB_FIELD_ICON, getIcon());
		keyPair.put(Cat.DB_FIELD_ICONLEN, getIconLen());
		keyPair.put(Cat.DB_FIELD_NAME, getName());
		keyPair.put(Cat.DB_FIELD_PARENTID, getParentId());
		keyPair.put(Cat.DB_FIELD_SELICON, getSelIcon());
		keyPair.put(Cat.DB_FIELD_SELICONLEN, getSelIconLen());

		// insert returns -1 on failure, which becomes false.
		return database.insert(Cat.DB_TABLE, null, keyPair) != -1;
	}

	@Override
	protected int doUpdate(ContentValues updateValues) {
		return database.update(Cat.DB_TABLE, updateValues, getWhereClause(),
				null);
	}

	@Override
	protected int doDelete() {
		// With a null uId the where clause becomes uId='null', so only a row whose uId is the text
		// null would match.
		return database.delete(Cat.DB_TABLE, getWhereClause(), null);
	}

	@Override
	protected DBData doLoad() {
		// Only a single-row load needs the id; doLoadAll does not.
		if (uId == null)
			throw new IllegalArgumentException(
					"uid is null, please specify it by call setUId()");
		Cursor cur = database.query(Cat.DB_TABLE, null, getWhereClause(), null,
				null, null, null);
		List<DBData> result = readCursorData(cur);
		// Zero matches, or more than one row with the same uId, both yield null.
		return result.size() == 1 ? result.get(0) : null;
	}

	@Override
	protected ArrayList<DBData> doLoadAll(String selection) {
		Cursor cur = database.query(Cat.DB_TABLE, null, selection, null, null,
				null, null);
		return readCursorData(cur);
	}

	private ArrayList<DBData> readCursorData(Cursor cur) {
		// Only uId, parentId, name and the two length columns are read, and the blob columns are
		// left in the table. The cursor is closed in finally. A missing column makes
		// getColumnIndexOrThrow throw IllegalArgumentException out of this method.
		ArrayList<DBData> result = new ArrayList<DBData>(cur.getCount());
		try {
			if (cur.moveToFirst()) {
				do {
					Cat newCat = new Cat(cur.getString(cur
							.getColumnIndexOrThrow(Cat.DB_FIELD_UID)));
					newCat.setParentId(cur.getString(cur
							.getColumnIndexOrThrow(Cat.DB_FIELD_PARENTID)));
					newCat.setName(cur.getString(cur
							.getColumnIndexOrThrow(Cat.DB_FIELD_NAME)));
					newCat.setIconLen(cur.getString(cur
							.getColumnIndexOrThrow(Cat.DB_FIELD_ICONLEN)));
					newCat.setSelIconLen(cur.getString(cur
							.getColumnIndexOrThrow(Cat.DB_FIELD_SELICONLEN)));

					result.add(newCat);
				} while (cur.moveToNext());
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} finally {
			cur.close();
		}
		return result;
	}

	public static synchronized Cat loadFromDb(String id) {
		Cat cathandler = new Cat(id);
		cathandler.openDb();
		Cat loaded = (Cat) cathandler.load();
		closeDb();
		return loaded;
	}

	public static synchronized ArrayList<Cat> loadAllFromDb(
			ArrayList<String> conditions) {
		Cat dbHandler = new Cat();
		dbHandler.openDb();
		// A null or empty list loads every row. Otherwise the conditions are joined with "and", so
		// [a=1, b=2] becomes "a=1 and b=2".
		List<DBData> rows = dbHandler.loadAll(conditions);
		closeDb();
		ArrayList<Cat> result = new ArrayList<Cat>(rows.size());
		for (DBData dbData : rows) {
			result.add((Cat) dbData);
		}
		return result;
	}
}
