// Stand-in for iFlytek's com.iflytek.cloud.SpeechConstant (vendor SDK, not fetchable): the parameter keys the app sets.
package com.iflytek.cloud;

public class SpeechConstant {

	public static final String CLOUD_GRAMMAR = "cloud_grammar";
	public static final String DOMAIN = "domain";
	public static final String SAMPLE_RATE = "sample_rate";
}
