/*
 * Shows the generic module layout with no content and reports the module as loaded as soon as its
 * view is created.
 */
package com.oa.client.ui.menu.madonna;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oa.client.R;
import com.oa.client.ui.module.base.OAModuleFragment;

public class MadonnaEmptyFragment extends OAModuleFragment implements Madonnable {

	public MadonnaEmptyFragment() {
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.generic_module_view, container, false);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		// Nothing is fetched here, so the loaded notification is sent at once.
		notifyModuleLoaded();
	}
}
