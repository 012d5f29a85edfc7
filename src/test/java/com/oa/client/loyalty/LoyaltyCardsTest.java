/*
 * Robolectric tests of the rewards page of the app shipped as id 6. A card's stamps are the
 * LoyaltyStampView children of its row container, a tap on a stamp opens a detail where a code is
 * typed and validated, and a stamp counts as done once it has no click listener. validate, tap,
 * card, stamps and stamped all search mMain, which openRewards or Launcher.start sets, so one of
 * those must run first. The scan test also encodes the code as a QR frame, passes it to
 * BarcodeScanActivity, and hands that activity's result back to the main activity.
 */
package com.oa.client.loyalty;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oa.client.R;
import com.oa.client.ui.zbar.BarcodeScanActivity;
import com.oa.client.widget.view.LoyaltyStampView;
import com.oa.launcher.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Loyalty cards of sample app 6: stamps by the shop's code or its scanned barcode, the award. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoyaltyCardsTest {

	/** The Coffee Card's code at the stand-in (stubs/data/api.loyalty.example/cards.json). */
	private static final String CODE = "CUP-4821";

	/**
	 * Main activity of the latest start; every helper below searches inside it.
	 */
	private Activity mMain;

	@Before
	public void setUp() throws Exception {
		Launcher.server().getBackend().setShippedApp("6");
	}

	@After
	public void tearDown() throws Exception {
		Launcher.server().getBackend().setShippedApp(null);
	}

	@Test
	public void stampByCodeIsKept() {
		openRewards();
		// validate taps the first stamp, so the stamp that gets counted is the one tapped.
		validate(stamps("Coffee Card").get(0), CODE);
		assertEquals(1, stamped("Coffee Card"));
		assertNull("the detail closed", Launcher.find(mMain, "Validate"));
		// Finishing and reopening shows that the stamp is kept across a new start, not only in the
		// open view.
		mMain.finish();
		openRewards();
		assertEquals(1, stamped("Coffee Card"));
	}

	@Test
	public void stampByScannedBarcode() throws Exception {
		// Declares a camera feature on the shadow package manager before the app starts, so the
		// app's camera checks see one.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		openRewards();
		tap(stamps("Coffee Card").get(0));
		Launcher.tap(mMain, "Scan");
		// The scan is started for a result; the test builds that activity itself from the captured
		// intent instead of letting it run.
		ShadowActivity.IntentForResult scan = shadowOf(mMain).getNextStartedActivityForResult();
		BarcodeScanActivity scanner = Robolectric.buildActivity(BarcodeScanActivity.class, scan.intent).setup().get();
		// decodeFrame gets a 320x240 NV21 frame that shows the code and returns the decoded text.
		assertEquals(CODE, scanner.decodeFrame(frame(CODE, 320, 240), 320, 240));
		// Delivers the scanner's result code and intent to the main activity as if the scanner had
		// finished; no code is typed before Validate.
		shadowOf(mMain).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		Launcher.tap(mMain, "Validate");
		assertEquals(1, stamped("Coffee Card"));
	}

	@Test
	public void wrongCodeIsRefused() {
		openRewards();
		// A code that differs from the card's raises the invalid-code toast, adds no stamp and
		// keeps the detail open.
		validate(stamps("Coffee Card").get(0), "CUP-0000");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loyalty_code_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals(0, stamped("Coffee Card"));
		assertNotNull("the detail stays", Launcher.find(mMain, "Validate"));
	}

	@Test
	public void fullCardGivesItsAward() {
		openRewards();
		// Four validations fill the Coffee Card, which holds four stamps, and the award icon then
		// shows on the card.
		for (int i = 0; i < 4; i++) {
			validate(stamps("Coffee Card").get(i), CODE);
		}
		View award = card("Coffee Card").findViewById(R.id.loyalty_plus_one_icon);
		assertEquals(View.VISIBLE, award.getVisibility());
		// Validating the award with the same code shows the award's text and empties the card back
		// to zero stamps.
		validate(award, CODE);
		assertTrue(Launcher.texts(mMain).contains("Your next coffee is on us: show this screen at the counter."));
		assertEquals(0, stamped("Coffee Card"));
	}

	@Test
	public void expiredCardSaysSo() {
		openRewards();
		((ViewPager) parent(Launcher.find(mMain, "Coffee Card"), ViewPager.class)).setCurrentItem(2, false);
		Launcher.idle(1000);
		tap(stamps("Summer Smoothie Card").get(0));
		// On an expired card, a tap on a stamp only shows a toast, and no detail with Validate
		// opens.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loyalty_expired), ShadowToast.getTextOfLatestToast());
		assertNull(Launcher.find(mMain, "Validate"));
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void tabletMadonnaCardOpensTheCards() {
		// With tablet qualifiers the start screen already lists the card, its stamp count, a
		// coupon and its validity; tapping the card opens the cards page.
		mMain = Launcher.start(null);
		List<String> menu = Launcher.texts(mMain);
		assertTrue(menu.toString(), menu.containsAll(Arrays.asList("Coffee Card", "4", "20% off coffee beans", "valid until 31/12/35")));
		Launcher.tap(mMain, "Coffee Card");
		assertTrue(Launcher.texts(mMain).contains("One stamp for every coffee. The fifth one is on us."));
		assertEquals(4, stamps("Coffee Card").size());
	}

	private void openRewards() {
		mMain = Launcher.start(null);
		Launcher.tap(mMain, "Rewards");
	}

	/** Taps a stamp (or the award), types the code and validates it. */
	private void validate(View stamp, String code) {
		// The code input belongs to the detail that the tap opens, so the tap and its idle must
		// come before setText.
		tap(stamp);
		((EditText) mMain.findViewById(R.id.detail_loyalty_code_input)).setText(code);
		Launcher.tap(mMain, "Validate");
	}

	/** Taps a view and lets the detail come in. */
	private void tap(View view) {
		Launcher.tap(mMain, view);
		Launcher.idle(500);
	}

	/** The shown card with the given name. */
	private View card(String name) {
		View v = Launcher.find(mMain, name);
		// loyalty_item_container marks a card; the climb stops at the first ancestor of the name
		// that contains it.
		while (v.findViewById(R.id.loyalty_item_container) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	private List<LoyaltyStampView> stamps(String name) {
		List<LoyaltyStampView> out = new ArrayList<LoyaltyStampView>();
		// Two levels: the container's children are rows and each row's children are stamps,
		// collected row by row, so index 0 is the first stamp of the first row.
		ViewGroup rows = (ViewGroup) card(name).findViewById(R.id.loyalty_item_container);
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				out.add((LoyaltyStampView) row.getChildAt(i));
			}
		}
		return out;
	}

	/** The stamps the card shows as done: the ones that no longer take a tap. */
	private int stamped(String name) {
		int n = 0;
		for (LoyaltyStampView stamp : stamps(name)) {
			// A stamp without a click listener counts as done; a fresh four-stamp card gives 0,
			// and one validation gives 1.
			n += stamp.hasOnClickListeners() ? 0 : 1;
		}
		return n;
	}

	private static View parent(View v, Class<?> type) {
		while (!type.isInstance(v)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** A camera preview frame (NV21) showing the text as a QR code. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// The QR matrix is encoded at the full frame size, so each pixel maps to exactly one luma
		// byte.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes:
		// 320x240 gives 76800 + 38400 = 115200.
		byte[] yuv = new byte[width * height * 3 / 2];
		// 128 leaves the chroma neutral; the loop below overwrites the whole luma plane.
		Arrays.fill(yuv, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Dark modules become luma 0 and light ones 255, stored row by row at y*width+x.
				yuv[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		return yuv;
	}
}
