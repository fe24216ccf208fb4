/*
 * Receiver that opens the episode or season detail screen for a full title parcel that arrives
 * with an ftp_type of "episode" or "season". It starts that screen for result 88 from the activity
 * given to the constructor. The stored activity is cleared after each delivery, so each instance
 * handles one broadcast.
 */
package autoplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rnow.EpisodeDetail;
import rnow.FullTitleParcel;
import rnow.SeasonDetail;

public class AutoPlayStoreTitleReciever extends BroadcastReceiver {

	Context currentContext = null;
	
	public AutoPlayStoreTitleReciever(Context fromContext){
		currentContext = fromContext;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			if(context == null || intent == null) return;
			
			String action = intent.getAction();
			String ftpFromString = intent.getStringExtra("ftp_type");
			FullTitleParcel ftp = intent.getParcelableExtra("fulltitleparcel");
			
			if(ftpFromString != null && !ftpFromString.equals("") 
					&& ftp != null) {
			
				if(ftpFromString.equals("episode")){
					// The received intent itself is retargeted and reused, so its action and
					// original extras travel along with the added ones.
					intent.setClass(context, EpisodeDetail.class);
					intent.putExtra("parcel_full_title", ftp);
					intent.putExtra("TitleId", ftp.getTitleID());
					
					((Activity) currentContext).startActivityForResult(intent, 88);
				}else if(ftpFromString.equals("season")){
					intent.setClass(context, SeasonDetail.class);
					intent.putExtra("parcel_full_title", ftp);
					intent.putExtra("isTVSeason", false);
					((Activity) currentContext).startActivityForResult(intent, 88);
				}
			}

			currentContext = null;
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
