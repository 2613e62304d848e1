/*
 * Stores and reads favourite phrases in the t_fav table through DbManager, turning each Statement
 * into a ModelDbVoice row on the way in and back on the way out.
 */
package com.calterio.voiceguide.business;

import com.calterio.voiceguide.data.db.newdb.ModelDbVoice;
import com.calterio.voiceguide.data.pkgjson.Statement;
import com.calterio.voiceguide.db.DbManager;

import java.util.ArrayList;
import java.util.LinkedList;

public final class FavController {
	public static final String TABLE_FAV = "t_fav";

	private FavController() {
	}

	private static FavController mInstance;

	public static FavController getInstance() {
		if (mInstance == null) {
			mInstance = new FavController();
		}
		return mInstance;
	}

	public boolean fav(Statement ment, String pkgId, String catId) {
		DbManager dbConn = DbManager.getInstance();
		// Statement2DbVoice stamps favTime with the current time, so each insert records when the
		// favourite was made.
		return dbConn.insert(TABLE_FAV, Statement2DbVoice(ment, pkgId, catId));
	}

	public boolean deleteFav(Statement ment, String pkgId, String catId) {
		DbManager dbConn = DbManager.getInstance();
		return dbConn.delete(TABLE_FAV, Statement2DbVoice(ment, pkgId, catId));
	}

	/**
	 * Uses the package and category ids carried by the statement itself instead of caller-supplied
	 * ones.
	 */
	public boolean deleteFav(Statement ment) {
		DbManager dbConn = DbManager.getInstance();
		return dbConn.delete(TABLE_FAV, Statement2DbVoice(ment,ment.getPkgId(),ment.getCatId()));
	}

	public boolean checkFav(String voiceId) {
		DbManager dbConn = DbManager.getInstance();
		return dbConn.checkHas(TABLE_FAV, voiceId);
	}

	public LinkedList<Statement> favList(String package_id) {
		DbManager dbConn = DbManager.getInstance();
		LinkedList<Statement> voiceDataList = new LinkedList<Statement>();
		ArrayList<ModelDbVoice> voiceList;
		voiceList = dbConn.getFavList(package_id);
		// A null result from the database gives an empty list, never null.
		if (voiceList != null) {
			for (ModelDbVoice DbVoice : voiceList) {
				Statement VoiceData = DbVoice2Statement(DbVoice);
				voiceDataList.add(VoiceData);
			}
		}

		return voiceDataList;
	}

	/**
	 * The statement's parent id is stored as the sub-category id, and the caller's ids fill the
	 * package and category columns.
	 */
	public ModelDbVoice Statement2DbVoice(Statement ment, String pkgId, String catId) {
		ModelDbVoice DbVoice = new ModelDbVoice();
		DbVoice.setId(ment.getId());
		DbVoice.setPkgId(pkgId);
		DbVoice.setCatId(catId);
		DbVoice.setSubCatId(ment.getParentId());
		DbVoice.setTextFrom(ment.getSubject());
		DbVoice.setTextTo(ment.getText());
		DbVoice.setUserOld(ment.isUserOld());
		DbVoice.setVoiceByte(ment.getVoice());
		DbVoice.setVoicePath(ment.getMp3());
		// Written as a decimal string of epoch milliseconds.
		DbVoice.setFavTime("" + System.currentTimeMillis());
		return DbVoice;
	}

	public Statement DbVoice2Statement(ModelDbVoice DbVoice) {
		Statement statement = new Statement();
		statement.setId(DbVoice.getId());
		statement.setMp3(DbVoice.getVoicePath());
		statement.setParentId(DbVoice.getSubCatId());
		statement.setSubject(DbVoice.getTextFrom());
		statement.setText(DbVoice.getTextTo());
		statement.setUserOld(DbVoice.isUserOld());
		statement.setVoice(DbVoice.getVoiceByte());
		statement.setPkgId(DbVoice.getPkgId());
		statement.setCatId(DbVoice.getCatId());
		// Every statement built here comes from favourite rows, so it is marked as collected;
		// favTime is not carried back.
		statement.setCollection(true);
		return statement;
	}

}
