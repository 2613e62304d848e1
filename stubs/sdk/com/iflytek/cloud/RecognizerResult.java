// Stand-in for iFlytek's com.iflytek.cloud.RecognizerResult (vendor SDK, not fetchable): one
// recognition result in iFlytek's JSON format.
package com.iflytek.cloud;

public class RecognizerResult {

	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
