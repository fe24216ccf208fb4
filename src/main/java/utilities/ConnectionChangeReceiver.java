/*
 * Reacts to connectivity broadcasts by reporting changes to the receiving context, when that
 * context is an instance of the activity type checked in each branch. A connected or connecting
 * network is reported at once through didConnect. Loss is not reported at once: a check is
 * scheduled 10*1000 ms later. didDisconnect fires then only if the network is still absent or not
 * connecting, or if the connectivity service is unavailable.
 */
package utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import rnow.CinemaNow;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// A null active network means there is no network at all, so this goes straight to the
		// delayed re-check.
		if(info != null){
			if(info.isConnectedOrConnecting()){
				//connected
				if(context instanceof CinemaNow){
					((CinemaNow)context).didConnect();
				}
			}else{
				//disconnected, re-check after a delay
				Handler h = new Handler();
				// Handler() binds to the calling thread's looper, the main thread for onReceive,
				// so the re-check runs there. The network is queried again rather than reusing
				// info, so a reconnect within the delay suppresses the disconnect.
				h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						if(connectivityManager != null){
							NetworkInfo info = connectivityManager.getActiveNetworkInfo();
							if(info != null){
								if(!info.isConnectedOrConnecting()){
									if(context instanceof CinemaNow){
										((CinemaNow)context).didDisconnect();
									}
								}
							}else{
								if(context instanceof CinemaNow){
									((CinemaNow)context).didDisconnect();
								}
							}
						}else{
							if(context instanceof CinemaNow){
								((CinemaNow)context).didDisconnect();
							}
						}
					}
				}, 10*1000);
			}
		}else{
			//disconnected, re-check after a delay
			Handler h = new Handler();
			// Same delayed re-check, for the case where no active network was reported at all.
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					if(connectivityManager != null){
						NetworkInfo info = connectivityManager.getActiveNetworkInfo();
						if(info != null){
							if(!info.isConnectedOrConnecting()){
								if(context instanceof CinemaNow){
									((CinemaNow)context).didDisconnect();
								}
							}
						}else{
							if(context instanceof CinemaNow){
								((CinemaNow)context).didDisconnect();
							}
						}
					}else{
						if(context instanceof CinemaNow){
							((CinemaNow)context).didDisconnect();
						}
					}
				}
			}, 10*1000);
		}
	}
}
