/*
 * Static helpers on packed ARGB ints, built from Color's channel getters.
 */
package com.fenrofen.utils.graphics;

import android.graphics.Color;

/**
 * Conversions of ARGB colour ints: a colour with another alpha, and the colour written out for
 * URLs, HTML and CSS.
 */
public final class Colors {

	private Colors() {
	}

	/**
	 * Gives the colour with its alpha replaced.
	 *
	 * @param color an ARGB colour
	 * @param alpha the new alpha, from 0 (transparent) to 255 (opaque)
	 */
	public static int applyAlphaToColor(int color, int alpha) {
		// Only the top byte changes: 0xFF336699 with alpha 128 gives 0x80336699.
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * Writes the colour's red, green and blue as six hex digits, leaving its alpha out.
	 *
	 * @param hexPrefix true for the "0xRRGGBB" form (as in URLs, such as a static map's marker
	 *                  colour), false for the "#RRGGBB" form of HTML
	 * @param color an ARGB colour
	 */
	public static String colorToHex(boolean hexPrefix, int color) {
		// The mask drops alpha and %06X pads to six digits: 0xFF0000FF gives "#0000FF" or
		// "0x0000FF".
		return (hexPrefix ? "0x" : "#") + String.format("%06X", color & 0xFFFFFF);
	}

	/**
	 * Writes the colour in the CSS form "rgba(r,g,b,a)", with r, g and b from 0 to 255 and a from 0
	 * to 1.
	 */
	public static String colorToCssRGBaFormat(int color) {
		// Alpha is divided by 255 as a float, so alpha 128 is written as 0.5019608.
		return "rgba(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ","
				+ (Color.alpha(color) / 255f) + ")";
	}
}
