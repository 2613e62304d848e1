package com.calterio.voiceguide.webview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calterio.voiceguide.Config;

public class HtmlWebView extends WebView{

	private Context mContext;
	/**
	 * Uses the listener interface from MfwWebView, but this class never calls its
	 * onOverrideUrlLoading or onDownloadStart methods.
	 */
	private MfwWebView.WebViewListener mListener;
	
	private int mContentWidth;
	/**
	 * Position of the last ACTION_DOWN, cut to whole pixels, which ACTION_UP compares against to
	 * detect a tap.
	 */
	private int mDownX;
	private int mDownY;
	private View.OnTouchListener mTouchDownListener;
	
	/**
	 * Set only by onReceivedError and cleared only through setError; while it is true,
	 * onPageFinished leaves this view hidden.
	 */
	private boolean isError = false; 
	/**
	 * Supplied by the caller and may be null; it is shown in place of this view when a load fails.
	 */
	private View errorPage;
	
	private String bookName;     //媒体名
	private String bookId;       // 媒体id
	
	public HtmlWebView(Context context)
    {
		super(context);
		mContext = context;
		// The two client fields are already set by this point, because field initializers run
		// right after super(...) returns.
		init();
    }

    public HtmlWebView(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	mContext = context;
		init();
	}

    public HtmlWebView(Context context, AttributeSet attrs, int defStyle)
    {
    	super(context, attrs, defStyle);
    	mContext = context;
		init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public HtmlWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing)
    {
    	super(context, attrs, defStyle, privateBrowsing);
    	mContext = context;
		init();
    }
	
	public void setListener(MfwWebView.WebViewListener listener)
	{
		mListener = listener;
	}
	
	private void init()
	{
		setWebChromeClient(mChromeClient);
		setWebViewClient(mWebViewClient);
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		// A wide viewport lets the page's viewport meta tag decide the layout width.
		webSettings.setUseWideViewPort(true); 
		// The user agent includes Config._AppVerName, so pages can see which app version is
		// calling them.
		webSettings.setUserAgentString("mfwappcode/com.calterio.voiceguide mfwappver/" + Config._AppVerName + " mfwsdk/20130419 Mozilla/5.0 (Android; CPU Android) AppleWebKit/536.26 (KHTML, like Gecko) Mobile/10B141");
	}
	
	public void setTouchDownListener(OnTouchListener listener)
	{
		mTouchDownListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The listener gets every ACTION_DOWN, and also gets an ACTION_UP that moves less than 10
		// px on both axes, such as down at (100,200) and up at (108,195). A single tap can
		// therefore reach it twice, and the value it returns is ignored.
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
		// The event always goes on to WebView as well, so scrolling and link taps work whatever
		// the listener does.
		return super.onTouchEvent(event);
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// Reloads only when a known width changes and the new shape is portrait. For example,
		// 1280x720 to 720x1280 reloads, the reverse turn does not, and the first layout (ow 0)
		// does not.
		if(w > 0 && ow > 0 && w != ow && w < h)
		{
			reload();
		}
	}
	
	
	

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);

	}

	private WebChromeClient mChromeClient = new WebChromeClient(){
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			
			if(mListener != null)
				mListener.onProgressChanged(view, newProgress);
		}
		
	};
	
	private WebViewClient mWebViewClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("mfwsrb://")){    //处理内链点击
				try{
					Uri uri = Uri.parse(url.replace("mfwsrb://", "http://"));
					// If the link has no host, getHost() returns null and the catch below ends the
					// handling, so the tap does nothing.
					if(uri.getHost().equals("tel")){                         //拨打电话
						String telNum = "";
						if (!TextUtils.isEmpty(uri.getQueryParameter("c_code"))) {
							telNum += "+" + uri.getQueryParameter("c_code");
						}
						if (!TextUtils.isEmpty(uri.getQueryParameter("a_code"))) {
							telNum += uri.getQueryParameter("a_code");
						}
						if (!TextUtils.isEmpty(uri.getQueryParameter("num"))) {
							telNum += uri.getQueryParameter("num");
						}
						// Copied into final locals so the dialog's anonymous click listener can
						// capture them.
						final String tel = telNum;
						final String ext = uri.getQueryParameter("ext");
						// When an extension is given, a dialog shows it and the dialer opens only
						// after the positive button. The extension itself is not added to the
						// dialed number.
						if (!TextUtils.isEmpty(ext)) {
							new AlertDialog.Builder(mContext)
									.setMessage("拨通后请拨打分机号：" + ext)
									.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (!TextUtils.isEmpty(tel)) {
												Intent intent = new Intent(
														Intent.ACTION_DIAL, Uri
																.parse("tel:" + tel));
												mContext.startActivity(intent);
												
											}
										}
									}).setNegativeButton("取消", null).show();
						} else if (!TextUtils.isEmpty(tel)) {
							// Without an extension, ACTION_DIAL only opens the dialer with the
							// number filled in. It is skipped when all three parts are empty.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri
									.parse("tel:" + tel));
							mContext.startActivity(intent);						
						}
						// Called for every tel link with the raw query values, even when no dialer
						// was opened.
						doBookPhoneEventStat(uri.getQueryParameter("c_code"), uri.getQueryParameter("a_code"), uri.getQueryParameter("num"), ext);
					}else if(uri.getHost().equals("image")){    //图片链接，暂不处理
						
					}else if(uri.getHost().equals("poi")){    //poi链接，暂不处理
						
					}
				}catch(Exception e){
					
				}
			}else{
				// Any failure to start an outside app, such as having no handler for the URL, is
				// caught, so the tap just has no effect.
				doBookUrlEventStat(url);
				try{       //外链
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					mContext.startActivity(intent);
				}catch(Exception e){}
			}
			// Returning true for every URL means WebView never follows a link by itself; the page
			// changes only through code calling loadUrl.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(mListener != null)
				mListener.onLoadStart(view);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The flag is set and the views are swapped before the listener runs, so the listener
			// already sees isError() as true.
			isError = true;
			setVisibility(View.GONE);
			if(errorPage != null)
				errorPage.setVisibility(View.VISIBLE);
			if(mListener != null)
				mListener.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
            view.requestFocus();  
            
            // Only undoes an earlier error swap. The caller must call setError(false) before
            // retrying, or the view stays hidden even after a good load.
            if(!isError && getVisibility() == View.GONE)
            {
            	if(errorPage != null)
    				errorPage.setVisibility(View.GONE);
    			setVisibility(View.VISIBLE);
            }
			if(mListener != null)
				mListener.onLoadFinish(view);
		}
		
		
		
	};

	public boolean isError() {
		return isError;
	}

	/**
	 * The only way to clear the error flag.
	 */
	public void setError(boolean isError) {
		this.isError = isError;
	}

	public View getErrorPage() {
		return errorPage;
	}

	public void setErrorPage(View errorPage) {
		this.errorPage = errorPage;
	}
	
	private void doBookPhoneEventStat(String c_code, String a_code, String num,String ext) {
	}
	
	private void doBookUrlEventStat(String url) {
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

}
