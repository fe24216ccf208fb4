/*
 * Receives the full-title broadcast and passes its "FULL_TITLE" extra, which may be null, to the
 * CallBack given at construction.
 */
package utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import api.DataTypes;

public class GetFullTitleReceiver extends BroadcastReceiver {

	Context mContext = null;
	CallBack mCallBack = null;

	public interface CallBack{
		void onCallBack(Object fullTitleSummary);
	}

	public GetFullTitleReceiver(){
		super();
	}

	public GetFullTitleReceiver(Context context, CallBack callBack) {
		super();
		mContext = context;
		mCallBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if(intent != null)
		{
			try{
				DataTypes.FullTitle ftp = (DataTypes.FullTitle) intent.getSerializableExtra("FULL_TITLE");
				// With the no-argument constructor there is no callback; the resulting exception
				// is caught and printed, so the result goes nowhere.
				mCallBack.onCallBack(ftp);

			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
