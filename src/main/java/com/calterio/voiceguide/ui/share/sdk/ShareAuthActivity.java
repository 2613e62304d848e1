/*
 * Shows one row per platform, each with a bound or unbound label and a button whose text switches
 * between bind and unbind. A click either removes the account and redraws at once, or starts
 * authorization, whose result comes back through mActionListener and mHandler, which shows a toast
 * and redraws. The state is never cached: every redraw asks ShareUtils for the platform and calls
 * its isValid().
 */
package com.calterio.voiceguide.ui.share.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.calterio.voiceguide.R;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.main.VoiceGuideBaseActivity;

import java.util.HashMap;

/**
 * 分享设置: binds and unbinds the share accounts (Sina Weibo, Tencent Weibo).
 */
public class ShareAuthActivity extends VoiceGuideBaseActivity implements View.OnClickListener {

	private static final int MSG_OK = 1;
	private static final int MSG_ERROR = 2;

	private TextView mSinaStateTv;
	private Button mSinaBtn;
	private TextView mTencentStateTv;
	private Button mTencentBtn;

	public static void open(Context context, ClickTriggerModel preTriggerModel) {
		Intent intent = new Intent(context, ShareAuthActivity.class);
		intent.putExtra("click_trigger_model", preTriggerModel);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_auth);

		mSinaStateTv = (TextView) findViewById(R.id.share_auth_sina_state_tv);
		mSinaBtn = (Button) findViewById(R.id.share_auth_sina_btn);
		mSinaBtn.setOnClickListener(this);
		mTencentStateTv = (TextView) findViewById(R.id.share_auth_tencent_state_tv);
		mTencentBtn = (Button) findViewById(R.id.share_auth_tencent_btn);
		mTencentBtn.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);

		// Drawn once before any click, so the labels match the stored accounts when the screen
		// opens.
		updateViews();

		trigger = new ClickTriggerModel(ShareAuthActivity.class.getName(), "分享设置", null, null, preTriggerModel);
	}

	private void updateViews() {
		updateRow(SinaWeibo.NAME, mSinaStateTv, mSinaBtn);
		updateRow(TencentWeibo.NAME, mTencentStateTv, mTencentBtn);
	}

	private void updateRow(String platformName, TextView stateTv, Button btn) {
		// isValid() decides both texts; for example, a valid Sina account shows the bound label
		// and the unbind button.
		boolean bound = ShareUtils.getWeibo(this, platformName).isValid();
		stateTv.setText(bound ? R.string.share_auth_bound : R.string.share_auth_unbound);
		btn.setText(bound ? R.string.share_auth_unbind : R.string.share_auth_bind);
	}

	@Override
	public void onClick(View v) {
		// The two platform buttons are matched by instance and the back button by id.
		if (v == mSinaBtn) {
			toggle(SinaWeibo.NAME);
		} else if (v == mTencentBtn) {
			toggle(TencentWeibo.NAME);
		} else if (v.getId() == R.id.back_btn) {
			finish();
		}
	}

	/**
	 * Unbinds a bound platform at once; an unbound one is authorized and reports through mActionListener.
	 */
	private void toggle(String platformName) {
		Platform platform = ShareUtils.getWeibo(this, platformName);
		if (platform.isValid()) {
			// The views are redrawn right after removeAccount, without waiting for any callback.
			platform.removeAccount();
			updateViews();
		} else {
			// Set before authorize() so that the outcome reaches mActionListener, which reports it
			// later.
			platform.setPlatformActionListener(mActionListener);
			platform.authorize();
		}
	}

	private PlatformActionListener mActionListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			// This only sends a message; the toast and the view update happen in mHandler.
			mHandler.sendEmptyMessage(MSG_OK);
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			mHandler.sendEmptyMessage(MSG_ERROR);
		}

		@Override
		public void onCancel(Platform platform, int action) {
		}
	};

	/**
	 * The platform may answer on another thread; the views are updated here on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_OK:
					Toast.makeText(ShareAuthActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
					break;
				case MSG_ERROR:
					Toast.makeText(ShareAuthActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			// Redraws after either result, and for any other what value as well, so the rows
			// always match isValid() after a message.
			updateViews();
		}
	};
}
