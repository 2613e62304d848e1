package com.calterio.voiceguide.web;

import static com.calterio.voiceguide.ui.official.CatPanelTest.openCatPanel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calterio.uniloginsdk.UniLogin;
import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.account.AccountActivity;
import com.calterio.voiceguide.ui.official.CatPanel;
import com.calterio.voiceguide.webview.MfwWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * J18: the in-app browser. Robolectric's WebView fetches nothing, so the tests play the engine:
 * they fetch the page from the stand-in and call back the clients the browser installed.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void theTravelGuideOpensItsPageWithTitleProgressNavigationAndShare() throws Exception {
		CatPanel cat = openCatPanel("101");
		cat.findViewById(R.id.official_cat_travelguide_info).performClick();
		WebViewActivity web = AppTestSupport.follow(cat, WebViewActivity.class);
		MfwWebView view = (MfwWebView) web.findViewById(R.id.topicHtmlView);
		ShadowWebView engine = shadowOf(view);
		String url = engine.getLastLoadedUrl();
		assertEquals("http://127.0.0.1:18765/files/web/guide.html", url);
		String html = fetch(url);
		// Seven is the length of "<title>"; a page without the tag would make substring throw, as
		// both indexOf calls would give -1.
		String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));

		WebViewClient client = engine.getWebViewClient();
		ProgressBar progress = (ProgressBar) web.findViewById(R.id.webViewProgressBar);
		// Only one history entry, so the back button is expected disabled once this load finishes.
		engine.pushEntryToHistory(url);
		client.onPageStarted(view, url, null);
		engine.getWebChromeClient().onProgressChanged(view, 40);
		// Progress 40 shows the bar at 40; 100 together with onPageFinished hides it again.
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		engine.getWebChromeClient().onReceivedTitle(view, title);
		engine.getWebChromeClient().onProgressChanged(view, 100);
		client.onPageFinished(view, url);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(title, ((TextView) web.findViewById(R.id.topicTitleText)).getText().toString());
		assertFalse(web.findViewById(R.id.btn_browser_back).isEnabled());

		// a link of the page loads in the same view; back, forward and refresh follow the history
		String link = "http://127.0.0.1:18765/files/web/index.html";
		// True means the browser took the link and loaded it in the same view itself, so the last
		// loaded URL becomes the link.
		assertTrue(client.shouldOverrideUrlLoading(view, link));
		assertEquals(link, engine.getLastLoadedUrl());
		engine.pushEntryToHistory(link);
		client.onPageStarted(view, link, null);
		client.onPageFinished(view, link);
		web.findViewById(R.id.btn_refresh).performClick();
		assertEquals(1, engine.getReloadInvocations());
		web.findViewById(R.id.btn_browser_back).performClick();
		assertEquals(1, engine.getGoBackInvocations());
		// Reports the first page finished again, as the engine would after going back, before
		// forward is tried.
		client.onPageFinished(view, url);
		web.findViewById(R.id.btn_browser_forward).performClick();
		assertEquals(1, engine.getGoForwardInvocations());

		// The share layout opens the one-key share dialog; item 0 is the first platform, which
		// OnekeyShareVoiceGuide reports as shared at once.
		web.findViewById(R.id.topicShareButtonLayout).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享", shadowOf(share).getTitle().toString());
		shadowOf(share).clickOnItem(0);

		// the page's own share link opens the share panel instead of loading
		share.dismiss();
		assertTrue(client.shouldOverrideUrlLoading(view, "voiceguide://page/share?title=" + enc(title)
				+ "&text=" + enc(title) + "&url=" + enc(url)));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The last loaded URL is still the link, so the share URL itself never reached the view.
		assertEquals(link, engine.getLastLoadedUrl());
	}

	@Test
	public void aFailedPageShowsTheErrorPageUntilItsTapReloads() {
		ActivityController<WebViewActivity> controller = browser("http://127.0.0.1:18765/files/web/index.html");
		WebViewActivity web = controller.get();
		MfwWebView view = (MfwWebView) web.findViewById(R.id.topicHtmlView);
		WebViewClient client = shadowOf(view).getWebViewClient();
		View errorPage = web.findViewById(R.id.webErrorPage);

		// A refused connection to port 1, with the error reported between start and finish as the
		// engine would.
		client.onPageStarted(view, "http://127.0.0.1:1/", null);
		client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:1/");
		client.onPageFinished(view, "http://127.0.0.1:1/");
		assertEquals("网络不给力~", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, errorPage.getVisibility());
		assertEquals(View.GONE, view.getVisibility());

		// Tapping the error page hides it and reloads the view once; the view itself is shown
		// again by the next onPageFinished.
		errorPage.performClick();
		assertEquals(View.GONE, errorPage.getVisibility());
		assertEquals(1, shadowOf(view).getReloadInvocations());
		client.onPageFinished(view, "http://127.0.0.1:18765/files/web/index.html");
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	@Test
	public void theLoginLinkLoadsItsCallbackOnlyOnceTheUserIsLoggedIn() throws Exception {
		// Sign-in state is static in UniLogin, so this starts signed out whatever earlier tests
		// did.
		UniLogin.Logout();
		String page = "http://127.0.0.1:18765/files/web/index.html";
		String callback = "http://127.0.0.1:18765/files/web/guide.html";
		String login = "voiceguide://page/login?type=1&callback=" + enc(callback);
		ActivityController<WebViewActivity> controller = browser(page);
		WebViewActivity web = controller.get();
		MfwWebView view = (MfwWebView) web.findViewById(R.id.topicHtmlView);
		WebViewClient client = shadowOf(view).getWebViewClient();

		// logged out: the login screen opens; leaving it without logging in loads nothing
		assertTrue(client.shouldOverrideUrlLoading(view, login));
		// Taking the started intent here leaves none pending, so the null check at the end sees
		// only what the last link starts.
		Intent toLogin = shadowOf(web).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), toLogin.getComponent().getClassName());
		// Coming back without signing in must not load the callback, so the view keeps the page it
		// opened with.
		controller.pause();
		controller.resume();
		assertEquals(page, shadowOf(view).getLastLoadedUrl());

		// logging in there brings the user back to the callback
		assertTrue(client.shouldOverrideUrlLoading(view, login));
		controller.pause();
		// AccountActivity is built from the intent that the second login link started.
		AccountActivity account = AppTestSupport.follow(web, AccountActivity.class);
		((EditText) account.findViewById(R.id.account_name_et)).setText("traveller");
		((EditText) account.findViewById(R.id.account_password_et)).setText("secret");
		// UniLogin accepts any non-empty name and password, so this signs in and the account
		// screen finishes.
		account.findViewById(R.id.account_login_btn).performClick();
		assertTrue(account.isFinishing());
		controller.resume();
		assertEquals(callback, shadowOf(view).getLastLoadedUrl());

		// logged in: the callback loads at once
		assertTrue(client.shouldOverrideUrlLoading(view, "voiceguide://page/login?callback=" + enc(page)));
		assertNull(shadowOf(web).getNextStartedActivity());
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		UniLogin.Logout();
	}

	@Test
	public void aBannerLoadsItsPageAndAScreenWithoutAPageTakesTouches() {
		String page = "http://127.0.0.1:18765/files/web/index.html";
		WebViewActivity banner = browser(page, WebViewActivity.BANNER).get();
		assertEquals(page, shadowOf((MfwWebView) banner.findViewById(R.id.topicHtmlView)).getLastLoadedUrl());

		// a recommended road book whose link carries no page opens the browser empty
		WebViewActivity empty = browser(null, WebViewActivity.OTHER).get();
		// A finger-up at (10, 10) on the browser opened with no URL must not close it.
		empty.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertFalse(empty.isFinishing());
	}

	private static ActivityController<WebViewActivity> browser(String url) {
		return browser(url, WebViewActivity.OTHER);
	}

	/** The browser as a caller opens it (WebViewActivity.open), with the system's lifecycle. */
	private static ActivityController<WebViewActivity> browser(String url, int type) {
		AppTestSupport.phone();
		// A bare activity acts as the caller; open() only starts an intent, which is then built
		// into the browser with the full create-start-resume setup.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		WebViewActivity.open(from, url, "", type, "test", "", null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertNotNull(body);
			return body;
		}
	}

	private static String enc(String s) throws Exception {
		// Form-encodes in UTF-8, so spaces become + and other characters become %XX.
		return URLEncoder.encode(s, "UTF-8");
	}
}
