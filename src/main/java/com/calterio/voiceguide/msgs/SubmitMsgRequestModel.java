/*
 * Posts one user message to msg_submit.php, with the content and an optional staff id as the only
 * parameters.
 */
package com.calterio.voiceguide.msgs;

import com.calterio.voiceguide.data.request.model.BaseRequestModel;

import java.util.HashMap;

/**
 * Sends a message of the user, optionally to a staff member.
 */
public class SubmitMsgRequestModel extends BaseRequestModel {
	private String mContent;
	private String mStaffId;

	public SubmitMsgRequestModel(String content, String staffId) {
		mContent = content;
		mStaffId = staffId;
	}

	public String getContent() {
		return mContent;
	}

	@Override
	protected String getCategoryName() {
		return "msg_submit.php";
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("msg_content", mContent == null ? "" : mContent);
		// A null staff id is sent as "" so the key is always present; the content follows the same
		// rule.
		params.put("staff_id", mStaffId == null ? "" : mStaffId);
	}
}
