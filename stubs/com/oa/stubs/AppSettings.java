/*
 * Part of the stand-in server (StubServer) for the outside hosts the app talks to: the app's own
 * settings (keys and ids of the outside services), read where the app keeps them, so the stand-ins
 * accept what the app sends and nothing else.
 */
package com.oa.stubs;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's string settings (src/main/res/values/*.xml, from the working directory, as the data
 * directory of {@link StubServer#defaultDataDir()}).
 */
public final class AppSettings {

	private static final File VALUES_DIR = new File("src/main/res/values");

	private AppSettings() {
	}

	/**
	 * The value of the app's string resource &lt;name&gt;, or null when no values file has it.
	 */
	public static String string(String name) throws IOException {
		Pattern p = Pattern.compile("<string\\s+name=\"" + Pattern.quote(name) + "\"[^>]*>([^<]*)</string>");
		File[] files = VALUES_DIR.listFiles();
		if (files == null) return null;
		for (File f : files) {
			if (!f.getName().endsWith(".xml")) continue;
			Matcher m = p.matcher(StubResponse.readString(f));
			if (m.find()) {
				// Text comes back raw: entities such as &amp; and backslash escapes stay as
				// written, unlike Android's getString, which decodes them.
				return m.group(1).trim();
			}
		}
		return null;
	}
}
