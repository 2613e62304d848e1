/*
 * Activity that lists phrase statements for one category, one header tab per sub-category, or
 * lists the user's favourites when no category was stored before launch. The open overloads store
 * the category in the static mCat and start the activity. onCreate decides the favourites mode
 * from that field, and onInit builds the tabs, binds the adapter and selects tab 0. A row click
 * records the statement and its view in mLastClickState and mLastClickView. The play, favourite,
 * full-screen, copy, share and correction actions all work on that pair. Playback ends through
 * handler, and share results come back through mWeiboActionHandler.
 */
package com.calterio.voiceguide.ui.official;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShareVoiceGuide;
import cn.sharesdk.onekeyshare.OnekeyShareVoiceGuide.MoreListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.VoiceGuideApplication;
import com.calterio.voiceguide.business.FavController;
import com.calterio.voiceguide.business.VoiceGuideBusiness;
import com.calterio.voiceguide.clickevents.ClickEventController;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.corret.CorrectErrorActivity;
import com.calterio.voiceguide.data.pkgjson.Category;
import com.calterio.voiceguide.data.pkgjson.Statement;
import com.calterio.voiceguide.data.pkgjson.SubCategory;
import com.calterio.voiceguide.data.response.PkgModelItem;
import com.calterio.voiceguide.main.VoiceGuideBaseActivity;
import com.calterio.voiceguide.search.SearchActivity;
import com.calterio.voiceguide.ui.share.sdk.ShareEvent;
import com.calterio.voiceguide.ui.share.sdk.ShareModelItem;

import java.util.HashMap;
import java.util.LinkedList;

public class VoicePanel extends VoiceGuideBaseActivity implements OnClickListener, OnItemClickListener, OnItemLongClickListener,
		PlatformActionListener, MoreListener {

	public static final int PROGRESS = 1;
	/**
	 * Message code that handler reacts to when playback finishes.
	 */
	private static final int SPEAK_COMPLETE = 1;
	protected static final int STYLE_FAVLIST = 1;
	protected static final int STYLE_HOTLIST = 2;
	private LayoutInflater inflater;

	private FavController mFavController;

	/**
	 * Package folder id taken from the intent; playVoice builds local mp3 paths from it and the
	 * search button passes it on.
	 */
	private String parentId;

	protected int mStyle;

	private String mBgUrl;

	/**
	 * True while the row of mLastClickState is expanded; getView uses it to re-expand that
	 * statement when its row is rebound.
	 */
	private boolean mExpand;


	protected PullToRefreshListView voiceList;

	protected TextView title;

	private ImageView speak;

	protected RelativeLayout cachedPlayView;

	protected ImageButton back;

	protected ImageButton favButton;

	private View mFullScreenView;
	protected VoiceGuideBusiness business;

	/**
	 * When playback completes, the looping animation is switched to one-shot so it stops at its
	 * last frame. Both play buttons then get the static icon back: the full-screen one and the one
	 * in the last clicked row.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SPEAK_COMPLETE) {
				animationDrawable.setOneShot(true);
				View fullscreenPlayBtn = mFullScreenView.findViewById(R.id.fullscreen_play_btn);
				View playBtn = mLastClickView.findViewById(R.id.play_btn);
				if (fullscreenPlayBtn != null)
					fullscreenPlayBtn.setBackgroundResource(R.drawable.voice_play);
				if (playBtn != null)
					playBtn.setBackgroundResource(R.drawable.voice_play);
			}
		}
	};

	/**
	 * Frame animation currently on a play button; onInit loads it from resources and playVoice
	 * replaces it with the tapped button's background.
	 */
	private AnimationDrawable animationDrawable;

	protected ViewGroup selectedItemView;

	protected int selectedItemIndex = -1;

	protected PopupWindow mPopup;

	/**
	 * Data behind mListAdapter: either a sub-category's statement list or, on the favourites page,
	 * the archive's favourites list object itself.
	 */
	private LinkedList<Statement> voiceDataList = new LinkedList<Statement>();

	private int selectItem = 1;

	private LinkedList<SubCategory> subCatList;

	/**
	 * Statement last picked by row click or long press; the row buttons act on this statement, not
	 * on the row that holds the tapped button.
	 */
	private Statement mLastClickState;

	private View mLastClickView;

	/**
	 * Folder segment inserted between the package directory and the mp3 file name in playVoice.
	 */
	private static final String ARCHIVE_SOUND_FOLDER = "/files";

	/**
	 * Tag for the single favourites header, so setVoiceList(0) highlights it like the first
	 * sub-category tab.
	 */
	private int INDEX_FAV = 0;

	private boolean isFavPage = false;

	/**
	 * Category handed from open to onCreate through this static rather than the intent; null
	 * selects favourites mode, and onDestroy clears it.
	 */
	public static Category mCat;

	private LinearLayout mHeaderView;

	/**
	 * Tag of the header currently shown as selected (disabled), or -1 before the first selection.
	 */
	private int mLastListIndex = -1;

	/**
	 * Copy popup, built on first long press and reused afterwards.
	 */
	private PopupWindow mPopupWindow;

	/**
	 * Same list object the archive returns, so additions and removals here are visible to every
	 * holder of that list.
	 */
	private LinkedList<Statement> favList;

	/**
	 * Of these extras, onCreate reads only parentId. mCat is left unchanged, so the page shows
	 * whatever category the static field holds, or favourites if it is null.
	 */
	public static void open(Context context, String parentId, boolean userOld, String catName, String catId, String bgUrl,
			ClickTriggerModel trigger) {
		Intent intent = new Intent(context, VoicePanel.class);
		intent.putExtra("parentId", parentId);
		intent.putExtra("userOld", userOld);
		intent.putExtra("catName", catName);
		intent.putExtra("catId", catId);
		intent.putExtra("click_trigger_model", trigger);
		context.startActivity(intent);
	}

	/**
	 * The category must be stored before startActivity because onCreate reads mCat rather than an
	 * intent extra.
	 */
	public static void open(Context context, String parentId, Category cat, String bgUrl, ClickTriggerModel trigger) {
		Intent intent = new Intent(context, VoicePanel.class);
		intent.putExtra("parentId", parentId);
		intent.putExtra("bgUrl", bgUrl);
		intent.putExtra("click_trigger_model", trigger);
		// A null category (the favourites tile) clears the static field, so the page shows favourites.
		mCat = cat;
		context.startActivity(intent);
	}

	// 跳转到收藏
	public static void open(Context context) {
		Intent intent = new Intent(context, VoicePanel.class);
		mCat = null;
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_official_voice);
		Intent intent = getIntent();
		try {
			parentId = intent.getStringExtra("parentId");
			mBgUrl = intent.getStringExtra("bgUrl");
			// 点击收藏进入
			if (mCat == null) {
				isFavPage = true;
			}
		} catch (Exception ex) {
		}
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		onInit();
	}

	/**
	 * All setup sits inside the title null check. Tabs are tagged with their index so a click can
	 * find the matching list. setVoiceList(0) runs last among the list steps, so the first tab is
	 * selected and the adapter refreshed.
	 */
	protected void onInit() {
		title = (TextView) findViewById(R.id.official_voice_title_text);
		if (title != null) {
			if (isFavPage) {
				title.setText(getString(R.string.fav));
			} else {
				title.setText(mCat.getName());
			}
			back = (ImageButton) findViewById(R.id.official_voice_back);
			back.setOnClickListener(this);
			
			
			View search = findViewById(R.id.top_search_btn);
			search.setOnClickListener(this);
			
			business = new VoiceGuideBusiness();
			mFavController = FavController.getInstance();
			mHeaderView = (LinearLayout) findViewById(R.id.voice_header_layout);
			// Clearing the header first keeps findViewWithTag from matching stale tabs with the
			// same integer tags.
			mHeaderView.removeAllViews();
			voiceList = (PullToRefreshListView) findViewById(R.id.official_voice_list_view);
			voiceList.setAdapter(mListAdapter);
			voiceList.setOnItemClickListener(mItemClickListener);
			voiceList.getRefreshableView().setOnItemLongClickListener(this);
			// Pull-to-refresh is turned off; the list only displays data.
			voiceList.setMode(Mode.DISABLED);
			mLastClickState = null;
			mLastClickView = null;
			mLastListIndex = -1;
			subCatList = new LinkedList<SubCategory>();
			favList = VoiceGuideApplication.getInstance().getmVoiceArchive().getFavList();
			if (isFavPage) {
				voiceDataList = favList;
				// The empty hint is checked only here, at creation.
				if (voiceDataList.size() == 0) {
					LinearLayout noFavLayout = (LinearLayout) findViewById(R.id.no_fav_hint);
					noFavLayout.setVisibility(View.VISIBLE);
				}
				LinearLayout head = (LinearLayout) getLayoutInflater().inflate(R.layout.voicelist_head, null);
				head.setTag(INDEX_FAV);
				head.setOnClickListener(mHeaderClickListener);
				TextView tv = (TextView) head.findViewById(R.id.head_tv);
				tv.setText(getString(R.string.fav));
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// Margins are 20 and 10 density-independent units scaled to pixels; at density 2.0
				// that is 40 px left and 20 px right.
				param.setMargins((int) (Config._Density * 20), 0, (int) (Config._Density * 10), 0);
				mHeaderView.addView(head, param);
			} else {
				subCatList = mCat.getSubCategoryList();
				for (SubCategory cat : subCatList) {
					LinearLayout head = (LinearLayout) getLayoutInflater().inflate(R.layout.voicelist_head, null);
					// indexOf returns the first equal element, which matches the loop position as
					// long as sub-categories are distinct.
					head.setTag(subCatList.indexOf(cat));
					head.setOnClickListener(mHeaderClickListener);
					TextView tv = (TextView) head.findViewById(R.id.head_tv);
					tv.setText(cat.getName());
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param.setMargins((int) (Config._Density * 20), 0, (int) (Config._Density * 10), 0);
					mHeaderView.addView(head, param);
				}
			}
			setVoiceList(0);
			mFullScreenView = findViewById(R.id.fullscreen_layout);
			mFullScreenView.setOnClickListener(this);
			// Gives playVoice a drawable to test and stop before the first play replaces it.
			animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.speak);
			// Click-trigger model for this screen, chained to preTriggerModel; every analytics
			// event below passes it.
			trigger = new ClickTriggerModel(VoicePanel.class.getName(), "语句列表", null, null, preTriggerModel);
		}
	}

	private OnClickListener mHeaderClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer set in onInit, unboxed to a tab index.
			int index = (Integer) v.getTag();
			setVoiceList(index);
		}
	};

	/**
	 * In category mode, an index past the end or a null entry returns without any change.
	 * Otherwise the tab's statements replace the list, and each is flagged collected if its id
	 * matches any favourite; the flag is cleared first so stale marks from earlier visits go away.
	 * In favourites mode only the refresh and highlight run. Switching from tab 0 to 2 re-enables
	 * header 0, disables header 2 and sets mLastListIndex to 2.
	 */
	private void setVoiceList(int index) {

		if (!isFavPage) {
			if (index >= subCatList.size() || subCatList.get(index) == null) {
				return;
			}
			voiceDataList = subCatList.get(index).getStatementList();
			// 标记已收藏的语句
			for (Statement newVoice: voiceDataList) {
				newVoice.setCollection(false);
				for (Statement favStatement: favList)
				{
					if (favStatement.getId().equals(newVoice.getId()))
					{
						newVoice.setCollection(true);
					}
				}
			}
		}
		mListAdapter.notifyDataSetChanged();
		if (mLastListIndex >= 0) {
			setHeadEnable(mLastListIndex, true);
		}
		setHeadEnable(index, false);
		mLastListIndex = index;

	}

	/**
	 * findViewWithTag compares with equals, so the boxed int matches the Integer tags. A missing
	 * tag yields null and the resulting exception is swallowed.
	 */
	private void setHeadEnable(int index, boolean enable) {
		try {
			LinearLayout head = (LinearLayout) mHeaderView.findViewWithTag(index);
			TextView tv = (TextView) head.findViewById(R.id.head_tv);
			tv.setEnabled(enable);
			View line = head.findViewById(R.id.head_line);
			line.setEnabled(enable);
		} catch (Exception e) {
		}
	}

	/**
	 * Clearing the static category means a later launch without one opens favourites; playback is
	 * stopped with the screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCat = null;
		business.stopPlay();
	}


	@Override
	public void onClick(View v) {
		// The popup is dismissed before finishing so it is not left attached to a closing window.
		if (v == back) {
			if (mPopup != null && mPopup.isShowing())
				mPopup.dismiss();
			finish();
		} else if (v == cachedPlayView) {
		} else if (v.getId() == R.id.top_search_btn) {
			SearchActivity.open(this, parentId, mBgUrl,trigger);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		LongclickForCopy(view);
		// Consumed, so the item click does not also fire on release.
		return true;
	}

	/**
	 * Dispatches by view id; all four actions use mLastClickState and mLastClickView rather than
	 * the button's own row.
	 */
	private OnClickListener mItemBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.fav_btn:
				favItem((ImageView) view);
				break;
			case R.id.fullscreen_btn:
				showFullScreenView();
				break;
			case R.id.play_btn:
				playVoice(false);
				break;
			case R.id.more_btn:
				openMoreView();
				break;
			}
		}
	};

	/**
	 * getItem and getItemId are placeholders; each row carries its Statement in the view tag
	 * instead.
	 */
	private BaseAdapter mListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return voiceDataList == null? 0: voiceDataList.size();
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

			// Views are recycled, so every visible field and listener is set again on each call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.voicelist_listitem, null);
			}
			Statement r = voiceDataList.get(position);
			// The tag is what the item click and long-press handlers read to find the row's
			// statement.
			convertView.setTag(r);
			TextView fromTV = (TextView) convertView.findViewById(R.id.list_item_from_tv);
			TextView toTV = (TextView) convertView.findViewById(R.id.list_item_to_tv);
			ImageView favBtn = (ImageView) convertView.findViewById(R.id.fav_btn);
			View fullScreenBtn = convertView.findViewById(R.id.fullscreen_btn);
			View moreBtn = convertView.findViewById(R.id.more_btn);
			View playBtn = convertView.findViewById(R.id.play_btn);
			favBtn.setOnClickListener(mItemBtnClickListener);
			fullScreenBtn.setOnClickListener(mItemBtnClickListener);
			moreBtn.setOnClickListener(mItemBtnClickListener);
			playBtn.setOnClickListener(mItemBtnClickListener);
			fromTV.setText(r.getSubject());
			toTV.setText(r.getText());
			// When the expanded statement's row is rebound to a recycled view, that view becomes
			// mLastClickView, so animation and completion updates reach the visible row.
			if (mExpand && mLastClickState == r)// 再次设置最后一项时,设置view
				mLastClickView = convertView;
			if (mExpand && mLastClickState != null && mLastClickState == r) {
				convertView.findViewById(R.id.hide_layout).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.voice_list_item_left).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.hide_layout).setVisibility(View.GONE);
				convertView.findViewById(R.id.voice_list_item_left).setVisibility(View.INVISIBLE);
			}
			if (r.isCollection()) {
				favBtn.setImageResource(R.drawable.fav);
			} else {
				favBtn.setImageResource(R.drawable.fav_disable);
			}
			return convertView;
		}

	};

	/**
	 * Collapses a different previously expanded row, then toggles this one; expanding also starts
	 * playback. Tapping A expands and plays A, tapping A again collapses it without playing, then
	 * tapping B expands and plays B.
	 */
	private OnItemClickListener mItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView tv = (TextView) view.findViewById(R.id.list_item_from_tv);
			TextView tv2 = (TextView) view.findViewById(R.id.voice_list_item_left);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.hide_layout);
			if (mLastClickState != null && mLastClickState != view.getTag() && mLastClickView != null) {
				mLastClickView.findViewById(R.id.hide_layout).setVisibility(View.GONE);
				mLastClickView.findViewById(R.id.voice_list_item_left).setVisibility(View.INVISIBLE);
			}
			mLastClickView = view;
			mLastClickState = (Statement) view.getTag();
			// isShown also requires every ancestor to be visible, not just the hidden layout
			// itself.
			if (ll.isShown() == false) {
				ll.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.VISIBLE);
				mExpand = true;
				playVoice(false);
			} else {
				ll.setVisibility(View.GONE);
				tv2.setVisibility(View.INVISIBLE);
				mExpand = false;
			}
		}
	};

	/**
	 * Toggles favourite state. Removing deletes through FavController and drops the favourite with
	 * the same id from the in-memory list. Adding persists with the statement's package and
	 * category ids and puts it at the front of the archive list, so newest favourites come first.
	 */
	private void favItem(ImageView button) {
		int favFlag = 1;
		if (mLastClickState.isCollection()) {
			mFavController.deleteFav(mLastClickState);
			// In favourites mode voiceDataList is this same list, so the row disappears. The
			// remove call below then finds nothing and returns false.
			// Matched by id: a favourite read back from t_fav is another object than the scene's.
			for (Statement fav : favList) {
				if (fav.getId().equals(mLastClickState.getId())) {
					favList.remove(fav);
					break;
				}
			}
			// Removing by object from both references to the same list; the adapter refresh then
			// drops the row.
			if (isFavPage) {
				voiceDataList.remove(mLastClickState);
				VoiceGuideApplication.getInstance().getmVoiceArchive().getFavList().remove(mLastClickState);
				mListAdapter.notifyDataSetChanged();
			}
			mLastClickState.setCollection(false);
			button.setImageResource(R.drawable.fav_disable);
		} else {
			mLastClickState.setCollection(true);
			mFavController.fav(mLastClickState, mLastClickState.getPkgId(), mLastClickState.getCatId());
			VoiceGuideApplication.getInstance().getmVoiceArchive().getFavList().addFirst(mLastClickState);
			button.setImageResource(R.drawable.fav);
		}
		// The flag is read after the toggle: a newly favourited statement sends -1, a removed one
		// sends 1.
		ClickEventController.sendSentenceFavEvent(this, trigger, "语句列表",
				VoiceGuideApplication.getInstance().getmVoiceArchive().getName(),
				mLastClickState.isCollection() ? -1 : favFlag, mLastClickState.getPkgId(), mLastClickState.getId());
	}

	/**
	 * Copy content to clipboard
	 */
	private void copyText() {
		// The service object is cast to the android.text ClipboardManager type, whose setText
		// replaces the clip with subject, a space and text.
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(mLastClickState.getSubject() + " " + mLastClickState.getText());
		Toast.makeText(this, "已将语句复制到剪贴板", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The share item points at the statement's mp3 on the media host by id; for id 123 the URL
	 * ends in /123.mp3. This activity receives the share panel's copy and correction choices and
	 * each platform's result.
	 */
	private void openMoreView() {
		Statement mLastHotItem = mLastClickState;
		ShareModelItem item = new ShareModelItem();
		item.setTitle("#方言分享#/#外语分享#");
		item.setTitleUrl("http://media.example/mp3/mvoice/" + mLastHotItem.getId() + ".mp3");
		item.setText("我在@示例账号 听了一句好玩有用的句子--“" + mLastHotItem.getSubject() + "”，可以听一下，真人朗读，你值得拥有！   http://media.example/mp3/mvoice/" + mLastHotItem.getId() + ".mp3");
		item.setWxUrl("http://media.example/mp3/mvoice/" + mLastHotItem.getId() + ".mp3");
		OnekeyShareVoiceGuide oks = new OnekeyShareVoiceGuide();
		oks.setMoreListener(this);
		oks.setCallback(this);
		ShareEvent.share(oks, VoicePanel.this, item);
		oks.show(this);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves full-screen mode, and closes the screen only when full-screen is not
		// showing.
		if (mFullScreenView.isShown()) {
			hideFullScreenView();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Forces landscape and shows the statement text large. The play and quit listeners are bound
	 * again on every show.
	 */
	private void showFullScreenView() {
		mFullScreenView.setVisibility(View.VISIBLE);
		Statement r = mLastClickState;
		voice = r;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		TextView tv = (TextView) mFullScreenView.findViewById(R.id.fullscreen_fromtv);
		tv.setText(r.getText());
		View playBtn = mFullScreenView.findViewById(R.id.fullscreen_play_btn);
		playBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playVoice(true);
			}
		});
		mFullScreenView.findViewById(R.id.fullscreen_quit_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFullScreenView();
			}
		});
	}

	/**
	 * Restores portrait before hiding the full-screen layout.
	 */
	private void hideFullScreenView() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mFullScreenView.setVisibility(View.GONE);
	}

	protected Statement voice;

	/**
	 * Statements marked user-old with a voice path play that path. Others play from the package
	 * folder: parentId p1 and mp3 a.mp3 give /sdcard/mfo/voiceguide/pkg/p1/files/a.mp3. Any
	 * running animation is stopped, then the tapped button's background becomes the speaking
	 * animation and loops until handler sets it to one-shot. Errors are swallowed, and the play
	 * event is sent after the try block either way.
	 */
	private void playVoice(boolean isFullScreen) {
		try {
			Statement r = mLastClickState;
			voice = r;
			if (r.isUserOld() && r.getVoice() != null) {
				business.playVoice(this, r.getVoice(), handler);
			} else {
				business.playVoice(this, "/sdcard/mfo/voiceguide/pkg/" + parentId + ARCHIVE_SOUND_FOLDER + "/" + r.getMp3(),handler);
			}
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			if (isFullScreen) {
				mFullScreenView.findViewById(R.id.fullscreen_play_btn).setBackgroundResource(R.drawable.speak);
			} else {
				mLastClickView.findViewById(R.id.play_btn).setBackgroundResource(R.drawable.speak);

			}
			// After setBackgroundResource, getBackground returns the AnimationDrawable instance
			// that is now on the button.
			animationDrawable = isFullScreen ? (AnimationDrawable) mFullScreenView.findViewById(R.id.fullscreen_play_btn).getBackground() : (AnimationDrawable) mLastClickView
					.findViewById(R.id.play_btn).getBackground();
			// Stopping before starting makes the animation begin again from its first frame.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				animationDrawable.setOneShot(false);
				animationDrawable.start();
			} else {
				animationDrawable.setOneShot(false);
				animationDrawable.start();
			}
		} catch (Exception e) {
		}
		ClickEventController.sendSentencePlayEvent(this, trigger, "语句列表",
				VoiceGuideApplication.getInstance().getmVoiceArchive().getName(), mLastClickState.getPkgId(),
				mLastClickState.getId());
	}

	/**
	 * Long press expands the pressed row, makes it the current statement and shows the copy popup
	 * above it. measure(0, 0) measures unconstrained so the row height is known. At density 2.0
	 * with a 120 px row, the popup sits 40 px right and 186 px up from the row's bottom edge.
	 */
	public void LongclickForCopy(View view) {
		TextView tv = (TextView) view.findViewById(R.id.play_btn);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.hide_layout);
		if (mLastClickState != null && mLastClickState != view.getTag() && mLastClickView != null) {
			mLastClickView.findViewById(R.id.hide_layout).setVisibility(View.GONE);
		}
		tv.setBackgroundResource(R.drawable.voice_play);
		ll.setVisibility(View.VISIBLE);
		mExpand = true;
		mLastClickView = view;
		mLastClickState = (Statement) mLastClickView.getTag();
		getPopupWindowInstance();
		view.measure(0, 0);
		mPopupWindow.showAsDropDown(view, (int) (20 * Config._Density), -view.getMeasuredHeight() - (int) (33 * Config._Density));
	}

	/**
	 * Creates the popup only when none exists, so repeated long presses reuse one window.
	 */
	private void getPopupWindowInstance() {
		if (null != mPopupWindow) {
			return;
		} else {
			initPopuptWindow();
		}
	}

	/**
	 * Only dismisses; the instance is kept for the next long press.
	 */
	private void clearPopupWindowInstance() {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * The window is 140 by 40 scaled units with a transparent background. Outside touches are
	 * allowed and the window is focusable, so tapping elsewhere closes it.
	 */
	private void initPopuptWindow() {
		// 获取自定义布局文件的视图
		View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.copy_popup_window, null, false);
		TextView copy_confirm = (TextView) popupWindow_view.findViewById(R.id.copy_confirm);
		TextView copy_cancel = (TextView) popupWindow_view.findViewById(R.id.copy_cancel);
		copy_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				copyText();
				clearPopupWindowInstance();
			}
		});
		copy_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearPopupWindowInstance();
			}
		});
		mPopupWindow = new PopupWindow(popupWindow_view);
		mPopupWindow.setHeight((int) (40 * Config._Density));
		mPopupWindow.setWidth((int) (140 * Config._Density));
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
	}

	@Override
	public void onCopy() {
		copyText();
	}

	@Override
	public void onError() {
		CorrectErrorActivity.open(this, mLastClickState, mLastClickState.getPkgId(), mLastClickState.getCatId());
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// Results are posted to mWeiboActionHandler, so the toast and event run on the thread that
		// created that handler.
		Message msg = new Message();
		msg.what = MSG_OK;
		msg.obj = plat;
		mWeiboActionHandler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		Message msg = new Message();
		msg.what = MSG_ERROR;
		msg.obj = plat;
		mWeiboActionHandler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.what = MSG_CANCEL;
		msg.obj = plat;
		mWeiboActionHandler.sendMessage(msg);
	}

	/**
	 * For each result, reports an event with the current package's name and language id, the
	 * platform name and the current statement id, then shows a toast. An exception, such as from a
	 * missing package item, is swallowed.
	 */
	private Handler mWeiboActionHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				PkgModelItem item = VoiceGuideApplication.getInstance().getCurrentPkgItem();
				Platform plat = (Platform) msg.obj;
				switch (msg.what) {
				case MSG_CANCEL:
					ClickEventController.sendSentenceShareEvent(VoicePanel.this, trigger, "语句搜索", item.getName(), plat.getName(), "取消", item.getLanId(), mLastClickState.getId());
					Toast.makeText(VoicePanel.this, "分享取消", Toast.LENGTH_SHORT).show();
					;
					break;
				case MSG_ERROR:
					ClickEventController.sendSentenceShareEvent(VoicePanel.this, trigger, "语句搜索", item.getName(), plat.getName(), "失败", item.getLanId(), mLastClickState.getId());
					Toast.makeText(VoicePanel.this, "分享失败", Toast.LENGTH_SHORT).show();
					;
					break;
				case MSG_OK:
					ClickEventController.sendSentenceShareEvent(VoicePanel.this, trigger, "语句搜索", item.getName(), plat.getName(), "成功", item.getLanId(), mLastClickState.getId());
					Toast.makeText(VoicePanel.this, "分享成功", Toast.LENGTH_SHORT).show();
					;
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	private static final int SHARE_VOICE = 2;

	/**
	 * Result codes used only by mWeiboActionHandler; MSG_CANCEL shares value 1 with
	 * SPEAK_COMPLETE, which does not clash because each handler checks only its own codes.
	 */
	private static final int MSG_OK = 3;

	private static final int LOGIN_WEIBO_FORSHARE = 5;

	private static final int MSG_ERROR = 2;

	private static final int MSG_CANCEL = 1;

}
