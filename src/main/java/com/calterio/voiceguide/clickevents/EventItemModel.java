/*
 * Holds a click-event key and value, and decides by reflection whether the key is public.
 */
package com.calterio.voiceguide.clickevents;

import com.calterio.voiceguide.annotation.EventFieldsAnnotation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * One param of a click event. It is public when the ClickEventCommon constant whose value is the
 * key carries EventFieldsAnnotation(isPublic = true); any other key is private.
 */
public class EventItemModel {
	private String key;
	private String value;

	public EventItemModel(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public boolean isPublic() {
		// Scans ClickEventCommon's declared fields on every call. Only static String fields that
		// carry the annotation are compared, and the first one whose value equals key decides the
		// result.
		for (Field field : ClickEventCommon.class.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
				continue;
			}
			EventFieldsAnnotation annotation = field.getAnnotation(EventFieldsAnnotation.class);
			if (annotation == null) {
				continue;
			}
			try {
				// field.get(null) reads the static value; an inaccessible field throws
				// IllegalAccessException, is skipped, and the scan goes on.
				Object constant = field.get(null);
				if (constant != null && constant.equals(key)) {
					return annotation.isPublic();
				}
			} catch (IllegalAccessException e) {
			}
		}
		return false;
	}
}
