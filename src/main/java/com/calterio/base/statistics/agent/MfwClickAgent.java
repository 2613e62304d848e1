/*
 * Tracks app sessions and page visits and forwards custom events to the Umeng, TalkingData and
 * in-house EventSender statistics. onStart stores the context, flushes cached events and sends
 * device info once per install. Each onResume marks a page entry and cancels any pending quit
 * check. Each onPause of at least one second sends a page event and schedules a check five seconds
 * later. If no onResume comes before then, the session counts as ended and a launch event with its
 * duration is sent. All state is static and shared across activities.
 */
package com.calterio.base.statistics.agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.calterio.base.statistics.common.StatCommon;
import com.calterio.base.statistics.event.EventModel;
import com.calterio.base.statistics.event.EventSender;
import com.calterio.base.statistics.utils.DataCache;
import com.calterio.base.utils.MfwLog;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class MfwClickAgent {
	private static boolean _Inited = false;

	/**
	 * The second at which the current page was resumed, used for the page duration in onPause.
	 */
	private static int _IntoPageTime = 0;

	private static boolean _IntoPage = false;
	/**
	 * The second of the last counted onPause, taken as the session end if no resume follows within
	 * QUIT_TIME.
	 */
	private static int _PossibleQuitTime;
	/**
	 * The session start in epoch seconds. onMfwStart sets it, and onResume resets it after a quit.
	 */
	private static int _LaunchTime;

	/**
	 * Delay in milliseconds before a pause counts as leaving the app.
	 */
	private static final int QUIT_TIME = 5000;
	private static Handler mQuitHandler = new Handler();

	private static boolean _Quit;
	private static Runnable mQuitRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				_Quit = true;

				// For example, a launch at 1000 and a last pause at 1060 send a launch event with
				// duration 60. It also clears the launch GUID so the next resume creates a new
				// one.
				int duration = _PossibleQuitTime - _LaunchTime;
				if (duration < 1) {
				} else {
					StatCommon._LaunchGuid = null;
					HashMap<String, Object> params = new HashMap<String, Object>();
					String launchTime = String.valueOf(_LaunchTime);
					String du = String.valueOf(duration);
					params.put("launch_time", launchTime);
					params.put("duration", du);
					EventSender.getInstance().send("launch", params,
							StatCommon._RealTimeSendMode);
				}
			} catch (Exception e) {
			}

		}

	};

	public static void onStart(Context context) {
		try {
			init(context);
			_Inited = true;
			_Quit = false;

			onMfwStart();
		} catch (Exception e) {
		}

	}

	/**
	 * This takes effect only before the first onStart, so the send mode cannot change mid-session.
	 */
	public static void setSendMode(boolean realtimeMode) {
		if (_Inited == false) {
			StatCommon._RealTimeSendMode = realtimeMode;
		}
	}

	private static void init(Context context) {
		StatCommon._Context = context;

		// Flushes cached events for both send modes before the new session's events.
		EventSender.getInstance().sendCache(false);
		EventSender.getInstance().sendCache(true);
	}

	private static void onMfwStart() {
		try {
			_LaunchTime = ((int) (System.currentTimeMillis() / 1000));

			sendDeviceInfo();
		} catch (Exception e) {
		}
	}

	public static void onResume(Context context) {
		try {
			MobclickAgent.onResume(context);
			_IntoPage = true;
			_IntoPageTime = (int) (System.currentTimeMillis() / 1000);

			// A resume after the quit runnable has fired starts a new session at this page's entry
			// time.
			if (_Quit == true) {
				_LaunchTime = _IntoPageTime;
				_Quit = false;
			}

			// Removing the pending quit check keeps the session going when another page resumes
			// within five seconds.
			mQuitHandler.removeCallbacks(mQuitRunnable);

			if (TextUtils.isEmpty(StatCommon._LaunchGuid)) {
				StatCommon._LaunchGuid = UUID.randomUUID().toString();
			}
		} catch (Exception e) {
		}
	}

	public static void onPause(Context context) {
		try {
			MobclickAgent.onPause(context);
			if (_IntoPage == false) {
				MfwLog.e("mfwclick", "you should call onResume() first before calling onPause()");
			}
			
			int quitTime = (int) (System.currentTimeMillis() / 1000);
			int duration = quitTime - _IntoPageTime;
			// Visits shorter than one second send no page event and schedule no quit check.
			if (duration < 1) {
			} else {
				String name = context.getClass().getName();
				HashMap<String, Object> params = new HashMap<String, Object>();
				String start = String.valueOf(_IntoPageTime);
				String du = String.valueOf(duration);

				params.put("start", start);
				params.put("name", name);
				params.put("duration", du);

				EventSender.getInstance().send("page", params,
						StatCommon._RealTimeSendMode);

				_PossibleQuitTime = quitTime;
				startQuitJudger();
			}
		} catch (Exception e) {
		}
	}

	private static void startQuitJudger() {
		try {
			mQuitHandler.postDelayed(mQuitRunnable, QUIT_TIME);
		} catch (Exception e) {
		}
	}

	private static void sendDeviceInfo() {
		try {
			SharedPreferences pref = StatCommon._Context.getSharedPreferences(
					"mfwclick_pref", Context.MODE_PRIVATE);

			// The send_deviceinfo preference flag is set after the first send, so device info goes
			// out only once per app data.
			boolean sendDeviceInfo = pref.getBoolean(
					"send_deviceinfo", false);
			if (sendDeviceInfo == false) {
				String timeZone = TimeZone.getDefault().getDisplayName(
						Locale.ENGLISH);
				String country = Locale.getDefault().getCountry();
				String language = Locale.getDefault().getLanguage();
				String sysVersion = Build.VERSION.RELEASE;
				String deviceModel = Build.MODEL;
				String udid = "";

				HashMap<String, Object> params = new HashMap<String, Object>();

				params.put("time_zone", timeZone);
				params.put("country_code", country);
				params.put("language_code", language);
				params.put("sys_ver", sysVersion);
				params.put("device_model", deviceModel);
				params.put("device_id", udid);
				params.put("first", "1");

				EventSender.getInstance().send("device", params,
						StatCommon._RealTimeSendMode);

				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("send_deviceinfo", true);
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setEvent(Context context, EventModel eventModel) {
		try {
			// Umeng and TalkingData get the event only with non-empty public params. EventSender
			// gets it only with non-empty all-params. A null eventModel ends in the swallowed
			// exception.
			if(eventModel.getPublicParams() != null && !eventModel.getPublicParams().isEmpty()) {
				MobclickAgent.onEvent(context, eventModel.getEventCode(), eventModel.getPublicParams());
				TCAgent.onEvent(context, eventModel.getEventCode(), null, eventModel.getPublicParams());
			}
			if(eventModel.getAllParams() != null && !eventModel.getAllParams().isEmpty())
				EventSender.getInstance().send(eventModel.getEventCode(), eventModel.getAllParams(), StatCommon._RealTimeSendMode);
		} catch (Exception e) {
		}
	}
	
	public static void setCachePath(String cacheDir) {
		// Sets where DataCache stores events that are not yet sent.
		DataCache.setDATA_CACHE_DIRECTORY(cacheDir);
	}
}
