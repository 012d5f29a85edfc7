/*
 * Exercises OAConfigLoader as the splash uses it. setUp makes sure the server exists through
 * Launcher.server and resets OAConfig. One test runs the download synchronously and checks what it
 * stored through DBManager and OAConfig. The other drives the loader's start and stop cycle,
 * counting both deliveries and actual loads.
 */
package com.oa.client.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import com.oa.client.loader.config.OAConfigLoader;
import com.oa.client.model.DBManager;
import com.oa.client.model.helper.OAConfig;
import com.oa.launcher.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The config download as the splash starts it: OAConfigLoader against the backend's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

	private Context mContext;

	@Before
	public void setUp() throws Exception {
		Launcher.server();
		mContext = RuntimeEnvironment.getApplication();
		OAConfig.initialize();
	}

	@Test
	public void storesPagesRowsAndAppConfig() {
		// loadInBackground is called directly on the test thread. It returns true on success,
		// after filling the database and OAConfig.
		assertTrue(new OAConfigLoader(mContext, null).loadInBackground());
		DBManager db = DBManager.getInstance(mContext);
		assertEquals(9, count(db.getTabs()));
		// Page rows are fetched by page type and page id.
		assertEquals(3, count(db.getDataFromPage("MAP", "1004", null)));
		assertEquals(1, count(db.getDataFromPage("CONTACT", "1005", null)));
		assertTrue(count(db.getBiographyFields("1006")) > 0);
		assertEquals("Harbour Jazz Festival", OAConfig.getApplicationName());
		assertEquals("402715882961", OAConfig.getGcm(OAConfig.Gcm.SENDERID));
		assertEquals(OAConfig.Navigation.NAV_BOTTOM, OAConfig.getNavigation());
		assertTrue(OAConfig.hasAdverts());
	}

	@Test
	public void startedAgainDeliversItsResultWithoutLoadingAgain() {
		final List<Boolean> delivered = new ArrayList<Boolean>();
		final int[] loads = {0};
		OAConfigLoader loader = new OAConfigLoader(mContext, null) {
			@Override
			public Boolean loadInBackground() {
				loads[0]++;
				return super.loadInBackground();
			}
		};
		loader.registerListener(0, new Loader.OnLoadCompleteListener<Boolean>() {
			@Override
			public void onLoadComplete(Loader<Boolean> l, Boolean data) {
				delivered.add(data);
			}
		});
		loader.startLoading();
		// Polls in 100 ms idles, up to 100 × 100 ms = 10 s, until the first result arrives, rather
		// than waiting a fixed time.
		for (int i = 0; i < 100 && delivered.isEmpty(); i++) {
			Launcher.idle(100);
		}
		assertEquals(1, delivered.size());
		loader.stopLoading();
		// After a stop and a start, the loader must deliver its kept result again without loading:
		// loads stays at 1 while deliveries reach 2.
		loader.startLoading();
		Launcher.idle(500);
		assertEquals(2, delivered.size());
		assertTrue(delivered.get(1));
		assertEquals(1, loads[0]);
	}

	private static int count(Cursor c) {
		// The cursor is closed once its size is read, so callers can count inline.
		int n = c.getCount();
		c.close();
		return n;
	}
}
