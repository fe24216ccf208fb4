/*
 * Lets the user pick a backend environment key from radio buttons or a free-text field and saves
 * it to default preferences. onCreate reads the current key and the server-supplied key, checks
 * the matching radio button and shows the current key. Choosing a button sets the public key
 * field. OK prefers non-empty typed text, ignores an empty or unchanged key, and otherwise saves
 * the change flag and key. clearAllCache then drops sign-in data, the data cache and local
 * content, and exits the process.
 */
package rnow;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import api.CacheManager;

public class SwitchEnvironment extends Activity implements View.OnClickListener {

    private TextView tv_mDefaultKey;
    private RadioGroup radioGroup1;
    private RadioButton radio_getDeviceEnv;
    private RadioButton radio_www;
    private RadioButton radio_stgapi;
    private RadioButton radio_stg_cinemaNow;
    private RadioButton radio_qa_cinemaNow;
    private RadioButton radio_ps3;
    
    
    private EditText et_env;
    private Button btn_OK;
    private String mDefaultKey = "";
    private final String CHANGEENV = "isChangeEnv";
    private String MDEFAULTKEY = "mDefaultKey";
    private String SAVEKEY = "savekey";
    private String MDEFAULTKEY_BY_SERVER = "mDefaultKey_by_server";
    private String mDefaultKey_by_server = "";
    public String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_switch_environment);

	SharedPreferences settings = PreferenceManager
		.getDefaultSharedPreferences(this);
	// Both keys default to "is null", so with nothing stored they match and the device-environment
	// button is checked.
	mDefaultKey_by_server = settings.getString(MDEFAULTKEY_BY_SERVER,
		"is null");
	mDefaultKey = settings.getString(MDEFAULTKEY, "is null");


	tv_mDefaultKey = (TextView) findViewById(R.id.tv_mDefaultKey);
	radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
	radio_getDeviceEnv = (RadioButton) findViewById(R.id.radio_getDeviceEnv);
	radio_www = (RadioButton) findViewById(R.id.radio_www);
	radio_stgapi = (RadioButton) findViewById(R.id.radio_stgapi);
	radio_stg_cinemaNow = (RadioButton) findViewById(R.id.radio_stg_cinemaNow);
	radio_qa_cinemaNow = (RadioButton) findViewById(R.id.radio_qa_cinemaNow);
	radio_ps3 = (RadioButton) findViewById(R.id.radio_ps3);
	btn_OK = (Button) findViewById(R.id.btn_OK);
	et_env = (EditText) findViewById(R.id.et_env);

	btn_OK.setOnClickListener(this);
	radioGroup1
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

		    public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each button maps to a fixed key, except the device-environment button, which takes
			// the server-supplied key; an unknown id leaves key unchanged.
			switch (checkedId) {
			    // Case labels require the R ids to be compile-time constants.
			    case R.id.radio_getDeviceEnv:
				key = mDefaultKey_by_server;
				break;
			    case R.id.radio_www:
				key = "www";
				break;
			    case R.id.radio_stgapi:
				key = "stgapi";
				break;
			    case R.id.radio_stg_cinemaNow:
				key = "stg-cinemanow";
				break;
			    case R.id.radio_qa_cinemaNow:
				key = "qa-cinemanow";
				break;
			    case R.id.radio_ps3:
				key = "ps3";
				break;

			    default:
				break;
			}
		    }
		});
	// The server key is tested first, so when the current key and the server key are both "www",
	// the device-environment button is checked rather than the www one. A key matching no option
	// leaves every button unchecked.
	if (mDefaultKey.equalsIgnoreCase(mDefaultKey_by_server)) {
	    radio_getDeviceEnv.setChecked(true);
	} else {
	    if (mDefaultKey.equalsIgnoreCase("www")) {

		radio_www.setChecked(true);
	    } else {
		if (mDefaultKey.equalsIgnoreCase("stgapi")) {
		    radio_stgapi.setChecked(true);
		} else {
		    if (mDefaultKey.equalsIgnoreCase("stg-cinemanow")) {
			radio_stg_cinemaNow.setChecked(true);
			radio_stg_cinemaNow.isChecked();

		    } else {
			if (mDefaultKey.equalsIgnoreCase("qa-cinemanow")) {
			    radio_qa_cinemaNow.setChecked(true);
			    radio_qa_cinemaNow.isChecked();
			} else {
			    if (mDefaultKey.equalsIgnoreCase("ps3")) {
				radio_ps3.setChecked(true);
			    }
			}
		    }
		}
	    }
	}
	if (!mDefaultKey.equals("")) {
	    tv_mDefaultKey.setText(mDefaultKey);
	}
    }

    @Override
    public void onClick(View v) {

	switch (v.getId()) {
	    case R.id.btn_OK:
		// Typed text overrides the radio choice: with www selected and "qa2" typed, key becomes
		// "qa2".
		if (et_env.getText() != null && !et_env.getText().toString().equals("")) {
		    key = et_env.getText().toString();
		}
		// With no button chosen and nothing typed, key stays empty and OK does nothing.
		if (key.equals("")) {
			break;
		}
		// Re-choosing the current key, compared case-insensitively, only shows a toast and saves
		// nothing.
		if (key.equalsIgnoreCase(mDefaultKey)) {
		    Toast.makeText(this, "It is the current env", 3).show();
		} else {
		    mDefaultKey = key;
		    SharedPreferences settings = PreferenceManager
			    .getDefaultSharedPreferences(this);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putBoolean(CHANGEENV, true);
		    editor.putString(SAVEKEY, mDefaultKey);
		    // commit writes synchronously, so the flag and key are stored before clearAllCache
		    // ends the process.
		    editor.commit();
		    clearAllCache();
		}
		break;
	    default:
		break;
	}
    }

    /** Remove all cached data so as to update data, then exit the process. */
    private void clearAllCache() {

	SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(this);
	SharedPreferences.Editor editor = prefs.edit();
	// Drops the stored sign-in and cache-time values so the next start has no login for the old
	// environment.
	editor.remove("UserName");
	editor.remove("AuthToken");
	editor.remove("LoginTime");
	editor.remove("LastCacheLoadTimeUTC");
	editor.remove("AccountType");
	editor.commit();

	CacheManager.flushDataCache();

	/* remove all local movie after clear all cache. */

	boolean pcEnabled = prefs.getBoolean("ParentalControls", false);

	boolean filter = prefs.getBoolean("FilterContent", false);
	String ratingList = "";

	// The stored rating list is passed as the filter only when both ParentalControls and
	// FilterContent are on; otherwise the filter is empty.
	if (pcEnabled && filter) {
	    ratingList = prefs.getString("RatingList", "");
	}

	int[] passId = MediaManager.getAllLocalContents(ratingList);
	// Deletes each returned content id; a null or empty result skips the loop.
	if (passId != null && passId.length != 0) {
	    for (int i = 0; i < passId.length; i++) {

		MediaManager.deleteContent(passId[i]);
	    }
	}
	// Ends the whole process, which is why every preference write above uses a synchronous commit.
	System.exit(0);
    }

}
