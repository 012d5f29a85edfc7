package com.oa.client.ui.detail;

import android.os.Bundle;

/**
 * Implementing this interface allows any information to be reloaded.
 */
public interface Reloadable {
	
	/**
	 * Replaces the shown content using params. Each implementer defines the keys it needs.
	 */
	public void reload(Bundle params);
}
