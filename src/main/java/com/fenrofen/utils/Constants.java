/*
 * Holds shared constants: a Spanish locale and the names of the UTF-8 and ISO-8859-1 encodings.
 */
package com.fenrofen.utils;

import java.util.Locale;

public class Constants {

	public static Locale SPANISH_LOCALE = new Locale("ES");
	
	public static class Encoding {
		public static final String UTF8 = "UTF-8";
		public static final String ISO = "ISO-8859-1";
	}
}
