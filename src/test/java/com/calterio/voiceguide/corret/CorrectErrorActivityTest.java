/*
 * Tests CorrectErrorActivity, which sends a report on a phrase's translation to the local API
 * server. One test reaches it from a phrase's share dialog, sends a correction and checks the six
 * posted fields. The other tests cover the empty-text toast and a screen recreated with saved
 * state, which finishes at once.
 */
package com.calterio.voiceguide.corret;

import static com.calterio.voiceguide.ui.official.CatPanelTest.openCatPanel;
import static com.calterio.voiceguide.ui.official.VoicePanelTest.click;
import static com.calterio.voiceguide.ui.official.VoicePanelTest.openScene;
import static com.calterio.voiceguide.ui.official.VoicePanelTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.data.pkgjson.Statement;
import com.calterio.voiceguide.ui.official.VoicePanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;

/** J10: reporting an error in a phrase. */
@RunWith(RobolectricTestRunner.class)
public class CorrectErrorActivityTest {

	@Test
	public void theShareDialogsErrorReportSendsTheCorrectionAndCloses() {
		// Opens package 101's category grid, then scene index 1.
		VoicePanel voice = openScene(openCatPanel("101"), 1).get();
		ApiServer server = AppTestSupport.phone();
		server.reset();
		View row = row(voice, "谢谢");
		// The phrase row is clicked before its more button is used.
		click(voice, row);
		row.findViewById(R.id.more_btn).performClick();
		// Item 3 of the dialog opens the error report.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		CorrectErrorActivity correct = AppTestSupport.follow(voice, CorrectErrorActivity.class);
		// The screen shows the phrase's translated text, which is what the correction targets.
		assertEquals("ありがとうございます", ((TextView) correct.findViewById(R.id.correct_tv)).getText().toString());

		((EditText) correct.findViewById(R.id.correct_et)).setText("应为ありがとう");
		correct.findViewById(R.id.topright_btn).performClick();
		AppTestSupport.runUntil("the correction sent", 10000, correct::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("pkg_id", "101");
		expected.put("scene_lv1", "1");
		expected.put("scene_lv2", "11");
		expected.put("from", "谢谢");
		expected.put("to", "ありがとうございます");
		expected.put("content", "应为ありがとう");
		// Maps compare by their entries, so only the field values matter here, not their order.
		assertEquals(List.of(expected), server.getCorrections());
	}

	@Test
	public void anEmptyCorrectionIsRefusedWithItsToast() {
		ApiServer server = AppTestSupport.phone();
		server.reset();
		// A bare activity as the caller, so the screen can be opened without the scene panels.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Statement phrase = new Statement();
		phrase.setText("こんにちは");
		CorrectErrorActivity.open(from, phrase, "101", "1");
		CorrectErrorActivity correct = AppTestSupport.follow(from, CorrectErrorActivity.class);
		correct.findViewById(R.id.topright_btn).performClick();
		AppTestSupport.idle(1000);
		assertEquals("请输入纠错信息", ShadowToast.getTextOfLatestToast());
		// The screen stays open and nothing is sent.
		assertFalse(correct.isFinishing());
		assertTrue(server.getCorrections().isEmpty());
	}

	@Test
	public void theScreenRecreatedInANewProcessCloses() {
		AppTestSupport.phone();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		CorrectErrorActivity.open(from, new Statement(), "101", "1");
		// Captures the intent that open started, so the screen can be rebuilt from it later.
		Intent intent = shadowOf(from).getNextStartedActivity();
		AppTestSupport.phone(); // the system killed the app while the screen was in the background
		// A non-null saved-state bundle makes this the recreation path, after which the screen
		// finishes by itself.
		CorrectErrorActivity again = Robolectric.buildActivity(CorrectErrorActivity.class, intent).setup(new Bundle()).get();
		assertTrue(again.isFinishing());
	}
}
