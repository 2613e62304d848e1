package com.calterio.voiceguide.utility.helper;

/**
 * String helpers; see com.calterio.base.utils.StringUtils.
 */
public class StringUtils {

	public static String md5(String value) {
		return com.calterio.base.utils.StringUtils.md5(value);
	}
}
