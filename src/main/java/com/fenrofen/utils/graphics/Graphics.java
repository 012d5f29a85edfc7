/*
 * Stateless helpers: unit conversions that take the density from the context's display metrics,
 * and bitmap operations that leave the source bitmap as it is.
 */
package com.fenrofen.utils.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Map;

/**
 * Unit conversions for the screen's density and simple bitmap operations.
 */
public final class Graphics {

	private Graphics() {
	}

	/**
	 * Converts density-independent pixels to pixels of this screen.
	 */
	public static float dpToPx(float dp, Context context) {
		// At density 2.0, 10 dp gives 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Converts scaled pixels (text sizes, following the user's font scale) to pixels.
	 */
	public static float spToPx(float sp, Context context) {
		// Uses scaledDensity, which also includes the user's font scale, so 10 sp can give more
		// pixels than 10 dp.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Converts pixels of this screen to density-independent pixels.
	 */
	public static float pxToDp(float px, Context context) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The inverse of dpToPx, without rounding: 30 px at density 1.5 gives 20 dp.
		return px / metrics.density;
	}

	/**
	 * Gives the bitmap scaled to the given size. The source is returned itself when it already
	 * has that size; otherwise a new bitmap is returned and the source is left as it is.
	 *
	 * @param filter true to smooth the scaled pixels
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height, boolean filter) {
		return Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}

	/**
	 * Gives a copy of the bitmap where each pixel whose ARGB colour is a key of {@code colors}
	 * takes the colour that key maps to. The source bitmap is left as it is.
	 */
	public static Bitmap replaceColors(Bitmap bitmap, Map<Integer, Integer> colors) {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			// Keys match the exact ARGB value, alpha included: a key of 0xFFFF0000 does not match
			// a pixel of 0x80FF0000.
			final Integer replacement = colors.get(pixels[i]);
			if (replacement != null) {
				// Each pixel is looked up once, so replacements do not chain: with A to B and B to
				// C, a pixel of A becomes B.
				pixels[i] = replacement;
			}
		}
		// The copy is mutable, which setPixels needs; the pixels were read from the source, so the
		// source keeps its colours.
		final Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}
}
