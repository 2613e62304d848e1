package com.calterio.voiceguide.data.db;

import android.content.ContentValues;
import android.util.Log;

import com.calterio.voiceguide.db.DBHandler;

import java.util.ArrayList;

public abstract class DBData extends DBHandler {
	public static final String DB_FIELD_UID = "uId";

	protected String uId;

	public DBData() {
	}

	/**
	 * uid may be null here; load() then throws until one is set.
	 */
	public DBData(String uid) {
		uId = uid;
	}
	
	public String getUId() {
		return uId;
	}

	protected ContentValues getContentValue() {
		ContentValues cv = new ContentValues();
		cv.put(DBData.DB_FIELD_UID, uId);
		return cv;
	}

	protected String getWhereClause() {
		// single quotes are doubled so the id stays inside the SQL literal
		return DB_FIELD_UID + "='"
				+ (uId == null ? null : uId.replace("'", "''")) + "'";
	}

	/**
	 * Insert this object into database
	 * 
	 * @return true insert succeed
	 */
	public boolean insert() {
		// Each public operation checks the database first, then delegates to the subclass.
		verifyDb();
		return doInsert();
	}

	/**
	 * Update the data record
	 * 
	 * @return affected row count
	 */
	public int update(ContentValues updateValues) {
		verifyDb();
		return doUpdate(updateValues);
	}

	/**
	 * Delete the record
	 * 
	 * @return affected row count
	 */
	public int delete() {
		verifyDb();
		return doDelete();
	}

	/**
	 * Load data from database with the specific id
	 * 
	 * @return null if data not exist, or DBData
	 */
	protected DBData load() {
		verifyDb();
		return doLoad();
	}

	/**
	 * Load all data from db matching all given conditions
	 * 
	 * @return new ArrayList
	 */
	public ArrayList<DBData> loadAll(ArrayList<String> conditions) {
		verifyDb();
		// No conditions means a null selection, which returns all rows.
		if (conditions == null || conditions.isEmpty())
			return doLoadAll(null);
		else {
			StringBuilder sb = new StringBuilder();
			for (String condition : conditions) {
				// Each condition is raw SQL followed by " and "; the last five characters remove
				// the trailing one, so ["a=1","b=2"] becomes "a=1 and b=2".
				sb.append(String.format("%s and ", condition));
			}
			int length = sb.length();
			sb.delete(length - 5, length);
			Log.d("load----", sb.toString());
			return doLoadAll(sb.toString());
		}
	}

	protected abstract boolean doInsert();

	protected abstract int doUpdate(ContentValues updateValues);

	protected abstract int doDelete();

	protected abstract DBData doLoad();

	protected abstract ArrayList<DBData> doLoadAll(String selection);

}
