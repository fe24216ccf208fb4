/*
 * Base activity shared by the app's screens. It hides and styles the support action bar, locks
 * phones to portrait, builds the options menu with a custom typeface and shows items according to
 * the static offline, out-of-region, rooted and sign-in flags, and registers the Chromecast
 * receiver between onResume and onPause. Dialogs are DialogBuilders whose position in
 * mDialogBuilders serves as the dialog id, and both builders and BaseActions are saved and
 * restored by index. shouldFinish redirects to SplashActivity when no Api can be created, and
 * getApi caches one Api per activity.
 */
package rnow;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;

import api.Api;
import api.ApiAsync;
import api.OrbitManager;

import application.CinemaNowApp;

import autoplay.AutoPlayUtil;

import downloads.DownloadActivity;

import java.util.Vector;

import search.Search;

import utilities.CommonUtility;
import utilities.CustomTypefaceSpan;
import utilities.DialogBuilder;
import utilities.DialogToast;
import utilities.GlobalUtils;

/**
 * BaseActivity - Use as base Activity class.
 * 
 * 
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * A builder's index is the id passed to showDialog and onCreateDialog, and it is also its
	 * save-state key, so the order must stay the same across recreation.
	 */
	public Vector<DialogBuilder> mDialogBuilders = new Vector<DialogBuilder>();
	protected Vector<BaseAction> mActions = new Vector<BaseAction>();

	/**
	 * These flags are static, so every activity in the process shares them; onPrepareOptionsMenu
	 * and shouldFinish read them.
	 */
	public static boolean isOutofRegion = false;
	public static boolean isOffline = false;
	public static boolean uvEnabled=false;
	public static boolean download_on_mobile_network=false;
	protected static boolean isRooted=false;


	// when set, shouldFinish() skips the OrbitManager check
	protected boolean isSkipCheckOrbitmanager = false;

	protected boolean isDestoryed = false;
	protected InfoBar mInfoBar;
	public Dialog dialog = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.menu, menu);

		// Each menu title becomes a span covering the whole title in OpenSans Regular. The plain
		// text is kept as the condensed title.
		for(int i = 0; menu.size() > i; i++){
			SpannableStringBuilder SS = new SpannableStringBuilder();
			SS.append(menu.getItem(i).getTitle());
			SS.setSpan (new CustomTypefaceSpan(GlobalUtils.getTypeFace(getCinemaNowApplication(),  "OPENSANS_REGULAR")), 0 ,
					menu.getItem(i).getTitle().length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			String ogTitle = menu.getItem(i).getTitle().toString();
			menu.getItem(i).setTitle(SS);
			menu.getItem(i).setTitleCondensed(ogTitle);
		}
		
		if (CinemaNowApp.chromeCastEnabled)
			CinemaNowApp.getCastManager(this).addMediaRouterButton(menu, R.id.media_route_menu_item);

		return true;	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MenuHelper.onOptionsItemSelected(this, item);
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// hide all menu resource
		if (menu != null) {
			for (int i = 0; i < menu.size(); i++)
				menu.getItem(i).setVisible(false);

			// Offline or out of region, only Help stays visible. Otherwise the general items show,
			// and About shows only on non-rooted devices.
			if (! isOffline && !isOutofRegion) {
				if (! isRooted)
					menu.findItem(R.id.action_about).setVisible(true);
				if (CinemaNowApp.chromeCastEnabled)
					menu.findItem(R.id.media_route_menu_item).setVisible(true);
				menu.findItem(R.id.action_downloads).setVisible(true);
				menu.findItem(R.id.action_help).setVisible(true);
				menu.findItem(R.id.action_search).setVisible(true);
			}
			else {
				menu.findItem(R.id.action_help).setVisible(true);
			}				

			// display necessary menu resource
			boolean isSignIn = OrbitManager.getIsSignIn();
			MenuItem miLogin = menu.findItem(R.id.action_activate);
			if (miLogin != null &&  !isOffline && !isOutofRegion) miLogin.setVisible(!isSignIn);
			
			MenuItem miSettings = menu.findItem(R.id.action_settings);
			if (miSettings != null && !isOffline && !isOutofRegion) miSettings.setVisible(isSignIn);
			
			MenuItem miLogout = menu.findItem(R.id.action_deactivate);
			if (miLogout != null && !isOffline && !isOutofRegion) miLogout.setVisible(isSignIn);
			
			MenuItem miMyAccount = menu.findItem(R.id.action_myaccount);
			if (miMyAccount != null && !isOffline && !isOutofRegion) miMyAccount.setVisible(isSignIn);
			
			MenuItem miRedeemActivationCode = menu.findItem(R.id.action_refill);
			if (miRedeemActivationCode != null && !isOffline && !isOutofRegion) miRedeemActivationCode.setVisible(isSignIn);
			
			MenuItem miEula = menu.findItem(R.id.action_agreement);
			if (miEula != null && !isOffline && !isOutofRegion) miEula.setVisible(true);			

			MenuItem miTerms = menu.findItem(R.id.action_tos);
			if (miTerms != null && !isOffline && !isOutofRegion) miTerms.setVisible(true);

			MenuItem miPrivacyPolicy = menu.findItem(R.id.action_policy);
			if (miPrivacyPolicy != null && !isOffline && !isOutofRegion) miPrivacyPolicy.setVisible(true);
			

			return true;
		} else
			return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If the framework onCreate throws, the error is logged and finish is requested, but the
		// rest of this method still runs.
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		
		// Only phones are locked to portrait; tablets keep the default orientation.
		if(!CinemaNowApp.getInstatnce().isTablet())
		{
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		
		// Any exception here, such as a null action bar, is logged and skipped so that activity
		// creation goes on.
		try{
			getSupportActionBar().hide();
			// DownloadActivity keeps its action bar title without the custom typeface.
			if(!(this instanceof DownloadActivity)) {
				getSupportActionBar().setTitle(GlobalUtils.formatStringTypeFace(getSupportActionBar().getTitle().toString(), "OPENSANS_LIGHT"));
			}
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setElevation(0);

		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Check OrbitManager when this Activity start. If Api is null, then current
	 * activity change to {@link SplashActivity} and Finish itself.
	 * 
	 * @return Whether finish itself.
	 */
	protected boolean shouldFinish() {
		// Redirects only when no Api can be created, the check is not skipped, and the app is
		// neither offline nor out of region. A true result means the activity is already
		// finishing, so callers such as AppUpdate.onCreate must stop their own setup.
		if (OrbitManager.newApi() == null && !isSkipCheckOrbitmanager && !isOffline && !isOutofRegion) {
			isSkipCheckOrbitmanager = false;
			Intent it = new Intent(this, SplashActivity.class);
			startActivity(it);
			finish();
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so only the foreground activity listens.
		AutoPlayUtil.registerRecieverForChromeCast(this);
		if (this instanceof SplashActivity) {
		}
		// DialogToast always uses the activity that resumed most recently.
		DialogToast.setContext(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		if (mInfoBar != null)
			mInfoBar.dispose();
		AutoPlayUtil.unRegisterRecieverForChromeCast(this);
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestoryed = true;

		// Free memory
		mDialogBuilders.clear();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only ids from 0 to size-1 produce a dialog. With three builders, id 3 or -1 returns
		// null.
		if (id != -1 && id <= (mDialogBuilders.size()-1)) {
			return mDialogBuilders.get(id).create(this);
		}
		return null;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id != -1)
			mDialogBuilders.get(id).prepare(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so subclasses must have rebuilt both lists in the same order for
		// index i to match the bundle saved under that index.
		for (int i = 0; i < mDialogBuilders.size(); i++) {
			Bundle b = savedInstanceState.getBundle("MESSAGE_BOX" + i);
			mDialogBuilders.get(i).restoreState(b);
		}
		for (int i = 0; i < mActions.size(); i++) {
			Bundle b = savedInstanceState.getBundle("BASE_ACTIONS" + i);
			mActions.get(i).restoreState(b);
		}
			
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys "MESSAGE_BOX"+i and "BASE_ACTIONS"+i are the ones onRestoreInstanceState reads
		// back.
		for (int i = 0; i < mDialogBuilders.size(); i++) {
			Bundle b = new Bundle();
			mDialogBuilders.get(i).saveState(b);
			outState.putBundle("MESSAGE_BOX" + i, b);
		}
		for (int i = 0; i < mActions.size(); i++) {
			Bundle b = new Bundle();
			mActions.get(i).saveState(b);
			outState.putBundle("BASE_ACTIONS" + i, b);
		}
	}
	



	public void showDialog(DialogBuilder dialogBuilder) {
		// The id is the builder's list index. A builder that is not in the list gives -1, for
		// which onCreateDialog returns null.
		showDialog(mDialogBuilders.indexOf(dialogBuilder));
	}

	private Api mApi = null;

	protected CinemaNowApp getCinemaNowApplication() {
		return (CinemaNowApp) getApplication();
	}

	public void showLayoutMessage(int layoutId, int messageId) {
		CommonUtility.showLayoutMessage(this, layoutId, messageId);
	}

	
	@Override
	public boolean onSearchRequested() {
		Search.startActivity(this);
		return false;
	}

	/**
	 * Use api instead of {@link OrbitManager#newApi()}.
	 * 
	 */
	public Api getApi() {
		// Only a non-null Api is cached; if newApi returns null, the next call tries again.
		if (mApi == null)
			mApi = OrbitManager.newApi();
		return mApi;
	}

	private ApiAsync mApiAsync = null;

	private int mLoaderCount = 0;


	void hideActionBar(){
		try{
			getSupportActionBar().hide();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

}
