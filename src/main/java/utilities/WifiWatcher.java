/*
 * Reports whether the Wi-Fi network is currently in the CONNECTED state.
 */
package utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class WifiWatcher {
    public static boolean connected(Context context){
    	ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	// A null result, meaning no Wi-Fi network info, counts as not connected.
    	NetworkInfo info = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	if(info!=null&&info.getState()==NetworkInfo.State.CONNECTED){
    		return true;
    	}
    	return false;
    }
	
}
