/*
 * Shows the order history in a plain ListView, rebuilding the adapter from the base class's mData
 * each time the data changes.
 */
package com.oa.client.ui.module.ecommerce.smartphone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oa.client.R;
import com.oa.client.ui.module.base.navigable.OANavigableItemBaseFragment;
import com.oa.client.widget.adapter.ecommerce.ECommerceHistoricalListAdapter;

import java.util.ArrayList;

public class ECommerceHistoricalFragment extends OANavigableItemBaseFragment
{
	private ListView mHistoricalList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.simple_listview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// The list is assigned before the super call, so it is already set if onDataChanged runs
		// during the base setup.
		mHistoricalList = (ListView) view.findViewById(R.id.listView);

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDataChanged()
	{
		// addHeaders returns a new list with header entries added to mData; a fresh adapter is
		// built on every change instead of updating the old one.
		final ArrayList<Bundle> dataWithHeaders = ECommerceHistoricalListAdapter.addHeaders(mData);
		mHistoricalList.setAdapter(new ECommerceHistoricalListAdapter(getActivity(), dataWithHeaders, false));
	}
}
