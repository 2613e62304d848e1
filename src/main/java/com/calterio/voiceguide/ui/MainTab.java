/*
 * Hosts the home screen with its tabbed bottom bar and runs startup chores: a one-time data
 * collection call, an update check, and caching the status bar height. Tab switching goes through
 * the BottomBar fragment captured in onAttachFragment. When isMeiZu is true, the bottom container
 * is hidden and an options menu drives the same fragment, with its icons redrawn from the
 * fragment's checked id. The update reply returns through handleDataRequestTaskMessage, which
 * compares versions and may show a dialog, and Back asks for confirmation before finishing.
 */
package com.calterio.voiceguide.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.push.update.PushUpdate;
import com.lenovo.anyshare.AnyShareManager;
import com.calterio.base.common.MfwCommon;
import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.RequestModel;
import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.data.request.RequestController;
import com.calterio.voiceguide.data.request.model.UpdateRequestModel;
import com.calterio.voiceguide.data.response.AppModelItem;
import com.calterio.voiceguide.data.response.CheckUpdate;
import com.calterio.voiceguide.main.VoiceGuideBaseActivity;
import com.calterio.voiceguide.ui.widget.BottomBar;
import com.calterio.voiceguide.utility.helper.ConfigUtility;

public class MainTab extends VoiceGuideBaseActivity implements View.OnClickListener {

	private final Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLOSE_ADVIEW:
				adview.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		};
	};

	private static final int MSG_CLOSE_ADVIEW = 0;

	public static final ViewGroup.LayoutParams LayoutParamsFillParent = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	public static final ViewGroup.LayoutParams LayoutParamsWrapCotent = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	
	private RelativeLayout adview;

	private View current;
	private String fromPage;
	private CheckUpdate mCheck;
	private boolean mNetStatus;
	private String mUpdateUrl;

	private Button my, trans, official;

	private BottomBar bottomBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The stored flag is written before the collection call, so the call runs on the first
		// launch only; later launches read true and skip it.
		if (!ConfigUtility.getBoolean("any_share_collection",
				false)) {
			ConfigUtility.putBoolean(
					"any_share_collection", true);
			AnyShareManager.dataCollection(this);
		}

		setContentView(R.layout.main_tab);
		
		// Hides the bottom bar container on devices where the options menu takes its place.
		if(isMeiZu()) findViewById(R.id.mainActivityBottom).setVisibility(View.GONE);

		// bottomBar is set only in onAttachFragment, so the home tab is checked only if the
		// fragment has attached by this point.
		if (bottomBar != null) {
			bottomBar.check(R.id.main_tab_button_home);
		}
		
		checkUpdate();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The height is measured only while the shared value is still 0, once the window has
			// focus. The visible frame's top edge is taken as the status bar height, so a frame
			// whose top is 50 px stores 50.
			if (Config.STATUS_BAR_HEIGHT == 0) {
				Rect frame = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				Config.STATUS_BAR_HEIGHT = frame.top;
			}
		}
	}

	public static int getContentViewID() {
		return R.id.mainActivityContentView;
	}

	private void checkUpdate() {
		// One distribution channel hands update checking to the push update library. All others
		// send an update request whose reply arrives in handleDataRequestTaskMessage.
		if (MfwCommon._Channel.equals("BaiDu")) {
			PushUpdate.update(getApplicationContext(), R.drawable.icon, true);
		} else {
			RequestController.requestData(new UpdateRequestModel(), RequestController.REQUESTTYPE_HTTP, mDataRequestHandler);
		}

	}

	@Override
	protected void handleDataRequestTaskMessage(int statusCode,
			DataRequestTask task) {
		// Any failure here, such as a bad encoding, a non-numeric version or a null item, is
		// swallowed and no dialog appears.
		try {
			RequestModel model = task.getModel();
			if (task.getRequestCategory().equals("checkupdate.php")
					&& statusCode == DataRequestEngine.REQUEST_SUCCESS) {
				// update
				model.parseJson(new String(task.getResponse(), "UTF-8"), task);
				AppModelItem item = ((UpdateRequestModel) model)
						.getAppModelItem();
				String verName = Config._AppVerName;
				// A three-part version name becomes one decimal by dropping its last dot, so 1.2.3
				// becomes 1.23 and is compared as a float against the server version; 1.24 > 1.23
				// shows the dialog. Names of other shapes are parsed as they are.
				String[] s = Config._AppVerName.split("\\.");
				if (s.length == 3) {
					int i = Config._AppVerName.lastIndexOf(".");
					verName = Config._AppVerName.substring(0, i)
							+ Config._AppVerName.substring(i + 1,
									Config._AppVerName.length());
				}
				if (Float.valueOf(item.getVer()) > Float.valueOf(verName)) {
					showUpdateDialog(item);
				}
			}
		} catch (Exception e) {
			return;
		}

	}

	private void showUpdateDialog(final AppModelItem item) {
		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle("检测到新版本")
				.setMessage(item.getDesc())
				.setPositiveButton("升级",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Uri uri = Uri.parse(item.getUrl().toString());
								Intent i = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(i);
							}

						}).setNegativeButton("取消", null).create();
		alert.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		// Back is consumed and only asks for confirmation; the activity finishes only if the user
		// confirms.
		case KeyEvent.KEYCODE_BACK:
			showConfirmQuitDialog();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showConfirmQuitDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.confirm_quit_title)
				.setMessage(R.string.confirm_quit)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Captures the bottom bar fragment so onCreate, the options menu and refreshTabIcon can
		// drive and read it.
		if (fragment instanceof BottomBar) {
			bottomBar = (BottomBar) fragment;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isMeiZu()){
			getMenuInflater().inflate(R.menu.tab_menu, menu);
		}
		// Returning false on other devices keeps the menu from being shown at all.
		return isMeiZu();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each prepare pass redraws every tab icon from the bar's current selection, so the menu
		// mirrors the bar.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem menuItem = menu.getItem(i);
			refreshTabIcon(menuItem, bottomBar.getCurCheckedId());
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	private void refreshTabIcon(MenuItem menuItem, int checkedId){
		// Items outside the tab group keep their icons; a tab item gets its on icon only when its
		// matching bottom bar button is checked.
		if (menuItem.getGroupId() == R.id.tab_group) {
			switch (menuItem.getItemId()) {
			case R.id.tab_menu_my:
				menuItem.setIcon(checkedId == R.id.main_tab_button_my ? R.drawable.meizu_main_my_on:R.drawable.meizu_main_my_off);
				break;
			case R.id.tab_menu_home:
				menuItem.setIcon(checkedId == R.id.main_tab_button_home ? R.drawable.meizu_main_home_on:R.drawable.meizu_main_home_off);
				break;
			case R.id.tab_menu_trans:
				menuItem.setIcon(checkedId == R.id.main_tab_button_trans ? R.drawable.meizu_main_trans_on:R.drawable.meizu_main_trans_off);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Menu tab choices are forwarded to the bottom bar rather than switching content here. The
		// menu is then invalidated so onPrepareOptionsMenu reruns and the icons follow the new
		// selection.
		if (menuItem.getGroupId() == R.id.tab_group) {
			switch (menuItem.getItemId()) {
			case R.id.tab_menu_my:
				bottomBar.check(R.id.main_tab_button_my);
				break;
			case R.id.tab_menu_home:
				bottomBar.check(R.id.main_tab_button_home);
				break;
			case R.id.tab_menu_trans:
				bottomBar.check(R.id.main_tab_button_trans);
				break;
			default:
				break;
			}
			invalidateOptionsMenu();	//refresh menu status
		}
		return super.onOptionsItemSelected(menuItem);
	}
	
	@Override
	public boolean isMeiZu(){
		// True for the matching channel on Ice Cream Sandwich or later, or for either of two
		// device models regardless of channel.
		return ("MeiZu".equalsIgnoreCase(Config._Channel) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) || "M040".equalsIgnoreCase(Build.MODEL) || "M351".equalsIgnoreCase(Build.MODEL);
	}
}
