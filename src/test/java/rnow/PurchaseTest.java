/*
 * Drives buying and renting from a title page through Robolectric. Its static helpers are also
 * used by other tests, such as the library test. order() taps the button, starts PlaceOrder from
 * the intent that was fired and, when a VerifyPassword screen follows within 500 ms, enters the
 * password while the order is paused. place() confirms the order dialog and waits for the
 * purchase-complete dialog. The tests cover a refusal without a card followed by a completed
 * purchase, a download the server refuses after the order, and choosing HD in the buy popup.
 * Dialogs are found by polling the latest dialog for text, so each step waits for the app instead
 * of assuming a dialog is already open.
 */
package rnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import account.VerifyPassword;

import api.DataTypes;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import store.StoreTest;
import testsupport.App;

/**
 * Buying is refused while no card is on file, and completes once the test has put one there.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/** Waits until the latest dialog shows the text; returns it. */
	public static Dialog dialogShowing(final String text) throws Exception {
		// Only the latest dialog is checked, so an older dialog still showing the same text does
		// not count.
		boolean shown = StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && App.texts(d.getWindow().getDecorView()).contains(text);
			}
		});
		// The failure message includes the latest dialog's texts, to show what was open instead.
		assertTrue("no dialog shows " + text + ", latest: " + App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()), shown);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the view under root that shows the text. */
	public static void tapText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one match is required, so ambiguous text fails here instead of tapping the wrong
		// view.
		assertEquals(text, 1, found.size());
		// performClick returns true only when a click listener handled the tap.
		assertTrue(found.get(0).performClick());
	}

	/**
	 * Taps the page's buy or rent button; returns the order screen it opens, running, with the
	 * password asked again first when the app wants it.
	 */
	public static ActivityController<PlaceOrder> order(MovieDetail page, int button) {
		// App.tap first waits until the page has bound a click listener to the button.
		App.tap(page, button);
		Intent order = App.nextStarted();
		assertEquals(PlaceOrder.class.getName(), order.getComponent().getClassName());
		ActivityController<PlaceOrder> controller = Robolectric.buildActivity(PlaceOrder.class, order).setup();
		// The short wait keeps orders fast when no password check follows, because waiting the
		// full timeout each time would slow every order.
		Intent next = App.nextStartedWithin(500);
		if (next != null) {
			assertEquals(VerifyPassword.class.getName(), next.getComponent().getClassName());
			// The order is paused while the password screen is on top and resumed after it
			// finishes, following the activity lifecycle.
			controller.pause();
			final VerifyPassword verify = App.start(VerifyPassword.class, next);
			App.type(verify, R.id.editText_password, "password1");
			App.tap(verify, R.id.dialog_verify_password_button_signIn);
			assertTrue(App.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return verify.isFinishing();
				}
			}));
			controller.resume();
		}
		return controller;
	}

	/** Places the order shown and returns the purchase-completed dialog. */
	public static Dialog place() throws Exception {
		Dialog confirm = dialogShowing("Place order");
		confirm.findViewById(R.id.buttonPlace).performClick();
		// Placing the order ends with the purchase-complete dialog, which callers use to pick the
		// next button.
		return dialogShowing("Your purchase is complete.");
	}

	@Test
	public void refusedWithoutCardThenCompletes() throws Exception {
		String user = "c8@example.com";
		App.server("/test/reset?user=" + user);
		CinemaNow main = App.reachMain(user);
		MovieDetail page = App.start(MovieDetail.class, TitlePagesTest.openFromStore(main, 104));

		ActivityController<PlaceOrder> order = order(page, R.id.buy);
		Dialog refused = dialogShowing("There is no card on file.");
		assertTrue(refused.isShowing());
		// Declining closes the order, and with no "pass=" in the server state nothing has been
		// bought.
		tapText(refused.getWindow().getDecorView(), "Not Now");
		assertTrue(order.get().isFinishing());
		assertFalse(App.server("/test/state?user=" + user).contains("pass="));

		// The card's last four digits, 4242, are expected again in the confirmation text.
		App.server("/test/card?user=" + user + "&last4=4242");
		order = order(page, R.id.buy);
		assertTrue(App.texts(dialogShowing("Place order").getWindow().getDecorView()).contains("Your card ending in 4242 will be charged."));
		Dialog done = place();
		assertTrue(App.texts(done.getWindow().getDecorView()).contains("Night Freight"));
		// The server records the purchase as title 104, SKU 10401, of type Buy.
		assertTrue(App.server("/test/state?user=" + user).contains("title=104 sku=10401 type=Buy"));

		// "continue browsing" brings the title page back showing the title as owned
		Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
		done.findViewById(R.id.btn_continue).performClick();
		// Continuing returns result code 85. It is passed back with the page's original request so
		// the page handles it as that order's result.
		assertEquals(85, shadowOf(order.get()).getResultCode());
		shadowOf(page).receiveResult(request, 85, shadowOf(order.get()).getResultIntent());
		final View buy = page.findViewById(R.id.buy);
		assertTrue(StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				// The page has updated to show the title as owned once the buy button is no longer
				// shown.
				return !buy.isShown();
			}
		}));
	}

	@Test
	public void aDownloadFromTheOrderThatTheServerRefusesShowsItsErrorOnTheOrder() throws Exception {
		String user = "c8dl@example.com";
		App.server("/test/reset?user=" + user);
		App.server("/test/card?user=" + user);
		testsupport.Titles.onWifi();
		CinemaNow main = App.reachMain(user);
		MovieDetail page = App.start(MovieDetail.class, TitlePagesTest.openFromStore(main, 104));
		ActivityController<PlaceOrder> order = order(page, R.id.buy);
		place().findViewById(R.id.btnDownload).performClick();
		// The failure is set after the purchase but before the download dialog is confirmed, so
		// only the queue call fails.
		App.server("/test/fail?op=queueDownload");
		dialogShowing("Download").findViewById(R.id.button_positive).performClick();
		// the order stays open until the queue answers, and then shows its refusal
		assertFalse(order.get().isFinishing());
		dialogShowing(order.get().getString(R.string.service_error_bold));
		assertFalse(order.get().isFinishing());
	}

	@Test
	public void hdChosenInTheBuyPopupIsTheOfferOrdered() throws Exception {
		CinemaNow main = App.reachMain("c8hd@example.com");
		MovieDetail page = App.start(MovieDetail.class, TitlePagesTest.openFromStore(main, 101));
		App.tap(page, R.id.buy);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup lists HD before SD, and button1 is the first option, HD.
		assertEquals("Buy HD\n$19.99\nBuy SD\n$14.99\n", App.texts(popup.getContentView()));
		popup.getContentView().findViewById(R.id.button1).performClick();
		Intent order = App.nextStarted();
		DataTypes.Product product = (DataTypes.Product) order.getSerializableExtra("rnow.PlaceOrder.productExtra");
		// The order intent carries the chosen product, and 10102 is the SKU expected for the HD
		// offer of title 101.
		assertEquals(10102, product.SkuID);
	}
}
