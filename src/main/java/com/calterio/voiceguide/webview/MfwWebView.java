/*
 * A WebView that browses inside itself. Each link is first offered to the WebViewListener and
 * loaded in place when the listener does not claim it, while one fixed share-jump URL prefix is
 * dropped. Progress, start, finish and error events go to the optional WebViewListener, and page
 * titles go to the TitleListener. Downloads are opened through ACTION_VIEW, and onResume may load
 * a stored callback URL once the login state is true.
 */
package com.calterio.voiceguide.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.utils.MfwLog;
import com.calterio.voiceguide.Config;

public class MfwWebView extends WebView{

	private Context mContext;
	private WebViewListener mListener;
	
	private int mContentWidth;
	private int mDownX;
	private int mDownY;
	private View.OnTouchListener mTouchDownListener;
	
	public String curUrl;    //当前页面的url
	public String curTitle;    //当前页面的title
	
	/**
	 * Receives page titles from the chrome client's onReceivedTitle.
	 */
	private TitleListener titleListener;           //监听webview的title
	
	
	public MfwWebView(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	mContext = context;
		init();
	}
	
	public MfwWebView(Context context)
    {
		super(context);
		mContext = context;
		init();
    }
	
	public void setListener(WebViewListener listener)
	{
		mListener = listener;
	}
	
	public void setTitleListener(TitleListener titleListener) {
		this.titleListener = titleListener;
	}

	private void init()
	{
		setWebChromeClient(mChromeClient);
		setWebViewClient(mWebViewClient);
		// The download listener is notified only after startActivity succeeds. An
		// ActivityNotFoundException skips the notice, and the download is simply ignored.
		setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				try{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mContext.startActivity(intent);
		        if(mListener != null)
		        	mListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
				}catch(ActivityNotFoundException e){}
			}
		});
		
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true); 
		// Overview mode opens pages zoomed out so the wide viewport fits the screen width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUserAgentString("mfwappcode/com.calterio.voiceguide mfwappver/" + Config._AppVerName + " mfwsdk/20130419 Mozilla/5.0 (Android; CPU Android) AppleWebKit/536.26 (KHTML, like Gecko) Mobile/10B141");
	}
	
	public void setTouchDownListener(OnTouchListener listener)
	{
		mTouchDownListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses the same tap rule as HtmlWebView: DOWN is always passed on, and UP is passed on
		// only if it moved under 10 px on each axis.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if(mTouchDownListener != null)
				mTouchDownListener.onTouch(this, event);
			mDownX = (int) event.getX();
			mDownY = (int) event.getY();
		}else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// 抬起时位移很小视为点击
			if(Math.abs(event.getX() - mDownX) < 10 && Math.abs(event.getY() - mDownY) < 10)
				if(mTouchDownListener != null)
					mTouchDownListener.onTouch(this, event);
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// Reloads on a width change into portrait, the same as HtmlWebView.
		if(w > 0 && ow > 0 && w != ow && w < h)
		{
			reload();
		}
	}
	
	private WebChromeClient mChromeClient = new WebChromeClient(){
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			
			// Reports MfwWebView.this, which is the same object as view here, so the listener gets
			// this subclass.
			if(mListener != null)
				mListener.onProgressChanged(MfwWebView.this, newProgress);
		}
		

		// Overrides WebChromeClient.onReceivedTitle; the signature matches even though there is no
		// annotation.
		public void onReceivedTitle(WebView view, String title) {
			if (titleListener != null) {
				titleListener.onReceivedTitle(MfwWebView.this, title);
			}
		};
		
		
	};
	
	private WebViewClient mWebViewClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// A prefix match, so this URL with any query string is also dropped, before the
			// listener is ever asked.
			if(url.startsWith("http://www.mafengwo.cn/mobile/public/sharejump.php")){    //分享跳转链接，不加载
				return true;
			}
			// A listener that returns true has taken the URL. With no listener, or a false result,
			// the URL loads in this view, so returning true below still lets navigation go ahead.
			boolean handleUrl = false;
			if(mListener != null)
				handleUrl = mListener.onOverrideUrlLoading(MfwWebView.this, url);
			
			if(!handleUrl)
				view.loadUrl(url);
			return true;
		}
		
		
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(MfwCommon.DEBUG) {
			    MfwLog.d(MfwWebView.class.getSimpleName(), "onPageStarted -->>");
			}
			if(mListener != null)
				mListener.onLoadStart(MfwWebView.this);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only forwards the error; unlike HtmlWebView, this view changes no visibility here.
			if(mListener != null)
				mListener.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			// Logging runs only when MfwCommon.DEBUG is set.
			if(MfwCommon.DEBUG) {
			    MfwLog.d(MfwWebView.class.getSimpleName(), "onPageFinished -->>");
			}
			if(mListener != null)
				mListener.onLoadFinish(MfwWebView.this);
		}
		
		
		
	};
	
	@Override
	public void onResume()
	{
		super.onResume();
		// A pending login is handled once. The flag is cleared before the login state is checked,
		// so a failed login does not trigger a load on a later resume.
		if(mLogining)
		{
			mLogining = false;
			if(Config.getLoginState() == true)
			{
				loadUrl(mCallBack);//Login success
			}
		}
	}
	
	
	
	private String mCallBack;
	private boolean mLogining;
	public String mUrl;
	private String mId;
	
	/**
	 * The callback contract shared by both web views.
	 */
	public interface WebViewListener
	{
		void onLoadFinish(WebView view);
		void onLoadStart(WebView view);
		void onReceivedError (WebView view, int errorCode,
	                String description, String failingUrl);
		void onProgressChanged(WebView view, int newProgress);
		/**
		 * Return true when the URL has been handled, so the view does not load it.
		 */
		boolean onOverrideUrlLoading(WebView view, String url);
		void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength);
	}
	
	public interface TitleListener {
		void onReceivedTitle(MfwWebView view, String title);
	}
}
