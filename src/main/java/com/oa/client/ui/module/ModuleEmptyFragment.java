/*
 * Shows a generic placeholder view and reports itself loaded as soon as the view is created, since
 * it has nothing to fetch.
 */
package com.oa.client.ui.module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oa.client.R;
import com.oa.client.ui.module.base.OAModuleFragment;

public class ModuleEmptyFragment extends OAModuleFragment
{

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.generic_module_view, container, false);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState)
	{
		notifyModuleLoaded();
	}

}
