/*
 * Runs the sign-in screen: it collects a user name and password, checks them locally, logs in on a
 * background task, and on success opens the CinemaNow screen. When the launching intent carries
 * CC_AUTH_MISSING as true, the same screen only recovers a token for the stored user and hides the
 * activate-later link. onSignIn validates the input, checks connectivity and starts SignInTask.
 * The task's integer result code decides the outcome: store the login name and move on, show the
 * inline error text, or show a dialog whose shared errorHandler retries onSignIn or finishes.
 * mException is written by the background task and read when the result is -1.
 */
package rnow;

import account.ForgotPassword;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import api.Api;
import api.DataTypes;
import api.OrbitManager;

import db.LibraryService;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import tracking.GATracker;

import utilities.CommonUtility;
import utilities.DialogHelper;
import utilities.GlobalUtils;
import utilities.Internet;
import utilities.StringUtils;

public class SplashActivate extends BaseActivity implements View.OnClickListener {
    protected EditText input_UserName = null;
    protected EditText input_Password = null;
    protected TextView forgetLink = null;
    protected TextView activateLaterLink = null;
    protected TextView registerLink = null;
    TextView activationMessage = null;
    protected Button signinButton = null;
    protected IOException mException = null;
    private TextView invalidUserorPsd = null;
    private String ERROR_VISIBLE = "errorVisible";
    /**
     * Set once in onCreate from the intent and read later on the background thread to pick token
     * recovery instead of a full sign-in.
     */
    private boolean mNeedsCCAuthTokenOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();

        // An intent with no extras makes getExtras return null; the exception is caught and the
        // flag stays false, which is the normal sign-in flow.
        try {
            mNeedsCCAuthTokenOnly = getIntent().getExtras().getBoolean("CC_AUTH_MISSING", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.splash_activate);
        // Returning here skips all view lookup and listener wiring below.
        if (shouldFinish()) {
            return;
        }

        TextView titleView = (TextView) findViewById(R.id.txt_title_label);
        titleView.setTypeface(GlobalUtils.getTypeFace(this, "OPENSANS_REGULAR"));

        input_UserName = (EditText) findViewById(R.id.txt_UserName);

        input_Password = (EditText) findViewById(R.id.txt_Password);
        invalidUserorPsd = (TextView) findViewById(R.id.invalidUserOrPwd);
        invalidUserorPsd.setTypeface(GlobalUtils.getTypeFace(this, "OPENSANS_BOLD"));
        forgetLink = (TextView) findViewById(R.id.btn_ForgotPassword);
        activateLaterLink = (TextView) findViewById(R.id.txtActivateLater);
        activateLaterLink.setTypeface(GlobalUtils.getTypeFace(this, "OPENSANS_BOLD"));
        registerLink = (TextView) findViewById(R.id.linkJoin);
        activationMessage = (TextView) findViewById(R.id.activationMessage);
        signinButton = (Button) findViewById(R.id.btn_SignIn);
        signinButton.requestFocus();
        if (activationMessage != null) {
            activationMessage.setTypeface(GlobalUtils.getTypeFace(this, "OPENSANS_LIGHT"));
        }
        // Token-recovery mode pre-fills the known user name, puts focus on the password, and hides
        // activate-later so the user cannot skip signing in.
        if (mNeedsCCAuthTokenOnly) {
            input_UserName.setText(OrbitManager.getUserName());
            input_Password.requestFocus();
            activateLaterLink.setVisibility(View.GONE);
        }
        signinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button path shows a short toast when offline, while the Enter-key path goes
                // straight to onSignIn, which does its own check with a retry dialog.
                if (!Internet.connected(SplashActivate.this))
                    Toast.makeText(getApplicationContext(), getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
                else
                    onSignIn();
            }
        });
        registerLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Properties prop = new Properties();
                try {
                    // Loads the raw urls properties resource and opens accountUrl; if that key is
                    // missing the string "0" is parsed instead. Any exception is only logged, so
                    // the click then does nothing visible.
                    prop.load(getResources().openRawResource(R.raw.urls));
                    Uri url = Uri.parse(prop.getProperty("accountUrl", "0"));
                    CommonUtility.navigate(SplashActivate.this, url);
                    // Tracker Call
                    GATracker.getInstance().sendEvent("Login", "Join", null);

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        activateLaterLink.setOnClickListener(this);
        forgetLink.setOnClickListener(this);

        input_Password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes one Enter press sign in once, not once for the
                // key-down and again for the key-up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    onSignIn();
                    return true;
                }
                return false;
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Tracker Call
        GATracker.getInstance().sendView("Login");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key, so no options menu opens on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onSignIn() {
        // DialogHelper is pointed at this activity before any of its dialogs are shown.
        DialogHelper.setContext(this);
        String username = input_UserName.getText().toString().trim();
        String password = input_Password.getText().toString().trim();
        // The network call happens only when validation passes. When offline, the positive button
        // re-runs onSignIn and the other button closes the screen.
        if (validateInput(username, password))
            if (!Internet.connected(this)) {
                DialogHelper.showMsg(R.string.error_of_login, R.string.noInternet_CheckConnection_label,
                        R.string.try_agin_msg, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE)
                                    onSignIn();
                                else
                                    finish();
                            }
                        }, R.string.tryagain, new int[] {R.string.ok});
            } else
                new SignInTask().execute(username, password);

    }

    /**
     * Both values arrive trimmed. The first failing field takes focus, because focus is requested
     * only while err is still empty. Any error shows the single inline invalid message and returns
     * false.
     */
    private boolean validateInput(String username, String password) {
        boolean flag = false;
        Vector<Integer> err = new Vector<Integer>(2);
        if (username.equals("")) {
            if (err.isEmpty())
                input_UserName.requestFocus();
            err.add(R.string.plz_enter_the_username);
        } else if (username.length() <= 0) {
            if (err.isEmpty()) {
                input_UserName.selectAll();
                input_UserName.requestFocus();
            }
            err.add(R.string.plz_enter_valid_username);
        }
        if (password == null || password.equals("")) {
            if (err.isEmpty())
                input_Password.requestFocus();
            err.add(R.string.plz_enter_the_password);
        } else if (password.length() < 7 || password.length() > 20) {
            if (err.isEmpty()) {
                input_Password.selectAll();
                input_Password.requestFocus();
            }
            err.add(R.string.plz_enter_valid_pwd);
        }
        if (!err.isEmpty()) {
            invalidUserorPsd.setVisibility(View.VISIBLE);
        } else
            flag = true;
        return flag;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Starts the forgot-password screen with request code 0; onActivityResult clears the
            // password field when that screen returns result code 1.
            case R.id.btn_ForgotPassword:
                intent = new Intent(SplashActivate.this, ForgotPassword.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.txtActivateLater:
                // Activate later enters the app without signing in and finishes this screen, so
                // Back does not return to it.
                intent = new Intent(SplashActivate.this, CinemaNow.class);
                startActivity(intent);
                finish();

                // Tracker Call
                GATracker.getInstance().sendEvent("Login", "Browse", null);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            input_Password.setText("");
        }
    }

    class SignInTask extends AsyncTask<String, Void, Integer> {
        /**
         * Kept from params so onPostExecute can save it as LastLoginName on success.
         */
        private String mUserName = null;

        @Override
        protected void onPreExecute() {
            // Shows progress and changes the title text; onPostExecute hides the progress again
            // but does not reset the title.
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.signing_in);
        }

        @Override
        protected Integer doInBackground(String... params) {
            assert params.length == 2;
            mUserName = params[0];
            Integer ret = -1;
            try {
                // Token recovery returns its code directly and skips the parental-control fetch
                // below.
                if (mNeedsCCAuthTokenOnly)
                    ret = OrbitManager.recoverCCAuthToken(params[0], StringUtils.escapeXml(params[1]));
                else {
                    ret = OrbitManager.signIn(params[0], StringUtils.escapeXml(params[1]));
                    // Codes 0 and 122 both count as success, matching the cases in onPostExecute.
                    if (ret == 0 || ret == 122) {
                        // Parental controls
                        try {
                            // The parental-control request sends one name-value pair, key
                            // customdata, with an empty value.
                            DataTypes.NameAndValue nv = new DataTypes.NameAndValue();
                            nv.KeyName = "customdata";
                            nv.KeyValue = "";

                            Api.AuthorizeUser authUser = getApi().getAuthorizeUser();
                            DataTypes.ParentalControlResponse response =
                                    authUser.getParentalControl(new DataTypes.NameAndValue[] {nv});

                            // The ratings list is stored only when the response exists and has
                            // code 0. The account type then follows the locally stored
                            // ParentalControls preference, which defaults to false and so means
                            // Parent.
                            if ((response != null) && (response.ResponseCode == 0)) {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashActivate.this);
                                SharedPreferences.Editor editor = prefs.edit();

                                String ratingList = CommonUtility.translateRatingList(response.RatingsList);

                                editor.putString("RatingList", ratingList);
                                editor.commit();
                                boolean isControled = prefs.getBoolean("ParentalControls", false);
                                if (isControled)
                                    OrbitManager.changeAccountType(DataTypes.UserAccountType.Child);
                                else
                                    OrbitManager.changeAccountType(DataTypes.UserAccountType.Parent);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            } catch (IOException e) {
                // ret stays at its initial -1, which onPostExecute treats as an exception case and
                // shows using this stored exception.
                mException = e;
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Skips all UI work when the activity has already been destroyed while the task was
            // running.
            if (!isDestoryed) {
                findViewById(R.id.progress).setVisibility(View.GONE);
                String eventAction = null;
                String eventLabel = null;
                switch (result) {
                    case 0:
                    case 122:
                        invalidUserorPsd.setVisibility(View.INVISIBLE);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashActivate.this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("LastLoginName", mUserName);
                        editor.commit();

                        // Tracker Call
                        GATracker.getInstance().sendEvent("Login", "Activate Device", null);
                        OnafterSignin();
                        eventAction = "Success";
                        eventLabel = "Success";
                        break;
                    // Codes 2 and 52 are treated as bad credentials. They show the inline message,
                    // and its text becomes the tracking label.
                    case 2:
                    case 52:
                        invalidUserorPsd.setVisibility(View.VISIBLE);
                        eventAction = "Failure";
                        eventLabel = invalidUserorPsd.getText().toString();
                        break;
                    case -1:
                        DialogHelper.showStoreMsg(mException, errorHandler, R.string.error_of_login);
                        eventAction = "Failure";
                        eventLabel = mException.getMessage();
                        break;
                    // Any other code, for example 1, gets the generic service-error dialog wired
                    // to errorHandler.
                    default:
                        DialogHelper.showMsg(R.string.error_of_login, R.string.noInternet_CheckConnection_label,
                                R.string.try_agin_msg, true, errorHandler, R.string.service_error_bold, new int[] {R.string.service_error_detail});
                        eventAction = "Failure";
                        eventLabel = "Unkown";
                }

                if (eventAction != null) {
                    // Tracker Call
                    GATracker.getInstance().sendEvent("Login", eventAction, eventLabel);
                }
            }
        }

    }

    /**
     * Shared by the result dialogs: the positive button re-runs the whole onSignIn flow, including
     * validation, and the negative button closes the screen. Any other button only dismisses the
     * dialog.
     */
    private DialogInterface.OnClickListener errorHandler = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE)
                onSignIn();
            else if (which == DialogInterface.BUTTON_NEGATIVE) {
                finish();
            }
        }
    };

    /**
     * Starts the library service and refreshes its cache before opening CinemaNow, then finishes
     * so Back does not return to the login screen.
     */
    public void OnafterSignin() {
        LibraryService.getInstance().start();
        LibraryService.getInstance().refreshLibraryCache();
        Intent intent = new Intent(SplashActivate.this, CinemaNow.class);
        startActivity(intent);
        finish();
    }
}
