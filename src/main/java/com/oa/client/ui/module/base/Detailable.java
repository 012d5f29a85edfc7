package com.oa.client.ui.module.base;

import android.os.Bundle;

import com.oa.client.model.OATab;
import com.oa.client.ui.base.OAFragment;

/**
 * Interface for fragments that implements a details area
 */
public interface Detailable {

    /**
     * Add detail fragment
     * @param newTab Tab of the detail fragment
     * @param args Fragment arguments
     * @param justHead True to show just the details, false to show the complete module
     */
    OAFragment addDetailFragment(OATab newTab, Bundle args, boolean justHead);

    /**
     * Remove the displayed detail fragment
     */
    void removeDetailFragment();
}
