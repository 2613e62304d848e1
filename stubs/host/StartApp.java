/*
 * The start command's host: plays the phone that runs the app, under Robolectric. It launches
 * StartCover as the launcher does, on a phone whose storage is mounted and whose media player can
 * play the app's files, with the API server stand-in (stubs/server) on loopback, lets the splash
 * finish, shows MainTab on Home, prints the screen's texts and saves a screenshot under target/.
 * Run it with the README's start command; it is not part of the test suite.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.ui.MainTab;
import com.calterio.voiceguide.ui.StartCover;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.phone();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		StartCover cover = Robolectric.buildActivity(StartCover.class, launch).setup().get();
		AppTestSupport.runUntil("the splash", 10000,
				() -> shadowOf(cover).peekNextStartedActivity() != null);
		MainTab main = AppTestSupport.follow(cover, MainTab.class);
		View root = main.getWindow().getDecorView();
		AppTestSupport.runUntil("Home's packages", 20000, () -> hasText(root, "pkg_lang_name"));
		AppTestSupport.idle(1000);
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("=== MainTab (Home) ===\n" + texts);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 20; i++) {
			AppTestSupport.idle(250);
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			root.draw(new Canvas(bitmap));
		}
		File png = new File("target/start-home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static boolean hasText(View v, String idName) {
		if (v instanceof TextView && v.getId() != View.NO_ID && v.isShown()
				&& idName.equals(v.getResources().getResourceEntryName(v.getId()))
				&& ((TextView) v).getText().length() > 0) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (hasText(g.getChildAt(i), idName)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void collect(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
