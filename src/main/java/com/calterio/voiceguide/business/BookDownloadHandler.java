/*
 * Handler whose switch on the controller's EVENT_UPDATA and EVENT_DELETE codes takes no action for
 * any message.
 */
package com.calterio.voiceguide.business;

import android.os.Handler;
import android.os.Message;

public class BookDownloadHandler extends Handler{

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case BookDownloadController.EVENT_UPDATA:
			break;
		case BookDownloadController.EVENT_DELETE:
			break;
		}
	}
}
