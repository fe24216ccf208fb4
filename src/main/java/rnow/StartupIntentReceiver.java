/*
 * Broadcast receiver that reads the incoming intent's action and keeps no other effect.
 */
package rnow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupIntentReceiver extends BroadcastReceiver { 

    @Override
    public void onReceive(Context context, Intent intent) {

        intent.getAction();
	}    
}
