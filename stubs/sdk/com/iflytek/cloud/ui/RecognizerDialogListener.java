// Stand-in for iFlytek's com.iflytek.cloud.ui.RecognizerDialogListener (vendor SDK, not fetchable).
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {

	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);
}
