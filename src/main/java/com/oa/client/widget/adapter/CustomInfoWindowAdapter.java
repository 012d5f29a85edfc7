/*
 * Builds the views that Google Maps shows for a tapped marker. The map calls getInfoWindow first
 * and, when it returns null, places getInfoContents inside its own frame. Both themes share the
 * same contents: a padded vertical box with a bold title and, when present, the snippet below it.
 * OCTOPUS reuses those contents as the whole window and puts a drawn background under them.
 */
package com.oa.client.widget.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrofen.utils.graphics.CustomViewCompat;
import com.fenrofen.utils.graphics.Graphics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.oa.client.model.helper.OAConfig;

/**
 * Info window of a map marker: its title and snippet in the config's colours. The DEFAULT theme
 * fills the map's own window frame (getInfoWindow gives null); the OCTOPUS theme draws the whole
 * window, a rounded box in the background colour edged with the main colour.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	public enum Theme {
		DEFAULT,
		OCTOPUS
	}

	private final Context mContext;
	private final Theme mTheme;

	public CustomInfoWindowAdapter(Context context, Theme theme) {
		mContext = context;
		mTheme = theme;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Any theme other than OCTOPUS, including null, leaves the frame to the map.
		if (mTheme != Theme.OCTOPUS) {
			return null;
		}
		final View window = getInfoContents(marker);
		final GradientDrawable bg = new GradientDrawable();
		bg.setColor(OAConfig.getColor(OAConfig.Color.BG));
		bg.setStroke(dp(2), OAConfig.getColor(OAConfig.Color.MAIN));
		bg.setCornerRadius(dp(6));
		// The gradient replaces the plain background colour set in getInfoContents, so the rounded
		// corners are not covered by a square fill.
		CustomViewCompat.setBackground(window, bg);
		return window;
	}

	@Override
	public View getInfoContents(Marker marker) {
		final int padding = dp(8);
		final LinearLayout contents = new LinearLayout(mContext);
		contents.setOrientation(LinearLayout.VERTICAL);
		contents.setPadding(padding, padding, padding, padding);
		contents.setBackgroundColor(OAConfig.getColor(OAConfig.Color.BG));

		final TextView title = new TextView(mContext);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
		title.setText(marker.getTitle());
		contents.addView(title);

		final String snippet = marker.getSnippet();
		if (!TextUtils.isEmpty(snippet)) {
			final TextView text = new TextView(mContext);
			text.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
			text.setText(snippet);
			contents.addView(text);
		}
		return contents;
	}

	private int dp(float dp) {
		// The cast truncates toward zero: 2 dp at a density of 1.5 is 3 px, and at 1.33 it is 2 px
		// (2.66 cut down).
		return (int) Graphics.dpToPx(dp, mContext);
	}
}
