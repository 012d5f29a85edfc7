/*
 * Makes one Madonna module fragment for each page row the base pager asks for. The row's type
 * picks the fragment class, and the fragment is fed the entry found by the row's page id in
 * OAConfig's menu data.
 */
package com.oa.client.widget.adapter;

import android.database.Cursor;
import android.support.v4.app.FragmentManager;

import com.fenrofen.utils.db.Table;
import com.fenrofen.utils.widget.adapter.CursorFragmentPagerAdapter;
import com.oa.client.model.OATab;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.table.Page;
import com.oa.client.ui.module.base.OAModuleFragment;

/**
 * Pager of the Madonna menu: each page (cursor row) gives the Madonna fragment of its type, made
 * from the page's first content row that OAConfig preloads for this navigation (none gives the
 * empty module), which reports a tap with its position to the given listener.
 */
public class MenuMadonnaPagerAdapter extends CursorFragmentPagerAdapter<OAModuleFragment> {

	private final OAModuleFragment.OnModuleSelected mListener;

	public MenuMadonnaPagerAdapter(FragmentManager fm, Cursor cursor, OAModuleFragment.OnModuleSelected listener) {
		super(fm, cursor);
		mListener = listener;
	}

	@Override
	public OAModuleFragment newItemInstance(int position, Cursor cursor) {
		final OATab tab = OATab.byName(Table.getStringWithNull(cursor, Page.TYPE));
		final OAModuleFragment fragment = OATab.getMadonnaInstanceByTab(tab,
				OAConfig.getMenuData().get(Table.getStringWithNull(cursor, Page.PAGE_ID)));
		// When no fragment is made, null is returned without setting an index or listener.
		if (fragment != null) {
			fragment.setModuleIndex(position);
			fragment.setModuleClickListener(mListener);
		}
		return fragment;
	}
}
