/*
 * Runs the startup checks. onCreate records a deep link, resets BaseActivity's offline, region and
 * UV flags, and loads the country id from a raw config. It then registers the dialog builders and
 * checks for root before calling init. init either routes to Unsupport_region when there is no
 * connection, or registers this activity as a listener and starts OrbitManager from raw
 * credentials. OrbitManager then reports back through onWebServiceStart or onWebServiceError. The
 * start path reads device settings from the session, wipes local downloads when the auth token is
 * inactive, and hands off to Unsupport_region, AcceptEulaActivity, CinemaNow or SplashActivate,
 * finishing this activity.
 */
package rnow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import api.Api;
import api.DataTypes;
import api.OrbitManager;

import application.CinemaNowApp;

import com.cinemanow.R;
import com.crashlytics.android.Crashlytics;
import com.newrelic.agent.android.NewRelic;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.Properties;

import utilities.CommonUtility;
import utilities.DeepLinkingTools;
import utilities.DialogBuilder;
import utilities.DialogHelper;
import utilities.GlobalUtils;
import utilities.Internet;
import utilities.MessageBoxBuilder;
import utilities.RootDetecter;

import widevine.LicenseServices;

public class SplashActivity extends BaseActivity implements
		DialogInterface.OnClickListener, OrbitManager.WebServiceListener {
	/**
	 * Last startup failure; the error dialog reads it through setErrorMsgValues.
	 */
	private Exception mError;
	/**
	 * Each builder is appended to mDialogBuilders in onCreate; the error dialog is later shown by
	 * its position in that list.
	 */
	protected MessageBoxBuilder msgBuilderError = null;
	protected MessageBoxBuilder msgOffline = null;
	protected MessageBoxBuilder msgOutOfRegion = null;
	protected MessageBoxBuilder msgExitApp = null;
	protected RootedWarning mRootedWarning = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean showWarning;
		SharedPreferences sp = null;
		super.onCreate(savedInstanceState);
		
        this.hideActionBar();
        
        // Any exception while reading the launch data, including a launch without a data URI, is
        // only logged, so startup continues.
        try {
			if (getIntent() != null
					&& getIntent().getData().toString().contains("cinemanowapp://media")) {
				DeepLinkingTools.getInstance().setIntent(getIntent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		this. isSkipCheckOrbitmanager = true;
		Fabric.with(this, new Crashlytics());
		
		if (GlobalUtils.isCinemaNowUS()) {
			NewRelic.withApplicationToken(
					"YOUR_NEWRELIC_APP_TOKEN").start(this.getApplication());
		}
		

		// When shouldFinish reports true, setup stops here, before any layout, dialog or root
		// check.
		if (shouldFinish()) {
			return;
		}
		
		

		// These static flags are read by later screens, so values left from an earlier run are
		// cleared before this run decides them again.
		BaseActivity.isOffline = false;
		BaseActivity.isOutofRegion = false;
		BaseActivity.uvEnabled = false;
         
		setContentView(com.cinemanow.R.layout.splashscreen);
		
		Properties prop = new Properties();
        try {
            prop.load(this.getResources().openRawResource(R.raw.app_config));
            // A config without CountryID yields "1"; if the resource fails to load, the exception
            // is logged and no country id is set here.
            String countryid = prop.getProperty("CountryID", "1");
            CommonUtility.setCountryId(countryid);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		// Building Error Dialog

		msgBuilderError = new MessageBoxBuilder(
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SplashActivity.this.finish();
					}
				}, false);


		mDialogBuilders.add(msgBuilderError);
		// Out of region message
		msgOutOfRegion = new MessageBoxBuilder(
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(SplashActivity.this,
								CinemaNow.class);
						BaseActivity.isOutofRegion = true;
						startActivity(i);
						SplashActivity.this.finish();
					}
				}, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						SplashActivity.this.finish();
					}
				});


		mDialogBuilders.add(msgOutOfRegion);
		// Its button opens CinemaNow in offline mode only on a non-rooted device and closes the
		// splash screen on a rooted one; an IOException from the check is logged and the activity
		// stays open.
		msgOffline = new MessageBoxBuilder(
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							RootDetecter rd = new RootDetecter();
							if (!rd.rootDetect()) {
								Intent splash = new Intent(SplashActivity.this,
										CinemaNow.class);
								BaseActivity.isOffline = true;
								startActivity(splash);
								finish();
							} else {
								SplashActivity.this.finish();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						SplashActivity.this.finish();
					}
				});


		mDialogBuilders.add(msgOffline);

		// Tears down any OrbitManager left from an earlier run before init creates a fresh one.
		if (OrbitManager.isStarted())
			OrbitManager.destory();
		mRootedWarning = new RootedWarning();
		mDialogBuilders.add(mRootedWarning);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// True unless "RootedWarning" was saved as true, which the warning's OK button does when
		// "don't show again" is checked.
		showWarning = !sp.getBoolean("RootedWarning", false);

		try {
			RootDetecter rd = new RootDetecter();
			BaseActivity.isRooted = rd.rootDetect();
			// On a rooted device with the warning due, startup pauses here; the warning's OK
			// button calls init, and its Cancel button finishes the activity.
			if (BaseActivity.isRooted && showWarning == true) {
				this.showDialog(mRootedWarning);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		init();
	}

	/**
	 * Check connectivity and start the OrbitManager
	 */

	protected void init() {

		if (!Internet.connected(this)) {

			// Both branches open Unsupport_region and finish. The "isActivated" extra is 2 with a
			// fixed offline message when the device counts as activated, and 3 with the
			// no-internet strings otherwise.
			if (OrbitManager.isActivatedForOfflineCheck(this)) {
				// If activated, offline mode
				BaseActivity.isOffline = true;
				Intent intent = new Intent(this, Unsupport_region.class);
				intent.putExtra("isActivated", 2);
				intent.putExtra("account_offline_title",
						"Your Device is Offline");
				intent.putExtra("account_offline_text",
						"Please make sure your network connection is active.");
				startActivity(intent);
				finish();
				// Called after finish with zero animations, so the screens swap without a
				// transition.
				overridePendingTransition(0, 0);
			} else {
				Intent intent = new Intent(this, Unsupport_region.class);
				intent.putExtra("isActivated", 3);
				intent.putExtra("account_offline_title",
						getString(com.cinemanow.R.string.no_internet));
				intent.putExtra("account_offline_text",
						getString(com.cinemanow.R.string.no_internet_view));
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		} else {
			// The listener is registered before start so the session callback reaches this
			// activity; onWebServiceStart removes it again.
			OrbitManager.addWebServiceListener(this);
			initializeOrbitManager();
		}

	}

	/**
	 * Initialize OrbitManager
	 */
	private void initializeOrbitManager() {
		OrbitManager.create(this, this.getResources().openRawResource(
				R.raw.credentials));
		// Only exceptions thrown at once by start or keepSignedIn land here; errors reported later
		// arrive through onWebServiceError. Both show the error dialog, whose button finishes the
		// activity.
		try {
			// START TASK
			OrbitManager.start();
			OrbitManager.keepSignedIn(true, false);

		} catch (Exception e) {
			mError = e;

			msgBuilderError.setErrorMsgValues(mError,
					com.cinemanow.R.string.loginFail);
			showDialog(mDialogBuilders.indexOf(msgBuilderError));
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Don't create a menu
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// No menu to prepare
		return false;
	}

	@Override
	public void onWebServiceStart(DataTypes.Session session) {

		// Removed first, so this one-shot startup logic does not run again on a later callback.
		OrbitManager.removeWebServiceListener(this);
		String offLine = CommonUtility.setupDevice(session, "SystemOffline");
		String systemUnavailableMessage = CommonUtility.setupDevice(session,
				"SystemUnavailableMessage");

		// A case-insensitive match on "true", so "TRUE" also counts, while a missing value
		// compares as false. This path only shows the exit dialog and navigates nowhere.
		if (Boolean.TRUE.toString().equalsIgnoreCase(offLine)) {
			showSystemUnavailableDialog(systemUnavailableMessage);
			return;
		}

		String countryID = CommonUtility.setupDevice(session, "CountryID");
		String authTokenActive = CommonUtility.setupDevice(session,
				"AuthTokenActive");
		CinemaNowApp.getInstatnce().setCountryID(countryID);

		// activation check
		boolean isActivated = false;
		// For example, AuthTokenActive "True" gives activated, and "false" gives not activated.
		isActivated = authTokenActive.equalsIgnoreCase("true") ? true : false;

		boolean isOutsideAllowCountry = false;
		isOutsideAllowCountry = CommonUtility.isUSDeviceRegion() ? false: true;
		
		// An inactive device loses every listed local content along with its download license,
		// whichever route follows.
		if (isActivated == false) {
			// remove all local videos
			int[] validPassId = MediaManager.getAllLocalContents("");
			if (validPassId != null) {
				for (int passId : validPassId) {
					LicenseServices.removeDownloadLicense(this, passId);
					MediaManager.deleteContent(passId);
				}
			}
		}

		// Not activated and outside the region opens Unsupport_region with code 1. Activated and
		// outside opens it with code 0 and isOutofRegion. Inside the region, parental controls are
		// fetched and the EULA or sign-in routing runs.
		if ((isActivated == false) && isOutsideAllowCountry) {
			// runOnUiThread runs the navigation at once on the UI thread, or queues it there from
			// any other thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Intent splash = new Intent(SplashActivity.this,
							Unsupport_region.class);
					// 0: isOutofRegion, 1: isActivated, 2: isOffline
					splash.putExtra("isActivated", 1);
					startActivity(splash);
					finish();
					overridePendingTransition(0, 0);
				}
			});
		} else if (isOutsideAllowCountry) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent splash = new Intent(SplashActivity.this,
							Unsupport_region.class);
					// The static flag is raised before it is copied into the extra, so the extra
					// carries true.
					isOutofRegion = true;
					splash.putExtra("isOutofRegion",
							BaseActivity.isOutofRegion);
					splash.putExtra("isActivated", 0);
					startActivity(splash);
					finish();
					overridePendingTransition(0, 0);
				}
			});
		} else {
			// This only ever raises the flag: true from OrbitManager sets it, otherwise it keeps
			// the false set in onCreate.
			BaseActivity.uvEnabled = OrbitManager.uvEnabled ? OrbitManager.uvEnabled
					: BaseActivity.uvEnabled;
			// The parental-control fetch runs in the background and is not awaited;
			// showEulaActivity starts the next screen and finishes right after.
			checkParentalControl(session);
			showEulaActivity(session);
		}
	}

	/**
	 * Fetch the parental control settings in the background
	 * 
	 * @param session
	 */
	private void checkParentalControl(DataTypes.Session session) {

		try {
			String parentalControl = CommonUtility.setupDevice(session,
					"ParentPinEnabled");
			boolean needPin = Boolean.TRUE.toString().equalsIgnoreCase(
					parentalControl);

			this.getSharedPreferencesEditor();
			new GetParentalControlTask().execute();

		} catch (NoClassDefFoundError ncdefe) {
			ncdefe.printStackTrace();
		}
	}

	/**
	 * Sends one "customdata" pair to the parental-control call. Only a non-null response with code
	 * 0 stores the pin requirement and the translated rating list, then sets the OrbitManager
	 * account type to Child when the local "ParentalControls" preference is on, and to Parent
	 * otherwise. Other codes and any exception change nothing and are only logged.
	 */
	class GetParentalControlTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				DataTypes.NameAndValue nv = new DataTypes.NameAndValue();
				nv.KeyName = "customdata";
				nv.KeyValue = "";

				Api.AuthorizeUser au = SplashActivity.this.getApi()
						.getAuthorizeUser();
				DataTypes.ParentalControlResponse pres = au
						.getParentalControl(new DataTypes.NameAndValue[] { nv });
				if (pres != null && pres.ResponseCode == 0) {
					SharedPreferences.Editor prefsEditor = getSharedPreferencesEditor();
					String rating = CommonUtility
							.translateRatingList(pres.RatingsList);
					prefsEditor.putBoolean("ParentalControls_pincode_needed",
							pres.RequirePin);
					prefsEditor.putString("RatingList", rating);
					// commit writes synchronously, which suits this background thread.
					prefsEditor.commit();

					boolean isControled = PreferenceManager
							.getDefaultSharedPreferences(SplashActivity.this)
							.getBoolean("ParentalControls", false);
					if (isControled) {
						OrbitManager
								.changeAccountType(DataTypes.UserAccountType.Child);
					} else {
						OrbitManager
								.changeAccountType(DataTypes.UserAccountType.Parent);
					}

				}
			} catch (IOException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();

			}

			return null;
		}

	}

	/**
	 * Open accept EULA page
	 * 
	 * @param session
	 */
	private void showEulaActivity(DataTypes.Session session) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isAcceptedEULA = sp.getBoolean("AcceptedEULA", false);
		CommonUtility.setupDevice(session, "DisplayEula");
		// The EULA screen appears only for a US device region that has not yet accepted it; the
		// text is fetched synchronously before the screen opens.
		if (!isAcceptedEULA && CommonUtility.isUSDeviceRegion()) {
			Intent in = new Intent(this, AcceptEulaActivity.class);
			try {
				String eulaText = this.getApi().getUtility().getEulaText();
				in.putExtra("rnow.AcceptEulaActivity.eulaTextExtra", eulaText);
			} catch (IOException e) {
				// Even if we cant download the text, allow the activity to load
				// so it can give the user
				// another chance to get it later.
				e.printStackTrace();
			}

			startActivity(in);
			this.finish();
		} else {
			String lastLoginName = sp.getString("LastLoginName", "");
			String userName = sp.getString("UserName", "");
			boolean userIsSignedIn = OrbitManager.getIsSignIn();
			// Copies a stored UserName into an empty LastLoginName for a signed-in user. For
			// example, LastLoginName "" and UserName "demo" becomes LastLoginName "demo", which
			// the check below then uses.
			if (lastLoginName.equals("") && !userName.equals("")
					&& userIsSignedIn) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("LastLoginName", userName);
				editor.commit();
				lastLoginName = sp.getString("LastLoginName", "");
			}

			// Only a known last login, an active sign-in and a saved auth token go straight to
			// CinemaNow; anything else goes to SplashActivate.
			if (!lastLoginName.equals("") && OrbitManager.getIsSignIn()
					&& OrbitManager.CCIsAuthTokenSaved()) {
				Intent in = new Intent(this, CinemaNow.class);
				startActivity(in);
				this.finish();
			} else {
				Intent in = new Intent(this, SplashActivate.class);

				if (!lastLoginName.equals("") && OrbitManager.getIsSignIn()
						&& !OrbitManager.CCIsAuthTokenSaved()) {
					// Signed in, but the auth token has not been saved
					in.putExtra("CC_AUTH_MISSING", true);
				}

				startActivity(in);
				this.finish();
			}
		}
	}

	/**
	 * show warning about system offline
	 * 
	 * @param systemUnavailableMessage
	 *            due to "SystemOffline" is true
	 */
	private void showSystemUnavailableDialog(
			final String systemUnavailableMessage) {
		// Posted to the UI thread so the dialog can be built from the session callback; the single
		// button closes the splash screen.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogHelper.setContext(SplashActivity.this);
				DialogHelper.showMsg(
						SplashActivity.this
								.getString(R.string.unsupported_country_title),
						SplashActivity.this.getString(R.string.exit_message),
						null,
						true,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SplashActivity.this.finish();
							}
						},
						SplashActivity.this.getString(R.string.exit_label),
						1, new String[] { systemUnavailableMessage });
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = true;
		// Back quits only before OrbitManager has started; once it has started, Back falls through
		// to the base class. Menu is consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK && !OrbitManager.isStarted()) {
			OrbitManager.removeWebServiceListener(this);
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Ignore the menu key
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * Root warning dialog. OK saves the checkbox state as "RootedWarning" and resumes startup with
	 * init. Cancel saves false, so the warning returns next launch, and closes the activity.
	 * Backing out closes it without saving.
	 */
	private class RootedWarning implements DialogBuilder {
		CheckBox dontShowAgain;
		Button ok;
		Button cancel;
		private Dialog dlg;
		DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				SplashActivity.this.finish();

			}
		};
		View.OnClickListener onOkClicked = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				{
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(SplashActivity.this);
					SharedPreferences.Editor e = sp.edit();
					e.putBoolean("RootedWarning", dontShowAgain.isChecked());
					e.commit();
					RootedWarning.this.dlg.dismiss();

					init();
				}

			}
		};
		View.OnClickListener onCancelClicked = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(SplashActivity.this);
				SharedPreferences.Editor e = sp.edit();
				e.putBoolean("RootedWarning", false);
				e.commit();
				// cancel also fires onCancel, which finishes the activity as well.
				RootedWarning.this.dlg.cancel();
				SplashActivity.this.finish();
			}
		};

		public RootedWarning() {
		}

		@Override
		public Dialog create(Context ctx) {
			dlg = new Dialog(ctx, R.style.Theme_Dialog_Translucent);
			dlg.setContentView(R.layout.mainmenu_exit);
			dlg.setTitle(R.string.rooted_device);
			TextView tv = (TextView) dlg.findViewById(R.id.tv_exit_dialog);
			tv.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_REGULAR"));
			tv.setText(R.string.rooted_device_content);
			dontShowAgain = (CheckBox) dlg.findViewById(R.id.cb_exit_dialog);
			dontShowAgain.setText(com.cinemanow.R.string.dont_show_again);
			ok = (Button) dlg.findViewById(R.id.yesButton);
			ok.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_REGULAR"));
			cancel = (Button) dlg.findViewById(R.id.noButton);
			cancel.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_REGULAR"));
			ok.setText(com.cinemanow.R.string.action_ok);
			cancel.setText(com.cinemanow.R.string.cancel);
			dlg.setCancelable(true);
			dlg.setOnCancelListener(onCancel);
			ok.setOnClickListener(onOkClicked);
			cancel.setOnClickListener(onCancelClicked);
			return dlg;
		}

		@Override
		public void prepare(Context ctx) {
			// Do nothing!
		}

		@Override
		public void saveState(Bundle b) {
			// The checkbox exists only after create has run, hence the null checks in both state
			// methods; a missing key restores as unchecked.
			if (dontShowAgain != null)
				b.putBoolean("DONT_SHOW_AGAIN_KEY",
						dontShowAgain.isChecked());
		}

		@Override
		public void restoreState(Bundle b) {
			if (dontShowAgain != null)
				dontShowAgain
						.setChecked(b.getBoolean("DONT_SHOW_AGAIN_KEY"));
		}
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		// which==-1 => User clicked "OK"; which==-2 => User clicked "CANCEL"
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The positive button retries OrbitManager setup; any other button closes the splash
			// screen.
			initializeOrbitManager();
		} else {
			finish();
		}
	}

	@Override
	public void onWebServiceError(final Exception e) {
		// Stored before posting, so the UI-thread runnable shows this exception in the error
		// dialog.
		mError = e;
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				msgBuilderError.setErrorMsgValues(mError,
						R.string.loginFail);
				showDialog(mDialogBuilders.indexOf(msgBuilderError));
			}
		});
		e.printStackTrace();
	}

	/**
	 * Returns a new editor on the default preferences for each call; its writes take effect only
	 * after commit.
	 */
	private SharedPreferences.Editor getSharedPreferencesEditor() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		return prefs.edit();
	}
}
