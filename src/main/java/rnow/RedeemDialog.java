/*
 * Dialog that takes a code and, when built with isonlygift true, sends it on a background
 * VerifyCodeTask to OrbitManager's commerce verifyCode and reports the answer. In the other case
 * onCreate only sets a promo-code title and fonts and attaches no click listener to the apply
 * button. A successful result shows a toast and dismisses the dialog, a nonzero response code
 * reveals the invalid-code text, and an IOException shows its message in a toast.
 */
package rnow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import api.DataTypes;
import api.OrbitManager;

import java.io.IOException;

import tracking.GATracker;

import utilities.GlobalUtils;

public class RedeemDialog extends Dialog {
	protected Context context;
	private EditText giftEditText;
	private boolean isOnlyGift;
	private View loading;

	public RedeemDialog(Context context, int theme, boolean isonlygift) {
		super(context, theme);
		this.context = context;
		isOnlyGift = isonlygift;
		// The back key can close the dialog at any time, including while a verification task is
		// running.
		super.setCancelable(true);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Dialog redeemDialog = this;

		loading = findViewById(R.id.progress);
		loading.setVisibility(View.GONE);

		giftEditText = (EditText) findViewById(R.id.editTextCoupon);

		// Only gift-only dialogs change the invalid-code text and wire the apply button to
		// VerifyCodeTask.
		if (isOnlyGift) {
			setTitle(R.string.GIFT_CARD_LABEL_REDEEM);
			((TextView) findViewById(R.id.TextViewInvalidCouponCode))
					.setText(R.string.GIFT_CARD_INVALID_MESSAGE);

			Button redeemButton = (Button) redeemDialog.findViewById(R.id.ButtonApplyCode);
			redeemButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					findViewById(R.id.progress).setVisibility(View.VISIBLE);

					final String code = ((EditText) findViewById(R.id.editTextCoupon))
							.getText().toString().trim();

					// Each click starts a separate task, so several clicks send the code several
					// times.
					new VerifyCodeTask().execute(code);

				}
			});
		} else {
			setTitle(R.string.commerce_has_promo_code);
		}
		Typeface bold;
		Typeface regular;
		Typeface light;

		if (GlobalUtils.isSainsburys()) {
			bold = GlobalUtils.getTypeFace(context,
					"MARY_ANN_BOLD");
			regular = GlobalUtils.getTypeFace(context,
					"FONT_TAHOMA_BOLD");
			light = GlobalUtils.getTypeFace(context,
					"FONT_TAHOMA_REGULAR");
		} else {
			bold = GlobalUtils.getTypeFace(context,
					"OPENSANS_BOLD");
			regular = GlobalUtils.getTypeFace(context,
					"OPENSANS_REGULAR");
			light = GlobalUtils.getTypeFace(context,
					"OPENSANS_LIGHT");
		}

		((TextView) findViewById(R.id.txtViewHeaderTitle)).setTypeface(regular);
		((TextView) findViewById(R.id.TextViewInvalidCouponCode)).setTypeface(light);
		giftEditText.setTypeface(light);
		((Button) redeemDialog.findViewById(R.id.ButtonApplyCode)).setTypeface(bold);
	}

	class VerifyCodeTask extends AsyncTask<String, Void, DataTypes.DiscountCode> {
		Exception mError;

		@Override
		protected DataTypes.DiscountCode doInBackground(String... params) {
			DataTypes.DiscountCode result = null;
			try {
				result = OrbitManager.newApi().getCommerce()
						.verifyCode(0, params[0]);
			} catch (IOException e) {
				e.printStackTrace();
				mError = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(final DataTypes.DiscountCode result) {
			super.onPostExecute(result);
			// The progress view is hidden before any branch, so it goes away in every outcome.
			findViewById(R.id.progress).setVisibility(View.GONE);
			// A ResponseCode of 0 means the code was applied. DiscountType
			// tells a coupon from a gift certificate; DiscountAmount holds the
			// coupon value and GiftCertificateBalance the gift card balance.
			if (mError != null) {
				Toast.makeText(getContext(), mError.getMessage(),
						Math.max(1500, 500)).show();
				((EditText) findViewById(R.id.editTextCoupon)).selectAll();
				((EditText) findViewById(R.id.editTextCoupon)).requestFocus();
			} else {
				if (result != null) {
					if (result.ResponseCode == 0) {
						if (result.DiscountType == DataTypes.DiscountCodeType.Coupon) {
							// Values come in hundredths: a DiscountAmount of 1000 is shown as
							// "$10.0".
							Toast.makeText(
									getContext(),
									"Successfully redeemed $"
											+ result.DiscountAmount / (double) 100
											+ " from Coupon Code",
									Toast.LENGTH_LONG).show();
							GATracker.getInstance().sendEvent("Transaction",
									"Apply Discount", "Coupon: " + result.DiscountAmount);
						} else if (result.DiscountType == DataTypes.DiscountCodeType.GiftCertificate) {
							Toast.makeText(
									getContext(),
									"Successfully redeemed gift card.\nYour gift card balance is now $"
											+ result.GiftCertificateBalance
											/ (double) 100, Toast.LENGTH_LONG)
									.show();
							GATracker.getInstance().sendEvent("Transaction",
									"Apply Discount", "Gift Card: " + result.DiscountAmount);
						}
						// Reached for any zero response code, so the dialog closes even when
						// DiscountType matches neither branch.
						dismiss();
					} else {
						// A nonzero response code keeps the dialog open and only reveals the
						// invalid-code text.
						findViewById(R.id.TextViewInvalidCouponCode).setVisibility(
								View.VISIBLE);
					}
				}
			}

		}
	}
}
