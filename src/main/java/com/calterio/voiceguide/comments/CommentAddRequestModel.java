/*
 * Sends a package id and message text to the server; the reply is checked only for an error,
 * through the base class.
 */
package com.calterio.voiceguide.comments;

import com.calterio.voiceguide.data.request.model.BaseRequestModel;

import java.util.HashMap;

/**
 * Posts a message to a package's message board (pkg_comment_add.php); only success or failure is read.
 */
public class CommentAddRequestModel extends BaseRequestModel {
	private String mPkgId;
	private String mContent;

	public CommentAddRequestModel(String pkgId, String content) {
		mPkgId = pkgId;
		mContent = content;
	}

	@Override
	protected String getCategoryName() {
		return "pkg_comment_add.php";
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		// Null values go out as empty strings, so neither the request nor getCacheKey ever holds a
		// null value.
		params.put("pkg_id", mPkgId == null ? "" : mPkgId);
		params.put("content", mContent == null ? "" : mContent);
	}
}
