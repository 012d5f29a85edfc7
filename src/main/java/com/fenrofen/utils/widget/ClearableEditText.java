/*
 * Keeps one drawable in the end slot of the field, chosen by updateEndDrawable from mError and
 * whether the field holds text. The constructor registers the view as its own text listener, so
 * every edit reruns that choice. onTouchEvent treats a release inside the end strip as a tap on
 * the clear button, but only while that button is the one showing.
 */
package com.fenrofen.utils.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrofen.utils.R;

/**
 * EditText with a clear button at its end while it holds text (a tap on it empties the field),
 * and an error mark that shows on the field without the error popup of
 * {@link EditText#setError(CharSequence)}.
 */
public class ClearableEditText extends EditText implements IntelligentTextView, TextWatcherAdapter.TextWatcherListener {

	private final Drawable mClearButton;

	private final Drawable mErrorIndicator;

	private boolean mError;

	public ClearableEditText(Context context) {
		super(context);
		mClearButton = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The clear button is a square one line tall; onTouchEvent uses this width for its hit
		// test.
		mClearButton.setBounds(0, 0, getLineHeight(), getLineHeight());
		mErrorIndicator = getResources().getDrawable(R.drawable.indicator_input_error);
		// setCompoundDrawables draws with each drawable's own bounds, so both bounds must be set
		// before updateEndDrawable runs.
		mErrorIndicator.setBounds(0, 0, mErrorIndicator.getIntrinsicWidth(), mErrorIndicator.getIntrinsicHeight());
		TextWatcherAdapter.addTextWatcher(this, this);
		updateEndDrawable();
	}

	@Override
	public void setSoftInputVisible(boolean visible) {
		IntelligentTextViewImpl.setSoftInputVisible(this, visible);
	}

	/**
	 * Shows or clears the error mark on the field; no error popup is shown.
	 */
	public void setErrorWithoutBubble(boolean error) {
		mError = error;
		updateEndDrawable();
	}

	@Override
	public void onTextChanged(TextView tv, String text) {
		updateEndDrawable();
	}

	/**
	 * A tap released on the clear button empties the field.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable. With a width of 400, right padding 16 and a 48-wide
		// button, a release at x of 336 or more clears the field; a tap on the error mark falls
		// through to EditText.
		if (getCompoundDrawables()[2] == mClearButton && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - mClearButton.getBounds().width()) {
			// The emptied text fires onTextChanged, which removes the button again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The error mark takes the end of the field while it is set; otherwise the clear button does,
	 * while the field holds text.
	 */
	private void updateEndDrawable() {
		final Drawable end = mError ? mErrorIndicator : getText().length() > 0 ? mClearButton : null;
		final Drawable[] drawables = getCompoundDrawables();
		// Passes the other three drawables back unchanged, so only the end slot is replaced.
		setCompoundDrawables(drawables[0], drawables[1], end, drawables[3]);
	}
}
