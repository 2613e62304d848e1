/*
 * Shows a preview screen for one downloadable voice package. The screen has a header with the
 * cover, name, download count and size, a list of sample sentences fetched from the server, and a
 * grid of recommended items. The package shown is the static item, which open(...) sets before
 * starting the activity and onResume rereads from the application's current item. Replies to the
 * preview, recommendation and sentence-audio requests all return through
 * handleDataRequestTaskMessage, which dispatches them by request model type or request category.
 * The download button moves the item between download states through BookDownloadController, and
 * progress messages come back to downloadHandler; a finished download opens CatPanel and closes
 * this screen.
 */
package com.calterio.voiceguide.ui.official;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShareVoiceGuide;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.engine.DataRequestTask.HttpRequestTask;
import com.calterio.base.model.JsonModelItem;
import com.calterio.base.model.RequestModel;
import com.calterio.base.utils.DPIUtil;
import com.calterio.base.utils.ImageUtils;
import com.calterio.base.utils.MfwLog;
import com.calterio.base.utils.StringUtils;
import com.calterio.base.widget.WebImageView;
import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.VoiceGuideApplication;
import com.calterio.voiceguide.business.BookDownloadController;
import com.calterio.voiceguide.business.VoiceGuideBusiness;
import com.calterio.voiceguide.clickevents.ClickEventController;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.comments.CommentsActivity;
import com.calterio.voiceguide.data.db.newdb.ModelPkgDown;
import com.calterio.voiceguide.data.request.RequestController;
import com.calterio.voiceguide.data.request.model.PkgPreViewRequestModel;
import com.calterio.voiceguide.data.request.model.RecommendRoadBookRequestModel;
import com.calterio.voiceguide.data.response.PkgModelItem;
import com.calterio.voiceguide.data.response.PreviewModelItem;
import com.calterio.voiceguide.data.response.RecommendRoadbookModelItem;
import com.calterio.voiceguide.db.DbManager;
import com.calterio.voiceguide.main.VoiceGuideBaseActivity;
import com.calterio.voiceguide.ui.share.sdk.ShareEvent;
import com.calterio.voiceguide.ui.share.sdk.ShareModelItem;
import com.calterio.voiceguide.ui.widget.MfwProgressDialog;
import com.calterio.voiceguide.ui.widget.TransProgressDialog;
import com.calterio.voiceguide.utils.RoadBookUtils;
import com.calterio.voiceguide.web.WebViewActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PreviewPanel extends VoiceGuideBaseActivity implements View.OnClickListener {

	protected VoiceGuideBusiness business;
	private ImageButton back;
	private ImageButton travelguideInfo;

	private TextView title;

	protected PreviewModelItem voice;

	private static final String ARCHIVE_SOUND_FOLDER = "/files";

	private LinearLayout top;
	private LinearLayout voiceTitle; 
	/**
	 * Filled in onCreate from unconstrained measurement; topH and voiceTitleH are subtracted from
	 * the screen height to give voiceListH when the preview reply arrives.
	 */
	private int topH;
	private int voiceTitleH;
	private int voiceListH;

	private ScrollView mScrollView;

	private TextView down_button;
	private AnimationDrawable animationDrawable;

	private String parentId;
	private String bgUrl;
	private boolean userOld;
	private String name;

	/**
	 * mLastClickState is the sentence model of the most recently tapped row and mLastClickView is
	 * the view showing it. mExpand records whether that row is open. Playback, sharing, full
	 * screen and row recycling all read these three fields.
	 */
	private PreviewModelItem mLastClickState;
	private View mLastClickView;
	private boolean mExpand;

	private View mFullScreenView;
	private MfwProgressDialog mDialog;
	private TransProgressDialog mProgressDialog;
	private ListView voiceList;
	private ArrayList<JsonModelItem> voiceListData;
	private HttpRequestTask mGetVoiceTask;
	private DataRequestTask mRequestTask;
	/**
	 * Static so the item handed to (or built by) open(...) outlives the Intent; every
	 * instance reads this one shared field, and onCreate finishes at once while it is null.
	 */
	private static PkgModelItem item;

	private WebImageView Bg;
	/**
	 * Set as the request category on sentence-audio downloads, which carry no request model;
	 * handleDataRequestTaskMessage matches on this string to recognise their replies.
	 */
	private static final String _RequestCategory = "downloadhotStatement";

	private TextView pkgName, pkgDownNum, pkgSize, message;

	/**
	 * Always two decimals, for example 5.5 is shown as "5.50".
	 */
	private DecimalFormat pkgsizeFormat = new DecimalFormat("0.00");
	private GridView recommendRoadbook;
	private View recommendRoadbookLayout;
	private ArrayList<JsonModelItem> recommendDatas = new ArrayList<JsonModelItem>();

	private static final int SPEAK_COMPLETE = 1;
	/**
	 * Passed to playVoice in playHotStatement. On SPEAK_COMPLETE it makes the running animation
	 * one-shot and puts the plain play image back on both the full-screen and the row play
	 * buttons, so neither keeps the speaking animation.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SPEAK_COMPLETE) {
				animationDrawable.setOneShot(true);
				View playView = mFullScreenView.findViewById(R.id.fullscreen_play_btn);
				View playView2 = mLastClickView.findViewById(R.id.play_btn);
				if (playView != null) {
					playView.setBackgroundResource(R.drawable.voice_play);
				}
				if (playView2 != null) {
					playView2.setBackgroundResource(R.drawable.voice_play);
				}
			}
		}

	};

	/**
	 * Builds a new item from the passed values and reads its download state from the database. It
	 * stores the item both in the static field and as the application's current item before
	 * starting, so onCreate and the later onResume see the same object.
	 */
	public static void open(Context context, String parentId, boolean userOld,
	                        String bgUrl, String name, ClickTriggerModel trigger) {
		Intent intent = new Intent(context, PreviewPanel.class);
		intent.putExtra("parentId", parentId);
		intent.putExtra("userOld", userOld);
		intent.putExtra("bgUrl", bgUrl);
		intent.putExtra("name", name);
		intent.putExtra("click_trigger_model", trigger);
		// The screen shows the shared item, so one is built from these values and the stored state.
		PkgModelItem tempitem = new PkgModelItem();
		tempitem.setLanId(parentId);
		tempitem.setUserOld(userOld);
		tempitem.setCover_small(bgUrl);
		tempitem.setName(name);
		tempitem.setDown_state(DbManager.getInstance().getBookDownState(parentId));
		item = tempitem;
		VoiceGuideApplication.getInstance().setCurrentPkgItem(item);
		context.startActivity(intent);
	}

	/**
	 * Sets no item, so the screen shows whatever item an earlier open left in the static field;
	 * onCreate closes at once if there is none.
	 */
	public static void open(Context context, ClickTriggerModel trigger) {
		Intent intent = new Intent(context, PreviewPanel.class);
		intent.putExtra("click_trigger_model", trigger);
		context.startActivity(intent);
	}

	/**
	 * A null item starts nothing; otherwise the given object becomes both the static item and the
	 * application's current item.
	 */
	public static void open(Context context, PkgModelItem tempitem,
	                        ClickTriggerModel trigger) {
		Intent intent = new Intent(context, PreviewPanel.class);
		intent.putExtra("click_trigger_model", trigger);
		if (tempitem != null) {
			item = tempitem;
			VoiceGuideApplication.getInstance().setCurrentPkgItem(item);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_official_preview);

		title = (TextView) findViewById(R.id.official_preview_title_text);

		// Without an item there is nothing to show, so the activity closes before any listener is
		// attached or any request is sent.
		if (item == null || title == null) {
			finish();
			return;
		}
		recommendRoadbook = (GridView) findViewById(R.id.recommendRoadbook);
		recommendRoadbookLayout = findViewById(R.id.recommendRoadbookLayout);
		// 初始化 业务类,布局文件中部分控件
		business = new VoiceGuideBusiness();
		title.setText(item.getName());

		back = (ImageButton) findViewById(R.id.official_preview_back);
		back.setOnClickListener(this);
		travelguideInfo = (ImageButton) findViewById(R.id.official_preview_travelguide_info);
		travelguideInfo.setOnClickListener(this);

		if (TextUtils.isEmpty(item.getUrl_travelguide())) {
			travelguideInfo.setVisibility(View.GONE);
		}

		Bg = (WebImageView) findViewById(R.id.preview_bg);
		ViewGroup.LayoutParams layoutParams = Bg.getLayoutParams();
		// Cover height is screen width divided by the width-to-height ratio; for a width of 1080
		// and a ratio of 1.5 the cover is 720 pixels tall.
		layoutParams.height = (int) (Config._ScreenWidth / Config.PKGICON_W_TO_H);
		Bg.setLayoutParams(layoutParams);
		Bg.setImageUrl(item.getCover_small());
		pkgName = (TextView) findViewById(R.id.pkg_lang_name);
		pkgName.setText(item.getName());
		pkgDownNum = (TextView) findViewById(R.id.pkg_down_num);
		pkgDownNum.setText(String.format("%s 下载 ", item.getDownloadTimes()));
		pkgSize = (TextView) findViewById(R.id.pkg_size);
		// The size is in bytes and is divided by 1024 * 1024 to get megabytes; for example 5242880
		// bytes gives "5.00M". Appending "" turns the value into a string before parsing.
		pkgSize.setText(String.format("%sM", pkgsizeFormat.format(Double.parseDouble(item.getSize()+"") / (1024 * 1024))));

		down_button = (TextView) findViewById(R.id.preview_down_bt);
		down_button.setOnClickListener(this);

		message = (TextView) findViewById(R.id.preview_pkg_message);
		message.setOnClickListener(this);
		message.setVisibility(View.GONE);

		voiceList = (ListView) findViewById(R.id.preview_list_view);
		voiceList.setOnItemClickListener(mItemClickListener);

		mLastClickState = null;
		mLastClickView = null;

		mDialog = new MfwProgressDialog(this);
		// Cancelling the loading dialog cancels only the tracked HTTP preview request; the cache
		// request sent alongside it is not kept.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (mRequestTask != null) {
					RequestController.cancelTask(mRequestTask);
				}
			}
		});
		// Both requests reply through mDataRequestHandler into handleDataRequestTaskMessage. The
		// preview reply sizes the list from topH and voiceTitleH, which are measured just below.
		getPreviewData();
        getRecommendData();
		top = (LinearLayout) findViewById(R.id.view_title_bar);
		voiceTitle = (LinearLayout) findViewById(R.id.preview_voice_title);
		// A measure spec of 0 means UNSPECIFIED with size 0, so each bar reports the height it
		// wants before any layout pass.
		top.measure(0, 0);
		topH = top.getMeasuredHeight();

		voiceTitle.measure(0, 0);
		voiceTitleH = voiceTitle.getMeasuredHeight();

		mScrollView = (ScrollView) findViewById(R.id.preview_scroll_view);

		// Applies the stored state to the button. For the downloading, unzipping and queued states
		// this also registers downloadHandler, so progress resumes showing on a reopened screen.
		changeDownloadFlag(item.getDown_state());

		// Cancelling this dialog cancels the sentence-audio download in mGetVoiceTask, if one was
		// started.
		if (mProgressDialog == null) {
			TransProgressDialog tempdialog = new TransProgressDialog(this);
			mProgressDialog = tempdialog.createDialog(this,
					getString(R.string.getting_audio));
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mGetVoiceTask != null) {
						DataRequestEngine.getInstance().cancelTask(
								mGetVoiceTask);
					}
				}
			});
		}

		mFullScreenView = findViewById(R.id.fullscreen_layout);
		mFullScreenView.setOnClickListener(this);
		// Names this screen in click events after the package name; later events pass this trigger
		// or a clone of it.
		trigger = new ClickTriggerModel(PreviewPanel.class.getName(),
				item.getName() + "预览页", null, null, preTriggerModel);
	}

	private void getRecommendData() {
		RecommendRoadBookRequestModel requestModel = new RecommendRoadBookRequestModel(item.getLanId());
		RequestController.requestData(requestModel, RequestController.REQUESTTYPE_HTTP, mDataRequestHandler);
	}

	/**
	 * Appends to recommendDatas, which both the adapter and the item click listener index by
	 * position. A null or empty list leaves the recommendation section in its laid-out visibility.
	 */
	private void updateRecommend(ArrayList<JsonModelItem> list) {
		if (list != null && list.size()> 0) {
			recommendDatas.addAll(list);
			recommendRoadbookLayout.setVisibility(View.VISIBLE);
			recommendRoadbook.setAdapter(new RecommendAdapter());
			recommendRoadbook.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
				                        int position, long id) {
					RecommendRoadbookModelItem obj = (RecommendRoadbookModelItem) recommendDatas.get(position);
					// When the companion app is available, it opens the jump URL directly. Any
					// exception, such as no activity handling the URI, falls back to the web page.
					// The "to_app" event is sent only after the start succeeds.
					if (RoadBookUtils.isRBAppAvailable()) {
						try {
							Uri uri = Uri.parse(obj.getJumpUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
                            ClickEventController.sendTravelGuideRecommendEvent(PreviewPanel.this, item.getName(),"to_app",obj.getTitle(),item.getLanId(),obj.getJumpUrl(),trigger.clone());
						} catch (Exception e) {
							toWeb(obj);
						}
					}else {
                        toWeb(obj);
					}
				}

			});
		}
	}

   /**
    * Prefers the H5 URL. Without one, it takes the url parameter nested two levels deep in the
    * jump URL. If both are empty, nothing opens, but the "to_h5" event is still sent with a null
    * URL.
    */
   private void toWeb(RecommendRoadbookModelItem obj){
       String jumpUrl = null;
       if (TextUtils.isEmpty(obj.getH5Url())) {
		   if (!TextUtils.isEmpty(obj.getJumpUrl())) {
			   Uri url = Uri.parse(obj.getJumpUrl());
			   jumpUrl = parseUrl(url);
			   WebViewActivity.open(PreviewPanel.this, jumpUrl, "", "",
					   "", trigger.clone());
		   }
	   }else {
		   jumpUrl = obj.getH5Url();
		   WebViewActivity.open(PreviewPanel.this, jumpUrl, "", "", "",
				   trigger.clone());
	   }

       ClickEventController.sendTravelGuideRecommendEvent(PreviewPanel.this, item.getName(),"to_h5",obj.getTitle(),item.getLanId(),jumpUrl,trigger.clone());
   }

	/**
	 * 取出跳转链接中嵌套两层的 url 参数
	 */
	private String parseUrl(Uri url) {
		String urlKey = "url";

		// For a jump URL whose url parameter is A, where A's own url parameter is B, the result is
		// B. It is null when either level has no url parameter, because getQueryParameter returns
		// null for a missing key.
		String jumpUrl = url.getQueryParameter(urlKey);
		if (!TextUtils.isEmpty(jumpUrl)) {
			url = Uri.parse(jumpUrl);
			return url.getQueryParameter(urlKey);
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Replaces the static item with the application's current item on every resume, so the
		// same object set in open(...) is used, or any newer one set since.
		item = VoiceGuideApplication.getInstance().getCurrentPkgItem();
	}

	private void getPreviewData() {
		// Sends the same preview request twice, once to the cache and once over HTTP. Each success
		// rebinds the list, so cached sentences can show first and then be replaced. Only the HTTP
		// task is kept for cancelling.
		mDialog.show("正在加载数据...");
		PkgPreViewRequestModel requestModel = new PkgPreViewRequestModel(item.getLanId());
        RequestController.requestData(requestModel, RequestController.REQUESTTYPE_CACHE, mDataRequestHandler);
		mRequestTask = RequestController.requestData(requestModel, RequestController.REQUESTTYPE_HTTP, mDataRequestHandler);
	}

	@Override
	public void onClick(View v) {

		// Hides the soft keyboard before any click is handled, whichever view was clicked.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		if (v == back) {
			finish();
		} else if (v == travelguideInfo) {
			WebViewActivity.open(
					this,
					item.getUrl_travelguide(),
					"",
					"preview",
					"我在@示例应用 学习了" + item.getName() + "语音包，里面的攻略信息也很赞。分享给你们：",
					trigger);
		} else if (v == down_button) {

			// Cycles the download: not downloaded (-1 or NO) or paused moves to ADD and joins the
			// queue; downloading or queued moves to PAUSE and leaves the queue. Other states, such
			// as complete or unzipping, ignore the tap. For example, tapping while paused sets
			// ADD, calls doDownloadTask(true) and shows the downloading text.
			switch (item.getDown_state()) {
				case -1:
				case ModelPkgDown.DOWN_STATE_NO:
					item.setDown_state(ModelPkgDown.DOWN_STATE_ADD);
					doDownloadTask(true);
					break;
				case ModelPkgDown.DOWN_STATE_PAUSE: // 暂停
					item.setDown_state(ModelPkgDown.DOWN_STATE_ADD); // 继续下载
					doDownloadTask(true);
					break;
				case ModelPkgDown.DOWN_STATE_DOWNLOADING: // 下载中
					item.setDown_state(ModelPkgDown.DOWN_STATE_PAUSE); // 暂停
					doDownloadTask(false);
					break;
				case ModelPkgDown.DOWN_STATE_ADD:
					item.setDown_state(ModelPkgDown.DOWN_STATE_PAUSE); // 暂停
					doDownloadTask(false);
					break;
				default:
					break;
			}

		} else if (v == message) {
			CommentsActivity.open(PreviewPanel.this, item.getLanId(),
					item.getCover_big(), 0,
					trigger);
		}
	}

	@Override
	protected void handleDataRequestTaskMessage(int status, DataRequestTask task) {
		// Checks the preview model type first, then the audio download category, then the
		// recommendation model; only REQUEST_SUCCESS is acted on in each branch.
		RequestModel model = task.getModel();
		if (model instanceof PkgPreViewRequestModel) {
			switch (status) {
				case DataRequestEngine.REQUEST_SUCCESS:
					try {
						// The reply is decoded as UTF-8. Any exception while parsing or binding is
						// caught with nothing done, so the loading dialog stays up and the list
						// keeps its previous adapter.
						model.parseJson(new String(task.getResponse(), "UTF-8"), task);
						voiceListData = model.getModelItemList();
						mDialog.hide();
						voiceList.setAdapter(mListAdapter);
						// The list fills the screen below the bars, for example 1920 - 150 - 120 -
						// 75 = 1575 pixels.
						voiceListH = Config._ScreenHeight - voiceTitleH
								- topH - Config.STATUS_BAR_HEIGHT;
						ViewGroup.LayoutParams lp = voiceList.getLayoutParams();
						lp.height = voiceListH;
						voiceList.setLayoutParams(lp);
					} catch (Exception E) {
					}
					break;
				default:
					break;
			}
		} else if (_RequestCategory.equals(task.getRequestCategory())) {
			switch (status) {
				case DataRequestEngine.REQUEST_SUCCESS:
					// The audio file is already saved at the cache path of the last-clicked row's
					// URL. It plays in row mode even when the download was started from the
					// full-screen button.
					mProgressDialog.dismiss();
					File file = new File(getFilePath(
							((PreviewModelItem) mLastClickView.getTag()).getUrl()));
					playHotStatement(file, false);
					break;
				default:
					break;
			}

		}else if(model instanceof RecommendRoadBookRequestModel){
			switch (status) {
				case DataRequestEngine.REQUEST_SUCCESS:
					// This reply is decoded with the platform default charset, not the explicit
					// UTF-8 used for the preview reply.
					model.parseJson(new String(task.getResponse()), task);
					ArrayList<JsonModelItem> modelItems = model
							.getModelItemList();
					updateRecommend(modelItems);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * @param state 是否显示下载，下载中还是加载中，进行资料绑定
	 */
	private void changeDownloadFlag(int state) {

		// Only the paused, downloading, unzipping and queued states change the button; any other
		// state leaves it as it is. Every state except paused also registers downloadHandler with
		// the controller under this item's id.
		if (MfwCommon.DEBUG) {
			MfwLog.d("RoadBookCover", "changeDownloadFlag-->>" + state);
		}

		if (item != null) {
			switch (state) {
				case ModelPkgDown.DOWN_STATE_PAUSE: // 暂停
					Drawable drawable = getResources().getDrawable(
							R.drawable.down_state_start_forhome);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					down_button.setCompoundDrawables(drawable, null, null, null);
					down_button.setText("点击继续");
					break;
				case ModelPkgDown.DOWN_STATE_DOWNLOADING: // 下载中
					down_button.setCompoundDrawables(null, null, null, null);
					down_button.setText("下载中");
					BookDownloadController.getInstance().addObserver(
							item.getLanId(), downloadHandler);
					break;
				case ModelPkgDown.DOWN_STATE_UNZIP: // 解压

					Drawable drawable2 = getResources().getDrawable(
							R.drawable.down_state_wait);
					drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
							drawable2.getMinimumHeight());
					down_button.setCompoundDrawables(drawable2, null, null, null);
					down_button.setText("解压中");
					BookDownloadController.getInstance().addObserver(
							item.getLanId(), downloadHandler);
					break;
				case ModelPkgDown.DOWN_STATE_ADD: // 开始下载

					BookDownloadController.getInstance().addObserver(
							item.getLanId(), downloadHandler);
					down_button.setCompoundDrawables(null, null, null, null);
					down_button.setText("下载中");
					break;
				default:
					break;
			}
		}
	}

	/**
	 * @param add 是否添加进入下载队列中
	 * **/
	private void doDownloadTask(boolean add) {
		if (MfwCommon.DEBUG) {
			MfwLog.d("RoadBookCover", "doDownloadTask -->>" + add);
		}

		// Adding queues the book and observes it; removing takes the book out of the queue and
		// drops every observer for its id. Callers change the item's state first, so the button
		// refresh at the end shows the new state.
		if (add) {
			BookDownloadController.getInstance().downloadBook(item);
			BookDownloadController.getInstance().addObserver(item.getLanId(),
					downloadHandler);
			if (item.getDown_state() == ModelPkgDown.DOWN_STATE_NO || item.getDown_state() == -1)
				ClickEventController.sendPkgDownEvent(this, trigger, item.getName(), item.getLanId());
		} else {
			BookDownloadController.getInstance().removeBookTask(item);
			BookDownloadController.getInstance().removeObserverByBookId(
					item.getLanId());
		}

		changeDownloadFlag(item.getDown_state());

	}

	/**
	 * 下载过程中的状态
	 * ***/
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HttpRequestTask task = (HttpRequestTask) msg.obj;
			PkgModelItem item = (PkgModelItem) task.getTag();
			switch (msg.what) {
				case DataRequestEngine.RESPONSE_INPROGRESS: // 下载进度
					int curSize;
					curSize = msg.arg1;
					int totalSize = msg.arg2;
					// Progress is skipped while the item is paused or when the total size is
					// unknown (0), which also rules out division by zero.
					if (totalSize > 0 && item.getDown_state() != ModelPkgDown.DOWN_STATE_PAUSE) {
						// The 100L promotes the product to long so large byte counts cannot
						// overflow int; for example 30000000 of 60000000 gives 3000000000 /
						// 60000000 = 50 percent.
						int percent = (int) (curSize * 100L / totalSize);
						down_button.setText(percent + "%" + "下载中");
						item.setDown_state(ModelPkgDown.DOWN_STATE_DOWNLOADING);
					}
					break;
				case DataRequestEngine.REQUEST_SUCCESS: // 完成
					item.setDown_state(ModelPkgDown.DOWN_STATE_COMPLETE);
					Drawable drawable = getResources().getDrawable(
							R.drawable.down_state_complete_forhome);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					down_button.setCompoundDrawables(drawable, null, null, null);
					down_button.setText("打开");
					CatPanel.open(PreviewPanel.this, new VoiceGuideBusiness().getPkgData(item),
							trigger);
					finishWithoutAnim();
					break;
				case DataRequestEngine.REQUEST_FAILURE: // 失败
					item.setDown_state(ModelPkgDown.DOWN_STATE_NO);
					break;
				case BookDownloadController.REQUEST_START_UNZIP: // 下载完成，解压中
					Drawable drawableload = getResources().getDrawable(
							R.drawable.down_state_wait);
					drawableload.setBounds(0, 0, drawableload.getMinimumWidth(),
							drawableload.getMinimumHeight());
					down_button.setCompoundDrawables(drawableload, null, null, null);
					down_button.setText("解压中");

					break;
				default:
					break;
			}
		}
	};

	/**
	 * Reads recommendDatas directly, so it reflects whatever updateRecommend has appended.
	 */
	private class RecommendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return recommendDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return recommendDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(PreviewPanel.this, R.layout.recommend_roadbook_item, null);
			}

			TextView desc = (TextView) convertView.findViewById(R.id.title);
			WebImageView iconPath = (WebImageView) convertView.findViewById(R.id.recommendImage);
			ImageView cornerIcon = (ImageView) convertView.findViewById(R.id.cornerIcon);
			RecommendRoadbookModelItem item = (RecommendRoadbookModelItem) getItem(position);

			iconPath.setRadius(3);
			iconPath.setImageUrl(item.getImageUrl());
			String title = item.getTitle();
			desc.setText(title);
			// Each branch sets the corner icon's visibility, so a recycled view never keeps
			// another item's icon. The bitmap is rounded by ImageUtils with a 5 dp first radius
			// and zero for the other three.
			if (title.contains("美食")) {
				cornerIcon.setVisibility(View.VISIBLE);
				cornerIcon.setImageBitmap(ImageUtils.getRoundCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.food_corner_icon),
						DPIUtil.dip2px(5), 0f, 0f, 0f));
			} else if (title.contains("景点")) {
				cornerIcon.setVisibility(View.VISIBLE);
				cornerIcon.setImageBitmap(ImageUtils.getRoundCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.view_corner_icon),
						DPIUtil.dip2px(5), 0f, 0f, 0f));
			} else {
				cornerIcon.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/*列表条目：播放、全屏、更多*/
	private BaseAdapter mListAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return voiceListData == null ? 0 : voiceListData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.voicelist_listitem, null);
			}
			PreviewModelItem obj = (PreviewModelItem) voiceListData
					.get(position);
			convertView.setTag(obj);
			TextView from = (TextView) convertView
					.findViewById(R.id.list_item_from_tv);
			TextView to = (TextView) convertView
					.findViewById(R.id.list_item_to_tv);
			View favBtn = convertView.findViewById(R.id.fav_btn);
			View fullscreenBtn = convertView.findViewById(R.id.fullscreen_btn);
			View moreBtn = convertView.findViewById(R.id.more_btn);
			View playBtn = convertView.findViewById(R.id.play_btn);

			favBtn.setVisibility(View.GONE);
			fullscreenBtn.setOnClickListener(mItemBtnClickListener);
			moreBtn.setOnClickListener(mItemBtnClickListener);
			playBtn.setOnClickListener(mItemBtnClickListener);

			from.setText(obj.getFrom());
			to.setText(obj.getTo());
			// Rows are recycled, so the view showing the expanded sentence can change while
			// scrolling; repointing mLastClickView here keeps playback and collapsing aimed at the
			// view that shows it now.
			if (mExpand && mLastClickState == obj) {
				mLastClickView = convertView;
			}

			// Only the row whose model is mLastClickState, and only while mExpand is set, shows
			// its hidden section; every other row is reset, including recycled ones.
			if (mExpand && mLastClickState != null
					&& mLastClickState == obj) {
				convertView.findViewById(R.id.hide_layout).setVisibility(
						View.VISIBLE);
				convertView.findViewById(R.id.voice_list_item_left)
						.setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.hide_layout).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.voice_list_item_left)
						.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	};

	/*点击单个句子的，时候触发的
	 * 
	 * */
	private View.OnClickListener mItemBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Play passes its button only as a non-null check, because getHotStatement takes the
			// sentence from mLastClickView.
			switch (v.getId()) {
				case R.id.play_btn:
					getHotStatement(v, false);
					break;
				case R.id.fullscreen_btn:
					showFullScreenView();
					break;
				case R.id.more_btn:
					openMoreView();
					break;
			}
		}
	};

	/*列表点击触发的
	 * 
	 * */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
		                        long id) {
			TextView from = (TextView) view
					.findViewById(R.id.list_item_from_tv);
			TextView voice_list_item_left = (TextView) view
					.findViewById(R.id.voice_list_item_left);
			LinearLayout linearLayout = (LinearLayout) view
					.findViewById(R.id.hide_layout);
			// Collapses the previously opened row when another sentence is tapped, before the new
			// row becomes mLastClickView.
			if (mLastClickState != null
					&& mLastClickState != view.getTag()
					&& mLastClickView != null) {
				mLastClickView.findViewById(R.id.hide_layout).setVisibility(
						View.GONE);
				mLastClickView.findViewById(R.id.voice_list_item_left)
						.setVisibility(View.INVISIBLE);
			}
			mLastClickView = view;
			mLastClickState = (PreviewModelItem) view.getTag();
			// isShown is false when the row's hidden section or any of its parents is not visible.
			// Expanding also starts playback at once; collapsing only hides the section.
			if (!linearLayout.isShown()) {
				linearLayout.setVisibility(View.VISIBLE);
				voice_list_item_left.setVisibility(View.VISIBLE);
				mExpand = true;
				getHotStatement(mLastClickView, false);
			} else {
				linearLayout.setVisibility(View.GONE);
				voice_list_item_left.setVisibility(View.INVISIBLE);
				mExpand = false;
			}

		}
	};

	public int getTopHeight() {
		return topH;
	}

	public int getTitleHeight() {
		return voiceTitleH;
	}

	private void getHotStatement(View v, boolean bFullscreen) {
		if (v != null) {
			// The sentence always comes from mLastClickView's tag, whichever button was pressed; v
			// only has to be non-null.
			String url = ((PreviewModelItem) mLastClickView.getTag()).getUrl();
			if (item != null && !TextUtils.isEmpty(url)) {
				File file = new File(getFilePath(url));
				// Creates the cache folder first so the download can write the file into it.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				// A cached file plays at once. Otherwise it is downloaded to that same path, and
				// the reply, recognised by _RequestCategory, plays it.
				if (file.exists()) {
					playHotStatement(file, bFullscreen);
				} else {
					mProgressDialog.setMessage("正在获取音频");
					try {
						// Exceptions from showing the dialog are ignored, so the download still
						// starts.
						mProgressDialog.show();
					} catch (Exception E) {
					}

					mGetVoiceTask = new HttpRequestTask();
					mGetVoiceTask.setHttpMethod(0);
					mGetVoiceTask.setUrl(url);
					mGetVoiceTask.setRequestCategory(_RequestCategory);
					mGetVoiceTask.setDownloadFile(file);
					DataRequestEngine.getInstance().requestHttpFile(
							mGetVoiceTask, mDataRequestHandler);
				}
			}
		}
	}

	private String getFilePath(String url) {
		// A fixed folder plus the MD5 of the URL, so the same URL always maps to the same file and
		// repeat plays read from disk.
		return "/sdcard/mfo/voiceguide/cache/.hotStatement/" + StringUtils.md5(url);
	}

	private void playHotStatement(File file, boolean bFullscreen) {
		try {
			// Playback errors are only logged; the button animation and the play event below still
			// run.
			new VoiceGuideBusiness().playVoice(this, file.getAbsolutePath(), handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stops the animation of an earlier play so only one button animates.
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}

		if (bFullscreen) {
			mFullScreenView.findViewById(R.id.fullscreen_play_btn)
					.setBackgroundResource(R.drawable.speak);
		} else {
			mLastClickView.findViewById(R.id.play_btn).setBackgroundResource(
					R.drawable.speak);
		}
		// The speaking background set just above is cast to AnimationDrawable; it is started
		// looping, and a running one is stopped first so it restarts from its first frame.
		animationDrawable = bFullscreen ? (AnimationDrawable) mFullScreenView
				.findViewById(R.id.fullscreen_play_btn).getBackground()
				: (AnimationDrawable) mLastClickView.findViewById(R.id.play_btn)
				.getBackground();
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else {
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}
		ClickEventController.sendSentencePlayEvent(this, trigger, item.getName() + "预览页", item.getName(), null, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the controller no longer posts download progress to this closed screen's
		// handler.
		BookDownloadController.getInstance().removeObserver(downloadHandler);
	}

	private void openMoreView() {
		// Builds the share from mLastClickState, the last sentence tapped: its id forms the audio
		// link used as both title link and WeChat link, and its source text and URL form the
		// message.
		PreviewModelItem tempItem = mLastClickState;
		ShareModelItem shareItem = new ShareModelItem();

		shareItem.setTitle("#方言分享#/#外语分享#");
		shareItem.setTitleUrl("http://mp3share.example/mp3/mvoice/"+tempItem.getId()+".mp3");
		shareItem.setText("我在@示例应用 听了一句好玩有用的句子--“"
				+ tempItem.getFrom() + "”，可以听一下，真人朗读，你值得拥有！   "
				+ tempItem.getUrl());
		shareItem.setWxUrl("http://mp3share.example/mp3/mvoice/"+tempItem.getId()+".mp3");

		OnekeyShareVoiceGuide oks = new OnekeyShareVoiceGuide();
		ShareEvent.share(oks, this, shareItem);

		oks.show(this);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves full-screen mode and only closes the screen once it is hidden.
		if (mFullScreenView.isShown()) {
			hideFullScreenView();
		} else {
			super.onBackPressed();
		}
	}

	private void showFullScreenView() {
		mFullScreenView.setVisibility(View.VISIBLE);
		// Shows the target text of the last tapped sentence in landscape. The full-screen play
		// button plays in full-screen mode, and both listeners are set again on every show.
		voice = mLastClickState;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		TextView fromTv = (TextView) mFullScreenView
				.findViewById(R.id.fullscreen_fromtv);
		fromTv.setText(voice.getTo());
		mFullScreenView.findViewById(R.id.fullscreen_play_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getHotStatement(v, true);
					}
				});
		mFullScreenView.findViewById(R.id.fullscreen_quit_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						hideFullScreenView();
					}
				});
	}

	private void hideFullScreenView() {
		// Forces portrait rather than restoring any earlier orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mFullScreenView.setVisibility(View.GONE);
	}
}
