/*
 * Holds the CREATE statements for the lang, sysInfo, pkg, cat and voice tables and their indexes,
 * and hands them out as one array for a caller to run in order.
 */
package com.calterio.voiceguide.db;

public final class DatabaseSchema {
	private static final String createVoiceIndex = "CREATE INDEX voice_index ON voice (parentId);";
	private String createLangTable = "CREATE TABLE lang(id primary key, type text, name text);";
	private String createSysInfoTable = "CREATE TABLE sysInfo(uId primary key, ver text, coverVer text, coverLen text, cover blob);";
	private String createPkgTable = "CREATE TABLE pkg(uId primary key, lanId text, ver text, name text, type text, avail text, cost text, download integer, lasttime text, isCommend text, isInstalled text, iconLen text, icon blob, commendIconLen text, commendIcon blob, down_state text, size text, cover_big text, cover_small text);";
	private String createCatTable = "CREATE TABLE cat(uId primary key, parentId text, name text, iconLen text, icon blob, lanId text, selIconLen text, selIcon blob);";
	private String createVoiceTable = "CREATE TABLE voice(uId primary key, parentId text, original text, translation text, hot text, collection text, author text, lanId text, voiceLen text, voice blob, voicePath text);";
	private String createCatIndex = "CREATE INDEX cat_index ON cat (parentId);";
	private String createVoiceFavoriteIndex = "CREATE INDEX voice_fav_index ON voice (collection);";
	
	/**
	 * The five tables come before the three indexes because each CREATE INDEX needs its table to
	 * exist already. A new array is built on each call, so callers may change it.
	 */
	public String[] getSchemas() {
		return new String[] {createLangTable, createSysInfoTable, 
				createPkgTable, createCatTable, createVoiceTable, 
				createCatIndex, createVoiceIndex, createVoiceFavoriteIndex};
	}
}
