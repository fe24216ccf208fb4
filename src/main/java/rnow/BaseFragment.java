/*
 * Base fragment that builds the overflow menu from the offline, out-of-region and sign-in flags,
 * and ties the action-bar up arrow to an overridable hook. The same menu rules apply to every
 * subclass, since onPrepareOptionsMenu is defined here and item selection goes to MenuHelper. The
 * lifecycle overrides reset the click guard and DialogToast context on resume, dispose the info
 * bar on pause and clear the dialog builders on destroy. shouldFinish sends the user back to
 * SplashActivity when no API object exists while online and in region.
 */
package rnow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;

import api.OrbitManager;

import application.CinemaNowApp;

import java.util.Vector;

import utilities.CommonUtility;
import utilities.CustomTypefaceSpan;
import utilities.DialogBuilder;
import utilities.DialogToast;
import utilities.GlobalUtils;

/**
 * Base class for all fragment classes.
 */
public class BaseFragment extends Fragment {

    private int mLoaderCount = 0;
    protected boolean itemAlreadyClicked;
    protected InfoBar mInfoBar;

    public void setMovieTitleCountSubCategoryLabel(){
//        Do Nothing
    }

    /**
     * Delegates the selection of a menu item to <code>MenuHelper</code>.
     *
     * @param item the menu item being selected
     * @return the result of <code>MenuHelper.onOptionsItemSelected</code>
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuHelper.onOptionsItemSelected(getActivity(), item);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu){
    	// Every item is hidden first, so only the items switched on below are visible; with both
    	// flags false, settings is shown or hidden by sign-in state further down.
    	if(menu!=null){
	       for (int i = 0; i < menu.size(); i++) {
	           menu.getItem(i).setVisible(false);
	       }
	    	// Offline or out of region, settings and account are hidden and only the R.id.action_help
	    	// item is shown.
	    	if (BaseActivity.isOffline||BaseActivity.isOutofRegion){
				menu.findItem(R.id.action_settings).setVisible(false);
    			menu.findItem(R.id.action_myaccount).setVisible(false);
    			menu.findItem(R.id.action_about).setVisible(false);
    			menu.findItem(R.id.action_downloads).setVisible(false);
	    		menu.findItem(R.id.action_help).setVisible(true);
    			
    		}else{
				menu.findItem(R.id.action_about).setVisible(true);
				menu.findItem(R.id.action_downloads).setVisible(true);
				menu.findItem(R.id.action_help).setVisible(true);
				menu.findItem(R.id.action_search).setVisible(true);
				if (CinemaNowApp.chromeCastEnabled){
					menu.findItem(R.id.media_route_menu_item).setVisible(true);
				}
    		}
	    	
				// The sign-in items are only changed when online and in region, so offline they
				// keep the state set above. Settings, sign-out and refill show only when signed
				// in, and activate shows only when signed out.
				boolean isSignIn = OrbitManager.getIsSignIn();
				MenuItem settings = menu.findItem(R.id.action_settings);
			 	if (settings != null) {
			 		if(!BaseActivity.isOffline && !BaseActivity.isOutofRegion)
			 			settings.setVisible(isSignIn);
				}
				
			 	MenuItem signIn = menu.findItem(R.id.action_activate);
			 	if (signIn != null) {
			 		if(!BaseActivity.isOffline && !BaseActivity.isOutofRegion)	 			
			 			signIn.setVisible(!isSignIn);
			 	}
				
			 	MenuItem signOut = menu.findItem(R.id.action_deactivate);
			 	if (signOut != null) {
			 		if(!BaseActivity.isOffline && !BaseActivity.isOutofRegion)
			 			signOut.setVisible(isSignIn);
			 	}
				
			 	MenuItem redeem = menu.findItem(R.id.action_refill);
			 	if (redeem != null) {
			 		if(!BaseActivity.isOffline && !BaseActivity.isOutofRegion)
			 			redeem.setVisible(isSignIn);
			 	}
				
			 	// Account, agreement, terms and policy are shown whenever online and in region,
			 	// whatever the sign-in state.
			 	MenuItem account = menu.findItem(R.id.action_myaccount);
			 	if (account != null) {
			 		if(!BaseActivity.isOffline && !BaseActivity.isOutofRegion)
			 			account.setVisible(true);
			 	}
				
			 	MenuItem eula = menu.findItem(R.id.action_agreement);
			 	if (eula != null) {
			 		if(!BaseActivity.isOffline && !BaseActivity.isOutofRegion)
			 			eula.setVisible(true);
			 	}
				
			 	MenuItem terms = menu.findItem(R.id.action_tos);
			 	if (terms != null) {
			 		if(!BaseActivity.isOffline && !BaseActivity.isOutofRegion)
			 			terms.setVisible(true);
			 	}
			 	
			 	MenuItem prip = menu.findItem(R.id.action_policy);
			 	if (prip != null  ) {
			 		if(!BaseActivity.isOffline && !BaseActivity.isOutofRegion)
			 			prip.setVisible(true);
			 	}
			 	
			 	// Apply the app font to every menu title, keeping the plain text as condensed title
			 	for (int i = 0; menu.size() >i; i++){
			 		// The span covers the whole title (0 to its length) so the app font applies to
			 		// every character, while the condensed title keeps the plain string without
			 		// spans.
			 		SpannableStringBuilder builder = new SpannableStringBuilder();
			 	  	builder.append(menu.getItem(i).getTitle());
			 	  	builder.setSpan(new CustomTypefaceSpan(GlobalUtils.getTypeFace(getCinemaNowApplication(),"OPENSANS_REGULAR")), 0, menu.getItem(i).getTitle().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			 	  	String ogTitle = menu.getItem(i).getTitle().toString();
			 	  	menu.getItem(i).setTitle(builder);
			 	  	menu.getItem(i).setTitleCondensed(ogTitle);
			 	}
    	}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hide the back icon depending on the showing fragment in each tab
        ActionBar actionBar = (((AppCompatActivity) getActivity()).getSupportActionBar());
        if (actionBar != null) {
            // Subclasses override showHomeButton to hide the up arrow; the default here is true.
            actionBar.setDisplayHomeAsUpEnabled(showHomeButton());
        }
    }

    /**
     * Check whether authentication was done for this fragment
     *
     * @return true if the splash screen was started and the activity finished
     */
    protected boolean shouldFinish() {

        // Only redirects when the API object is null and the app is online and in region; offline
        // or out of region, the fragment carries on without it. A true result tells the caller the
        // host activity is finishing.
        if (OrbitManager.newApi() == null && !BaseActivity.isOffline &&!BaseActivity.isOutofRegion) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            startActivity(intent);
            getActivity().finish();
            return true;
        } else {
            return false;
        }
    }


    protected boolean showHomeButton() {
        return true;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Points DialogToast at the current host on each resume so later toasts use a live
        // activity.
        DialogToast.setContext(getActivity());
        // Reopens the click guard so a tap handled before leaving the screen doesn't block taps
        // after coming back.
        itemAlreadyClicked = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {

        // Disposed before super.onPause so the info bar is released while the fragment is still
        // attached.
        if (mInfoBar != null) {
            mInfoBar.dispose();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        mDialogBuilders.clear();
    }

    public Vector<DialogBuilder> mDialogBuilders = new Vector<DialogBuilder>();

    protected CinemaNowApp getCinemaNowApplication() {
        return CinemaNowApp.getInstatnce();
    }

    /**
     * getActivity() is null once the fragment is detached, so the message is skipped instead of
     * being passed a null context.
     */
    public void showLayoutMessage(int btnRefreshTextId, int checkingApiTextId) {
        if (getActivity() != null)
            CommonUtility.showLayoutMessage(getActivity(), btnRefreshTextId, checkingApiTextId);

    }

    public void hideLayoutMessage(int btnRefreshTextId, int checkingApiTextId) {
        if (getActivity() != null)
            CommonUtility.hideLayoutMessage(getActivity());
    }

}
