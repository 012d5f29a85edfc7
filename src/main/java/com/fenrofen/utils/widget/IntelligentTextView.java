package com.fenrofen.utils.widget;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public interface IntelligentTextView {
	/**
	 * Updates intelligent state for {@link TextView}.
	 * 
	 * @param visible	if true attaches keyboard to view,
	 * 					otherwise removes it
	 */
	void setSoftInputVisible(boolean visible);
	
	/**
	 * Class IntelligentTextViewImpl helps extending your class from TextView
	 * while extending it with intelligent features.
	 */
	class IntelligentTextViewImpl {
		/**
		 * @see IntelligentTextView#setSoftInputVisible(boolean)
		 * 
		 * @hide
		 */
		public static void setSoftInputVisible(TextView instance, boolean visible) {
			// Focus first, because the keyboard attaches to the focused view.
			instance.requestFocus();
			
			InputMethodManager imm = (InputMethodManager)instance.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			
			if(visible) {			
				imm.showSoftInput(instance, InputMethodManager.SHOW_IMPLICIT);
			} else {
				// HIDE_IMPLICIT_ONLY hides the keyboard only if it was shown implicitly; a
				// keyboard the user opened explicitly stays open.
				imm.hideSoftInputFromWindow(instance.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}
	}
}
