/*
 * Turns a selected options-menu item into its action: starting an activity, opening a URL read
 * from the raw urls properties, or opening the document viewer with a chosen document type. The
 * result reports whether the id matched, so the calling activity can fall back to default handling
 * when it gets false. Branches that set an event action are reported to GATracker under the
 * "Settings" category after the branch runs.
 */
package rnow;

import about.About;

import account.SignInActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import downloads.DownloadActivity;

import java.io.IOException;
import java.util.Properties;

import search.Search;

import settings.Settings;

import tracking.GATracker;

import utilities.CommonUtility;

/**
 * A helper class for main menu's items
 */
public class MenuHelper {
	
    public static boolean onOptionsItemSelected(Context context, MenuItem item) {
        
    	// Filled only by the three document branches; Eula reads EXTRA_DOC_TYPE from it to pick
    	// the document.
    	Bundle bundle = new Bundle();
 	   	boolean actionHandled = false;
 	   	// The category is fixed, and each branch sets the action and label; the label may stay
 	   	// null, as for "Activate Device".
 	   	String eventName = "Settings";
 	   	String eventAction = null;
 	   	String eventLabel = null;
        
        if (item.getItemId() == R.id.action_activate) {
 		   Intent intent = new Intent(context, SignInActivity.class);
 		   context.startActivity(intent);
 		   eventAction = "Activate Device";
 		   actionHandled = true;
 	   }else if (item.getItemId() == R.id.action_deactivate) {
		   Intent intent = new Intent(context, Deactivate.class);
		   context.startActivity(intent);
		   actionHandled = true;
	   }else if (item.getItemId() == R.id.action_myaccount) {
 		   	// A missing key yields "0", which is still parsed and handed to navigate. Load errors
 		   	// are swallowed, and the item is still reported as handled.
 		   	Properties prop = new Properties();
 		   	try {
 		   		prop.load(context.getResources().openRawResource(R.raw.urls));
 		   		Uri uriUrl = Uri.parse(prop.getProperty("accountUrl", "0"));
 		   		CommonUtility.navigate(context,uriUrl);
 		   	}catch (Resources.NotFoundException e){

 		   	}catch (IOException e) {

			}catch (NumberFormatException e) {

		   } 		   	
		   actionHandled = true;
	   }else if (item.getItemId() == R.id.action_settings) {
		   Intent intent = new Intent(context, Settings.class);
		   ((Activity)context).startActivityForResult(intent,89);
		   actionHandled = true;
	   }else if (item.getItemId() == R.id.action_about) {
		   Intent intent = new Intent(context, About.class);
		   context.startActivity(intent);
		   eventAction = "About";
		   eventLabel = "About";
		   actionHandled = true;
	   }else if (item.getItemId() == R.id.action_search) {
		   Search.startActivity(context);
		   actionHandled = true;
	   }else if (item.getItemId() == R.id.action_downloads) {		   
		   Intent intent = new Intent(context, DownloadActivity.class);
		   context.startActivity(intent);
		   actionHandled = true;
	   }else if (item.getItemId() == R.id.action_help) {
		   Properties prop = new Properties();
		   try {
			prop.load(context.getResources().openRawResource(R.raw.urls));
			Uri uriUrl = Uri.parse(prop.getProperty("helpUrl", "0"));
			CommonUtility.navigate(context,uriUrl);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}		   	
		   eventAction = "About";
		   eventLabel = "Help";
		   actionHandled = true;
		   // This sends one event with a null label, and the block at the end sends a second one
		   // with "About"/"Help", so each help tap records two events.
		   GATracker.getInstance().sendEvent("Settings", "Help", null);
	   }else if (item.getItemId() == R.id.action_refill) {		   
		   Intent intent = new Intent(context, RedeemActivity.class);
		   context.startActivity(intent);
		   actionHandled = true;
	   }else if (item.getItemId() == R.id.action_agreement) {		   
		   Intent intent = new Intent(context, Eula.class);
		   // The string value selects which document the Eula screen shows.
		   bundle.putString("EXTRA_DOC_TYPE", "Eend_User_License_Agreement");
		   intent.putExtras(bundle);
		   context.startActivity(intent);
		   eventAction = "About";
		   eventLabel = "License Agreement";
		   actionHandled = true;
	   }else if (item.getItemId() == R.id.action_tos) {		   
		   Intent intent = new Intent(context, Eula.class);
		   bundle.putString("EXTRA_DOC_TYPE", "Term_of_Service");
		   intent.putExtras(bundle);
		   context.startActivity(intent);
		   eventAction = "About";
		   eventLabel = "Terms Of Service";
		   actionHandled = true;
	   }else if (item.getItemId() == R.id.action_policy) {		   
		   Intent intent = new Intent(context, Eula.class);
		   bundle.putString("EXTRA_DOC_TYPE", "Privacy_Policy");
		   intent.putExtras(bundle);
		   context.startActivity(intent);
		   eventAction = "About";
		   eventLabel = "Privacy Policy";
		   actionHandled = true;
	   }       
        
        // Branches that leave eventAction null, such as deactivate, settings, search and
        // downloads, send no event. Unmatched ids return false.
        if(eventAction != null){
        	GATracker.getInstance().sendEvent(eventName, eventAction, eventLabel);
          }

        return actionHandled;
    }
}
