/*
 * Builds a single HTTP request, either a POST with a UTF-8 form body or a plain GET, and runs it
 * with configurable connect and read timeouts. Each execute call creates a new DefaultHttpClient
 * from the current timeout values. It returns the response body as a string or as bytes, whatever
 * the status code.
 */
package com.calterio.voiceguide.utility.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHandler {

	/**
	 * Records which constructor built the request.
	 */
	public static enum HttpType { POST, GET }

	private HttpUriRequest request;
	private HttpType reqType;
	/**
	 * Both default to 15000 ms. The first is the connect timeout and the second the socket read
	 * timeout.
	 */
	private int timeout_connection = 15 * 1000;
	private int timeout_data = 15 * 1000;

	/**
	 * A null map sends a POST with no body.
	 */
	public HttpHandler(URI uri, Map<String, String> args) throws UnsupportedEncodingException {
		HttpPost req = new HttpPost(uri);
		reqType = HttpType.POST;
		if (args != null){
			ArrayList<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
			Iterator<Entry<String, String>> ite = args.entrySet().iterator();
			while (ite.hasNext()){
				Entry<String, String> e = ite.next();
				String k = e.getKey();
				String v = e.getValue();
				parms.add(new BasicNameValuePair(k,v));
			}
			// Each map entry becomes one name=value pair, percent-encoded as UTF-8.
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(parms,"UTF-8");
			req.setEntity(e);
		}
		request = req;
	}

	public HttpHandler(URI uri) {
		request = new HttpGet(uri);
		reqType = HttpType.GET;
	}

	/**
	 * The timeouts are read only in sendRequest, so a change applies to any later execute call.
	 */
	public void setTimeoutConnection(int msc) {
		timeout_connection = msc;
	}

	public void setTimeoutData(int msc) {
		timeout_data = msc;
	}

	public HttpType getRequestType() {
		return reqType;
	}

	/**
	 * EntityUtils takes the charset from the Content-Type header and falls back to ISO-8859-1.
	 */
	public String executeStringResponse() throws IOException {
		HttpResponse res = sendRequest();
		return EntityUtils.toString(res.getEntity());
	}

	/**
	 * The whole body is read into memory in 2048-byte chunks.
	 */
	public byte[] executeByteResponse() throws IOException {
		HttpResponse response = sendRequest();
		BufferedInputStream bufferedInput = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bufferedInput = new BufferedInputStream(response.getEntity().getContent());
			int buffer_size = 2 * 1024;
			byte[] buffer = new byte[buffer_size];
			int offset = -1;
			while ((offset = bufferedInput.read(buffer)) != -1){
				baos.write(buffer, 0, offset);
			}
			return baos.toByteArray();

		} catch (IOException e) {
			throw e;
		} finally {
			if (baos != null) baos.close();
			if (bufferedInput != null) bufferedInput.close();
		}
	}

	private HttpResponse sendRequest() throws IOException {
		HttpParams mHttpParams = new BasicHttpParams();
		HttpConnectionParams
				.setConnectionTimeout(mHttpParams, timeout_connection);
		HttpConnectionParams.setSoTimeout(mHttpParams, timeout_data);

		// A fresh client is built on each call so the current timeout values apply.
		HttpClient mHttpClient = new DefaultHttpClient(mHttpParams);
		return mHttpClient.execute(request);
	}
}
