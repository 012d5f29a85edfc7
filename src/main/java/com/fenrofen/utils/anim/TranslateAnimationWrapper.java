package com.fenrofen.utils.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Wrapper for view translation in X or Y
 */
public class TranslateAnimationWrapper extends ViewAnimationWrapper {

	/* Default duration for a translate animation */
	private static final int DEFAULT_DURATION = 300;
	
	/**
	 * Possible directions for the translation
	 */
	public enum Direction {
		LEFT, RIGHT, UP, DOWN
	}
	
	/**
	 * Distance in pixels. The animations and the margin shift in onEnd both use this value, so it
	 * should change only through setDelta, which rebuilds the animations.
	 */
	private int mDelta;
	private boolean mFixedPosition;
	private Direction mDirection;
	private int mDuration;
	
	/**
	 * Constructor
	 * 
	 * @param view the view to translate
	 * @param direction the direction for the translation
	 * @param delta the distance in pixels
	 * @param fixedPosition if <code>true</code> the view's position is modified although animation will be
	 * seen, otherwise, the actual view's position remains the same.
	 */
	public TranslateAnimationWrapper(View view, Direction direction, int delta, boolean fixedPosition) {
		this(view, direction, delta, DEFAULT_DURATION, fixedPosition);
	}
	
	/**
	 * Constructor, allows to customize the duration of the animation
	 * 
	 * @param view the view to translate
	 * @param direction the direction to translate the view in
	 * @param delta the distance in pixels
	 * @param duration duration of the animation
	 * @param fixedPosition if <code>true</code> the view's position is modified although animation will be
	 * seen, otherwise, the actual view's position remains the same.
	 */
	public TranslateAnimationWrapper(View view, Direction direction, int delta, int duration, boolean fixedPosition) {
		// Strict mode is on: a start in the same direction as the last one is ignored until the
		// opposite direction is started.
		super(view, true);
		mDelta = delta;
		mFixedPosition = fixedPosition;
		mDirection = direction;
		mDuration = duration;
		computeAnimations();
	}
	
	/**
	 * Modifies the delta of the animation, e.g. the distance in pixels.
	 * 
	 * @param delta the new delta
	 */
	public void setDelta(int delta) {
		// No matter what, a new delta means a new translation so we have to compute the animations
		mDelta = delta;
		// Rebuilds both animations so the next start uses the new distance.
		computeAnimations();
	}
	
	/*
	 * Compute the translation animations
	 */
	private synchronized void computeAnimations() {
		// Compute the entering and exiting animations
		Animation enter = null, exit = null;
		// A null direction throws NullPointerException here. Every enum value assigns both enter
		// and exit, so the setDuration calls below never get null.
		switch(mDirection) {
			case LEFT:
				// if fixed position, the view moves away from its current position and its
				// margins are updated once the animation ends
				if(mFixedPosition)
					enter = new TranslateAnimation(0, -mDelta, 0, 0);
				else
					enter = new TranslateAnimation(mDelta, 0, 0, 0);
				// Example with LEFT and delta 100: fixed enter slides 0 to -100, and onEnd then
				// moves the margins by 100 so the view stays there. Non-fixed enter slides in from
				// +100 to 0. Exit always slides 0 to +100, the opposite way.
				exit = new TranslateAnimation(0, mDelta, 0, 0);
				break;
			case RIGHT:
				if(mFixedPosition) {
					enter = new TranslateAnimation(0, mDelta, 0, 0);
				} else
					enter = new TranslateAnimation(-mDelta, 0, 0, 0);
				exit = new TranslateAnimation(0, -mDelta, 0, 0);
				break;
			case UP:
				if(mFixedPosition)
					enter = new TranslateAnimation(0, 0, 0, -mDelta);
				else
					enter = new TranslateAnimation(0, 0, mDelta, 0);
				exit = new TranslateAnimation(0, 0, 0, mDelta);
				break;
			case DOWN:
				if(mFixedPosition)
					enter = new TranslateAnimation(0, 0, 0, mDelta);
				else
					enter = new TranslateAnimation(0, 0, -mDelta, 0);
				exit = new TranslateAnimation(0, 0, 0, -mDelta);
				break;
		}
		
		// Make sure the duration is correct
		enter.setDuration(mDuration);
		exit.setDuration(mDuration);
		
		// Set the enter and exit animations now
		setEnterAnimation(enter);
		setExitAnimation(exit);
	}

	/*
	 * (non-Javadoc)
	 * Modifies margin if in fixed position mode
	 */
	@Override
	protected void onEnd(Animation anim, View view, boolean isEntering) {
		// Correct the margins as needed if in fixed position
		if(mFixedPosition) {			
			// This cast throws ClassCastException unless the view's layout params are margin
			// layout params.
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)getView().getLayoutParams();
	        switch(mDirection) {
	        	case LEFT:
	        		// If it was a show animation, shift left by decreasing the left margin and increasing
	        		// the right margin, otherwise shift right so increase the left and decrease the right
	        		// margin
	        		if(isEntering) {
	        			mlp.setMargins(mlp.leftMargin - mDelta, mlp.topMargin, mlp.rightMargin + mDelta, mlp.bottomMargin);
	        		} else {
	        			// Exit undoes the entering shift, so an enter followed by an exit returns
	        			// the margins to where they started.
	        			mlp.setMargins(mlp.leftMargin + mDelta, mlp.topMargin, mlp.rightMargin - mDelta, mlp.bottomMargin);
	        		}
	        		break;
	        	case RIGHT:
	        		// If it was a show animation, shift right by increasing the left margin and decreasing
	        		// the right margin, otherwise shift left so decrease the left and increase the right
	        		// margin
	        		if(isEntering)
	        			mlp.setMargins(mlp.leftMargin + mDelta, mlp.topMargin, mlp.rightMargin - mDelta, mlp.bottomMargin);
	        		else
	        			mlp.setMargins(mlp.leftMargin - mDelta, mlp.topMargin, mlp.rightMargin + mDelta, mlp.bottomMargin);
	        		break;
	        	case UP:
	        		// If it was a show animation, shift up by decreasing the top margin and increasing
	        		// the bottom margin, otherwise shift down so increase the top and decrease the bottom
	        		// margin
	        		if(isEntering)
	        			mlp.setMargins(mlp.leftMargin, mlp.topMargin - mDelta, mlp.rightMargin, mlp.bottomMargin + mDelta);
	        		else
	        			mlp.setMargins(mlp.leftMargin, mlp.topMargin + mDelta, mlp.rightMargin, mlp.bottomMargin - mDelta);
	        		break;
	        	case DOWN:
	        		// If it was a show animation, shift down by increasing the top margin and decreasing
	        		// the bottom margin, otherwise shift up so decrease the top and increase the bottom
	        		// margin
	        		if(isEntering)
	        			mlp.setMargins(mlp.leftMargin, mlp.topMargin + mDelta, mlp.rightMargin, mlp.bottomMargin - mDelta);
	        		else
	        			mlp.setMargins(mlp.leftMargin, mlp.topMargin - mDelta, mlp.rightMargin, mlp.bottomMargin + mDelta);
	        		break;
	        }
	        // The changed margins only take effect after a layout pass.
	        view.requestLayout();
		}
	}
}
