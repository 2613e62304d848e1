package com.calterio.voiceguide.utility.file;

/**
 * Unzips with com.calterio.base.utils.ZipFileHandler and reports to a two-method listener.
 */
public class ZipFileHandler {

	public enum ZipType {
		Zip, Unzip
	}

	public interface ZipFileListener {
		void onStart(ZipType type, String filePath);

		void onFinished(ZipType type, String destFolder);
	}

	private ZipFileListener listener;

	public void setZipFileListener(ZipFileListener l) {
		listener = l;
	}

	public void unzipFile(String srcZipFile, String destFolder) throws Exception {
		com.calterio.base.utils.ZipFileHandler handler = new com.calterio.base.utils.ZipFileHandler();
		handler.setZipFileListener(new com.calterio.base.utils.ZipFileHandler.ZipFileListener() {
			@Override
			public void onStart(com.calterio.base.utils.ZipFileHandler.ZipType type, String srcFilePath,
					String desFilePath, Object tag) {
				if (listener != null) {
					listener.onStart(ZipType.valueOf(type.name()), srcFilePath);
				}
			}

			@Override
			public void onFinished(com.calterio.base.utils.ZipFileHandler.ZipType type, String srcFilePath,
					String desFilePath, Object tag) {
				if (listener != null) {
					listener.onFinished(ZipType.valueOf(type.name()), desFilePath);
				}
			}

			@Override
			public void onException(Object tag) {
			}
		});
		handler.unzipFile(srcZipFile, destFolder);
	}
}
