/*
 * Tests search over one package's phrases using helpers from CatPanelTest and VoicePanelTest.
 * Typing narrows the matches, clicking a match plays its mp3 from the package folder, and starring
 * it makes it appear in scene 0. The second test stars a phrase in scene 1, reopens the category
 * panel, and unstars the phrase from search; scene 0 must then be empty. Both tests depend on the
 * phrase ids 10101 and 10102 of package 101.
 */
package com.calterio.voiceguide.search;

import static com.calterio.voiceguide.ui.official.CatPanelTest.back;
import static com.calterio.voiceguide.ui.official.CatPanelTest.openCatPanel;
import static com.calterio.voiceguide.ui.official.CatPanelTest.start;
import static com.calterio.voiceguide.ui.official.VoicePanelTest.click;
import static com.calterio.voiceguide.ui.official.VoicePanelTest.list;
import static com.calterio.voiceguide.ui.official.VoicePanelTest.openScene;
import static com.calterio.voiceguide.ui.official.VoicePanelTest.row;
import static com.calterio.voiceguide.ui.official.VoicePanelTest.subjects;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calterio.voiceguide.R;
import com.calterio.voiceguide.business.FavController;
import com.calterio.voiceguide.ui.official.CatPanel;
import com.calterio.voiceguide.ui.official.CatPanelTest;
import com.calterio.voiceguide.ui.official.VoicePanel;
import com.calterio.voiceguide.utility.audio.MusicPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collections;

/** J11: searching a package's phrases (its online-translation panel is tested with the translation). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void matchesAsTheUserTypesPlayAndStar() {
		CatPanel cat = openCatPanel("101");
		ActivityController<SearchActivity> search = openSearch(cat);
		EditText et = (EditText) search.get().findViewById(R.id.top_et);
		ListView list = list(search.get(), R.id.list_view);
		// The matches follow each setText with no wait. The first query matches two phrases, and
		// the longer query narrows the list to one.
		et.setText("好");
		assertEquals(Arrays.asList("你好", "早上好"), subjects(list));
		et.setText("早上");
		assertEquals(Arrays.asList("早上好"), subjects(list));

		View row = row(list, "早上好");
		click(list, row);
		// The player's data source must be the mp3 named after the phrase id, inside package 101's
		// files folder.
		assertEquals(DataSource.toDataSource("/sdcard/mfo/voiceguide/pkg/101/files/10102.mp3"),
				shadowOf(MusicPlayback.getInstance().getPlayer()).getDataSource());
		row.findViewById(R.id.fav_btn).performClick();
		assertTrue(FavController.getInstance().checkFav("10102"));
		back(search);
		// Back on the category panel, scene 0 must list the starred phrase.
		assertEquals(Arrays.asList("早上好"), subjects(openScene(cat, 0).get()));
	}

	@Test
	public void aFavouriteOfAnEarlierDayUnstarredInSearchLeavesTheFavourites() {
		CatPanel cat = openCatPanel("101");
		ActivityController<VoicePanel> scene = openScene(cat, 1);
		View row = row(scene.get(), "你好");
		click(scene.get(), row);
		row.findViewById(R.id.fav_btn).performClick();
		back(scene);

		// The category panel is opened fresh for the installed package before searching.
		cat = CatPanelTest.reopenCatPanel(CatPanelTest.installedPackage("101"));
		// Scene 1 is opened and left again before the search is opened.
		back(openScene(cat, 1));
		ActivityController<SearchActivity> search = openSearch(cat);
		((EditText) search.get().findViewById(R.id.top_et)).setText("你好");
		ListView list = list(search.get(), R.id.list_view);
		row = row(list, "你好");
		click(list, row);
		row.findViewById(R.id.fav_btn).performClick();
		// Unstarring phrase 10101 in search must remove it from FavController, and scene 0 must
		// then be empty.
		assertFalse(FavController.getInstance().checkFav("10101"));
		back(search);
		assertEquals(Collections.emptyList(), subjects(openScene(cat, 0).get()));
	}

	/**
	 * Clicks the search button and uses CatPanelTest.start to get a controller for the
	 * SearchActivity that the click started.
	 */
	private static ActivityController<SearchActivity> openSearch(CatPanel cat) {
		cat.findViewById(R.id.top_search_btn).performClick();
		return start(cat, SearchActivity.class);
	}
}
