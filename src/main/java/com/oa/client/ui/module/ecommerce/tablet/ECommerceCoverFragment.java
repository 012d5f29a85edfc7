package com.oa.client.ui.module.ecommerce.tablet;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrofen.utils.anim.FadeAnimationWrapper;
import com.fenrofen.utils.db.Table;
import com.fenrofen.utils.graphics.Colors;
import com.oa.client.R;
import com.oa.client.loader.ecommerce.ECommerceImagesLoader;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.module.ECommerceTables;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment;
import com.oa.client.ui.module.ecommerce.base.ModuleECommerceTopBarBaseFragment;
import com.squareup.picasso.Picasso;

public class ECommerceCoverFragment extends OANavigableItemBaseFragment
		implements
			LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Loader id for the cover images query, which is keyed by the parent's page id.
	 */
	private static int IMAGES_LOADER = 167232314;

	/**
	 * Holds up to four cover images. Cursor rows fill them in order, and any extra rows are
	 * ignored.
	 */
	private ImageView[] mImages = new ImageView[4];
	/**
	 * True while another frame covers this one. It is kept so that a recreated view can restore
	 * the hidden background and logo.
	 */
	private boolean mTintBackground;
	private FadeAnimationWrapper mBackground;
	private View mLogo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ModuleECommerceFragment) mNavigableListener.getInstance()).setHeaderTransparent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ecommerce_tablet_cover, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mBackground = new FadeAnimationWrapper(view.findViewById(R.id.ecommerce_cover_background),
				100L);
		mBackground.getView().setBackgroundColor(
				Colors.applyAlphaToColor(OAConfig.getColor(OAConfig.Color.MAIN), 80));
		mLogo = view.findViewById(R.id.ecommerce_logo_container);
		mLogo.setBackgroundColor(OAConfig.getColor(OAConfig.Color.MAIN));
		Bundle args = mNavigableListener.getInstance().getArguments();
		// The logo and cart values come from the navigable parent's arguments, not from this
		// fragment's own arguments.
		ModuleECommerceTopBarBaseFragment.processLogo(getActivity(), mLogo,
				args.getString(ECommerceTables.ECommerce.LOGO.fieldName),
				args.getString(ECommerceTables.ECommerce.CART.fieldName));
		mImages[0] = (ImageView) view.findViewById(R.id.ecommerce_cover_image1);
		mImages[1] = (ImageView) view.findViewById(R.id.ecommerce_cover_image2);
		mImages[2] = (ImageView) view.findViewById(R.id.ecommerce_cover_image3);
		mImages[3] = (ImageView) view.findViewById(R.id.ecommerce_cover_image4);
		// The image views are looked up before the base onViewCreated runs. The saved tint state
		// is reapplied afterwards.
		super.onViewCreated(view, savedInstanceState);
		setBackground(mTintBackground);
		// Null args are fine here, because onCreateLoader ignores them and only uses the parent's
		// page id.
		getLoaderManager().restartLoader(IMAGES_LOADER, null, this);
	}

	@Override
	public void onDataChanged() {
		((ModuleECommerceFragment) mNavigableListener.getInstance()).setMenuDataCursor(mCursor);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new ECommerceImagesLoader(getActivity(), mNavigableListener.getInstance().getPageId());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (data != null) {
			data.moveToFirst();
			// Fills slots in row order. With 6 rows only the first 4 are used. With 2 rows, slots
			// 3 and 4 keep whatever they showed before.
			for (int i = 0; i < mImages.length && !data.isAfterLast(); ++i) {
				String url = Table.getStringWithNull(data,
						ECommerceTables.ECommercePageImages.URL);
				// Rows with an empty or null URL are skipped, but the cursor still advances, so
				// that slot is left unchanged.
				if (!TextUtils.isEmpty(url))
					Picasso.with(getActivity()).load(url).into(mImages[i]);
				data.moveToNext();
			}
			// This fragment closes the cursor itself once the images are queued.
			if (!data.isClosed())
				data.close();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getLoaderManager().destroyLoader(IMAGES_LOADER);
	}

	/**
	 * Hiding starts the background fade with hide set to true and removes the logo. Showing does
	 * the reverse.
	 */
	private void setBackground(boolean hide) {
		if (mBackground != null)
			mBackground.start(hide);
		if (mLogo != null)
			mLogo.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onFrameAdded() {
		((ModuleECommerceFragment) mNavigableListener.getInstance()).setHeaderTransparent();
		// The fade runs only when the state actually changes, so repeated calls do not restart the
		// animation.
		if (mTintBackground) {
			mTintBackground = false;
			setBackground(false);
		}
	}

	@Override
	protected void onFrameRelieved() {
		if (!mTintBackground) {
			mTintBackground = true;
			setBackground(true);
		}
	}
}
