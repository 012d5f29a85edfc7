package com.fenrofen.utils.anim;

import android.view.View;
import android.view.animation.Animation;

/**
 * A convenience class used for animating views
 * 
 * <p>It holds an enter and an exit {@link android.view.animation.Animation Animation} for a view
 * and listens to them, so subclasses can react when the animations start, end or repeat.</p>
 */
public class ViewAnimationWrapper implements Animation.AnimationListener {
	
	/**
	 * Indicates the {@link Animation} has either started or ended, or is repeating
	 */
	public interface AnimCallback {

		/**
		 * Indicates the Animation has started
		 * 
		 * @param anim the animation that started
		 * @param view the view that is animating
		 * @param enter <code>true</code> if it was entering the screen, <code>false</code> otherwise
		 */
		public void onAnimationStart(Animation anim, View view, boolean enter);

		/**
		 * Indicates the Animation has ended
		 * 
		 * @param anim the animation that ended
		 * @param view the view that is animating
		 * @param enter <code>true</code> if it was entering the screen, <code>false</code> otherwise
		 */
		public void onAnimationEnd(Animation anim, View view, boolean enter);
		
		/**
		 * Indicates the Animation has started repeating from the beginning
		 * 
		 * @param anim the animation that started
		 * @param view the view that is animating
		 * @param enter <code>true</code> if it was entering the screen, <code>false</code> otherwise
		 */
		public void onAnimationRepeat(Animation anim, View view, boolean enter);
	}

	/* View that is being animated */
	private View mView;
	/**
	 * Both animations report to this object through setEnterAnimation and setExitAnimation.
	 * Setting another listener on them directly would replace this one.
	 */
	private Animation mEnteringAnimation;
	private Animation mExitingAnimation;
	private boolean mAnimating;
	private AnimCallback mListener;
	/**
	 * Starts false, so in strict mode an exit requested before any enter is ignored.
	 */
	private boolean mEnter;
	private boolean mStrictMode;
	
	/**
	 * Constructor
	 * 
	 * @param view the view to animate
	 * @param strict if strict mode is used, the same animation cannot be executed twice in a row
	 */
	public ViewAnimationWrapper(View view, boolean strict) {
		this(view, strict, null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param view the view to animate
	 * @param strict if strict mode is used, the same animation cannot be executed twice in a row, e.g.
	 * SHOW, SHOW, HIDE, HIDE would be executed as SHOW, HIDE, otherwise SHOW, SHOW, HIDE, HIDE would take
	 * place as such.
	 * @param listener listener to notify once the animation starts and ends
	 */
	public ViewAnimationWrapper(View view, boolean strict, AnimCallback listener) {
		// Fails at construction rather than later in start or in a callback.
		if(view == null)
			throw new NullPointerException("The view cannot be null");
		mListener = listener;
		mView = view;
		mStrictMode = strict;
	}
	
	/**
	 * @return the view that is or was animating
	 */
	public View getView() {
		return mView;
	}
	
	/**
	 * @return <code>true</code> if the animation is/was entering the screen, <code>false</code> otherwise 
	 */
	public boolean isEntering() {
		return mEnter;
	}
	
	/**
	 * Tells whether the animation is still ongoing or not
	 * 
	 * @return <code>true</code> if it is still animating, <code>false</code> otherwise
	 */
	public boolean isAnimating() {
		return mAnimating;
	}
	
	/**
	 * Modifies the strict mode, if enabled the same animation cannot be executed twice in a row, e.g.
	 * SHOW, SHOW, HIDE, HIDE would be executed as SHOW, HIDE.
	 * 
	 * @param strict if <code>true</code> strict mode will be used
	 */
	public void setStrictMode(boolean strict) {
		mStrictMode = strict;
	}
	
	/**
	 * Modifies the callback used to notify about animation updates
	 * 
	 * @param listener the new listener for animation updates
	 */
	public void setAnimationCallback(AnimCallback listener) {
		mListener = listener;
	}
	
	/**
	 * Modifies the current enter animation
	 * 
	 * @param anim the new animation to use for enter animation
	 */
	public void setEnterAnimation(Animation anim) {
		mEnteringAnimation = anim;
		// Registering this object is what routes start, end and repeat to the subclass hooks and
		// the callback. A null animation throws here.
		anim.setAnimationListener(this);
	}
	
	/**
	 * Modifies the current exit animation
	 * 
	 * @param anim the new animation to use for exit animation
	 */
	public void setExitAnimation(Animation anim) {
		mExitingAnimation = anim;
		anim.setAnimationListener(this);
	}
	
	/**
	 * Starts the enter or exit animation. In strict mode, if the same kind of animation
	 * was the last one started, the animation won't be executed again.
	 * 
	 * @param enter <code>true</code> to play the enter animation, <code>false</code> to play the exit one
	 * @throws IllegalStateException if enter animation is null and {@code enter} is <code>true</code>
	 * or if exit animation is null and {@code enter} is <code>false</code>, meaning the exit/enter
	 * animations weren't set correctly
	 */
	public synchronized void start(boolean enter) {
		if(enter && mEnteringAnimation == null) {
			throw new IllegalStateException("You must set an \"entering\" animation by calling setEnterAnimation(Animation)");
		}
		if(!enter && mExitingAnimation == null) {
			throw new IllegalStateException("You must set an \"exiting\" animation by calling setExitAnimation(Animation)");
		}
		// In strict mode a request for the same direction as the last started one is dropped, even
		// if that animation has already finished.
		if(!mStrictMode || mEnter != enter) {
			// Before we determine if we start an animation, we should also stop what was already going on
			// this is to prevent not having the view showing or hidden correctly once done.
			stop();
			
			// stop() runs before mEnter changes, so the interrupted animation's onEnd still sees
			// its own direction. For example, a fade-out cut short still sets the view invisible
			// before the fade-in makes it visible.
			mEnter = enter;
			mAnimating = true;
			// isAnimating stays true from here until onAnimationEnd runs, through either a normal
			// finish or stop().
			mView.startAnimation(enter ? mEnteringAnimation : mExitingAnimation);
		}
	}
	
	/**
	 * Forcefully stops an animation, ending it right away as if it had finished
	 */
	public synchronized void stop() {
		if(isAnimating()) {
			// Ends the running animation through the same path as a normal finish, so subclasses
			// and the listener are notified as if it had completed.
			onAnimationEnd(getView().getAnimation());
		}
	}

	/*
	 * (non-Javadoc)
	 * Notifies the listener and subclasses that the animation started
	 */
	@Override
	public final void onAnimationStart(Animation animation) {
		// On start and repeat the listener is notified before the subclass hook. On end the order
		// is reversed.
		if(mListener != null)
			mListener.onAnimationStart(animation, mView, mEnter);
		onStart(animation, mView, mEnter);
	}

	/*
	 * (non-Javadoc)
	 * Clears the animation and notifies subclasses and the listener that it ended
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		// We need to remove the animation before updating the view's visibility, to make sure
		// nothing is going on anymore
		mView.clearAnimation();
		
		// onEnd runs after clearAnimation, so visibility and margin changes apply to a view with
		// no animation still attached. mAnimating is cleared only afterwards, so isAnimating still
		// returns true inside onEnd.
		onEnd(animation, mView, mEnter);
		mAnimating = false;
		if(mListener != null)
			mListener.onAnimationEnd(animation, mView, mEnter);
	}

	/**
	 * Repeat is reported like start: listener first, then onRepeat.
	 */
	@Override
	public final void onAnimationRepeat(Animation animation) {
		if(mListener != null)
			mListener.onAnimationRepeat(animation, mView, mEnter);
		onRepeat(animation, mView, mEnter);
	}
	
	/**
	 * Method called when the {@link Animation} starts
	 * 
	 * <p>This method will be called after <code>onAnimationStart</code> from {@link #mListener}</p>
	 * 
	 * @param anim the animation that started
	 * @param view the view being animated
	 * @param enter <code>true</code> it was an enter animation, <code>false</code> otherwise
	 */
	protected void onStart(Animation anim, View view, boolean enter) {
		
	}
	
	/**
	 * Method called once the {@link Animation} has finished animating
	 * 
	 * <p>This method will be called before <code>onAnimationEnd</code> from {@link #mListener}</p>
	 * 
	 * @param anim the animation that ended
	 * @param view the view being animated
	 * @param enter <code>true</code> it was an enter animation, <code>false</code> otherwise
	 */
	protected void onEnd(Animation anim, View view, boolean enter) {
		
	}
	
	/**
	 * Method called if the {@link Animation} is set to be repeated
	 * 
	 * <p>This method will be called after <code>onAnimationRepeat</code> from {@link #mListener}</p>
	 * 
	 * @param anim the animation that is repeating
	 * @param view the view being animated
	 * @param enter <code>true</code> it was an enter animation, <code>false</code> otherwise
	 */
	protected void onRepeat(Animation anim, View view, boolean enter) {
		
	}
}
