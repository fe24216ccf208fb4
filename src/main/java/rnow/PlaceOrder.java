/*
 * Runs the purchase of one title as a dialog-driven screen. Before buying, the user may have to
 * pass a parental PIN, sign in, or re-enter a password, and UV products may need a linked UV
 * account. The flow then loads billing and tax data, checks whether the title is already owned,
 * shows the order dialog and submits the purchase. Each network step is an AsyncTask whose
 * onPostExecute starts the next: init, then CheckUVStatusTask when needed, then Initialize, then
 * CheckIfTitleInLibrary, then the order or already-owned dialog, then OrderProcess, then the
 * purchase-completed dialog. The tasks share state only through the activity's fields, and every
 * failure is routed through errorHandler. The completion dialog's buttons play locally or on a
 * cast device, download, or return a result code to the caller.
 */
package rnow;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import api.Api;
import api.DataTypes;
import api.OrbitManager;

import application.CinemaNowApp;

import chromecast.GetStreamingAssetForChromeCastTask;

import db.LibraryRefreshService;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import library.LibraryFragment;

import settings.ParentalControlDialog;

import tracking.GATracker;

import utilities.AppStatus;
import utilities.CommonUtility;
import utilities.DialogHelper;
import utilities.GlobalUtils;
import utilities.Internet;
import utilities.MessageBoxBuilder;
import utilities.StringUtils;
import utilities.WishlistUtil;

/**
 * Hosts every dialog of the flow. It is the cancel listener for each of those dialogs and the
 * authentication listener that resumes the flow after sign-in or password verification.
 */
public class PlaceOrder extends BaseActivity implements DialogInterface.OnCancelListener,
		OrbitManager.OnAuthenticationListener 
{

	/**
	 * The SKU being ordered, where -1 means none. Initialize sets it from the product, and the
	 * order dialog then replaces it. showPlaceOrderDialog finishes the screen and
	 * startProcessingOrder refuses to order while it is -1.
	 */
	private int mSkuId = -1;
	/**
	 * The dialog currently on screen. Button handlers dismiss or cast it, and
	 * CheckIfTitleInLibrary opens the order dialog only while it is null.
	 */
	private Dialog activeDialog;
	/**
	 * True once this instance has registered as an authentication listener, so onDestroy knows it
	 * must unregister.
	 */
	private boolean mSignInHere = false;	
	/**
	 * Commerce handle created by CheckIfTitleInLibrary. OrderProcess reuses it for billing and
	 * purchase, so the library check has to run before an order is placed.
	 */
	private Api.Commerce mCommerce = null;
	private DataTypes.UserBillingInfo mBillingInfo = null;
	/**
	 * Tax result from Initialize. It reaches the order dialog only when its response code is 0 and
	 * its total is nonzero.
	 */
	private DataTypes.CalcOrderTaxResponse mCalcOrderTaxResponse;
	/**
	 * Result of doPurchase. Its PassID drives watching, downloading, casting and the result
	 * intents, and it is saved and restored across recreation.
	 */
	private DataTypes.Transaction mPurchaseResponse = null;
	private DataTypes.PurchaseTypeFilter mPurchaseType;
	/**
	 * Exception caught by a background task. Initialize offers a retry when it is set, and
	 * OrderProcess clears it after reporting.
	 */
	private Exception mError = null;
	private Initialize mInitializer;
	private OrderProcess mPlaceOrder;
	private WatchAction mWatchAction;
	private DownLoadAction mDownLoadAction;
	private Handler handler=new Handler();
	/**
	 * Hours passed to the watch actions. It stays 24 unless Initialize finds a rental product of
	 * the requested type, whose RentalPeriod then replaces it.
	 */
	private int watch_period=24;
	/**
	 * Display name built when watching starts and passed to the watch actions.
	 */
	private String name="";
	/**
	 * Total read back from the order dialog right after it is shown.
	 */
	public double mTotalPrice=0;
	private boolean mEnterPassword=false;
	/**
	 * Only onSignIn sets this true. While it is false, any resume after the first closes the
	 * screen in setUpResume.
	 */
	public volatile boolean isVerifed=false;
	/**
	 * Guards the one-time screen setup in setUpResume.
	 */
	private boolean mResumeHasBeenRun = false;
	/**
	 * Set when the PIN dialog opens, so the same onResume pass does not call init before the PIN
	 * is accepted.
	 */
	private boolean mNeedsPIN = false;
	/**
	 * Kept in the saved state. When it is true, CheckIfTitleInLibrary reopens the completion
	 * dialog after recreation instead of offering a new order.
	 */
	private boolean mIsShowingPurchaseCompletedDialog = false;
	private Dialog mNeedUVDialog;
	private Dialog mCheckUserDialog;
	/**
	 * Coupon typed into the order dialog, read just before OrderProcess sends the purchase.
	 */
	private String mCouponCode = "";
	public FullTitleParcel mTitleListing;
	private DataTypes.Product product;
	private boolean IsUVEnable = true;
	/**
	 * Message builders registered in mDialogBuilders. CheckUVStatusTask shows them with
	 * showDialog, passing each one's index in that list.
	 */
	private MessageBoxBuilder mUVExpiredmessage = null, mUVPendingmessage = null, mHDmessage = null;
	private boolean isPaused = false;
	private boolean isWaitingForUV = false;
	
	/**
	 * Reason the last task failed. errorHandler picks its handling from this value.
	 */
	private ErrorType mErrorType;
	
	/**
	 * Whether the parental PIN step has been passed. It is saved in the instance state so a
	 * recreated screen does not ask again.
	 */
	boolean pinSet = false;

    /**
     * Held so that a second tap does not start another cast lookup while one is still running.
     */
    GetStreamingAssetForChromeCastTask getChromeCastAssetTask=null;
    WatchOnCastTask  watchOnCastTask =null;
	
	/**
	 * Callback shared by the watch and download actions. The screen finishes whether the action is
	 * cancelled, fails or succeeds.
	 */
	public BaseAction.CallBack mcallBack = new BaseAction.CallBack() {
		@Override
		public void onCancel() {
			PlaceOrder.this.finish();
		}

		@Override
		public void onFail() {
			PlaceOrder.this.finish();
		}

		@Override
		public void onSuccess() {
			PlaceOrder.this.finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before any content is set, so this call comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		hideActionBar();

		// BaseActivity decides whether the screen should close at once; in that case nothing is
		// set up.
		if (shouldFinish())
			return;

		// Only the PIN flag is restored here. The other saved values come back in
		// onRestoreInstanceState.
		if (savedInstanceState != null && savedInstanceState.containsKey("pinSet"))
		{
			pinSet = savedInstanceState.getBoolean("pinSet", false);
		}

		// Forces setUpResume to run its full setup on this instance's first resume.
		mResumeHasBeenRun = false;		
	}	

	/**
	 * Reads the product's IsUV string and matches it against "true", ignoring case. A missing
	 * product or any other value counts as not UV.
	 */
	private boolean isUvProduct() 
	{
		if (this.product != null)
		{
			return Boolean.TRUE.toString().equalsIgnoreCase(this.product.IsUV);
		} 
		else 
		{
			return false;
		}
	}
	
	/**
	 * Hides the view when the layout has that id; an absent id is ignored.
	 */
	private void hideComponent(int id) 
	{
		View view = findViewById(id);

		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Picks one of two entry paths. If parental controls are on, the PIN is not yet passed, the
	 * user is signed in and no password re-entry is pending, the PIN dialog opens first and
	 * setUpResume runs only once it succeeds. Otherwise setUpResume runs directly.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(shouldFinish())
			return;
		// This preference defaults to false, so parental controls count as off when the preference
		// was never stored.
		boolean parentalControlOn = PreferenceManager.
				getDefaultSharedPreferences(this).getBoolean("ParentalControls_pincode_needed", false);
		if(parentalControlOn&&!pinSet&&OrbitManager.getIsSignIn()&&!AppStatus.NeedEnterPsdOnce)
		{
			mNeedsPIN = true;
			new ParentalControlDialog(this,null,false,new ParentalControlDialog.PCcallBack(){
				@Override
				public void onReturn(boolean isSuccess) {
					// A wrong or cancelled PIN closes the screen instead of continuing.
					pinSet=isSuccess;
					if( isSuccess )
						setUpResume();
					else
						finish();
				}
			}).show();

			// The screen is prepared behind the PIN dialog; the order itself starts once the PIN is accepted.
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			setContentView(R.layout.place_order);
			
			DialogHelper.setContext(this);
			
			hideComponent(android.R.id.title);

			findViewById(R.id.footer_container).setBackgroundDrawable(new ColorDrawable(0));
			findViewById(R.id.progressBar).setVisibility(View.GONE);

			// Purchase type, title and optional product come from the launching intent. Later
			// steps finish the screen when the title or type is missing.
			this.mPurchaseType = (DataTypes.PurchaseTypeFilter) getIntent().getSerializableExtra("rnow.PlaceOrder.purchaseTypeExtra");
			this.mTitleListing = getIntent().getParcelableExtra("rnow.PlaceOrder.fullTitleParcelExtra");
			if( getIntent().hasExtra("rnow.PlaceOrder.productExtra") ){
				this.product = (DataTypes.Product) getIntent().getSerializableExtra("rnow.PlaceOrder.productExtra");
			}
			
			// Both actions go into the mActions list held by BaseActivity and report their outcome
			// to mcallBack.
			mWatchAction = new WatchAction(this, mcallBack);
			this.mActions.add(mWatchAction);
			
			mDownLoadAction = new DownLoadAction(this, mcallBack);
			this.mActions.add(mDownLoadAction);
			
			// The positive button opens the uvExpiredUrl link from config_properties, or a
			// built-in default when the resource cannot be read, then marks the screen as waiting.
			// Negative or cancel closes the screen.
			mUVExpiredmessage = new MessageBoxBuilder(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE) {
						
						Properties prop = new Properties();
						String uvExpiredUrl = "https://www.uvvu.com";
						
						try {
							prop.load(getResources().openRawResource(R.raw.config_properties));
							uvExpiredUrl = prop.getProperty("uvExpiredUrl", "https://www.uvvu.com");
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						Uri url = Uri.parse(uvExpiredUrl); 
						CommonUtility.navigate(PlaceOrder.this, url);
						isWaitingForUV = true;
					}
					else if(which == DialogInterface.BUTTON_NEGATIVE) 
					{
						PlaceOrder.this.finish();
					}

				}
			}, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					PlaceOrder.this.finish();
				}
			});
			this.mDialogBuilders.add(mUVExpiredmessage);
			
			// Built the same way as the expired message, but it reads the uvPendingUrl property.
			mUVPendingmessage = new MessageBoxBuilder(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE) {
						
						Properties prop = new Properties();
						String uvExpiredUrl = "";
						
						try {
							prop.load(getResources().openRawResource(R.raw.config_properties));
							uvExpiredUrl = prop.getProperty("uvPendingUrl", "https://www.uvvu.com");
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						Uri url = Uri.parse(uvExpiredUrl); 
						CommonUtility.navigate(PlaceOrder.this, url);
						isWaitingForUV = true;
					}
					else if(which == DialogInterface.BUTTON_NEGATIVE) 
					{
						PlaceOrder.this.finish();
					}

				}
			}, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					PlaceOrder.this.finish();			
				}
			});
			this.mDialogBuilders.add(mUVPendingmessage);
			
			// The positive button starts watching the purchased pass with the HD flag off.
			// Negative or cancel closes the screen.
			mHDmessage = new MessageBoxBuilder(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE) {
						mWatchAction.Watch(mPurchaseResponse.PassID, 
								mPurchaseType == DataTypes.PurchaseTypeFilter.rent,
								mTitleListing.getRemainingLicenses(), 0, watch_period, false, false, name, false,
								mTitleListing.isPassUV(), mTitleListing.isMovie());
					}
					else if(which == DialogInterface.BUTTON_NEGATIVE) 
					{
						PlaceOrder.this.finish();
					}

				}
			}, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					PlaceOrder.this.finish();			
				}
			});
			// The body receives name as it stands at this point in setup.
			mHDmessage.setMsgValues(getString(R.string.alsoHaveHd), getString(R.string.hdDesOne), getString(R.string.cancel), false, name, new String[]{getString(R.string.hdDesTwo)});
			this.mDialogBuilders.add(mHDmessage);
			try
			{
				// When not signed in, the screen registers for the sign-in result and opens
				// sign-in; onSignIn then calls init.
				if (!OrbitManager.getIsSignIn()) 
				{
					mSignInHere = true;
					OrbitManager.addAuthenticationListener(this);
					Actions.signInWithoutSplash(this, getString(R.string.purchase));
				} 
				else 
				{
					// When signed in but a password re-entry is pending, verification also reports
					// through onSignIn, which clears the pending flag.
					if(AppStatus.NeedEnterPsdOnce)
					{
						mEnterPassword = true;
						isVerifed = false;
						mSignInHere = true;
						if(this != null)
						{
							OrbitManager.addAuthenticationListener(this);
							Actions.VerifyPsd(this);
						}
					}
					else if(!mNeedsPIN)
					{
						pinSet = true;
						init();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
		
		// No PIN step is needed, so the shared setup runs immediately.
		setUpResume();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		isPaused = true;		
	}

	/**
	 * Saves the purchase state under the same keys the launching intent uses for its extras,
	 * together with the PIN and completion-dialog flags.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);

		outState.putSerializable("rnow.PlaceOrder.purchaseTypeExtra", this.mPurchaseType);
		outState.putParcelable("rnow.PlaceOrder.fullTitleParcelExtra", this.mTitleListing);
		outState.putSerializable("rnow.PlaceOrder.purchaseResponseExtra", this.mPurchaseResponse);
		outState.putSerializable("rnow.PlaceOrder.productExtra", this.product);
		outState.putBoolean("pinSet", this.pinSet);
		outState.putBoolean("mIsShowingPurchaseCompletedDialog", this.mIsShowingPurchaseCompletedDialog);
	}

	/**
	 * Runs before onResume. On a new instance setUpResume then reloads title, type and product
	 * from the intent, so the restored purchase response and completion flag are what carry over.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);

		this.mTitleListing = savedInstanceState.getParcelable("rnow.PlaceOrder.fullTitleParcelExtra");
		this.mPurchaseType = (DataTypes.PurchaseTypeFilter) savedInstanceState.getSerializable("rnow.PlaceOrder.purchaseTypeExtra");
		this.mPurchaseResponse = (DataTypes.Transaction) savedInstanceState.getSerializable("rnow.PlaceOrder.purchaseResponseExtra");
		this.product = (DataTypes.Product) savedInstanceState.getSerializable("rnow.PlaceOrder.productExtra");  
		this.pinSet = savedInstanceState.getBoolean("pinSet", false);
		this.mIsShowingPurchaseCompletedDialog = savedInstanceState.getBoolean("mIsShowingPurchaseCompletedDialog", false);
	}

	@Override
	protected void onDestroy() 
	{
		// The listener is removed only if this instance added it.
		if (mSignInHere)
			OrbitManager.removeAuthenticationListener(this);

		if (mInitializer != null) 
		{
			// The setup task is cancelled with interruption and dropped.
			mInitializer.cancel(true);
			mInitializer = null;
		}

		// The order task is cancelled without interrupting, so a purchase request already under
		// way can complete. A cancelled AsyncTask skips onPostExecute.
		if (mPlaceOrder != null)
			mPlaceOrder.cancel(false);
		
		if(activeDialog != null)
			activeDialog.dismiss();

		if (mCheckUserDialog != null)
			mCheckUserDialog.dismiss();

		super.onDestroy();
	}
	
	/**
	 * Back closes any open dialog and then the screen. Menu is consumed with no action, and other
	 * keys report unhandled without reaching the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean handled = false;
		
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			handled = true;
			
			if(activeDialog != null && activeDialog.isShowing())
				activeDialog.dismiss();
			
			finish();
			break;

		case KeyEvent.KEYCODE_MENU:
			handled = true;
			break;
		}
		
		return handled;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The first call builds the layout, actions and messages, then starts sign-in, the password
	 * check or init. Later calls close the screen unless onSignIn has marked the user verified, so
	 * returning here after leaving the app, for example through an opened link, finishes it.
	 */
	private void setUpResume() 
	{
		if (mResumeHasBeenRun) 
		{
			if (!this.isVerifed) 
				finish();
		} 
		else 
		{
			mResumeHasBeenRun = true;

			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			setContentView(R.layout.place_order);
			
			DialogHelper.setContext(this);
			
			hideComponent(android.R.id.title);

			findViewById(R.id.footer_container).setBackgroundDrawable(new ColorDrawable(0));
			findViewById(R.id.progressBar).setVisibility(View.GONE);

			// Title, type and product are reread from the intent each time this setup runs.
			this.mPurchaseType = (DataTypes.PurchaseTypeFilter) getIntent().getSerializableExtra("rnow.PlaceOrder.purchaseTypeExtra");
			this.mTitleListing = getIntent().getParcelableExtra("rnow.PlaceOrder.fullTitleParcelExtra");
			if( getIntent().hasExtra("rnow.PlaceOrder.productExtra") ){
				this.product = (DataTypes.Product) getIntent().getSerializableExtra("rnow.PlaceOrder.productExtra");
			}
			
			// Each setup adds a new pair of actions to mActions.
			mWatchAction = new WatchAction(this, mcallBack);
			this.mActions.add(mWatchAction);
			
			mDownLoadAction = new DownLoadAction(this, mcallBack);
			this.mActions.add(mDownLoadAction);
			
			// Expired-link message, set up as in onResume: it opens the configured link or the
			// default, and negative or cancel closes the screen.
			mUVExpiredmessage = new MessageBoxBuilder(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE) {
						
						Properties prop = new Properties();
						String uvExpiredUrl = "https://www.uvvu.com";
						
						try {
							prop.load(getResources().openRawResource(R.raw.config_properties));
							uvExpiredUrl = prop.getProperty("uvExpiredUrl", "https://www.uvvu.com");
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						Uri url = Uri.parse(uvExpiredUrl); 
						CommonUtility.navigate(PlaceOrder.this, url);
						isWaitingForUV = true;
					}
					else if(which == DialogInterface.BUTTON_NEGATIVE) 
					{
						PlaceOrder.this.finish();
					}

				}
			}, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					PlaceOrder.this.finish();
				}
			});
			this.mDialogBuilders.add(mUVExpiredmessage);
			
			// Pending-link message, which reads uvPendingUrl with the same fallback.
			mUVPendingmessage = new MessageBoxBuilder(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE) {
						
						Properties prop = new Properties();
						String uvExpiredUrl = "";
						
						try {
							prop.load(getResources().openRawResource(R.raw.config_properties));
							uvExpiredUrl = prop.getProperty("uvPendingUrl", "https://www.uvvu.com");
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						Uri url = Uri.parse(uvExpiredUrl); 
						CommonUtility.navigate(PlaceOrder.this, url);
						isWaitingForUV = true;
					}
					else if(which == DialogInterface.BUTTON_NEGATIVE) 
					{
						PlaceOrder.this.finish();
					}

				}
			}, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					PlaceOrder.this.finish();			
				}
			});
			this.mDialogBuilders.add(mUVPendingmessage);
			
			// HD offer, whose positive button watches the pass with the HD flag off.
			mHDmessage = new MessageBoxBuilder(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE) {
						mWatchAction.Watch(mPurchaseResponse.PassID, 
								mPurchaseType == DataTypes.PurchaseTypeFilter.rent,
								mTitleListing.getRemainingLicenses(), 0, watch_period, false, false, name, false,
								mTitleListing.isPassUV(), mTitleListing.isMovie());
					}
					else if(which == DialogInterface.BUTTON_NEGATIVE) 
					{
						PlaceOrder.this.finish();
					}

				}
			}, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					PlaceOrder.this.finish();			
				}
			});
			mHDmessage.setMsgValues(getString(R.string.alsoHaveHd), getString(R.string.hdDesOne), getString(R.string.cancel), false, name, new String[]{getString(R.string.hdDesTwo)});
			this.mDialogBuilders.add(mHDmessage);
			try
			{
				// Sign-in, password verification or direct loading; the first two continue through
				// onSignIn.
				if (!OrbitManager.getIsSignIn()) 
				{
					mSignInHere = true;
					OrbitManager.addAuthenticationListener(this);
					Actions.signInWithoutSplash(this, getString(R.string.purchase));
				} 
				else 
				{
					if(AppStatus.NeedEnterPsdOnce)
					{
						mEnterPassword = true;
						isVerifed = false;
						mSignInHere = true;
						if(this != null)
						{
							OrbitManager.addAuthenticationListener(this);
							Actions.VerifyPsd(this);
						}
					}
					else
					{
						pinSet = true;
						init();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens the order dialog with the title, type, product, tax and UV visibility, then reads back
	 * the SKU and price it chose. A SKU or price of -1 closes the screen, and so does missing
	 * billing info. When a card is on file, its last four digits, for example "1234", are
	 * formatted into the confirmOrderChargCard text.
	 */
	private void showPlaceOrderDialog() 
	{
		PlaceOrderDialog dialog = new PlaceOrderDialog(this, R.style.ObfuscationDialogTheme);
		activeDialog = dialog;
		
		dialog.setmTitleListing(mTitleListing);
		dialog.setmPurchaseType(mPurchaseType);
		// Tax goes to the dialog only when the call returned code 0 and a nonzero total; otherwise
		// none is passed.
		if(mCalcOrderTaxResponse.ResponseCode == 0 && mCalcOrderTaxResponse.TotalPrice != 0.0)
			dialog.setmCalcOrderTaxResponse(mCalcOrderTaxResponse);
		dialog.setProduct(this.product);
		dialog.setUvVisibility(this.isShowUV());
		dialog.setOnCancelListener(this);
		
		if (this.mBillingInfo != null) 
		{
			// The gift certificate balance is passed only when billing info exists.
			dialog.setGiftCertificateBalance(this.mBillingInfo.GiftCertificateBalance);
		}
		
		dialog.show();
		
		// These values are read right after show(), so the dialog must settle them during its own
		// setup.
		mSkuId = dialog.getSkuId();
		mTotalPrice=dialog.mTotalPrice;

		if (mSkuId == -1 || dialog.getProductPrice() == -1)
		{
			finish();
		}
		else 
		{
			String confirm = this.getString(R.string.confirmOrderChargCard);

			if (mBillingInfo != null) {
				// A blank card number leaves the confirm text as the layout has it.
				if (!mBillingInfo.CCLast4.trim().equals("")) {
					final TextView confirmTextranted = (TextView) dialog.findViewById(R.id.ftv_PlaceOrderConfirmSchedual);
					confirmTextranted.setText(String.format(confirm, mBillingInfo.CCLast4));
				}
			} else {
				finish();
			}
		}

	}
	
	/**
	 * Bound from the order dialog layout. The coupon is read before the dialog is dismissed, then
	 * ordering starts. If the active dialog is not an order dialog, the cast fails and only a
	 * stack trace results.
	 */
	public void onClickPlaceOrderPlaceOrderButton(View target) 
	{
		try
		{
			mCouponCode = ((PlaceOrderDialog)this.activeDialog).getCouponCode();
			this.activeDialog.dismiss();
			this.startProcessingOrder();
		}
		catch (ClassCastException cce) 
		{
			cce.printStackTrace();
		}
		
	}
	
	/**
	 * Closes both the dialog and the screen without setting a result.
	 */
	public void onClickPlaceOrderCancelButton(View target) 
	{
		this.activeDialog.dismiss();
		this.finish();
	}
	
	//================================================ PURCHASE COMPLETION ===========================================================

	private void showPurchaseCompleteDialog() 
	{
		// Shows the completion dialog and records that it is showing, so it survives recreation.
		// It then sends a purchase event and e-commerce data with the title, SKU, type, HD, rental
		// and UV flags and price. product must be non-null here because its fields are read
		// directly.
		PurchaseCompletedDialog dialog = new PurchaseCompletedDialog(this, R.style.ObfuscationDialogTheme, mPurchaseType, mTitleListing.isTvSeason());
		activeDialog = dialog;
		dialog.setmTitleListing(mTitleListing);
		dialog.setUvVisibility(this.isShowUV());
		dialog.setOnCancelListener(this);
		
		dialog.show();
		
		mIsShowingPurchaseCompletedDialog = true;
		
		boolean isUV = product.IsUV.equalsIgnoreCase("true");
		boolean isHD = CommonUtility.isHD(product);
		boolean isRental = mPurchaseType.equals(DataTypes.PurchaseTypeFilter.rent);
		boolean isMovie = mTitleListing.isMovie();
		String titleName = mTitleListing.getName();
		
		GATracker.getInstance().sendEvent("Transaction", "Purchase Content", 
				titleName, isMovie, isRental, isHD, isUV);
		
		GATracker.getInstance().sendECommerceData(titleName, Integer.toString(product.SkuID), mPurchaseType.toString(),
				isUV, isRental, product.Price);
	}
	
	/**
	 * Builds the display name, finds which streaming assets exist, then plays or casts the
	 * purchased pass.
	 */
	public void onClickPurchaseCompletedWatchNow(View target) 
	{
		name=StringUtils.htmlDecode(mTitleListing.getName());
		// Strips a trailing year in parentheses. For "Movie (1234)" the last six characters match
		// and "Movie " remains; names shorter than six characters are kept whole. A known release
		// year is then appended through R.string.uvCopy.
		Pattern p=Pattern.compile("[(][1|2][0-9][0-9][0-9][)]");
		if(name.length()>=6)
		{
			Matcher m=p.matcher(name.substring(name.length()-6));
			if(m.find())
				name=name.substring(0, name.length()-6);
		}
		String year=mTitleListing.getReleaseYear();
		if(year!=null&&year.trim().length()>0)
			name=name+" "+getString(R.string.uvCopy, year);

        boolean isHDWidevineStreamingAssetAvailable =false;
        boolean isSDWidevineStreamingAssetAvailable = false;

        boolean playInHD = CommonUtility.isHD(product);

        // Scans every available product, not only the purchased one. It records whether any
        // streaming asset with the WIDEVINE provider exists in HD and in another profile, skipping
        // null assets.
        for (DataTypes.Product productobj : mTitleListing.getAvailableProducts()){
            for(DataTypes.Asset asset: productobj.AvailableAssets){
               if(asset != null && asset.File_DRMProvider == DataTypes.DRMProvider.WIDEVINE &&
                       asset.File_AccessType == DataTypes.AccessType.STREAM ){
                    if( asset.File_FileProfile == DataTypes.FileProfile.HIGH_DEFINITION){
                        isHDWidevineStreamingAssetAvailable = true;
                    }else {
                        isSDWidevineStreamingAssetAvailable = true;
                    }
               }
            }
        }

        // HD is used only when the product is HD, the platform is not older than HoneyComb and an
        // HD asset exists; otherwise an SD asset is used if one exists. With neither, nothing
        // plays, though the library refresh still starts. In both cases a connected cast session
        // takes precedence over local playback.
        if( playInHD && !GlobalUtils.isOlderThanHoneyComb() && isHDWidevineStreamingAssetAvailable){
              if(CinemaNowApp.getCastManager(this).isConnected()){
                  fireWatchOnCastTask(mPurchaseResponse.PassID);
              }else {
                  mWatchAction.Watch(mPurchaseResponse.PassID, mPurchaseType == DataTypes.PurchaseTypeFilter.rent,
                          mTitleListing.getRemainingLicenses(), 0, watch_period, false, false, name, true,
                          mTitleListing.isPassUV(), mTitleListing.isMovie());   //Movie play in HD
              }
            } else if (isSDWidevineStreamingAssetAvailable){
              if(CinemaNowApp.getCastManager(this).isConnected()){
                  fireWatchOnCastTask(mPurchaseResponse.PassID);
              }else {
                  mWatchAction.Watch(mPurchaseResponse.PassID, mPurchaseType == DataTypes.PurchaseTypeFilter.rent,
                          mTitleListing.getRemainingLicenses(), 0, watch_period, false, false, name, false,
                          mTitleListing.isPassUV(), mTitleListing.isMovie()); //Movie play in SD
              }
        }

		LibraryRefreshService.startRefresh(target.getContext());
	}
	
	/**
	 * Looks up the RunTime meta value, treating "0 minute" as unknown, and starts the download. It
	 * then returns result code 86 while keeping the screen open; the download action's callback
	 * finishes it later.
	 */
	public void onClickPurchaseCompletedDownload(View target) 
	{
		String time = "";

		// Meta values are cast to NameAndValue, and the first RunTime entry found is used.
		for (Object nv : this.mTitleListing.getMetaValues()) 
		{
			DataTypes.NameAndValue pair = (DataTypes.NameAndValue)nv;

			if (pair.KeyName.equals("RunTime")) 
			{
				time = pair.KeyValue;
				break;
			}
		}
		
		if(time.equals("0 minute"))
			time = "";

		mDownLoadAction.downloadToWatch(mPurchaseResponse.PassID, 
				mPurchaseType == DataTypes.PurchaseTypeFilter.rent, time, null);

		Intent updateIntent = new Intent();
		updateIntent.putExtra("purchaseMade", true);
		updateIntent.putExtra("titleID", mTitleListing.getTitleID());
		
		// Chooses the pass ID: the purchase PassID when present and nonzero, else the title's pass
		// ID, else 0. A response with PassID 0, for example, sends the title's pass ID.
		if( mPurchaseResponse != null ){
			if( mPurchaseResponse != null  && mPurchaseResponse.PassID != 0){
				updateIntent.putExtra("passID", mPurchaseResponse.PassID);
			}else{
				if( mTitleListing != null){
					updateIntent.putExtra("passID", mTitleListing.getPassID());
				}else{
					updateIntent.putExtra("passID", 0);
				}
			}
		}else{
			if( mTitleListing != null){ 
				updateIntent.putExtra("passID", mTitleListing.getPassID());
			}else{
				updateIntent.putExtra("passID", 0);
			}
		}
		
		endsPurchaseCompletedDialog(86, updateIntent, false);
		
		LibraryRefreshService.startRefresh(target.getContext());
	}
	
	/**
	 * Marks the library for refresh and flags an episode purchase when both season and show IDs
	 * are nonzero. It resets the saved library category, subcategory and on-device filter, then
	 * returns code 88 and finishes.
	 */
	public void onClickPurchaseCompletedGoToLibrary(View target)
	{
		LibraryFragment.setNeedsRefresh();
		
		if (mTitleListing != null && mTitleListing.getSeasonTitleID() != 0 && mTitleListing.getShowTitleID() != 0) {
			LibraryFragment.setIsAfterBuyEpisode(true);
		} else {
			LibraryFragment.setIsAfterBuyEpisode(false);
		}
		
		Intent updateIntent = new Intent();
		updateIntent.putExtra("purchaseMade", true);
		updateIntent.putExtra("titleID", mTitleListing.getTitleID());
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(target.getContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("SELECTED_LIBRARY_CATEGORY_POS_KEY", 0);
		edit.putInt("SELECTED_LIBRARY_SUBCATEGORY_POS_KEY", 0);
		edit.putBoolean("onDeviceKey", false);
		edit.commit();
		
		endsPurchaseCompletedDialog(88, updateIntent, true);
		
		LibraryRefreshService.startRefresh(target.getContext());
	}
	
	/**
	 * Returns code 85 with the purchase PassID taken directly, without the fallback used
	 * elsewhere, and finishes.
	 */
	public void onClickPurchaseCompletedContinueBrowsing(View target)
	{
		Intent updateIntent = new Intent();
		
		LibraryRefreshService.startRefresh(target.getContext());
		
		updateIntent.putExtra("purchaseMade", true);
		updateIntent.putExtra("titleID", mTitleListing.getTitleID());
		updateIntent.putExtra("passID", mPurchaseResponse.PassID);
		
		endsPurchaseCompletedDialog(85, updateIntent, true);
	}
	
	/**
	 * The result is set before closing so the caller receives it. The screen finishes only when
	 * shouldDismiss is true; download passes false.
	 */
	private void endsPurchaseCompletedDialog(int returnType, Intent updateIntent, boolean shouldDismiss) 
	{
		setResult(returnType, updateIntent);
		
		activeDialog.dismiss();
		
		mIsShowingPurchaseCompletedDialog = false;
		
		if (shouldDismiss)
			finish();
	}
	
	//================================================ END PURCHASE COMPLETION ===========================================================
	
	
	//================================================ ALREADY PURCHASED DIALOG ===========================================================
	
	private void showTitleHasPurchasedDialog() 
	{
		// Asks whether to buy again a title that is already in the library. Yes opens the order
		// dialog, and cancel closes the screen.
		TitleHasPurchasedDialog dialog = new TitleHasPurchasedDialog(this, R.style.Theme_Dialog);
		activeDialog = dialog; 
		dialog.setmTitleListing(mTitleListing);
		dialog.setUvVisibility(this.isShowUV());
		dialog.setOnCancelListener(this);
		
		dialog.show();
	}
	
	public void onClickTitleHasPurchasedYesButton(View target) 
	{
		activeDialog.dismiss();
		showPlaceOrderDialog();
	}
	
	public void onClickTitleHasPurchasedCancelButton(View target)
	{
		activeDialog.dismiss();
		finish();
	}
	
	/**
	 * UV products first check account linking when UV is enabled; all others go straight to
	 * loading billing and tax. onSignIn, the PIN path and the retry in Initialize all restart
	 * here.
	 */
	private void init() 
	{
		if(isUvProduct() && BaseActivity.uvEnabled)
		{
			new CheckUVStatusTask().execute();
		}
		else
		{
			this.mInitializer = new Initialize();
			this.mInitializer.execute();
		}
	}
	
	/**
	 * Builds the UV-required dialog once and reuses it. Every call reapplies the outside-touch
	 * setting and shows it.
	 */
	private void showNeedUVDialog()
	{
		if (this.mNeedUVDialog == null) 
		{
			this.mNeedUVDialog = new Dialog(this, R.style.PC_Dialog);
			mNeedUVDialog.setContentView(R.layout.msgbox_do_not_have_UV);
			mNeedUVDialog.setTitle(R.string.need_uv_title);
			
			Typeface dialogTitleTextViewFont = null;
			Typeface BodyTextViewFont = null;
			Typeface ButtonsFont = null;
			
			// The font set depends on a brand check in GlobalUtils, and each branch assigns all
			// three typefaces.
			if (GlobalUtils.isSainsburys()) {
				ButtonsFont = GlobalUtils.getTypeFace(this, "MARY_ANN_BOLD");
				dialogTitleTextViewFont  = GlobalUtils.getTypeFace(this, "FONT_TAHOMA_BOLD");
				BodyTextViewFont = GlobalUtils.getTypeFace(this, "FONT_TAHOMA_REGULAR");
			} else {
				ButtonsFont = GlobalUtils.getTypeFace(this, "OPENSANS_BOLD");
				dialogTitleTextViewFont  = GlobalUtils.getTypeFace(this, "OPENSANS_REGULAR");
				BodyTextViewFont = GlobalUtils.getTypeFace(this, "OPENSANS_LIGHT");
			}
			
			// Final copies let the nested about-dialog listener use the same fonts.
			final Typeface dialogTitleTextViewFontFinal = dialogTitleTextViewFont;
			final Typeface BodyTextViewFontFinal = BodyTextViewFont;
			final Typeface ButtonsFontFinal = ButtonsFont;
			
			final TextView dialogTitleTextView = (TextView) mNeedUVDialog.findViewById(R.id.dialog_title_tv);
			dialogTitleTextView.setTypeface(dialogTitleTextViewFont);
			
			final TextView PCBodyTextView = (TextView) mNeedUVDialog.findViewById(R.id.body_tv);
			PCBodyTextView.setTypeface(BodyTextViewFont);
			
			final TextView mabellabout_text = (TextView) mNeedUVDialog.findViewById(R.id.tv_about_uv);
			mabellabout_text.setTypeface(BodyTextViewFont);
			
			final Button doNotHaveButtonSignin = (Button) mNeedUVDialog.findViewById(R.id.btn_signin_uv);
			doNotHaveButtonSignin.setTypeface(ButtonsFont);
			
			final Button doNotHaveButtonCancel = (Button) mNeedUVDialog.findViewById(R.id.btn_cancel_uv);
			doNotHaveButtonCancel.setTypeface(ButtonsFont);
			
			// Dismisses the dialog, opens the configured sign-in link or the default, and marks
			// the screen as waiting.
			doNotHaveButtonSignin.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					PlaceOrder.this.mNeedUVDialog.dismiss();
					Properties prop = new Properties();
					String uvSigninOrRegisterUrl = "https://www.uvvu.com";

					try {
						prop.load(getResources().openRawResource(R.raw.config_properties));
						uvSigninOrRegisterUrl = prop.getProperty("uvSigninOrRegisterUrl", "https://www.uvvu.com");
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					Uri url = Uri.parse(uvSigninOrRegisterUrl); 
					CommonUtility.navigate(PlaceOrder.this, url);
					isWaitingForUV = true;
				}
			});
			
			doNotHaveButtonCancel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					PlaceOrder.this.mNeedUVDialog.dismiss();
					finish();
				}
			});
			
			// The about text opens a separate dialog that closes only itself.
			mabellabout_text.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					final Dialog mAboutUVDialog = new Dialog(PlaceOrder.this, R.style.PC_Dialog);

					mAboutUVDialog.setContentView(R.layout.msgbox_about_uv);
					mAboutUVDialog.setTitle(R.string.uvAbout);
					
					final TextView dialogTitleTextView = (TextView) mAboutUVDialog.findViewById(R.id.dialog_title_tv);
					dialogTitleTextView.setTypeface(dialogTitleTextViewFontFinal);
					
					final TextView PCBodyTextView =  (TextView) mAboutUVDialog.findViewById(R.id.body_tv);
					PCBodyTextView.setTypeface(BodyTextViewFontFinal);
					
					final Button okBtn = (Button) mAboutUVDialog.findViewById(R.id.btn_cancel_uv);
					okBtn.setTypeface(ButtonsFontFinal);

					okBtn.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v)
						{
						
							mAboutUVDialog.dismiss();
						}

					});
					mAboutUVDialog.setCanceledOnTouchOutside(false);
					mAboutUVDialog.show();
				}
			});
			// Back on this dialog closes the screen as well as the dialog.
			mNeedUVDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			     @Override
			     public boolean onKey(DialogInterface dialog, 
			     					int keyCode, KeyEvent event) {
			          if (keyCode == KeyEvent.KEYCODE_BACK){
			        	  PlaceOrder.this.mNeedUVDialog.dismiss();
			        	  PlaceOrder.this.finish();
			        	  return true;
			          }
			          return false;
			     }
			});
		}	
			mNeedUVDialog.setCanceledOnTouchOutside(false);
			this.mNeedUVDialog.show();
	}

	/**
	 * Called on both sign-in and password verification. The work is posted to the UI thread,
	 * because init starts AsyncTasks and their results touch views. It clears the one-time
	 * password flag, marks the user verified and the PIN passed, and restarts loading.
	 */
	@Override
	public void onSignIn(final String username) 
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (AppStatus.NeedEnterPsdOnce){
					AppStatus.NeedEnterPsdOnce = false;
				}
				isVerifed = true;
				pinSet = true;
				init();
				
			}
		});
		
	}
	
	/**
	 * Signing out during the flow closes the screen.
	 */
	@Override
	public void onSignOut() 
	{
		this.finish();
	}
	
	/**
	 * Checks connectivity, sign-in and order data in that order before starting OrderProcess. The
	 * no-connection retry calls this method again, so every check repeats.
	 */
	private void startProcessingOrder() 
	{
		if (!Internet.connected(this)) {
			View.OnClickListener tryAgainClickListener =
				new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PlaceOrder.this.startProcessingOrder();

						}
					};

			DialogHelper.showNoInternetMessage(this,
					tryAgainClickListener,
					getString(2131165810));

		}
		else if (!OrbitManager.getIsSignIn()) 
		{
			Actions.signIn(this, getString(R.string.purchase));
		} 
		else if (mSkuId == -1 || mTitleListing == null || mPurchaseType == null) 
		{
			DialogHelper.showMsg(2131165810, R.string.ypr_material, 0, true, null, R.string.ok,null);
		} 
		else 
		{
			mPlaceOrder = new OrderProcess();
			mPlaceOrder.execute();
		}
	}
	
	/**
	 * Builds the handler for the current error type and title. Purchase and billing errors also
	 * receive the response that carried the failure code. A null type skips the switch, but the
	 * handler is still created and run.
	 */
	private void errorHandler() 
	{
		ErrorTypeHandler errorHandler = ErrorTypeHandler.createNew(this.mErrorType, this).setFullTitleParcel(this.mTitleListing);
		
		if (this.mErrorType != null) {
			switch (this.mErrorType) {
			case PurchaseResponse:
				errorHandler.setResponse(this.mPurchaseResponse);
				break;

			case BillingInfoResponse:
				errorHandler.setResponse(this.mBillingInfo);
				break;

			default:
				break;
			}
		}
		
		errorHandler.handles();
	}
	
	/**
	 * Cancelling the completion or already-owned dialog still reports a purchase with code 85 and
	 * the pass ID fallback. Both the cancelled dialog and the active one are checked. Any other
	 * cancelled dialog is dismissed and the screen closes without a result.
	 */
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		if(    dialog instanceof PurchaseCompletedDialog 
			|| (activeDialog != null && activeDialog instanceof PurchaseCompletedDialog)
			|| dialog instanceof TitleHasPurchasedDialog 
			|| (activeDialog != null && activeDialog instanceof TitleHasPurchasedDialog)) 
		{
			Intent updateIntent = new Intent();
			
			updateIntent.putExtra("purchaseMade", true);
			updateIntent.putExtra("titleID", mTitleListing.getTitleID());
			
			if( mPurchaseResponse != null ){
				if( mPurchaseResponse != null  && mPurchaseResponse.PassID != 0){
					updateIntent.putExtra("passID", mPurchaseResponse.PassID);
				}else{
					if( mTitleListing != null){
						updateIntent.putExtra("passID", mTitleListing.getPassID());
					}else{
						updateIntent.putExtra("passID", 0);
					}
				}
			}else{
				if( mTitleListing != null){ 
					updateIntent.putExtra("passID", mTitleListing.getPassID());
				}else{
					updateIntent.putExtra("passID", 0);
				}
			}
			
			endsPurchaseCompletedDialog(85, updateIntent, true);
		} 
		else 
		{
			dialog.dismiss();
			finish();
		}
	}
	
	/**
	 * Converts UV availability into the visibility the dialogs apply to their UV views.
	 */
	private int isShowUV() 
	{
		return uvEnabled == true && this.isUvProduct()? View.VISIBLE : View.GONE;
	}
	
	/**
	 * Removes the purchased title from the wishlist, passing the listing along with its ID.
	 */
	public void removeItemFromWishList(int TitleID)
	{
		WishlistUtil wl = new WishlistUtil(PlaceOrder.this);
		wl.removeWishlist(TitleID, mTitleListing);
	}
	
	/**
	 * Places the order in the background and reports back on the UI thread.
	 */
	class OrderProcess extends AsyncTask<Void, Void, Boolean> 
	{
		/**
		 * Fetches billing info and, only on billing success, purchases mSkuId with the coupon. A
		 * null response sets General, and a failing code sets the matching response type.
		 * Exceptions go to mError, and cancellation is checked before each request.
		 */
		@Override
		protected Boolean doInBackground(Void... arg0) 
		{
			Boolean result = false;
			
			try
			{
				if (isCancelled()) 
				{
					mErrorType = ErrorType.Cancelled;	
				} 
				else 
				{				
					mBillingInfo = mCommerce.getBillingInfo();

					if (mBillingInfo == null) 
					{
						mErrorType = ErrorType.General;
					}
					else if (isCancelled()) 
					{
						mErrorType = ErrorType.Cancelled;
					}
					else if (mBillingInfo.ResponseCode == BillingResponse.SUCCESS.getCode()) 
					{
						// Uses the mCommerce handle from CheckIfTitleInLibrary; if it is null, the
						// resulting exception ends up in mError.
						mPurchaseResponse = mCommerce.doPurchase(mSkuId, mCouponCode);

						if (mPurchaseResponse == null) 
						{
							mErrorType = ErrorType.General;
						}
						else if (mPurchaseResponse.ResponseCode == PurchaseResponse.Success.getCode()) 
						{
							result = true;
						}
						else 
						{
							mErrorType = ErrorType.PurchaseResponse;
						}
					} 
					else 
					{
						mErrorType = ErrorType.BillingInfoResponse;
					}
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				mError = e;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				mError = ex;
			}
			
			return result;
		}
		 
		@Override
		protected void onPostExecute(Boolean result) 
		{
			// Results are dropped once BaseActivity reports the screen destroyed.
			if(!isDestoryed)
			{
				mPlaceOrder = null;
			
				// On success the title leaves the wishlist and the completion dialog opens. On
				// failure the error is shown unless the screen is already finishing.
				if (result) 
				{
					removeItemFromWishList(mTitleListing.getTitleID());					
					showPurchaseCompleteDialog();
				} 
				else 
				{
					if(isFinishing())
					{
						return;
					}
					
					DialogHelper.setContext(PlaceOrder.this);
					errorHandler();
				}
				
				// Releases the helper's context and clears billing info and the error, so a later
				// attempt fetches them again.
				DialogHelper.unsetContext(PlaceOrder.this);
				
				mBillingInfo = null;
				mError = null;
			}
		}
	}
	
	/**
	 * Checks ownership before any order dialog appears.
	 */
	class CheckIfTitleInLibrary extends AsyncTask<Void, Void, Boolean> 
	{
		/**
		 * Creates the commerce handle and asks whether the title is in the library. Sign-in,
		 * cancellation or missing data set the outcome instead, and the result defaults to false.
		 */
		@Override
		protected Boolean doInBackground(Void... arg0) 
		{
			Boolean titleAlreadyPurchased = false;
			
			if (!OrbitManager.getIsSignIn()) 
			{
				Actions.signIn(PlaceOrder.this, getString(R.string.purchase));
			} 
			else if (isCancelled()) 
			{
				mErrorType = ErrorType.Cancelled;
			} 
			else if (mSkuId == -1 || mTitleListing == null) 
			{
				mErrorType = ErrorType.General;
			} 
			else 
			{
				try 
				{
					mCommerce = getApi().getCommerce();

					if (isCancelled()) 
					{
						mErrorType = ErrorType.Cancelled;
					} 
					else 
					{
						int titleId = mTitleListing.getTitleID();
						titleAlreadyPurchased = mCommerce.checkIfTitleInLibrary(titleId);
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
					mError = e;
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					mError = ex;
				}
			}

			return titleAlreadyPurchased;
		}

		/**
		 * Decision order: an error type wins, then a restored completion dialog, then the
		 * already-owned prompt. The order dialog opens only when no dialog is active. An exception
		 * without an error type falls through to these dialog choices.
		 */
		@Override
		protected void onPostExecute(Boolean titleAlreadyPurchased) 
		{
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			
			if(!isDestoryed)
			{
				mPlaceOrder = null;
			
				if(isFinishing())
				{
					return;
				}                            
				else if (mErrorType != null) 
				{
					errorHandler();
				} 
				else if (mIsShowingPurchaseCompletedDialog) 
				{
					showPurchaseCompleteDialog();
				} 
				else if (titleAlreadyPurchased) 
				{
					showTitleHasPurchasedDialog();
				} 
				else if(activeDialog == null)
				{
					showPlaceOrderDialog();
				}
			}
		}
	}
	
	/**
	 * Loads what the order dialog needs while the progress bar shows.
	 */
	class Initialize extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute() 
		{
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		}

		/**
		 * A null product throws at the first line, so the billing and tax calls are skipped and
		 * the exception becomes mError.
		 */
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			try 
			{
				mSkuId = product.SkuID;
				mBillingInfo = getApi().getCommerce().getBillingInfo();
				mCalcOrderTaxResponse = getApi().getCommerce().calcOrderTax(mSkuId, "");
			}
			catch (Exception e) 
			{
				e.printStackTrace();	
				mError = e;
			}

			return null;
		}

		/**
		 * A billing failure code goes to the error handler, while null billing info continues. The
		 * rental period is then taken from matching products, a missing SKU closes the screen, and
		 * a stored error offers a retry. Otherwise the library check starts. A missing title or
		 * type closes the screen.
		 */
		@Override
		protected void onPostExecute(Void result) 
		{
			if(!isDestoryed)
			{
				if (mTitleListing != null && mPurchaseType != null) 
				{
					if(isCancelled() || isFinishing())
					{
						return;
					}
					else if (mBillingInfo != null && mBillingInfo.ResponseCode != BillingResponse.SUCCESS.getCode()) 
					{
						mErrorType = ErrorType.BillingInfoResponse;
						errorHandler();
					}
					else
					{
						try
						{
							// The last matching rental wins: products with periods 48 and 72 leave
							// watch_period at 72.
							for (DataTypes.Product product : mTitleListing.getAvailableProducts())
							{
								if(product.PurchaseType == mPurchaseType)
								{
									if(mPurchaseType == DataTypes.PurchaseTypeFilter.rent)
										watch_period = product.RentalPeriod;
								}
							}
							
							if (mSkuId == -1)
							{
								finish();
								return;
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						if (mError != null) 
						{
							DialogInterface.OnClickListener clickListener =
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if(which == DialogInterface.BUTTON_POSITIVE)
											{
												 // Retry cancels this initializer, marks the PIN as
												 // passed and restarts from init; the negative button
												 // closes the screen.
												 mInitializer.cancel(true);
												 pinSet = true;
												 init();
											}
											else
												 PlaceOrder.this.finish();
										}
									};
									
							DialogHelper.showStoreMsg(mError, clickListener);
						} 
						else 
						{
							new CheckIfTitleInLibrary().execute();
						}
					}
				} 
				else 
				{
					finish();
				}
			}
		}
	}
	
	/**
	 * Fetches the UV linking status and routes to loading, a pending or expired message, or the
	 * UV-required dialog.
	 */
	@SuppressLint("SimpleDateFormat")
	class CheckUVStatusTask extends AsyncTask<Void, Void, DataTypes.UVLinkingResponse> 
	{
		/**
		 * Returns null on any exception, which onPostExecute treats as having no UV account.
		 */
		@Override
		protected DataTypes.UVLinkingResponse doInBackground(Void... params) 
		{
			try
			{
				return getApi().getAuthorizeUV().getLinkingAccount();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			catch( Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
	        protected void onPostExecute(final DataTypes.UVLinkingResponse result) 
		{
			if(!isDestoryed)
			{
				// Both links come from config_properties with a default. When the resource cannot
				// be read they stay empty.
				Properties prop = new Properties();
				String uvPendingUrl = "";
				String uvExpiredUrl = "";
				
				try {
					prop.load(getResources().openRawResource(R.raw.config_properties));
					uvPendingUrl = prop.getProperty("uvPendingUrl", "https://www.uvvu.com");
					uvExpiredUrl = prop.getProperty("uvExpiredUrl", "https://www.uvvu.com");
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				String uvPendingMsg = String.format(getString(R.string.uvpendingmessage), uvPendingUrl);
				mUVPendingmessage.setMsgValues(getString(R.string.uvpendingtitle), getString(R.string.uvpendingdescription), getString(R.string.cancel), false, getString(R.string.uvpendingmessage), new String[]{});
				
				// The expired message body is formatted with the expired link and shown with no
				// negative button text.
				String uvexpiredMsg = String.format(getString(R.string.uvexpiredMsg), uvExpiredUrl);
				mUVExpiredmessage.setMsgValues(getString(R.string.uvexpiredTitle), getString(R.string.uvexpireDes), null, true, uvexpiredMsg, new String[]{});
				
				// A null result shows the UV-required dialog. Code 0 needs both a user and an
				// account, and Initialize runs only when both are Active. A Pending user shows the
				// pending message, and any other status only calls the base onPostExecute, so
				// nothing follows. Codes 331 and 202 show the pending message, 204 and 205
				// continue loading, and 122 checks the expiry time. Any other code shows the
				// UV-required dialog.
				if(result == null)
				{
					showNeedUVDialog();
	
				}
				else if (result.ResponseCode == 0)
				{		
					if (result.User != null && result.Account != null) 
					{
						if(result.User.Status == DataTypes.ResourceStatus.Active && result.Account.Status == DataTypes.ResourceStatus.Active)
						{
							mInitializer = new Initialize();
							mInitializer.execute();
						}
						else if(result.User.Status == DataTypes.ResourceStatus.Pending)
						{
							PlaceOrder.this.showDialog(mDialogBuilders.indexOf(mUVPendingmessage));
						}
						else
						{
							super.onPostExecute(result);
						}
					}
					else
					{
						showNeedUVDialog();
					}
				}
				else if (result.ResponseCode == 331 || result.ResponseCode == 202) 
				{
					PlaceOrder.this.showDialog(mDialogBuilders.indexOf(mUVPendingmessage));
				}
				else if (result.ResponseCode == 204 || result.ResponseCode == 205) 
				{
					mInitializer = new Initialize();
					mInitializer.execute();
				}
				else if(result.ResponseCode == 122)
				{
					// LinkingExpires is parsed in the device's default time zone. A time in the
					// past but after the epoch shows the expired message. A future time, the epoch
					// itself or an unparseable value shows the UV-required dialog.
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					Date date;
					try {
						date = sf.parse(result.LinkingExpires);
						if(date.before(new Date()) && date.after(new Date(0)))
						{
							PlaceOrder.this.showDialog(mDialogBuilders.indexOf(mUVExpiredmessage));
						}
						else
						{
							showNeedUVDialog();
						}
					} catch (ParseException e) {
						e.printStackTrace();
						showNeedUVDialog();
					}
				}
				else
				{
					showNeedUVDialog();
				}
			}
	    }
	}
	
    
    /**
     * Starts a cast lookup for a nonzero pass ID unless one is still running; a finished task is
     * replaced by a new one.
     */
    private void fireWatchOnCastTask(int passID ){
        if( passID != 0 ){
            
            if( watchOnCastTask ==  null ){
                watchOnCastTask = new WatchOnCastTask();
                watchOnCastTask.execute(passID);
            }else {
                if (  watchOnCastTask.getStatus() ==  AsyncTask.Status.FINISHED) {
                    watchOnCastTask = new WatchOnCastTask();
                    watchOnCastTask.execute(passID);
                }
            }
        }
    }
    
    /**
     * Resolves the purchased title so it can be cast.
     */
    class WatchOnCastTask extends AsyncTask<Integer, Void, FullTitleParcel> {

        /**
         * Loads the purchased title by the purchase's PassID and the listing's title ID. An
         * IOException leaves the result null.
         */
        @Override
        protected FullTitleParcel doInBackground(Integer... params) {

            FullTitleParcel resultFtp = null;

		    try {
		        DataTypes.FullTitlePurchased ftp = OrbitManager.newApi().getLibrary().getPurchasedTitle(mPurchaseResponse.PassID, mTitleListing.getTitleID());
		        resultFtp = new FullTitleParcel(ftp);
		    } catch (IOException e) {
		    	e.printStackTrace();
            } 
		    return resultFtp;
        }
        
        /**
         * Passes the loaded title and its HD flag to the cast asset task, and finishes the screen
         * when that task completes. A null title does nothing, and a still-running asset task
         * prevents a new one from starting.
         */
        @Override
        public void onPostExecute(FullTitleParcel ftp) {
            try {
                if (ftp != null) {
                	if( getChromeCastAssetTask ==  null ){
                		getChromeCastAssetTask = new GetStreamingAssetForChromeCastTask(PlaceOrder.this, ftp, ftp.isHD(), true, new GetStreamingAssetForChromeCastTask.OnCompleteCallBack() {
                			@Override
                			public void onComplete() {
                				try {
									if (PlaceOrder.this != null)
                						PlaceOrder.this.finish();
                				}catch(Exception e){
                					
                				}
                			}
                		});
						getChromeCastAssetTask.execute(ftp.PassID);
                	}else{
                		if (  getChromeCastAssetTask.getStatus() == AsyncTask.Status.FINISHED ){
                			getChromeCastAssetTask = new GetStreamingAssetForChromeCastTask(PlaceOrder.this, ftp, ftp.isHD(), true, new GetStreamingAssetForChromeCastTask.OnCompleteCallBack() {
                    			@Override
                    			public void onComplete() {
                    				try {
										if (PlaceOrder.this != null)
                							PlaceOrder.this.finish();
                    				}catch(Exception e){
                    					
                    				}
                    			}
                    		});
							getChromeCastAssetTask.execute(ftp.PassID);
                		}
                	}
                }

            }catch (Exception e){
            }
        }
    }

	private enum UvAccountStatus {
		NORMAL,
		PENDING,
		EXPIRED;
	}
		
}
