package com.calterio.voiceguide.ui.share.sdk;

/**
 * Outcome of ShareEvent.share(Context, ShareModelItem, ShareEventListener).
 */
public interface ShareEventListener {

	/**
	 * @param type the status: ShareEvent.STATUS_SUCCESS, STATUS_FAILED or STATUS_CANCELED
	 * @param errorMsg the error text, "" unless failed
	 * @param channelId the channel the share went to (ShareEvent.getChannel)
	 */
	void onShareEnd(int type, String errorMsg, int channelId);
}
