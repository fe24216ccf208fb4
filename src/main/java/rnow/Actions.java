/*
 * Static helpers that route the user between screens: sign-in, password check, title detail, order
 * placement and trailer playback, plus two product checks. Sign-in records the launching context
 * and a without-splash flag in static fields; completeSignIn later reads the flag to decide
 * whether to restart at the splash screen, so the two calls pair up. Unowned detail screens and
 * the order screen are started for result with request code 88, which requires the passed context
 * to be an Activity. An inner task looks up a trailer stream off the main thread and casts it
 * using the context saved at sign-in.
 */
package rnow;

import account.SignInActivity;
import account.VerifyPassword;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import api.Api;
import api.DataTypes;
import api.OrbitManager;

import application.CinemaNowApp;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tracking.GATracker;

import utilities.DialogHelper;
import utilities.GlobalUtils;
import utilities.Internet;
import utilities.WifiWatcher;

@SuppressLint("DefaultLocale") 

public class Actions {
	
	/**
	 * Context of the most recent sign-in launch. The Chromecast trailer task casts with it, so it
	 * is null until a sign-in method has run.
	 */
	public static Context m_context=null;
	/**
	 * Set by both sign-in entry points and read by completeSignIn. Because it is static, the most
	 * recent sign-in call decides whether the splash screen follows.
	 */
	public static boolean runWithoutSplash = false;
	/**
	 * Forwarded to the sign-in screen as the activity_name extra.
	 */
	public static String activity_name = "";
	

	public static void signIn(Context context, String msgID) {
		runWithoutSplash = false;
		signInContent(context,msgID);
	}

	public static void signInWithoutSplash(Context context, String msgID) {
		runWithoutSplash = true;
		signInContent(context,msgID);
	}

	private static void signInContent(Context context ,String msgID){
		Intent intent = new Intent(context, SignInActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("activity_name", activity_name);
		
		bundle.putString(SignInActivity.TITLEID, msgID);
		intent.putExtras(bundle);
		
		context.startActivity(intent);
		// Kept for the Chromecast task, which starts the cast controller with this context rather
		// than its own.
		m_context = context;
	}

	public static void VerifyPsd(Context context) {
		Intent intent = new Intent(context, VerifyPassword.class);
		context.startActivity(intent);
	}

	/**
	 * Picks the detail screen from ownership and title kind. Unowned titles open for result with
	 * code 88, so the context must be an Activity; owned titles use a plain start and carry the
	 * pass id. Owned shows, seasons and episodes all go to SeasonDetail, with the parcel marked
	 * owned before it is put in the intent. A parcel that matches none of the kinds starts
	 * nothing.
	 */
	public static void startDetailActivity(Context context, FullTitleParcel ftp, boolean isOffLine) {
		if (ftp == null) {
			throw new IllegalArgumentException("Full title parcel can't be null.");
		} 
			
		int titleId = ftp.getTitleID();
		Intent intent = new Intent();
		if (!ftp.isBought()) {
			if (ftp.isMovie()) {
				intent.setClass(context, MovieDetail.class);
				intent.putExtra("parcel_full_title", ftp);
				intent.putExtra("TitleId", titleId);
				((Activity) context).startActivityForResult(intent, 88);
			} else if (ftp.isTvShow()) {
				// TV show
				intent.setClass(context, SeasonDetail.class);
				intent.putExtra("parcel_full_title", ftp);
				// A whole show opens SeasonDetail with isTVSeason false, while an unowned season
				// sets it true and also marks itself not owned.
				intent.putExtra("isTVSeason", false);
				((Activity) context).startActivityForResult(intent, 88);
			} else if (ftp.isTvSeason()) {
				// TV season
				intent.setClass(context, SeasonDetail.class);
				intent.putExtra("parcel_full_title", ftp);
				intent.putExtra("isTVSeason", true);
				intent.putExtra("isOwned", false);
				((Activity) context).startActivityForResult(intent, 88);
			} else if (ftp.isTvEpisode()) {
				// TV episode
				intent.setClass(context, EpisodeDetail.class);
				intent.putExtra("parcel_full_title", ftp);
				intent.putExtra("TitleId", titleId);
				((Activity) context).startActivityForResult(intent, 88);
			}
		} else {
			if (ftp.isMovie()) {
				intent.setClass(context, MovieDetail.class);
				intent.putExtra("parcel_full_title", ftp);
				intent.putExtra("TitleId", titleId);
				intent.putExtra("PassId", ftp.getPassID());
				context.startActivity(intent);

			} else if (ftp.isTvShow() || ftp.isTvSeason()) {
				intent.setClass(context, SeasonDetail.class);
				ftp.isOwned = true;
				intent.putExtra("isOwned", true);
				intent.putExtra("parcel_full_title", ftp);
				intent.putExtra("isTVSeason", false);
				intent.putExtra("PassId", ftp.getPassID());
				context.startActivity(intent);
			} else if (ftp.isTvEpisode()) {
				intent.setClass(context, SeasonDetail.class);
				// Only the owned-episode path forwards the offline flag, letting SeasonDetail work
				// from local data.
				intent.putExtra("localDataOnly",isOffLine);
				intent.putExtra("isOwned", true);
				ftp.isOwned = true;
				intent.putExtra("parcel_full_title", ftp);
				intent.putExtra("TitleId", titleId);
				intent.putExtra("PassId", ftp.getPassID());
				
				context.startActivity(intent);
			}

		}
	}

	/**
	 * Buy and rent share one path; the purchase type comes from the product itself, not from which
	 * of the two methods was called.
	 */
	public static void buy(Context context, FullTitleParcel title, DataTypes.Product product) {
		placeOrder(context, title, product);
	}

	public static void rent(Context context, FullTitleParcel title, DataTypes.Product product) {
		placeOrder(context, title, product);
	}

	private static void placeOrder(Context context, FullTitleParcel ftParcel, DataTypes.Product product) {
		Intent intent = new Intent(context, PlaceOrder.class);
		// save product object to be accessed from the next activity
		intent.putExtra("rnow.PlaceOrder.productExtra", product);
		
		// The prepared intent is passed along so a retry keeps the product extra.
		placeOrder(context, ftParcel, product.PurchaseType, intent);
	}

	/**
	 * Without a connection, this shows the no-internet dialog, whose try-again button re-enters
	 * this same method with the same arguments, so each press re-checks the connection. With a
	 * connection, it adds the purchase type and parcel and starts PlaceOrder for result with code
	 * 88.
	 */
	private static void placeOrder(final Context context, final FullTitleParcel ftParcel, final DataTypes.PurchaseTypeFilter pt, final Intent intent) {
		if (!Internet.connected(context)) {
			final View.OnClickListener tryAgainClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					placeOrder(context, ftParcel, pt, intent);
				}
			};
			DialogHelper.showNoInternetMessage(context, tryAgainClickListener, context.getString(R.string.offline_message_missing_data));
		} else {
			Intent placeOrder = intent;
			// A null intent gets a fresh PlaceOrder intent, which carries no product extra.
			if (placeOrder == null) {
				placeOrder = new Intent(context, PlaceOrder.class);	
			}
			placeOrder.putExtra("rnow.PlaceOrder.purchaseTypeExtra", pt);
			placeOrder.putExtra("rnow.PlaceOrder.fullTitleParcelExtra", ftParcel);
		
			((Activity) context).startActivityForResult(placeOrder, 88);
		}
	}

	
	/**
	 * Plays only the first bonus asset of the title.
	 */
	public void startTrailer(Context context, FullTitleParcel title) {
		boolean networkWarning = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CarrierWarning", true);

		// Proceeds when on Wi-Fi or when the CarrierWarning preference is true, which is also its
		// default when unset. Only no Wi-Fi together with the preference set to false shows the
		// no-connection message.
		if (WifiWatcher.connected(context) || networkWarning) {
			// A title with no bonus assets does nothing and shows no message.
			if ((title.getBonusAsset() != null) && (title.getBonusAsset().length > 0)) {
				DataTypes.BonusAsset ba = title.getBonusAsset()[0];
				if (title != null) {
					String titletype = title.isMovie() ? "Movie" : "TV";
					String ishd = title.hasUV() ? "UV" : "not UV";
					String qulity = title.isHD() ? "HD" : "SD";
					GATracker.getInstance().sendEvent("Trailer", "Play Trailer", titletype+" | "+qulity+" | "+title.getName()+" | "+ishd);
				}
				Intent intent = new Intent(context, TrailerPlayer.class);
				intent.putExtra("BONUS_ASSET_ID", ba.BonusAssetID);
				intent.putExtra("TitleParcel", title);
				intent.putExtra("titleName", title.name);
				intent.putExtra("boxartPrefix", title.getBoxartPrefix());
				
				// Trailers are always launched with captions marked unavailable.
				intent.putExtra("hasCC", false);
				
				context.startActivity(intent);
			}
		} else {
			DialogHelper.setContext(context);
			DialogHelper.showMsg(R.string.no_internet_connection, R.string.cinemanow, 0, true, null, R.string.ok, null);
		}
	}

	public static void showActivationDialog(final AppCompatActivity activity, final String title) {
		final View.OnClickListener cancelListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling resets the action bar to its first navigation item.
				activity.getSupportActionBar().setSelectedNavigationItem(0);
			}
		};

		showActivationDialog(activity, title, cancelListener);
	}

	public static void showActivationDialog(final Context context, final String title, final View.OnClickListener cancelListener) {

		// Opens sign-in with a message formatted from the title name.
		signIn(context, context.getString(R.string.please_activate_the_title_x, title));
	}

	public static void completeSignIn(Activity activity) {
		
		// only show the splash screen when sign-in was not started without it
		if(runWithoutSplash== false){
			Intent intent = new Intent(activity, SplashActivity.class);
			// Clearing the task leaves the splash screen as the only activity, so back cannot
			// return to sign-in.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
		}
		activity.finish();
	}

	/**
	 * True only when some available product has the UVBuy sku type. A null title, a null product
	 * array or an empty one gives false.
	 */
	public static boolean isHasUVBuy(FullTitleParcel title) {
		if (title != null && title.getAvailableProducts() != null && title.getAvailableProducts().length != 0) {
			List<DataTypes.ProductName> listSkuTypeName = new ArrayList<DataTypes.ProductName>();;
			for (DataTypes.Product p : title.getAvailableProducts()) {
				listSkuTypeName.add(p.SkuType);
			}
			return listSkuTypeName.contains(DataTypes.ProductName.UVBuy);
		} else
			return false;
	}
	
	/**
	 * Returns true at the first asset with an HD, HD 3D or RealD 3D file profile, but only when
	 * the product's sku type is HD buy or HD rent; otherwise it returns false. Any exception
	 * during the scan, such as a null asset list or a null file profile, is printed and also
	 * yields false.
	 */
	public static boolean isHDAvailable(DataTypes.Product product) {
		boolean isHDFileAvailable = false;
		try{
			for (DataTypes.Asset asset : product.AvailableAssets) {
				if((asset.File_FileProfile.equals(DataTypes.FileProfile.HIGH_DEFINITION))
					||(asset.File_FileProfile.equals(DataTypes.FileProfile.HIGH_DEFINITION_3D))
					||(asset.File_FileProfile.equals(DataTypes.FileProfile.HIGH_DEFINITION_REALD_3D))){					
					if (product.SkuType != null) {
						if(product.SkuType.equals(DataTypes.ProductName.HDBuy) || product.SkuType.equals(DataTypes.ProductName.HDRent))
							return true;
					}	
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return isHDFileAvailable;
		
	}
	
	
	/**
	 * Inner, non-static task, so it is created through an Actions instance. It resolves a trailer
	 * stream for a title in the background, then starts casting it on the main thread.
	 */
	public class StartTrailerOnChromeCastTask extends  AsyncTask<FullTitleParcel, FullTitleParcel, DataTypes.GetStreamingAssetLocationResponse>{



		Handler h = null;
		FullTitleParcel ftp = null;
		int startTime = 0;
		
		public StartTrailerOnChromeCastTask(Handler h,int startTime){
			this.h = h;
			this.startTime = startTime;
		}
		
		
		@Override
		protected DataTypes.GetStreamingAssetLocationResponse doInBackground(
				FullTitleParcel... params) {
			// Only the first parcel is used, and it is kept for building the cast metadata
			// afterwards.
			this.ftp = params[0];
			
			try {
				// Both the title and stream lookups use the cast web-service credentials rather
				// than the user's own session.
				Api orbitApi = new Api();
				DataTypes.FullTitle ft = orbitApi.getTitleData(
						OrbitManager.CCmWebServiceUserName, OrbitManager.CCmWebServicePassword)
						.getFullSummaryForChromeCast(ftp.getTitleID(), true);
				
				int bonusAssetId = 0;
				
				if ((ft != null) && (ft.ResponseCode == 0)){
					if ((ft.BonusAssets != null) && (ft.BonusAssets.length > 0)){
						// Keeps the last trailer-type asset: for assets Trailer 11, Clip 12,
						// Trailer 13 the id becomes 13. With no trailer, the id stays 0 and the
						// location is still requested for 0.
						for(int i =0 ; ft.BonusAssets.length > i ; i++){
							if(ft.BonusAssets[i].BonusType == DataTypes.BonusAssetType.Trailer){
								bonusAssetId = ft.BonusAssets[i].BonusAssetID;
							}
						}
						
						DataTypes.GetStreamingAssetLocationResponse location = orbitApi.getStream(OrbitManager.CCmWebServiceUserName,OrbitManager.CCmWebServicePassword).getBonusAssetLocation(bonusAssetId);
						
						// A null location or a nonzero response code falls through to return null,
						// as do a failed title fetch and an IOException.
						if( location != null && location.ResponseCode == 0){
							return location;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(DataTypes.GetStreamingAssetLocationResponse location) {
			
			// Casting starts only with a non-blank stream URL; otherwise the task ends without any
			// message.
			if ((location != null) && (location.StreamingAssetLocation != null) && (!location.StreamingAssetLocation.trim().equals(""))){
				
				MediaMetadata mediaMetadata =  new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
				JSONObject jo = new JSONObject();
				// A failure to add the box-art prefix is printed, and the object is still sent as
				// custom data.
				try {
				    jo.put("boxArtPrefix", ftp.getBoxartPrefix());
				} catch (Exception e) {
				    e.printStackTrace();
				}
				
				mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "trailer");
				mediaMetadata.putString(MediaMetadata.KEY_TITLE, ftp.name);
				mediaMetadata.putString(MediaMetadata.KEY_STUDIO, "");
				
				// The cast image is the box-art cache URL built from the title's box-art prefix.
				mediaMetadata.addImage(new WebImage(Uri.parse(GlobalUtils.buildBoxartCache(CinemaNowApp.getInstatnce(), ftp.getBoxartPrefix()))));
				
				MediaInfo mediaInfo =  new MediaInfo.Builder(location.StreamingAssetLocation)
				    .setCustomData(jo)
				    .setContentType("video/mp4")
				    .setMetadata(mediaMetadata)
				    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
				    .build();
				
				// Casts with the context saved by the last sign-in launch, starting at position 0.
				CinemaNowApp.getCastManager(m_context).startCastControllerActivity(m_context, mediaInfo, ftp, 0, true);
				
			}
		}

	
	
}
}
