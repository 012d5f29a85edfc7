package com.fenrofen.utils.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.fenrofen.utils.CustomArrayUtils;
import com.fenrofen.utils.R;

import java.util.Comparator;

/**
 * Dialog with progress, OK and CANCEL buttons.
 * <br><br>To implement simple spinner dialog, please use {@link SpinnerDialog}.
 */
public abstract class CustomDialogFragment extends DialogFragment {
	private final OnClickListener mListener;
	private final Integer mTitleRes;
	private final CharSequence mTitle;

	protected View mButtonOk;
	protected View mButtonCancel;
	protected ProgressBar mProgressBar;
	
	/**
	 * At most one of mTitleRes and mTitle is set; the other is null.
	 */
	protected CustomDialogFragment(int title, OnClickListener listener) {
		mListener	= listener;
		mTitleRes	= title;
		mTitle		= null;
	}

	protected CustomDialogFragment(CharSequence title, OnClickListener listener) {
		mListener	= listener;
		mTitleRes	= null;
		mTitle		= title;
	}

	protected CustomDialogFragment() {
		this((CharSequence) null, null);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		// A resource title takes precedence over a text title.
		if(mTitleRes != null) {
			d.setTitle(mTitleRes);
		} else if(mTitle != null) {
			d.setTitle(mTitle);
		}
		return d;
	}

	/**
	 * Final, so subclasses supply only the contents, through onCreateCustomDialog. The layout must
	 * contain custom_dialog_contents, ok, cancel and custom_dialog_progressbar.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.custom_dialog, container, false);

		View placeholder = view.findViewById(R.id.custom_dialog_contents);
		ViewGroup parent = (ViewGroup) placeholder.getParent();

		// Inflated against the placeholder's parent so that it gets matching layout params. The
		// view is swapped in at the placeholder's index and keeps its params. If null is returned,
		// the placeholder stays.
		View customView = onCreateCustomDialog(inflater, parent, savedInstanceState);
		int index = parent.indexOfChild(placeholder);
		if(customView != null) {
			ViewGroup.LayoutParams layoutParams = placeholder.getLayoutParams();
			parent.removeViewInLayout(placeholder);
			if(layoutParams != null) {
				parent.addView(customView, index, layoutParams);
			} else {
				parent.addView(customView, index);
			}
		}

		mButtonOk = view.findViewById(R.id.ok);
		mButtonOk.setOnClickListener(mClickListener);
		mButtonCancel	= view.findViewById(R.id.cancel);
		mButtonCancel.setOnClickListener(mClickListener);

		mProgressBar = (ProgressBar)view.findViewById(R.id.custom_dialog_progressbar);

		return view;
	}

	/**
	 * Valid only after onCreateView has run.
	 */
	protected void setProgress(boolean active) {
		mProgressBar.setVisibility(active ? View.VISIBLE : View.GONE);
	}

	/**
	 * Gets string result for send it to {@link OnClickListener#onClick(CustomDialogFragment, int)}
	 *
	 * @return custom dialog's result
	 */
	public abstract String getResult();

	/**
	 * Creates custom dialog
	 *
	 * @return custom instance of dialog's contents
	 */
	protected abstract View onCreateCustomDialog(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	
	private final View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener runs before dismissal. Both buttons dismiss the dialog, even with no
			// listener, and dismissal works even after the state is saved.
			if(mListener != null) {
				if(v == mButtonOk) {
					mListener.onClick(CustomDialogFragment.this, DialogInterface.BUTTON_POSITIVE);
				}
				if(v == mButtonCancel) {
					mListener.onClick(CustomDialogFragment.this, DialogInterface.BUTTON_NEGATIVE);
				}
			}

			dismissAllowingStateLoss();
		}
	};

	/**
	 * Similar to {@link DialogInterface.OnClickListener},
	 * except uses different event for allowing custom result extraction.
	 */
	public interface OnClickListener {
		/**
		 * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
		 */
		void onClick(CustomDialogFragment dialog, int which);
	}

	/**
	 * Implementation of {@link CustomDialogFragment.OnClickListener}.
	 * It passes {@link CustomDialogFragment#getResult()} to {@link #onAccept(String)} for the positive button
	 * and calls {@link #onCancel()} for the negative button.
	 */
	public static abstract class OnClickAdapter implements OnClickListener {
		@Override
		public void onClick(CustomDialogFragment dialog, int which) {
			// Any other value of "which" is ignored.
			if(which == DialogInterface.BUTTON_POSITIVE) {
				onAccept(dialog.getResult());
			} else if(which == DialogInterface.BUTTON_NEGATIVE) {
				onCancel();
			}
		}

		/**
		 * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
		 *
		 * @param result result from {@link CustomDialogFragment#getResult()}
		 */
		public void onAccept(String result) {}

		/**
		 * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
		 */
		public void onCancel() {}
	}

	/**
	 * Showing custom {@link Spinner} dialog.
	 *
	 * @param <T> spinner item's data type.
	 *
	 */
	public static class SpinnerDialog<T> extends CustomDialogFragment
			implements android.widget.AdapterView.OnItemSelectedListener {
		private Spinner mSpinner;
		/**
		 * Not final because showData(T[]) can replace it. Selected positions index this array,
		 * which matches the adapter as long as the adapter is built from it.
		 */
		private T[] mElements;
		private final T mInitialValue;
		
		/**
		 * Create spinner dialog.
		 *
		 * @param elements		spinner items, can be null
		 * @param initialValue	initially selected item, can be null
		 * @param title			title string resource id
		 * @param listener		{@link OnClickListener}
		 */
		public SpinnerDialog(T[] elements, T initialValue, int title, OnClickListener listener) {
			super(title, listener);
			mInitialValue	= initialValue;
			
			mElements		= elements;
		}

		/**
		 * Used by the framework when the dialog is recreated; no elements, title or listener are set.
		 */
		public SpinnerDialog() {
			super();
			mInitialValue	= null;
		}

		@Override
		public String getResult() {
			// Null when nothing is selected.
			return mSpinner.getSelectedItemPosition() != Spinner.INVALID_POSITION
					? extractResult(mElements[mSpinner.getSelectedItemPosition()]) : null;
		}

		protected String extractResult(T value) {
			// Lower-cases with the default locale; a null element gives "null".
			return String.valueOf(value).toLowerCase();
		}
		
		@Override
		protected View onCreateCustomDialog(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mSpinner = (Spinner)inflater.inflate(R.layout.spinner, container, false);
			mSpinner.setOnItemSelectedListener(this);
			return mSpinner;
		}
		
		/**
		 * Default value null compares the items' string values case-insensitively.
		 * Override this method for customizing. 
		 * 
		 * @return comparator for objects
		 */
		protected Comparator<T> valueComparator() {
			return null;
		}
		
		/**
		 * Shows data from elements
		 */
		protected void showData(T[] elements) {
			// Needs the spinner, so it must be called only after onCreateView.
			mElements = elements;
			showData();
		}
		
		private void showData() {
			if(mElements == null) {
				mSpinner.setAdapter(null);
			} else {
				ArrayAdapter<?> arr = new ArrayAdapter<>(mSpinner.getContext(), android.R.layout.simple_spinner_item, mElements);
				arr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpinner.setAdapter(arr);
				
				Comparator<T> comparator = valueComparator();
				
				int sel;
				if(comparator == null) {
					// A null initial value is searched for as a null string.
					sel = CustomArrayUtils.sequentialCaseInsensitiveSearch(mElements, mInitialValue != null
							? String.valueOf(mInitialValue) : null);
				} else {
					sel = CustomArrayUtils.sequentialSearch(mElements, mInitialValue, comparator);
				}
				// Passes the search result on unchecked.
				mSpinner.setSelection(sel, true);
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Rebuilds the adapter on every resume, so the selection goes back to the initial
			// value.
			if(mElements != null) {
				showData();
			} else {
				// With no elements, OK stays disabled until an item is selected.
				mButtonOk.setEnabled(false);
			}
		}
		
		/////////////////////////////////////////////////////////////////
		// OnItemSelectedListener
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			mButtonOk.setEnabled(position >= 0);
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			mButtonOk.setEnabled(false);
		}
	}
}
