/*
 * Tablet product grid for the e-commerce module, with 7.5dp spacing and a column count that
 * follows orientation. viewCreated sets the spacing and list margins, then applies the current
 * orientation; onOrientationChanged applies it again after the base class has run.
 */
package com.oa.client.ui.module.ecommerce.tablet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.oa.client.ui.module.ecommerce.ModuleECommerceFragment;
import com.oa.client.ui.module.ecommerce.base.ECommerceProductsBaseFragment;

public class ECommerceProductsListTabletFragment extends ECommerceProductsBaseFragment
{
    private static final int NUM_COLUMNS_PORTRAIT = 3;
    private static final int NUM_COLUMNS_LANDSCAPE = 4;

    @Override
    public void viewCreated(View v, Bundle savedState)
    {
        // set a margin between grid items
        int dimen = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.5f, getResources().getDisplayMetrics());
        // The 7.5dp value is converted to pixels and truncated to an int. At density 2.0 it gives
        // 15 px, which is used for both grid spacings and for all four list margins.
        mGrid.setVerticalSpacing(dimen);
        mGrid.setHorizontalSpacing(dimen);
        ((ViewGroup.MarginLayoutParams)mList.getLayoutParams()).setMargins(dimen, dimen, dimen, dimen);

        updateOrientation(getOrientation());
    }

    private void updateOrientation(int orientation)
    {
        // Any orientation other than portrait or landscape matches no case, so the grid keeps its
        // previous column count.
        switch (orientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                // portrait - show 3 columns
                mGrid.setNumColumns(NUM_COLUMNS_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // landscape - show 4 columns
                mGrid.setNumColumns(NUM_COLUMNS_LANDSCAPE);
                break;
        }
    }

    @Override
    protected void onOrientationChanged(int orientation)
    {
        super.onOrientationChanged(orientation);
        updateOrientation(orientation);
    }

    /**
     * The cast requires the navigable host instance to be a ModuleECommerceFragment; any other
     * host throws ClassCastException here.
     */
    @Override
    protected void onFrameAdded()
    {
        // make the module header opaque
        ((ModuleECommerceFragment)mNavigableListener.getInstance()).setHeaderOpaque(0);
    }

    @Override
    public void onProductsLoaded()
    {
        // nothing to do
    }
}
