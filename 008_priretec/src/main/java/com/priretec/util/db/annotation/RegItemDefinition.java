/*
 * Declares a type-level annotation kept at runtime for reflection; unset elements default to an
 * empty query prefix, caching enabled, and DefaultKeepAssistent.
 */
package com.priretec.util.db.annotation;

import com.priretec.util.DefaultKeepAssistent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface RegItemDefinition {
	String queryPrefix() default "";
	boolean useCache() default true;
	Class<?> assistent() default DefaultKeepAssistent.class;
}
