/*
 * Describes a downloadable package from a service reply: its link, byte size and a download value,
 * plus a type code supplied by the caller. The ResponseData constructor fills the fields through
 * processJsonMessage. The type is assigned only after super returns, so it is still null during
 * parsing. toString picks its layout from the type code.
 */
package com.calterio.voiceguide.data.response;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ArchiveInfo extends ResponseData {	

	private URI uri ;
	private long fileSize;
	private String type;
	private String download ;
	
	public ArchiveInfo(String data, String typeOfArchiveInfo) throws ResponseDataException {
		super(data);
		type = typeOfArchiveInfo;
	}
	
	public String type(){
		return type;
	}
	
	public URI getUri(){
		return uri;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getDownload() {
		return download;
	}
	
	@Override
	protected void processJsonMessage(JSONObject jsonObject)
			throws JSONException {
		try {
			this.uri = new URI(jsonObject.getString("url"));
			// get().toString() accepts the size as a JSON number or as digit text, so 1048576 and
			// "1048576" both yield 1048576L.
			this.fileSize = Long.parseLong(jsonObject.get("filesize").toString());
			this.download = jsonObject.getString("download");
		} catch (URISyntaxException e) {
			throw new JSONException("URL format error on downloaded package info");
		} catch (NumberFormatException e){
			throw new JSONException("File size number format error on downloaded package info");
		}
	}

	public String toString(){
		// Code "0" prints the package details, "1" prints only the ret flag, and any other code
		// prints a type error marker.
		if(type.equals("0")){
			return String.format("[Response][ArchiveInfo][uri=%s,file size=%d,download=%s]", 
					uri, fileSize, download);
		}else if(type.equals("1")){
			return String.format("[Response][ArchiveInfo][ret=%s]", ret);
		}else {
			return "[Response][ArchiveInfo][type error]";
		}
	}

}
