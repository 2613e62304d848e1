package com.calterio.voiceguide.tmphome;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.ui.MainTab;
import com.calterio.voiceguide.ui.StartCover;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpHomeDebugTest {
	@Test
	public void dump() {
		AppTestSupport.phone();
		StartCover cover = Robolectric.buildActivity(StartCover.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		AppTestSupport.runUntil("the splash", 5000, () -> shadowOf(cover).peekNextStartedActivity() != null);
		MainTab main = AppTestSupport.follow(cover, MainTab.class);
		AppTestSupport.idle(3000);
		ListView out = (ListView) main.findViewById(R.id.official_package_list_view);
		System.out.println("DBG out=" + out + " count=" + (out == null || out.getAdapter() == null ? -1 : out.getAdapter().getCount()) + " children=" + (out == null ? -1 : out.getChildCount()));
		dump(main.getWindow().getDecorView(), "");
	}

	static void dump(View v, String ind) {
		String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
		System.out.println("DBG " + ind + v.getClass().getSimpleName() + " shown=" + v.isShown() + " " + v.getLeft() + "," + v.getTop() + "," + v.getWidth() + "x" + v.getHeight() + t);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}
}
