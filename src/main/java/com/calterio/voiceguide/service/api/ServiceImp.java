/*
 * A singleton that turns each legacy call into one blocking HTTP POST. The public methods name the
 * endpoint and wrap the answer text in ResponseData, ShareList or PkgList. post encodes the signed
 * request as the form field r, while upLoadVoiceFile builds a multipart body instead, and both
 * hand their bytes to send. Network and encoding failures reach callers as ServiceException; the
 * answer wrappers may throw ResponseDataException.
 */
package com.calterio.voiceguide.service.api;

import com.calterio.base.common.MfwCommon;
import com.calterio.voiceguide.data.request.GetKeyCode;
import com.calterio.voiceguide.data.request.GetPackage;
import com.calterio.voiceguide.data.request.Invite;
import com.calterio.voiceguide.data.request.License;
import com.calterio.voiceguide.data.request.RecordItem;
import com.calterio.voiceguide.data.request.RequestData;
import com.calterio.voiceguide.data.request.VoteAndFav;
import com.calterio.voiceguide.data.response.PkgList;
import com.calterio.voiceguide.data.response.ResponseData;
import com.calterio.voiceguide.data.response.ResponseDataException;
import com.calterio.voiceguide.data.response.ShareList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.json.JSONException;

/**
 * The legacy signed API. Each call POSTs the form field r = {"data":{...},"sign":md5(data+key)} to
 * legacy_root + the call's name and reads the {"data":{"ret","message"}} answer.
 */
public final class ServiceImp {
	private static final String DEFAULT_ROOT = "http://m.travelguide.example/voiceguide/api/";
	private static final String SIGN_KEY = "voiceguide_legacy_key";
	/**
	 * Used for both the connect and the read timeout, in milliseconds, so each phase of a call can
	 * block for about 15 s.
	 */
	private static final int TIMEOUT = 15000;

	private static ServiceImp mInstance;

	/**
	 * Created lazily under the class lock; the private constructor means no other instance can be
	 * made.
	 */
	public static synchronized ServiceImp getInstance() {
		if (mInstance == null) {
			mInstance = new ServiceImp();
		}
		return mInstance;
	}

	private ServiceImp() {
	}

	public ResponseData verifyLicense(License license) throws ServiceException, ResponseDataException {
		return new ResponseData(post("verify_license", license));
	}

	public boolean vote(VoteAndFav vote) throws ServiceException, ResponseDataException {
		// As with invite and getKeycode, only the ret flag reaches the caller; the answer's
		// message text is not returned.
		return new ResponseData(post("vote", vote)).getRet();
	}

	public boolean invite(Invite invite) throws ServiceException, ResponseDataException {
		return new ResponseData(post("invite", invite)).getRet();
	}

	public boolean getKeycode(GetKeyCode request) throws ServiceException, ResponseDataException {
		return new ResponseData(post("get_keycode", request)).getRet();
	}

	public ShareList getShareList(RequestData request) throws ServiceException, ResponseDataException {
		return new ShareList(post("share_list", request));
	}

	public PkgList getPackageList(GetPackage request) throws ServiceException, ResponseDataException {
		return new PkgList(post("package_list", request));
	}

	/**
	 * Uploads the audio file as multipart field "file" (named fileName) beside the signed field r,
	 * and returns the answer's text.
	 */
	public String upLoadVoiceFile(RequestData request, String fileName, File file) throws ServiceException {
		try {
			// The millisecond clock makes the boundary differ between uploads; for example, at
			// 12345 ms it would be "----voiceguide12345".
			String boundary = "----voiceguide" + System.currentTimeMillis();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Each part begins with "--" plus the boundary, and its headers end with a blank line;
			// the r part carries the same signed JSON as post, but not URL-encoded, because
			// multipart needs no URL encoding.
			String head = "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"r\"\r\n\r\n"
					+ request.toJsonObject(SIGN_KEY).toString() + "\r\n"
					+ "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n";
			body.write(head.getBytes("UTF-8"));
			// The whole file is read into memory, so the body is the size of the file plus the
			// headers.
			body.write(Files.readAllBytes(file.toPath()));
			// The closing delimiter adds "--" after the boundary, which ends the multipart body.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			// The header gives the boundary without the leading "--" that each delimiter line
			// adds.
			return send("upload_voice", "multipart/form-data; boundary=" + boundary, body.toByteArray());
		} catch (IOException e) {
			throw new ServiceException("upload failed: " + e.getMessage(), e);
		} catch (JSONException e) {
			throw new ServiceException("bad request data: " + e.getMessage(), e);
		}
	}

	public boolean postRecordItem(RecordItem item) throws ServiceException {
		try {
			return new ResponseData(post("post_record", item)).getRet();
		} catch (ResponseDataException e) {
			// Wrapped so that postRecordItem declares only ServiceException, unlike the other
			// calls.
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private String post(String name, RequestData request) throws ServiceException {
		try {
			// The JSON is URL-encoded because it travels as a form value; a & or = inside it would
			// otherwise split the field.
			String form = "r=" + URLEncoder.encode(request.toJsonObject(SIGN_KEY).toString(), "UTF-8");
			return send(name, "application/x-www-form-urlencoded; charset=UTF-8", form.getBytes("UTF-8"));
		} catch (JSONException e) {
			throw new ServiceException("bad request data: " + e.getMessage(), e);
		} catch (IOException e) {
			// Only encoding failures can arrive here, because send turns its own I/O errors into
			// ServiceException.
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private String send(String name, String contentType, byte[] body) throws ServiceException {
		// Read on every call and falls back to DEFAULT_ROOT when unset; the name is appended
		// directly, so the root needs its trailing slash.
		String root = MfwCommon.getProperty("legacy_root", DEFAULT_ROOT);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(root + name).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			// The body must be fully written and the stream closed before getResponseCode, which
			// sends the request and waits for the status.
			out.close();
			int code = conn.getResponseCode();
			// Any status outside 2xx fails; for example, 404 becomes "HTTP 404 from " plus the
			// URL. This ServiceException is not an IOException, so it passes the catch below
			// unchanged.
			if (code < 200 || code >= 300) {
				throw new ServiceException("HTTP " + code + " from " + root + name);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				answer.write(buffer, 0, n);
			}
			in.close();
			// The answer is decoded as UTF-8, whatever charset the server declares.
			return answer.toString("UTF-8");
		} catch (IOException e) {
			throw new ServiceException("cannot reach " + root + name + ": " + e.getMessage(), e);
		} finally {
			// Runs on success and on both failure paths, so the connection is released every time.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
