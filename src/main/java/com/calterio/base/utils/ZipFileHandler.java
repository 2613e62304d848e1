/*
 * Extracts a zip archive into a target directory and reports start and finish to an optional
 * ZipFileListener, along with a caller-set tag. Entries are streamed one at a time through a 2 KB
 * buffer. Directory entries are created; file entries get their parent directories created and are
 * copied out. Entries that resolve outside the target are skipped. I/O errors propagate to the
 * caller, and onFinished is reached only when every entry was processed.
 */
package com.calterio.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * @file ZipFileHandler
 * @brief 提供zip解压缩功能的工具类
 */
public final class ZipFileHandler {
	/**  ZipType :
	 * zip压缩   解压缩
	 */
	public enum ZipType{Zip, Unzip}
	/**
	 * 回调监听器
	 * 每个方法的参数：
	 *    ZipType:当前进行的操作
	 *     srcFilePath:源目录
	 *     desFilePath:目标目录
	 *     tag:用户的标记
	 */
	public interface ZipFileListener{
		void onStart(ZipType type, String srcFilePath, String desFilePath, Object tag);
		void onFinished(ZipType type, String srcFilePath, String desFilePath, Object tag);
		void onException(Object tag);
	}

	private ZipFileListener listener;
	private Object mTag;
	public void setTag(Object tag){ mTag = tag; }
	public Object getTag(){ return mTag; }
	public void setZipFileListener(ZipFileListener l) {
		listener = l;
	};
	
	public void unzipFile(String srcZipFile, String desPath) throws FileNotFoundException, IOException{
		if( listener != null ) {
			listener.onStart(ZipType.Unzip, srcZipFile, desPath, mTag);
		}
		ZipInputStream zipIn = null;
		try {
			zipIn = new ZipInputStream(new FileInputStream(srcZipFile));
		} catch (FileNotFoundException e1) {
			if (zipIn != null)
				zipIn.close();
			throw e1;
		}
		// The trailing separator keeps a sibling such as /data/out2 from passing the check for the
		// target /data/out.
		String desCanonicalPath = new File(desPath).getCanonicalPath() + File.separator;
		byte[] osBuffer = new byte[2048];
		while (true) {
			ZipEntry ze = null;
			try {
				ze = zipIn.getNextEntry();
			} catch (IOException e1) {
				zipIn.close();
				zipIn = null;
				throw e1;
			}
			if (ze == null)
				break;
			// Entry names are joined to desPath as given, so names containing .. are stopped only
			// by the canonical check below.
			File zfile = new File(desPath + "/" + ze.getName());
			// skip entries that would be written outside the target directory
			if (!zfile.getCanonicalPath().startsWith(desCanonicalPath)) {
				zipIn.closeEntry();
				continue;
			}
			File fpath = new File(zfile.getParentFile().getPath());
		
			if (ze.isDirectory()) {
				if (!zfile.exists())
					zfile.mkdirs();
				zipIn.closeEntry();
			} else {
				if( !fpath.exists() ) {
					fpath.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(zfile);
				try {
					while (true) {
						// read returns -1 at the end of the current entry, not at the end of the
						// archive.
						int count = zipIn.read(osBuffer);
						if (count == -1)
							break;
						fos.write(osBuffer, 0, count);
					}
				} catch (IOException e) {
					throw e;
				} finally {
					// The entry and the output file are both closed even when copying throws.
					zipIn.closeEntry();
					fos.close();
				}
			}
		}
		zipIn.close();
		if( listener != null ) {
			listener.onFinished(ZipType.Unzip, srcZipFile, desPath, mTag);
		}
	}
}
