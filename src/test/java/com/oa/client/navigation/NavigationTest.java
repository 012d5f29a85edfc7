/*
 * Starts each sample app with a different menu style and walks from its first screen through the
 * menu to a second page, checking the main fragment's class, the texts on screen and whether the
 * menu closed. start picks the app through the backend's shipped app before launching, and
 * tearDown clears it again. mainFragment reads the screen's content from master_main_container,
 * while menu reads the fragment tagged "MENU". Finger supplies the swipes and the point taps that
 * need an exact position.
 */
package com.oa.client.navigation;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.oa.client.R;
import com.oa.client.ui.main.smartphone.OAMainPagerFragment;
import com.oa.client.ui.main.smartphone.OAMainTabbedFragment;
import com.oa.client.ui.menu.OAMenuCentralFragment;
import com.oa.client.ui.menu.OAMenuFBStyleFragment;
import com.oa.client.ui.menu.OAMenuMadonnaFragment;
import com.oa.client.ui.menu.OAMenuSeroquelFragment;
import com.oa.client.ui.menu.OAMenuStaticFragment;
import com.oa.client.ui.menu.madonna.MadonnaBiographyFragment;
import com.oa.client.ui.menu.madonna.MadonnaWebFragment;
import com.oa.client.widget.view.HorizontialListView;
import com.oa.launcher.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each navigation style, from the splash through its menu to a second page: the static tab bar,
 * the central pager menu and the side menu on the phone, the Seroquel grid and the Madonna cards
 * on the tablet; with the phone's main screens for a page of two sources (the sub-tab strip under
 * the tab bar, the pager with its indicator beside the side menu).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest {

	@After
	public void tearDown() throws Exception {
		Launcher.server().getBackend().setShippedApp(null);
	}

	private static Activity start(String app) throws Exception {
		// The shipped app has to be set before Launcher.start, which starts the app the backend
		// serves.
		Launcher.server().getBackend().setShippedApp(app);
		return Launcher.start(null);
	}

	private static Fragment mainFragment(Activity main) {
		// The class of this fragment tells which main screen a page got.
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.master_main_container);
	}

	private static <T> T menu(Activity main, Class<T> type) {
		// Returns null when no fragment carries the tag, which is how the tests check that a menu
		// closed; throws ClassCastException when a menu of another type carries it.
		return type.cast(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("MENU"));
	}

	@Test
	public void staticTabBarOpensTheTappedPageWithItsSourceTabs() throws Exception {
		Activity main = start("7");
		// The static menu shows its pages in a HorizontialListView.
		assertTrue(menu(main, OAMenuStaticFragment.class).getView().findViewById(R.id.static_list) instanceof HorizontialListView);
		Launcher.tap(main, "News");
		// A page of two sources gets the sub-tab strip.
		assertEquals(OAMainTabbedFragment.class, mainFragment(main).getClass());
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Museum news", "Talks", "The ferry gallery reopens")));
		Launcher.tap(main, "Talks");
		texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.contains("Mills and millers"));
		// After the Talks tab, the first source's item is no longer shown.
		assertFalse(texts.contains("The ferry gallery reopens"));
		// The bar stays for the next page.
		assertTrue(texts.contains("Curator"));
	}

	@Test
	public void centralMenuPagesToThePageAndCloses() throws Exception {
		Activity main = start("8");
		// The central menu appears only after the menu button is tapped.
		Launcher.tap(main, main.findViewById(R.id.menu_button));
		View pager = menu(main, OAMenuCentralFragment.class).getView().findViewById(R.id.menu_central_pager);
		assertTrue(pager.isShown());
		// The wanted page lies on the menu pager's next page, so the test swipes to it before
		// tapping.
		Finger.swipeLeft(main, pager);
		Launcher.tap(main, "Gardener");
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.contains("Tomas Lindqvist"));
		assertNull("the menu closed", menu(main, OAMenuCentralFragment.class));
	}

	@Test
	public void sideMenuSlidesInAndOutOverThePagerOfSources() throws Exception {
		Activity main = start("9");
		// The side menu is not in place until the menu button is tapped.
		assertNull(menu(main, OAMenuFBStyleFragment.class));
		// The first page's two sources in the pager, with its indicator.
		Fragment pager = mainFragment(main);
		assertEquals(OAMainPagerFragment.class, pager.getClass());
		assertTrue(pager.getView().findViewById(R.id.page_indicator).isShown());
		TextView source = (TextView) pager.getView().findViewById(R.id.page_bar_source_title);
		assertEquals("Fiction", source.getText().toString());
		// The swipe turns the pager, and the same title view then shows the second source.
		Finger.swipeLeft(main, pager.getView().findViewById(R.id.pager));
		assertEquals("Non-fiction", source.getText().toString());

		Launcher.tap(main, main.findViewById(R.id.menu_button));
		List<String> texts = Launcher.texts(main);
		// A page of two sources lists them under it.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("New books /", "Fiction", "Non-fiction")));
		// A menu entry joins two texts with " / ".
		Launcher.tap(main, "Librarian / Grace Albright");
		texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.contains("Head librarian"));
		assertNull("the menu slid out", menu(main, OAMenuFBStyleFragment.class));
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void seroquelGridOpensTheTappedPage() throws Exception {
		Activity main = start("10");
		View button = main.findViewById(R.id.magic_menu_button);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		// The button's round icon sits at the middle of the screen's right edge.
		Finger.tapAt(main, at[0] + button.getWidth() - 8, at[1] + button.getHeight() / 2f);
		// The result is unused; the call fails only if the MENU fragment is of another type, since
		// a missing one gives null.
		menu(main, OAMenuSeroquelFragment.class);
		Launcher.tap(main, "Keeper");
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.contains("Samuel Reyes"));
		assertNull("the grid closed", menu(main, OAMenuSeroquelFragment.class));
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void madonnaCardsShowFirstContentAndOpenTheModule() throws Exception {
		Activity main = start("11");
		FragmentActivity fa = (FragmentActivity) main;
		OAMenuMadonnaFragment menu = menu(main, OAMenuMadonnaFragment.class);
		assertTrue(menu.isVisible());
		// Each card shows its page's first content.
		MadonnaWebFragment season = null;
		MadonnaBiographyFragment director = null;
		// Scans every fragment; if several of a type exist, the last one wins, and if none exists
		// the variable stays null and the next use throws NullPointerException.
		for (Fragment f : fa.getSupportFragmentManager().getFragments()) {
			if (f instanceof MadonnaWebFragment) {
				season = (MadonnaWebFragment) f;
			} else if (f instanceof MadonnaBiographyFragment) {
				director = (MadonnaBiographyFragment) f;
			}
		}
		WebView web = (WebView) season.getView().findViewById(R.id.madonna_entry_image);
		// The season card loads its HTML through loadDataWithBaseURL, so the test checks the data
		// of that call.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("The 2014 season"));
		// The director card gets its image address through its arguments.
		assertEquals("https://appbuilder.example/media/11/portrait.png", director.getArguments().getString("image"));
		// A tap on the Director card, whose edge shows at the screen's right, opens the module.
		Rect shown = new Rect();
		director.getView().getGlobalVisibleRect(shown);
		// Only the card's edge is visible, so the tap goes 30 px inside the visible right edge, at
		// its vertical centre.
		Finger.tapAt(main, shown.right - 30, shown.exactCenterY());
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.contains("Ines Moreau") && texts.contains("The Tempest"));
		// The same menu instance is checked to be hidden, not removed.
		assertFalse("the cards closed", menu.isVisible());
	}
}
