/*
 * Lets the user confirm a device deactivation by re-entering their credentials, and then wipes the
 * device's local account data. onSignIn checks the two fields and runs SignInTask, which signs in
 * through OrbitManager. On the success codes, or when offline, it saves the user name, sets the
 * persisted "Activating" flag through startDeactivate and starts LoadDefaultProfile. That task
 * asks the server to deactivate the device, or reports -1 when offline, and on success
 * afterDeactivated removes downloads, licenses, library data and preferences before reopening
 * CinemaNow with clear-top. If the activity resumes while mActivating is set, verifyDeactivate
 * asks for token verification, and DeactivateCallback reports the result.
 */
package rnow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import api.ApiAsync;
import api.CacheManager;
import api.DataTypes;
import api.OrbitManager;

import application.CinemaNowApp;

import db.LibraryService;

import java.io.IOException;
import java.util.Vector;

import tracking.GATracker;

import utilities.BackgroundTask;
import utilities.DialogToast;
import utilities.GlobalUtils;
import utilities.Internet;
import utilities.MessageBoxBuilder;
import utilities.StringUtils;

import widevine.LicenseServices;

@SuppressLint("ValidFragment")
public class Deactivate extends BaseActivityOriginal {

	private TextView input_UserName;
	private EditText input_Password;
	/**
	 * Set to true only by startDeactivate. onResume reads it to decide whether to re-verify the
	 * auth token; nothing here sets it back to false.
	 */
	private boolean mActivating = false;
	private Button ok_button;
	private View allLoading;
	/**
	 * Added to mDialogBuilders so showDialog can find it by its index. Its click listener closes
	 * the screen.
	 */
	private MessageBoxBuilder msgBuilderError = null;
	private TextView invalidPsd;
	private ApiAsync mApi;
	/**
	 * Created once in onCreate and started only from SignInTask.onPostExecute after a successful
	 * or offline sign-in.
	 */
	private BackgroundTask loaderDeactivate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When shouldFinish() is true, all view setup is skipped and every view field stays null.
		if (!shouldFinish()) {
		setContentView(R.layout.activity_deactivate);
		// On tablets the activity is shown as a dimmed, dialog-sized window; see initialWindow and
		// onWindowFocusChanged.
		if (CinemaNowApp.getInstatnce().isTablet()) {
			initialWindow();
		}

		loaderDeactivate = new LoadDefaultProfile();
		allLoading = findViewById(R.id.all_loading);
		ok_button = (Button) findViewById(R.id.button_ok);
		
		// Fonts
		Typeface typeFaceBold;
		Typeface typeFaceRegular;
		Typeface typeFaceLight;
		// Picks one of two font sets. Bold goes on the buttons, regular on the title, and light on
		// the body text and password field.
		if (GlobalUtils.isSainsburys()) {
			typeFaceBold = GlobalUtils.getTypeFace(this, "MARY_ANN_BOLD");
			typeFaceRegular = GlobalUtils.getTypeFace(this, "FONT_TAHOMA_BOLD");
			typeFaceLight = GlobalUtils.getTypeFace(this, "FONT_TAHOMA_REGULAR");

		}else {
			typeFaceBold = GlobalUtils.getTypeFace(this, "OPENSANS_BOLD");
			typeFaceRegular = GlobalUtils.getTypeFace(this, "OPENSANS_REGULAR");
			typeFaceLight = GlobalUtils.getTypeFace(this, "OPENSANS_LIGHT");

		}
		
		invalidPsd = (TextView) findViewById(R.id.invalid_psd);
		input_UserName = (TextView) findViewById(R.id.user_name);
		input_Password = (EditText) findViewById(R.id.password);
		input_Password.requestFocus();
		
		
		TextView tvTitle = (TextView)findViewById(R.id.tv_deactivate); 
		tvTitle.setTypeface(typeFaceRegular);
		TextView tvContent = (TextView)findViewById(R.id.tv_content_deactivate);
		tvContent.setTypeface(typeFaceLight);
		ok_button.setTypeface(typeFaceBold);
		((Button) findViewById(R.id.deactive_cancel_button)).setTypeface(typeFaceBold);
		((EditText)findViewById(R.id.password)).setTypeface(typeFaceLight);

		// These keys match the ones written in onSaveInstanceState, so a recreated screen keeps
		// its button state, spinner and typed text.
		if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
			ok_button.setEnabled(savedInstanceState.getBoolean("ok_button_start"));
			// Only the three View visibility constants are applied. Any other stored value leaves
			// the layout's default visibility.
			switch (savedInstanceState.getInt("allLoading_isVisibility")) {
			case View.VISIBLE:
				allLoading.setVisibility(View.VISIBLE);
				break;
			case View.INVISIBLE:
				allLoading.setVisibility(View.INVISIBLE);
				break;
			case View.GONE:
				allLoading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			String savedUserName = savedInstanceState.getString("UserName");
			if (savedUserName != null && input_UserName != null) {
				input_UserName.setText(savedUserName);
			}
			
			String savedPassword = savedInstanceState.getString("Password");
			if (savedPassword != null && input_Password != null) {
				input_Password.requestFocus();
				input_Password.setText(savedPassword);
			}

			
		} else {
			// Load Last SignIn
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			// An empty default means no earlier sign-in. When a name is found, it is filled in and
			// focus moves to the password field.
			String lastLoginName = prefs.getString("LastLoginName", "");
			if (!lastLoginName.equals("")) {
				input_Password.requestFocus();
				input_UserName.setText(lastLoginName);
			}
		}
		input_Password
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// The keyboard's Done action runs the same path as tapping OK. Returning
						// false lets the default editor handling continue.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							ok_button.performClick();
						}
						return false;
					}
				});
		findViewById(R.id.password).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final EditText password_view = (EditText) v;
						// post defers showing the cursor and clearing the hint until the current
						// click has been handled.
						password_view.post(new Runnable() {
							@Override
							public void run() {
								password_view.setCursorVisible(true);
								password_view.setHint("");
							}
						});
					}
				});
		
		findViewById(R.id.button_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onSignIn();
					}
				});

		findViewById(R.id.deactive_cancel_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		mApi = getApiAsync();
		// The Handler is created on the main thread in onCreate, so DeactivateCallback runs on the
		// UI thread.
		mApi.registerCallback(new DeactivateCallback(), new Handler());

		DialogInterface.OnClickListener clickDialogError = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};

		msgBuilderError = new MessageBoxBuilder(clickDialogError);
		mDialogBuilders.add(msgBuilderError);

		
		}
		

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The null checks cover the case where onCreate skipped setup. Each value is read back
		// under the same key in onCreate.
		if (ok_button != null) {
			outState.putBoolean("ok_button_start", ok_button.isEnabled());
		}
		
		if (allLoading != null) {
			outState.putInt("allLoading_isVisibility", allLoading.getVisibility());
		}
		
		
		outState.putString("UserName", input_UserName.getText().toString());
		outState.putString("Password", input_Password.getText().toString());
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The screen is returning after startDeactivate ran, so it re-checks the token. The
		// outcome arrives in DeactivateCallback.onVerifyAuthToken.
		if (mActivating) {
			verifyDeactivate();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the menu key so no options menu opens on this screen.
		if ((keyCode == KeyEvent.KEYCODE_MENU)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startDeactivate() {
		// Persists "Activating" with a synchronous commit. afterDeactivated wipes data only when
		// this stored flag is true, so it must be written before LoadDefaultProfile finishes.
		mActivating = true;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("Activating", mActivating);
		editor.commit();

		GATracker.getInstance().sendEvent("Settings", 
				"Deactivate" , null);
	}

	private void verifyDeactivate() {
		try {
			// Failures are only printed here. A successful request reports its result through the
			// registered callback.
			mApi.getAuthorize().verifyAuthToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	/**
	 * doInBackground returns either an Integer response code or the IOException it caught, and
	 * onPostExecute branches on that type.
	 */
	class SignInTask extends BackgroundTask {

		private String mUserName;
		
		public SignInTask(){
			super(Deactivate.this);
			mUserName = null;
		}

		@Override
		protected Object doInBackground(Bundle input) {
			Object output = null;
			
			mUserName = input.getString("UserName");
			String password = input.getString("Password");
			try {
				// -1 stays the result when there is no connection, because the sign-in call is
				// skipped. onPostExecute then treats -1 as an offline deactivation.
				Integer ret = -1;
				if (Internet.connected(CinemaNowApp.getInstatnce())) {
					// Only the password is XML-escaped before it is sent; the user name goes as
					// typed.
					ret = OrbitManager.signIn(mUserName, StringUtils.escapeXml(password));
				}
				output = ret;
			} catch (IOException e) {
				output = e;
				e.printStackTrace();
			}
			return output;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A network failure shows a retry dialog. Its positive button calls onSignIn again
			// with whatever the fields hold at that moment.
			if (result instanceof IOException) {
				IOException ioException = (IOException) result;
				RetryMessageBox errorMsg = new RetryMessageBox();
				errorMsg.setError(ioException);
				errorMsg.setTitleId(R.string.signin_error);
				errorMsg.show(getSupportFragmentManager());
			} else {
				int responseCode = ((Integer) result).intValue();
				switch (responseCode) {
				// Codes 0, 122 and the offline -1 all run the same steps: save the name, reset
				// AcceptedEULA, flush the cache, mark Activating, and start the deactivation task.
				case 0:
				case 122:
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Deactivate.this);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("LastLoginName", mUserName);
					editor.putBoolean("AcceptedEULA", false);
					editor.commit();
					invalidPsd.setVisibility(View.INVISIBLE);
					CacheManager.flushDataCache();
					startDeactivate();
					Bundle bundle = new Bundle();
					loaderDeactivate.start(bundle);
					break;
				case -1:
					// Not connected: deactivate locally
					prefs = PreferenceManager
							.getDefaultSharedPreferences(Deactivate.this);
					editor = prefs.edit();
					editor.putString("LastLoginName", mUserName);
					editor.putBoolean("AcceptedEULA", false);
					editor.commit();
					invalidPsd.setVisibility(View.INVISIBLE);
					CacheManager.flushDataCache();
					startDeactivate();
					 bundle = new Bundle();
					loaderDeactivate.start(bundle);
					break;
				// Codes 2 and 52 hide the spinner, show the invalid-password label and re-enable
				// OK so the user can try again.
				case 2:
				case 52:
					allLoading.setVisibility(View.GONE);
					invalidPsd.setVisibility(View.VISIBLE);
					findViewById(R.id.button_ok).setEnabled(true);
					break;
				// Any other code shows a generic sign-in error dialog with a retry option.
				default:
					RetryMessageBox msg = new RetryMessageBox();
					msg.setMsgId(R.string.signin_error, R.string.signin_invalid,
							R.string.signin_text, true);
					msg.setBoldId(R.string.unktown_error);
					msg.setPlainIds(R.string.signin_invalid_ext);
					msg.show(getSupportFragmentManager());
					break;
				}
			}
		}
	}
	
	private void onSignIn() {
		// Both values are trimmed, so leading or trailing spaces in the password are dropped
		// before validation and sign-in.
		String username = input_UserName.getText().toString().trim();
		String password = input_Password.getText().toString().trim();

		if (validateInput(username, password)) {
			Bundle bundle = new Bundle();
			bundle.putString("UserName", username);
			bundle.putString("Password", password);
			allLoading.setVisibility(View.VISIBLE);
			new SignInTask().start(bundle);
		}
	}
	
	/**
	 * Focus goes only to the first empty field, because the requestFocus calls run only while
	 * errors is still empty. For example, with both fields empty, focus goes to the user name and
	 * both messages are shown together.
	 */
	private boolean validateInput( String username, String pwd) {
		boolean valid = true;
		Vector<Integer> errors = new Vector<Integer>(2);
		if (username == null || username.equals("")) {
			if (errors.isEmpty())
				input_UserName.requestFocus();

			errors.add(R.string.emptyusername);
		}

		if (pwd == null || pwd.equals("")) {
			if (errors.isEmpty())
				input_Password.requestFocus();
			errors.add(R.string.errorpsd);
		}

		// Show Error

		if (!errors.isEmpty()) {
			DialogToast.showMsg(errors);
			valid = false;
		}			
		return valid;
	}

	private class DeactivateCallback extends api.Callback {

		@Override
		public void onVerifyAuthToken(boolean deactivating, Exception e) {
			// An error reuses msgBuilderError and shows it by index. Its button finishes the
			// activity.
			if (e != null) {
				msgBuilderError.setErrorMsgValues(e,
						R.string.deactivate_failed);
				showDialog(mDialogBuilders.indexOf(msgBuilderError));
				e.printStackTrace();
			} else if (!deactivating) {
				Deactivate.afterDeactivated(Deactivate.this);
				Intent intent = new Intent(Deactivate.this, CinemaNow.class);
				// Sets the shared static flag so movie and TV fragments know the parental control
				// state has changed.
				BaseMovieAndTvFragment.IS_CHANGED_PARENTCONTROL = true;
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXTRA_CLOSE", true);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Static, so other screens can call it with any Context. It does nothing unless the stored
	 * "Activating" flag is true.
	 */
	public static void afterDeactivated(Context ctx) {
		boolean mActivating = PreferenceManager.getDefaultSharedPreferences(ctx)
				.getBoolean("Activating", false);
		if (mActivating) {
			// Remove downloaded content and its licenses from this device
			DialogToast.showMsg(new int[] {R.string.removing_downloads_toast});
			// Each returned content id has its download license removed before its files are
			// deleted.
			final int[] allContent = MediaManager.getAllLocalContents("");
			if (allContent != null) {
				for (int c : allContent) {
					LicenseServices.removeDownloadLicense (ctx, c);
					MediaManager.deleteContent(c);
				}
			}

			// AcceptedEULA is written, then editor.clear() removes every key in the default
			// preferences, including LastLoginName and Activating. The last write stores
			// Activating as false rather than leaving the key absent.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("AcceptedEULA", false);
			editor.commit();
			OrbitManager.signOut();
			LibraryService.getInstance().clearLibraryAll();
			editor.clear();
			editor.commit();
			CacheManager.flushDataCache();
			LibraryService.getInstance().clearLibraryCache();
			OrbitManager.resetPreferences();
			editor.putBoolean("Activating", false);
			editor.commit();
		}
		
	}
	
	/**
	 * doInBackground yields a StandardResponse when online, Integer -1 when offline, or the caught
	 * Exception. onPostExecute branches on that type.
	 */
	private class LoadDefaultProfile extends BackgroundTask {
		public LoadDefaultProfile() {
			super(Deactivate.this);
		}

		@Override
		protected Object doInBackground(Bundle input) {
			Object output = null;
			try {
				if (Internet.connected(CinemaNowApp.getInstatnce())) {
					output = OrbitManager.newApi().getAuthorize().deactivateDevice();
				} else {
					output = Integer.valueOf(-1);
				}
			} catch (Exception e) {
				output = e;
			}
			return output;
		}

		@Override
		protected void onPostExecute(Object data) {
			// The spinner is hidden for every outcome before branching.
			allLoading.setVisibility(View.GONE);
			if (data instanceof DataTypes.StandardResponse) {
				DataTypes.StandardResponse mResponse = (DataTypes.StandardResponse) data;
				// ResponseCode 0 completes the deactivation and reopens CinemaNow with clear-top.
				// Any other code shows the server's ResponseMessage in a retry dialog.
				if (mResponse.ResponseCode == 0) {
					afterDeactivated(Deactivate.this);
					Intent intent = new Intent(Deactivate.this, CinemaNow.class);
					
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXTRA_CLOSE", true);
					startActivity(intent);
					finish();
				} else {
					RetryMessageBox messageBox = new RetryMessageBox();
					messageBox.setMsgId(R.string.error, R.string.signin_other_error,
							0, true);
					messageBox.setPlainTexts(mResponse.ResponseMessage);
					messageBox.show(getSupportFragmentManager());
				}
			} else if (data instanceof Integer) {
				// Offline: finish the deactivation locally
				afterDeactivated(Deactivate.this);
				Intent intent = new Intent(Deactivate.this, CinemaNow.class);
				
				
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXTRA_CLOSE", true);
				startActivity(intent);
				finish();
			} else if (data instanceof Exception) {
				Exception error = (Exception) data;
				MessageBox msg = new DoNothingMessageBox();
				msg.setError(error);
				msg.setMsgId(R.string.error, R.string.signin_other_error,
						0, true);
				msg.show(getSupportFragmentManager());
			}
		}
	}
	
	/**
	 * The fragment framework can recreate this box, so its handlers reach the screen through
	 * getActivity cast to Deactivate; it can only be shown from this activity.
	 */
	public static class RetryMessageBox extends MessageBox {
		@Override
		protected void onPositiveClicked() {
			dismiss();
			((Deactivate) getActivity()).onSignIn();
		}

		@Override
		protected void onNegativeClicked() {
			dismiss();
			((Deactivate) getActivity()).finish();
		}
	}
	
	/**
	 * A one-button box whose only button closes the screen through okClicked.
	 */
	public static class MyMessageBox extends OneButtonMessageBox {

		@Override
		protected void onPositiveClicked() {
			dismiss();
			((Deactivate) getActivity()).okClicked();
		}

	}

	public static class DoNothingMessageBox extends MessageBox {

		@Override
		protected void onPositiveClicked() {
			dismiss();
		}

		@Override
		protected void onNegativeClicked() {
			dismiss();
		}

	}
	
	private void okClicked() {
		finish();
	}
	
	 /** 
     * This method init current window 
     */
    private void initialWindow() {

    	// Hides the action bar if there is one; any exception is printed and setup continues.
    	try {
    		if(getSupportActionBar() != null) {
    			getSupportActionBar().hide();
    		}
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	
    	Window window = getWindow();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();  

	    // Size the window to 80% of the shorter display side.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The window becomes a square at 80% of the shorter display side. For example, a 1280x800
		// landscape display gives a 640x640 window.
		if ( display.getWidth() > display.getHeight() ){
			params.height = (int)(display.getHeight()*0.8);
         	params.width = (int)(display.getHeight()*0.8);
         	
        }else {
        	params.width = (int)(display.getWidth()*0.8);
        	params.height = (int) (display.getWidth()*0.8);
        }
	    // Together with FLAG_DIM_BEHIND, this dims the content behind the window by half.
	    // FLAG_KEEP_SCREEN_ON stops the screen sleeping while this window is shown.
	    params.dimAmount = 0.5f;
	    window.setAttributes(params);

		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    
    /** 
     * This method override for notify current window has been changed and set custom size
     * for this window for tablet.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	
    	// On tablets, each time the window gains focus it is resized to the measured size of
    	// layoutSetting. This replaces the square size set in initialWindow and relies on layout
    	// having run by then.
    	if(hasFocus && CinemaNowApp.getInstatnce().isTablet() ){
    		
    		/** Size the window to the main layout */
    		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.layoutSetting);
    		
    		Window window = getWindow();
    		WindowManager wm = getWindowManager();
    		Display display = wm.getDefaultDisplay();  

    	    WindowManager.LayoutParams params = getWindow().getAttributes();
    	    params.width =  mainLayout.getWidth();
    		params.height = mainLayout.getHeight();
    	    window.setAttributes(params);

    	}
    		
   }
}
