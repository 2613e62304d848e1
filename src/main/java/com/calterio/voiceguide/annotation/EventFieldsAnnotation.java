/*
 * Declares a field annotation that is kept at run time, so EventItemModel can find it with
 * getAnnotation.
 */
package com.calterio.voiceguide.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an event key constant or a trigger model field: its key and whether it is a public param.
 * Read by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EventFieldsAnnotation {
	String key() default "";

	/**
	 * It has no default, so every use must set it.
	 */
	boolean isPublic();
}
