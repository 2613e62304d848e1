/*
 * Keeps a search history in t_search_history and searches phrases of the loaded voice archive.
 * History entries go through DbChangeHelper with null package and category ids and are read back
 * into Statements, while getSearch walks the application's in-memory archive rather than the
 * database.
 */
package com.calterio.voiceguide.business;

import com.calterio.voiceguide.VoiceGuideApplication;
import com.calterio.voiceguide.data.db.newdb.DbChangeHelper;
import com.calterio.voiceguide.data.db.newdb.ModelDbVoice;
import com.calterio.voiceguide.data.pkgjson.Category;
import com.calterio.voiceguide.data.pkgjson.Statement;
import com.calterio.voiceguide.data.pkgjson.SubCategory;
import com.calterio.voiceguide.db.DbManager;

import java.util.ArrayList;
import java.util.LinkedList;

public final class SearchHistoryController {
	public static final String TABLE_HISTORY = "t_search_history";

	private SearchHistoryController() {
	}

	private static SearchHistoryController mInstance;

	public static SearchHistoryController getInstance() {
		if (mInstance == null) {
			mInstance = new SearchHistoryController();
		}
		return mInstance;
	}

	public boolean saveSearch(Statement voice) {
		DbManager dbConn = DbManager.getInstance();
		return dbConn.insert(TABLE_HISTORY, DbChangeHelper.getInstance().Statement2DbVoice(voice,null,null));
	}

	public boolean deleteSearchHistory(Statement voice) {
		DbManager dbConn = DbManager.getInstance();
		return dbConn.delete(TABLE_HISTORY, DbChangeHelper.getInstance().Statement2DbVoice(voice,null,null));
	}

	public LinkedList<Statement> getSearchHistory() {
		DbManager dbConn = DbManager.getInstance();
		LinkedList<Statement> voiceDataList = new LinkedList<Statement>();
		ArrayList<ModelDbVoice> voiceList;
		voiceList = dbConn.getSearchHistory();
		// Null and empty database results both give an empty list.
		if (voiceList != null && voiceList.size() > 0) {
			for (ModelDbVoice DbVoice : voiceList) {
				Statement VoiceData = DbChangeHelper.getInstance().DbVoice2Statement(DbVoice);
				voiceDataList.add(VoiceData);
			}
		}

		return voiceDataList;
	}

	public LinkedList<Statement> getSearch(String pkgId, String searchValue) {
		final VoiceGuideApplication ac = VoiceGuideApplication.getInstance();
		LinkedList<Statement> voiceDataList = new LinkedList<Statement>();
		// Visits each category, sub-category and statement of the archive held by
		// VoiceGuideApplication in nesting order, so results keep archive order.
		for (Category category : ac.getmVoiceArchive().getListOfCategory()) {
			for (SubCategory cat : category.getSubCategoryList()) {
				for (Statement ment : cat.getStatementList()) {
					// String.contains is case-sensitive, and only the subject is matched, not the
					// translated text.
					if (ment.getSubject().contains(searchValue)) {
						voiceDataList.add(ment);
					}
				}
			}
		}
		return voiceDataList;
	}

	
}
