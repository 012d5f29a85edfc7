package com.fenrofen.utils.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Implementation of {@link TextWatcher} that allows simpler implementation.
 * Its prevents to host view to be referenced in {@link TextWatcherListener},
 * but provides it instead
 */
public class TextWatcherAdapter implements TextWatcher {
	private final TextWatcherListener mListener;
	private final TextView mTv;

	/**
	 * Creates TextWatcherAdapter and adds it to passed TextView
	 *
	 * @param tv view to add text watcher
	 * @param listener text changed callback
	 * @return text watcher adapter
	 */
	public static TextWatcherAdapter addTextWatcher(TextView tv, TextWatcherListener listener) {
		// Keep the returned watcher to remove it from the view later.
		TextWatcherAdapter watcher = new TextWatcherAdapter(tv, listener);
		tv.addTextChangedListener(watcher);
		return watcher;
	}

	public TextWatcherAdapter(TextView tv, TextWatcherListener listener) {
		this.mTv = tv;
		this.mListener = listener;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Fires on every change, including programmatic setText. The listener must be non-null.
		// The view is passed in, so the listener need not hold a reference to it.
		mListener.onTextChanged(mTv, s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void afterTextChanged(Editable s) {}

	
	/**
	 * Callback interface for listening text changes
	 */
	public interface TextWatcherListener {
		/**
		 * See {@link TextWatcher#onTextChanged(CharSequence, int, int, int)}.
		 * 
		 * @param tv	TextView that updates text
		 * @param text	text after it has changed
		 */
		void onTextChanged(TextView tv, String text);
	}
}
