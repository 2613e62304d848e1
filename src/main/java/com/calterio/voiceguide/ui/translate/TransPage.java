/*
 * Static helpers that call a remote translation web service over HTTP GET. trans sends the text
 * with source and target language codes and returns the response body as bytes. The two speak
 * methods download audio, either for text and a language or from a ready-made URL, and write it
 * over one fixed cache file. readStream is the buffer copy all three methods share.
 */
package com.calterio.voiceguide.ui.translate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TransPage {
	/**
	 * The text is URL-encoded with the platform default charset, while the language codes are
	 * appended as given and must already be URL-safe.
	 */
	public static ByteArrayOutputStream trans(String tobetranslated,
			String fromLang, String toLang) throws Exception {
		String uri = "http://api.microsofttranslator.com/V2/Ajax.svc/Translate?appId="
				+ "YOUR_MICROSOFT_APP_ID"
				+ "&text="
				+ URLEncoder.encode(tobetranslated)
				+ "&from="
				+ fromLang
				+ "&to=" + toLang;
		URL url = new URL(uri);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		// The 10-second limit applies only to establishing the connection.
		conn.setConnectTimeout(10000);
		conn.connect();
		int code = conn.getResponseCode();
		ByteArrayOutputStream outstream = null;
		// Any status other than 200 leaves the result null, so callers must check it before use.
		if (code == 200) {
			InputStream inStream = conn.getInputStream();
			outstream = readStream(inStream);
		}
		return outstream;
	}

	/**
	 * Reads in 1 KB chunks until read returns -1; for example, 2500 bytes arrive as 1024, 1024 and
	 * 452. Closing a ByteArrayOutputStream has no effect, so toByteArray still works afterwards.
	 */
	public static ByteArrayOutputStream readStream(InputStream inStream)
			throws Exception {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inStream.read(buffer)) != -1) {
			outstream.write(buffer, 0, len);
		}
		outstream.close();
		inStream.close();
		return outstream;
	}

	/**
	 * Returns true only on HTTP 200, after the audio has been written to the cache file.
	 */
	public static boolean speak(String tobetranslated, String toLang)
			throws Exception {
		String uri = "http://api.microsofttranslator.com/v2/Http.svc/Speak?appId="
				+ "YOUR_MICROSOFT_APP_ID"
				+ "&text="
				+ URLEncoder.encode(tobetranslated) + "&language=" + toLang;
		URL url = new URL(uri);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.connect();
		int code = conn.getResponseCode();
		if (code == 200) {
			InputStream inStream = conn.getInputStream();
			byte[] audio = readStream(inStream).toByteArray();
			if (audio != null) {
				// 音频文件
				File cacheVoice = new File("/sdcard/mfo/voiceguide/cache",
						"trans.cache");
				// 如果存在则删除
				if (cacheVoice.exists()) {
					// Deleting first means createNewFile starts from an empty file.
					cacheVoice.delete();
				}
				cacheVoice.createNewFile();
				// 从字节数组写到文件
				FileOutputStream fileOutput = null;
				try {
					fileOutput = new FileOutputStream(cacheVoice);
					fileOutput.write(audio);
				} catch (Exception e) {
					// The exception is rethrown to the caller, and finally still closes the
					// stream.
					throw e;
				} finally {
					if (fileOutput != null) {
						fileOutput.close();
					}
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Takes a complete request URL from the caller and otherwise behaves like the other speak
	 * method.
	 */
	public static boolean speak(String uri)
			throws Exception {
		URL url = new URL(uri);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.connect();
		int code = conn.getResponseCode();
		if (code == 200) {
			InputStream inStream = conn.getInputStream();
			byte[] audio = readStream(inStream).toByteArray();
			if (audio != null) {
				// 音频文件
				File cacheVoice = new File("/sdcard/mfo/voiceguide/cache",
						"trans.cache");
				// 如果存在则删除
				if (cacheVoice.exists()) {
					cacheVoice.delete();
				}
				// Creates the cache directory when it is missing, before the file is created.
				cacheVoice.getParentFile().mkdirs();
				cacheVoice.createNewFile();
				// 从字节数组写到文件
				FileOutputStream fileOutput = null;
				try {
					fileOutput = new FileOutputStream(cacheVoice);
					fileOutput.write(audio);
				} catch (Exception e) {
					throw e;
				} finally {
					if (fileOutput != null) {
						fileOutput.close();
					}
				}
				return true;
			}
		}
		return false;
	}
}
