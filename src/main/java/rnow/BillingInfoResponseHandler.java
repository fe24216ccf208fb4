/*
 * Turns a billing response code into an error dialog that ends the host activity. handles compares
 * the StandardResponse code, which the ErrorTypeHandler superclass holds, with the BillingResponse
 * values. The exception case signs the user out on the positive button. The three card problems
 * share showCreditCardDialog, which offers an update. Restricted access and any other code close
 * only on the positive button.
 */
package rnow;

import android.app.Activity;
import android.content.DialogInterface;

import api.DataTypes;
import api.OrbitManager;

import utilities.DialogHelper;

public class BillingInfoResponseHandler extends ErrorTypeHandler {
    public BillingInfoResponseHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void handles() {
        if (((DataTypes.StandardResponse) standardResponse).ResponseCode == BillingResponse.EXCEPTION.getCode()) {
            DialogHelper.showMsg(R.string.payment_error,
                    R.string.error, 0,
                    true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sign-out happens only on the positive button, but the activity
                            // finishes whichever button is pressed.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                OrbitManager.signOut();
                            }
                            activity.finish();
                        }
                    }, R.string.contact_support, new int[]{R.string.exit});
        } else if ((((DataTypes.StandardResponse) standardResponse).ResponseCode == BillingResponse.NO_CREDIT_CARD.getCode())) {
             // Codes 2, 3 and 4 differ only in the message passed to the shared card dialog.
             showCreditCardDialog(R.string.payment_error_no_card);
        } else if (((DataTypes.StandardResponse) standardResponse).ResponseCode == BillingResponse.INVALID_CREDIT_CARD.getCode()) {
            showCreditCardDialog(R.string.payment_invalid_card);
        } else if (((DataTypes.StandardResponse) standardResponse).ResponseCode == BillingResponse.EXPIRED_CREDIT_CARD.getCode()) {
            showCreditCardDialog(R.string.payment_error_expired);
        } else if (((DataTypes.StandardResponse) standardResponse).ResponseCode == BillingResponse.RESTRICTED_ACCESS.getCode()) {
          DialogHelper.showMsg(R.string.payment_error,
                      R.string.error, 0,
                      true, new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              if (which == DialogInterface.BUTTON_POSITIVE) {
                                  activity.finish();
                              }
                          }
                      }, R.string.ok, new int[]{R.string.cancel});
        } else {
            // Any unmatched code ends up here, SUCCESS (0) included, and shows the generic payment
            // message.
            DialogHelper.showMsg(R.string.payment_error,
                    R.string.error, 0,
                    true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                activity.finish();
                            }
                        }
                    }, R.string.payment_generic_error, null);
        }
    }

    public void showCreditCardDialog(int errorMessage) {
        DialogHelper.showMsg(R.string.payment_error,
                R.string.error, R.string.payment_enter_new_card_alerts,
                true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // updateBillingInfo runs before finish so it still has a live activity. A
                        // button that is neither positive nor negative leaves the activity open.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            updateBillingInfo();
                            activity.finish();
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            activity.finish();
                        }
                    }
                }, errorMessage, new int[]{R.string.update});

    }
}
