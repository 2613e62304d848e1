// Stand-in for iFlytek's speech dictation dialog com.iflytek.cloud.ui.RecognizerDialog (vendor
// SDK, not fetchable). There is no microphone: the run says what the user "speaks" with
// RecognizerDialog.setSpokenText(text) (kept until changed; null clears it). show() then posts to
// the main thread one onResult(result, true) whose result string is in iFlytek's format, e.g.
// {"sn":1,"ls":true,"ws":[{"cw":[{"w":"where "}]},{"cw":[{"w":"is"}]}]} (the words joined give the
// text back). With no text set it posts onError(SpeechError MSP_ERROR_NO_DATA) instead.
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class RecognizerDialog {

	private static volatile String spokenText;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HashMap<String, String> params = new HashMap<String, String>();
	private RecognizerDialogListener listener;

	/** What the next recognitions hear; null or empty means silence. */
	public static void setSpokenText(String text) {
		spokenText = text;
	}

	public RecognizerDialog(Context context, final InitListener initListener) {
		if (initListener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					initListener.onInit(ErrorCode.SUCCESS);
				}
			});
		}
	}

	/**
	 * Stored but never read, so unlike in iFlytek's dialog these parameters change nothing here.
	 */
	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows no window and gives a single final result; iFlytek's dialog listens on the microphone
	 * and can send several partial results first.
	 */
	public void show() {
		final RecognizerDialogListener l = listener;
		final String text = spokenText;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (l == null) {
					return;
				}
				if (text == null || text.length() == 0) {
					l.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
				} else {
					l.onResult(new RecognizerResult(toResultJson(text)), true);
				}
			}
		});
	}

	private static String toResultJson(String text) {
		try {
			JSONArray ws = new JSONArray();
			// one word per piece; the spaces stay on the words, so joining them gives the text back
			for (String word : text.split("(?<=\\s)")) {
				JSONObject cw = new JSONObject().put("w", word);
				ws.put(new JSONObject().put("cw", new JSONArray().put(cw)));
			}
			return new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
