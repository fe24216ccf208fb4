/*
 * Reports whether the device has an active network in the CONNECTED state, using the application
 * instance when no context is given.
 */
package utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import application.CinemaNowApp;

public class Internet {

    public static boolean connected(Context context) {
        if (context == null) {
            context = CinemaNowApp.getInstatnce();
        }
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        // No active network gives null, which counts as disconnected.
        return info != null && info.getState() == NetworkInfo.State.CONNECTED;
    }
}
