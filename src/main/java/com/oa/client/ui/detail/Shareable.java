package com.oa.client.ui.detail;

/**
 * Implemented by detail screens whose current content can be shared.
 */
public interface Shareable {

	/**
	 * Shares the current content.
	 */
	public void share();
}
