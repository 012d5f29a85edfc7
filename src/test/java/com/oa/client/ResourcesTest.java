/*
 * Checks under Robolectric that the running application is OctopusApplication and that strings
 * resolve through both the app's R and com.fenrofen.utils.R. Both classes must yield the same text
 * for back_to_exit_msg, even though each holds its own id constant for it.
 */
package com.oa.client;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The build's pieces meet: the app's res/ through both R classes. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void appAndUtilityResourcesLoad() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof OctopusApplication);
		assertEquals(12, app.getResources().getStringArray(R.array.months).length);
		// com.fenrofen.utils.R is the first commit's, with its own numbers.
		assertEquals(app.getString(R.string.back_to_exit_msg), app.getString(com.fenrofen.utils.R.string.back_to_exit_msg));
		assertTrue(app.getString(com.fenrofen.utils.R.string.back_to_exit_msg).length() > 0);
	}
}
