/*
 * Robolectric tests of the coupons page of the app shipped as id 6, driven through Launcher. Each
 * test starts the main activity, taps the Coupons entry, finds a coupon by its shown name and
 * climbs from that text to the view of a given id to read or tap it. setUp selects the shipped app
 * on the server's backend before any activity starts, and tearDown clears it to null. mMain holds
 * the activity of the latest openCoupons call, and every helper searches inside it, so openCoupons
 * must run before them.
 */
package com.oa.client.loyalty;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.oa.client.R;
import com.oa.launcher.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** Coupons of sample app 6: their dates against the server's, and each used once a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponsTest {

	/**
	 * Main activity of the latest openCoupons call; it is replaced on each restart, so lookups
	 * always search the current screen.
	 */
	private Activity mMain;

	@Before
	public void setUp() throws Exception {
		// Runs before each test's first Launcher.start, so the app that starts is the one shipped
		// as id 6.
		Launcher.server().getBackend().setShippedApp("6");
	}

	@After
	public void tearDown() throws Exception {
		Launcher.server().getBackend().setShippedApp(null);
	}

	@Test
	public void couponIsUsedOnceThenRefused() {
		openCoupons();
		Launcher.tap(mMain, field("20% off coffee beans", R.id.coupons_validate));
		// One tap marks the coupon used, and the button's label changes at once.
		assertEquals("Coupon used", text("20% off coffee beans", R.id.coupons_validate));
		// The app's data is cleared (its used flag is gone); the backend still knows the device.
		RuntimeEnvironment.getApplication().getSharedPreferences("sharedprefs", Context.MODE_PRIVATE).edit().clear().commit();
		// Finishing and reopening rebuilds the page from the cleared preferences, so the button
		// reads as unused again.
		mMain.finish();
		openCoupons();
		assertEquals("Use coupon", text("20% off coffee beans", R.id.coupons_validate));
		// The label stays unchanged after this second tap, so the coupon counts as used once per
		// device even when the local data is gone.
		Launcher.tap(mMain, field("20% off coffee beans", R.id.coupons_validate));
		assertEquals("Use coupon", text("20% off coffee beans", R.id.coupons_validate));
	}

	@Test
	public void datesAndExpiry() {
		openCoupons();
		// A coupon with only an end shows "Until …", and one with both a start and an end shows
		// "From … to …".
		assertEquals("Until 31 December 2035", text("20% off coffee beans", R.id.coupons_date));
		assertEquals("From 01 March 2014 to 31 December 2035", text("Brunch for two", R.id.coupons_date));
		// The later coupons are reached by moving the ViewPager that holds this visible coupon.
		ViewPager pager = (ViewPager) parent(Launcher.find(mMain, "Brunch for two"), ViewPager.class);
		// The move skips the animation, and the idle lets the new page lay out before its text is
		// read.
		pager.setCurrentItem(2, false);
		Launcher.idle(500);
		assertEquals("From 15 April 2014", text("Free dessert", R.id.coupons_date));
		pager.setCurrentItem(3, false);
		Launcher.idle(500);
		assertEquals("From 01 December 2014 to 28 February 2015", text("Winter hot chocolate", R.id.coupons_date));
		// An expired coupon's button says so, and the tap below leaves it unchanged.
		assertEquals("Coupon expired", text("Winter hot chocolate", R.id.coupons_validate));
		Launcher.tap(mMain, field("Winter hot chocolate", R.id.coupons_validate));
		assertEquals("Coupon expired", text("Winter hot chocolate", R.id.coupons_validate));
	}

	private void openCoupons() {
		mMain = Launcher.start(null);
		Launcher.tap(mMain, "Coupons");
	}

	/** The view of the given id in the shown coupon with the given name. */
	private View field(String coupon, int id) {
		View v = Launcher.find(mMain, coupon);
		// Precondition: an ancestor holding the id exists; the walk starts at the name's own view
		// and stops at the first view that contains the id.
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(id);
	}

	private String text(String coupon, int id) {
		return ((TextView) field(coupon, id)).getText().toString();
	}

	/**
	 * Nearest ancestor of the given type, or v itself when v already is one; as in field, such an
	 * ancestor must exist.
	 */
	private static View parent(View v, Class<?> type) {
		while (!type.isInstance(v)) {
			v = (View) v.getParent();
		}
		return v;
	}
}
