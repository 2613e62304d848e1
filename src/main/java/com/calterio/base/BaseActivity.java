/*
 * Base activity that reports resume and pause to two analytics agents, lets registered listeners
 * intercept the back key, and routes request-task messages from a shared handler into hooks that
 * subclasses override. The hooks do nothing by default, and messages are dropped once the activity
 * is finishing.
 */
package com.calterio.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.statistics.agent.MfwClickAgent;
import com.calterio.uniloginsdk.http.LoginSDKRequestTask;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public abstract class BaseActivity extends FragmentActivity {

	public interface BackPressListener {
		public boolean onBackPress();
	}

	/**
	 * Kept in registration order, which decides which listener gets the back key first; the same
	 * listener can be added twice, and remove drops only one copy.
	 */
	private ArrayList<BackPressListener> backPressListeners = new ArrayList<BackPressListener>();

	public void registerBackPressListener(BackPressListener listener) {
		backPressListeners.add(listener);
	}

	public void removeBackPressListener(BackPressListener listener) {
		backPressListeners.remove(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes null rather than savedInstanceState, so the superclass restores no saved state,
		// such as fragments, when the activity is recreated.
		super.onCreate(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MfwClickAgent.onResume(this);
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MfwClickAgent.onPause(this);
		TCAgent.onPause(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		// Both the down and the up event reach this case; the listeners run on the down event only,
		// so once per press.
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				break;
			// the first listener that consumes the back key stops further dispatch
			for (BackPressListener listener : backPressListeners) {
				if (listener.onBackPress()) {
					return true;
				}
			}
			break;
		}

		return super.dispatchKeyEvent(event);
	}
 
	/**
	 * Created on the thread that builds the activity, so messages run there; anything whose obj is
	 * neither task type is ignored.
	 */
	protected Handler mDataRequestHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				if (msg.obj instanceof DataRequestTask) {
					handleDataRequestTaskMessage(msg.what, (DataRequestTask) msg.obj);
				} else if (msg.obj instanceof LoginSDKRequestTask) {
					handleLoginSDKDataRequestTaskMessage(msg.what, (LoginSDKRequestTask) msg.obj);
				}
			}
		}

	};

	protected void handleLoginSDKDataRequestTaskMessage(int what, LoginSDKRequestTask obj) {

	}

	protected void handleDataRequestTaskMessage(int what, DataRequestTask obj) {

	}
}
