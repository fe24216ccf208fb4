/*
 * Collects a parental-control PIN and checks it in the background against the PIN from the
 * parental-control response. On a match, it toggles the parental-control state on the service and
 * saves the new state and the translated rating list to default shared preferences. The OK button
 * and the Enter key follow the same path: an empty entry shows the invalid message; otherwise the
 * button is disabled, the loading panel is shown and a CheckPincodeTask is started. In
 * onPostExecute, the task result either returns to CinemaNow with the top cleared or re-enables
 * the form for another attempt. Both description links open one ACTION_VIEW intent built from the
 * parentUrl property.
 */
package rnow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.Api;
import api.DataTypes;
import api.OrbitManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import utilities.DialogToast;

public class PincodeActivity extends Activity implements View.OnClickListener {

	private EditText input_Pincode = null;
	private Button button_ok = null;
	public Button btnCancel;

	public TextView tvInvalid, tvNoPin, tvForgotPin;
	public Intent intent = null;

	protected View loadingPanel = null;

	/**
	 * Set only in onDestroy and read by CheckPincodeTask.onPostExecute, so a result that arrives
	 * after the activity is gone changes no views and starts nothing.
	 */
	private boolean isDestoryed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		if (getActionBar() != null) {
			try {
				getActionBar().hide();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		getWindow().setBackgroundDrawableResource(R.drawable.gray_dodie_bg);
		setContentView(R.layout.activity_pincode);

		tvInvalid = (TextView) findViewById(R.id.tv_invalid);
		tvInvalid.setVisibility(View.GONE);

		ViewStub loading_stub = (ViewStub) findViewById(R.id.loading_stub);
		// The stub is inflated once, and loadingPanel keeps the inflated view, so later code
		// toggles that view's visibility rather than the stub's.
		loadingPanel = loading_stub.inflate();

		input_Pincode = (EditText) findViewById(R.id.input_pincode);

		// This listener reads button_ok, which is only assigned further down; that works because
		// the callback runs after onCreate has returned.
		input_Pincode.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_UP)) {
					if (input_Pincode.getText().toString().trim().length() == 0) {
						if (tvInvalid.getVisibility() != View.VISIBLE)
							tvInvalid.setVisibility(View.VISIBLE);
						if (loadingPanel.getVisibility() == View.VISIBLE)
							loadingPanel.setVisibility(View.GONE);
						input_Pincode.selectAll();
						input_Pincode.requestFocus();
					} else if (button_ok.isEnabled()) {
						button_ok.setEnabled(false);
						if (loadingPanel.getVisibility() != View.VISIBLE)
							loadingPanel.setVisibility(View.VISIBLE);

						new CheckPincodeTask().execute(input_Pincode.getText()
								.toString().trim());
					}
					// Every Enter key-up is consumed, including the empty-input case, so the
					// EditText does no further handling of it.
					return true;
				}
				return false;
			}
		});

		button_ok = (Button) findViewById(R.id.button_ok);
		btnCancel = (Button) findViewById(R.id.btn_cancel);

		if (loadingPanel.getVisibility() == View.VISIBLE)
			loadingPanel.setVisibility(View.GONE);

		tvNoPin = (TextView) findViewById(R.id.tv_description1);
		tvForgotPin = (TextView) findViewById(R.id.tv_description2);

		// A single intent is shared by both description links, so changing its data affects both.
		intent = new Intent(android.content.Intent.ACTION_VIEW);

		String strParentURL = "";
		Properties prop = new Properties();
		// If the raw resource is missing or unreadable, the exceptions are swallowed and
		// strParentURL keeps its initial value.
		try {
			prop.load(this.getResources().openRawResource(R.raw.url));
			strParentURL = prop.getProperty("parentUrl", "");
		} catch (Resources.NotFoundException e) {
		} catch (IOException e) {
		}

		Uri uri = Uri.parse(strParentURL);
		intent.setData(uri);

		tvNoPin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
		tvForgotPin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (input_Pincode.getText().toString().trim().length() == 0) {
					if (tvInvalid.getVisibility() != View.VISIBLE)
						tvInvalid.setVisibility(View.VISIBLE);
					if (loadingPanel.getVisibility() == View.VISIBLE)
						loadingPanel.setVisibility(View.GONE);
					input_Pincode.selectAll();
					input_Pincode.requestFocus();
				} else {
					// Disabling the button first blocks repeated submissions; it is re-enabled
					// only on failure, because success finishes the activity.
					button_ok.setEnabled(false);
					if (loadingPanel.getVisibility() != View.VISIBLE)
						loadingPanel.setVisibility(View.VISIBLE);

					new CheckPincodeTask().execute(input_Pincode.getText()
							.toString().trim());
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed here, so no options menu is shown on this screen.
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestoryed = true;
	}

	/**
	 * Takes the trimmed PIN as its only parameter and returns 1 on success or 0 on failure.
	 * isControled carries the new state from doInBackground to onPostExecute, which runs
	 * afterwards on the UI thread.
	 */
	class CheckPincodeTask extends AsyncTask<String, Void, Integer> {
		private boolean isControled = false;
		private DataTypes.ParentalControlResponse mResponse;

		@Override
		protected Integer doInBackground(String... params) {
			String inputPin = params[0];
			// Starts at 1 and becomes 0 on every failure branch: a null response, a nonzero
			// ResponseCode, a PIN mismatch, a refused toggle, or an IOException.
			Integer checkresult = 1;
			Api.AuthorizeUser authUser = OrbitManager.newApi().getAuthorizeUser();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(PincodeActivity.this);
			try {
				DataTypes.NameAndValue nv = new DataTypes.NameAndValue();
				nv.KeyName = "customdata";
				nv.KeyValue = "";

				mResponse = authUser.getParentalControl(new DataTypes.NameAndValue[] { nv });

				if (mResponse != null) {
					if (mResponse.ResponseCode == 0
							&& mResponse.PIN.equals(inputPin)) {
						// The stored flag, defaulting to false, decides the direction: a stored
						// false requests toggleParentPin(true). Only when that call returns true
						// is isControled flipped to the new state, so a stored false becomes true
						// and the enabled toast is shown.
						isControled = prefs.getBoolean("ParentalControls", false);
						boolean result = authUser.toggleParentPin(isControled ? false
								: true);
						if (result) {
							isControled = !isControled;
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("ParentalControls", isControled);
							String ratingList = translateRatingList(mResponse.RatingsList);
							editor.putString("RatingList",
									ratingList);
							// apply writes both keys in one edit without blocking this background
							// thread.
							editor.apply();
						} else
							checkresult = 0;
					} else
						checkresult = 0;
				} else
					checkresult = 0;
			} catch (IOException e) {
				e.printStackTrace();
				checkresult = 0;
			}
			return checkresult;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (!isDestoryed) {
				if (result == 1) {

					if (loadingPanel.getVisibility() == View.VISIBLE)
						loadingPanel.setVisibility(View.GONE);
					if (isControled)
						DialogToast.showMsg(new int[] {
								R.string.toast_parental_control_enabled });
					else
						DialogToast.showMsg(new int[] {
								R.string.toast_parental_control_disable });
					Intent intent = new Intent(PincodeActivity.this,
							CinemaNow.class);
					BaseMovieAndTvFragment.IS_CHANGED_PARENTCONTROL = true;
					// CLEAR_TOP removes any activities above an existing CinemaNow instance, and
					// finish() also removes this screen from the back stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();

				} else {
					// On failure, the entered text is left selected and focused so the user can
					// retype it directly.
					if (tvInvalid.getVisibility() != View.VISIBLE)
						tvInvalid.setVisibility(View.VISIBLE);
					if (loadingPanel.getVisibility() == View.VISIBLE)
						loadingPanel.setVisibility(View.GONE);
					input_Pincode.selectAll();
					input_Pincode.requestFocus();
					button_ok.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Maps a comma-separated list of rating IDs to their rating names,
	 * skipping unknown IDs.
	 * 
	 * @param strRatingList comma-separated rating IDs
	 * @return comma-separated rating names, or an empty string
	 */
	public static String translateRatingList(String strRatingList) {
		String strResult = "";

		// Null or blank input returns the empty result before the lookup map is built.
		if (strRatingList == null || strRatingList.trim().length() == 0)
			return strResult;

		HashMap<String, String> dicRatingNameAndID = new HashMap<String, String>();
		dicRatingNameAndID.put("2", "G");
		dicRatingNameAndID.put("3", "PG");
		dicRatingNameAndID.put("4", "PG13");
		dicRatingNameAndID.put("5", "R");
		dicRatingNameAndID.put("6", "NC17");
		dicRatingNameAndID.put("10", "NR");
		dicRatingNameAndID.put("11", "TVY");
		dicRatingNameAndID.put("12", "TVY7");
		dicRatingNameAndID.put("14", "TVG");
		dicRatingNameAndID.put("15", "TVPG");
		dicRatingNameAndID.put("16", "TV14");
		dicRatingNameAndID.put("17", "TVMA");
		dicRatingNameAndID.put("22", "C_G");
		dicRatingNameAndID.put("23", "C_PG");
		dicRatingNameAndID.put("24", "C_14A");
		dicRatingNameAndID.put("25", "C_18A");
		dicRatingNameAndID.put("26", "C_R");
		dicRatingNameAndID.put("30", "C_NR");
		dicRatingNameAndID.put("31", "C_TVC");
		dicRatingNameAndID.put("32", "C_TVC8");
		dicRatingNameAndID.put("33", "C_TVG");
		dicRatingNameAndID.put("34", "C_TVPG");
		dicRatingNameAndID.put("35", "C_TV14P");
		dicRatingNameAndID.put("36", "C_TV18P");
		dicRatingNameAndID.put("37", "C_TVE");
		dicRatingNameAndID.put("50", "E_U");
		dicRatingNameAndID.put("51", "E_PG");
		dicRatingNameAndID.put("52", "E_12A");
		dicRatingNameAndID.put("53", "E_12");
		dicRatingNameAndID.put("54", "E_15");
		dicRatingNameAndID.put("55", "E_18");
		dicRatingNameAndID.put("56", "E_R18");

		// Tokens are not trimmed, so "2, 5" yields "2" and " 5" and only G is kept. For "2,99,5",
		// the loop builds ",G,R", skipping the unknown 99, and substring(1) drops the leading
		// comma to give "G,R".
		String[] strRatings = strRatingList.split(",");
		String str = "";
		for (String key : strRatings) {
			if (dicRatingNameAndID.containsKey(key))
				str = str + "," + dicRatingNameAndID.get(key);
		}
		// If no token matched, str stays empty and the empty strResult is returned.
		if (str.length() > 0)
			strResult = str.substring(1);

		return strResult;
	}

	/**
	 * Each button gets its own listener in onCreate, so this interface method does nothing.
	 */
	@Override
	public void onClick(View view) {

	}

}
