package api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import application.CinemaNowApp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import util.Crypto;

/** OrbitManager provides general App related settings and its life cycle control
 * start(), stop(), create(), destory()
 *
 */
public class OrbitManager {
	/** OnWebServiceError listener
	 * */
	public interface WebServiceListener {
		public void onWebServiceStart(DataTypes.Session session);
		public void onWebServiceError (Exception ex );
	}
	// comes from boundle config file on start
	private static Context mContext = null;
	private static InputStream mCredentialStream = null;
	private static String mWebServiceUserName;
	private static String mWebServicePassword;
	private static DataTypes.FileFilter mFileFilter = DataTypes.FileFilter.none;
	private static String mClientUserName;
	private static String mDefaultKey = "enpointswitch";
	
	public static String CC_ApiKey;
	public static int CC_DeviceType;
	public static String CC_AuthToken;
	public static String CC_SessionID;
	public static String CCmWebServiceUserName;
	public static String CCmWebServicePassword;
	private static Api.AuthorizeUser mAuthorizeUser;
	private static Api.AuthorizeUser ccAuthUser;
	private static volatile boolean mStarted = false;
	private static long mLoginTime = 0;

	private static String mLastCacheTime = "";
	private static CopyOnWriteArrayList<WebServiceListener> mWebServiceListeners = new CopyOnWriteArrayList<WebServiceListener> ();
	public static boolean mLatestWishlistStutas = false;
	private static DataTypes.NameAndValue[] mEnPoints;
	private static boolean mIsFinished = false;
	public static boolean uvEnabled = false;

    /** Constructor
     *
     * @param context
     */
	public static void create (Context context, InputStream is) {
		// retain the current context and settings
		mContext = context.getApplicationContext(); // retain the entire app lifecycle

		// retain for later start
		mCredentialStream = is;
		// Seeds a single "util" endpoint so getDeviceEnv("util") resolves before start() replaces
		// the array with the server's list.
		mEnPoints = new DataTypes.NameAndValue[1];
		
		// store hardcoded endpoints
		mEnPoints[0] = new DataTypes.NameAndValue(); mEnPoints[0].KeyName="util"; mEnPoints[0].KeyValue="api/orbit/util/default.asmx";
		mFileFilter = DataTypes.FileFilter.none;
		mStarted = false;
		mLastCacheTime = "";
		mLatestWishlistStutas = false;
		mIsFinished = false;

		// Needs mContext, so it must come after mContext is set.
		restoreAccountTypeToPreferences();
		// 1024 * 256 = 262144.
		CacheManager.initialize (context, 1024 * 256); // hard code for now
		// read web service credentials
		loadWebServiceCredential ();
		// read ID
		initDestinationUniqueID ();
	}



	/** Load boundle and retrieve WebService credential field
	 */
	private static void loadWebServiceCredential () {

		try {
			byte[] enctrypted = new byte[mCredentialStream.available()];
			mCredentialStream.read(enctrypted);
			byte[] clear = Crypto.decrypt(enctrypted);
			Properties prop = new Properties();
			prop.load (new ByteArrayInputStream (clear)); // decrypted

			mWebServiceUserName = prop.getProperty ("UserName");
			mWebServicePassword = prop.getProperty ("Password");

			
			//chromecast
			CCmWebServiceUserName = prop.getProperty("CC_UserName");
			CCmWebServicePassword = prop.getProperty("CC_Password");
			CC_ApiKey = prop.getProperty ("CC_ApiKey");
			// A missing or non-numeric CC_DeviceType throws here. The catch then leaves ApiKey,
			// DeviceType and FileFilter unset and mCredentialStream not closed.
			CC_DeviceType = Integer.parseInt(prop.getProperty("CC_DeviceType"));
			ChromeCastDeviceSettings.DeviceType = CC_DeviceType;
			
			// device credential
			DeviceSettings.ApiKey = prop.getProperty ("ApiKey");
			// TODO what are device type?
			String device = prop.getProperty ("DeviceType");
			DeviceSettings.DeviceType = Integer.parseInt (device);
			// TODO file filter is the same across endpoint? what is the real user of this filter?
			String ff = prop.getProperty("FileFilter");
			// A missing FileFilter throws through the catch below. An unknown value keeps the none
			// set in create().
			if (ff.equals(DataTypes.FileFilter.any.toString()))
				mFileFilter = DataTypes.FileFilter.any;
			else if (ff.equals(DataTypes.FileFilter.streamonly.toString()))
				mFileFilter = DataTypes.FileFilter.streamonly;
			else if (ff.equals(DataTypes.FileFilter.downloadonly.toString()))
				mFileFilter = DataTypes.FileFilter.downloadonly;

			// The stream is consumed once. Reading the credentials again needs a new create() with
			// a fresh stream.
			mCredentialStream.close ();
			mCredentialStream = null;
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The return value depends on Hardware and Software capability
	 * TODO not implemented
	 *
	 * @return
	 */
	public static DataTypes.FileProfile getFileProfileType () {
	    return DataTypes.FileProfile.PORTABLE_STANDARD;
	}

	/**
	 * check if the login in case of offline.
	 * @param context
	 * @return
	 */
	public static boolean isActivatedForOfflineCheck(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext ());
        // Only checks that a stored token exists, not that it is still valid.
        String auth_token_key = settings.getString(AUTH_TOKEN_KEY, "");
        if(auth_token_key == null || "".equals(auth_token_key)){
        	return false;
        } else {
        	return true;
        }
    }

	public static String getDestinationUniqueID () {
		return DeviceSettings.DestinationUniqueID;
	}

	public static int getDeviceType () {
		return DeviceSettings.DeviceType;
	}

	private static void initDestinationUniqueID () {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		// A stored ID always wins, so the ID is derived only once and then persisted.
		DeviceSettings.DestinationUniqueID = settings.getString (DESTINATION_UNIQUE_ID, "");
		if (CinemaNowApp.chromeCastEnabled) {
			ChromeCastDeviceSettings.DestinationUniqueID = DeviceSettings.DestinationUniqueID;
		}

		// no stored ID yet: derive one from the device id, the wifi MAC address or a random UUID
		if (DeviceSettings.DestinationUniqueID.length() == 0) {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService (Context.TELEPHONY_SERVICE);
			if (tm != null) {
				DeviceSettings.DestinationUniqueID = tm.getDeviceId ();
				if (CinemaNowApp.chromeCastEnabled) {
					ChromeCastDeviceSettings.DestinationUniqueID = DeviceSettings.DestinationUniqueID;
				}
			}

			// When no usable telephony ID was obtained and wifi info is available, its MAC address
			// is used, even if the MAC is null.
			WifiManager wifiMan = (WifiManager) mContext.getSystemService (Context.WIFI_SERVICE);
			if (wifiMan != null && (DeviceSettings.DestinationUniqueID == null || DeviceSettings.DestinationUniqueID.length() == 0
					|| DeviceSettings.DestinationUniqueID.compareTo ("000000000000000") == 0)) {
				WifiInfo wifiInf = wifiMan.getConnectionInfo ();
				if (wifiInf != null) {
					DeviceSettings.DestinationUniqueID = wifiInf.getMacAddress ();
					if (CinemaNowApp.chromeCastEnabled) {
						ChromeCastDeviceSettings.DestinationUniqueID = DeviceSettings.DestinationUniqueID;
					}
				}
			}
			// Falls back to a random UUID when the ID is null, empty, or fifteen zeros.
			if (DeviceSettings.DestinationUniqueID == null || DeviceSettings.DestinationUniqueID.length() == 0
					|| DeviceSettings.DestinationUniqueID.compareTo ("000000000000000") == 0) {
				DeviceSettings.DestinationUniqueID = UUID.randomUUID ().toString ();
				if (CinemaNowApp.chromeCastEnabled) {
					ChromeCastDeviceSettings.DestinationUniqueID = DeviceSettings.DestinationUniqueID;
				}
			}
			if (DeviceSettings.DestinationUniqueID == null || DeviceSettings.DestinationUniqueID.length() == 0) {
			} else {
				// "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". UUID hyphens are kept.
				DeviceSettings.DestinationUniqueID = DeviceSettings.DestinationUniqueID.replace (":", "");
				if (CinemaNowApp.chromeCastEnabled) {
					ChromeCastDeviceSettings.DestinationUniqueID = DeviceSettings.DestinationUniqueID;
				}
			}
			SharedPreferences.Editor editor = settings.edit ();
			editor.putString (DESTINATION_UNIQUE_ID, DeviceSettings.DestinationUniqueID);
			editor.commit ();
		}
	}

	
	public static void start(String key) throws Exception{
		// An empty key keeps the current mDefaultKey. A null key throws.
		if(key.length()>0){
			mDefaultKey = key;
				if(mDefaultKey.equalsIgnoreCase("www.cinemanow.com")){
					mDefaultKey = "www";
				}
		}
		start();
	}
	
	/** start existing app
	 *
	 */
	public static void start () throws Exception {
		// validate
		if (mContext == null)
			throw new Exception ("must create() before start()");
		// A second start() while started clears mStarted before throwing, so isStarted() reports
		// false afterwards.
		if (mStarted) {
			mStarted = false;
			throw new Exception ("already started, please stop() then start() again");
		}
		// A start after stop() runs again.
		mIsFinished = false;

		// All network work runs on this thread, so start() returns at once. Listeners get
		// onWebServiceStart or onWebServiceError on this thread, not on the caller's.
		Thread t = new Thread () {
			@Override
			public void run () {
				Api api = new Api ();
				Api ccApi = new Api();
				Api.Utility util = api.getUtility ();
				// do not try hitting others if fail here
				if (mIsFinished)
					return;
				try {
					DataTypes.EnviroSelection e = util.getDeviceEnv();
					mEnPoints = e.EndPoints;
					
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
					// A user-chosen environment (isChangeEnv) wins over the server default. The
					// server's DefaultKey is always recorded under MDEFAULTKEY_BY_SERVER either
					// way. Any key given to start(key) is overwritten here.
					boolean isChangeEnv = settings.getBoolean(CHANGEENV, false);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(MDEFAULTKEY_BY_SERVER, e.DefaultKey);
					if(isChangeEnv){
						mDefaultKey = settings.getString(SAVEKEY, "");
					}else{
						mDefaultKey = e.DefaultKey;
					}
					if(mDefaultKey.equalsIgnoreCase("www.cinemanow.com")){
						mDefaultKey = "www";
					}
					
					editor.putString(MDEFAULTKEY, mDefaultKey);
					editor.commit();
					
					// Api and Utility are created again, so they are built after mEnPoints and
					// mDefaultKey hold the server values.
					api = new Api ();
					util = api.getUtility ();
				} catch (Exception e) {
					e.printStackTrace();
					catchError(e);
					return;
				}

				// do not try hitting others if fail here
				if (mIsFinished)
					return;
				// initialize authorizeUser object
				mAuthorizeUser = api.getAuthorizeUser ();
				// restore from last launch
				restoreFromPreferences ();
				DataTypes.Session session;
				try {
					String newCacheTime = "";
					// get this device right now
					session = util.setupDevice (mLastCacheTime);
					DeviceSettings.SessionID = session.SessionID;

					// With empty ConfigValues this loop body never runs. The parental-controls
					// step repeats once per entry with the same result each time.
					for (DataTypes.NameAndValue nv : session.ConfigValues) {
						if (nv.KeyName.equals (OrbitManager.LAST_CACHE_TIME_KEY)) {
							newCacheTime = nv.KeyValue;
						}
						
						// account type follows the parental controls setting
						OrbitManager.restoreAccountTypeToPreferences();
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
						boolean isPCEnabled = settings.getBoolean("ParentalControls", false);
						if(isPCEnabled)
							OrbitManager.changeAccountType(DataTypes.UserAccountType.Child);
						else
							OrbitManager.changeAccountType(DataTypes.UserAccountType.Parent);
						
						// Key and value are matched case-insensitively. Any value other than
						// "true" disables it.
						if( nv.KeyName.equalsIgnoreCase(UVENABLED) ){
							if(nv.KeyValue.equalsIgnoreCase("true")){
								uvEnabled = true;
							}else{
								uvEnabled = false;
							}
						}
					}
					// newCacheTime is greater than mLastCacheTime
					if(newCacheTime.equals("") || compareDate(newCacheTime, mLastCacheTime)){
						mLastCacheTime = newCacheTime;
						CacheManager.flushDataCache ();
						saveToPreferences ();
					}

					//chromecast
					if (CinemaNowApp.chromeCastEnabled) {
						Api.Utility ccUtil = ccApi.getUtility(CCmWebServiceUserName, CCmWebServicePassword);
						try {
							DataTypes.Session ccSession = ccUtil.setupDevice (mLastCacheTime);
							CC_SessionID = ccSession.SessionID;
							ccAuthUser = ccApi.getAuthorizeUser(CCmWebServiceUserName, CCmWebServicePassword);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					
				} catch (java.io.IOException e) {
					e.printStackTrace ();
					catchError(e);
					return;
				}
				
				// do not try hitting others if fail here
				if (mIsFinished)
					return;

				// sign in or out!
				// after restore from preference, we verify current user
				
				
				boolean bToken = false;
				boolean cToken = false;
				try 
				{
					System.out.println("mEnPoints.length= " +mEnPoints.length);
				
					bToken = api.getAuthorize ().verifyAuthToken();
					cToken = ccApi.getAuthorize().verifyAuthToken();
				
				} catch (Exception e) {
					e.printStackTrace();
					catchError(e);
					return;
				}
				
				// Sign-in needs both tokens to verify. ccApi is queried even when
				// chromeCastEnabled is false.
				if (bToken && cToken) {
					setIsSignIn (true, mClientUserName);
				} else {
					resetPreferences ();
					// Set directly rather than through setIsSignIn, so no onSignOut callbacks fire
					// here.
					mIsSignIn = false;
				}

				// anonymous member of OrbitManager can see
				mStarted = true;
				fireStart (session);
			}
		};
		t.start ();
	}

	/** stop existing app
	 *
	 */
	public static void stop () {
		// Sets mIsFinished, so an in-flight start() thread returns at its next check; the next
		// create() or start() clears it.
		mStarted = false;
		// TODO free some resource
		// TODO ended the session?

		// force will call setIsSignIn() logic and invoke callbacks
		// perhaps indicate it is a question to sign out on caller side
		assert (mIsSignIn == true);
		// Cleared directly, with no onSignOut callbacks. Stored preferences are left, so a later
		// start can restore the session.
		mIsSignIn = false;
		mClientUserName = ""; // may harm auth in case of restart if call onDestroy before start

		// force. if OnAuthenticationListener are autoregisted by caller, the callbacks will be unregisted
		// if they do arent't unregist and when sign they will receive notification

		// Device settings cause problem if onDestory from LoginActivity
		DeviceSettings.AuthToken = "";
		DeviceSettings.SessionID = "";
		mLoginTime = 0;

		mLastCacheTime = "";

		mIsFinished = true;
	}

	
	/**
	 * compare datetime.
	 * @param before
	 * @param after
	 * @return
	 */
	private static boolean compareDate(String before, String after) {
		// Either side null or empty counts as newer. Otherwise "b" vs "a" gives true, and equal
		// strings give false.
		if (before == null || before.length() == 0 || after == null || after.length() == 0) {
			return true;
		}
		return before.compareTo(after) > 0 ? true : false;
	}

	/** Add a OnWebServiceError listener to the list
	 * @param listener
	 */
	public static void addWebServiceListener (WebServiceListener listener) {
		mWebServiceListeners.add (listener);
	}

	/** Remove a OnWebServiceError listener from the list
	 * @param listener
	 */
	public static void removeWebServiceListener (WebServiceListener listener) {
		mWebServiceListeners.remove(listener);
	}

	private static void fireStart (DataTypes.Session session) {
		for (WebServiceListener listener : mWebServiceListeners) {
			listener.onWebServiceStart (session);
		}
	}

	/** notify error during start()
	 * @param exception
	 */
	private static void catchError (Exception exception) {
		for(WebServiceListener listener : mWebServiceListeners) {
			listener.onWebServiceError (exception);
		}
	}
	
	public static void destory () {
		// remove WebServiceListeners
		mWebServiceListeners.clear ();
		// remove AuthenticationListeners
		mAuthenticateListeners.clear ();
		// environment
		mEnPoints = null;
		// Listeners are cleared first, so stop() notifies no one.
		stop ();
		
		CacheManager.uninitialize ();
	}

	public static boolean isStarted () {
		return mStarted;
	}

	static DataTypes.FileFilter getFileFilter () {
		return mFileFilter;
	}

	static String getWebServiceUsername () {
		return mWebServiceUserName;
	}

	static String getWebServicePassword () {
		return mWebServicePassword;
	}

	private static String getVersion (Context context) {
		String version = "";
		try {
			PackageInfo pi = context.getPackageManager ().getPackageInfo (context.getPackageName (), PackageManager.GET_ACTIVITIES);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/** retrieve user name in user or mail format
	 * @return
	 */
	public static String getUserName () {
		return mClientUserName;
	}

	static String getDefaultKey () {
		return mDefaultKey;
	}

	/** retrive endpoint path from cache
	 * @param keyName
	 * @return
	 */
	static String getDeviceEnv (String keyName) {
		for (DataTypes.NameAndValue nv : mEnPoints) {
			if (nv.KeyName.equals (keyName)) {
				String url = "";
				if(mDefaultKey.equalsIgnoreCase("www.cinemanow.com"))
					url = "https://"+mDefaultKey+"/"+nv.KeyValue;
				else
					url = "https://"+mDefaultKey+".cinemanow.com/"+nv.KeyValue;
				return url;
			}
		}

		return "";
	}
	
	public static Api newApi(){
		if(!isStarted()){
			return null;
		}
		return new Api();
	}
	
	public static ApiAsync newApiAsync(){
		if(!isStarted()){
			return null;
		}
		return new ApiAsync();
	}

    private static final String USER_NAME_KEY = "UserName";
    private static final String LOGIN_TIME_KEY = "LoginTime";
    private static final String AUTH_TOKEN_KEY = "AuthToken";
    private static final String CC_AUTH_TOKEN_KEY = "ccAuthToken";
    private static final String LAST_CACHE_TIME_KEY = "LastCacheLoadTimeUTC";
    private static final String PARENT_PIN_ENABLED_KEY = "ParentPinEnabled";

    private static final String DESTINATION_UNIQUE_ID = "DestinationUniqueID";
    
    private static final String CHANGEENV = "isChangeEnv";
    private static final String SAVEKEY = "savekey";
    private static final String MDEFAULTKEY = "mDefaultKey";
    private static final String MDEFAULTKEY_BY_SERVER = "mDefaultKey_by_server";
    private static final String UVENABLED = "UVEnabled";
    

    private static final String ACCOUNT_TYPE_KEY = "AccountType";

    private static boolean mKeepSignIn = false;
    private static volatile boolean mIsSignIn = false;

    // set the keep signed in value, false default, save to preference if save is true
    public static void keepSignedIn(boolean isKeeped, boolean save) {
        mKeepSignIn = isKeeped;
        if(save)
            saveToPreferences();
    }

    public static boolean getIsSignIn() {
        return mIsSignIn;
    }
    
    /**
     * Listeners run synchronously on the caller's thread. CopyOnWriteArrayList lets a listener
     * remove itself during the loop.
     */
    private static void setIsSignIn(Boolean value, String userName){
    	mIsSignIn = value;
    	mClientUserName = userName;
    	if(mIsSignIn){
    		// notify to user
    		for(OnAuthenticationListener listener : mAuthenticateListeners){
    			listener.onSignIn(userName);
    		}
    	}else{
    		// notify to user
    		for(OnAuthenticationListener listener : mAuthenticateListeners) {
    			listener.onSignOut();
    		}
    	}
    }
    
    public static interface OnAuthenticationListener{
    	public void onSignIn(String username);
    	public void onSignOut();
    }
    private static CopyOnWriteArrayList<OnAuthenticationListener> mAuthenticateListeners =
    		new CopyOnWriteArrayList<OnAuthenticationListener>();
    public static void addAuthenticationListener(OnAuthenticationListener listener){
    	mAuthenticateListeners.add(listener);
    }
    
    public static void removeAuthenticationListener(OnAuthenticationListener listener){
    	mAuthenticateListeners.remove(listener);
    }
    
    public static int signIn(String userName, String password) throws IOException{
    	assert(mIsSignIn == false);
    	
    	DataTypes.AuthToken response = null;
    	DataTypes.AuthToken ccResponse = null; //chromecast
    	if(validateEmailInput(userName)){
    		response = mAuthorizeUser.loginUserExt(userName, password, "username", getClientName(), getVersion(mContext));
    		if(CinemaNowApp.chromeCastEnabled) {
            	ccResponse = ccAuthUser.loginUserExt(userName, password, "username", getClientName(), getVersion(mContext));
    		}
    	}else{
    		response = mAuthorizeUser.loginUserExt(userName, password, "username", getClientName(), getVersion(mContext));
    		if(CinemaNowApp.chromeCastEnabled) {
            	ccResponse = ccAuthUser.loginUserExt(userName, password, "username", getClientName(), getVersion(mContext));
    		}
    	}
    	// 0 and 122 both count as success. Any other code is returned with no state change.
    	int ret = response.ResponseCode;
    	if(ret == 0 || ret == 122){
    		// Milliseconds since the epoch.
    		mLoginTime = (new Date()).getTime();
    		DeviceSettings.AuthToken = response.AuthToken;
    		setIsSignIn(true, userName);
    		saveToPreferences();
    	}
    	
    	//chromecast
    	if(CinemaNowApp.chromeCastEnabled) {
	    	int ccRet = ccResponse.ResponseCode;
	    	if(ccRet == 0|| ccRet == 122){
	    		mLoginTime = (new Date()).getTime();
	    		CC_AuthToken = ccResponse.AuthToken;
	    		ChromeCastDeviceSettings.AuthToken = ccResponse.AuthToken;
	    		CCsaveToPreferences();
	    	}
    	}
    	//chromecast over
    	
    	return ret;
    }
    
    /**
     * Returns -1 when chromecast is disabled or ccAuthUser was never set.
     */
    public static int recoverCCAuthToken(String userName, String password) throws IOException{
    	
    	int ccRet = -1;
    
    	if(CinemaNowApp.chromeCastEnabled) {
    		if(ccAuthUser != null){
	    		DataTypes.AuthToken ccResponse = ccAuthUser.loginUserExt(userName, password, "username", getClientName(), getVersion(mContext));
	    		ccRet = ccResponse.ResponseCode;
	    		if(ccRet == 0|| ccRet == 122){
		    		mLoginTime = (new Date()).getTime();
		    		CC_AuthToken = ccResponse.AuthToken;
		    		ChromeCastDeviceSettings.AuthToken = ccResponse.AuthToken;
		    		CCsaveToPreferences();
		    	}
    		}
    	}
    	
    	return ccRet;
    }
    
    private static boolean validateEmailInput(String email){
    	if(email.equals("") || email.length()>100 || !email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[a-zA-Z]{2,4}$")){
    		return false;
    	}else{
    		return true;
    	}
    }
    
    // get client name for register device
    public static String getClientName(){
    	String model = android.os.Build.MODEL;
    	String brand = android.os.Build.BRAND;
    	String clientName = brand + " " + model;
    	// Both Build fields empty gives " ".
    	if(clientName.equals(" ")){
    		clientName = "TestDevice" + " " + DeviceSettings.DestinationUniqueID;
    	}
    	
    	return clientName;
    }
    
    public static void signOut(){
    	assert(mIsSignIn == true);
    	// clean up data
    	setIsSignIn(false, "");
    	DeviceSettings.AuthToken = "";
    	saveToPreferences();
    }
    
    public static Integer createAcount(String userName, String password, String fistName,  String lastName, String gender, String age,  String email) throws IOException{
    	
    	DataTypes.AuthToken response = mAuthorizeUser.registerUser( userName, password, fistName, lastName, gender, age, email, getClientName(), getVersion(mContext));
    	int ret = response.ResponseCode;
    	// Only 0 counts as success here, unlike the 0 or 122 in signIn.
    	if(ret == 0){
    		mIsSignIn = true;
    		mClientUserName = userName;
    		DeviceSettings.AuthToken = response.AuthToken;
    		setIsSignIn(true, userName);
    		saveToPreferences();
    	}
    	
    	return ret;
    }
    
    private static void saveToPreferences() {
    	
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences (mContext);
        
        SharedPreferences.Editor editor = settings.edit ();
        // always save user name, so we know who is signed in last time
        editor.putString (USER_NAME_KEY, mClientUserName);
        
        // force signout if keep signed in is false
        if(mKeepSignIn && mIsSignIn){
            editor.putLong (LOGIN_TIME_KEY, mLoginTime);
            try {
				editor.putString (AUTH_TOKEN_KEY, Crypto.encrypt (DeviceSettings.AuthToken));
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

        editor.putString (LAST_CACHE_TIME_KEY, mLastCacheTime);
        editor.commit ();
    }
    
  //chromecast
    public static boolean CCIsAuthTokenSaved(){
    	boolean isSaved = true;
    	if (ChromeCastDeviceSettings.AuthToken == null || ChromeCastDeviceSettings.AuthToken.isEmpty()) {
    		isSaved = false;
    	}
 
    	return isSaved;
    }
    
    private static void CCsaveToPreferences() {
    	
        // nothing is saved while there is no chromecast token
        if (ChromeCastDeviceSettings.AuthToken == null || ChromeCastDeviceSettings.AuthToken.isEmpty()) {
        } else {
	        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences (mContext);
	        
	        SharedPreferences.Editor editor = settings.edit ();
	        // Shares LOGIN_TIME_KEY with the main token, so this overwrites its login time.
	        editor.putLong (LOGIN_TIME_KEY, mLoginTime);
	        try {
				editor.putString (CC_AUTH_TOKEN_KEY, Crypto.encrypt (ChromeCastDeviceSettings.AuthToken));
			} catch (Exception e) {
				e.printStackTrace();
			}
	        editor.commit ();
        }
    }
    //ch over
    
    private static void restoreFromPreferences () {
    	
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences (mContext);
        // retrieve user name anyway, so we know who is signed in last time
        // it is not at this time we know the user is signed in or not
        mClientUserName = settings.getString (USER_NAME_KEY, "");
        mLastCacheTime = settings.getString (LAST_CACHE_TIME_KEY, "");

        DeviceSettings.AuthToken = settings.getString (AUTH_TOKEN_KEY, "");

        // An empty stored token still calls saveToPreferences, which rewrites the user name and
        // cache time.
        if(DeviceSettings.AuthToken.length()>0){
	        try {
				DeviceSettings.AuthToken = Crypto.decrypt (DeviceSettings.AuthToken);
			} catch (Exception ex) {
				ex.printStackTrace();
				// decrypt fail, it is a bad state
				mIsSignIn = false;
				DeviceSettings.AuthToken = "";
	        	saveToPreferences ();
			}
        } else {
        	// clean old bad token
			mIsSignIn = false;
			DeviceSettings.AuthToken = "";
        	saveToPreferences ();
        }
        
        if(CinemaNowApp.chromeCastEnabled) {
	        //chromecast
	        ChromeCastDeviceSettings.AuthToken = settings.getString (CC_AUTH_TOKEN_KEY, "");
	        if(ChromeCastDeviceSettings.AuthToken.length()>0){
		        try {
		        	ChromeCastDeviceSettings.AuthToken = Crypto.decrypt (ChromeCastDeviceSettings.AuthToken);
				} catch (Exception e) {
					e.printStackTrace();
					// decrypt fail, it is a bad state
					ChromeCastDeviceSettings.AuthToken = "";
		        	CCsaveToPreferences ();
				}
	        } else {
	        	// clean old bad token
	        	ChromeCastDeviceSettings.AuthToken = "";
	        	CCsaveToPreferences ();
	        }
	        CC_AuthToken = ChromeCastDeviceSettings.AuthToken;
        }
    }

    /** reset preference stored token, mAuthToken always empty, force sign off
     *
     */
   	public static void resetPreferences () {
   		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences (mContext);
   		SharedPreferences.Editor editor = settings.edit ();
   		editor.remove (AUTH_TOKEN_KEY);
   		editor.remove (CC_AUTH_TOKEN_KEY);
   		editor.remove (LOGIN_TIME_KEY);
        editor.commit ();
    }
   	
   	// save and restore account type
   	private static void saveAccountTypeToPreferences(){
   		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
   		SharedPreferences.Editor editor = settings.edit();
   		// Stores the enum ordinal, so reordering UserAccountType changes what stored values mean.
   		editor.putInt(ACCOUNT_TYPE_KEY, DeviceSettings.AccountType.ordinal());
   		editor.commit();
   	}
   	
   	private static void restoreAccountTypeToPreferences(){
   		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
   		int accountTypeId = settings.getInt(ACCOUNT_TYPE_KEY, DataTypes.UserAccountType.Parent.ordinal());
   		// Any ordinal other than Parent's restores as Child.
   		if(accountTypeId == DataTypes.UserAccountType.Parent.ordinal()){
   			DeviceSettings.AccountType = DataTypes.UserAccountType.Parent;
   		}else{
   			DeviceSettings.AccountType = DataTypes.UserAccountType.Child;
   		}
   	}
   	
   	public static void changeAccountType(DataTypes.UserAccountType accountType){
   		// The cache is flushed only on a real change, but the type is always saved.
   		if(accountType != DeviceSettings.AccountType){
   			DeviceSettings.AccountType = accountType;
   			CacheManager.flushDataCache();
   		}
   		saveAccountTypeToPreferences();
   	}
   	
	private final static String TAG = OrbitManager.class.getSimpleName();

}
