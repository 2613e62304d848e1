/*
 * Serves a request from the local cache instead of the network. deal looks up the model's cache
 * key through DbManager, then tells the task listener either that the request completed, with the
 * cached text as UTF-8 bytes, or that it failed.
 */
package com.calterio.voiceguide.data.request;

import android.text.TextUtils;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.engine.DataRequestTask.DataRequestTaskException;
import com.calterio.voiceguide.data.request.model.BaseRequestModel;
import com.calterio.voiceguide.db.DbManager;

public class CacheRequestTask extends DataRequestTask {
	private byte[] mResponseData;

	@Override
	public void deal() {
		mTaskException = null;
		// Each miss ends in the failure report below: a model that is not a BaseRequestModel, an
		// empty or missing cache entry, or any exception thrown along the way.
		try {
			if (this.getModel() instanceof BaseRequestModel) {
				String cacheKey = ((BaseRequestModel) getModel()).getCacheKey();
				String cacheJson = DbManager.getInstance().getCache(cacheKey);
				if (!TextUtils.isEmpty(cacheJson)) {
					mResponseData = cacheJson.getBytes("UTF-8");
					mTaskListener.onRequestComplete(this);
					return;
				}
			}
		}  catch (Exception e) {

		}
		mTaskException = new DataRequestTaskException("can not load cache info");
		mTaskListener.onRequestException(this);
	}

	@Override
	public byte[] getResponse() {
		return mResponseData;
	}

	@Override
	public void setResponse(byte[] data) {
	}

}
