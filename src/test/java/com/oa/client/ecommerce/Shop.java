/*
 * Holds the user actions the e-commerce tests compose: opening the shop app, tapping by text or by
 * view, finding nested views, reading and opening the cart, filling the checkout form, and reading
 * the store host's orders for this store. Every tap first scrolls the view on screen, waits, taps,
 * then waits again so the app's work is done before the next look. Views are always searched from
 * the activity window's decor view.
 */
package com.oa.client.ecommerce;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrofen.utils.widget.ClearableEditText;
import com.oa.client.R;
import com.oa.launcher.Launcher;
import com.oa.stubs.Api2CartHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What a user does on the sample shop (app 5, "Tidewater Cycles", its page "Shop" on store
 * twc-store-5c81d4), for the e-commerce tests.
 */
final class Shop {

	/**
	 * The app id passed to setShippedApp; STORE_KEY filters both the host's orders and the local
	 * history to this store.
	 */
	static final String APP = "5";

	static final String STORE_KEY = "twc-store-5c81d4";

	/** The top bar's cart button (ModuleECommerceFragment's tag). */
	private static final String CART_TAG = "com.octopusapps.ECOMMERCE.cart_tag";

	private Shop() {
	}

	/** Starts the sample shop app and opens its Shop page from the menu. */
	static Activity open() throws IOException {
		Launcher.server().getBackend().setShippedApp(APP);
		Activity main = Launcher.start(null);
		Launcher.tap(main, "Shop");
		// The wait lets the Shop page finish loading before the caller looks at its texts.
		Launcher.idle(300);
		return main;
	}

	/** Scrolls the shown text into view, as a user would, and taps it. */
	static void tap(Activity main, String text) {
		View view = Launcher.find(main, text);
		if (view == null) {
			throw new AssertionError("No \"" + text + "\" on the screen: " + Launcher.texts(main));
		}
		tap(main, view);
	}

	/** Scrolls the view into view and taps it. */
	static void tap(Activity main, View view) {
		// Passing true scrolls without animation, so the view is already in place after the short
		// idle and the tap lands on it.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		Launcher.idle(100);
		Launcher.tap(main, view);
		Launcher.idle(500);
	}

	/** The view with the last id, inside the one with the id before it, and so on. */
	static View view(Activity main, int... ids) {
		View view = main.getWindow().getDecorView();
		for (int id : ids) {
			// Each id is searched inside the previous match, so a repeated id such as a quantity
			// arrow is taken from the named list. Within that parent, the first match in tree
			// order wins.
			view = view.findViewById(id);
			if (view == null) {
				throw new AssertionError("No view " + main.getResources().getResourceEntryName(id) + " on the screen: "
					+ Launcher.texts(main));
			}
		}
		return view;
	}

	/** The count on the top bar's cart button. */
	static String cartCount(Activity main) {
		// The button is found by tag rather than by id. If it is missing, the call fails with a
		// NullPointerException.
		View button = main.getWindow().getDecorView().findViewWithTag(CART_TAG);
		return String.valueOf(((TextView) button.findViewById(R.id.ecommerce_shoplist_count)).getText());
	}

	/** Taps the top bar's cart button. */
	static void openCart(Activity main) {
		tap(main, main.getWindow().getDecorView().findViewWithTag(CART_TAG));
	}

	/** Presses the back key. */
	static void back(Activity main) {
		// Android acts on back when the key is released, so both the down and the up event are
		// sent.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Launcher.idle(1000);
	}

	/**
	 * The checkout form's fields in their order: email, first and last name, then billing and
	 * shipping.
	 */
	static List<ClearableEditText> formFields(Activity main) {
		List<ClearableEditText> fields = new ArrayList<ClearableEditText>();
		collect(main.getWindow().getDecorView(), fields);
		return fields;
	}

	/** Fills the checkout form's customer and billing fields, in the form's order. */
	static List<ClearableEditText> fillForm(Activity main, String email, String firstName, String lastName,
		String address, String city, String postcode, String state, String country) {
		List<ClearableEditText> fields = formFields(main);
		// The two empty strings clear fields 1 and 2, which lie between the email and the first
		// name. Fields after the tenth, the shipping ones, are left as they are.
		String[] values = {email, "", "", firstName, lastName, address, city, postcode, state, country};
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
		return fields;
	}

	/** The store stand-in's orders of the sample store. */
	static List<Api2CartHandler.Order> orders() throws IOException {
		List<Api2CartHandler.Order> orders = new ArrayList<Api2CartHandler.Order>();
		for (Api2CartHandler.Order order : ((Api2CartHandler) Launcher.server().getHost(Api2CartHandler.HOST)).getOrders()) {
			// Orders of other store keys are skipped.
			if (order.storeKey.equals(STORE_KEY)) {
				orders.add(order);
			}
		}
		return orders;
	}

	private static void collect(View view, List<ClearableEditText> out) {
		// Only visible fields are collected, so hidden ones cannot shift the indexes fillForm
		// relies on. The walk is depth-first in child order.
		if (view instanceof ClearableEditText && view.getVisibility() == View.VISIBLE) {
			out.add((ClearableEditText) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
