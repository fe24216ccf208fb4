/*
 * IntentService that handles two autoplay requests on its worker thread. startServiceForTitle asks
 * it to reload the autoplay title list for a pass id. startServiceForStoreItem asks it to fetch a
 * title's full summary and send it as a local broadcast through the context that made the request.
 * That context is held in a static field between the two calls.
 */
package autoplay;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import api.DataTypes;
import api.OrbitManager;

import java.io.IOException;

import rnow.FullTitleParcel;

public class AutoPlayService extends IntentService{

	static private int currentPassID = 0;

	private static Context currentContext = null;
	
	public AutoPlayService(){
		super("AutoPlayService");
	}

	static public void startServiceForTitle( Context context, int titlePassID ) {
		Intent intent = new Intent( context, AutoPlayService.class );
		intent.setAction("autoplay.action.get_library_titles");
		intent.putExtra("passID", titlePassID);
		context.startService(intent);
	}

	/*
	 * method to start service to get full title parcel info for bundle item for autoplay
	 * */
	static public void startServiceForStoreItem(Context context, String fromTitleType, int titleId) {
		Intent intent = new Intent( context, AutoPlayService.class );
		intent.setAction("autoplay.action.get_ftp_for_bundleitem");
		intent.putExtra("titleID", titleId);
		intent.putExtra("ftp_type", fromTitleType);
		context.startService(intent);
		// onHandleIntent broadcasts through this context and clears it after a fetch, so only the
		// latest store request's context is kept.
		currentContext = context;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if(intent == null) return;
		
		String action = intent.getAction();
		
		if(action != null && action.equals("autoplay.action.get_library_titles")){
			int passid = intent.getIntExtra("passID", 0);
			// Only positive ids that differ from the last loaded one trigger a reload; e.g.
			// sending 42 twice loads once, and 0 from a missing extra is ignored.
			if(	passid != 0 &&	
				passid > 0	&&	passid != currentPassID ){
				currentPassID = passid;
				
				AutoPlayUtil.cleanData();
				AutoPlayUtil.loadTitlesForAutoPlay(passid);
			}
		}
		
		if(action != null && action.equals("autoplay.action.get_ftp_for_bundleitem")){
			int titleID = intent.getIntExtra("titleID", 0);
			try {
				DataTypes.FullTitle ft = OrbitManager.newApi().getTitleData().getFullSummary(titleID, true);
				// Only a non-null summary with ResponseCode 0 is broadcast. ftp_type is passed
				// through so the receiver can choose between the episode and season screens.
				if(ft != null && ft.ResponseCode == 0){
					Intent fulltitleParcelIntent = new Intent("autoplay.broadcast.ftp_from_bundleitem");
					fulltitleParcelIntent.putExtra("fulltitleparcel", new FullTitleParcel(ft));
					fulltitleParcelIntent.putExtra("ftp_type", intent.getStringExtra("ftp_type"));
					LocalBroadcastManager.getInstance(currentContext).sendBroadcast(fulltitleParcelIntent);
				}
				// Cleared even when nothing was broadcast, but not when the fetch throws.
				currentContext = null;
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
