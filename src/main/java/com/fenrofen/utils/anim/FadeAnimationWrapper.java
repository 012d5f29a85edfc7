package com.fenrofen.utils.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Animation for showing/disappear a view with fading. The view aspect is modified
 * and the visibility is set concurrently.
 */
public class FadeAnimationWrapper extends ViewAnimationWrapper {
	
	/* Default duration for a fade animation */
	private static final int DEFAULT_DURATION = 500;
	
	/**
	 * Constructor
	 * 
	 * @param view the view to animate
	 */
	public FadeAnimationWrapper(View view) {
		this(view, DEFAULT_DURATION);
	}
	
	/**
	 * Constructor
	 * 
	 * @param view the view to animate
	 * @param duration duration of the animation
	 */
	public FadeAnimationWrapper(View view, long duration) {
		// Strict mode is off, so calling start with the same direction twice replays the fade each
		// time.
		super(view, false);
		// Setup enter and exit animations
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
		// This duration replaces the one from the platform fade resource; the default is 500 ms.
		animation.setDuration(duration);
		setEnterAnimation(animation);
		// Each direction loads its own Animation instance, so each gets its own duration and
		// listener.
		animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out);
		animation.setDuration(duration);
		setExitAnimation(animation);
	}

	/*
	 * (non-Javadoc)
	 * Makes the view appear and fade in
	 */
	@Override
	protected void onStart(Animation anim, View view, boolean isEntering) {
		// Our task here is to force the view to be visible, otherwise no animation will be seen at all
		view.setVisibility(View.VISIBLE);
	}

	/*
	 * (non-Javadoc)
	 * Hide the view once the fading is completed
	 */
	@Override
	protected void onEnd(Animation anim, View view, boolean isEntering) {
		// Hide the view once the fade-out is completed
		view.setVisibility(isEntering ? View.VISIBLE : View.INVISIBLE);
	}
}
