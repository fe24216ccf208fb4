/*
 * Forwards an error message and its throwable to the Android log at error level.
 */
package chromecast;

import android.util.Log;

public class LogUtils {

	public static void LOGE(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
	}
}
