/*
 * Turns a stored deep-link intent into an opened title detail screen. The intent lives in a static
 * field shared by every instance: setIntent stores it and isLinkIntentNull tests it.
 * handleMediaIntent then parses the link's last path segment as a numeric title id. It runs an
 * AsyncTask that fetches the full title summary off the main thread and, on success, starts the
 * detail activity from the given activity.
 */
package utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import api.DataTypes;
import api.OrbitManager;

import java.io.IOException;

import rnow.Actions;
import rnow.FullTitleParcel;

public class DeepLinkingTools {
	
	static DeepLinkingTools dlt;
	
	public static DeepLinkingTools getInstance(){
		if (dlt != null) { return dlt; }
		dlt = new DeepLinkingTools();
		return dlt;
	}
	
	public static Intent deepLinkIntent = null;
	
	public void setIntent(Intent i){
		deepLinkIntent = i;
	}
	
	public boolean isLinkIntentNull(){
		if(deepLinkIntent == null){
			return true;
		}else{
			return false;
		}
	}
	
	//the last path segment of the link is taken as the title id
	public void handleMediaIntent(Activity act){
		// This line needs a stored intent, because the dereference sits outside the try. It also
		// needs getInstance to have set dlt, which is used to create the inner task.
		Uri dataURI = deepLinkIntent.getData();
		if(dataURI != null){
			try{
				GetFullTitleCategorizedTask gtfc = dlt.new GetFullTitleCategorizedTask(act, dataURI);
				// A non-numeric segment throws here; the catch logs it and no task runs.
				int cnID = Integer.valueOf(dataURI.getLastPathSegment().toString());
				gtfc.execute(cnID);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	
	GetFullTitleCategorizedTask gtfc = null;
	class GetFullTitleCategorizedTask extends AsyncTask<Integer, Void, Object>{

		Activity act = null;
		Uri dataURI = null;
		
		public GetFullTitleCategorizedTask(Activity act,Uri dataURI){
			this.act = act;
			this.dataURI = dataURI;
		}

		@Override
		protected Object doInBackground(Integer... params) {
			Object fullTitle = null;
			// Failures are returned as the result rather than thrown, so onPostExecute can tell
			// them apart by type.
			try {
				
				fullTitle = OrbitManager.newApi().getTitleData().getFullSummary(params[0], true);
				
			} catch (IOException e) {
				fullTitle = e;
				e.printStackTrace();
			} catch (Exception e) {
				fullTitle = e;
				e.printStackTrace();
			}
			return fullTitle;
		}
		
		@Override
		public void onPostExecute(Object data){
			// Only a FullTitle result opens the detail screen; exceptions and null are dropped
			// without any message.
			if (data instanceof DataTypes.FullTitle) {
				Actions.startDetailActivity(act, new FullTitleParcel((DataTypes.FullTitle) data), false);
			}
		}
	};
	
}
