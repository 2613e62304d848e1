/*
 * Loads one package's messages when the screen opens and posts new ones from the text box. Both
 * requests go through RequestController with the same handler, and handleDataRequestTaskMessage
 * tells them apart by model type. A post shows a progress dialog and, on success, clears the box
 * and reloads the list. A load swaps in the new item list and shows the empty view when nothing is
 * listed.
 */
package com.calterio.voiceguide.comments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.JsonModelItem;
import com.calterio.base.model.RequestModel;
import com.calterio.base.utils.DateTimeUtils;
import com.calterio.base.widget.WebImageView;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.data.request.RequestController;
import com.calterio.voiceguide.main.VoiceGuideBaseActivity;
import com.calterio.voiceguide.ui.widget.MfwProgressDialog;

import java.util.ArrayList;

/**
 * 留言板: the message board of one package, with a box to post to it.
 */
public class CommentsActivity extends VoiceGuideBaseActivity implements View.OnClickListener {

	/**
	 * Read once from the intent and sent with both the list request and the post request.
	 */
	private String mPkgId;
	private ListView mListView;
	private View mEmptyView;
	private EditText mEditText;
	private View mSendBtn;
	private View mBackBtn;
	private ListAdapter mAdapter;
	/**
	 * Replaced whole by each successful load; it is null until the first one, which getCount
	 * treats as empty.
	 */
	private ArrayList<JsonModelItem> mList;
	/**
	 * Shown only while a post is in flight.
	 */
	private MfwProgressDialog mProgressDialog;

	/**
	 * @param type always 0 from the callers; carried along unused
	 */
	public static void open(Context context, String pkgId, String coverBigUrl, int type,
			ClickTriggerModel preTriggerModel) {
		Intent intent = new Intent(context, CommentsActivity.class);
		intent.putExtra("pkg_id", pkgId);
		intent.putExtra("cover_url", coverBigUrl);
		intent.putExtra("type", type);
		intent.putExtra("click_trigger_model", preTriggerModel);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		mPkgId = getIntent().getStringExtra("pkg_id");

		String coverUrl = getIntent().getStringExtra("cover_url");
		// The cover is optional; with no URL the layout's own image stays.
		if (!TextUtils.isEmpty(coverUrl)) {
			((WebImageView) findViewById(R.id.comments_cover)).setImageUrl(coverUrl);
		}

		mListView = (ListView) findViewById(R.id.comments_list_view);
		mEmptyView = findViewById(R.id.comments_empty_tv);
		mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);

		mEditText = (EditText) findViewById(R.id.comments_et);
		mSendBtn = findViewById(R.id.comments_send_btn);
		mSendBtn.setOnClickListener(this);
		mBackBtn = findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mProgressDialog = new MfwProgressDialog(this);

		// The first load starts only once the adapter and views exist, because its answer updates
		// them.
		getComments();

		trigger = new ClickTriggerModel(CommentsActivity.class.getName(), "留言板", null, null, preTriggerModel);
	}

	private void getComments() {
		RequestController.requestData(new CommentsRequestModel(mPkgId), RequestController.REQUESTTYPE_HTTP, mDataRequestHandler);
	}

	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			finish();
		} else if (v == mSendBtn) {
			// The text is trimmed, so a message of only spaces is refused with a toast and nothing
			// is sent.
			String content = mEditText.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				return;
			}
			RequestController.requestData(new CommentAddRequestModel(mPkgId, content), RequestController.REQUESTTYPE_HTTP, mDataRequestHandler);
			// The dialog is hidden on success, failure or cancel of the post, and never on any
			// other message code.
			mProgressDialog.show("正在提交");
		}
	}

	@Override
	protected void handleDataRequestTaskMessage(int what, DataRequestTask task) {
		RequestModel model = task.getModel();
		if (model instanceof CommentAddRequestModel) {
			CommentAddRequestModel addModel = (CommentAddRequestModel) model;
			switch (what) {
				case DataRequestEngine.REQUEST_SUCCESS:// 任务成功
					mProgressDialog.hide();
					try {
						// Parse errors are swallowed here; the model then reports hasError(), and
						// for text that is not JSON it sets its own error message, which the toast
						// shows.
						addModel.parseJson(new String(task.getResponse(), "utf-8"), task);
					} catch (Exception e) {
					}
					if (addModel.hasError()) {
						String error = addModel.getErrorMsg();
						// The server's message is preferred; an empty one falls back to a generic
						// failure text.
						Toast.makeText(this, TextUtils.isEmpty(error) ? "留言失败" : error, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "留言成功", Toast.LENGTH_SHORT).show();
						mEditText.setText("");
						// Reloads the list so the new message appears, since the post reply
						// carries no items.
						getComments();
					}
					break;
				case DataRequestEngine.REQUEST_FAILURE:// 任务失败
				case DataRequestEngine.REQUEST_CANCEL:
					mProgressDialog.hide();
					Toast.makeText(this, "留言失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		} else if (model instanceof CommentsRequestModel) {
			CommentsRequestModel listModel = (CommentsRequestModel) model;
			switch (what) {
				case DataRequestEngine.REQUEST_SUCCESS:// 任务成功
					try {
						listModel.parseJson(new String(task.getResponse(), "utf-8"), task);
					} catch (Exception e) {
					}
					if (listModel.hasError()) {
						Toast.makeText(this, "获取留言失败", Toast.LENGTH_SHORT).show();
					} else {
						// The adapter now reads the model's new list; a list handed out earlier is
						// left untouched.
						mList = listModel.getModelItemList();
						mAdapter.notifyDataSetChanged();
					}
					// Runs after both success and error, so a failed reload keeps the old rows and
					// shows the empty view only if there were none.
					mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
					break;
				case DataRequestEngine.REQUEST_FAILURE:// 任务失败
				case DataRequestEngine.REQUEST_CANCEL:
					Toast.makeText(this, "获取留言失败", Toast.LENGTH_SHORT).show();
					mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
					break;
				default:
					break;
			}
		}
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			// Rows are recycled: a given convertView is reused and every text is set again, so no
			// stale text remains.
			CommentModelItem item = (CommentModelItem) mList.get(position);
			if (convertView == null) {
				// Inflating with parent and false takes the parent's layout params without
				// attaching the row.
				convertView = getLayoutInflater().inflate(R.layout.comments_list_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.comments_item_uname_tv)).setText(item.getUname());
			((TextView) convertView.findViewById(R.id.comments_item_content_tv)).setText(item.getContent());
			((TextView) convertView.findViewById(R.id.comments_item_time_tv))
					.setText(DateTimeUtils.getDateTime(Long.valueOf(item.getTimeStamp())));
			return convertView;
		}
	}
}
