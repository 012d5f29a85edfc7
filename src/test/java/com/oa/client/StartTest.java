package com.oa.client;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;

import com.oa.client.model.DBManager;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.ui.OAMainActivity;
import com.oa.client.ui.OASplashActivity;
import com.oa.launcher.Launcher;
import com.oa.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start paths, each through the launcher's own way in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	private StubServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = Launcher.server();
	}

	@After
	public void tearDown() {
		mServer.setAnswering(true);
	}

	@Test
	public void sampleAppShowsItsNameAndPages() {
		// Null extras is a plain launcher start, so the name and page titles come from the config
		// the server hands out.
		Activity main = Launcher.start(null);
		assertTrue(main instanceof OAMainActivity);
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.contains("Harbour Jazz Festival"));
		for (String page : new String[] {"News", "Programme", "About", "Venues"}) {
			assertTrue(page + " in " + texts, texts.contains(page));
		}
	}

	@Test
	public void builderJsonStartsWithoutDownload() throws Exception {
		// With the server silent, the app can only show Builder Preview by using the JSON given in
		// the extra. The name is swapped so the check can't pass on a stored config.
		mServer.setAnswering(false);
		String json = new String(Files.readAllBytes(new File(mServer.getDataDir(),
				"appbuilder.example/apps/1/config.json").toPath()), StandardCharsets.UTF_8)
				.replace("Harbour Jazz Festival", "Builder Preview");
		Bundle extras = new Bundle();
		extras.putString(OASplashActivity.APP_JSON_DATA_FROM_BUILDER, json);
		Activity main = Launcher.start(extras);
		assertTrue(Launcher.texts(main).contains("Builder Preview"));
	}

	@Test
	public void offlineStartUsesStoredApp() {
		// The first start stores the app. Finishing it and starting again with the server silent
		// must fall back to that stored config.
		Launcher.start(null).finish();
		mServer.setAnswering(false);
		Activity main = Launcher.start(null);
		assertTrue(main instanceof OAMainActivity);
		assertEquals("Harbour Jazz Festival", OAConfig.getApplicationName());
	}

	@Test
	public void mainScreenRestartedWithNoStoredAppGoesBackToTheSplash() {
		mServer.setAnswering(false);
		// The splash has nothing to start from and closes, so start gives null. The main screen is
		// then created directly, as a restart would create it.
		assertNull(Launcher.start(null));
		Activity main = Robolectric.buildActivity(OAMainActivity.class).create().get();
		assertTrue(main.isFinishing());
		assertEquals(OASplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The screen is not built from the empty config.
		assertNull(main.findViewById(R.id.master_content));
	}

	@Test
	public void noStoredAppAndNoAnswerShowsErrorAndCloses() {
		mServer.setAnswering(false);
		assertNull(Launcher.start(null));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_msg_load_config),
				ShadowToast.getTextOfLatestToast());
		// The failed load stores no config row.
		Cursor c = DBManager.getInstance(RuntimeEnvironment.getApplication()).getAppConfig();
		assertEquals(0, c.getCount());
		c.close();
	}
}
