package com.fenrofen.utils.util.observable;

/**
 * Carries no details of the change, so observers must re-read the list themselves.
 */
public interface DataObserver {
	/**
	 * Invoked when data is changed
	 */
	void onDataChanged();
}
