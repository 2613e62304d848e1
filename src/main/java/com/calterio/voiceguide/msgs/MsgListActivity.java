/*
 * Loads every message once in onCreate and shows it in a ListView. The answer comes back to
 * handleDataRequestTaskMessage, which parses it with the same MsgRequestModel, replaces mList and
 * refreshes the adapter. The adapter reads mList directly, so a null mList simply means no rows.
 * The empty view is set again after every answer, whether it succeeded or failed.
 */
package com.calterio.voiceguide.msgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.JsonModelItem;
import com.calterio.base.utils.DateTimeUtils;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.data.request.RequestController;
import com.calterio.voiceguide.main.VoiceGuideBaseActivity;

import java.util.ArrayList;

/**
 * 消息中心: all of the user's messages, as the server lists them (msg_type "all").
 */
public class MsgListActivity extends VoiceGuideBaseActivity {

	private ListView mListView;
	private View mEmptyView;
	private ListAdapter mAdapter;
	private ArrayList<JsonModelItem> mList;

	public static void open(Context context, ClickTriggerModel preTriggerModel) {
		Intent intent = new Intent(context, MsgListActivity.class);
		intent.putExtra("click_trigger_model", preTriggerModel);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_list);

		mListView = (ListView) findViewById(R.id.msg_list_view);
		mEmptyView = findViewById(R.id.msg_list_empty_tv);
		mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This is the only request, sent with timestamp 0; its answer arrives through
		// mDataRequestHandler in handleDataRequestTaskMessage.
		RequestController.requestData(new MsgRequestModel("all", 0), RequestController.REQUESTTYPE_HTTP, mDataRequestHandler);

		trigger = new ClickTriggerModel(MsgListActivity.class.getName(), "消息中心", null, null, preTriggerModel);
	}

	@Override
	protected void handleDataRequestTaskMessage(int what, DataRequestTask task) {
		// The task carries the model that was sent, so the answer is parsed into that same
		// MsgRequestModel.
		MsgRequestModel model = (MsgRequestModel) task.getModel();
		switch (what) {
			case DataRequestEngine.REQUEST_SUCCESS:// 任务成功
				try {
					// Anything the parse throws, including a bad charset, is swallowed here; the
					// model's own hasError() then picks the branch.
					model.parseJson(new String(task.getResponse(), "utf-8"), task);
				} catch (Exception e) {
				}
				if (model.hasError()) {
					Toast.makeText(this, "获取消息失败", Toast.LENGTH_SHORT).show();
				} else {
					// mList is replaced by the model's list, not merged with it, so each answer
					// shows only its own messages.
					mList = model.getModelItemList();
					mAdapter.notifyDataSetChanged();
				}
				// This runs after the update, so a successful but empty answer shows the empty
				// view; after an error answer any earlier rows stay and keep it hidden.
				mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				break;
			case DataRequestEngine.REQUEST_FAILURE:// 任务失败
			case DataRequestEngine.REQUEST_CANCEL:
				// Failure and cancel both show the same toast and keep whatever mList already
				// holds.
				Toast.makeText(this, "获取消息失败", Toast.LENGTH_SHORT).show();
				mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				break;
			default:
				break;
		}
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// mList is null until the first successful answer, and that counts as zero rows.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because MsgRequestModel fills its list only with MsgModelItem
			// objects.
			MsgModelItem item = (MsgModelItem) mList.get(position);
			// A recycled row is reused as it is; all three of its text views are overwritten
			// below, so nothing from its previous message stays.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.msg_list_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.msg_item_from_tv))
					.setText(item.fromUser() ? R.string.msg_list_from_user : R.string.msg_list_from_staff);
			((TextView) convertView.findViewById(R.id.msg_item_content_tv)).setText(item.getMsgContent());
			((TextView) convertView.findViewById(R.id.msg_item_time_tv))
					.setText(DateTimeUtils.getDateTime(Long.valueOf(item.getTimeStamp())));
			return convertView;
		}
	}
}
