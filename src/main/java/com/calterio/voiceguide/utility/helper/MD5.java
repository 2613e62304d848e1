package com.calterio.voiceguide.utility.helper;

/**
 * MD5 digest of a string; see com.calterio.base.utils.MD5.
 */
public class MD5 {

	public String getMD5ofStr(String inbuf) {
		return new com.calterio.base.utils.MD5().getMD5ofStr(inbuf);
	}
}
