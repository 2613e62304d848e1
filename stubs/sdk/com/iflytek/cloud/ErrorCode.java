// Stand-in for iFlytek's com.iflytek.cloud.ErrorCode (vendor SDK, not fetchable).
package com.iflytek.cloud;

public class ErrorCode {

	public static final int SUCCESS = 0;
	/** Nothing was spoken. */
	public static final int MSP_ERROR_NO_DATA = 10118;
}
