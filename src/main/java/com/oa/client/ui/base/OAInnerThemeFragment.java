/*
 * Base for module and detail fragments that wraps a subclass's view in a themed container, chosen
 * from the host's main tab, the fragment type and the tablet flag. onCreate picks the InnerTheme.
 * The final onCreateView inflates the theme layout and places the result of the subclass's
 * createView in its inner_container. The final onViewCreated wires the background or row click and
 * then hands over to viewCreated. Subclasses implement createView and viewCreated instead of the
 * framework callbacks, and can read the resulting views through the protected getters.
 */
package com.oa.client.ui.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrofen.utils.graphics.Colors;
import com.fenrofen.utils.graphics.CustomViewCompat;
import com.fenrofen.utils.graphics.Graphics;
import com.oa.client.R;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.menu.madonna.Madonnable;
import com.oa.client.ui.module.ModuleEmptyFragment;
import com.oa.client.ui.module.base.OAModuleFragment;
import com.oa.client.widget.view.BorderedRelativeLayout;

import java.util.HashMap;

/* Abstract base class for class which might be used both in phone layout and
 * in the tablet one. It overrides onCreateView so lets any child class to use
 * its own defined onCreateView and which own onViewCreated in conjunction */
public abstract class OAInnerThemeFragment extends OAFragment {

	/**
	 * Each value names a container layout; DEFAULT has no layout and uses the subclass view as the
	 * root.
	 */
	private enum InnerTheme {
		BOX (R.layout.tablet_base_box_container, true),
		FULL_BOX (R.layout.tablet_base_full_box_container, true),
		FULL_BOX_WITH_MARGIN (R.layout.tablet_base_full_box_w_margin_container, true),
		MADONNA (R.layout.menu_madonna_row, false),
		DEFAULT (0, true);

		int layout;
		boolean canShare;
		InnerTheme (int layout, boolean canShare) {
			this.layout = layout;
			this.canShare = canShare;
		}
	}

	private InnerTheme mInner;
	private View mContentView;
	private ViewGroup mContainerView;
	private ImageView mInnerBgView;
	private boolean isMainFragment, mAutoAdjust;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initInnerTheme, which reads it to choose between a boxed detail and a
		// bare module view.
		this.isMainFragment = this instanceof OAModuleFragment;
		this.initInnerTheme();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView;
		// The theme layout must contain a ViewGroup with id inner_container; for BOX it is cast to
		// BorderedRelativeLayout.
		if (this.mInner != InnerTheme.DEFAULT) {
			rootView = inflater.inflate(this.mInner.layout, container, false);
			ViewGroup innerContainer = this.mContainerView = (ViewGroup) rootView.findViewById(R.id.inner_container);
			this.mContentView = createView(inflater, innerContainer, savedInstanceState);
			innerContainer.addView(this.mContentView);
			
			switch (this.mInner) {
			case BOX: {
				// With auto-adjust the box shrinks to its content, capped at the
				// detail_tablet_box_height dimension, instead of filling the container.
				if (this.mAutoAdjust) {
					final int maxHeightRes = R.dimen.detail_tablet_box_height;
					final ViewGroup.LayoutParams containerParam = innerContainer.getLayoutParams();
					final ViewGroup.LayoutParams contentParam = this.mContentView.getLayoutParams();
					final BorderedRelativeLayout borderedIC = (BorderedRelativeLayout) this.mContainerView;
					containerParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					contentParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					borderedIC.setMaxHeight((int) getResources().getDimension(maxHeightRes));
				}

				final int radius = getResources().getInteger(R.integer.default_rounded_corners_radio);
				BorderedRelativeLayout bordered = ((BorderedRelativeLayout) innerContainer);
				bordered.setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
				bordered.setBorderProperties(8, OAConfig.getColor(OAConfig.Color.SECONDARY), 2, radius);
				break;
			}
			default: break;
			}

		} else {
			// DEFAULT keeps the framework container as the container view and returns the subclass
			// view unwrapped.
			this.mContainerView = container;
			rootView = createView(inflater, container, savedInstanceState);
			this.mContentView = rootView;
		}
		return rootView;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		switch (this.mInner) {
		case FULL_BOX_WITH_MARGIN:
		case BOX:
		case FULL_BOX:
			// All three boxed layouts are expected to hold an ImageView with id inner_background;
			// tapping it, around the box, hides the detail.
			this.mInnerBgView = (ImageView) view.findViewById(R.id.inner_background);
			final Drawable patternBg = getInnerBackground();
			CustomViewCompat.setBackground(this.mInnerBgView, patternBg);
			this.mInnerBgView.setOnClickListener(this.mGapClick);
			break;
		case MADONNA:
			// isMainFragment guarantees the cast below; tapping the row reports this module's
			// index to the selection listener.
			if (this.mContentView != null && this.isMainFragment) {
				final OAModuleFragment module = (OAModuleFragment) this;
				this.mContentView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						module.getModuleSelectedListener().onModuleSelected(module.getModuleIndex());
					}
				});
			}
			break;
		default: break;
		}

		// Subclass setup runs after the theme wiring and before the superclass callback.
		viewCreated(view, savedInstanceState);
		super.onViewCreated(view, savedInstanceState);
	}

	protected Drawable getInnerBackground() {

		final HashMap<Integer, Integer> tints = new HashMap<Integer, Integer>();
		final float[] hsv = new float[3];

		Color.colorToHSV(OAConfig.getColor(OAConfig.Color.HEADING), hsv);
		// Keeps the heading hue and saturation but forces a dark value; for instance, a bright red
		// heading becomes a dark red.
		hsv[2] = 0.25F;

		tints.put(-1, Colors.applyAlphaToColor(Color.HSVToColor(hsv), 90));

		final Resources res = getResources();
		// Graphics.replaceColors receives the square drawable's bitmap and a map whose single key
		// -1 points to the tint; the result is tiled in both directions.
		final Bitmap bmp = Graphics.replaceColors(((BitmapDrawable)res.getDrawable(R.drawable.square)).getBitmap(), tints);
		final BitmapDrawable square = new BitmapDrawable(res, bmp);
		square.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		return square;
	}
	
	public abstract View createView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	public abstract void viewCreated (View view, Bundle savedInstanceState);

	private InnerTheme initInnerTheme() {

		// Order matters: empty modules and Madonnable rows take their theme before the tablet
		// check, and any other fragment on a phone gets DEFAULT with mAutoAdjust left false.
		if (this instanceof ModuleEmptyFragment) {
			return this.mInner = InnerTheme.DEFAULT;
		} else if (this instanceof Madonnable) {
			return this.mInner = InnerTheme.MADONNA;
		} else if (!this.isTablet()) {
			return this.mInner = InnerTheme.DEFAULT;
		}

		// Needs the host activity, which onAttach has already set by the time onCreate calls this.
		OATab tab = getOActivity().getMainTab();
		this.mAutoAdjust = true;

		switch (tab) {
		case CONTACTS:
		case BIOGRAPHY:
			this.mAutoAdjust = false;
			this.mInner = InnerTheme.BOX; break;
		case PHOTOS:
		case VIDEOS:
			// Example: a photo detail fragment gets FULL_BOX, while the photos module fragment
			// itself stays DEFAULT.
			this.mInner = !this.isMainFragment ? InnerTheme.FULL_BOX : InnerTheme.DEFAULT; break;
		case LOYALTYCARDS:
		case PDF:
		case AUDIO:
		case ECOMMERCE:
			this.mInner = InnerTheme.DEFAULT; break;
		case RADIO:
			this.mInner = InnerTheme.FULL_BOX_WITH_MARGIN; break;
		case MAP:
			this.mInner = InnerTheme.FULL_BOX; break;
		// EVENTS falls through to the default branch after turning auto-adjust off, so its details
		// get a BOX without auto-adjust.
		case EVENTS:
			this.mAutoAdjust = false;
		default:
			this.mInner = !this.isMainFragment ? InnerTheme.BOX : InnerTheme.DEFAULT;  

		}

		return this.mInner;
	}
	
	protected ImageView getInnerBgView () {
		return this.mInnerBgView;
	}
	protected View getContentView () {
		return this.mContentView;
	}
	protected View getContainterView () {
		return this.mContainerView;
	}
	
	protected View.OnClickListener mGapClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			hideDetail();
		}
	};
}
