/*
 * Receiver registered with an activity context that, on the showDialog action, asks the user
 * whether autoplay over a cast session should go on to the next title. A LibraryItem in the
 * DATA_OBJECT extra leads to a "Playing Next" prompt that streams the owned episode. A BundleItem
 * leads to a shop prompt for the next season or episode, which hands the title id to
 * GetFullTitleParcelService. The dialog and its listener are static, so all instances share them
 * and at most one such dialog shows at a time. mContext must be a FragmentActivity, and the outer
 * catch logs any failure.
 */
package autoplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import api.DataTypes;

import application.CinemaNowApp;

import chromecast.GetStreamingAssetForChromeCastService;
import chromecast.GetStreamingAssetForChromeCastTask;
import chromecast.VideoCastManager;

import db.LibraryCacheNew;
import db.LibraryService;

import java.io.Serializable;

import rnow.FullTitleParcel;

import utilities.GetFullTitleParcelService;
import utilities.GlobalUtils;
import utilities.TwoButtonDialogFragment;

public class AutoPlayChromeCastReciever extends BroadcastReceiver {

	Context mContext =null;
	
	/**
	 * Shared across instances so that a broadcast reaching one receiver can see a dialog that
	 * another receiver already shows.
	 */
	static TwoButtonDialogFragment dialogFragment = null;
	static TwoButtonDialogFragment.ButtonListener buttonListener = null;
	
	public AutoPlayChromeCastReciever(Context fromContext){
		mContext = fromContext;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			if(context == null || intent == null){
				return;
			}
				
			String action = intent.getAction();
			if(!action.equals("com.rmh.autoplay.AutoPlayChromeCastReciever.showDialog")){
				return;
			}
					
			final Serializable dataObject = intent.getSerializableExtra ("DATA_OBJECT");
			// Flushes pending fragment transactions so the isAdded check below also covers a
			// dialog whose show was only queued. This keeps a quick second broadcast from stacking
			// a duplicate dialog.
			if(mContext != null && dialogFragment != null){
				try{
					((FragmentActivity)mContext).getSupportFragmentManager().executePendingTransactions();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(dataObject == null || mContext == null || 
					(dialogFragment != null && dialogFragment.isAdded())){
				return;
			}
			
			Bundle bundle = new Bundle ();
			if(dataObject instanceof LibraryCacheNew.LibraryItem){
				LibraryCacheNew.LibraryItem li = (LibraryCacheNew.LibraryItem)dataObject;
				bundle.putString("TITLE", "Playing Next: episode "+li.showNumber);
				bundle.putString("MESSAGE", li.Name);
				bundle.putString("OK_BTN_TEXT", "start now");
				bundle.putString("CANCEL_BTN_TEXT", "cancel");
				bundle.putBoolean("CANCELABLE", false);
			}else if(dataObject instanceof DataTypes.BundleItem){
				DataTypes.BundleItem bi = (DataTypes.BundleItem)dataObject;
				
				// Season and episode store items differ only in the title and button text.
				if(AutoPlayUtil.bundleItemIsSeason(bi.TitleID)){
					bundle.putString("TITLE", "Shop the next season now");
					bundle.putString("MESSAGE", bi.Name);
					bundle.putString("OK_BTN_TEXT", "shop season");
					bundle.putString("CANCEL_BTN_TEXT", "cancel");
					bundle.putBoolean("CANCELABLE", false);
				}else{
					bundle.putString("TITLE", "Get the next episode now");
					bundle.putString("MESSAGE", bi.Name);
					bundle.putString("OK_BTN_TEXT", "Get Episode");
					bundle.putString("CANCEL_BTN_TEXT", "cancel");
					bundle.putBoolean("CANCELABLE", false);
				}
			}

			buttonListener = new TwoButtonDialogFragment.ButtonListener(){
				@Override
				public void onButtonClick(int which_button) {
					
					switch (which_button) {
					// -1 cancels autoplay: it stops the playback-time updates, removes the
					// autoplay message from the cast receiver and sets the static cancel flag.
					case -1:
						// Cancel autoplay
						try{
							VideoCastManager.getInstance().stopMovieTimeUpdateTask();
						}catch (Exception e){
							e.printStackTrace();
						}
						AutoPlayUtil.removeAutoPlayMessageFromChromeCast();
						VideoCastManager.autoPlayCanceled = true;
						break;
					case 0:
						// Continue with the next title
						if(dataObject instanceof LibraryCacheNew.LibraryItem){
							// Clears the cast manager's static next-title state before the chosen
							// library item is started.
							VideoCastManager.bundleItem = null;
							VideoCastManager.currentLibraryItem = null;
							LibraryCacheNew.LibraryItem li = (LibraryCacheNew.LibraryItem)dataObject;
							DataTypes.LibraryBrowseItem lbi = LibraryService.getInstance().getOnlineLibraryCacheByPassId(li.PassID);
							FullTitleParcel tvFtp = new FullTitleParcel(lbi);
							if(tvFtp != null){
								// With the screen on, the task runs with the activity context.
								// Otherwise a service is started through the application object,
								// with startTitleFromStart set to true.
								if(GlobalUtils.isScreenOn()){
									GetStreamingAssetForChromeCastTask task = new GetStreamingAssetForChromeCastTask(mContext, tvFtp, lbi.HasHD, false);
									task.execute(li.PassID);
								}else{
									Intent castInt = new Intent(CinemaNowApp.getInstatnce(), GetStreamingAssetForChromeCastService.class);
									castInt.setAction("com.rmh.chromecast.GetStreamingAssetForChromeCastService.getCast");
									castInt.putExtra("fullTitleParcel", tvFtp);
									castInt.putExtra("hdRights",tvFtp.isHD());
									castInt.putExtra("startTitleFromStart", true);
									CinemaNowApp.getInstatnce().startService(castInt);
								}
							}
						}else if(dataObject instanceof DataTypes.BundleItem){
							// A store item ends autoplay the same way as cancel. It then asks
							// GetFullTitleParcelService, through the forChromeCast action, to load
							// the title by TitleID.
							try{
								VideoCastManager.getInstance().stopMovieTimeUpdateTask();
								AutoPlayUtil.removeAutoPlayMessageFromChromeCast();
								VideoCastManager.autoPlayCanceled = true;
							}catch (Exception e){
								e.printStackTrace();
							}
								Intent bundleIntent = new Intent(mContext, GetFullTitleParcelService.class);
								bundleIntent.setAction("utilities.GetFullTitleParcelService.getTitleAction.forChromeCast");
								bundleIntent.putExtra("TITLE_ID", ((DataTypes.BundleItem)dataObject).TitleID);
								mContext.startService(bundleIntent);
						}
						
						break;
					default:
						break;
					}
					
					// Runs for every button value, including the ones the switch ignores.
					dialogFragment.dismiss();
				}
			};

			// The listener built above goes into the new dialog, which is shown under the tag
			// "twoButtonDialog" from the activity's support fragment manager.
			dialogFragment = new TwoButtonDialogFragment(buttonListener);
			dialogFragment.setArguments(bundle);
			dialogFragment.show(((FragmentActivity)mContext).getSupportFragmentManager(), "twoButtonDialog");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	

	
}
