/*
 * Shows EULA HTML, passed in the launching intent, inside a WebView with JavaScript, zoom and form
 * saving turned off, under accept and decline buttons. Decline just closes the screen. Accept
 * records the acceptance in default shared preferences, sends an analytics event, then runs a
 * background task that reports the acceptance to the server. When that task finishes, the screen
 * opens the main activity or the activation screen, depending on whether a last login name is
 * stored, and then closes itself.
 */
package rnow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import api.DataTypes;

import java.io.IOException;

import tracking.GATracker;

import utilities.GlobalUtils;

public class AcceptEulaActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the base activity reports that it should finish, all setup is skipped, so no
		// layout, listeners or tracking are applied.
		if (!this.shouldFinish()) {
			this.hideActionBar();
			setContentView(R.layout.eula);
			
			getWindow().setBackgroundDrawableResource(R.color.cnow_grey);
			
			WebView webView = (WebView)findViewById(R.id.eulaWebview);
			
			// set webview settings
			WebSettings webSettings = webView.getSettings();
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(false);
			webSettings.setSupportZoom(false);
			
			// get eula text from passed in intent
			Intent intent = getIntent();
			// The EULA HTML comes only from this intent extra; the activity has no other source
			// for the text.
			String value = intent.getStringExtra("rnow.AcceptEulaActivity.eulaTextExtra");
			
			// load eula text into webview
			webView.loadDataWithBaseURL(null, value, "text/html", "utf-8", null);
			
			// add decline listener
			Button declineButton = (Button)findViewById(R.id.btnDecline1);
			declineButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			
			// apply the bold typeface to both buttons
			Typeface tf = GlobalUtils.getTypeFace(this, "OPENSANS_BOLD");				
			// Both buttons are looked up here so they can share the same bold typeface.
			declineButton = (Button)findViewById(R.id.btnDecline1);
			Button acceptButton = (Button)findViewById(R.id.btnAgree);
			declineButton.setTypeface(tf);
			acceptButton.setTypeface(tf);
			
			// accept EULA button
			acceptButton.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					// save the accepted flag locally
					SharedPreferences shpref = PreferenceManager.getDefaultSharedPreferences(AcceptEulaActivity.this);
					SharedPreferences.Editor mEditor = shpref.edit();
					mEditor.putBoolean("AcceptedEULA", true);
					// The flag is committed synchronously before the network task starts, so
					// acceptance is stored locally even if the server call later fails.
					mEditor.commit();
					
					// send GA tracking event
					GATracker.getInstance().sendEvent("Login", "Accept EULA", null);
					
					// Navigation away from this screen happens only after this task completes, in
					// onPostExecute.
					new AcceptEulaAsyncTask().execute();
				}
			});
			acceptButton.requestFocus();
			
			// Send tracking info
			GATracker.getInstance().sendView("EULA");
			
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Returning true consumes the menu key, so no options menu opens on this screen.
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	class AcceptEulaAsyncTask extends AsyncTask<Void, Void, DataTypes.StandardResponse> {
		
		@Override
		protected void onPreExecute() {
			// Nothing to do here		
		}

		@Override
		protected DataTypes.StandardResponse doInBackground(Void... params) {
			DataTypes.StandardResponse response = null;
			try {
				// An IOException leaves the response null, and onPostExecute does not inspect the
				// result, so navigation happens whether or not the server call succeeded.
				response = getApi().getUtility().acceptEula();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(DataTypes.StandardResponse result) {
			SharedPreferences shpref = PreferenceManager.getDefaultSharedPreferences(AcceptEulaActivity.this);
			String userName = shpref.getString("LastLoginName", "");
			
			// An empty stored name, which is also the default when the key was never written,
			// sends the user to activation instead of the main screen.
			if (!userName.equals("")) {
				// user is already logged in - go to main activity
				Intent i = new Intent(AcceptEulaActivity.this, CinemaNow.class);
				startActivity(i);
			} else {
				// user is not logged in - go to activation screen
				Intent i = new Intent(AcceptEulaActivity.this, SplashActivate.class);
				startActivity(i);
			}
			// Finishing after starting the next screen means back does not return to the EULA.
			finish();
		}
	}
}
