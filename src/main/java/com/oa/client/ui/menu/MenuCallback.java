package com.oa.client.ui.menu;

import android.database.Cursor;

/**
 * Calls from a menu fragment to its host about tab selection, menu visibility and the menu button.
 */
public interface MenuCallback {
	
	public void forceLoadFirstTab();
	public void onMenuShown();
	public void onMenuHidden();
	public void requiresButton(boolean required);
	public void onTabSelected(Cursor data, int tabId, int position);

	/**
	 * This will be called when the user wants to exit the application.
	 */
	public void performExit();
	
}
