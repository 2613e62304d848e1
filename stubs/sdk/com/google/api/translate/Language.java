// Stand-in for google-api-translate-java's com.google.api.translate.Language (the library is not
// served): the languages the app offers; toString() is the code the translation server takes.
package com.google.api.translate;

public enum Language {
	/**
	 * Code zh; the library's CHINESE_SIMPLIFIED gives zh-CN.
	 */
	CHINESE_SIMPLIFIED("zh"),
	ENGLISH("en"),
	JAPANESE("ja"),
	KOREAN("ko"),
	FRENCH("fr"),
	GERMAN("de"),
	SPANISH("es"),
	RUSSIAN("ru"),
	THAI("th");

	private final String code;

	Language(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
