// Stand-in for iFlytek's com.iflytek.cloud.InitListener (vendor SDK, not fetchable).
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}
