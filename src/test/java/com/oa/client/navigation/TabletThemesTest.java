/*
 * Opens each page of app 12 on the tablet and checks that the main fragment is the class the
 * page's tablet theme selects, and that the page's texts are shown. open ships the app, starts it
 * and taps the page in the menu; mainFragment reads master_main_container; assertShows looks up
 * every expected text in one read of the screen. The orientable theme is also turned to portrait
 * in place, with turnToPortrait changing the configuration and the window size and then telling
 * the activity.
 */
package com.oa.client.navigation;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.oa.client.R;
import com.oa.client.ui.detail.DetailRssFragment;
import com.oa.client.ui.main.tablet.OATabletMasterTabbedMainFragment;
import com.oa.client.ui.main.tablet.OATabletMultiViewPagerMainFragment;
import com.oa.client.ui.main.tablet.OATabletOrientableMainFragment;
import com.oa.client.ui.main.tablet.OATabletSimpleMainFragment;
import com.oa.client.ui.main.tablet.OATabletTwoColumnsTabbedMainFragment;
import com.oa.launcher.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each tablet theme a page's tab_style_tablet picks (the Film Club app: About and Hall simple,
 * Screenings default, Reviews list1, Festivals list2, Archive box1), from the splash through the
 * menu to the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Launcher.TABLET)
public class TabletThemesTest {

	@After
	public void tearDown() throws Exception {
		Launcher.server().getBackend().setShippedApp(null);
	}

	/** Starts the Film Club app and opens the page from the menu; gives the main screen. */
	private static Activity open(String page) throws Exception {
		// Every test uses app 12, and tearDown clears it afterwards.
		Launcher.server().getBackend().setShippedApp("12");
		Activity main = Launcher.start(null);
		Launcher.tap(main, page);
		return main;
	}

	private static Fragment mainFragment(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.master_main_container);
	}

	private static void assertShows(Activity main, String... texts) {
		// The screen is read once, and a failure message lists everything shown.
		List<String> shown = Launcher.texts(main);
		for (String text : texts) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
	}

	@Test
	public void simpleShowsTheModule() throws Exception {
		Activity main = open("Hall");
		assertEquals(OATabletSimpleMainFragment.class, mainFragment(main).getClass());
		assertShows(main, "Old Post Office hall", "Doors open at 19:30; members bring a guest for free.");
	}

	@Test
	public void masterTabbedShowsSourceTabsAndTheDetailBesideTheList() throws Exception {
		Activity main = open("Screenings");
		assertEquals(OATabletMasterTabbedMainFragment.class, mainFragment(main).getClass());
		assertShows(main, "This month", "Next month", "Friday 6 June: The Third Man");
		Launcher.tap(main, "Next month");
		// The tab switch replaces the first source's items.
		assertFalse(Launcher.texts(main).contains("Friday 6 June: The Third Man"));
		Launcher.tap(main, "Friday 4 July: Open-air screening");
		// The item's detail opens in the theme's own detail pane, beside the list that stays.
		Fragment detail = mainFragment(main).getChildFragmentManager().findFragmentById(R.id.flow_detail);
		assertTrue(String.valueOf(detail), detail instanceof DetailRssFragment);
		List<String> shown = Launcher.texts(main);
		// A count of 2 means the title shows in the list row and again in the detail pane.
		assertEquals(2, Collections.frequency(shown, "Friday 4 July: Open-air screening"));
	}

	@Test
	public void multiViewPagerShowsTheSourcesSideBySide() throws Exception {
		Activity main = open("Reviews");
		assertEquals(OATabletMultiViewPagerMainFragment.class, mainFragment(main).getClass());
		assertShows(main, "Review: The Third Man", "The Riverton Courier on The Third Man");
	}

	@Test
	public void twoColumnsTabsBetweenSources() throws Exception {
		Activity main = open("Festivals");
		assertEquals(OATabletTwoColumnsTabbedMainFragment.class, mainFragment(main).getClass());
		assertShows(main, "Festivals", "Workshops", "Valley Film Festival");
		Launcher.tap(main, "Workshops");
		assertShows(main, "Super 8 weekend");
		assertFalse(Launcher.texts(main).contains("Valley Film Festival"));
	}

	@Test
	public void orientableTurnsWithTheTablet() throws Exception {
		Activity main = open("Archive");
		assertEquals(OATabletOrientableMainFragment.class, mainFragment(main).getClass());
		assertShows(main, "1974: The first screening", "Welcome to our 300th member");
		LinearLayout feeds = (LinearLayout) mainFragment(main).getView().findViewById(R.id.main_orientable_linear);
		// The tablet in its first orientation lays the feeds side by side.
		assertEquals(LinearLayout.HORIZONTAL, feeds.getOrientation());

		turnToPortrait(main);
		// The feeds go one above the other, each a row of boxes (the adapter's 600 px in portrait).
		assertEquals(LinearLayout.VERTICAL, feeds.getOrientation());
		// After the turn, both feeds are equally wide and the second starts at or below the bottom
		// of the first.
		assertEquals(feeds.getChildAt(0).getWidth(), feeds.getChildAt(1).getWidth());
		assertTrue(feeds.getChildAt(1).getTop() >= feeds.getChildAt(0).getBottom());
		// The box is the parent of the text view's parent, and its width must be 600 px in
		// portrait.
		View box = (View) Launcher.find(main, "1974: The first screening").getParent().getParent();
		assertEquals(600, box.getWidth());
		assertShows(main, "1974: The first screening", "Welcome to our 300th member");
	}

	/**
	 * Turns the tablet as the system does for an activity that handles the change itself: the
	 * configuration and the window's size change, and the activity hears of it.
	 */
	private static void turnToPortrait(Activity main) {
		// The "+" adds portrait to the current qualifiers instead of replacing them.
		RuntimeEnvironment.setQualifiers("+port");
		Resources app = RuntimeEnvironment.getApplication().getResources();
		// A copy of the application's new configuration is pushed into the activity's resources,
		// which do not follow by themselves.
		Configuration portrait = new Configuration(app.getConfiguration());
		main.getResources().updateConfiguration(portrait, app.getDisplayMetrics());
		ShadowViewRootImpl window = Shadow.extract(main.getWindow().getDecorView().getViewRootImpl());
		// Makes the window lay out again at the new size.
		window.callDispatchResized();
		// Called directly, so the activity is not recreated and references taken before the turn,
		// such as the feeds layout, stay valid.
		main.onConfigurationChanged(portrait);
		// Idling lets the layout pass run before the test measures.
		Launcher.idle(1000);
	}
}
