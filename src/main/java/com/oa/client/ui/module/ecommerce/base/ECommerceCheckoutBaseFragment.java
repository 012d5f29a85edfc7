/*
 * Checkout screen that collects customer, billing and shipping details for the shopping cart held
 * by the parent ModuleECommerceFragment and submits them through a loader. The form is built from
 * the static mFields table, one edit text per entry in table order, and syncFormData and
 * isFormFilled walk the built views in that same order with a running counter, so the table and
 * the layout must stay aligned. Tapping the finish button copies the text into mFields, stops at
 * the first empty required field, or else restarts the checkout loader, while setRefreshing fades
 * between progress and form. On success the parent is told to act and navigate; on failure an
 * error toast is shown.
 */
package com.oa.client.ui.module.ecommerce.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrofen.utils.anim.FadeAnimationWrapper;
import com.fenrofen.utils.notification.Toaster;
import com.fenrofen.utils.widget.ClearableEditText;
import com.fenrofen.utils.widget.CustomDialogFragment;
import com.oa.client.OctopusApplication;
import com.oa.client.R;
import com.oa.client.loader.ecommerce.ECommerceCheckoutLoader;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.module.base.navigable.Navigable;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment;

import java.util.LinkedList;

public class ECommerceCheckoutBaseFragment extends ECommerceImagesPagerFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Boolean> {

	/**
	 * A dialog whose body is a single clearable text box prefilled with the initial text, with
	 * getResult handing back what was typed.
	 */
	public static final class EditTextDialog extends CustomDialogFragment {

		ClearableEditText mEditText;

		final CharSequence mInitialText;

		EditTextDialog(String title, CharSequence initialText, CustomDialogFragment.OnClickListener listener) {
			super(title, listener);
			mInitialText = initialText;
		}

		/**
		 * Used by the framework when the dialog is recreated; no title, text or listener are set.
		 */
		public EditTextDialog() {
			this(null, null, null);
		}

		@Override
		public String getResult() {
			// Returns null if the view was never created or has no text object; otherwise the
			// current text, which may be empty.
			return mEditText == null || mEditText.getText() == null ? null : mEditText.getText().toString();
		}

		@Override
		protected View onCreateCustomDialog(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mEditText = new ClearableEditText(container.getContext());
			return mEditText;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			mEditText.setText(mInitialText);
			// Opens with the soft keyboard shown so the user can type at once.
			mEditText.setSoftInputVisible(true);
		}

		static void show(FragmentManager fm, String title, CharSequence initialText, CustomDialogFragment.OnClickListener listener) {
			new EditTextDialog(title, initialText, listener).show(fm, null);
		}
	}

	/**
	 * Kept distinct from the images loader id in the superclass, since both loaders live in this
	 * fragment's LoaderManager.
	 */
	private static final int CHECKOUT_LOADER = 13328682;

	/**
	 * One form entry: the id used for submission, the hint shown, whether it is required, and the
	 * value last copied from its edit text.
	 */
	public static class FormField {
		public String id;

		public String value;

		public String hint;

		/**
		 * Drives both the red hint color in addFields and the empty-value check in isFormFilled.
		 */
		final boolean required;

		FormField(String id, int hint, boolean required) {
			this.id = id;
			this.required = required;
			// A hint of 0 means no resource; the id prefix decides whether the hint is wrapped in
			// the billing or shipping format string, so bill_city shows the city label inside
			// R.string.bill_field.
			if (hint > 0) {
				this.hint = OctopusApplication.getResourceString(hint);
				if (id.contains("bill"))
					this.hint = OctopusApplication.getResourceString(R.string.bill_field, this.hint);
				else if (id.contains("shipp"))
					this.hint = OctopusApplication.getResourceString(R.string.shipp_field, this.hint);
			}
		}

		FormField(String id, int hint) {
			this(id, hint, false);
		}

	}

	/**
	 * Static, so the hints are resolved once when the class loads and typed values stay in these
	 * entries across fragment instances; addFields prefills each edit text from them.
	 */
	private static final FormField[] mFields = {
		new FormField("customer_email", R.string.email, true),
		new FormField("customer_first_name", R.string.firstname),
		new FormField("customer_last_name", R.string.lastname),

		new FormField("bill_first_name", R.string.firstname, true),
		new FormField("bill_last_name", R.string.lastname, true),
		new FormField("bill_address_1", R.string.address, true),
		new FormField("bill_city", R.string.city_l, true),
		new FormField("bill_postcode", R.string.postcode, true),
		new FormField("bill_state", R.string.state, true),
		new FormField("bill_country", R.string.country, true),
		new FormField("bill_phone", R.string.phone),
		new FormField("bill_fax", R.string.fax),
		new FormField("bill_company", R.string.company),

		new FormField("shipp_first_name", R.string.firstname),
		new FormField("shipp_last_name", R.string.lastname),
		new FormField("shipp_address_1", R.string.address),
		new FormField("shipp_city", R.string.city_l),
		new FormField("shipp_postcode", R.string.postcode),
		new FormField("shipp_state", R.string.state),
		new FormField("shipp_country", R.string.country),
		new FormField("shipp_phone", R.string.phone),
		new FormField("shipp_fax", R.string.fax),
		new FormField("shipp_company", R.string.company)
	};

	private LinkedList<ModuleECommerceFragment.Product> mCart;

	private LinearLayout mCheckoutForm;

	private FadeAnimationWrapper mLoadingWrapper;

	private FadeAnimationWrapper mCheckoutWrapper;

	private FadeAnimationWrapper mFooterWrapper;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent instance must be a ModuleECommerceFragment; the cart list is read from it
		// once, at creation.
		mCart = ((ModuleECommerceFragment) mNavigableListener.getInstance()).getShoppingCart();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final int bgColor = getBackgroundColor();
		final TextView finish = (TextView) view.findViewById(R.id.ecommerce_checkout_end);
		finish.setBackgroundColor(OAConfig.getColor(OAConfig.Color.SECONDARY));
		finish.setTextColor(OAConfig.getColor(OAConfig.Color.MAIN));
		finish.setOnClickListener(this);

		final View footer = view.findViewById(R.id.ecommerce_checkout_footer);
		footer.setBackgroundColor(bgColor);
		view.findViewById(R.id.ecommerce_checkout_container).setBackgroundColor(bgColor);
		mCheckoutForm = (LinearLayout) view.findViewById(R.id.ecommerce_checkout_fields);
		final TextView processing = (TextView) view.findViewById(R.id.processing);
		processing.setTextColor(OAConfig.getColor(OAConfig.Color.TEXT));
		mLoadingWrapper = new FadeAnimationWrapper(view.findViewById(android.R.id.progress));
		mCheckoutWrapper = new FadeAnimationWrapper(view.findViewById(R.id.ecommerce_checkout_fields_container));
		mFooterWrapper = new FadeAnimationWrapper(footer.findViewById(R.id.ecommerce_checkout_end));
		// Runs after mCheckoutForm is found, since every field view is added into it.
		addFields();
	}

	private void addFields() {
		ViewGroup container = new LinearLayout(getActivity());
		for (int i = 0; i < mFields.length; i++) {
			// Rows hold two fields each; a full row is attached before the next field is created.
			if (container.getChildCount() == 2) {
				mCheckoutForm.addView(container);
				container = new LinearLayout(getActivity());
			}
			ClearableEditText view = new ClearableEditText(getActivity());
			view.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			view.setSingleLine();
			view.setHint(mFields[i].hint);
			view.setText(mFields[i].value);
			if (mFields[i].required)
				view.setHintTextColor(Color.RED);
			// Only the first entry, the email, gets a full-width line of its own; the rest share
			// rows at weight 0.5 each. With 23 entries that gives the email line and eleven rows
			// of two, the last added after the loop.
			if (i == 0)
				mCheckoutForm.addView(view);
			else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 0.5f;
				view.setLayoutParams(lp);
				container.addView(view);
			}
		}
		// the last row is only filled inside the loop, add it here
		if (container.getChildCount() > 0)
			mCheckoutForm.addView(container);
	}

	@Override
	public void onDataChanged() {
	}

	@Override
	public void onClick(View v) {
		// Syncing first means validation sees the current text and clears error marks from the
		// previous tap.
		syncFormData();
		ClearableEditText view = isFormFilled();
		if (view != null) {
			view.requestFocus();
			view.setErrorWithoutBubble(true);
			Toaster.showText(getActivity(), R.string.finish_purchase_form_fill, Toaster.Duration.SHORT);
		}
		else
			getLoaderManager().restartLoader(CHECKOUT_LOADER, null, this);
	}

	private void syncFormData() {
		int c = 0;
		// Counter c follows mFields through rows and their children in the order addFields created
		// them.
		for (int i = 0; i < mCheckoutForm.getChildCount(); i++) {
			View field = mCheckoutForm.getChildAt(i);
			if (field instanceof LinearLayout) {
				for (int j = 0; j < ((LinearLayout) field).getChildCount(); j++)
					innerSyncFormData((ClearableEditText) ((LinearLayout) field).getChildAt(j), mFields[c++]);
			}
			else
				innerSyncFormData((ClearableEditText) field, mFields[c++]);
		}
	}

	private void innerSyncFormData(ClearableEditText edit, FormField field) {
		edit.setErrorWithoutBubble(false);
		field.value = edit.getText().toString();
	}

	/**
	 * Returns the edit text of the first required field whose copied value is empty, or null when
	 * none is; it reads the values syncFormData just copied.
	 */
	private ClearableEditText isFormFilled() {
		ClearableEditText requirementUnfilled = null;
		int c = 0;
		for (int i = 0; i < mCheckoutForm.getChildCount(); i++) {
			View field = mCheckoutForm.getChildAt(i);
			if (field instanceof LinearLayout) {
				for (int j = 0; j < ((LinearLayout) field).getChildCount(); j++) {
					if (mFields[c].required && TextUtils.isEmpty(mFields[c].value)) {
						field = ((LinearLayout) field).getChildAt(j);
						return (ClearableEditText) field;
					}
					c++;
				}
			}
			else {
				if (mFields[i].required && TextUtils.isEmpty(mFields[c++].value)) {
					requirementUnfilled = (ClearableEditText) field;
					return requirementUnfilled;
				}
			}
		}
		return requirementUnfilled;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The checkout loader is dropped along with the views, so no result is delivered to them
		// afterwards.
		getLoaderManager().destroyLoader(CHECKOUT_LOADER);
	}

	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle params) {
		// The progress view replaces the form as soon as a submission starts.
		setRefreshing(true);
		String storeKey = mNavigableListener.getInstance().getSource();
		// The cart is copied into an array when the loader is made, together with the store key
		// from getSource and the field table.
		return new ECommerceCheckoutLoader(getActivity(), storeKey, mCart.toArray(new ModuleECommerceFragment.Product[mCart.size()]), mFields);
	}

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
		setRefreshing(false);
		// A null result counts as a failure, like false.
		if (data != null && data) {
			final Bundle del = new Bundle();
			// Asks the navigable parent to run the action with this code, then to navigate with no
			// arguments.
			del.putInt(Navigable.Calls.DO.key, 2816115);
			mNavigableListener.notifyCall(Navigable.Calls.DO, del);
			mNavigableListener.notifyCall(Navigable.Calls.GOTO, null);
		}
		else
			Toaster.showText(getActivity(), R.string.ecommerce_error_purchase);
	}

	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
	}

	/**
	 * true fades the progress in and the form and footer out; false does the reverse.
	 */
	private void setRefreshing(boolean doit) {
		mLoadingWrapper.start(doit);
		mCheckoutWrapper.start(!doit);
		mFooterWrapper.start(!doit);
	}

	/**
	 * 0 is a fully transparent color, so without an override the footer and container backgrounds
	 * are see-through.
	 */
	protected int getBackgroundColor() {
		return 0;
	}

}
