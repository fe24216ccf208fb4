/*
 * Holds one shared-preferences handle for the whole process. It is created lazily from the
 * application context, so it keeps no activity alive.
 */
package chromecast;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the cast settings in the default shared preferences.
 */
public class PreferenceAccessor {
	private static PreferenceAccessor sInstance;
	private final SharedPreferences mPreferences;

	private PreferenceAccessor(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static synchronized PreferenceAccessor getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PreferenceAccessor(context.getApplicationContext());
		}
		return sInstance;
	}

	public void saveFloatToPreference(String key, float value) {
		// apply writes in the background and reports no failure; later reads in this process still
		// see the new value.
		mPreferences.edit().putFloat(key, value).apply();
	}
}
