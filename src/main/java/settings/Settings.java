/*
 * Shows the preference screen with a branded header and a back button that finishes the activity.
 * The cellular-download checkbox only reports each change to analytics. A change to the
 * parental-controls checkbox is refused, and a ParentalControlDialog is opened instead; the
 * dialog's PIN check writes the preference itself. onResume re-reads the stored ParentalControls
 * value so the checkbox matches what was saved.
 */
package settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tracking.GATracker;

import utilities.GlobalUtils;

/**
 * Activity that displays the app preferences.
 */

public class Settings extends PreferenceActivity 
{
	CustomCheckBoxPreference pcPref = null;
	CustomCheckBoxPreference cellularPref = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_header);				
		
		addPreferencesFromResource(R.xml.preferences);
	
		TextView preferencesTitleView;
		Button preferenceButton;

		preferencesTitleView = (TextView)findViewById(R.id.preferencesTitleView);
		preferenceButton = (Button)findViewById(R.id.preferenceButton);

		if(GlobalUtils.isSainsburys())
		{
			preferencesTitleView.setTypeface(GlobalUtils.getTypeFace(this, "MARY_ANN_REGULAR"));
			preferenceButton.setTypeface(GlobalUtils.getTypeFace(this, "MARY_ANN_REGULAR"));
		}
		else
		{
			preferencesTitleView.setTypeface(GlobalUtils.getTypeFace(this, "OPENSANS_REGULAR"));
			preferenceButton.setTypeface(GlobalUtils.getTypeFace(this, "OPENSANS_BOLD"));
		}
		
		
		
		//back button
		preferenceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		//set preference listener for cellular checkbox
		cellularPref = (CustomCheckBoxPreference)findPreference("CarrierWarning");
		cellularPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Checkbox preferences pass newValue as a Boolean. Returning true lets the change
				// be saved normally.
				GATracker.getInstance().sendEvent("Settings", "Cellular Download", ((Boolean)newValue) ? "On" : "Off");
				return true;
			}
		});
		
		
		//set preference listener
		pcPref = (CustomCheckBoxPreference)findPreference("ParentalControls");
		pcPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				new ParentalControlDialog(Settings.this,(CheckBoxPreference)preference,(Boolean)newValue).show();
				// Returning false stops the preference from storing newValue, so the box stays as
				// it was until the dialog's PIN check decides.
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloaded on each resume because the dialog writes the flag straight to shared
		// preferences, bypassing this checkbox.
		boolean pcEnabled = 
				PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ParentalControls", false);
		pcPref.setChecked(pcEnabled);
	}		     
}
