/*
 * A screen that shows the app version, a device identifier and a client name taken from
 * OrbitManager, and holds four buttons that must be pressed in order. Step 1 only counts while
 * AppStatus.isTestModel is true. Each accepted press sets a flag that unlocks the next step. Step
 * 4 opens SwitchEnvironment and closes this screen.
 */
package about;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import api.OrbitManager;

import rnow.BuildMetadata;
import rnow.SwitchEnvironment;

import utilities.AppStatus;
import utilities.GlobalUtils;

public class About extends Activity implements View.OnClickListener {

	private Button btn_step1, btn_step2, btn_step3, btn_step4;
	/**
	 * The flags start false for each new instance, so the sequence restarts whenever the activity
	 * is recreated; step 4 needs no flag because it ends the sequence.
	 */
	private boolean bool_step1, bool_step2, bool_step3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		getWindow().setBackgroundDrawableResource(R.color.BLACK);

		btn_step1 = (Button) findViewById(R.id.btn_step1);
		btn_step2 = (Button) findViewById(R.id.btn_step2);
		btn_step3 = (Button) findViewById(R.id.btn_step3);
		btn_step4 = (Button) findViewById(R.id.btn_step4);

		btn_step1.setOnClickListener(this);
		btn_step2.setOnClickListener(this);
		btn_step3.setOnClickListener(this);
		btn_step4.setOnClickListener(this);

		Typeface boldTypeface = GlobalUtils.getTypeFace(About.this, "OPENSANS_BOLD");
		Typeface regularTypeface = GlobalUtils.getTypeFace(About.this, "OPENSANS_REGULAR");

		// about title
		TextView txt = (TextView) findViewById(R.id.aboutTitle);
		txt.setTypeface(regularTypeface);

		// version title
		txt = (TextView) findViewById(R.id.version);
		txt.setTypeface(boldTypeface);

		// version value
		txt = (TextView) findViewById(R.id.editVersion);
		// Joins the version label resource and the build version with a hyphen, for example
		// "Version" and "2.1" give "Version-2.1".
		txt.setText(getResources().getString(R.string.version) + "-" + BuildMetadata.getVersion(this));
		txt.setTypeface(regularTypeface);

		// deviceid title
		txt = (TextView) findViewById(R.id.deviceIdTitle);
		txt.setTypeface(boldTypeface);

		// deviceid value
		txt = (TextView) findViewById(R.id.deviceIdValue);
		txt.setText(OrbitManager.getDestinationUniqueID());
		txt.setTypeface(regularTypeface);

		// device name title
		txt = (TextView) findViewById(R.id.DeviceName);
		txt.setTypeface(boldTypeface);

		// device name value
		txt = (TextView) findViewById(R.id.deviceNameValue);
		txt.setText(OrbitManager.getClientName());
		txt.setTypeface(regularTypeface);
	}

	@Override
	public void onClick(View v) {
		// A press is ignored unless the step before it was accepted. Disabling a button after it
		// is accepted makes each step count only once.
		switch (v.getId()) {
		case R.id.btn_step1:
			if (AppStatus.isTestModel) {
				bool_step1 = true;
				btn_step1.setEnabled(false);
			}
			break;

		case R.id.btn_step2:
			if (bool_step1) {
				bool_step2 = true;
				btn_step2.setEnabled(false);
			}
			break;

		case R.id.btn_step3:
			if (bool_step2) {
				bool_step3 = true;
				btn_step3.setEnabled(false);
			}
			break;

		case R.id.btn_step4:
			if (bool_step3) {
				Intent goSwitch = new Intent(About.this, SwitchEnvironment.class);
				startActivity(goSwitch);
				// Finishing here removes this screen from the back stack, so going back from
				// SwitchEnvironment does not return to it.
				finish();
			}
			break;
		}
	}

}
