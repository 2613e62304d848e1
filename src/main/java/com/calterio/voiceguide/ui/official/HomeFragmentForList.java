/*
 * Shows the home screen, which has three swipeable lists of voice guide packages, with a
 * RadioGroup that stays in step with the ViewPager page. The package list is requested from cache
 * and then over HTTP, and both results go through handleDataRequestTaskMessage. There, checkData
 * merges each package with its stored download state and sorts it before the matching adapter
 * refreshes. A separate ad request adds an auto-flipping header to each list. Tapping a row's
 * state area starts, pauses or resumes a download through BookDownloadController, and
 * downloadHandler finds the row again by language id to redraw its progress and state.
 */
package com.calterio.voiceguide.ui.official;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.advertise.ADsRequestModel;
import com.calterio.voiceguide.appwall.AppWallActivity;
import com.calterio.voiceguide.business.BookDownloadController;
import com.calterio.voiceguide.business.VoiceGuideBusiness;
import com.calterio.voiceguide.clickevents.ClickEventController;
import com.calterio.voiceguide.data.db.newdb.ModelPkgDown;
import com.calterio.voiceguide.data.request.RequestController;
import com.calterio.voiceguide.data.request.model.PkgListRequestModel;
import com.calterio.voiceguide.data.response.PkgModelItem;
import com.calterio.voiceguide.data.response.PkgTypeDataModelItem;
import com.calterio.voiceguide.db.DbManager;
import com.calterio.voiceguide.main.VoiceGuideBaseFragment;
import com.calterio.voiceguide.morepage.MoreActivity;
import com.calterio.voiceguide.ui.widget.MfwAutoFlipperView;
import com.calterio.voiceguide.ui.widget.MyPkgWebImageView;
import com.calterio.voiceguide.ui.widget.PkgListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.WeakHashMap;

/**
 * Acts as the click, list-item and radio listener for its own views, so each callback dispatches
 * on the view or id it receives.
 */
public class HomeFragmentForList extends VoiceGuideBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener{
	private RelativeLayout top;
	/**
	 * Static so other screens can reach the title bar; it is assigned in init from the inflated
	 * layout.
	 */
	public static View titleView;
	public AbsListView.LayoutParams LayoutParamsFirst = new AbsListView.LayoutParams(-1, -1);
	/**
	 * One params object shared by every row of all three adapters; each getView resets its height
	 * to screen width divided by Config.PKGICON_W_TO_H.
	 */
	public AbsListView.LayoutParams LayoutParamsOther = new AbsListView.LayoutParams(-1, -2);
	private TextView titleText;
	private ImageButton moreApp;
	private ImageButton setting;
	/**
	 * Cached instance that getInstance creates on first use and returns afterwards.
	 */
	private static HomeFragmentForList mHomeFragment;
	private ArrayList<JsonModelItem> mPkgData; // 目的地
	private ArrayList<JsonModelItem> mPkgDataTheme; // 主题
	private ArrayList<JsonModelItem> mPkgDataMore; // 更多
	/**
	 * Parsed type groups from the package list response; groups 1, 0 and 2 feed mPkgData,
	 * mPkgDataMore and mPkgDataTheme.
	 */
	private ArrayList<JsonModelItem> mPkgTypeData;
	private ListViewAdapter pkgAdapter;
	private ListViewThemeAdapter pkgAdapterTheme;
	private ListViewMoreAdapter pkgAdapterMore;
	private HttpRequestTask mGetAdImageTask;
	private VoiceGuideBusiness business;
	private ArrayList<JsonModelItem> adlist;
	private WeakHashMap<String, Bitmap> commendBitmapManager;
	private final int ALPHA = 180;
	private DecimalFormat pkgsizeFormat = new DecimalFormat("0.00");
	private RadioGroup pkgType;
	private MfwAutoFlipperView flipperView1; // 广告位1
	private MfwAutoFlipperView flipperView2; // 广告位2
	private MfwAutoFlipperView flipperView3; // 广告位3
	private static final String _RequestCategory = "downloadAdImage";
	/**
	 * Both heights are set in initView from the screen height left after the status bar, bottom
	 * bar and title bar.
	 */
	private float firstHeight;
	private float otherHeight;
	private BookDownloadController downloadController = BookDownloadController.getInstance();
	/**
	 * Row view to language id, so a row can drop its old observer when it is registered for
	 * another package.
	 */
	private Hashtable<View, String> downloadListeners = new Hashtable<View, String>();
	/**
	 * Language id to the row last registered for it; downloadHandler uses this to find which row
	 * to redraw.
	 */
	private Hashtable<String, View> downloadListeners2 = new Hashtable<String, View>(); //键为bookid 值为View
	/**
	 * Starts at type_out to match the first pager page; onCheckedChanged compares against it to
	 * skip a page switch when the selection is unchanged.
	 */
	private int currentCheck = R.id.type_out; // 当前选中的包类型
	private ViewPager mViewPager;
	private PkgListView mPkgList;
	private PkgListView mPkgListTheme;
	private PkgListView mPkgListMore;
	/**
	 * Pager pages in position order: destination list, more list, theme list. Positions 0 to 2
	 * match the radio ids type_out, type_inner and type_theme.
	 */
	private ArrayList<View> views;

	public static HomeFragmentForList getInstance() {
		if(mHomeFragment == null){
			mHomeFragment = new HomeFragmentForList();
		}
		return mHomeFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.view_official;
	}
	
	@Override
	protected void init() {
		titleView = view.findViewById(R.id.view_title_bar);
		business = new VoiceGuideBusiness();
		initView();
		getAd();
		// initView must run first because it creates pkgType. Since currentCheck is already
		// type_out, this check leaves the pager on page 0.
		pkgType.check(R.id.type_out);
	}

	private void initView() {
		pkgType = (RadioGroup) view.findViewById(R.id.official_pkg_type);
		pkgType.setOnCheckedChangeListener(this);
		
		moreApp = (ImageButton) view.findViewById(R.id.official_more_app);
		moreApp.setOnClickListener(this);
		// The more-apps button is shown only when the channel is "SLL" and Config.appWallShow is
		// true; failing either test hides it.
		if(!Config._Channel.equals("SLL")){
			moreApp.setVisibility(View.GONE);
		}
		setting = (ImageButton) view.findViewById(R.id.official_setting);
		setting.setOnClickListener(this);
		
		if (!Config.appWallShow) {
			moreApp.setVisibility(View.GONE);
		}
		commendBitmapManager = new WeakHashMap<String, Bitmap>();
		// The status bar height is worked out once and kept in Config, so later screens reuse it.
		if (0 == Config.STATUS_BAR_HEIGHT) {
			Config.STATUS_BAR_HEIGHT = getTopH();
		}
		
		top = (RelativeLayout) view.findViewById(R.id.view_title_bar);
		// Measuring with unspecified specs gives a measured height before the bar has been laid
		// out.
		top.measure(0, 0);
		// The space left is split into fifths, for example (1920 - 50 - 100 - 120) / 5 = 330,
		// which gives firstHeight 660.
		otherHeight = (MfwCommon._ScreenHeight - Config.STATUS_BAR_HEIGHT - Config.BOTTOM_HEIGHT - top.getMeasuredHeight()) / 5;
		firstHeight = 2* otherHeight;
		
		titleText = (TextView) view.findViewById(R.id.official_title_text);
		SpannableString nameString = new SpannableString(getString(R.string.app_title_name));
		// Colours title characters 3 to 7 (the end index is exclusive). The string needs at least
		// 8 characters or setSpan throws.
		nameString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orage)), 3, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		titleText.setText(nameString);
		initViewPage();
		// The cache request goes first so stored data can show at once. The HTTP reply then goes
		// through the same handler and replaces the lists.
		RequestController.requestData(new PkgListRequestModel(), RequestController.REQUESTTYPE_CACHE, mDataRequestHandler);
		RequestController.requestData(new PkgListRequestModel(), RequestController.REQUESTTYPE_HTTP, mDataRequestHandler);
	}

	/**
	 * init ViewPage
	 */
	private void initViewPage() {
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		LayoutInflater mLi = LayoutInflater.from(activity);
		View view1 = mLi.inflate(R.layout.home_viewpager_item, null);
		View view2 = mLi.inflate(R.layout.home_viewpager_item2, null);
		View view3 = mLi.inflate(R.layout.home_viewpager_item3, null);
		
		mPkgList = (PkgListView) view1.findViewById(R.id.official_package_list_view);
		mPkgListMore = (PkgListView) view2.findViewById(R.id.official_package_list_view_more);
		mPkgListTheme = (PkgListView) view3.findViewById(R.id.official_package_list_view_theme);
		mPkgList.setOnItemClickListener(this);
		mPkgListMore.setOnItemClickListener(this);
		mPkgListTheme.setOnItemClickListener(this);
		
		pkgAdapter = new ListViewAdapter(activity);
		pkgAdapterMore = new ListViewMoreAdapter(activity);
		pkgAdapterTheme = new ListViewThemeAdapter(activity);
		mPkgList.setAdapter(pkgAdapter);
		mPkgListMore.setAdapter(pkgAdapterMore);
		mPkgListTheme.setAdapter(pkgAdapterTheme);
		
		// The list order sets each page's position, and mPagerAdapter and both listeners rely on
		// that order.
		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stored download state may have changed while the screen was away, so each list is merged
		// again. checkData returns a new sorted list, which is why the field is reassigned.
		if (mPkgData != null && mPkgData.size() > 0) {
			mPkgData = checkData(mPkgData);
			pkgAdapter.notifyDataSetChanged();
		}
		if (mPkgDataMore != null && mPkgDataMore.size() > 0) {
			mPkgDataMore = checkData(mPkgDataMore);
			pkgAdapterMore.notifyDataSetChanged();
		}
		if (mPkgDataTheme != null && mPkgDataTheme.size() > 0) {
			mPkgDataTheme = checkData(mPkgDataTheme);
			pkgAdapterTheme.notifyDataSetChanged();
		}
	}

	/**
	 * 获取状态栏高度
	 */
	private int getTopH() {
		// The top of the window's visible frame is taken as the status bar height. A top of 0
		// still falls back to 50, which initView then stores in Config.
		Rect frame = new Rect();
		this.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		Config.STATUS_BAR_HEIGHT = frame.top;
		if (0 == Config.STATUS_BAR_HEIGHT)
			return 50;
		return Config.STATUS_BAR_HEIGHT;
	}

	@Override
	public void onClick(View v) {
		// A LinearLayout clicked here must carry its PkgModelItem as tag. Installed packages (old
		// install or download complete) open CatPanel; all others open PreviewPanel.
		if (v instanceof LinearLayout) {
			LinearLayout commendView = (LinearLayout) v;
			PkgModelItem pkgObj = (PkgModelItem)commendView.getTag();
			if(pkgObj.isUserOld()||pkgObj.getDown_state()==ModelPkgDown.DOWN_STATE_COMPLETE){
				CatPanel.open(activity,business.getPkgData(pkgObj),trigger);
			}else{
				PreviewPanel.open(activity,pkgObj,trigger);
			}
		}
		if(v==moreApp){
			AppWallActivity.open(activity,trigger);
		}else if(v==setting){
			MoreActivity.open(activity,trigger);
		}
	}
	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// When a swipe selects a page, onPageSelected calls check before it updates currentCheck.
		// This block then runs and sets the pager to the page already showing.
		if(currentCheck != checkedId){
			switch (checkedId) {
			case R.id.type_out:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.type_inner:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.type_theme:
				mViewPager.setCurrentItem(2);
				break;
			default:
				break;
			}
			currentCheck = checkedId;
		}
	}
	
	/**
	 * Registering the same view again for the same language id does nothing. If the view held
	 * another id, that id's observer is removed before the new id is mapped both ways and
	 * downloadHandler observes it.
	 */
	private void registerDownloadListener(View itemView,PkgModelItem item){
		//注册listener
		String temp = downloadListeners.get(itemView);
		if(temp != null){
			if(temp.equals(item.getLanId())){
				return;
			}else{
				downloadController.removeObserverByBookId(temp);
			}
		}
		downloadListeners.put(itemView, item.getLanId());
		downloadListeners2.put(item.getLanId(),itemView);
		downloadController.addObserver(item.getLanId(), downloadHandler);

	}
	
	/**
	 * The observer and both map entries are dropped before the task is removed. Any later message
	 * for this package then finds no view in downloadListeners2 and is ignored.
	 */
	private void removeDownloadTask(View itemView,PkgModelItem item){
		downloadController.removeObserverByBookId(item.getLanId());
		downloadListeners.remove(itemView);
		downloadListeners2.remove(item.getLanId());
		downloadController.removeBookTask(item);
	}
	
	private void addDownloadTask(View itemView,PkgModelItem item,boolean add){
		if(add){
			registerDownloadListener(itemView,item);
			downloadController.downloadBook(item);
			// The download event is sent only for packages never started (state NO or -1), so
			// resuming a paused package sends none.
			if(item.getDown_state()==ModelPkgDown.DOWN_STATE_NO||item.getDown_state()==-1){
				ClickEventController.sendPkgDownEvent(activity, trigger, item.getName(), item.getLanId());
			}
		}else{
			removeDownloadTask(itemView,item);
		}
	}
	
	private Handler downloadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each message carries the HttpRequestTask in obj, and that task's tag is the package
			// item. The row is found by language id, so messages for packages with no registered
			// row are dropped.
			HttpRequestTask task = (HttpRequestTask) msg.obj;
			PkgModelItem item = (PkgModelItem) task.getTag();
			View view = downloadListeners2.get(item.getLanId()); //根据bookid拿到对应的view
			if(view == null){
				return ;
			}
			switch (msg.what) {
			case DataRequestEngine.REQUEST_ADDED:
				{
					TextView pkgState = (TextView) view.findViewById(R.id.pkg_state);
					pkgState.setText("等待中");
					pkgState.setVisibility(View.VISIBLE);
					// Queued: the state text shows waiting and the status icon is hidden until
					// progress arrives.
					view.findViewById(R.id.pkg_state_flag).setVisibility(View.GONE);
					break;
				}
			case DataRequestEngine.RESPONSE_INPROGRESS:
			{
				// arg1 is bytes done and arg2 the total. 2,500,000 of 10,000,000 gives 25. The
				// 100L makes the product a long, so int overflow cannot occur past 21,474,836
				// bytes.
				int position = msg.arg1;
				int length = msg.arg2;
				if(length > 0) {
					ProgressBar p = (ProgressBar)view.findViewById(R.id.download_progressbar);
					p.setVisibility(View.VISIBLE);
					int progress = (int) (position*100L/length);
					p.setMax(100);
					p.setProgress(progress);
					TextView state = (TextView) view.findViewById(R.id.pkg_state);
					state.setVisibility(View.VISIBLE);
					state.setText((position*100L/length)+"%");
				}
				// The state is set to downloading and the tag refreshed even when the total is 0,
				// so a later tap pauses the download.
				item.setDown_state(ModelPkgDown.DOWN_STATE_DOWNLOADING);
				view.setTag(item);
				break;
			}
			// Download done: the row shows the complete icon. The downtime is stored as epoch
			// milliseconds in text, which SortByDownState later parses to put the newest installs
			// first.
			case DataRequestEngine.REQUEST_SUCCESS:// 下载完成
						{
							view.findViewById(R.id.download_progressbar)
									.setVisibility(View.GONE);
							ImageView statusImage = (ImageView) view
									.findViewById(R.id.pkg_state_flag);
							statusImage
									.setImageResource(R.drawable.down_state_complete_forhome);
							statusImage.setVisibility(View.VISIBLE);
							TextView state = (TextView) view
									.findViewById(R.id.pkg_state);
							state.setVisibility(View.GONE);
							item.setDown_state(ModelPkgDown.DOWN_STATE_COMPLETE);
							item.setNeedUpdate(false);
							item.setDowntime(System.currentTimeMillis() + "");
							view.setTag(item);
							Toast.makeText(activity,
									item.getName() + "语言包安装完成",
									Toast.LENGTH_LONG).show();
							// Only while Home is in front; a preview watching the download opens it itself.
							if (isResumed()) CatPanel.open(activity, business.getPkgData(item),
									trigger);
							break;
						}
			
			// Unzipping: arg1 is shown as a percentage only when it is positive; otherwise only
			// the installing text appears.
			case BookDownloadController.REQUEST_START_UNZIP://正在解压包
										{
											view.findViewById(R.id.download_progressbar)
													.setVisibility(View.GONE);
											ImageView statusImage = (ImageView) view
													.findViewById(R.id.pkg_state_flag);
											statusImage.setVisibility(View.GONE);
											TextView state = (TextView) view
													.findViewById(R.id.pkg_state);
											if(msg.arg1>0){
												state.setText("安装中"+msg.arg1+"%");
											}else{
												state.setText("安装中");
												
											}
											item.setDown_state(ModelPkgDown.DOWN_STATE_UNZIP);
											view.setTag(item);
			}				break;
			// A failed download is marked paused with the fail icon, so the next tap on the row
			// resumes it through PauseClickListener.
			case DataRequestEngine.REQUEST_FAILURE://任务失败
							{
								view.findViewById(R.id.download_progressbar).setVisibility(
										View.GONE);
								ImageView statusImage = (ImageView) view
										.findViewById(R.id.pkg_state_flag);
								statusImage
										.setImageResource(R.drawable.down_state_fail);
								statusImage.setVisibility(View.VISIBLE);
								TextView state = (TextView) view.findViewById(R.id.pkg_state);
								state.setVisibility(View.GONE);
								item.setDown_state(ModelPkgDown.DOWN_STATE_PAUSE);
								view.setTag(item);
								break;
							}
			default:
				break;
			}
		}
	};
	
	private void getAd(){
		// Ads are fetched over HTTP only, with no cache pass.
		RequestController.requestData(new ADsRequestModel(), RequestController.REQUESTTYPE_HTTP, mDataRequestHandler);
		
	}

	@Override
	protected void handleDataRequestTaskMessage(int status, DataRequestTask task) {
		super.handleDataRequestTaskMessage(status, task);
		RequestModel model = task.getModel();
		if(model instanceof ADsRequestModel){
			switch (status) {
			case DataRequestEngine.REQUEST_SUCCESS:
				if (MfwCommon.DEBUG) {
					MfwLog.d("RoadBookCover",
							"handleDataRequestTaskMessage new String(task.getResponse())-->>"
									+ new String(task.getResponse()));
				}
				try {
					model.parseJson(
							new String(task.getResponse(), "UTF-8"), task);
					adlist = model.getModelItemList();
					setAdView();
				} catch (UnsupportedEncodingException e) {
				}
				break;
			default:
				break;
			}
		}else if(model instanceof PkgListRequestModel){
		
			switch (status) {
			case DataRequestEngine.REQUEST_SUCCESS:
				try {
					model.parseJson(
							new String(task.getResponse(), "UTF-8"), task);
					mPkgTypeData = model.getModelItemList();
					if (mPkgTypeData != null && mPkgTypeData.size() != 0) {
						// The response must hold at least three groups, in the order more (0),
						// destination (1) and theme (2).
						mPkgData = ((PkgTypeDataModelItem) mPkgTypeData.get(1)).getPkgList();
						mPkgDataMore = ((PkgTypeDataModelItem) mPkgTypeData.get(0)).getPkgList();
						mPkgDataTheme = ((PkgTypeDataModelItem) mPkgTypeData.get(2)).getPkgList();
						if (mPkgData != null && mPkgData.size() > 0) {
							// Only for the request whose type is 0, each package gets a stored
							// download record with state NO before checkData reads the stored
							// state back.
							if (task.getRequestType() == 0) {
								for (JsonModelItem item : mPkgData) {
									PkgModelItem pkgItem = (PkgModelItem) item;
									DbManager.getInstance().initBookDown(pkgItem, ModelPkgDown.DOWN_STATE_NO);
								}
							}
							mPkgData = checkData(mPkgData);
							pkgAdapter.notifyDataSetChanged();
						}
						if (mPkgDataMore != null && mPkgDataMore.size() > 0) {
							if (task.getRequestType() == 0) {
								for (JsonModelItem item : mPkgDataMore) {
									PkgModelItem pkgItem = (PkgModelItem) item;
									DbManager.getInstance().initBookDown(pkgItem, ModelPkgDown.DOWN_STATE_NO);
								}
							}
							mPkgDataMore = checkData(mPkgDataMore);
							pkgAdapterMore.notifyDataSetChanged();
						}
						if (mPkgDataTheme != null && mPkgDataTheme.size() > 0) {
							if (task.getRequestType() == 0) {
								for (JsonModelItem item : mPkgDataTheme) {
									PkgModelItem pkgItem = (PkgModelItem) item;
									DbManager.getInstance().initBookDown(pkgItem, ModelPkgDown.DOWN_STATE_NO);
								}
							}
							mPkgDataTheme = checkData(mPkgDataTheme);
							pkgAdapterTheme.notifyDataSetChanged();
						}
					}
				} catch (UnsupportedEncodingException e) {
				}
				break;
			default:
				break;
			}
		}else if (task.getRequestCategory().equals(_RequestCategory)) {
			switch (status) {
			default:
				break;
			}
		}
	}


	@Override
	public String getPageName() {
		return "首页";
	}
	
	/**
	 * Each list gets its own header because one view can have only one parent. All three flippers
	 * show the same ad list, and each gets its own clone of trigger.
	 */
	private void setAdView() {		
		if (adlist!=null&&adlist.size() > 0) {
			View view1 = LayoutInflater.from(activity).inflate(R.layout.ad_layout, null);
			View view2 = LayoutInflater.from(activity).inflate(R.layout.ad_layout, null);
			View view3 = LayoutInflater.from(activity).inflate(R.layout.ad_layout, null);
			// 设置广告位
			int h = (int) (MfwCommon._ScreenWidth / 1.78f);
			view1.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
			view2.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
			view3.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
			ViewPager viewPager1 = (ViewPager) view1.findViewById(R.id.adPager);
			ViewPager viewPager2 = (ViewPager) view2.findViewById(R.id.adPager);
			ViewPager viewPager3 = (ViewPager) view3.findViewById(R.id.adPager);

			flipperView1 = new MfwAutoFlipperView(activity, viewPager1, DPIUtil.dip2px(15.0f), 0, 1.7777777910232544, trigger.clone());
			flipperView1.updata(adlist);
			flipperView2 = new MfwAutoFlipperView(activity, viewPager2, DPIUtil.dip2px(15.0f), 0, 1.7777777910232544, trigger.clone());
			flipperView2.updata(adlist);
			flipperView3 = new MfwAutoFlipperView(activity, viewPager3, DPIUtil.dip2px(15.0f), 0, 1.7777777910232544, trigger.clone());
			flipperView3.updata(adlist);
			mPkgListMore.addHeaderView(view3);
			mPkgListTheme.addHeaderView(view2);
			mPkgList.addHeaderView(view1);
		}
	}

	/**
	 * The image is scaled to screen width minus 20 density units, keeping its aspect ratio. For
	 * example, a 600x300 image on a 1080-wide, density-3 screen becomes 1020x510. It then gets
	 * 10-unit rounded corners, and the two intermediate bitmaps are recycled. Any failure leaves
	 * the ImageView unchanged.
	 */
	private void setAdViewImage(ImageView view, File cacheFile) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
			Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap,
					(int) (Config._ScreenWidth - Config._Density * 20),
					(int) ((bitmap.getHeight() * (Config._ScreenWidth - Config._Density * 20)) / bitmap
									.getWidth()), true);
			Bitmap bitmap2 = ImageUtils.getRoundCornerBitmap(bitmap1,
					Config._Density * 10, Config._Density * 10,
					Config._Density * 10, Config._Density * 10);
			bitmap.recycle();
			bitmap1.recycle();
			view.setImageBitmap(bitmap2);
		} catch (Throwable e) {
		}

	}

	private String getFilePath(String url) {
		// The md5 of the URL is appended directly after ".adImage", with no separator.
		return "/sdcard/mfo/voiceguide/cache/.adImage" + StringUtils.md5(url);
	}

	private void initPkgListItem(View mConvertView, PkgModelItem item, int mPosition) {
		MyPkgWebImageView iconImage = (MyPkgWebImageView) mConvertView.findViewById(R.id.pkg_icon);
		iconImage.setImageUrl(item.getCover_small());
		
		TextView langText = (TextView) mConvertView.findViewById(R.id.pkg_lang_name);
		langText .setText(item.getName());
		TextView pkgState = (TextView) mConvertView.findViewById(R.id.pkg_state);
		TextView pkgSize = (TextView) mConvertView.findViewById(R.id.pkg_size);
		// Size is in bytes and shown in megabytes with two decimals, for example 5,242,880 bytes
		// gives "5.00M".
		pkgSize.setText(String.format("%sM | %s 下载 ", pkgsizeFormat.format(Double.parseDouble(item.getSize()+"") / (1024 * 1024)),item.getDownloadTimes()));
		ImageView statusImage = (ImageView) mConvertView.findViewById(R.id.pkg_state_flag);
		statusImage.setVisibility(View.VISIBLE);
		statusImage.setTag(item);
		// PauseClickListener reads the row's tag in its constructor, so getView must set the tag
		// before calling this method.
		mConvertView.findViewById(R.id.pkg_state_layout).setOnClickListener(new PauseClickListener(mConvertView,item.getDown_state(),mPosition));
		ProgressBar p = (ProgressBar)mConvertView.findViewById(R.id.download_progressbar);
		// Packages found by the old-install check always show as complete, whatever their stored
		// download state is.
		if (item.isUserOld()) { // 老用户
			statusImage.setImageResource(R.drawable.down_state_complete_forhome);
			p.setVisibility(View.GONE);
			pkgState.setVisibility(View.GONE);
		} else { // 新用户
			switch (item.getDown_state()) {
			case ModelPkgDown.DOWN_STATE_NO:
				statusImage.setImageResource(R.drawable.down_state_no_forhome);
				p.setVisibility(View.GONE);
				pkgState.setVisibility(View.GONE);
				break;
			case ModelPkgDown.DOWN_STATE_COMPLETE:
				statusImage.setImageResource(R.drawable.down_state_complete_forhome);
				p.setVisibility(View.GONE);
				pkgState.setVisibility(View.GONE);
				break;
			case ModelPkgDown.DOWN_STATE_DOWNLOADING:
			case ModelPkgDown.DOWN_STATE_ADD:
				p.setVisibility(View.VISIBLE);
				pkgState.setVisibility(View.VISIBLE);
				if(BookDownloadController.getInstance().isDownloading(item)){
					// Progress comes from the cache file size against the package size. A missing
					// file has length 0, so it shows 0%. For example, 3,145,728 of 10,485,760
					// bytes gives 30. A file already at or past the full size also shows 0.
					File f = new File("/sdcard/mfo/voiceguide/cache/"+StringUtils.md5(item.getFileAddress()));
					int progress = 0;
					if(f.length()<item.getSize()){
						progress =(int)(f.length()*100/item.getSize());
					}
					statusImage.setVisibility(View.GONE);
					pkgState.setText(progress+"%");
					p.setProgress(progress);
					p.setVisibility(View.VISIBLE);
				}else{
					pkgState.setText("等待中");
					pkgState.setVisibility(View.VISIBLE);
					statusImage.setVisibility(View.GONE);
					p.setVisibility(View.GONE);
				}	
				// Rows that are downloading or queued re-register for updates, so the newly
				// inflated row receives the handler's progress messages.
				addDownloadTask(mConvertView,item,true);
				break;
			case ModelPkgDown.DOWN_STATE_PAUSE:
				pkgState.setVisibility(View.GONE);
				statusImage.setImageResource(R.drawable.down_state_start_forhome);
				p.setVisibility(View.GONE);
				break;
			case ModelPkgDown.DOWN_STATE_UNZIP:
				pkgState.setText("安装中");
				pkgState.setVisibility(View.VISIBLE);
				statusImage.setVisibility(View.GONE);
				p.setVisibility(View.GONE);
				break;
			}
		} 
	}
	
	/**
	 * Returns a new list and leaves the one passed in unchanged. Old installs are flagged; for the
	 * others, stored state and download time are copied when a record exists. Collections.sort is
	 * stable, so packages that are not complete keep the server's order.
	 */
	private ArrayList<JsonModelItem> checkData(ArrayList<JsonModelItem> mData) {
		ArrayList<JsonModelItem> useData = new ArrayList<JsonModelItem>();
		for(JsonModelItem pkg:mData){
			PkgModelItem item = (PkgModelItem) pkg;
			ModelPkgDown dbPkg = DbManager.getInstance().getBookDownInfo(item.getLanId());
			if(business.checkOldDbInstall(item)){ //老用户
				item.setUserOld(true);
			}else{
				item.setUserOld(false);
				if(dbPkg != null){
					item.setDown_state(dbPkg.getDownState());
					item.setDowntime(dbPkg.getmDownTime());
				}
				try {
					int verInt = Integer.parseInt(item.getVer());
					int verDbInt = Integer.parseInt(dbPkg.getVer());
				} catch (Exception e) {
				}
			}
			useData.add(item);
		}
		Collections.sort(useData, new SortByDownState());
		return useData;
	}

	// 用于更多包的数据提供类
	public class ListViewMoreAdapter extends BaseAdapter {

		private Context mContext;

		public ListViewMoreAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mPkgDataMore == null ? 0 : mPkgDataMore.size();
		}

		@Override
		public Object getItem(int index) {
			return mPkgDataMore.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int mPosition, View mConvertView, ViewGroup parent) {
			PkgModelItem item = (PkgModelItem) mPkgDataMore.get(mPosition);
			// A fresh row is inflated on every call instead of reusing mConvertView. Each call
			// therefore registers a new view in the download maps.
			View view = LayoutInflater.from(mContext).inflate(R.layout.official_list_item, null);
			if (mPosition != getCount()) {
				view.measure(0, 0);
				LayoutParamsOther.height = (int) (Config._ScreenWidth / Config.PKGICON_W_TO_H);
				view.setLayoutParams(LayoutParamsOther);
			}
			view.setTag(item);
			initPkgListItem(view, item, mPosition);
			return view;
		}

	}

	// 用于目的地包的数据提供类
	public class ListViewAdapter extends BaseAdapter {

		private Context mContext;

		public ListViewAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mPkgData == null ? 0 : mPkgData.size();
		}

		@Override
		public Object getItem(int index) {
			return mPkgData.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int mPosition, View mConvertView, ViewGroup parent) {
			PkgModelItem item = (PkgModelItem) mPkgData.get(mPosition);
			View view = LayoutInflater.from(mContext).inflate(R.layout.official_list_item, null);
			if (mPosition != getCount()) {
				view.measure(0, 0);
				LayoutParamsOther.height = (int) (Config._ScreenWidth / Config.PKGICON_W_TO_H);
				view.setLayoutParams(LayoutParamsOther);
			}
			view.setTag(item);
			initPkgListItem(view, item, mPosition);
			return view;
		}

	}
	
	// 用于主题包的数据提供类
	public class ListViewThemeAdapter extends BaseAdapter {

		private Context mContext;

		public ListViewThemeAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mPkgDataTheme == null ? 0 : mPkgDataTheme.size();
		}

		@Override
		public Object getItem(int index) {
			return mPkgDataTheme.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int mPosition, View mConvertView, ViewGroup parent) {
			PkgModelItem item = (PkgModelItem) mPkgDataTheme.get(mPosition);
			View view = LayoutInflater.from(mContext).inflate(R.layout.official_list_item, null);
			if (mPosition != getCount()) {
				view.measure(0, 0);
				LayoutParamsOther.height = (int) (Config._ScreenWidth / Config.PKGICON_W_TO_H);
				view.setLayoutParams(LayoutParamsOther);
			}
			view.setTag(item);
			initPkgListItem(view, item, mPosition);
			return view;
		}

	}

	/**
	 * Handles taps on a row's state area by starting, pausing or resuming the row's download, or
	 * by opening an installed package.
	 */
	private class PauseClickListener implements View.OnClickListener {
		private View mView;
		private int mType;
		private PkgModelItem mItem;
		private int position;

		public PauseClickListener(View v, int type,Integer position) {
			this.mView = v;
			mItem = (PkgModelItem)v.getTag();
			mType = type;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The tag is read again at click time because downloadHandler replaces it as the
			// download state changes.
			mItem = (PkgModelItem)mView.getTag();
			if(mItem == null)return;
			if(mItem.isUserOld()){
				CatPanel.open(activity, business.getPkgData(mItem), trigger);
				return;
			}
				ImageView statusImage = (ImageView) mView.findViewById(R.id.pkg_state_flag);
				ProgressBar p = (ProgressBar)mView.findViewById(R.id.download_progressbar);
				TextView pkgState = (TextView) mView.findViewById(R.id.pkg_state);
				// Downloading or queued packages pause. New (NO or -1) and paused packages are
				// queued. Complete packages open CatPanel. Unzipping packages get no action.
				switch (mItem.getDown_state()) {
				case ModelPkgDown.DOWN_STATE_DOWNLOADING:
					// 暂停
					addDownloadTask(mView,mItem,false);
					mItem.setDown_state(ModelPkgDown.DOWN_STATE_PAUSE);
					statusImage.setImageResource(R.drawable.down_state_start_forhome);
					statusImage.setVisibility(View.VISIBLE);
					p.setVisibility(View.GONE);
					pkgState.setVisibility(View.GONE);
					break;
				case -1:
				case ModelPkgDown.DOWN_STATE_NO:
					addDownloadTask(mView,mItem,true);
					// The state is changed only after addDownloadTask, so addDownloadTask still
					// sees NO or -1 and sends the first-download event.
					mItem.setDown_state(ModelPkgDown.DOWN_STATE_ADD);
					statusImage.setVisibility(View.GONE);
					
					p.setVisibility(View.VISIBLE);
					pkgState.setVisibility(View.VISIBLE);
					break;
				case ModelPkgDown.DOWN_STATE_PAUSE:		
					// 开始
					addDownloadTask(mView,mItem,true);
					mItem.setDown_state(ModelPkgDown.DOWN_STATE_ADD);
					statusImage.setVisibility(View.GONE);
					break;
				case ModelPkgDown.DOWN_STATE_COMPLETE:
					CatPanel.open(activity, business.getPkgData(mItem), trigger);
					break;
				case ModelPkgDown.DOWN_STATE_ADD:
					addDownloadTask(mView,mItem,false);
					mItem.setDown_state(ModelPkgDown.DOWN_STATE_PAUSE);
					statusImage.setImageResource(R.drawable.down_state_start_forhome);
					statusImage.setVisibility(View.VISIBLE);
					p.setVisibility(View.GONE);
					pkgState.setVisibility(View.GONE);
					break;
			
				}
		}
	}
	/**
	 * Puts complete packages first, newest downtime first. Packages that are not complete compare
	 * equal to each other. For example, downtimes 2000 and 1000 return -1, so 2000 sorts first. A
	 * complete item whose downtime does not parse as a long makes Long.parseLong throw.
	 */
	private class SortByDownState implements Comparator<JsonModelItem>{

		@Override
		public int compare(JsonModelItem object1, JsonModelItem object2) {
			int state1 = ((PkgModelItem)object1).getDown_state();
			int state2 =  ((PkgModelItem)object2).getDown_state();
			int value = 0;
			if(state1 == ModelPkgDown.DOWN_STATE_COMPLETE && state2 != ModelPkgDown.DOWN_STATE_COMPLETE){
				value =  -1;
			}else if(state1 != ModelPkgDown.DOWN_STATE_COMPLETE && state2 == ModelPkgDown.DOWN_STATE_COMPLETE){
				value =  1;
			}else if(state1 == ModelPkgDown.DOWN_STATE_COMPLETE && state2 == ModelPkgDown.DOWN_STATE_COMPLETE){
				long time1 = Long.parseLong(((PkgModelItem)object1).getDowntime());
				long time2 = Long.parseLong(((PkgModelItem)object2).getDowntime());
				if(time1 < time2){
					value =  1;
				}else if(time1 > time2){
					value =  -1;
				}else{
					value =  0;
				}
			}
			return value;
		}
		
	}

	/**
	 * 初始化适配器
	 *
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			try {
				((ViewPager) container).addView(views.get(position), 0);
			} catch (Exception e) {
			}
			return views.get(position);
		}

	};

	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 * 
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		// 当滑动状态改变时调用
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		// 当当前页面被滑动时调用
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 当新的页面被选中时调用
		@Override
		public void onPageSelected(int position) {
			// Keeps the radio selection and currentCheck in step after a swipe, using the same
			// position-to-id mapping as onCheckedChanged.
			switch (position) {
			case 0:
				pkgType.check(R.id.type_out);
				currentCheck = R.id.type_out;
				break;
			case 1:
				pkgType.check(R.id.type_inner);
				currentCheck = R.id.type_inner;
				break;
			case 2:
				pkgType.check(R.id.type_theme);
				currentCheck = R.id.type_theme;
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		PkgModelItem pkgObj = (PkgModelItem) v.getTag();
		// Rows without a package tag are ignored, such as headers. Otherwise, as in onClick,
		// installed packages open CatPanel and others open PreviewPanel.
		if(position == parent.getCount()){//没有数据
			return;
		}
		if(pkgObj == null){
			return ;
		}
		if (pkgObj.isUserOld() || pkgObj.getDown_state() == ModelPkgDown.DOWN_STATE_COMPLETE) {
			CatPanel.open(activity, business.getPkgData(pkgObj), trigger);
		} else {
			PreviewPanel.open(activity, pkgObj, trigger);
		}
	}
	
}
