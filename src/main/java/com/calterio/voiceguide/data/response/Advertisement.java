/*
 * Reads an advertisement's subject and link from the "message" object that the ResponseData
 * constructor passes to processJsonMessage.
 */
package com.calterio.voiceguide.data.response;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public final class Advertisement extends ResponseData {	

	private String subject ;
	private URI url ;
	
	public Advertisement(String data) throws ResponseDataException {
		super(data);
	}
	
	public String getSubject() {
		return subject;
	}

	public URI getUrl() {
		return url;
	}

	@Override
	protected void processJsonMessage(JSONObject jsonObject) throws JSONException {
		try {
			// The url is parsed before subject, so a malformed url fails first. Its
			// URISyntaxException becomes a JSONException, which ResponseData wraps into a
			// ResponseDataException.
			this.url = new URI(jsonObject.getString("url")) ;
			this.subject = jsonObject.getString("subject") ;
		} catch (URISyntaxException e) {
			throw new JSONException("Advertisement url format error") ;
		}
	}
	
}
