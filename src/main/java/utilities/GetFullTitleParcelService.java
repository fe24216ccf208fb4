/*
 * IntentService that, for either of two actions, fetches a title's full summary on its worker
 * thread and broadcasts it locally under a matching action, in a "FULL_TITLE" extra. Ids 0 and -1,
 * where -1 means the extra is missing, return without a request. The result is broadcast only when
 * it is non-null with ResponseCode 0. Exceptions are printed and the intent is dropped, so no
 * broadcast is sent.
 */
package utilities;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import api.DataTypes;
import api.OrbitManager;

public class GetFullTitleParcelService extends IntentService {

	Context mContext = null;

	/**
	 * No-argument constructor that the system uses to create the service; the string names its
	 * worker thread.
	 */
	public GetFullTitleParcelService() {
		super("GetFullTitleParcelService");
	}

	/**
	 * Lets a caller supply the context used for the local broadcast.
	 */
	public GetFullTitleParcelService(Context context) {
		super("GetFullTitleParcelService");
		mContext = context;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			if (action != null && (action.equals("utilities.GetFullTitleParcelService.getTitleAction") || action.equals("utilities.GetFullTitleParcelService.getTitleAction.forChromeCast"))) {
				try {

					int titleID = intent.getIntExtra("TITLE_ID", -1);

					if(titleID==0 || titleID==-1) return;

					DataTypes.FullTitle ft = OrbitManager.newApi().getTitleData().getFullSummary(titleID, true);

					// the framework creates the service without a context, so fall back to the service itself
					Context context = (mContext != null) ? mContext : this;

					// Each request action has its own broadcast action, so a receiver registered
					// for one never gets results meant for the other.
					if(ft != null && ft.ResponseCode == 0) {
						if(action.equals("utilities.GetFullTitleParcelService.getTitleAction")) {
							Intent ftIntent = new Intent("utilities.GetFullTitleReceiver.triggerCallBack");
							ftIntent.putExtra("FULL_TITLE", ft);
							LocalBroadcastManager.getInstance(context).sendBroadcast(ftIntent);
						} else if(action.equals("utilities.GetFullTitleParcelService.getTitleAction.forChromeCast")) {
							Intent ftIntent = new Intent("utilities.GetFullTitleReceiver.triggerCallBack.forChromeCast");
							ftIntent.putExtra("FULL_TITLE", ft);
							LocalBroadcastManager.getInstance(context).sendBroadcast(ftIntent);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
