/*
 * Fetches a title's streaming location off the UI thread and opens the cast controller for it.
 * onPreExecute may show a progress dialog. doInBackground calls the streaming API with the pass ID
 * passed as the first execute argument and stores the result in the response field. onPostExecute,
 * back on the UI thread, dismisses the dialog and then takes one of three paths. A null response
 * shows a stream-failed box, a nonzero response code shows the mapped error, and code zero builds
 * media metadata and custom JSON and starts the cast controller activity. The optional
 * OnCompleteCallBack runs only on that success path. The context is cast to Activity when an error
 * box is shown, so callers pass an Activity.
 */
package chromecast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import api.Api;
import api.DataTypes;
import api.OrbitManager;

import application.CinemaNowApp;

import com.cinemanow.R;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import db.LibraryService;

import java.io.IOException;

import org.json.JSONObject;

import rnow.FullTitleParcel;

import utilities.GlobalUtils;
import utilities.MessageBoxBuilder;

public class GetStreamingAssetForChromeCastTask extends AsyncTask<Integer,Void,Void> {
	Api api;
	/**
	 * Written by doInBackground and read by onPostExecute; it is null when the API returned
	 * nothing or an IOException was thrown.
	 */
	DataTypes.GetStreamingAssetLocationResponse response;
	/**
	 * Stays 0 when execute is called with no arguments, and that 0 is then sent as the pass ID.
	 */
	protected int passId;
	private String BOX_ART_SIZE_DEFAULT = GlobalUtils.isOlderThanHoneyComb() ? "203" : "v2_463";
	private String SUFFIX_STRING = BOX_ART_SIZE_DEFAULT + ".jpg";
	private String PREFIX_STRING = "http://cdn.boxart.example/images/boxart/" + BOX_ART_SIZE_DEFAULT + "/";
	ProgressDialog pd;
	FullTitleParcel ftp = null;
	boolean hdRights = false;
	/**
	 * Besides controlling the progress dialog, this flag also chooses the resume point: true uses
	 * the saved start time and false starts at 0.
	 */
	boolean useDialog = false;
	Context cntx = null;
	OnCompleteCallBack callBack = null;

	/**
	 * This constructor leaves callBack null, so a successful launch notifies no one.
	 */
	public GetStreamingAssetForChromeCastTask(Context cntx, FullTitleParcel ftp, boolean hdRights,boolean useDialog) {
		this.ftp = ftp;
		this.hdRights = hdRights;
		this.cntx =cntx;
		this.useDialog = useDialog;
	}

	public GetStreamingAssetForChromeCastTask(Context cntx, FullTitleParcel ftp, boolean hdRights,boolean useDialog, OnCompleteCallBack callBack) {
		this.ftp = ftp;
		this.hdRights = hdRights;
		this.cntx = cntx;
		this.callBack = callBack;
		this.useDialog = useDialog;
	}

	@Override
	public void onPreExecute()
	{
		// The dialog is shown only when it was requested, a context exists and the screen is on;
		// any failure while creating it is logged and the task continues without it.
		if(useDialog && cntx != null && GlobalUtils.isScreenOn()) {
			try
			{
				VideoCastManager.autoPlayCanceled = false;
				pd = new ProgressDialog(cntx);
				pd.setTitle(R.string.cast_loading_title);
				pd.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Void doInBackground(Integer... params) {
		try {
			// Only the first argument is read. The request uses this pass ID, while the saved
			// start time below is looked up by the parcel's PassID.
			if (params != null && params.length > 0) {
				passId = params[0];
			}

			api = OrbitManager.newApi();

			try {
				api.getUtility().setAudioDefaultProperty(DataTypes.AudioProfile.Stereo_Standard);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			DataTypes.FileProfile fileProfile = hdRights? DataTypes.FileProfile.HIGH_DEFINITION: DataTypes.FileProfile.STANDARD;
			response = api.getStream(OrbitManager.CCmWebServiceUserName, OrbitManager.CCmWebServicePassword).getStreamingAssetLocation(passId, fileProfile);
			if(useDialog) {
				ftp.setStreamStartTimeSeconds(LibraryService.getInstance().getStreamStartTimeSeconds(ftp.PassID));
			}
			else
				ftp.setStreamStartTimeSeconds(0);

			try {
				// Stops at the first product with an HD SKU type and sets hdRights; a null product
				// list is only logged.
				if (ftp.getAvailableProducts() != null) {
					for (DataTypes.Product prod : ftp.getAvailableProducts()) {
						switch (prod.SkuType) {
						case HDBuy:
						case HDDCBuy:
						case HDUVBuy:
						case HDRent:
						case HDBuyUpgrade:
						case HDNQBuyUpgrade:
						case HDUPBuyUpgrade:
						case HDUPNQBuyUpgrade:
							hdRights = true;
							break;
							default:
							}

						if (hdRights)
							break;
					}
				}
				else
				{
					Log.e("FTP NO PRODUCTS---","title name: " + ftp.name);
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			// Clearing the response here sends onPostExecute to the stream-failed dialog rather
			// than the error-code mapping.
			response = null;
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);

		try
		{
			// The dialog is dismissed only if it was created and the screen is on; if dismissing
			// throws, the dialog reference is cleared.
			if(useDialog) {
				if (pd  != null && GlobalUtils.isScreenOn()) {
					pd.dismiss();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			pd = null;
		}

		if (response != null) {
			String errorStr = null;

			// Each known code maps to a localized message; others get the generic text plus the
			// code, for example "… (999)".
			if (response.ResponseCode != 0) {
				switch (response.ResponseCode) {
				case 200:
					errorStr = cntx.getString(R.string.stream_error_invalid_token);
					break;

				case 202:
					errorStr = cntx.getString(R.string.stream_error_rights_not_found);
					break;

				case 513:
					errorStr = cntx.getString(R.string.stream_error_already_streaming);
					break;

				case 515:
					errorStr = cntx.getString(R.string.stream_error_region);
					break;

				case 516:
					errorStr = cntx.getString(R.string.stream_error_ip_restricted);
					break;

				case 517:
					errorStr = cntx.getString(R.string.stream_error_asset_not_found);
					break;

				case 520:
					errorStr = cntx.getString(R.string.stream_error_device_mismatch);
					break;

				case 521:
					errorStr = cntx.getString(R.string.stream_error_stream_ended);
					break;

				case 522:
					errorStr = cntx.getString(R.string.stream_error_invalid_pass);
					break;

				case 523:
					errorStr = cntx.getString(R.string.stream_error_invalid_user);
					break;

				case 524:
					errorStr = cntx.getString(R.string.stream_error_no_more_licenses);
					break;

				case 525:
					errorStr = cntx.getString(R.string.stream_error_instance_not_found);
					break;

				case 570:
					errorStr = cntx.getString(R.string.stream_error_account_suspended);
					break;

				default:
					errorStr = cntx.getString(R.string.stream_error_generic) + " (" + response.ResponseCode + ")";
					break;
				}

				// The error box is posted only while the activity is not finishing.
				if (cntx != null && !((Activity) cntx).isFinishing()) {
					final String msg = errorStr;
					((Activity) cntx).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The listener is empty, so OK only closes the box.
							MessageBoxBuilder errorMessage = new MessageBoxBuilder(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}, true);
							errorMessage.setMsgValues(cntx.getString(R.string.error_dialog_title), cntx.getString(R.string.label_ok), null, true, msg);
							errorMessage.create(cntx);
							errorMessage.prepare(cntx);
							errorMessage.show();

						}
					});
				}
			} else {
				// When no cast session is connected, nothing is shown and the callback is not
				// called.
				if (CinemaNowApp.getCastManager(cntx).isConnected()) {
					try {
						MediaMetadata metaData = new MediaMetadata(
								MediaMetadata.MEDIA_TYPE_MOVIE);
						metaData.putString(MediaMetadata.KEY_SUBTITLE, "");

						metaData.putString(MediaMetadata.KEY_TITLE, ftp.name);
						metaData.putString(MediaMetadata.KEY_STUDIO, "");
						JSONObject customJO = new JSONObject();
						// The JSON carries asset, stream, DRM and heartbeat details; the caption
						// location is the first closed-caption entry or an empty string when there
						// is none.
						customJO.put("assetID", response.AssetID)
								.put("passID", ftp.PassID)
								.put("boxArtPrefix", ftp.getBoxartPrefix())
								.put("streamID", response.StreamID)
								.put("dRMServerURL", response.DRMServerURL)
								.put("customData", response.CustomData)
								.put("dRMACTServerURL",
										response.DRMACKServerURL)
								.put("heartbeatURL", response.HeartbeatURL)
								.put("heartbeatPollInSeconds",
										response.HeartbeatPollInSeconds)
								.put("closeCaptionAssetLocation",
										response.AvailableClosedCaptions != null && response.AvailableClosedCaptions.length > 0 ? response.AvailableClosedCaptions[0].ClosedCaptionAssetLocation
												: "");

						metaData.addImage(new WebImage(Uri
								.parse(calcCompleteURL(ftp.getBoxartPrefix()))));

						MediaInfo.Builder mediaBuilder = new MediaInfo.Builder(
								response.StreamingAssetLocation)
								.setContentType("video/mp4")
								.setMetadata(metaData).setCustomData(customJO)
								.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);

						// The resume point is passed in milliseconds, so 125 seconds becomes
						// 125000; the final true is passed through to the cast manager's
						// startCastControllerActivity.
						CinemaNowApp.getCastManager(cntx)
								.startCastControllerActivity(
										cntx,
										mediaBuilder.build(),
										ftp,
										ftp.getStreamStartTimeSeconds() * 1000,
										true);
						// Reached only if building the media info and starting the controller did
						// not throw.
						if (callBack != null)
							callBack.onComplete();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		else {
			// A null response gets a generic cast-failure box, with no activity-finishing check.
			if (cntx != null) {
				((Activity) cntx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MessageBoxBuilder errorMessage = new MessageBoxBuilder(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}, true);
						errorMessage.setMsgValues(cntx.getString(R.string.cast_stream_failed_title), cntx.getString(R.string.label_ok), null, true, cntx.getString(R.string.cast_stream_failed_message));
						errorMessage.create(cntx);
						errorMessage.prepare(cntx);
						errorMessage.show();

					}
				});
			}
		}
	}

	/**
	 * Concatenates folder prefix, box-art prefix and size suffix, for example prefix "abc" gives
	 * ".../v2_463/abcv2_463.jpg" on newer devices.
	 */
	private String calcCompleteURL(String boxArtPrefix) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(PREFIX_STRING).append(boxArtPrefix).append(SUFFIX_STRING);
		return buffer.toString();
	}

	public interface OnCompleteCallBack {
		public void onComplete();
	}
}
