package com.calterio.voiceguide.utility.net;

import java.io.Serializable;

/**
 * What DownloadTask fetches and where it puts it; saved beside the partial file to resume.
 */
public class DownloadInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private String targetPath;
	private String targetFile;
	private String tmpPath;
	private long downloadSize;
	private long totalSize;

	/**
	 * @param targetFile the file name in targetPath; the partial file is tmpPath/targetFile.download
	 */
	public DownloadInfo(String url, String targetPath, String targetFile, String tmpPath) {
		this.url = url;
		this.targetPath = targetPath;
		this.targetFile = targetFile;
		this.tmpPath = tmpPath;
	}

	public String getUrl() {
		return url;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public String getTargetFile() {
		return targetFile;
	}

	public String getTmpPath() {
		return tmpPath;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
}
