package rnow;

import android.app.Activity;
import android.content.DialogInterface;

import api.DataTypes;
import api.OrbitManager;

import tracking.GATracker;

import utilities.DialogHelper;

/**
 * This class handles a variety of response types that can occur as a result of
 * a purchase. All of the different error responses are listed in the
 * PurchaseResponse enumeration.
 */
public class PurchaseResponseHandler extends ErrorTypeHandler implements
		DialogInterface.OnClickListener {

	/**
	 * Stays 0 unless the activity is a PlaceOrder. A total of 0 makes the billing and expiry
	 * branches show the MovieContentIneligibleOrMissing text instead of the card-denied text.
	 */
	private double mTotalPrice = 0;

	/**
	 * The total is read once, here, as a double value, so later changes to PlaceOrder.mTotalPrice
	 * are not seen.
	 */
	public PurchaseResponseHandler(Activity activity) {
		super(activity);

		if (activity != null && activity instanceof PlaceOrder) {
			mTotalPrice = ((PlaceOrder) activity).mTotalPrice;
		}
	}

	/**
	 * Branch order decides the outcome: a response code is handled by the first branch that
	 * matches. Any code not listed falls through to the generic message.
	 */
	@Override
	public void handles() {
		// check if the SKU is valid.
		if (isSkuInvalid()) {
			DialogHelper.showMsg((int) R.string.purchaseFailed, 0,
					R.string.error, true, null, R.string.ok,
					new int[] { R.string.SkuInvalid });

			GATracker.getInstance()
					.sendEvent("Transaction", "Purchase Failed",
							"Content no longer available");
		}

		// check if the userid is invalid.
		else if (isUserIdInvalid()) {
			// The listener ignores which button was pressed. It always signs out before finishing
			// the activity.
			DialogHelper.showMsg((int) R.string.purchaseFailed,
					R.string.signOutMessage, R.string.error, true,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							OrbitManager.signOut();
							activity.finish();
						}
					}, R.string.ok, new int[] { R.string.UserIdInvalid });

			GATracker.getInstance().sendEvent("Transaction",
					"Purchase Failed", "Invalid user account");

		}

		// check whether the credit card number or the address is invalid.
		else if (isUserAddressInvalid() && isCreditCardNumberInvalid() ||  isTransactionFailed() ||  isAvsFail()) {

			// if it is free, we should show MovieContentIneligibleOrMissing
			int ccDeniedStringID = mTotalPrice == 0 ? R.string.MovieContentIneligibleOrMissing
					: R.string.CreditCardDeniedRedirectToBillingInfo;

			// Reached when the code lies between UserAddressInvalid and CreditCardNumberInvalid
			// inclusive (&& binds tighter than ||), or on TransactionFailed or AvsFail. A code in
			// that range lands here even if a later branch names it.
			DialogHelper.showMsg((int) R.string.purchaseFailed,
					R.string.updateBilling, R.string.error, true, this,
					ccDeniedStringID,
					new int[] { R.string.AddressCreditCardEmptyOrInvalid });

			GATracker.getInstance().sendEvent("Transaction",
					"Purchase Failed",
					"Billing info needs updated");

		// check if the credit card is expired.
		} else if (isCreditCardExpired()) {

			// Same button handling as the billing branch. Only the message differs, again chosen
			// by whether the total is 0.
			DialogHelper.showMsg((int) R.string.purchaseFailed,
					R.string.updateBilling, R.string.error, true, this,
					mTotalPrice == 0 ? R.string.MovieContentIneligibleOrMissing
							: R.string.CreditCardExpiredRedirectToBillingInfo,
					new int[] { R.string.AddressCreditCardEmptyOrInvalid });

			GATracker.getInstance().sendEvent("Transaction",
					"Purchase Failed", "Credit Card Expired");

		}

		// check if the daily spending limit or transaction limit has been
		// reached
		else if (isDailySpendingLimitReached() || isDailyTransactionLimitReached()) {
			// Every button finishes the activity here, and the text does not depend on
			// mTotalPrice.
			DialogHelper.showMsg((int) R.string.purchaseFailed,
					R.string.updateBilling, 0, true,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					}, R.string.MovieContentIneligibleOrMissing,
					new int[] { R.string.DailyTransactionOrSpendingLimitReached });

			// The spending limit is checked first. The transaction-limit event is sent only when
			// the spending check is false, so at most one event goes out.
			if (isDailySpendingLimitReached()) {
				GATracker.getInstance().sendEvent("Transaction",
						"Purchase Failed", "Daily Spending Limit Reached");

			} else {
				if (isDailyTransactionLimitReached()) {
					GATracker.getInstance().sendEvent("Transaction",
							"Purchase Failed",
							"Daily Transaction Limit Reached");

				}
			}

		}

		// check if credit card is on file or if the user has insufficient
		// prepaid funds.
		else if (isUserCreditCardNotOnFile() || isUserInsufficientPrepaidFunds()) {

			// The buttons go to onClick below, as in the billing branches.
			DialogHelper.showMsg((int) R.string.no_account_balance,
					R.string.updateBilling, R.string.error, true, this,
					2131165784,
					new int[] { R.string.UserInsufficientPrepaidFunds });

			GATracker.getInstance().sendEvent("Transaction",
					"Purchase Failed", "Billing info needs updated");

		} else if (isMovieCannotPlayInThisRegion()) {
			DialogHelper.showMsg((int) R.string.purchaseFailed, R.string.error,
					0, true, getOnClickListenerFinishActivity(), R.string.ok,
					new int[] { R.string.MovieCannotPlayInThisRegion });

			GATracker.getInstance().sendEvent("Transaction",
					"Purchase Failed", "Out of region");


		} else {
			// Fallback for every response code not matched above.
			DialogHelper.showMsg((int) R.string.purchaseFailed, R.string.error,
					0, true, getOnClickListenerFinishActivity(), R.string.ok,
					new int[] { R.string.PurchaseFailed_Generic });

			GATracker.getInstance().sendEvent("Transaction",
					"Purchase Failed", "Generic error");


		}

	}

	/**
	 * A new listener is built on each call. It finishes the activity whatever button is pressed.
	 */
	private DialogInterface.OnClickListener getOnClickListenerFinishActivity() {

		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		};
	}

	/*
	 * Occurs when the button is clicked in the dialog. The command will either
	 * go to the update billing screen or to the activity-- depending on the
	 * button clicked.
	 */
	public void onClick(DialogInterface dialog, int which) {

		// Any button value other than positive or negative leaves the activity open.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			updateBillingInfo();
			activity.finish();

		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			activity.finish();
		}
	}

	/**
	 * Checks if the movie cannot play in this region.
	 * 
	 * @return True if the movie cannot play in this region.
	 */
	private boolean isMovieCannotPlayInThisRegion() {
		return ((DataTypes.StandardResponse) standardResponse).ResponseCode == PurchaseResponse.MovieCannotPlayInThisRegion
				.getCode();
	}

	/**
	 * Checks to see if the user has insufficient prepaid funds.
	 * 
	 * @return True if the user does not have sufficient prepaid funds.
	 */
	private boolean isUserInsufficientPrepaidFunds() {
		return ((DataTypes.StandardResponse) standardResponse).ResponseCode == PurchaseResponse.UserInsufficientPrepaidFunds
				.getCode();
	}

	/**
	 * To check if the user does not have a credit card on file.
	 * 
	 * @return True if the user does not have a credit card on file.
	 */
	private boolean isUserCreditCardNotOnFile() {
		return ((DataTypes.StandardResponse) standardResponse).ResponseCode == PurchaseResponse.UserCreditCardNotOnFile
				.getCode();
	}

	/**
	 * To check whether the user has exceeded the daily transaction limit.
	 * 
	 * @return True if daily transaction limit has been exceeded.
	 */
	private boolean isDailyTransactionLimitReached() {
		return ((DataTypes.StandardResponse) standardResponse).ResponseCode == PurchaseResponse.DailyTransactionLimitReached
				.getCode();
	}

	/**
	 * To check whether the user has exceeded the daily spending limit.
	 * 
	 * @return True if the daily spending limit is reached.
	 */
	private boolean isDailySpendingLimitReached() {
		return ((DataTypes.StandardResponse) standardResponse).ResponseCode == PurchaseResponse.DailySpendingLimitReached
				.getCode();
	}

	/**
	 * To check whether the credit card is expired.
	 * 
	 * @return True if the credit card is expired.
	 */
	private boolean isCreditCardExpired() {
		return ((DataTypes.StandardResponse) standardResponse).ResponseCode == PurchaseResponse.CreditCardExpired
				.getCode();
	}

	/**
	 * @return True if the address verification failed
	 */
	private boolean isAvsFail() {
		return ((DataTypes.StandardResponse) standardResponse).ResponseCode == PurchaseResponse.AvsFail
				.getCode();
	}
	
	/**
	 * @return True if the transaction failed
	 */
	private boolean isTransactionFailed() {
		return ((DataTypes.StandardResponse) standardResponse).ResponseCode == PurchaseResponse.TransactionFailed
				.getCode();
	}
	


	/**
	 * Upper bound of the invalid address / credit card range.
	 * 
	 * @return True if the response code is at most CreditCardNumberInvalid.
	 */
	private boolean isCreditCardNumberInvalid() {
		// Meaningful only together with isUserAddressInvalid. On its own it matches every code up
		// to the bound.
		return ((DataTypes.StandardResponse) standardResponse).ResponseCode <= PurchaseResponse.CreditCardNumberInvalid
				.getCode();
	}

	/**
	 * Lower bound of the invalid address / credit card range.
	 * 
	 * @return True if the response code is at least UserAddressInvalid.
	 */
	private boolean isUserAddressInvalid() {
		// Meaningful only together with isCreditCardNumberInvalid. On its own it matches every
		// code from the bound up.
		return ((DataTypes.StandardResponse) standardResponse).ResponseCode >= PurchaseResponse.UserAddressInvalid
				.getCode();
	}

	/**
	 * To check whether the SKU is invalid.
	 * 
	 * @return True if the sku is invalid.
	 */
	private boolean isSkuInvalid() {
		return ((DataTypes.StandardResponse) standardResponse).ResponseCode == PurchaseResponse.SkuInvalid
				.getCode();
	}

	/**
	 * To check whether the User ID is invalid.
	 * 
	 * @return True if the user ID is invalid
	 */
	private boolean isUserIdInvalid() {
		return ((DataTypes.StandardResponse) standardResponse).ResponseCode == PurchaseResponse.UserIdInvalid
				.getCode();
	}
}
