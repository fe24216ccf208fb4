/*
 * Wraps a DRM playback engine behind calls that return a WVStatus. initialize builds a session
 * from device identifiers and the caller's parameters. Later calls check that session and launch
 * command objects built on it, and play resolves an asset path and creates a playback object for
 * it. Every public entry except play, stop and setCredentials passes async=true, so its returned
 * status only says whether the command was launched. initialize must come first, and terminate
 * clears the session so initialize can run again.
 */
package com.ralrivel.drmapi.android;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.ralrivel.drm.internal.aa;
import com.ralrivel.drm.internal.d;
import com.ralrivel.drm.internal.f;
import com.ralrivel.drm.internal.j;
import com.ralrivel.drm.internal.l;
import com.ralrivel.drm.internal.p;
import com.ralrivel.drm.internal.r;
import com.ralrivel.drm.internal.s;
import com.ralrivel.drm.internal.u;
import com.ralrivel.drm.internal.y;
import com.ralrivel.drm.internal.z;

import java.util.HashMap;

public class WVPlayback {

	/**
	 * Device MAC with every non-alphanumeric character removed, or empty when none is reported;
	 * buildInitParams sends it as WVWifiMacKey.
	 */
	private String wifiMac;
	/**
	 * Secure ANDROID_ID stripped the same way; buildInitParams sends it as WVAndroidIDKey.
	 */
	private String androidId;
	/**
	 * The app files directory, used as WVAssetDBPathKey unless the caller supplies that key.
	 */
	private String assetDbPath;
	/**
	 * Prefix that resolveAssetPath puts in front of relative asset paths; it is set by
	 * applyAssetRootKey and defaults to "/sdcard/media/".
	 */
	private String assetRootPath;
	/**
	 * Null before startInitialize and again after terminateSession; commands run only when it is
	 * non-null and session.b() is true.
	 */
	private u session;
	/**
	 * Replaced by each play that passes canPlay and cleared by stop and terminate; canPlay refuses
	 * a new play while its f() is true.
	 */
	private l playback;
	
	public WVPlayback() {

	}

	/**
	 * A second call before terminate returns AlreadyInitialized without reading anything.
	 */
	public WVStatus initialize(Context context, HashMap<String, Object> initParams, WVEventListener listener) {
		return startInitialize(context, initParams, listener, true);
	}
	
	/**
	 * Returns playback.c(), or null when canPlay refuses or aa is thrown; if c() throws, playback
	 * still holds the new object, so the next canPlay consults its f().
	 */
	public String play(String assetPath) {
		String result = null;
		if (canPlay(assetPath)) {
			String fullPath = resolveAssetPath(assetPath);
			try {
				if (fullPath.startsWith("http://") || fullPath.startsWith("https://")) {
					playback = new f(session, fullPath);
				} else {
					playback = new d(session, fullPath, 0L);
				}
				result = playback.c();
			} catch (aa e) {
				HashMap<String, Object> msgMap = new HashMap<String,Object>();
				msgMap.put("WVStatusKey", WVStatus.NotPlaying);
				msgMap.put("WVAssetPathKey", fullPath);
				msgMap.put("WVErrorKey", e.getMessage() + " (wp:p)");
				session.d().onEvent(WVEvent.PlayFailed, msgMap);
			}
		}
		
		return result;
	}
	
	public WVStatus queryAssetStatus(String assetPath) {
		WVStatus result = startQuery(assetPath, true);
		return result;
	}
	
	public WVStatus registerAsset(String assetPath) {
		WVStatus result = startRegister(assetPath, true);
		return result;
	}
	
	public WVStatus requestLicense(String assetPath) {
		WVStatus result = startLicenseRequest(assetPath, true);
		return result;
	}
	
	/**
	 * Re-sends parameters to an initialized session, running j through a() on the calling thread
	 * rather than start(), so a failure's status comes back directly from the aa exception.
	 */
	public WVStatus setCredentials(HashMap<String, Object> initParams) {
		WVStatus result;
		if (session == null || !session.b()) {
			result = WVStatus.NotInitialized;
		} else {
			// Without WVAssetRootKey this resets assetRootPath to the default, so a custom root
			// survives only if it is passed again.
			applyAssetRootKey(initParams);
			if (initParams.containsKey("WVInitialMediaplayerConnectionTimeout")) {
				// This value is multiplied by 1000, as in startInitialize.
				session.a(((Integer) initParams.get("WVInitialMediaplayerConnectionTimeout")).intValue() * 1000);
			}
			
			j c = new j(session, buildInitParams(initParams));
			try {
				c.a();
			} catch (aa e) {
				return e.a();
			}
			result = WVStatus.OK;
		}
		return result;
	}
	
	/**
	 * Calls playback.a with OK and a reason, then drops the reference; with no playback the result
	 * is NotPlaying.
	 */
	public WVStatus stop() {
		WVStatus result;
		if (playback == null) {
			result = WVStatus.NotPlaying;
		} else {
			playback.a(WVStatus.OK, "Stop command received");
			playback = null;
			result = WVStatus.OK;
		}
		return result;
	}

	public WVStatus terminate() {
		WVStatus result = terminateSession(true);
		return result;
	}

	public WVStatus unregisterAsset(String assetPath) {
		WVStatus result = startUnregister(assetPath, true);
		return result;
	}

	/*
	 * Internal Methods
	 */
	
	private void applyAssetRootKey(HashMap<String, Object> initParams) {
		// apply the assetRootKey
		if (initParams.containsKey("WVAssetRootKey")) {
			// Overwrites any earlier root on each call; a non-String value throws
			// ClassCastException here.
			assetRootPath = (String)initParams.get("WVAssetRootKey");
		} else {
			assetRootPath = "/sdcard/media/"; 
		}
	}
	
	private WVStatus startInitialize(Context applicationContext, HashMap<String, Object> initParams, WVEventListener eventListener, boolean async) {
		WVStatus result;
		
		if (session != null) {
			result =  WVStatus.AlreadyInitialized;
		} else {
			
			androidId = stripNonAlphanumeric(
					Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID));

			// get WiFi mac address
			WifiManager wifiMan = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
			wifiMac = stripNonAlphanumeric(wifiMan.getConnectionInfo().getMacAddress());

			// save the DB path
			assetDbPath = applicationContext.getFilesDir().getAbsolutePath();

			applyAssetRootKey(initParams);
			
			// The session must exist before j is built, and buildInitParams reads the androidId,
			// wifiMac and assetDbPath set just above.
			session = new u(eventListener, applicationContext);
			
			j initCommand = new j(session, buildInitParams(initParams));
			if (initParams.containsKey("WVInitialMediaplayerConnectionTimeout")) {
				// The Integer is multiplied by 1000, so 30 is passed as 30000.
				session.a(((Integer) initParams.get("WVInitialMediaplayerConnectionTimeout")).intValue() * 1000);
			}

			// async picks start() over a direct run() on the calling thread; OK is returned either
			// way.
			if (async) {
				initCommand.start();
			} else {
				initCommand.run();
			}
			result =  WVStatus.OK;
		}
		return result;
	}
	
	private WVStatus startRegister(String assetPath, boolean async) {
		WVStatus result = null;
		// if initialized
		if (session != null && session.b()) {
			r registerCommand = new r(session, assetPath);
			if (async) {
				registerCommand.start();
			} else {
				registerCommand.run();
			}
			result =  WVStatus.OK;
		} else {
			// not initialized
			result =  WVStatus.NotInitialized;
		}
		
		return result;
	}
	
	private WVStatus startUnregister(String assetPath, boolean async) {
		WVStatus result = null;
		
		// if initialized
		if (session != null && session.b()) {
			z unregisterCommand = new z(session, assetPath);
			if (async) {
				unregisterCommand.start();
			} else {
				unregisterCommand.run();
			}
			result =  WVStatus.OK;
		} else {
			// not initialized
			result = WVStatus.NotInitialized;
		}
		
		return result;
	}

	private WVStatus terminateSession(boolean async) {
		WVStatus result = null;
		
		// if player, stop it
		if (playback != null) {
			playback.a(WVStatus.OK, "Terminate command received");
			playback = null;
		}
		
		// if initialized
		if (session != null && session.b()) {
			y terminateCommand = new y(session);
			if (async) {
				terminateCommand.start();
			} else {
				terminateCommand.run();
			}
			session = null;
			result =  WVStatus.OK;
		} else {
			// not initialized
			session = null;
			result = WVStatus.NotInitialized;
		}
		
		return result;
	}
	
	private WVStatus startQuery(String assetPath, boolean async) {
		WVStatus result = null;
		// if initialized
		if (session != null && session.b()) {
			p queryCommand = new p(session, assetPath);
			if (async) {
				queryCommand.start();
			} else {
				queryCommand.run();
			}
			result =  WVStatus.OK;
		} else {
			// not initialized
			result = WVStatus.NotInitialized;
		}
		return result;
	}
	
	private WVStatus startLicenseRequest(String assetPath, boolean async) {
		WVStatus result = null;
		// if initialized
		if (session != null && session.b()) {
			s licenseCommand = new s(session, assetPath);
			if (async) {
				licenseCommand.start();
			} else {
				licenseCommand.run();
			}
			result =  WVStatus.OK;
		} else {
			// not initialized
			result = WVStatus.NotInitialized;
		}
		return result;
	}
	
	private static String stripNonAlphanumeric(String s) {
		if (s == null) {
			return "";
		} else {
			// Keeps only ASCII letters and digits, e.g. "Model X-1" becomes "ModelX1".
			return s.replaceAll("[^a-zA-Z0-9]", "");
		}
	}
	
	private HashMap<String, Object> buildInitParams(HashMap<String, Object> initParams) {
		// Works on a copy so the caller's map is unchanged; the device keys below overwrite
		// same-named caller entries, except WVAssetDBPathKey.
		HashMap<String, Object> zInitParams = new HashMap<String, Object>(initParams);
		
		// fill in device params
		zInitParams.put("WVAndroidIDKey", androidId);
		zInitParams.put("WVWifiMacKey", wifiMac);
		zInitParams.put("WVHWDeviceKey", stripNonAlphanumeric(Build.DEVICE));
		zInitParams.put("WVHWModelKey", stripNonAlphanumeric(Build.MODEL));
		zInitParams.put("WVUIDKey", Integer.toString(android.os.Process.myUid()));
		if(zInitParams.containsKey("WVAssetDBPathKey") == false) {
			zInitParams.put("WVAssetDBPathKey", assetDbPath);
		}
		
		return zInitParams;
	}

	private String resolveAssetPath(String assetPath) {
		String output;
		if (assetPath.startsWith("http://") || assetPath.startsWith("https://") || assetPath.startsWith("file://")) {
			output = assetPath;
		} else {
			// A "/" is inserted only when neither side supplies one: "/sdcard/media" and "a.wvm"
			// give "/sdcard/media/a.wvm", an empty root gives "/a.wvm", and "/sdcard/media/" with
			// "/a.wvm" gives "/sdcard/media//a.wvm".
			if ((0 == assetRootPath.length() || assetRootPath.charAt(assetRootPath.length() - 1) != '/') && assetPath.charAt(0) != '/') {
				output = assetRootPath + "/" + assetPath;
			} else {
				output = assetRootPath + assetPath;
			}	
		}
		return output;
	}
	
	/**
	 * Without a session there is no listener to notify, so it returns false silently; each other
	 * refusal sends PlayFailed first.
	 */
	private boolean canPlay(String assetPath) {
		
		// if initialized
		if (session != null) {	
			if (!session.b()) {
				HashMap<String, Object> msgMap = new HashMap<String,Object>();
				msgMap.put("WVStatusKey", WVStatus.NotInitialized);
				msgMap.put("WVAssetPathKey", assetPath);
				msgMap.put("WVErrorKey", "Unable to play. Not initialized (wp:p)");
				session.d().onEvent(WVEvent.PlayFailed, msgMap);
				return false;
				
			} else if (playback != null && playback.f()) {
				// While the previous playback's f() is true, the refusal carries NotPlaying rather
				// than NotInitialized.
				HashMap<String, Object> msgMap = new HashMap<String,Object>();
				msgMap.put("WVStatusKey", WVStatus.NotPlaying);
				msgMap.put("WVAssetPathKey", assetPath);
				msgMap.put("WVErrorKey", "Unable to play. Previous command still being processed (wp:p)");
				session.d().onEvent(WVEvent.PlayFailed, msgMap);
				return false;
				
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	

}
