/*
 * Tests FavController's favourites in t_fav, using a phrase from the installed package 101, and
 * tests VoiceGuideBusiness listing a favourite voice from the old database. The first test adds a
 * favourite, reads it back through favList and deletes it. The second seeds chained lang, pkg, cat
 * and voice rows and checks the joined result.
 */
package com.calterio.voiceguide.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.calterio.voiceguide.data.db.OldDatabaseTest;
import com.calterio.voiceguide.data.db.Voice;
import com.calterio.voiceguide.data.pkgjson.Statement;
import com.calterio.voiceguide.data.pkgjson.VoiceArchive;
import com.calterio.voiceguide.ui.official.CatPanelTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rule under J8: a favourite is a t_fav row that the favourites page reads back whole. */
@RunWith(RobolectricTestRunner.class)
public class FavControllerTest {

	@Test
	public void aFavouriteIsKeptInTFavWithWhatItsPageNeedsAndLeavesWhenDeleted() {
		VoiceArchive archive = new VoiceGuideBusiness().getPkgData(CatPanelTest.installedPackage("101"));
		// Third category, first sub-category, first phrase of package 101.
		Statement phrase = archive.getListOfCategory().get(2).getSubCategoryList().get(0).getStatementList().get(0);
		FavController favs = FavController.getInstance();
		// Deleting first means a row left by an earlier run cannot change the outcome.
		favs.deleteFav(phrase);

		assertTrue(favs.fav(phrase, phrase.getPkgId(), phrase.getCatId()));
		assertTrue(favs.checkFav("10110"));
		Statement kept = favs.favList("101").get(0);
		// Seven fields read back from t_fav, compared in one list so that a mismatch shows them
		// all.
		assertEquals(List.of("10110", "101", "3", "31", "我有预订", "予約しています", "10110.mp3"),
				List.of(kept.getId(), kept.getPkgId(), kept.getCatId(), kept.getParentId(), kept.getSubject(),
						kept.getText(), kept.getMp3()));
		assertTrue(kept.isCollection());

		assertTrue(favs.deleteFav(kept));
		assertFalse(favs.checkFav("10110"));
		// Other favourites of package 101 may stay; only phrase 10110 must be gone.
		for (Statement s : favs.favList("101")) {
			assertFalse(s.getId().equals("10110"));
		}
	}

	@Test
	public void aFavouriteOfTheOldDatabaseIsListedWithItsLanguageAndVoice() {
		// Rows use t15 ids and are removed in the finally, so the old database is left as it was
		// found.
		SQLiteDatabase db = OldDatabaseTest.oldDatabase();
		try {
			db.execSQL("insert into lang(id, name) values ('t15', '英语')");
			db.execSQL("insert into pkg(uId, lanId) values ('t15p', 't15')");
			db.execSQL("insert into cat(uId, parentId) values ('t15c', 't15p')");
			db.execSQL("insert into cat(uId, parentId) values ('t15s', 't15c')");
			// The voice reaches its language through two cat rows and a pkg row; collection is '1'
			// and the voice blob is the two bytes x'0102'.
			db.execSQL("insert into voice(uId, parentId, original, collection, voice) values ('t15v', 't15s', '你好', '1', x'0102')");

			ArrayList<Voice> favs = new VoiceGuideBusiness().getFavoriteVoiceList();
			// Exactly one, so the old database must hold no other voice listed as a favourite.
			assertEquals(1, favs.size());
			assertEquals(List.of("t15v", "英语", "你好"), List.of(favs.get(0).getUId(), favs.get(0).getLangText(), favs.get(0).getOriginal()));
			assertEquals(2, favs.get(0).getVoice().length);
		} finally {
			db.execSQL("delete from lang where id='t15'");
			db.execSQL("delete from pkg where uId='t15p'");
			db.execSQL("delete from cat where uId in ('t15c', 't15s')");
			db.execSQL("delete from voice where uId='t15v'");
		}
	}
}
