/*
 * Splash activity shown at launch. Without mounted external storage it only shows a dialog that
 * closes it. Otherwise it prepares the database, lays out the splash with an optional market logo
 * and text from assets, and schedules a one-time reminder alarm. After 1.5 s it either moves on to
 * MainTab or offers to download a companion app; the offer appears only when the channel rule
 * allows it, the app is absent, the network is Wi-Fi or Ethernet and the offer was never answered.
 * Back is swallowed throughout.
 */
package com.calterio.voiceguide.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.statistics.agent.MfwClickAgent;
import com.calterio.base.utils.ConfigUtility;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.db.DBAdapter;
import com.calterio.voiceguide.db.DBHandler;
import com.calterio.voiceguide.utils.RoadBookUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public class StartCover extends Activity {

	private Handler handler = new Handler();

	private View startLogo;

	private String text = null;

	private String direct = "";

	private boolean hasPost = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The storage check gates all later work because the database path is on external storage;
		// when it fails, nothing else in onCreate runs.
		if (!checkSdcard()) {
			new AlertDialog.Builder(this).setTitle(R.string.warning)
					.setMessage(R.string.insert_sdcard)
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StartCover.this.finish();
								}
							}).create().show();
		} else {
			setupDatabase();
			
			init();
			
			setPushAlarm();
			
			handler.postDelayed(new Runnable() {
	
				@Override
				public void run() {
					String tips = MobclickAgent.getConfigParams(StartCover.this,
							"hw_tips_for_roadbook");
					// On one channel the prompt stays off unless the remote config parameter is
					// exactly on; every other channel allows it.
					boolean show2CheckHWApp = true;
					if ("ZhiHuiYun".equals(MfwCommon._Channel)) {
						if (!"on".equals(tips)) {
							show2CheckHWApp = false;
						}
					}
					// 如果landmark没有安装、网络连接参考无线网络， 则显示
					if (show2CheckHWApp && !RoadBookUtils.isRBAppAvailable()
							&& isWIFI()
							&& !ConfigUtility.getBoolean("first_check_roadbook_app", false)) {
						final View installTravelGuideLayout = findViewById(R.id.installTravelGuideLayout);
						final CheckBox checkBoxToInstall = (CheckBox) findViewById(R.id.checkBoxToInstall);
						View startBtn = findViewById(R.id.startBtn);
		
						AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
						fadeIn.setDuration(500);
						installTravelGuideLayout.startAnimation(fadeIn);
						startBtn.startAnimation(fadeIn);
						installTravelGuideLayout.setVisibility(View.VISIBLE);
						startBtn.setVisibility(View.VISIBLE);
		
						startBtn.setOnClickListener(new View.OnClickListener() {
		
							@Override
							public void onClick(View v) {
								// The flag is saved whichever way the box is set, so the offer is
								// not shown again once Start is pressed.
								ConfigUtility.putBoolean("first_check_roadbook_app",
										true);
								if (checkBoxToInstall.isChecked()) {
									// 去下载旅游攻略
									DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
									Uri uri = Uri
											.parse("http://apps.example/l/765531");
									DownloadManager.Request request = new DownloadManager.Request(uri);
									request.setTitle("旅游攻略");
									request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
											| DownloadManager.Request.NETWORK_WIFI);
									// Stores the id that the download manager returns for this
									// download under download_app_id.
									long download_app_id = downloadManager
											.enqueue(request);
									ConfigUtility.putLong("download_app_id",
											download_app_id);
								}
								startActivity(new Intent(getApplicationContext(),
										MainTab.class));
								finish();
							}
						});
		
						// Tapping anywhere on the prompt row toggles the checkbox, not only
						// tapping the box itself.
						installTravelGuideLayout.setOnClickListener(new View.OnClickListener() {
		
							@Override
							public void onClick(View v) {
								checkBoxToInstall
										.setChecked(!checkBoxToInstall.isChecked());
		
							}
						});
					} else {
						startActivity(new Intent(getApplicationContext(),
								MainTab.class));
						finish();
					}
				}
			}, 1500);

		}
	}

	private boolean isWIFI() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
		// Only Wi-Fi and Ethernet count; a missing, unavailable or mobile active network yields
		// false.
		if (netInfo != null && netInfo.isAvailable()) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			} else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
				return true;
			}
		}
		return false;
	}

	private void setPushAlarm() {
		// 首次安装提醒下载 --start
		if (!ConfigUtility.getBoolean("first_push", false)
				&& !RoadBookUtils.isRBAppAvailable()) {
			// The flag is written before the alarm is set, so the reminder is scheduled on one
			// launch only, and only while the companion app is absent.
			ConfigUtility.putBoolean("first_push", true);
			Intent in = new Intent("mfw.push.action.first");
			Calendar calendar = Calendar.getInstance();
			// Only the day and hour change, so a launch at 09:15 schedules the broadcast for 20:15
			// the next day; minutes and seconds are kept.
			calendar.add(Calendar.DATE, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 20);
			// With request code 0 and FLAG_UPDATE_CURRENT, a matching pending broadcast for this
			// action is updated rather than duplicated.
			PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, in,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					pIntent);
		}
		// 首次安装提醒下载 --end
	}

	private void init() {
		setContentView(R.layout.start_view);

		ImageView market_logo_top = (ImageView) findViewById(R.id.market_logo_top);
		TextView market_text_top = (TextView) findViewById(R.id.market_text_top);
		ImageView market_logo_bottom = (ImageView) findViewById(R.id.market_logo_bottom);
		TextView market_text_bottom = (TextView) findViewById(R.id.market_text_bottom);

		startLogo = findViewById(R.id.startLogo);
		startLogo.setVisibility(View.VISIBLE);
		Bitmap logo = getLogo();

		// Reads direct and text from assets before choosing placement. Only the value top shows
		// the top logo and text; any other value, including one left empty by a missing file,
		// hides all four views.
		getProperties();
		if ("top".equals(direct)) {
			market_logo_bottom.setVisibility(View.GONE);
			market_text_bottom.setVisibility(View.GONE);

			market_logo_top.setVisibility(View.VISIBLE);
			market_text_top.setVisibility(View.VISIBLE);

			// The bundled logo and text replace the layout's defaults only when present.
			if (logo != null) {
				market_logo_top.setImageBitmap(logo);
			}
			if (!TextUtils.isEmpty(text)) {
				market_text_top.setText(text);
			}
		} else {
			market_logo_bottom.setVisibility(View.GONE);
			market_text_bottom.setVisibility(View.GONE);

			market_logo_top.setVisibility(View.GONE);
			market_text_top.setVisibility(View.GONE);
		}

	}

	private void getProperties() {
		InputStream properties = null;
		try {			
			properties = this.getAssets().open("properties");
			BufferedReader br = new BufferedReader(new InputStreamReader(properties, "GBK"));
			String line;

			while ((line = br.readLine()) != null) {
				// The value is everything after the first =, so direct=top gives top, and a line
				// without = yields the whole line. Lines are matched by substring, with direct
				// checked first.
				String value = line.substring(line.indexOf("=") + 1);
				if (line.contains("direct")) {
					direct = value;
				} else if (line.contains("word")) {
					text = value;
				}

			}
			
		} catch (IOException e) {
			if (MfwCommon.DEBUG) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
		} finally {
			// Closing the asset stream also releases the reader built on it.
			try {
				if (properties != null) {
					properties.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private Bitmap getLogo() {
		InputStream logoIS = null;
		try {
			logoIS = this.getAssets().open("logo.png");
			// Returns null when the asset is missing or decoding runs out of memory, and the
			// stream is closed in either case.
			return BitmapFactory.decodeStream(logoIS);
		} catch (IOException e) {
			if (MfwCommon.DEBUG) {
				e.printStackTrace();
			}
		} catch (OutOfMemoryError ex) {

		} finally {
			try {
				if(logoIS != null){
					logoIS.close();
				}
			} catch (IOException e) {
				if (MfwCommon.DEBUG) {
					e.printStackTrace();
				} 
			}
		}		
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MfwClickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MfwClickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private boolean checkSdcard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private void setupDatabase() {
		// The path is set on the handler before the adapter opens the database, and the handle is
		// closed again at once, so no connection stays open after startup.
		DBHandler.setDBPath("/sdcard/mfo/voiceguide", "data");
		DBAdapter dbAdapter = new DBAdapter();
		dbAdapter.openDb(this);
		DBHandler.closeDb();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		// Back is consumed with no action, so the user cannot leave the splash during the delay
		// before it moves on.
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
