/*
 * Asks for app id text and three checkbox options, then passes both to a DialogCallback and
 * dismisses itself when the done button is pressed or the keyboard's done or send action fires.
 * Cancelling calls onDialogCancelled instead. showDialog only builds the fragment with its title
 * and callback, so the caller must still call show().
 */
package com.oa.client.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.oa.client.R;

@SuppressWarnings("unused")
public class OARtmDialog extends DialogFragment implements View.OnClickListener {
	public interface DialogCallback {
		void onInputTextDialogDone(String text, SparseBooleanArray checks);
		void onDialogCancelled();
	}

	private CheckBox mShowAds;

	public static OARtmDialog showDialog(String title, DialogCallback callback) {
		OARtmDialog frg = new OARtmDialog();
		// A null title is stored as an empty string, so the title view shows nothing.
		frg.mTitle = title == null ? "" : title;
		frg.mCallback = callback;
		return frg;
	}

	private DialogCallback mCallback;
	private String mTitle;
	private EditText mEditText;
	private CheckBox mTakeScreenshots, mSmartphoneView;
	/**
	 * Keyed by checkbox view id, refilled on each done click and passed to the callback as the
	 * same instance each time.
	 */
	private SparseBooleanArray mChecks;

	public OARtmDialog() {
		mChecks = new SparseBooleanArray(2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rtm_dialog, container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		final TextView textView = (TextView) view
				.findViewById(R.id.rtm_dialog_title);
		textView.setText(mTitle); 
		mEditText = (EditText) view.findViewById(R.id.rtm_dialog_edit);
		mShowAds = (CheckBox) view.findViewById(R.id.show_ads_checkbox);
		mTakeScreenshots = (CheckBox) view.findViewById(R.id.take_screenshots);
		mSmartphoneView = (CheckBox) view.findViewById(R.id.view_as_smartphone);
		// The smartphone-view option is hidden when the resources are not for a tablet, but
		// onClick still reports its state.
		if (!getResources().getBoolean(R.bool.isTablet)){
			mSmartphoneView.setVisibility(View.GONE);
		}
		final View doneButton = view.findViewById(R.id.rtm_done_button);
		doneButton.setOnClickListener(this);
		mEditText
		.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_SEND) {
					// Sends a keyboard submit through the same onClick path as the button.
					doneButton.performClick();
					handled = true;
				}
				return handled;
			}
		});
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mEditText.requestFocus();
		// The field is prefilled with the default id and fully selected, so typing replaces it.
		mEditText.setText(String.valueOf(getResources().getInteger(R.integer.rtm_default_id)));
		mEditText.setSelection(0, mEditText.getText().length());
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The callback is set only in showDialog, so it is null if the system recreates the
		// fragment through the empty constructor.
		if (mCallback != null){
			mCallback.onDialogCancelled();
		}
		super.onCancel(dialog);
	}
	
	@Override
	public void onClick(View v) {
		mChecks.put(R.id.show_ads_checkbox, mShowAds.isChecked());
		mChecks.put(R.id.take_screenshots, mTakeScreenshots.isChecked());
		mChecks.put(R.id.view_as_smartphone, mSmartphoneView.isChecked());
		if (mCallback != null){
			mCallback.onInputTextDialogDone(
					mEditText.getText().toString(), mChecks);
		}
			dismiss();
	}

}
