/*
 * Runtime-retained type annotation holding one string; EnumUtils.safeParse reads it as the
 * fallback enum constant's name.
 */
package com.fenrofen.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DefaultValue {
	String value();
}
