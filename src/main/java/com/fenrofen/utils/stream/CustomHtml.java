/*
 * Three decodings of HTML strings, all null for null. unescapeHtml renders the HTML through the
 * platform's Html, stripHtmlTags removes tags with a pattern and then decodes only character
 * references, and decodeHtml decodes references one match at a time.
 */
package com.fenrofen.utils.stream;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns HTML from feeds and web services into text, with {@link Html} doing the decoding. Each
 * method gives null for a null string.
 */
public final class CustomHtml {

	/**
	 * A character reference: numeric (&amp;#233; or &amp;#xE9;) or named (&amp;eacute;).
	 */
	private static final Pattern REFERENCE = Pattern.compile("&(?:#([0-9]{1,7})|#[xX]([0-9a-fA-F]{1,6})|[a-zA-Z][a-zA-Z0-9]*);");

	private static final Pattern TAG = Pattern.compile("<[^>]*>");

	private CustomHtml() {
	}

	/**
	 * Gives the text that the HTML shows: tags dropped, character references decoded, white
	 * space collapsed as HTML does, and trimmed.
	 */
	public static String unescapeHtml(String html) {
		if (html == null) {
			return null;
		}
		// Html renders the markup, so line break tags turn into newlines and runs of white space
		// collapse, before the result is trimmed.
		return Html.fromHtml(html).toString().trim();
	}

	/**
	 * Removes the tags and decodes the character references of what is left, keeping the
	 * string's own line breaks.
	 */
	public static String stripHtmlTags(String html) {
		if (html == null) {
			return null;
		}
		// Tags are removed before decoding, so "<p>a &amp; b</p>" gives "a & b", while
		// "&lt;b&gt;x" gives "<b>x", escaped markup surviving as text.
		return decodeHtml(TAG.matcher(html).replaceAll("")).trim();
	}

	/**
	 * Decodes the character references of the string (&amp;lt;p&amp;gt; gives &lt;p&gt;), leaving
	 * everything else as it is, so escaped markup becomes markup.
	 */
	public static String decodeHtml(String html) {
		if (html == null) {
			return null;
		}
		final Matcher m = REFERENCE.matcher(html);
		final StringBuffer sb = new StringBuffer(html.length());
		while (m.find()) {
			String decoded;
			if (m.group(1) != null || m.group(2) != null) {
				// The digit limits keep parseInt within int: at most 9999999 in decimal or
				// 0xFFFFFF in hex; both "&#233;" and "&#xE9;" give code point 233.
				final int codePoint = m.group(1) != null ? Integer.parseInt(m.group(1)) : Integer.parseInt(m.group(2), 16);
				// A number above the Unicode range, such as "&#9999999;", is left as written.
				decoded = Character.isValidCodePoint(codePoint) ? new String(Character.toChars(codePoint)) : m.group();
			} else {
				// Named references are rendered by Html one at a time; when that gives nothing,
				// the reference is kept as written.
				decoded = Html.fromHtml(m.group()).toString();
				if (decoded.length() == 0) {
					decoded = m.group();
				}
			}
			// quoteReplacement makes a decoded "$" or "\" literal, so it is not read as a group
			// reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(decoded));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
