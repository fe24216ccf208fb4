/*
 * Static helpers that query, download or remove offline DRM licenses for local content through an
 * event-driven playback object. Each call creates a WVPlayback and initializes it, and the
 * listener moves it through initialize, credentials and registration, then a status query or
 * license request, and finally terminate. Results reach the caller through QueryListener from
 * inside that callback. Every call shares one lazily built settings map and writes its own license
 * server URL into it.
 */
package widevine;

import android.content.Context;

import api.OrbitManager;

import com.ralrivel.drmapi.android.WVEvent;
import com.ralrivel.drmapi.android.WVEventListener;
import com.ralrivel.drmapi.android.WVPlayback;
import com.ralrivel.drmapi.android.WVStatus;

import java.util.HashMap;
import java.util.Map;

import rnow.MediaManager;

import services.LocalContentItem;

public class LicenseServices {
	
	private static HashMap<String, Object> mSettings;
	
	public interface QueryListener {
		void onQueryResultEvent(boolean isNeedDownload, long validPeriod);	
	}
	
	/**
	 * The map is built once and the same instance is returned every time. The device ID joins the
	 * unique ID and the device type with "|".
	 */
	public static HashMap<String, Object> getSettings() {
		if (mSettings == null) {
			mSettings = new HashMap<String, Object>();
			mSettings.put( "WVAssetRootKey", "");
	        mSettings.put( "WVPortalKey", "CN");
	        String deviceID = OrbitManager.getDestinationUniqueID() +"|" + OrbitManager.getDeviceType();
	        mSettings.put( "WVDeviceIDKey", deviceID);

		}
	
		return mSettings;
	}
	
	/**
	 * When no local content exists for the id, nothing runs and the listener is never called.
	 */
	public static void getLicenseStatus(Context context,int portUUID,final QueryListener l){
		LocalContentItem localContent =MediaManager.getLocalContent(portUUID);
		if (localContent !=null) {
			getLicenseStatus(context, localContent.mContent.PrimaryFile.LicenseURL , localContent.getLoalFilePath(),  l);			
		}

		
	}
	
	public static void getLicenseStatus(Context context,final String licneseUrl,final String filePath,final QueryListener l){
		final  WVPlayback PlaybackDRM = new WVPlayback();
		final HashMap<String, Object> settings = getSettings();
		// These writes change the shared map, so they also affect later calls, and the settings
		// passed to initialize are this same map.
		settings.put( "WVDRMServer", licneseUrl);
		settings.put( "WVLicenseTypeKey", 2);
	
		PlaybackDRM.initialize(context, mSettings,new WVEventListener() {
			
			@Override
			public WVStatus onEvent(WVEvent cmd, HashMap<String, Object> data) {
				switch(cmd)
				{
				// Registering the asset triggers the Registered event, which then asks for the
				// asset's status.
				case Initialized:
					{
						PlaybackDRM.setCredentials(settings);
						PlaybackDRM.registerAsset(filePath);
					}
					break;

					case QueryStatus:
					{
						boolean hasLincense = false;
						long validDuration =0;
						if(data.containsKey("WVStatusKey")){
							WVStatus result = (WVStatus) data.get("WVStatusKey");
							// Only an OK status counts as holding a license. The remaining
							// duration defaults to 0 when the key is absent.
							if (result == WVStatus.OK) {
								hasLincense = true;
							}							
						}				
						if (data.containsKey("WVLicenseDurationRemainingKey")) {
							validDuration =  (long) data.get("WVLicenseDurationRemainingKey");
						}
						l.onQueryResultEvent(hasLincense, validDuration);
						PlaybackDRM.terminate();
					}
					break;
				case Registered:
					{								
						PlaybackDRM.queryAssetStatus(filePath);
					}
					break;
					default: 
						break;
				}
				return null;
			}
		});
			
	}
	
	/**
	 * When no local content exists for the id, nothing runs and the listener is never called.
	 */
	public static void getDownloadLicense(Context context,int portUUID,final QueryListener l){
		LocalContentItem localContent =MediaManager.getLocalContent(portUUID);
		if (localContent !=null) {
			getDownloadLicense(context, localContent.mContent.PrimaryFile.LicenseURL , localContent.getLoalFilePath(),  l);			
		} 

	}
	
	public static void getDownloadLicense(Context context,final String licneseUrl,final String filePath,final QueryListener l){
		final  WVPlayback PlaybackDRM = new WVPlayback();
		final HashMap<String, Object> settings = getSettings();
		settings.put( "WVDRMServer", licneseUrl);
		settings.put( "WVLicenseTypeKey", 2);
	
		PlaybackDRM.initialize(context, mSettings,new WVEventListener() {
			
			@Override
			public WVStatus onEvent(WVEvent cmd, HashMap<String, Object> data) {
				switch(cmd)
				{
				// The events follow the same chain as the status query, except that Registered
				// requests a license instead of querying one.
				case Initialized:
					{
						PlaybackDRM.setCredentials(settings);
						PlaybackDRM.registerAsset(filePath);
					}
					break;

				case Registered:
					{								
						PlaybackDRM.requestLicense(filePath);
					}
					break;
					case LicenseReceived:
						{		
							long validDurationLicense = 0;
							if (data.containsKey("WVLicenseDurationRemainingKey")) {
								validDurationLicense =  (long) data.get("WVLicenseDurationRemainingKey");
							}
							// The listener gets the remaining license duration, or 0 if none was
							// reported. The playback object is terminated after every success or
							// failure.
							l.onQueryResultEvent(true,validDurationLicense);
							PlaybackDRM.terminate();
						}
						break;	
					case LicenseRequestFailed:
						{
							l.onQueryResultEvent(false,0);
							PlaybackDRM.terminate();
						}
						break;	
					default:
						break;
				}
				return null;
			}
		});
			
	}
	
	/**
	 * Any keys written by earlier calls, such as the license type, are still in the shared map
	 * passed here.
	 */
	public static void removeDownloadLicense(Context context,int portUUID){
		final LocalContentItem localContent =MediaManager.getLocalContent(portUUID);
		
		if (localContent !=null) {
		final  WVPlayback playback = new WVPlayback();	
		final HashMap<String, Object> settings = getSettings();
			settings.put( "WVDRMServer", localContent.mContent.PrimaryFile.LicenseURL);
			playback.initialize(context, settings,new WVEventListener() {
				
				@Override
				public WVStatus onEvent(WVEvent cmd, HashMap<String, Object> data) {
					switch(cmd)
					{
					// The asset is unregistered as soon as initialization finishes; no other event
					// is handled.
					case Initialized:
						{								
							playback.unregisterAsset(localContent.getLoalFilePath());
						}
						break;
						default: 
							break;
					}
					return null;
				}
				
			});

		} 
		
	}
	
	public static void logEvent(WVEvent cmd, HashMap<String, Object> data) {
		for (Map.Entry<String, Object> entry : data.entrySet()) {
		}

	}
}
