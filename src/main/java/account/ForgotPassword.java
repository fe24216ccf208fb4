/*
 * An activity that asks for an email address and starts a background request for a password reset.
 * The address is checked for format and length first. Connectivity is then checked, and when
 * offline a retry dialog loops back into the same send method. Once the request starts, the
 * activity sets result code 1, shows a toast and finishes without waiting for the task.
 */
package account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.DataTypes;
import api.OrbitManager;

import java.io.IOException;

import tracking.GATracker;

import utilities.DialogHelper;
import utilities.DialogToast;
import utilities.GlobalUtils;
import utilities.Internet;

public class ForgotPassword extends Activity {

	protected EditText input_Email = null;
	protected Button sendButton = null;

	private TextView invalidEmial = null;
	private TextView headerText = null;
	private TextView msg = null;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// make the background transparence
		getWindow().setBackgroundDrawable(null);
		// Clearing the background and then applying a transparent colour lets the caller's screen
		// show around the dialog-sized window set in initialWindow.
		getWindow().setBackgroundDrawableResource(R.color.TRANSPARENT);
		setContentView(R.layout.forgot_password);
		initialWindow();

		input_Email = (EditText) findViewById(R.id.input_Email);
		sendButton = (Button) findViewById(R.id.button_Send);
		invalidEmial = (TextView) findViewById(R.id.email_error);
		headerText = (TextView) findViewById(R.id.forgot_header);
		msg = (TextView) findViewById(R.id.forgot_msg);

		Typeface boldTypeface;
		Typeface regularTypeface;
		Typeface lightTypeface;

		// The light slot gets the same face as regular in the first branch, so there the message,
		// field and error text match the header face.
		if (GlobalUtils.isSainsburys()) {
			boldTypeface = GlobalUtils.getTypeFace(ForgotPassword.this, "MARY_ANN_BOLD");
			regularTypeface = GlobalUtils.getTypeFace(ForgotPassword.this, "FONT_TAHOMA_REGULAR");
			lightTypeface = GlobalUtils.getTypeFace(ForgotPassword.this, "FONT_TAHOMA_REGULAR");
		} else {
			boldTypeface = GlobalUtils.getTypeFace(ForgotPassword.this, "OPENSANS_BOLD");
			regularTypeface = GlobalUtils.getTypeFace(ForgotPassword.this, "OPENSANS_REGULAR");
			lightTypeface = GlobalUtils.getTypeFace(ForgotPassword.this, "OPENSANS_LIGHT");
		}
		headerText.setTypeface(regularTypeface);
		msg.setTypeface(lightTypeface);
		input_Email.setTypeface(lightTypeface);
		sendButton.setTypeface(boldTypeface);
		invalidEmial.setTypeface(lightTypeface);

		input_Email.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The action is tested so that one Enter press sends once, on release, and not on
				// both key down and key up.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					sendPasswordEmail();
					return true;
				}
				return false;
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendPasswordEmail();
			}
		});

	}

	/**
	 * Consuming the menu key stops any options menu from opening on this screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@SuppressWarnings("deprecation")
	private void initialWindow() {
		Window wd = this.getWindow();
		wd.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();

		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();

		// Portrait gets 90% width and 50% height, so 720x1280 gives 648x640. Landscape changes
		// only the height, so 1280x720 gives a height of 648 and keeps the default width.
		if (d.getWidth() < d.getHeight()) {
			p.width = (int) (d.getWidth() * 0.9);
			p.height = (int) (d.getHeight() * 0.5);

		} else {
			p.height = (int) (d.getHeight() * 0.9);
		}

		wd.setAttributes(p);
	}

	private void sendPasswordEmail() {
		// DialogHelper needs this activity as its context before showMsg is called below.
		DialogHelper.setContext(this);
		String email = input_Email.getText().toString().trim();
		if (validateInput(email)) {
			if (!Internet.connected(ForgotPassword.this)) {
				DialogHelper.showMsg(R.string.no_internet, R.string.retry, R.string.cancel, true,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
								switch (which) {
								case AlertDialog.BUTTON_POSITIVE:
									// Retrying calls the whole method again, so the email is
									// checked once more and connectivity is tested anew.
									sendPasswordEmail();
									break;
								}
							}
						}, R.string.empty, new int[] { R.string.check_connection_detail });

			} else {
				// The task takes the trimmed email. It keeps running after finish() closes the
				// activity.
				new SendPasswordTask().execute(email);
				setResult(1);
				DialogToast.showMsg(new int[] { R.string.forgot_password_sent });
				finish();
				GATracker.getInstance().sendEvent("Login", "Forgot Password", "Send Email");
			}
		}
	}

	/**
	 * Validate the input(email address)
	 * 
	 * @param email
	 *            The input email address.
	 * @return true if email address is valid,otherwise false.
	 */
	private boolean validateInput(final String email) {
		boolean isValid = false;

		if (email.equals("")) {
			invalidEmial.setVisibility(View.VISIBLE);
			invalidEmial.setText(R.string.invalid_input);
			input_Email.requestFocus();
		} else {
			// validate length of email address
			if (email.length() > 100 || !email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[a-zA-Z]{2,}$")) {
				invalidEmial.setVisibility(View.VISIBLE);
				invalidEmial.setText(R.string.invalid_input);
				input_Email.selectAll();
				input_Email.requestFocus();
			} else {
				invalidEmial.setVisibility(View.INVISIBLE);
				isValid = true;
			}
		}

		return isValid;
	}

	class SendPasswordTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(final String... params) {
			assert params.length == 1;
			// If the request throws IOException, the task returns 0. Otherwise it returns the
			// response code from the server.
			Integer result = 0;

			try {
				DataTypes.StandardResponse id = OrbitManager.newApi().getAuthorizeUser().forgotPassword(params[0]);
				result = id.ResponseCode;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

	}
}
