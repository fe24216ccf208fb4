/*
 * Shows a screen where the user re-enters the password for an account name that is already filled
 * in, then signs in through OrbitManager on a background task. onSignIn is reached from the
 * sign-in button, from the Enter key on the password field and from the retry button of its error
 * dialogs. It validates the fields, checks connectivity and then runs SignInTask. The task's
 * result code decides the outcome: on success it stores the name as "LastLoginName" and closes the
 * screen; a rejected password shows an inline message; any other code opens a retry/cancel dialog.
 * DialogHelper is bound to this activity in onCreate and released in onDestroy.
 */
package account;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.OrbitManager;

import application.CinemaNowApp;

import java.io.IOException;
import java.util.Vector;

import rnow.BaseActivityOriginal;

import utilities.DialogHelper;
import utilities.GlobalUtils;
import utilities.Internet;
import utilities.StringUtils;

/**
 * A login screen that offers login via email/password.
 */
public class VerifyPassword extends BaseActivityOriginal implements View.OnClickListener{

	// UI references.
	private TextView input_UserName = null;
	private EditText input_Password = null;
	private TextView invalidPsd = null;
	/**
	 * Written on the background thread when signIn throws, and read in onPostExecute for the -1
	 * result.
	 */
	private IOException mException = null;
	/**
	 * Shared by both failure dialogs of SignInTask: the positive button retries with the current
	 * field values, and the negative button closes the screen.
	 */
	private DialogInterface.OnClickListener errorHandler = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == DialogInterface.BUTTON_POSITIVE){
				onSignIn();
			}else if(which == DialogInterface.BUTTON_NEGATIVE){
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		// When the base activity reports that it should finish, no layout is built and the view
		// fields stay null.
		if (!shouldFinish()) {
			if (CinemaNowApp.getInstatnce().isTablet()) {

				// On tablets the activity is shown as a sized floating window rather than full
				// screen content.
				initialWindow();
				
			}
			
			// Either action bar may be absent; any exception from hiding it is only logged, so the
			// screen still opens.
			try {
				getSupportActionBar().hide();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!GlobalUtils.isOlderThanHoneyComb()) {
				try {
					getActionBar().hide();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			getWindow().setBackgroundDrawable(null);
			
			setContentView(R.layout.dialog_verify_password);
			

			Typeface typefaceBold = GlobalUtils.getTypeFace(
					VerifyPassword.this, "OPENSANS_BOLD");
			Typeface typefaceRegular = GlobalUtils.getTypeFace(
					VerifyPassword.this, "OPENSANS_REGULAR");
			Typeface typefaceLight = GlobalUtils.getTypeFace(
					VerifyPassword.this, "OPENSANS_LIGHT");

			TextView title;
			title = ((TextView) findViewById(R.id.enter_password));
			
			title.setTypeface(typefaceRegular);
			
			input_UserName = (TextView) findViewById(R.id.textView_email);
			input_UserName.setTypeface(typefaceLight);

			input_Password = (EditText) findViewById(R.id.editText_password);
			input_Password.setTypeface(typefaceLight);
			
			Button btn = (Button) findViewById(R.id.dialog_verify_password_button_signIn);
			btn.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_BOLD"));
			
			invalidPsd = (TextView) findViewById(R.id.invalid_password);
			invalidPsd.setTypeface(typefaceLight);
			// Sign-in fires only on ACTION_UP, so one Enter press starts one attempt rather than
			// one for key-down and one for key-up; returning true consumes the key.
			input_Password.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					if ((keyCode == KeyEvent.KEYCODE_ENTER)
							&& (event.getAction() == KeyEvent.ACTION_UP)) {
						onSignIn();
						return true;
					}
					return false;
				}

			});

			findViewById(R.id.dialog_verify_password_button_signIn)
					.setOnClickListener(this);

			// Dialogs and toasts shown through DialogHelper use this activity until onDestroy
			// unsets it.
			DialogHelper.setContext(this);
			// After a recreation both fields are restored as typed, and focus moves to the
			// password only when a saved password exists; on a fresh start the last successfully
			// signed-in name is filled in instead.
			if (savedInstanceState != null) {
				String saved = savedInstanceState.getString("UserName");
				if (saved != null)
					input_UserName.setText(saved);
				saved = savedInstanceState.getString("Password");
				if (saved != null) {
					input_Password.requestFocus();
					input_Password.setText(saved);
				}
			} else {
				final String lastLoginName = PreferenceManager
						.getDefaultSharedPreferences(this).getString(
								"LastLoginName", "");

				if (!lastLoginName.equals("")) {
					input_Password.requestFocus();
					input_UserName.setText(lastLoginName);
				}
			}
		}
	}

	public void onDestroy() {
		DialogHelper.unsetContext(this);
		super.onDestroy();
	}

	/**
	 * Stores the trimmed field values under the keys that onCreate reads back.
	 */
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putString("UserName", input_UserName.getText().toString().trim());
		bundle.putString("Password", input_Password.getText().toString().trim());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Menu key is swallowed so no options menu opens; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU){
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Starts the sign-in when the sign-in button is clicked.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_verify_password_button_signIn:
			onSignIn();
			break;
		default:
			break;

		}

	}

	/**
	 * Each call reads the trimmed fields and starts a new SignInTask; without a network it shows a
	 * dialog whose retry calls this method again and whose cancel closes the screen.
	 */
	private void onSignIn() {
		String username = input_UserName.getText().toString().trim();
		String password = input_Password.getText().toString().trim();
		if (validateInput(username, password)) {
			if (Internet.connected(this)) {
				SignInTask sin = new SignInTask();
				sin.execute(username, password);
			} else {

				DialogHelper.showMsg(R.string.verify_password_failed_title,
						R.string.label_retry, R.string.label_cancel, true,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									onSignIn();
								} else {
									finish();
								}
							}
						}, R.string.no_internet_bold, new int[] { R.string.check_connection_detail });

			}
		}

	}
	/**
	 * Makes the window fullscreen, keeps the screen on, and sizes it against the display: half the
	 * width, with 30% of the height in portrait and 45% in landscape. For example, 1200x1920
	 * portrait gives 600x576, and 1920x1200 landscape gives 960x540.
	 */
	private void initialWindow() {
		Window window = getWindow();

		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		WindowManager wm = getWindowManager();
		Display dis = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		if (dis.getWidth() < dis.getHeight()) {
			// portrait
			lp.height = (int) (dis.getHeight() * 0.3);
			lp.width = (int) (dis.getWidth() * 0.5);
		} else {
			// landscape
			lp.height = (int) (dis.getHeight() * 0.45);
			lp.width = (int) (dis.getWidth() * 0.5);
		}
		
		
		window.setAttributes(lp);

	}
	/**
	 * Runs the sign-in request off the main thread and handles its result code on the UI thread.
	 */
	class SignInTask extends AsyncTask<String, Void, Integer> {
		private String mUserName = null;

		@Override
		protected void onPreExecute() {
			findViewById(R.id.sign_in_progress_bar_listView).setVisibility(
					View.VISIBLE);
			((TextView) findViewById(R.id.sign_loading)).setText(R.string.signing_in);
		}

		@Override
		protected Integer doInBackground(String... args) {
			assert (args.length == 2);
			// The submitted name is kept here so that onPostExecute saves exactly what was sent,
			// even if the field changes meanwhile.
			mUserName = args[0];

			// -1 is still the result when signIn throws, and onPostExecute routes it to the store
			// message together with mException.
			Integer res = -1;
			try {
				// Only the password is XML-escaped before sending; the user name is passed
				// unchanged.
				res = OrbitManager.signIn(args[0],
						StringUtils.escapeXml(args[1]));
			} catch (IOException e1) {
				mException = e1;
				e1.printStackTrace();
			}

			return res;
		}

		@Override
		protected void onPostExecute(Integer response) {
			// Once the activity has been destroyed the result is dropped, so no views are touched
			// and no dialogs are opened on a dead window.
			if (isDestoryed)
				return;
			findViewById(R.id.sign_in_progress_bar_listView).setVisibility(
					View.GONE);

			// The position of a case in the switch does not matter: -1 reaches its own case even
			// though it is listed after default.
			switch (response.intValue()) {
			case 0:
			case 122:
				SharedPreferences sharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(VerifyPassword.this);

				SharedPreferences.Editor ed1 = sharedPrefs.edit();

				ed1.putString("LastLoginName", mUserName);

				// commit writes synchronously, so the name is stored before the screen finishes.
				ed1.commit();
				
				
				invalidPsd.setVisibility(View.INVISIBLE);
				VerifyPassword.this.finish();
				break;
			case 2:
			case 52:
				// These codes keep the screen open with the inline invalid-password message, so
				// the user can retype.
				invalidPsd.setVisibility(View.VISIBLE);
				break;
			default:
				DialogHelper.showMsg(R.string.verify_password_failed_title, R.string.label_retry,
						R.string.label_cancel, true, errorHandler, R.string.service_error_bold
								, new int[] { R.string.service_error_detail });
				break;

			case -1:
				DialogHelper.showStoreMsg(mException, errorHandler, R.string.verify_password_failed_title);
				break;
			}

		}

	}

	/**
	 * Collects up to two messages and moves focus to the first empty field, checking the user name
	 * before the password. For example, with both fields empty the user name gets focus and one
	 * toast lists both messages. Returns true only when both fields are non-empty.
	 */
	private boolean validateInput(String username, String password) {

		Vector<Integer> err = new Vector<Integer>(2);

		if (username == null || username.equals("")) {
			if (err.isEmpty()) {
				input_UserName.requestFocus();
			}
			err.add(R.string.email_address_is_required);
		}
		if (password == null || password.equals("")) {
			if (err.isEmpty()) {
				input_Password.requestFocus();
			}
			err.add(R.string.password_is_required);
		}
		if (!err.isEmpty()) {
			DialogHelper.showMsgToast(err);
			return false;
		}
		return true;

	}
	
}
