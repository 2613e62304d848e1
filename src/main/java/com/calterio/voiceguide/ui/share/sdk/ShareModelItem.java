/*
 * A plain holder of five share strings, all null until set; nothing is checked or given a default,
 * so ShareEvent passes whatever is here, null included, to the share panel.
 */
package com.calterio.voiceguide.ui.share.sdk;

/**
 * What one share carries; ShareEvent copies it into the share panel.
 */
public class ShareModelItem {

	private String title;
	private String titleUrl;
	private String text;
	private String wxUrl;
	private String remoteImage;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The link of the shared page.
	 */
	public String getWxUrl() {
		return wxUrl;
	}

	public void setWxUrl(String wxUrl) {
		this.wxUrl = wxUrl;
	}

	/**
	 * The URL of the image to share.
	 */
	public String getRemoteImage() {
		return remoteImage;
	}

	public void setRemoteImage(String remoteImage) {
		this.remoteImage = remoteImage;
	}
}
