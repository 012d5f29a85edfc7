/*
 * Shows a stamp as a square frame holding two stacked image views: an icon loaded from a URL and
 * an optional tick overlay. configureStamp builds the paints, sets the overlay and starts the icon
 * load. dispatchDraw then paints a filled circle and a dashed ring under the children. Until
 * configureStamp has run, the paints are null and no circle is drawn.
 */
package com.oa.client.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.graphics.Graphics;
import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Circular loyalty stamp with a dashed border, a tinted icon and an optional
 * "completed" tick overlay.
 */
public class LoyaltyStampView extends FrameLayout {
	/**
	 * When a stamp type's background color equals this value, the circle clears the pixels under
	 * it instead of filling them.
	 */
	private static final int CROP_BG = 0xFFFFF2AC;
	private static final float INNER_PADDING_DP = 5f;
	private static final float STROKE_BORDER_DP = 5f;

	/**
	 * Each type bundles the circle fill, the ring color and the icon tint. NORMAL and FREE swap
	 * the configured BG and MAIN colors and are read once, when the enum is first loaded. REWARD
	 * has a white fill, a fully transparent ring and a black icon.
	 */
	public static enum Stamp {
		NORMAL(OAConfig.getColor(OAConfig.Color.BG), OAConfig.getColor(OAConfig.Color.MAIN), OAConfig.getColor(OAConfig.Color.TEXT)), 
		FREE(OAConfig.getColor(OAConfig.Color.MAIN), OAConfig.getColor(OAConfig.Color.BG), OAConfig.getColor(OAConfig.Color.SECONDARY)), 
		REWARD(0xFFFFFFFF, 0x00000000, 0xFF000000);

		int bgColor;
		int strokeColor;
		int iconColor;

		Stamp(int bg, int stroke, int icon) {
			this.bgColor = bg;
			this.strokeColor = stroke;
			this.iconColor = icon;
		}
	};

	private Drawable mCompleteTick;
	private int mInnerPading;
	private int mStrokeBorder;
	private ImageView mStampView;
	private ImageView mCompletedView;
	private Paint mBgPaint;
	private Paint mStrokePaint;
	private Stamp mStampType;
	private int mRadius;

	public LoyaltyStampView(Context context) {
		super(context);
		init();
	}

	public LoyaltyStampView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoyaltyStampView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mInnerPading = (int) Graphics.dpToPx(INNER_PADDING_DP, getContext());
		mStrokeBorder = (int) Graphics.dpToPx(STROKE_BORDER_DP, getContext());
		// mutate() lets the color filter below change only this tick, not other drawables sharing
		// its state.
		mCompleteTick = getResources().getDrawable(R.drawable.tick).mutate();
		if (!isInEditMode()) {
			mCompleteTick.setColorFilter(OAConfig.getColor(OAConfig.Color.MAIN), PorterDuff.Mode.MULTIPLY);
		}
		mCompletedView = new ImageView(getContext());
		mCompletedView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER));
		mStampView = new ImageView(getContext());
		mStampView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER));
		// The 15dp padding keeps the icon inside the ring.
		int p = (int) Graphics.dpToPx(15, getContext());
		mStampView.setPadding(p, p, p, p);
		addView(mStampView);
		// Added last, the tick overlay draws above the icon.
		addView(mCompletedView);
	}

	/**
	 * BackgroundColor is used only for the overlay, passed with 75 to Colors.applyAlphaToColor.
	 * Each call rebuilds both paints.
	 */
	public void configureStamp(Stamp type, int BackgroundColor, String url, boolean completed) {
		mStampType = type;
		if (completed) {
			mCompletedView.setBackgroundColor(Colors.applyAlphaToColor(BackgroundColor, 75));
			mCompletedView.setImageDrawable(mCompleteTick);
			mCompletedView.setVisibility(View.VISIBLE);
		} else {
			mCompletedView.setVisibility(View.GONE);
		}
		mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (mStampType.bgColor == CROP_BG) {
			mBgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		} else {
			mBgPaint.setColor(mStampType.bgColor);
		}
		mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setColor(mStampType.strokeColor);
		// Dashes are 10dp on and 5dp off, with the pattern shifted by 4dp.
		float interval = Graphics.dpToPx(10, getContext());
		float interval2 = Graphics.dpToPx(5, getContext());
		float phase = Graphics.dpToPx(4, getContext());
		mStrokePaint.setPathEffect(new DashPathEffect(new float[] { interval, interval2 }, phase));
		mStrokePaint.setStrokeWidth(mStrokeBorder);
		// The tint is applied only after a successful load, so a failed load leaves the icon
		// untinted.
		Picasso.with(getContext()).load(url).into(mStampView, new Callback() {

			@Override
			public void onError() {

			}

			@Override
			public void onSuccess() {
				mStampView.setColorFilter(mStampType.iconColor, PorterDuff.Mode.MULTIPLY);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The smaller spec size is taken whatever the mode: 300 by 200 gives a 200 square and a
		// radius of 100.
		int dimen = measureDimension(widthMeasureSpec, heightMeasureSpec);
		mRadius = (int) (0.5f * dimen);
		setMeasuredDimension(dimen, dimen);
		int s = MeasureSpec.makeMeasureSpec(dimen, MeasureSpec.EXACTLY);
		// Children are measured at exactly the square size, so both image views cover the whole
		// stamp.
		measureChildren(s, s);
	}

	private int measureDimension(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int dimen = Math.min(w, h);
		return dimen;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mBgPaint != null && mStrokePaint != null) {
			// The ring is inset by the inner padding, and the stroke is centered on that radius,
			// so half of it lies outside.
			canvas.drawCircle(0.5f * getWidth(), 0.5f * getHeight(), (mRadius - mInnerPading), mBgPaint);
			canvas.drawCircle(0.5f * getWidth(), 0.5f * getHeight(), (mRadius - mInnerPading), mStrokePaint);
		}
		// Calling super after the circles keeps the icon and tick on top.
		super.dispatchDraw(canvas);
	}
}
