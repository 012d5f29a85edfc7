/*
 * Walks the sample shop from the app's start using Shop's helpers. Each test opens the shop, taps
 * through category, product and Buy screens, then checks the cart, the checkout form, the orders
 * the store host recorded and the local history. Shop.open selects a shipped sample app on the
 * backend, and tearDown resets it with setShippedApp(null) so other tests get the default app.
 * Order checks compare counts taken before and after the action, so they do not depend on orders
 * already recorded.
 */
package com.oa.client.ecommerce;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import com.fenrofen.utils.widget.ClearableEditText;
import com.oa.client.R;
import com.oa.client.model.DBManager;
import com.oa.launcher.Launcher;
import com.oa.stubs.Api2CartHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The e-commerce page of the sample shop, from the app's start: browsing and adding to the cart,
 * the cart's total, the checkout form, the placed order and its history.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ECommerceTest {

	@After
	public void tearDown() throws Exception {
		Launcher.server().getBackend().setShippedApp(null);
	}

	@Test
	public void browsingToAProductAndAddingIt() throws Exception {
		Activity main = Shop.open();
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Accessories", "Bikes", "Clothing")));
		// Subcategories stay hidden until their parent is tapped, so "City bikes" appearing only
		// after the "Bikes" tap proves the drill-down.
		assertFalse(texts.contains("City bikes"));
		Shop.tap(main, "Bikes");
		assertTrue(Launcher.texts(main).containsAll(Arrays.asList("City bikes", "Road bikes")));
		Shop.tap(main, "City bikes");
		texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Harbour City 7", "489.00")));
		assertFalse(texts.contains("Quay Runner"));

		Shop.tap(main, "Harbour City 7");
		Shop.tap(main, "Buy");
		texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Seven-speed city bike with hub gears, mudguards and a rear rack.",
			"Frame size:", "S", "M", "L")));
		Shop.tap(main, "M");
		Shop.tap(main, "Add to cart");
		assertEquals(string(R.string.product_added), ShadowToast.getTextOfLatestToast());
		// The cart button's count is read as its shown text, so it is compared as a string.
		assertEquals("1", Shop.cartCount(main));

		Shop.openCart(main);
		texts = Launcher.texts(main);
		// The cart row joins the chosen option and the product's description into one text, and
		// shows the item reference.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Harbour City 7", "Ref. 101",
			"Frame size M Seven-speed city bike with hub gears, mudguards and a rear rack.")));
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void cartTotalCountsAnOptionsPriceChange() throws Exception {
		Activity main = Shop.open();
		Shop.tap(main, "Categories");
		Shop.tap(main, "Accessories");
		Shop.tap(main, "LED light set");
		Shop.tap(main, "Buy");
		Shop.tap(main, "USB charger (+8)");
		// The option's +8 is added to the product price, so a 34.9 product shows 42.9. The cart
		// total must then carry that price, not the base one.
		assertEquals("42.9", text(main, R.id.ecommerce_product_detail_fprice));
		Shop.tap(main, "Add to cart");

		Shop.openCart(main);
		assertEquals("42.9", text(main, R.id.car_list_checkout_price));
		Shop.tap(main, Shop.view(main, R.id.ecommerce_cart_list, R.id.qty_right_arrow));
		assertEquals("2", text(main, R.id.ecommerce_cart_list, R.id.product_detail_extra_quantity));
		// Raising the quantity to 2 doubles the total: 2 × 42.9 = 85.8. This shows the option's
		// extra is counted per unit.
		assertEquals("85.8", text(main, R.id.car_list_checkout_price));
		Shop.tap(main, Shop.view(main, R.id.ecommerce_cart_list, R.id.qty_left_arrow));
		assertEquals("42.9", text(main, R.id.car_list_checkout_price));
		Shop.tap(main, Shop.view(main, R.id.ecommerce_cart_list, R.id.row_delete));
		// Deleting the only row brings both the total and the cart count to "0" and removes the
		// product from the screen.
		assertEquals("0", text(main, R.id.car_list_checkout_price));
		assertEquals("0", Shop.cartCount(main));
		assertFalse(Launcher.texts(main).contains("LED light set"));
	}

	@Test
	public void checkoutRefusesAnEmptyRequiredField() throws Exception {
		Activity main = addToCartAndCheckOut("Accessories", "Brass bell");
		int orders = Shop.orders().size();
		// The empty fifth argument leaves the city blank. In fillForm's order the city is field 6:
		// email, two unfilled fields, first name, last name, address, city.
		List<ClearableEditText> fields = Shop.fillForm(main, "marta@mail.example", "Marta", "Quintela", "Rua Nova 3",
			"", "1100-001", "Lisboa", "Portugal");
		Shop.tap(main, "Finish purchase");

		assertEquals(string(R.string.finish_purchase_form_fill), ShadowToast.getTextOfLatestToast());
		ClearableEditText city = fields.get(6);
		assertEquals(string(R.string.bill_field, string(R.string.city_l)), city.getHint().toString());
		// The refused form puts focus on the blank required field and shows a marker in its end
		// compound drawable (index 2). Field 1, which fillForm left empty, shows no marker.
		assertTrue(city.hasFocus());
		assertNotNull(city.getCompoundDrawables()[2]);
		assertNull(fields.get(1).getCompoundDrawables()[2]);
		// A refused form neither places an order nor empties the cart.
		assertEquals(orders, Shop.orders().size());
		assertEquals("1", Shop.cartCount(main));
	}

	@Test
	public void aPlacedOrderShowsInTheHistory() throws Exception {
		Activity main = addToCartAndCheckOut("Accessories", "Brass bell");
		int orders = Shop.orders().size();
		Shop.fillForm(main, "marta@mail.example", "Marta", "Quintela", "Rua Nova 3", "Lisbon", "1100-001", "Lisboa",
			"Portugal");
		Shop.tap(main, "Finish purchase");

		List<Api2CartHandler.Order> placed = Shop.orders();
		assertEquals(orders + 1, placed.size());
		Api2CartHandler.Order order = placed.get(placed.size() - 1);
		assertEquals("Pending", order.status);
		// Order parameters number the items from 1. Item id 201 is the product later shown as
		// "Ref. 201" in the history.
		assertEquals("201", order.params.get("order_item_id_1"));
		assertEquals("1", order.params.get("order_item_quantity_1"));
		assertEquals("Lisbon", order.params.get("bill_city"));
		assertEquals("0", Shop.cartCount(main));

		// Back leaves the checkout so that the top bar's cart button opens the cart again. The
		// view found by ecommerce_historical opens the order history there.
		Shop.back(main);
		Shop.openCart(main);
		Shop.tap(main, Shop.view(main, R.drawable.ecommerce_historical));
		List<String> texts = Launcher.texts(main);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Brass bell", "Ref. 201", "Quantity: 1",
			"Total: 12.50")));
	}

	@Test
	@Config(qualifiers = Launcher.TABLET)
	public void onTheTabletThePlacedOrderLeavesTheCartShownEmpty() throws Exception {
		Activity main = Shop.open();
		Shop.tap(main, "Categories");
		Shop.tap(main, "Clothing");
		Shop.tap(main, "Cycling cap");
		Shop.tap(main, "Buy");
		Shop.tap(main, "Add to cart");
		Shop.openCart(main);
		// On the tablet the cart list stays on screen beside the checkout, so placing the order
		// must also clear it: total "0" and no product row.
		Shop.tap(main, Shop.view(main, R.id.car_list_checkout));
		Shop.fillForm(main, "marta@mail.example", "Marta", "Quintela", "Rua Nova 3", "Lisbon", "1100-001", "Lisboa",
			"Portugal");
		Shop.tap(main, "Finish purchase");

		assertEquals("302", Shop.orders().get(Shop.orders().size() - 1).params.get("order_item_id_1"));
		assertEquals("0", Shop.cartCount(main));
		assertEquals("0", text(main, R.id.car_list_checkout_price));
		assertFalse(Launcher.texts(main).contains("Cycling cap"));
	}

	@Test
	public void anOrderTheStoreRefusesKeepsTheCart() throws Exception {
		Activity main = addToCartAndCheckOut("Accessories", "Brass bell");
		int orders = Shop.orders().size();
		// The email has no @ sign, and the store refuses the order. The app must then keep the
		// cart and record no history.
		Shop.fillForm(main, "marta.quintela", "Marta", "Quintela", "Rua Nova 3", "Lisbon", "1100-001", "Lisboa",
			"Portugal");
		Shop.tap(main, "Finish purchase");

		assertEquals(string(R.string.ecommerce_error_purchase), ShadowToast.getTextOfLatestToast());
		assertEquals(orders, Shop.orders().size());
		assertEquals("1", Shop.cartCount(main));
		// History is kept per store key, and it must stay empty for a refused order.
		Cursor history = DBManager.getInstance(main).getECommerceHistorical(Shop.STORE_KEY);
		assertEquals(0, history.getCount());
		history.close();
	}

	@Test
	public void aPlacedOrderOutlivesARestartOfTheUnchangedApp() throws Exception {
		Activity main = addToCartAndCheckOut("Accessories", "Brass bell");
		Shop.fillForm(main, "marta@mail.example", "Marta", "Quintela", "Rua Nova 3", "Lisbon", "1100-001", "Lisboa",
			"Portugal");
		Shop.tap(main, "Finish purchase");
		// Finishing the activity and opening the shop again with the same shipped app must still
		// find the one stored order. The restart must not wipe the history of an unchanged app.
		main.finish();
		Cursor history = DBManager.getInstance(main).getECommerceHistorical(Shop.STORE_KEY);
		assertEquals(1, history.getCount());
		history.close();
		history = DBManager.getInstance(Shop.open()).getECommerceHistorical(Shop.STORE_KEY);
		assertEquals(1, history.getCount());
		history.close();
	}

	/** Opens the product from its category, adds it to the cart and opens the checkout. */
	private static Activity addToCartAndCheckOut(String category, String product) throws Exception {
		Activity main = Shop.open();
		Shop.tap(main, category);
		Shop.tap(main, product);
		Shop.tap(main, "Buy");
		Shop.tap(main, "Add to cart");
		Shop.openCart(main);
		// The checkout button is reached by its id, since the test does not tap it by a shown
		// text.
		Shop.tap(main, Shop.view(main, R.id.car_list_checkout));
		return main;
	}

	/**
	 * Walks the nested ids with Shop.view, which throws AssertionError if any id is missing. It
	 * then reads the last view's text, which fails with ClassCastException if that view is not a
	 * TextView.
	 */
	private static String text(Activity main, int... ids) {
		return String.valueOf(((TextView) Shop.view(main, ids)).getText());
	}

	/**
	 * Formats a resource string with its arguments, as the hint check does by nesting city_l into
	 * bill_field.
	 */
	private static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}
}
