/*
 * Shows the feedback thread as chat bubbles and lets the user send new messages. onCreate loads
 * the thread with a cache request, and both that load and each submit report back to
 * handleDataRequestTaskMessage, which tells them apart by request model type. A loaded list
 * replaces mList after being reversed; a successful submit appends a local item via addItem and,
 * 500 ms later, asks MsgRequestController to fetch messages again. ListAdapter reads mList
 * directly, so every change to mList is followed by notifyDataSetChanged.
 */
package com.calterio.voiceguide.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.JsonModelItem;
import com.calterio.base.model.RequestModel;
import com.calterio.base.utils.DateTimeUtils;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.data.request.RequestController;
import com.calterio.voiceguide.main.VoiceGuideBaseActivity;
import com.calterio.voiceguide.msgs.MsgModelItem;
import com.calterio.voiceguide.msgs.MsgRequestController;
import com.calterio.voiceguide.msgs.MsgRequestModel;
import com.calterio.voiceguide.msgs.SubmitMsgRequestModel;
import com.calterio.voiceguide.ui.widget.MfwProgressDialog;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈
 */
public class FeedBackActivity extends VoiceGuideBaseActivity implements View.OnClickListener {
	
	private PullToRefreshListView mListView;
	private EditText mEditText;
	private View mSendBtn;
	private ListAdapter mAdapter;
	private ArrayList<JsonModelItem> mList;
	private View mBackBtn;
    private MfwProgressDialog mProgressDialog;
    /**
     * Never reassigned in this class, so every locally added item carries an empty staff_id.
     */
    private String mStaffId = "";
    /**
     * Created with the activity, so delayed runnables run on the thread that built it.
     */
    private Handler mDelayHandler = new Handler();
    /**
     * The trigger travels under the "click_trigger_model" key, which
     * VoiceGuideBaseActivity.onCreate reads back into preTriggerModel.
     */
    public static void open(Context context, ClickTriggerModel preTriggerModel) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        intent.putExtra("click_trigger_model", preTriggerModel);
        context.startActivity(intent);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_feedback);
		
		mListView = (PullToRefreshListView) findViewById(R.id.feedback_list_view);
		// Pull-to-refresh is turned off; the widget serves only as a scrolling list.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);
		
		mEditText = (EditText) findViewById(R.id.feedback_et);
		
		mSendBtn = findViewById(R.id.feedback_btn);
		mSendBtn.setOnClickListener(this);
		
		mBackBtn = findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		mProgressDialog = new MfwProgressDialog(this);
		
		// The response comes back asynchronously to handleDataRequestTaskMessage through
		// mDataRequestHandler.
		getFeedback();
		
        // Must follow super.onCreate, which is where preTriggerModel is filled from the intent.
        trigger = new ClickTriggerModel(FeedBackActivity.class.getName(), "意见反馈", null, null, preTriggerModel);
	
	}
	
	/**
	 * 请求消息
	 */
	private void getFeedback() {
		RequestController.requestData(new MsgRequestModel("feedback", 0), RequestController.REQUESTTYPE_CACHE, mDataRequestHandler);
	}

	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			finish();
		} else if (v == mSendBtn) {
			String contentString = mEditText.getText().toString();
			// Only a fully empty box is rejected; whitespace-only text is still sent.
			if (TextUtils.isEmpty(contentString)) {
				Toast.makeText(FeedBackActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
				return;
			} 
			
			submit(contentString);
		}
	}
	
	
	
	/**
	 * 发送
	 * @param content
	 */
	private void submit(String content) {
	    SubmitMsgRequestModel model = new SubmitMsgRequestModel(content, "");
        RequestController.requestData(model, RequestController.REQUESTTYPE_HTTP, mDataRequestHandler);
        
        // Hidden again in the success branch and in the failure and cancel branches of
        // handleDataRequestTaskMessage.
        mProgressDialog.show("正在提交");
	    
	}

    @Override
    protected void handleDataRequestTaskMessage(int what, DataRequestTask task) {
        RequestModel model = task.getModel();
        // The submit check comes first, so a submit response never reaches the list-parsing branch
        // below.
        if (model instanceof SubmitMsgRequestModel) {
            switch (what) {
                case DataRequestEngine.REQUEST_SUCCESS:// 任务成功
                    mProgressDialog.hide();
                    // addItem echoes the text that was sent, whatever the box holds now.
                    addItem(((SubmitMsgRequestModel) model).getContent());
                    // The refresh is deferred by 500 ms rather than run at once.
                    mDelayHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            MsgRequestController.getInstance().requestMsg("all");
                            
                        }
                    }, 500);
                    break;
                case DataRequestEngine.REQUEST_FAILURE:// 任务失败
                case DataRequestEngine.REQUEST_CANCEL:// 非法数据错误
                    mProgressDialog.hide();
                    Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        } else if (model instanceof MsgRequestModel) {
            switch (what) {
                case DataRequestEngine.REQUEST_SUCCESS:// 任务成功
                    try {
                        // The response bytes are decoded as UTF-8; any parse error is swallowed
                        // and the current list stays on screen.
                        model.parseJson(new String(task.getResponse(), "utf-8"), task);
                        ArrayList<JsonModelItem> list = model.getModelItemList();
                        
                        if (list != null) {
                            // Reversal is in place; for a parsed list [a, b, c] the adapter shows
                            // c, b, a, and the scroll below lands on a.
                            Collections.reverse(list);
                            // Replaces the whole list, so items appended earlier by addItem are
                            // dropped in favor of the loaded ones.
                            mList = list;
                            mAdapter.notifyDataSetChanged();
                            mListView.getRefreshableView().setSelection(mListView.getRefreshableView().getCount() - 1);
                        }
                            
                    } catch (Exception e) {                        
                    }
                    break;
                default:
                    break;
            }
        }
              
    }
    
    /**
     * Builds a local message as JSON, marks it as sent by the user, appends it and scrolls to it,
     * without waiting for a reload.
     */
    private void addItem(String content) {
        JSONObject object = new JSONObject();
        
        try {
            object.put("msg_content", content);
            object.put("staff_id", mStaffId);
            object.put("from_user", true);
            // Seconds since the epoch, kept as a string: for example, 12,345,678 ms becomes
            // "12345".
            object.put("timestamp", String.valueOf((int)(System.currentTimeMillis() / 1000)));
            if (mList == null) {
                mList = new ArrayList<JsonModelItem>();
            }
            
            // Inserting at index size() appends, so the new message is the last row.
            mList.add(mList.size(), new MsgModelItem(object));
            mAdapter.notifyDataSetChanged();
            mListView.getRefreshableView().setSelection(mAdapter.getCount() - 1);
            // Cleared only after the item is added, and only while the box still holds the sent
            // text; on a JSONException the text stays in the box.
            if (content.equals(mEditText.getText().toString()))
                mEditText.setText("");
        } catch (JSONException e) {
            
        }
    }

	/**
	 * Renders each message with one layout holding a left and a right bubble, showing only one of
	 * them per row.
	 */
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			// mList stays null until the first load or send, so the list is empty until then.
			return mList == null ? 0 : mList.size();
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
			// Every entry in mList must be a MsgModelItem, or this cast fails.
			MsgModelItem item = (MsgModelItem) mList.get(position);
			
			if (convertView == null) {
				// Inflated only when no recycled row is offered; reused rows are fully reset
				// below.
				convertView = getLayoutInflater().inflate(R.layout.feedback_list_item, null);
			}
			
			View leftView = convertView.findViewById(R.id.feedback_left_layout);
			View rightView = convertView.findViewById(R.id.feedback_right_layout);
			
			TextView leftContentTv = (TextView) convertView.findViewById(R.id.feedback_left_content_tv);
			TextView leftTimeTv = (TextView) convertView.findViewById(R.id.feedback_left_time_tv);
			TextView rightContentTv = (TextView) convertView.findViewById(R.id.feedback_right_content_tv);
			TextView rightTimeTv = (TextView) convertView.findViewById(R.id.feedback_right_time_tv);
			
			// User messages go on the right and all others on the left; the hidden side is cleared
			// so that a recycled row shows no stale text.
			if (item.fromUser()) {
				leftView.setVisibility(View.GONE);
				leftContentTv.setText("");
				leftTimeTv.setText("");
				
				rightView.setVisibility(View.VISIBLE);
				rightContentTv.setText(item.getMsgContent());
				rightTimeTv.setText(DateTimeUtils.getDateTime(Long.valueOf(item.getTimeStamp())));
			} else {
				rightView.setVisibility(View.GONE);
				rightContentTv.setText("");
				rightTimeTv.setText("");
				
				leftView.setVisibility(View.VISIBLE);
				leftContentTv.setText(item.getMsgContent());
				leftTimeTv.setText(DateTimeUtils.getDateTime(Long.valueOf(item.getTimeStamp())));
			}
			
			
			return convertView;
		}
		
	}

}
