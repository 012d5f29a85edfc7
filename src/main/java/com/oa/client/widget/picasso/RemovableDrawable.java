/*
 * Acts as an invisible Drawable whose only effect comes through setVisible: when the drawable is
 * shown, every given view is set to GONE, so the layout closes up around an image that failed to
 * load. The drawing methods do nothing and the opacity is TRANSPARENT.
 */
package com.oa.client.widget.picasso;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Error drawable for Picasso: it draws nothing and, once the image view that holds it is shown,
 * hides (GONE) the views it was given, so a failed image takes no space.
 */
public class RemovableDrawable extends Drawable {

	private final View[] mViews;

	public RemovableDrawable(View view) {
		this(new View[]{view});
	}

	public RemovableDrawable(View[] views) {
		mViews = views;
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		final boolean changed = super.setVisible(visible, restart);
		// The image view makes its drawable visible when Picasso sets it as the error image.
		if (visible) {
			for (View view : mViews) {
				// Null entries are skipped, so the one-view constructor may be given null.
				if (view != null) {
					view.setVisibility(View.GONE);
				}
			}
		}
		return changed;
	}

	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSPARENT;
	}
}
