/*
 * Shows a sign-in screen that checks the user name and password are not blank, then signs in on a
 * background thread through OrbitManager when the device is online. On a success code, the
 * background task also fetches parental-control settings. It stores a translated rating list in
 * default shared preferences and switches the account type to Child or Parent. The UI thread then
 * saves the last login name, sends analytics events and hands off to Actions.completeSignIn. A
 * failure leads to a store error dialog, the inline error text or a retry dialog whose buttons
 * rerun sign-in or finish the activity. The isDestroyed flag and the shared mException carry state
 * between the activity and its tasks, and a password-reminder path sends an email through the
 * forgot-password call in the same way.
 */
package account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import api.Api;
import api.DataTypes;
import api.OrbitManager;

import application.CinemaNowApp;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import rnow.Actions;
import rnow.BaseActivity;
import rnow.CinemaNow;
import rnow.PlaceOrder;

import tracking.GATracker;

import utilities.CommonUtility;
import utilities.DeepLinkingTools;
import utilities.DialogHelper;
import utilities.GlobalUtils;
import utilities.Internet;
import utilities.StringUtils;

public class SignInActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Intent extra key. In onCreate, a non-empty string stored under it replaces the hint text
	 * shown above the input fields.
	 */
	public static String TITLEID = "TITLEID";

	// UI reference
	private EditText input_UserName = null;
	private EditText input_Password = null;
	public TextView Signin_hint_info = null;

	/**
	 * Inline sign-in error. It is made visible by local validation failures and by sign-in result
	 * codes 2 and 52, and its current text becomes the analytics failure label for those codes.
	 */
	public TextView sign_in_error = null;

	public Dialog readMoreDialog = null;

	public String cachedUserName = null;

	private EditText input_Email = null;

	public LinearLayout forgetPassword_area = null;
	private TextView forgetLink = null;
	
	/**
	 * Written on a worker thread when a network call throws IOException, then read by the task's
	 * onPostExecute on the UI thread.
	 */
	private IOException mException = null;
	
	/**
	 * Set in onDestroy before the superclass call. Both tasks check it in onPostExecute so that a
	 * late result does not touch views or open dialogs for a destroyed activity.
	 */
	private boolean isDestroyed = false;
	
	

	private void sendPasswordEmail() {
		sendPasswordEmail(input_Email.getText().toString().trim());
	}

	/**
	 * Does nothing unless the address passes validateInput. When offline, the retry listener calls
	 * the no-argument overload, so the address is read again from the field instead of reusing
	 * this argument.
	 */
	private void sendPasswordEmail(String email) {
		if (validateInput(email)) {
			if (!Internet.connected(this)) {
				View.OnClickListener tryAgainClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						sendPasswordEmail();
					}
				};

				DialogHelper.showNoInternetMessage(this, tryAgainClickListener,
				    getString(R.string.Msg_CannotSendForgotPasswordEmail));
			} else {
				new SendPasswordTask().execute(new String[] {email});
			}
		}
	}

	private boolean validateInput(String email) {
		boolean ret = false;

		if (email.equals("")) {
			DialogHelper.showMsgToast(new int[] {R.string.Msg_InvalidEmailBlank});
			input_Email.requestFocus();
		} else if (email.length() > 100 || !email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[a-zA-Z]{2,}$")) {
			DialogHelper.showMsgToast(new int[] {R.string.Msg_InvalidEmail});
			input_Email.selectAll();
			input_Email.requestFocus();
		} else {
			ret = true;
		}

		return ret;
	}
	
	/**
	 * Called only on tablets. It makes the window fullscreen, keeps the screen on and sizes the
	 * window as a fraction of the display. For example, a 1200x1920 portrait display gives a
	 * 720x1344 window (60% wide, 70% high), and a 1920x1200 landscape display gives 960x960 (50%
	 * wide, 80% high).
	 */
	private void initialWindow() {
		// fullscreen, keep the screen on and size the window relative to the display
		Window window =	getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		WindowManager.LayoutParams wp = getWindow().getAttributes();
		// A square display falls into the else branch and gets the landscape ratios.
		if (d.getWidth() < d.getHeight()) {
			wp.height = (int)(d.getHeight() * 0.7);
			wp.width = (int)(d.getWidth() * 0.6);
		} else {
			wp.height = (int)(d.getHeight() * 0.8);
			wp.width = (int)(d.getWidth() * 0.5);
		}

		window.setAttributes(wp);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When DeepLinkingTools holds a pending link intent, the CinemaNow activity is started,
		// but this activity still carries on with its own setup below.
		if(!DeepLinkingTools.getInstance().isLinkIntentNull()){
			Intent intent = new Intent(this, CinemaNow.class);
			startActivity(intent);
		}
		getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
		if(CinemaNowApp.getInstatnce().isTablet()) { 
			initialWindow();
		}

		setContentView(R.layout.activity_sign_in);
		TextView createAccountText = (TextView)findViewById(R.id.tv_create_account);
		createAccountText.setOnClickListener(this);


		Typeface bold;
		Typeface regular;
		Typeface light;

		// Picks one of two font sets by the GlobalUtils flag. In the first set, the regular face
		// also serves as the light face.
		if(GlobalUtils.isSainsburys())
		{
			bold = GlobalUtils.getTypeFace(this, "MARY_ANN_BOLD");
			regular = GlobalUtils.getTypeFace(this, "FONT_TAHOMA_REGULAR");
			light = GlobalUtils.getTypeFace(this, "FONT_TAHOMA_REGULAR");
		}
		else
		{
			bold = GlobalUtils.getTypeFace(this, "OPENSANS_BOLD");
			regular = GlobalUtils.getTypeFace(this, "OPENSANS_REGULAR");
			light = GlobalUtils.getTypeFace(this, "OPENSANS_LIGHT");
		}

		TextView signinTitle = (TextView)findViewById(R.id.tv_signin);
		signinTitle.setTypeface(regular);

		Signin_hint_info = (TextView)findViewById(R.id.tv_hint_info);
		Signin_hint_info.setTypeface(light);


		sign_in_error = (TextView)findViewById(R.id.tv_sign_in_error);
		sign_in_error.setTypeface(light);

		EditText username = (EditText)findViewById(R.id.et_user_name);
		username.setTypeface(light);

		EditText password = (EditText)findViewById(R.id.et_password);
		password.setTypeface(light);


		TextView forgotLink = (TextView)findViewById(R.id.tv_forget_password);
		forgotLink.setTypeface(light);

		Button signinButton = (Button)findViewById(R.id.bt_signin);
		signinButton.setTypeface(bold);

		TextView tvNewAccount = (TextView)findViewById(R.id.tv_create_account);
		tvNewAccount.setTypeface(light);


		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			String titleres  = bundle.getString(TITLEID);
			if(titleres != null && titleres.length()>0)
			   Signin_hint_info.setText(titleres);
		}

		input_UserName =(EditText) findViewById(R.id.et_user_name);
		input_Password =(EditText) findViewById(R.id.et_password);

		forgetLink = (TextView)findViewById(R.id.tv_forget_password);
		// Releasing Enter in the password field submits just as the sign-in button does. Only the
		// ACTION_UP event is consumed, so the key-down still reaches the field.
		input_Password.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
				    onSignIn();
				    ret = true;
				}

				return ret;
			}
		});

		// Clicks on the sign-in button and the create-account link both go to this activity's
		// onClick, which dispatches them by view id.
		findViewById(R.id.bt_signin).setOnClickListener(this);

		// DialogHelper holds this activity as its context from here until onDestroy calls
		// unsetContext.
		DialogHelper.setContext(this);
		// Opens ForgotPassword and hides this window. onResume makes the window visible again when
		// the user comes back.
		forgetLink.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(SignInActivity.this, ForgotPassword.class);
				startActivity(intent);
				setVisible(false);
			}
		});

		// On re-creation, the saved user name and password are put back into their fields, and a
		// saved name moves focus to the password field.
		if (savedInstanceState != null) {
			String username2 = savedInstanceState.getString("UserName");
			savedInstanceState.getBoolean("ShowSendPassword");


			if (username2 != null) {
					input_Password.requestFocus();
					((EditText)findViewById(R.id.et_user_name)).setText(username2);
			}

			String password2 = savedInstanceState.getString("Password");
			if (password2 != null) {
				((EditText)findViewById(R.id.et_password)).setText(password2);
			}

			cachedUserName = savedInstanceState.getString("UserName");

		} else {
			// On first creation, the name saved by SignInTask after the last successful sign-in is
			// prefilled and focus goes to the password field. The empty default means no name is
			// stored.
			String name = PreferenceManager.getDefaultSharedPreferences(this).getString("LastLoginName", "");
			if (!name.equals("")) {
				input_Password.requestFocus();
				((EditText)findViewById(R.id.et_user_name)).setText(name);
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reverses the setVisible(false) done by the forgot-password link.
		setVisible(true);
	}

	@Override
	public void onDestroy() {
		isDestroyed = true;
		DialogHelper.unsetContext(this);
		super.onDestroy();
	}

	/**
	 * Stores the trimmed user name and password for onCreate to restore. ShowSendPassword is
	 * always written as false.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putString("UserName", input_UserName.getText().toString().trim());
		bundle.putString("Password", input_Password.getText().toString().trim());
		boolean isShowSendEmail = false;
		bundle.putBoolean("ShowSendPassword", isShowSendEmail);
	}

	/**
	 * Back and Menu are always consumed. Back finishes this activity only if the waiting overlay
	 * is hidden. It then looks at the activity in Actions.m_context: a PlaceOrder is finished,
	 * while a CinemaNow has its navigation reset to the first item and this activity is finished.
	 * The reference is cleared whatever type it was.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.ll_waitingLayout).getVisibility() != View.VISIBLE) {
				finish();
			}
			 if(Actions.m_context != null) {
	        	   try {
	        		   if(Actions.m_context.getClass() == PlaceOrder.class)
		        	       ((Activity)Actions.m_context).finish();
						else if (Actions.m_context.getClass() == CinemaNow.class) {
	        		   	   ((CinemaNow)Actions.m_context).getSupportActionBar().setSelectedNavigationItem(0);
						   finish();
						}
	           	   } catch (Exception e) {
	           		   e.printStackTrace();
	           	   }
	           	   Actions.m_context = null;
            }
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			ret = true;
		}

		return ret;
	}

	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.bt_signin:
            onSignIn();
            break;
            
        // Reads accountUrl from the raw urls properties resource and opens it with
        // CommonUtility.navigate. If the resource cannot be read, the URL stays empty; if the key
        // is missing, it is "0".
        case R.id.tv_create_account: 
        	
        	Properties prop = new Properties();
        	String ms = "";

			try {
				prop.load(getResources().openRawResource(R.raw.urls));
				ms = prop.getProperty("accountUrl", "0");	
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
        	Uri url = Uri.parse(ms);
        	CommonUtility.navigate(this, url);
            break;
		}
	}
  
	/**
	 * Both values are trimmed and then validated. When offline, the retry button reruns this
	 * method, which rereads the fields. When online, SignInTask receives the user name and the
	 * password in that order.
	 */
	private void onSignIn() {
		String username = input_UserName.getText().toString().trim();
		String password = input_Password.getText().toString().trim();

		if (validateInput(username, password)) {
			if (!Internet.connected(this)) {
				View.OnClickListener tryAgainClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						onSignIn();
					}
				};

				DialogHelper.showNoInternetMessage(this, tryAgainClickListener,
				    getString(R.string.Msg_CannotSignIn));
			} else {
				new SignInTask().execute(new String[] {username, password});
			}
		}
	}
	 
	/**
	 * Records an error id for each blank field but focuses only the first bad field, because focus
	 * moves only while err is empty. For example, with both fields blank, err holds two ids and
	 * the user name field gets focus. Any error makes sign_in_error visible and returns false.
	 */
	private boolean validateInput(String username, String password) {
		boolean success = false;
		Vector<Integer> err = new Vector<Integer>(2);

		if (username.equals("")) {
			if (err.isEmpty()) {
				input_UserName.requestFocus();
			}
			err.add(R.string.Msg_InvalidUsernameBlank);
		} else if (username.length() <= 0) {
			if (err.isEmpty()) {
				input_UserName.selectAll();
				input_UserName.requestFocus();
			}
			err.add(R.string.Msg_InvalidUsername);
		}

		if (password == null || password.equals("")) {
			if (err.isEmpty()) {
				input_Password.requestFocus();
			}
			err.add(R.string.Msg_InvalidPasswordBlank);
		} else if (password.length() <= 0) {
			if (err.isEmpty()) {
				input_Password.selectAll();
				input_Password.requestFocus();
			}
			err.add(R.string.Msg_InvalidPassword); 
		}   

		if (! err.isEmpty()) {
			sign_in_error.setVisibility(View.VISIBLE);
		} else {
			success = true;
		}

		return success;
	}

	private void completeSignIn() {
		Actions.completeSignIn(this);
	}

	/**
	 * Calls OrbitManager.signIn off the UI thread with the password escaped by
	 * StringUtils.escapeXml. mUserName is set on the worker thread and read in onPostExecute,
	 * which AsyncTask runs afterwards on the UI thread.
	 */
	class SignInTask extends AsyncTask<String, Void, Integer> {
		private String mUserName = null;
		
		@Override
		protected void onPreExecute() {
			// While this overlay is visible, onKeyDown skips its own finish call for Back.
			// onPostExecute hides the overlay again.
			findViewById(R.id.ll_waitingLayout).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_waiting_please)).setText(R.string.Waiting_SigningIn);
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			assert params.length == 2;

			mUserName = params[0];
			// -1 stays the result if signIn throws IOException, and onPostExecute then reads
			// mException.
			Integer ret = -1;

			try {
				ret = OrbitManager.signIn(params[0],  StringUtils.escapeXml(params[1]));
				// Codes 0 and 122 both count as success, here and in onPostExecute.
				if((ret == 0 || ret == 122)) { // also load the parental control settings
					try {
						// The parental-control request sends a single customdata pair with an
						// empty value.
						DataTypes.NameAndValue nv = new DataTypes.NameAndValue();
						nv.KeyName = "customdata";
						nv.KeyValue = "";

						Api.AuthorizeUser authUser = OrbitManager.newApi().getAuthorizeUser();
						DataTypes.ParentalControlResponse response = authUser.getParentalControl(new DataTypes.NameAndValue[]{ nv });

						// Settings are applied only when the response code is zero. Otherwise, or
						// on any exception, the preferences and account type stay as they were and
						// the sign-in result is unaffected.
						if (response != null && response.ResponseCode == 0) {

							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SignInActivity.this);
							SharedPreferences.Editor editor = prefs.edit();
							String ratingList = CommonUtility.translateRatingList(response.RatingsList);
							editor.putString("RatingList", ratingList);
							editor.commit();

							// When FilterContent is true the account becomes Child; otherwise it
							// becomes Parent.
							if (response.FilterContent) {
								OrbitManager.changeAccountType(DataTypes.UserAccountType.Child);
							} else {
								OrbitManager.changeAccountType(DataTypes.UserAccountType.Parent);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
				
			} catch (IOException e) {
				mException = e;
				e.printStackTrace();
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(!isDestroyed) {
				findViewById(R.id.ll_waitingLayout).setVisibility(View.GONE);

				String eventAction = null;
				String eventLabel = null;
				
				// For example, a result of 52 shows the inline error and logs a Failure labelled
				// with that text. A code not listed here, such as 7, opens a retry/cancel dialog
				// wired to errorHandler and logs the label "Unkown".
				switch (result) {
					case 0:
					case 122:
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SignInActivity.this);
						SharedPreferences.Editor editor = prefs.edit();
						// This saved name is what onCreate prefills on the next fresh start.
						editor.putString("LastLoginName", mUserName);
						editor.commit();

						GATracker.getInstance().sendEvent("Login", "Activate Device", mUserName);

						completeSignIn();

						eventAction = "Success";
						eventLabel = "Success";
						break;
					case -1:
						// showStoreMsg receives errorHandler, so its buttons can retry or finish
						// just like the default dialog.
						DialogHelper.showStoreMsg(mException, errorHandler, R.string.Msg_CannotSignIn);

						eventAction = "Failure";
						eventLabel = mException.getMessage();
						break;
					case 2:
					case 52:
						try {
							sign_in_error.setVisibility(View.VISIBLE);
							eventAction = "Failure";
							eventLabel = sign_in_error.getText().toString();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					default:
						DialogHelper.showMsg(R.string.Msg_CannotSignIn,
					 		R.string.label_retry, R.string.label_cancel, true,
							errorHandler,
							R.string.Msg_Contact,
							new int[] { R.string.msg_contact_customer_service});

						eventAction = "Failure";
						eventLabel = "Unkown";
						break;
				}

				// eventAction is still null only if the 2/52 branch threw before assigning it.
				if (eventAction != null) {
					GATracker.getInstance().sendEvent("Login", eventAction, eventLabel);
				}
			}
		}
	}

	/**
	 * Requests a password email for the single address given and returns the response code from
	 * the account API. Unlike SignInTask, its onPreExecute only changes the waiting text.
	 */
	class SendPasswordTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			((TextView)findViewById(R.id.tv_waiting_please)).setText(R.string.Waiting_SendingEmail);
		}
		
	 	@Override
	 	protected Integer doInBackground(String... params) {
	 		assert params.length == 1;

	 		Integer ret = 0;
	 		try {
	 			Api.AuthorizeUser authUser = OrbitManager.newApi().getAuthorizeUser();
	 			DataTypes.StandardResponse response = authUser.forgotPassword(params[0]);
	 			ret = response.ResponseCode;
	 		} catch (IOException e) {
	 			mException = e;
	 			e.printStackTrace();
	 		}

	 		return ret;
	 	}
	  
	 	@Override
	 	protected void onPostExecute(Integer result) {
	 		if (SignInActivity.this != null && !isDestroyed) {
	 			findViewById(R.id.ll_waitingLayout).setVisibility(View.GONE);
		
	 			// Codes 2 and 604 show a specific toast and send the user back to the email field.
	 			// Code 0 shows a confirmation dialog with no handler. -1 and any other code open
	 			// dialogs wired to passworderrorHandler.
	 			switch (result) {
	 				case 0:
	 					DialogHelper.showMsg(R.string.forgot_password_title,
	 					 	R.string.label_ok, 0,true, null,
	 						R.string.btn_close,
	 						new int[] { R.string.Msg_EmailSentOK});
	 					break;
	 				case 2:
	 					DialogHelper.showMsgToast(new int[] {R.string.Msg_InvalidEmailDoesNotExist});
	 					input_Email.selectAll();
	 					input_Email.requestFocus();
	 					break; 
	 				case 604:
	 					DialogHelper.showMsgToast(new int[] {R.string.Msg_InvalidEmailImproperlyFormatted});
	 					input_Email.selectAll();
	 					input_Email.requestFocus();
	 					break;
	 				case -1:
	 					DialogHelper.showStoreMsg(mException, passworderrorHandler,
	 					 	R.string.forgot_password_title);
	 					break;
	 				default:
	 					DialogHelper.showMsg(R.string.forgot_password_title,
	 				 		R.string.label_retry, R.string.label_cancel, true,
	 					 	passworderrorHandler,
	 						R.string.Msg_Contact,
	 						new int[] { R.string.msg_contact_customer_service});
	 					break;
	 			}
	 		}
	 	}
	}

	/**
	 * The positive button resends using the current content of the email field; the negative
	 * button finishes the activity.
	 */
	private DialogInterface.OnClickListener passworderrorHandler = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == Dialog.BUTTON_POSITIVE) {
				sendPasswordEmail();
			} else if (which == Dialog.BUTTON_NEGATIVE) {
				finish();
			}
		}
	};

	/**
	 * Shared by the store-error and retry dialogs of sign-in. The positive button reruns onSignIn
	 * with the current field values; the negative button finishes the activity.
	 */
	private DialogInterface.OnClickListener errorHandler = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == Dialog.BUTTON_POSITIVE) {
				onSignIn();
			} else if (which == Dialog.BUTTON_NEGATIVE) {
				finish();
			}
		}
	};
}
