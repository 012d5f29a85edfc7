/*
 * Makes each page of a tab's pager by turning the cursor row into a bundle and asking
 * OAModuleFragment for the current tab's module built from that bundle; the row's position becomes
 * the module index.
 */
package com.oa.client.widget.adapter;

import android.database.Cursor;
import android.support.v4.app.FragmentManager;

import com.fenrofen.utils.Misc;
import com.fenrofen.utils.widget.adapter.CursorFragmentPagerAdapter;
import com.oa.client.model.OATab;
import com.oa.client.ui.module.base.OAModuleFragment;

/**
 * Pager of a tab's pages: each cursor row gives the tab's module fragment, made from that row.
 */
public class OAMainPagerAdapter extends CursorFragmentPagerAdapter<OAModuleFragment> {

	private OATab mTab;

	public OAMainPagerAdapter(FragmentManager fm, OATab tab, Cursor cursor) {
		super(fm, cursor);
		mTab = tab;
	}

	/**
	 * Sets the tab whose module the next pages are made of (before changeCursor).
	 */
	public void setTab(OATab tab) {
		// Pages already made keep their old module; only fragments created after this call use the
		// new tab.
		mTab = tab;
	}

	@Override
	public OAModuleFragment newItemInstance(int position, Cursor cursor) {
		final OAModuleFragment fragment = OAModuleFragment.newInstance(mTab, Misc.getBundleFromCursor(cursor));
		if (fragment != null) {
			fragment.setModuleIndex(position);
		}
		return fragment;
	}
}
