/*
 * A row type for the hot table that extends Voice with language id, vote, fav and hot-type fields.
 * Here only doUpdate is redirected to the hot table, matched by the uId where clause from DBData.
 */
package com.calterio.voiceguide.data.db;

import android.content.ContentValues;

public final class Hot extends Voice {
	public static final String DB_TABLE = "hot";
	public static final String DB_FIELD_LANGID = "langid";
	public static final String DB_FIELD_VOTE = "vote";
	public static final String DB_FIELD_FAV = "fav";
	public static final String DB_FIELD_HOTTYPE = "hottype";
	public static final String DB_FIELD_CTIME = "ctime";

	private String langId;
	private String vote;
	private String fav;
	private int hotType;

	public Hot() {
	}

	public Hot(String uid) {
		super(uid);
	}

	public String getLangId() {
		return langId;
	}

	public void setLangId(String langId) {
		this.langId = langId;
	}

	public String getVote() {
		return vote;
	}

	public void setVote(String vote) {
		this.vote = vote;
	}

	public String getFav() {
		return fav;
	}

	public void setFav(String fav) {
		this.fav = fav;
	}

	public int getHotType() {
		return hotType;
	}

	public void setHotType(int hotType) {
		this.hotType = hotType;
	}

	@Override
	protected int doUpdate(ContentValues updateValues) {
		// For uId ab'c the clause is uId='ab''c', so the quote stays inside the SQL literal and
		// only that row is updated.
		return database.update(Hot.DB_TABLE, updateValues, getWhereClause(),
				null);
	}

}
