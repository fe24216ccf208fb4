/*
 * Shows a dimmed, roughly square window where the user types a gift or coupon code, sends it to
 * the commerce API's applyGiftCode on a background VerifyCodeTask, and reports the result. Both
 * the redeem button and releasing Enter in the text field show the loading view and start a new
 * task with the trimmed text. onCreate sizes the window through initialWindow, which records the
 * window's y offset in windowY; onWindowFocusChanged later resizes the window to the laid-out
 * border and lifts it from that stored offset. Success opens a dialog that closes the activity,
 * and a nonzero response code fills the error tip.
 */
package rnow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import api.DataTypes;

import java.io.IOException;

import tracking.GATracker;

import utilities.GlobalUtils;

public class RedeemActivity extends BaseActivityOriginal {
	protected Context context;
	private View loading;
	private Typeface bold;
	private Typeface regular;
	private Typeface light;
	private int windowY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// When shouldFinish() is true, onCreate stops here, before setContentView, so loading and
		// the typeface fields are never set.
		if (shouldFinish())
			return;
		try {
			// getActionBar is only called when isOlderThanHoneyComb is false, and a
			// NoSuchMethodError is caught and only printed, so the screen still builds if the
			// method is absent at run time.
			if (!GlobalUtils.isOlderThanHoneyComb() && getActionBar() != null)
				getActionBar().hide();
		} catch (NoSuchMethodError nsme) {
			nsme.printStackTrace();
		}

		// The framework content root gets a translucent background, and setContentView then places
		// the redeem layout inside it.
		View rootView = findViewById(android.R.id.content);
		rootView.setBackgroundColor(getResources().getColor(R.color.trans_50));

		setContentView(R.layout.activity_redeem);
		// Runs before any focus change so that windowY is set by the time onWindowFocusChanged
		// reads it.
		initialWindow();

		loading = findViewById(R.id.loading);
		loading.setVisibility(View.GONE);

		// One of two three-font sets is chosen by a GlobalUtils flag; the typefaces are fields
		// because VerifyCodeTask's success dialog reuses them.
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

		TextView redeemTitle = (TextView) findViewById(R.id.redeemTitle);
		redeemTitle.setText(R.string.GIFT_CARD_LABEL_REDEEM);
		redeemTitle.setTypeface(regular);

		TextView enterCode = (TextView) findViewById(R.id.enterCode);
		enterCode.setText(R.string.GIFT_CARD_LABEL_ENTER_CODE);
		enterCode.setTypeface(light);

		((TextView) findViewById(R.id.errorTip)).setTypeface(light);

		final EditText giftEditText = (EditText) findViewById(R.id.giftEdit);
		giftEditText.setTypeface(light);

		// Only the release of Enter submits; for any other key event, including Enter's key-down,
		// the listener returns false and the field handles it as usual. Each release starts its
		// own task.
		giftEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-up event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& event.getAction() == KeyEvent.ACTION_UP) {
					// Perform action on key press
					findViewById(R.id.loading).setVisibility(View.VISIBLE);

					// The text is trimmed, so "  AB12 " is sent as "AB12".
					final String code = ((EditText) findViewById(R.id.giftEdit))
							.getText().toString().trim();

					new VerifyCodeTask().execute(code);
					return true;
				}
				return false;
			}
		});

		final Button redeemButton = (Button) findViewById(R.id.redeem);
		redeemButton.setTypeface(bold);
		redeemButton.setTextColor(getResources().getColor(
				R.color.colorGreenPrimary));
		redeemButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				findViewById(R.id.loading).setVisibility(View.VISIBLE);

				EditText redeemEditText = (EditText) findViewById(R.id.giftEdit);
				final String code = redeemEditText.getText().toString().trim();
				new VerifyCodeTask().execute(code);

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed so it has no effect here; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initialWindow() {
		Window window = getWindow();

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();

		// In landscape the side is 80% of the height, e.g. 1280x720 gives 576x576. In portrait 80%
		// of the width is used if above 300, e.g. 720 wide gives 576x576, otherwise the full
		// width, e.g. 320 wide gives 320x320.
		if (d.getWidth() > d.getHeight()) {
			p.height = (int) (d.getHeight() * 0.8);
			p.width = (int) (d.getHeight() * 0.8);
		} else {
			int widthTest = (int) (d.getWidth() * 0.8);
			if (widthTest > 300) {
				p.width = widthTest;
				p.height = widthTest;
			} else {
				p.width = d.getWidth();
				p.height = d.getWidth();
			}
		}

		// The y offset is stored before any change so later focus changes always shift from this
		// base value.
		windowY = p.y;
		p.dimAmount = 0.5f;
		window.setAttributes(p); // set attributes for a window
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each gain of focus sets the window to the mainBorder's current width and height and
		// places it a third of that height above windowY, e.g. height 600 and windowY 0 give y =
		// -200. Since windowY itself is never changed, repeated focus changes do not add up the
		// shift.
		if (hasFocus) {
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.mainBorder);

			Window window = getWindow();

			WindowManager m = getWindowManager();
			m.getDefaultDisplay();
			WindowManager.LayoutParams p = getWindow().getAttributes();
			p.width = relativeLayout.getWidth();
			p.height = relativeLayout.getHeight();
			p.y = windowY - (p.height / 3);

			window.setAttributes(p);
		}
	}

	class VerifyCodeTask extends AsyncTask<String, Void, DataTypes.DiscountCode> {
		/**
		 * Holds the IOException from doInBackground; when it is set, the result is null and
		 * onPostExecute shows the error instead.
		 */
		Exception mError;

		@Override
		protected DataTypes.DiscountCode doInBackground(String... params) {
			DataTypes.DiscountCode result = null;
			try {

				result = getApi().getCommerce().applyGiftCode(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
				mError = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(final DataTypes.DiscountCode result) {
			super.onPostExecute(result);
			// Returns without touching views when isDestoryed is set, since the activity's views
			// may no longer be usable.
			if (isDestoryed)
				return;
			findViewById(R.id.loading).setVisibility(View.GONE);
			// A ResponseCode of 0 means the code was applied. DiscountType
			// tells a coupon from a gift certificate; DiscountAmount holds the
			// coupon value and GiftCertificateBalance the gift card balance.
			if (mError != null) {
				// The field's text is selected and focused so the user can retype the code at
				// once.
				Toast.makeText(RedeemActivity.this, mError.getMessage(),
						Math.max(1500, 500)).show();
				((EditText) findViewById(R.id.giftEdit)).selectAll();
				((EditText) findViewById(R.id.giftEdit)).requestFocus();
			} else {
				// A null result with no error only hides the loading view and shows nothing else.
				if (result != null) {
					if (result.ResponseCode == 0) {
						String redeemMessage = null;
						if (result.DiscountType == DataTypes.DiscountCodeType.Coupon) {
							GATracker.getInstance().sendEvent("Transaction",
									"Apply Coupon", "Success");
							// Amounts arrive in hundredths, so a DiscountAmount of 250 becomes 2.5
							// and the text reads "$2.5".
							redeemMessage = "You've successfully redeemed $"
									+ result.DiscountAmount / (double) 100
									+ " from your Coupon Code.";

						} else if (result.DiscountType == DataTypes.DiscountCodeType.GiftCertificate) {
							GATracker.getInstance().sendEvent("Transaction",
									"Apply Gift Card", "Success");
							redeemMessage = "You've successfully redeemed your gift card.  Your store credit is now $"
									+ result.GiftCertificateBalance
									/ (double) 100 + ".";

						}
						// Stays null for any other DiscountType, in which case no dialog appears
						// and the activity stays open.
						if (redeemMessage != null) {
							final Dialog redeemResultsDialog = new Dialog(
									RedeemActivity.this, R.style.SuccessDialog);
							redeemResultsDialog
									.setContentView(R.layout.dialog_success);
							((TextView) redeemResultsDialog
									.findViewById(R.id.errorTitle))
									.setTypeface(regular);
							((TextView) redeemResultsDialog
									.findViewById(R.id.errorTitle))
									.setText("Success!");
							((TextView) redeemResultsDialog
									.findViewById(R.id.errorContent))
									.setTypeface(light);
							((TextView) redeemResultsDialog
									.findViewById(R.id.errorContent))
									.setText(redeemMessage);
							((TextView) redeemResultsDialog
									.findViewById(R.id.errorTitle))
									.setTypeface(regular);
							((Button) redeemResultsDialog
									.findViewById(R.id.confirm))
									.setTypeface(bold);
							((Button) redeemResultsDialog
									.findViewById(R.id.cancel))
									.setVisibility(View.GONE);
							((Button) redeemResultsDialog
									.findViewById(R.id.confirm))
									.setOnClickListener(new View.OnClickListener() {
										// Confirming both closes the dialog and finishes the
										// activity, ending the redeem flow.
										public void onClick(View view) {
											redeemResultsDialog.dismiss();
											RedeemActivity.this.finish();
										}
									});

							// Touching outside the dialog does not close it, so the confirm button
							// is the way through to finishing.
							redeemResultsDialog.setCanceledOnTouchOutside(false);
							redeemResultsDialog.show();
						}
					} else {
						((TextView) findViewById(R.id.errorTip))
								.setText(R.string.GIFT_CARD_UNSUCCESS_MESSAGE);

					}
				}
			}

		}
	}
}
