package com.calterio.voiceguide.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.utils.DPIUtil;
import com.calterio.base.utils.MfwLog;
import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.account.AccountActivity;
import com.calterio.voiceguide.clickevents.ClickEventController;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.main.VoiceGuideBaseActivity;
import com.calterio.voiceguide.ui.share.sdk.ShareEvent;
import com.calterio.voiceguide.ui.share.sdk.ShareEventListener;
import com.calterio.voiceguide.ui.share.sdk.ShareModelItem;
import com.calterio.voiceguide.webview.MfwWebView;

public class WebViewActivity extends VoiceGuideBaseActivity {

	public static final String SHARE_URL = "http://m.travelguide.example/nb/public//sharejump.php?share_type=2&id=";

	/**
	 * Page types passed to open and kept in type; they decide share visibility, the share content
	 * and which analytics events are sent.
	 */
	public static final int THEME = 1;
	public static final int TRAVELNOTE_COMMENT = 4;
	public static final int BANNER = 2;
	public static final int OTHER = 3;
	public static final int HOTEL = 5;

	private RelativeLayout topicBackButton;
	private TextView topicTitleText;
	private RelativeLayout topicShareButton;
	private MfwWebView topicHtmlView;
	private ProgressBar webViewProgressBar;
	private RelativeLayout webErrorPage;

	/**
	 * curTitle and curUrl follow the page currently shown (title callback and followed links);
	 * mTitle, mUrl, mImageUrl and mText are fixed from the intent.
	 */
	private String curTitle, curUrl;
	private String mTitle, mUrl, mImageUrl, mText;
	private int type;
	private boolean isError = false;
	private String fromPage;
	/**
	 * mLogining is set only when this activity launches the login screen, and mCallBack holds the
	 * URL to load once the user returns.
	 */
	private boolean mLogining;
	private String mCallBack;

	private View bottom_bar;
	private Button mBrowserBack, mBroserForward, mBroserRefresh;

	/**
	 * True once a load has finished, so the refresh button reloads; false while loading, so it
	 * stops the load instead.
	 */
	private boolean mRefresh;

	private MfwWebView.WebViewListener mListener = new MfwWebView.WebViewListener() {

		@Override
		public void onLoadStart(WebView webView) {
			mRefresh = false;
			mBroserRefresh.setBackgroundResource(R.drawable.xiaochazi);
			checkGoAndBack();
		}

		@Override
		public void onLoadFinish(WebView webView) {
			// A load that reported an error still finishes, so the view is revealed only when
			// isError is clear; otherwise the error page stays on top.
			if (isError == false) {
				if (topicHtmlView.getVisibility() == View.GONE) {
					topicHtmlView.setVisibility(View.VISIBLE);
				}
			}
			mRefresh = true;
			mBroserRefresh.setBackgroundResource(R.drawable.icon_refresh);
			checkGoAndBack();
			webViewProgressBar.setVisibility(View.GONE);
		}

		@Override
		public boolean onOverrideUrlLoading(WebView webView, String url) {
			// Returning true tells the web view this URL was handled here and must not be loaded;
			// false lets it load normally.
			boolean override = false;
			if (url.startsWith("voiceguide://page/login")) {
				Uri uri = Uri.parse(url.replace("voiceguide://", "http://"));
				uri.getQueryParameter("type");
				String callback = uri.getQueryParameter("callback");
				// When signed in, the callback is loaded at once if it is http or https; otherwise
				// it is kept and loaded in onResume after login.
				if (Config.getLoginState()) {
					if (isWebUrl(callback))
						topicHtmlView.loadUrl(callback);
				} else {
					mCallBack = callback;
					mLogining = true;
					AccountActivity.open(WebViewActivity.this, trigger);
				}
				override = true;
			} else if(url.startsWith("voiceguide://page/share")) {
				Uri uri = Uri.parse(url.replace("voiceguide://", "http://"));
				uri.getQueryParameter("type");
				uri.getQueryParameter("callback");
				String text = uri.getQueryParameter("text");
				String imgUrl = uri.getQueryParameter("imgUrl");
				String shareUrl = uri.getQueryParameter("url");
				String title = uri.getQueryParameter("title");
				
				// Share fields come from the page's query parameters, and no listener is passed,
				// so doShareEvent is not called for shares started by the page.
				ShareModelItem model = new ShareModelItem();
				model.setTitle(title);
				model.setText(text);
				model.setRemoteImage(imgUrl);
				model.setWxUrl(shareUrl);
				ShareEvent.share(WebViewActivity.this, model, null);
				override = true;
			} else {
				// This account URL closes the activity with a toast asking the user to log in
				// after resetting the password; the code below still runs and false is returned.
				if(url.startsWith("http://m.travelguide.example/account/index.php/voiceguide")) {
					WebViewActivity.this.finish();
					Toast.makeText(WebViewActivity.this, "请在重置密码后登录", Toast.LENGTH_LONG).show();
				}
				// The click is recorded before curUrl is updated, so the event carries the page
				// being left and the new target url.
				doClickEvent(url);
				curUrl = url;
				mBrowserBack.setEnabled(true);
			}
			return override;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			webViewProgressBar.setProgress(newProgress);
			// 100 means the load is complete; any lower value shows the bar again, e.g. when a new
			// page starts.
			if (newProgress >= 100) {
				webViewProgressBar.setVisibility(View.GONE);
			} else {
				webViewProgressBar.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (MfwCommon.DEBUG)
				MfwLog.d("WebViewActivity", "onReceivedError -->>" + errorCode);
			isError = true;
			webViewProgressBar.setVisibility(View.GONE);
			topicHtmlView.setVisibility(View.GONE);
			webErrorPage.setVisibility(View.VISIBLE);
			Toast.makeText(WebViewActivity.this, "网络不给力~", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// A download with no history behind it would leave an empty page, so the activity
			// closes instead.
			if (!topicHtmlView.canGoBack()) {
				finish();
			}
		}

	};

	/**
	 * The shorter overloads pass a null image URL (and type OTHER for the first), which the full
	 * overload turns into "".
	 */
	public static void open(Context context, String url, String title,
			String from, String text, ClickTriggerModel preTrigger) {
		open(context, url, title, null, OTHER, from, text, preTrigger);
	}

	public static void open(Context context, String url, String title,
			int type, String from, String text, ClickTriggerModel preTrigger) {
		open(context, url, title, null, type, from, text, preTrigger);
	}

	public static void open(Context context, String url, String title,
			String imageUrl, int type, String from, String text, ClickTriggerModel preTrigger) {
		Intent it = new Intent();
		it.setClass(context, WebViewActivity.class);
		it.putExtra("url", url);
		it.putExtra("type", type);
		// Null title and image URL are stored as "", so onCreate never reads null for them.
		it.putExtra("title", title == null ? "" : title);
		it.putExtra("from", from);
		it.putExtra("text", text);
		it.putExtra("imageUrl", imageUrl == null ? "" : imageUrl);
		// NEW_TASK lets callers holding a non-activity context start this screen.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("click_trigger_model", preTrigger);
		context.startActivity(it);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail_view);
		// A missing type falls back to OTHER.
		type = getIntent().getIntExtra("type", OTHER);
		fromPage = getIntent().getStringExtra("from");
		mTitle = getIntent().getStringExtra("title");
		mUrl = getIntent().getStringExtra("url");
		mImageUrl = getIntent().getStringExtra("imageUrl");
		mText = getIntent().getStringExtra("text");

		// With an empty URL no view fields are found and stay null; dispatchTouchEvent checks
		// bottom_bar for this case.
		if (!TextUtils.isEmpty(mUrl)) {
			initView();
		}

		// The trigger name is the class name plus the type, for example type 3 gives
		// "com.calterio.voiceguide.web.WebViewActivity3".
		trigger = new ClickTriggerModel(getClassName(type), null, null, null,
				preTriggerModel);
		// The load event is sent with the intent URL even when it is empty and nothing was loaded.
		ClickEventController.sendDefaultBrowserLoadEvent(this, preTriggerModel,
				mUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mLogining) {
			// Cleared first so a later resume does not load the callback again; the load needs
			// both a completed login and an http/https callback.
			mLogining = false;
			if (Config._isLogin && isWebUrl(mCallBack)) {
				topicHtmlView.loadUrl(mCallBack);
			}
		}
	}

	private static boolean isWebUrl(String url) {
		if (TextUtils.isEmpty(url))
			return false;
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme)
				|| "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Must run before any reload or navigation, because onLoadFinish reveals the web view only
	 * while isError is false.
	 */
	private void resetErrorPage() {
		webErrorPage.setVisibility(View.GONE);
		isError = false;
	}

	private void initView() {
		View htmlViewTopBar = findViewById(R.id.view_title_bar);
		htmlViewTopBar
				.setBackgroundColor(getResources().getColor(
						R.color.detail_subtitle_text_bg));
		topicBackButton = (RelativeLayout) findViewById(R.id.topicBackButtonLayout);
		topicTitleText = (TextView) findViewById(R.id.topicTitleText);
		topicShareButton = (RelativeLayout) findViewById(R.id.topicShareButtonLayout);
		topicHtmlView = (MfwWebView) findViewById(R.id.topicHtmlView);
		webViewProgressBar = (ProgressBar) findViewById(R.id.webViewProgressBar);
		webErrorPage = (RelativeLayout) findViewById(R.id.webErrorPage);
		webErrorPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the error page clears it and retries the current page.
				resetErrorPage();
				topicHtmlView.reload();
			}

		});
		topicHtmlView.setListener(mListener);
		topicTitleText.setText(mTitle);
		topicHtmlView.setTitleListener(new MfwWebView.TitleListener() {
			@Override
			public void onReceivedTitle(MfwWebView view, String title) {
				// The page title replaces the intent title in the header and becomes curTitle,
				// which the share model and click events use.
				topicTitleText.setText(title);
				curTitle = title;
			}
		});

		bottom_bar = findViewById(R.id.bottom_bar);

		mBrowserBack = (Button) findViewById(R.id.btn_browser_back);
		mBroserForward = (Button) findViewById(R.id.btn_browser_forward);
		mBroserRefresh = (Button) findViewById(R.id.btn_refresh);

		mBrowserBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topicHtmlView.canGoBack()) {
					resetErrorPage();
					topicHtmlView.goBack();
				}
			}
		});
		mBroserForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topicHtmlView.canGoForward()) {
					resetErrorPage();
					topicHtmlView.goForward();
				}
			}
		});
		mBroserRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// While loading, the same button stops the load; any exception from either
					// call is ignored.
					if (mRefresh) {
						resetErrorPage();
						topicHtmlView.reload();
					} else {
						topicHtmlView.stopLoading();
					}
				} catch (Exception e) {

				}
			}
		});

		topicBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// Sharing is offered for every type except TRAVELNOTE_COMMENT and HOTEL.
		if (type != TRAVELNOTE_COMMENT && type != HOTEL) {
			topicShareButton.setVisibility(View.VISIBLE);
			topicShareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareEvent.share(WebViewActivity.this, getShareModel(),
							new ShareEventListener() {
								@Override
								public void onShareEnd(int type, String errorMsg,
										int channelId) {
									// Here type is the share result from the callback, not this
									// page's type.
									doShareEvent(channelId, type, errorMsg);
								}
							});

				}
			});
		}
		// The first load starts only after the listeners are attached, so its callbacks update the
		// progress bar and buttons.
		topicHtmlView.loadUrl(mUrl);

		doInitEvent();
	}

	/**
	 * THEME yields an empty model; BANNER shares the intent title and URL; other types share the
	 * current page, e.g. curTitle "A", mUrl "u1", curUrl "u2" gives text "A,u1" and link "u2".
	 */
	private ShareModelItem getShareModel() {
		ShareModelItem model = new ShareModelItem();
		if (type != THEME) {
			if (type == BANNER) {
				model.setTitle(mTitle);
				model.setText(mTitle + ", " + mUrl);
				model.setRemoteImage(mImageUrl);
				model.setWxUrl(mUrl);
			} else {
				model.setTitle(curTitle);
				model.setText(curTitle + "," + mUrl);
				model.setRemoteImage(mImageUrl);
				model.setWxUrl(curUrl);
			}

		}

		return model;
	}

	/**
	 * Called at load start and finish so the buttons match the web view's history.
	 */
	private void checkGoAndBack() {
		if (topicHtmlView.canGoBack())
			mBrowserBack.setEnabled(true);
		else
			mBrowserBack.setEnabled(false);
		if (topicHtmlView.canGoForward())
			mBroserForward.setEnabled(true);
		else
			mBroserForward.setEnabled(false);
	}

	/**
	 * Touch zones around the back and forward buttons, widened by 16dp on each side and spanning
	 * the bar's height, built on the first ACTION_UP and then reused.
	 */
	private Rect lRect, rRect;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		// Only the finger-up event is checked; down and move events always go to the normal
		// dispatch.
		case MotionEvent.ACTION_UP:
			// Without a URL the bar was never set up, so there is nothing to widen.
			if (bottom_bar == null)
				break;
			int x = (int) ev.getRawX();
			int y = (int) ev.getRawY();
			if (lRect == null) {
				int[] lo = new int[2];
				bottom_bar.getLocationInWindow(lo);
				lRect = new Rect(mBrowserBack.getLeft() - DPIUtil.dip2px(16),
						lo[1], mBrowserBack.getRight() + DPIUtil.dip2px(16), lo[1]
								+ bottom_bar.getHeight()); 
				rRect = new Rect(
						mBroserForward.getLeft() - DPIUtil.dip2px(16), lo[1],
						mBroserForward.getRight() + DPIUtil.dip2px(16), lo[1]
								+ bottom_bar.getHeight());
			}
			// An up inside a zone clicks that button and consumes the event, so the views never
			// see it.
			if (lRect.contains(x, y)) {
				mBrowserBack.performClick();
				return true;
			} else if (rRect.contains(x, y)) {
				mBroserForward.performClick();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void doInitEvent() {
	}

	private void doClickEvent(String url) {
		// OTHER pages send a general browser click event in addition to the default one every page
		// sends.
		if (type == OTHER) {
			ClickEventController.sendGeneralBrowserClickEvent(this, trigger,
					mUrl, curUrl, curTitle, url);
		}
		ClickEventController.sendDefaultBrowserClickEvent(this, trigger, mUrl,
				curUrl, curTitle, url);
	}

	private void doShareEvent(int channelId, int type, String errorMsg) {
		// this.type is the page type, while the type parameter is the share result passed on to
		// the events.
		if (this.type == OTHER) {
			ClickEventController.sendGeneralBrowserShareEvent(this, trigger,
					mUrl, curUrl, curTitle, channelId, type, errorMsg);
		}
		ClickEventController.sendShareEvent(this, trigger, this.type, type, errorMsg);
	}

	private void doH5LoginEvent(String type) {
	}

	public static String getClassName(int type) {
		return WebViewActivity.class.getName() + type;
	}
}
