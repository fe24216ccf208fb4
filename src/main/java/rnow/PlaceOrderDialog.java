/*
 * Shows an order summary for one product before purchase: box art, rating, run time, rental terms
 * and a price breakdown, with a way to apply a coupon or gift card. Callers set the product,
 * purchase type, tax response and gift balance through the setters before the dialog is first
 * shown, because onCreate reads all of them. onCreate fills the layout and then calls
 * calcOrderList, which turns the stored cent amounts into the displayed totals and into
 * mTotalPrice. A code entered in the redeem dialog is checked by VerifyCodeTask off the UI thread.
 * On success the task updates the discount, gift balance or tax response, and calcOrderList runs
 * again when the user closes the confirmation dialog.
 */
package rnow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import api.DataTypes;
import api.OrbitManager;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import tracking.GATracker;

import utilities.GlobalUtils;
import utilities.MpaaRatingUtil;

public class PlaceOrderDialog extends BasePlaceOrderDialog {

	/**
	 * Server-computed tax, subtotal and total in cents. When this is null, or its TotalPrice is
	 * zero, calcOrderList falls back to the product price with no tax.
	 */
	private DataTypes.CalcOrderTaxResponse mCalcOrderTaxResponse = null;
	private DataTypes.Product product;
	private Context context;

	private DataTypes.PurchaseTypeFilter mPurchaseType;

	/**
	 * Code entry dialog, built once in onCreate and shown again each time the apply link is
	 * tapped.
	 */
	RedeemDialog redeemrDialog = null;
	public Typeface bold, regular, light;
	/**
	 * Store credit in cents; calcOrderList spends it against whatever is left to pay after the
	 * discount.
	 */
	public int mGiftCertificateBalance = 0;
	/**
	 * Coupon discount in cents, set only by a successful coupon verification.
	 */
	private int mDiscountAmount = 0;
	/**
	 * Holds a code only after the server has accepted it as a coupon; gift certificate codes are
	 * never stored here.
	 */
	private String couponCode = "";
	/**
	 * Amount still to pay, in currency units, after discount and store credit, as computed by the
	 * last calcOrderList run; zero until the first run.
	 */
	public double mTotalPrice = 0;

	
	public PlaceOrderDialog(Context context, int theme) {
		super(context, theme, R.layout.place_order_dialog);
		this.context = context;
	}

	
	public void setmPurchaseType(DataTypes.PurchaseTypeFilter mPurchaseType) {
		this.mPurchaseType = mPurchaseType;
	}

	public void setmCalcOrderTaxResponse(DataTypes.CalcOrderTaxResponse mCalcOrderTaxResponse) {
		this.mCalcOrderTaxResponse = mCalcOrderTaxResponse;
	}

	
	public void setProduct(DataTypes.Product product) {
		this.product = product;
	}
	
	public void setGiftCertificateBalance(int balance) {
		mGiftCertificateBalance = balance;
	}
	
	public String getCouponCode() {
		return couponCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Typeface bold, regular, light;
		// The branch only picks the font set; both sets apply bold, regular and light to the same
		// views below.
		if (GlobalUtils.isSainsburys()) {
			bold = GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD");
			regular = GlobalUtils.getTypeFace(context, "FONT_TAHOMA_BOLD");
			light = GlobalUtils.getTypeFace(context, "FONT_TAHOMA_REGULAR");
		} else {
			bold = GlobalUtils.getTypeFace(context, "OPENSANS_BOLD");
			regular = GlobalUtils.getTypeFace(context, "OPENSANS_REGULAR");
			light = GlobalUtils.getTypeFace(context, "OPENSANS_LIGHT");
		}

		if (findViewById(android.R.id.title) != null) {
			((TextView) findViewById(android.R.id.title)).setTypeface(regular);
		}
			
		((TextView) layout.findViewById(R.id.txtViewOrderDetailTaxesValue)).setTypeface(regular);
		((TextView) layout.findViewById(R.id.txtViewOrderDetailSbtotalValue)).setTypeface(regular);
		((TextView) layout.findViewById(R.id.txtViewOrderRedeem)).setTypeface(regular);
		((TextView) layout.findViewById(R.id.txtViewOrderDetailRedeemValue)).setTypeface(regular);
		((TextView) layout.findViewById(R.id.txtOrderRedeem)).setTypeface(regular);
		((TextView) layout.findViewById(R.id.txtViewOrderDetailRedeemApply)).setTypeface(regular);
		((TextView) layout.findViewById(R.id.txtViewOrderTitle)).setTypeface(regular);
		((TextView) layout.findViewById(R.id.txtViewOrderRunTimeValue)).setTypeface(regular);
		((TextView) layout.findViewById(R.id.txtViewOrderRentDays)).setTypeface(regular);
		((TextView) layout.findViewById(R.id.txtViewOrderRentDaysValue)).setTypeface(regular);
		((TextView) layout.findViewById(R.id.txtViewOrderAdditionalCosts)).setTypeface(regular);
		((TextView) layout.findViewById(R.id.txtViewOrderBuyDays)).setTypeface(regular);
		((TextView) layout.findViewById(R.id.txtViewOrderRedeem)).setTypeface(regular);
		((TextView) layout.findViewById(R.id.txtViewOrderSubTotal)).setTypeface(regular);
		((TextView) layout.findViewById(R.id.txtViewOrderTaxes)).setTypeface(regular);
				
		((TextView) layout.findViewById(R.id.txtViewOrderTotal)).setTypeface(bold);
		((TextView) layout.findViewById(R.id.txtViewOrderTotalValue)).setTypeface(bold);
		((TextView) layout.findViewById(R.id.txtViewOrderMessage)).setTypeface(regular);
		((TextView) layout.findViewById(R.id.txtViewOrderToPay)).setTypeface(bold);
		((TextView) layout.findViewById(R.id.txtViewOrderDetailToPay)).setTypeface(regular);
		((Button) layout.findViewById(R.id.buttonCancel)).setTypeface(bold);
		((Button) layout.findViewById(R.id.buttonPlace)).setTypeface(bold);
		// setContentView comes first so the findViewById calls below can find the redeem dialog's
		// views.
		redeemrDialog = new RedeemDialog(getContext(),R.style.delete_dialog_theme, false);
		redeemrDialog.setContentView(R.layout.redeem_dialog);
		((TextView) redeemrDialog.findViewById(R.id.txtViewHeaderTitle)).setTypeface(bold);
		((TextView) redeemrDialog.findViewById(R.id.TextViewInvalidCouponCode)).setTypeface(regular);
		((TextView) redeemrDialog.findViewById(R.id.TextViewCouponCodeResult)).setTypeface(regular);
		((EditText) redeemrDialog.findViewById(R.id.editTextCoupon)).setTypeface(regular);
		((Button) redeemrDialog.findViewById(R.id.ButtonApplyCode)).setTypeface(regular);
		
		//load cover		
		Picasso.with(getContext())
				.load(GlobalUtils.buildBoxartCache(context, ((PlaceOrder)context).mTitleListing.getBoxartPrefix()))
				.placeholder(R.drawable.default_boxart)
				.into(((ImageView) layout.findViewById(R.id.coverBoxart)));
			
		//load rating
		String ratingType = FullTitleParcel.getRatingType(context);
		// The rating image is set only for a non-empty rating of the type chosen by
		// FullTitleParcel; otherwise the layout's default image stays.
		if (mTitleListing.getRating(ratingType) != null
				&& mTitleListing.getRating(ratingType).length() > 0) {
			String rating = mTitleListing.getRating(ratingType);
			((ImageView) layout.findViewById(R.id.mpaarating)).setImageResource(
					MpaaRatingUtil.getMpaaRatingResId(layout.getContext(), rating, ratingType));
		}
		
		//load run time
		Object[] metavalue = mTitleListing.getMetaValues();
		// Each meta value is cast to NameAndValue. The first entry named RunTime fills the run
		// time label and ends the loop, so any later duplicates are ignored.
		if (metavalue != null) {
			for (Object obj : metavalue) {
				DataTypes.NameAndValue pair = (DataTypes.NameAndValue) obj;
				if (pair.KeyName.equals("RunTime")) {
					((TextView) layout.findViewById(R.id.txtViewOrderRunTimeValue)).setText(pair.KeyValue);
					((TextView) layout.findViewById(R.id.txtViewOrderRunTimeValue)).setTypeface(regular);
					break;
				}
			}
		}
		
		// buy and rent show different rows; rent also shows the rental period
		if (mPurchaseType == DataTypes.PurchaseTypeFilter.buy) {
			// Only the buy type shows the days row; every other type, including a null one, takes
			// the else branch.
			layout.findViewById(R.id.layoutOrderDays).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.layoutPriceRent).setVisibility(View.GONE);
		} else {
			layout.findViewById(R.id.layoutOrderDays).setVisibility(View.GONE);
			layout.findViewById(R.id.layoutPriceRent).setVisibility(View.VISIBLE);
			
			// For a rent order, each available product whose type is rent formats its RentalPeriod
			// into warnings_for_rent, so when several match, the last one's text stays. Any
			// exception here is printed and swallowed, leaving the rent label as the layout set
			// it.
			try {
				for (DataTypes.Product product : mTitleListing.getAvailableProducts()) {
					if (product.PurchaseType == mPurchaseType) {
						if (mPurchaseType == DataTypes.PurchaseTypeFilter.rent) {
							String rentMess = String.format(context.getString(R.string.warnings_for_rent), product.RentalPeriod);
							((TextView) layout.findViewById(R.id.txtViewOrderRentDaysValue)).setText(rentMess);
							((TextView) layout.findViewById(R.id.txtViewOrderRentDaysValue)).setTypeface(regular);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// load price value			
		calcOrderList();
		
		((TextView) layout.findViewById(R.id.txtViewOrderDetailRedeemApply)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		((TextView) layout.findViewById(R.id.txtViewOrderDetailRedeemApply)).setOnClickListener(new View.OnClickListener() {
			
			// Each tap on the apply link reattaches the apply-button and Enter-key listeners,
			// replacing the earlier ones, and then shows the redeem dialog.
			@Override
			public void onClick(View v) {
				((Button) redeemrDialog.findViewById(R.id.ButtonApplyCode)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The spinner stays visible until onPostExecute hides it, whatever the
						// outcome.
						redeemrDialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
						String code = ((EditText) redeemrDialog.findViewById(R.id.editTextCoupon)).getText().toString().trim();
						new VerifyCodeTask().execute(code);
					}
				});
				
				((EditText) redeemrDialog.findViewById(R.id.editTextCoupon)).setOnKeyListener(new View.OnKeyListener() {
	                
	                @Override
	                public boolean onKey(View v, int keyCode, KeyEvent event) {
	                	// Only the key release counts, so one Enter press starts one verification.
	                	// Returning true consumes the key; other keys pass through.
	                	if ((keyCode == KeyEvent.KEYCODE_ENTER)
	            				&& (event.getAction() == KeyEvent.ACTION_UP)) {
	            			redeemrDialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
	            			String code = ((EditText) redeemrDialog.findViewById(R.id.editTextCoupon)).getText().toString().trim();
	            			new VerifyCodeTask().execute(code);
	            			return true;
	            		}
	                	return false;
	                }
	            });
				
				redeemrDialog.show();				
			}
		});

		// All views were filled through layout before it is attached; this puts the filled layout
		// into the dialog.
		setContentView(layout);
		setTitle(R.string.order_detail);
	}
	

	/**
	 * Amounts arrive in cents and are shown in currency units through the money_sign format.
	 * Example: TotalPrice 1299, discount 500 and gift balance 1000 give toPay 12.99, then 7.99
	 * after the discount. The 10.00 balance covers that, so 7.99 of credit is used, 12.99 shows as
	 * redeemed and the total is 0.00.
	 */
	private void calcOrderList() {
		double toPay = 0.0;
		
		if(mCalcOrderTaxResponse != null) {
			// A zero TotalPrice is handled like a missing response: taxes show 0.00, and the
			// subtotal and total use getProductPrice, which is not divided by 100.
			if(mCalcOrderTaxResponse.TotalPrice != 0) {
				((TextView) layout.findViewById(R.id.txtViewOrderDetailTaxesValue)).setText(String.format("" + context.getString(R.string.money_sign), mCalcOrderTaxResponse.Tax / 100.0));
				((TextView) layout.findViewById(R.id.txtViewOrderDetailSbtotalValue)).setText(String.format("" + context.getString(R.string.money_sign), mCalcOrderTaxResponse.SubTotal / 100.0));
				toPay = mCalcOrderTaxResponse.TotalPrice / 100.0;
			} else {
				((TextView) layout.findViewById(R.id.txtViewOrderDetailTaxesValue)).setText("0.00");
				((TextView) layout.findViewById(R.id.txtViewOrderDetailSbtotalValue)).setText(String.format("" + context.getString(R.string.money_sign),getProductPrice()));
				toPay = getProductPrice();
			}
		} else {
			((TextView) layout.findViewById(R.id.txtViewOrderDetailTaxesValue)).setText("0.00");
			((TextView) layout.findViewById(R.id.txtViewOrderDetailSbtotalValue)).setText(String.format("" + context.getString(R.string.money_sign),getProductPrice()));
			toPay = getProductPrice();
		}
		
		double discount = 0.0;
		double giftCardBalance = 0.0;
		
		if (mDiscountAmount > 0) {
			discount = ((double) mDiscountAmount) / 100.0;
			// Clamped at zero, so a discount larger than the price cannot make the total negative.
			toPay = Math.max(0.0, toPay - discount);
		}
		
		// Credit is spent only while something is still owed, and never more than that amount.
		// mGiftCertificateBalance itself keeps its full value.
		if(mGiftCertificateBalance > 0 && toPay > 0.0) {
			double balance = (double)(mGiftCertificateBalance)/100;
			if(balance >= toPay) {
				giftCardBalance = toPay;
				toPay = 0.0;
			} else {
				giftCardBalance = balance;
				toPay -= balance;
			}
		}
		
		// The redeemed row stays hidden unless a discount or credit applied; nothing here hides it
		// again on later runs.
		if ((giftCardBalance + discount) > 0) {
			((TextView) layout.findViewById(R.id.txtViewOrderRedeem)).setVisibility(View.VISIBLE);
			((TextView) layout.findViewById(R.id.txtViewOrderDetailRedeemValue)).setVisibility(View.VISIBLE);
			((TextView) layout.findViewById(R.id.txtOrderRedeem)).setVisibility(View.VISIBLE);
			((TextView) layout.findViewById(R.id.txtViewOrderDetailRedeemValue))
			.setText(String.format("" + getContext().getString(R.string.money_sign), (giftCardBalance + discount)));
		}
		mTotalPrice = toPay;
		// With nothing left to pay, the order message is hidden.
		if (toPay == 0) {
			((TextView) layout.findViewById(R.id.txtViewOrderMessage))
					.setVisibility(View.INVISIBLE);
		}
		((TextView) layout.findViewById(R.id.txtViewOrderTotalValue))
				.setText(String.format("" + getContext().getString(R.string.money_sign), toPay));
		
		if (GlobalUtils.isSainsburys()) {
			int multiplier = GlobalUtils.getNectarPointsMultiplier();
			double m = getProductPrice();
			int pt = (int) m * multiplier % 100;
			((TextView) layout.findViewById(R.id.textNectarPointsValue)).setText("" + pt);
			((TextView) layout.findViewById(R.id.textNectarPointsValue)).setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Returns product.SkuID, cast from the double helper, or -1 when the product has no STANDARD
	 * asset; VerifyCodeTask sends this id with each server call.
	 */
	public int getSkuId() {
		return (int) getSkuIdOrProductPrice(0);
	}


	// price of the product, or -1 if it has no standard asset
	public double getProductPrice() {
		return getSkuIdOrProductPrice(1);
	}


	// 0 returns the sku id, 1 the price
	private double getSkuIdOrProductPrice(int skuidOrPrice) {
		// The first STANDARD asset decides, but the returned values come from the product, not the
		// asset. A null product throws NullPointerException here, so setProduct must be called
		// first.
		for (DataTypes.Asset asset : product.AvailableAssets) {
			if (asset.File_FileProfile == DataTypes.FileProfile.STANDARD) {
				if (skuidOrPrice == 0) {
					return product.SkuID;
				}
				if (skuidOrPrice == 1) {
					return product.Price;
				}
			}
		}
		return -1;
	}

	/**
	 * Verifies a typed code on a background thread and applies the result on the UI thread.
	 * mError, calcOrderTaxResponse and m_Code carry data from doInBackground to onPostExecute.
	 */
	class VerifyCodeTask extends AsyncTask<String, Void, DataTypes.DiscountCode> {

		Exception mError;
		DataTypes.CalcOrderTaxResponse calcOrderTaxResponse;
		String m_Code = "";
		
		@Override
		protected DataTypes.DiscountCode doInBackground(String... params) {
			DataTypes.DiscountCode mDiscountCode = null; 
			try {
				m_Code = params[0];
				// Only an accepted coupon (ResponseCode 0) triggers a second call for a tax
				// response recalculated with that code; gift certificates keep the existing tax
				// figures. Only IOException is caught, and it is kept in mError for onPostExecute
				// to report.
				mDiscountCode = OrbitManager.newApi().getCommerce().verifyCode(getSkuId(), params[0]);
				
				if(mDiscountCode.ResponseCode == 0
						&& mDiscountCode.DiscountType == DataTypes.DiscountCodeType.Coupon) {
					calcOrderTaxResponse = OrbitManager.newApi().getCommerce().calcOrderTax(getSkuId(), params[0]);
				}
			} catch (IOException e) {
				mError = e;
				e.printStackTrace();
			}
			return mDiscountCode;
		}

		@Override
		protected void onPostExecute(DataTypes.DiscountCode result) {
			super.onPostExecute(result);
			
			// An IOException shows its message and selects the text for retyping. A nonzero
			// ResponseCode shows the invalid-code label and leaves the redeem dialog open. A null
			// result with no error changes nothing.
			redeemrDialog.findViewById(R.id.progress).setVisibility(View.GONE);
			
			if (mError != null) {
				Toast.makeText(getContext(), mError.getMessage(),
						Toast.LENGTH_LONG).show();
				((EditText) redeemrDialog.findViewById(R.id.editTextCoupon)).selectAll();
				((EditText) redeemrDialog.findViewById(R.id.editTextCoupon)).requestFocus();
			} else if (result != null) {
				if (result.ResponseCode == 0) {
					
					final String m_couponCode_redeemMessage;
					// The new tax figures are adopted only if that call also succeeded; otherwise
					// the earlier response stays.
					if(calcOrderTaxResponse != null && calcOrderTaxResponse.ResponseCode == 0) {
						mCalcOrderTaxResponse = calcOrderTaxResponse;
					}
					
					if (result.DiscountType == DataTypes.DiscountCodeType.GiftCertificate) {
						// The server's balance replaces the stored one rather than adding to it.
						// In the message, a balance of 1500 cents appears as 15.0.
						mGiftCertificateBalance = result.GiftCertificateBalance;

						if (GlobalUtils.isSainsburys()) {
							m_couponCode_redeemMessage = "You've successfully redeemed your gift card.  Your store credit is now \u00A3" + (double)result.GiftCertificateBalance/100 + ".";
						} else {
							m_couponCode_redeemMessage = "You've successfully redeemed your gift card.  Your store credit is now $" + (double)result.GiftCertificateBalance/100 + ".";
						}
						GATracker.getInstance().sendEvent("Transaction", "Apply Gift Card", "Success");
					} else {
						// couponCode is set only here, from the code the task was run with, so
						// getCouponCode returns the last accepted coupon.
						mDiscountAmount = result.DiscountAmount;
						couponCode = m_Code;

						if (GlobalUtils.isSainsburys()) {
							m_couponCode_redeemMessage = "You've successfully redeemed \u00A3" + (double)result.DiscountAmount/100 + " from your Voucher Code.";
						} else {
							m_couponCode_redeemMessage = "You've successfully redeemed $" + (double)result.DiscountAmount/100 + " from your Coupon Code.";
						}
						GATracker.getInstance().sendEvent("Transaction", "Apply Coupon", "Success");
					}
					
					// The redeem dialog closes before the confirmation opens.
					redeemrDialog.dismiss();
					
					if(m_couponCode_redeemMessage != null) {
						final Dialog couponCode_redeem_CompletedDialog = new Dialog(getContext(), R.style.delete_dialog_theme);
						couponCode_redeem_CompletedDialog.setContentView(R.layout.coupon_code_redeem_completed_dialog);
						TextView mTxtVHdrTitle = (TextView) couponCode_redeem_CompletedDialog.findViewById(R.id.txtViewHeaderTitleResult);
						mTxtVHdrTitle.setTypeface(regular);
						mTxtVHdrTitle.setText("Success!");

						TextView m_couponCode_redeemText = (TextView) couponCode_redeem_CompletedDialog.findViewById(R.id.TextViewCouponCodeResult);
						m_couponCode_redeemText.setTypeface(light);
						m_couponCode_redeemText.setText(m_couponCode_redeemMessage);

						((TextView) couponCode_redeem_CompletedDialog.findViewById(R.id.txtViewHeaderTitleResult)).setTypeface(regular);

						((Button) couponCode_redeem_CompletedDialog.findViewById(R.id.ButtonClose)).setTypeface(bold);
						((Button) couponCode_redeem_CompletedDialog.findViewById(R.id.ButtonCancelResult)).setVisibility(View.GONE);
						((Button) couponCode_redeem_CompletedDialog.findViewById(R.id.ButtonClose)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								couponCode_redeem_CompletedDialog.dismiss();
								calcOrderList();
							}
						});
						// Outside taps can't close the confirmation. Its Close button dismisses it
						// and reruns calcOrderList, which is where the new amounts reach the
						// totals.
						couponCode_redeem_CompletedDialog.setCanceledOnTouchOutside(false);
						couponCode_redeem_CompletedDialog.show();
					}					
				} else {
					redeemrDialog.findViewById(R.id.TextViewInvalidCouponCode).setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
