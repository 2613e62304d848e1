/*
 * Lists the translation records stored in DBTranslateCache and lets the user replay or delete
 * them. Each row shows the two languages, the source text and the result, with either a speak or a
 * delete button depending on the edit toggle. Switching edit mode or deleting a row re-queries the
 * database and installs a new adapter. Tapping speak loops a frame animation on that button and
 * passes the voice to VoiceGuideBusiness.playVoice along with the handler. A SPEAK_COMPLETE
 * message lets the animation end and restores the play icon, using the shared mLastClickView and
 * animationDrawable fields.
 */
package com.calterio.voiceguide.ui.translate;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.voiceguide.R;
import com.calterio.voiceguide.business.VoiceGuideBusiness;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.db.DBTranslateCache;
import com.calterio.voiceguide.db.TransCacheInfo;
import com.calterio.voiceguide.main.VoiceGuideBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TransHistoryPanel extends VoiceGuideBaseActivity implements
		OnClickListener {
	protected ImageButton back;
	private Button edit;
	protected TextView title;
	protected ListView voiceList;
	protected TransListAdapter adapter;
	private String language[];
	private List<String> languageList;//翻译语言列表
	protected ViewGroup selectedItemView;
	protected int selectedItemIndex = -1;
	protected VoiceGuideBusiness business;
	private DBTranslateCache cacheDB;
	// 编辑时的状态
	private boolean isEdit = false;
	private LinearLayout noHistoryBg; //无历史记录时的背景对象
	/**
	 * The speak button whose background was last switched to the animation; it is reset to the
	 * play icon on the next tap or on SPEAK_COMPLETE.
	 */
	private View mLastClickView;
	/**
	 * The background of mLastClickView, cast to an AnimationDrawable when speaking starts;
	 * onDestroy sets it back to null.
	 */
	private AnimationDrawable animationDrawable;
	private static final int SPEAK_COMPLETE = 1;
	
	/**
	 * The trigger goes into the "click_trigger_model" extra of the started activity's intent.
	 */
	public static void open(Context context, ClickTriggerModel trigger) {
		Intent intent = new Intent(context, TransHistoryPanel.class);
		intent.putExtra("click_trigger_model", trigger);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_trans_history);
		back = (ImageButton) findViewById(R.id.trans_history_back);
		back.setOnClickListener(this);
		edit = (Button) findViewById(R.id.trans_history_edit);
		edit.setOnClickListener(this);
		title = (TextView) findViewById(R.id.trans_history_title_text);
		language = getResources().getStringArray(R.array.language);
		languageList = new ArrayList<String>();

		for (int i = 0; i < language.length; i++) {
			languageList.add(language[i]);
		}

		business = new VoiceGuideBusiness();
		cacheDB = new DBTranslateCache();
		// The database is created before the first queryTransCache call.
		cacheDB.createDb();
		noHistoryBg = (LinearLayout) findViewById(R.id.no_history_bg);
		
		// With three stored records, the title reads as the history string followed by "(3)".
		ArrayList<TransCacheInfo> hisInfos = cacheDB.queryTransCache();
		if (hisInfos != null && hisInfos.size() > 0) {
			adapter = new TransListAdapter(this, hisInfos);
			voiceList = (ListView) findViewById(R.id.trans_history_list_view);
			voiceList.setAdapter(adapter);
			//隐藏"无记录"的背景
			noHistoryBg.setVisibility(LinearLayout.INVISIBLE);
			// 设置历史纪录的条数
			title.setText(getString(R.string.history) + "(" + hisInfos.size()
					+ ")");			
		} else {
			//显示"无记录"的背景
			noHistoryBg.setVisibility(LinearLayout.VISIBLE);
		}

		// Builds this screen's click-trigger record, chained to the inherited preTriggerModel.
		trigger = new ClickTriggerModel(TransHistoryPanel.class.getName(),"翻译历史", null,
				null, preTriggerModel);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == edit) {
			isEdit = !isEdit;
			if (isEdit) {
				edit.setText(getString(R.string.complete));
			} else {
				edit.setText(getString(R.string.edit));
			}
			// Rebuilds the adapter so each row re-reads isEdit and swaps its speak and delete
			// buttons.
			updateListView();
		}
	}

	/**
	 * 更新记录控件
	 */
	private void updateListView() {
		// Re-queries after each toggle or delete so the count in the title and the rows match the
		// database.
		ArrayList<TransCacheInfo> hisInfos = cacheDB.queryTransCache();
		title.setText(getString(R.string.history) + "(" + hisInfos.size() + ")");
		adapter = new TransListAdapter(this, hisInfos);
		voiceList = (ListView) findViewById(R.id.trans_history_list_view);
		voiceList.setAdapter(adapter);
		if(hisInfos.size() == 0){
			//显示"无记录"的背景
			noHistoryBg.setVisibility(LinearLayout.VISIBLE);
		} else {
			//隐藏"无记录"的背景
			noHistoryBg.setVisibility(LinearLayout.INVISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// 在销毁时，停止动画
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
			animationDrawable = null;
		}
		business.stopPlay();
		super.onDestroy();
	}

	/**
	 * Receives SPEAK_COMPLETE both from playVoice, which gets this handler, and from the failure
	 * path in the speak listener.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == SPEAK_COMPLETE){
				// One-shot lets the looping animation stop after its current pass, and the play
				// icon then replaces it.
				animationDrawable.setOneShot(true);
				// 停止点击前一个语音按钮的动画
				if (mLastClickView != null) {
					mLastClickView.setBackgroundResource(R.drawable.play);
				}				
			}				
		};
	};
	
	/**
	 * Builds one row per TransCacheInfo in the list it was given; the list is replaced, not
	 * updated, whenever the data changes.
	 */
	protected class TransListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		ArrayList<TransCacheInfo> list;

		public TransListAdapter(Context context, ArrayList<TransCacheInfo> list) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so every row is inflated again and its listeners are rebound
			// to the current record.
			View view = inflater.inflate(R.layout.trans_history_item, parent,
					false);
			final TransCacheInfo info = list.get(position);
			view.setTag(info);

			TextView fromLan = (TextView) view
					.findViewById(R.id.trans_history_list_item_fromlan);
			TextView toLan = (TextView) view
					.findViewById(R.id.trans_history_list_item_tolan);
			fromLan.setText(info.getFromlan());
			toLan.setText(info.getTolan());

			// 删除按钮
			final ImageButton delete = (ImageButton) view
					.findViewById(R.id.trans_history_list_item_delete);
			// The record's time is the key passed to deleteTransInfo, and the list is then rebuilt
			// from the database.
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 在数据库中删除此项
					cacheDB.deleteTransInfo(info.getTime());
					//更新记录
					updateListView();
				}
			});

			// 发音按钮
			final ImageButton speak = (ImageButton) view
					.findViewById(R.id.trans_history_list_item_speak);
			
			//记录Item里语音的播放状态
			speak.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Makes the previously playing animation stop after its current cycle
						// instead of looping.
						if (animationDrawable != null
								&& animationDrawable.isRunning()) {
							animationDrawable.setOneShot(true);
						}
						// 停止点击前一个语音按钮的动画
						if (mLastClickView != null) {
							mLastClickView
									.setBackgroundResource(R.drawable.play);
						}
						// 点击当前的语音按钮
						v.setBackgroundResource(R.drawable.speak);
						mLastClickView = v;
						// This cast only succeeds if R.drawable.speak is an animation drawable;
						// otherwise the outer catch logs the error.
						animationDrawable = (AnimationDrawable) v.getBackground();
						// 开始启动动画
						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
							animationDrawable.setOneShot(false);
							animationDrawable.start();
						} else {
							animationDrawable.setOneShot(false);
							animationDrawable.start();
						}						
						
						// A playback failure is logged, and the animation started above is ended.
						try {
							business.playVoice(TransHistoryPanel.this, info.getVoice(),handler);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(SPEAK_COMPLETE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Edit mode shows delete and hides speak, and normal mode does the reverse.
			if (isEdit) {
				delete.setVisibility(View.VISIBLE);
				speak.setVisibility(View.GONE);
			} else {
				delete.setVisibility(View.GONE);
				speak.setVisibility(View.VISIBLE);
			}
			// Records without a voice never show the speak button, whatever the edit mode.
			if (info.getVoice() == null) {
				speak.setVisibility(View.GONE);
			}
			TextView from = (TextView) view
					.findViewById(R.id.trans_history_list_item_content_from);
			TextView to = (TextView) view
					.findViewById(R.id.trans_history_list_item_content_to);

			from.setText(info.getContent());
			to.setText(info.getResult());

			return view;
		}
	}

}
