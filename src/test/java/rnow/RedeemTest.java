/*
 * Checks both redemption paths against the test server: a gift code typed on RedeemActivity and a
 * coupon entered in the order's RedeemDialog. Each code is first tried before the server knows it,
 * which must show the screen's failure text and change no balance; the test then registers the
 * code through the server's test endpoint and retries, expecting the credit or discount to apply.
 * PurchaseTest supplies the dialog polling and the order flow, and each run builds codes from the
 * current time because the server keeps codes it has seen.
 */
package rnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import store.StoreTest;
import testsupport.App;

/**
 * A gift code redeemed from the menu, and a coupon applied in the order, are refused until the
 * test has added them; then they count.
 */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest {

	@Test
	public void giftCodeFromTheMenuIsRefusedUnlessAdded() throws Exception {
		String user = "c9@example.com";
		App.server("/test/reset?user=" + user);
		CinemaNow main = App.reachMain(user);
		App.tapMenu(main, R.id.action_refill);
		final RedeemActivity redeem = App.follow(RedeemActivity.class);
		// codes live on the service for its lifetime, so each run uses a new one
		String gift = "GIFT" + System.currentTimeMillis();
		// The same padded text is sent again after the code is registered without spaces, so the
		// second attempt succeeds only if the padding is removed before the lookup.
		App.type(redeem, R.id.giftEdit, " " + gift + " ");
		App.tap(redeem, R.id.redeem);
		final TextView error = (TextView) redeem.findViewById(R.id.errorTip);
		assertTrue(StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return error.getText().toString().equals(redeem.getString(R.string.GIFT_CARD_UNSUCCESS_MESSAGE));
			}
		}));
		// gift=0 shows the refused attempt left the balance untouched.
		assertTrue(App.server("/test/state?user=" + user).contains("gift=0"));

		// The amount is in cents: 500 is reported as $5.0 and the state then reads gift=500.
		App.server("/test/code?code=" + gift + "&type=gift&amount=500");
		App.tap(redeem, R.id.redeem);
		Dialog done = PurchaseTest.dialogShowing("Your store credit is now $5.0.");
		PurchaseTest.tapText(done.getWindow().getDecorView(), done.getContext().getString(R.string.ok));
		// Dismissing the success dialog closes the redeem screen too.
		assertTrue(redeem.isFinishing());
		assertTrue(App.server("/test/state?user=" + user).contains("gift=500"));
	}

	@Test
	public void couponInTheOrderIsRefusedUnlessAddedThenLowersTheTotal() throws Exception {
		String user = "c9b@example.com";
		App.server("/test/reset?user=" + user);
		// A card goes on file first so the order reaches the Place order dialog instead of the
		// no-card refusal.
		App.server("/test/card?user=" + user);
		CinemaNow main = App.reachMain(user);
		MovieDetail page = App.start(MovieDetail.class, TitlePagesTest.openFromStore(main, 104));
		PurchaseTest.order(page, R.id.buy);
		Dialog order = PurchaseTest.dialogShowing("Place order");
		final TextView total = (TextView) order.findViewById(R.id.txtViewOrderTotalValue);
		// $9.99 is title 104's buy price before any coupon.
		assertEquals("$9.99", total.getText().toString());

		order.findViewById(R.id.txtViewOrderDetailRedeemApply).performClick();
		final Dialog code = ShadowDialog.getLatestDialog();
		assertTrue(code instanceof RedeemDialog);
		String coupon = "SAVE" + System.currentTimeMillis();
		((TextView) code.findViewById(R.id.editTextCoupon)).setText(coupon);
		code.findViewById(R.id.ButtonApplyCode).performClick();
		assertTrue(StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return code.findViewById(R.id.TextViewInvalidCouponCode).getVisibility() == View.VISIBLE;
			}
		}));

		// In the same cents unit, 200 lowers $9.99 to $7.99.
		App.server("/test/code?code=" + coupon + "&type=coupon&amount=200");
		code.findViewById(R.id.ButtonApplyCode).performClick();
		Dialog applied = PurchaseTest.dialogShowing("You've successfully redeemed $2.0 from your Coupon Code.");
		applied.findViewById(R.id.ButtonClose).performClick();
		// The total view was captured before the coupon, so this checks that the same order dialog
		// updated in place.
		assertEquals("$7.99", total.getText().toString());
		order.findViewById(R.id.buttonPlace).performClick();
		PurchaseTest.dialogShowing("Your purchase is complete.");
		assertTrue(App.server("/test/state?user=" + user).contains("title=104"));
	}
}
