/*
 * Robolectric tests that start the app through Launcher against the stub backend from
 * Launcher.server(), then check the push requests and registrations that backend recorded. The
 * backend is shared by every test and its request list only grows. Each test first sets the
 * shipped app version, and tearDown clears it again.
 */
package com.oa.client.navigation;

import android.os.Bundle;

import com.fenrofen.utils.prefs.SharedHelper;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.OAMainActivity;
import com.oa.client.ui.base.OAGcmBaseActivity;
import com.oa.launcher.Launcher;
import com.oa.stubs.BackendHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A launch from a push notification tells the backend that the messages were read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

	@After
	public void tearDown() throws Exception {
		// Clears the shipped version on the shared backend so that it does not carry over into the
		// next test.
		Launcher.server().getBackend().setShippedApp(null);
	}

	@Test
	public void aStoredRegistrationStandsUntilTheAppIsUpdated() throws Exception {
		BackendHandler backend = Launcher.server().getBackend();
		backend.setShippedApp("7");
		// Only requests after this index count, because earlier tests and starts have already
		// filled the shared list.
		int before = backend.getPushRequests().size();
		Launcher.start(null).finish();
		assertEquals("[register]", actions(backend, before));
		before = backend.getPushRequests().size();
		Launcher.start(null).finish();
		// A second start with the registration already stored sends no push request, so the slice
		// is "[]".
		assertEquals("[]", actions(backend, before));
		// The id was stored by an earlier version of the app: it is dropped and made again.
		SharedHelper.save(RuntimeEnvironment.getApplication(), "com.oa.client.appVersion." + OAConfig.getAppId(), "0");
		Launcher.start(null).finish();
		// Pending work is run before the check so that the unregister and register requests made
		// after this start are recorded.
		Launcher.idle(1000);
		assertEquals("[unregister, register]", actions(backend, before));
	}

	/**
	 * Joins the action names of the requests from index from to the end with List.toString; for
	 * example, two new requests give "[unregister, register]" and none give "[]".
	 */
	private static String actions(BackendHandler backend, int from) {
		List<String> actions = new ArrayList<String>();
		for (BackendHandler.PushRequest r : backend.getPushRequests().subList(from, backend.getPushRequests().size())) {
			actions.add(r.action);
		}
		return actions.toString();
	}

	@Test
	public void notificationLaunchMarksAllMessagesRead() throws Exception {
		BackendHandler backend = Launcher.server().getBackend();
		backend.setShippedApp("7");
		Launcher.start(null).finish();
		String regId = null;
		// The key whose value is "7" is taken as the registration id; if several match, the last
		// one seen is kept.
		for (Map.Entry<String, String> e : backend.getRegistrations().entrySet()) {
			if ("7".equals(e.getValue())) {
				regId = e.getKey();
			}
		}
		assertNotNull("registered at the first start", regId);

		Bundle extras = new Bundle();
		extras.putBoolean(OAGcmBaseActivity.NOTIFY_READ_ALL_NOTIFICATIONS, true);
		assertTrue(Launcher.start(extras) instanceof OAMainActivity);
		BackendHandler.PushRequest readAll = null;
		// If several read_all requests exist, the last one is checked.
		for (BackendHandler.PushRequest r : backend.getPushRequests()) {
			if ("read_all".equals(r.action)) {
				readAll = r;
			}
		}
		// The message prints the whole request list, so a failure shows what was sent instead.
		assertNotNull(backend.getPushRequests().toString(), readAll);
		assertEquals(regId, readAll.params.get("regId"));
		assertEquals("rvt-7-4c2a9e", readAll.params.get("publickey"));
		// The main screen starts once: the read report is no registration report.
		Launcher.idle(1000);
		// After idling, no further activity has been started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
