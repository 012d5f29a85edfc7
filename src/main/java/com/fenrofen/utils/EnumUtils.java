package com.fenrofen.utils;

import java.util.Locale;

/**
 * Externalization of some utility methods for Enums
 */
public class EnumUtils {

	/**
	 * Safe enum parser
	 */
	public static <T extends Enum<T>> T safeParse(Class<T> enumClass, String value) {
		// Upper-casing uses Locale.ENGLISH so locale-specific case rules, such as Turkish dotted
		// i, cannot change the name.
		try {
			return Enum.valueOf(enumClass, value.toUpperCase(Locale.ENGLISH));
		}
		catch (Exception e) {
			// A null value also lands here. This returns null if the enum has no @DefaultValue or
			// it names no constant.
			try {
				return Enum.valueOf(enumClass, enumClass.getAnnotation(DefaultValue.class).value());
			}
			catch (Exception ee) {
				ee.printStackTrace();
				return null;
			}
		}
	}
}
