/*
 * Fetches a title's streaming location on the IntentService worker thread and, if a cast session
 * is connected, loads that stream on the cast receiver. It handles only intents with the getCast
 * action, whose extras carry the title parcel and the HD and start-over flags. It requests the
 * asset location with a file profile chosen from the HD flag and sets the parcel's resume
 * position. On response code zero it builds movie metadata, a box-art image from calcCompleteURL
 * and a JSON payload, then calls loadMedia on the app's cast manager. Failures are caught and
 * logged, not rethrown.
 */
package chromecast;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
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

public class GetStreamingAssetForChromeCastService extends IntentService {
	/**
	 * "203" is used on devices older than Honeycomb and "v2_463" on others; it serves as both the
	 * path folder and the file-name suffix, so box-art prefix "abc" ends in
	 * "/v2_463/abcv2_463.jpg".
	 */
	private String BOX_ART_SIZE_DEFAULT = GlobalUtils.isOlderThanHoneyComb() ?"203": "v2_463";
	private String SUFFIX_STRING = BOX_ART_SIZE_DEFAULT+".jpg";
	private String PREFIX_STRING = "http://cdn.boxart.example/images/boxart/" + BOX_ART_SIZE_DEFAULT +"/";

	public GetStreamingAssetForChromeCastService() {
		super("GetStreamingAssetForChromeCastService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();

			// Any other action, a null action or a null intent falls through and does nothing; the
			// static autoPlayCanceled flag is cleared before each handled request.
			if (action != null && action.equals("com.rmh.chromecast.GetStreamingAssetForChromeCastService.getCast")) {
				VideoCastManager.autoPlayCanceled = false;
				try {
					Api api;
					DataTypes.GetStreamingAssetLocationResponse response;

					FullTitleParcel ftp = (FullTitleParcel) intent.getParcelableExtra("fullTitleParcel");
					// Both flags default to false when the extra is missing, so the request uses
					// the standard-definition profile and resumes from the saved position.
					boolean hdRights = intent.getBooleanExtra("hdRights", false);
					boolean startOver = intent.getBooleanExtra("startTitleFromStart", false);

					api = OrbitManager.newApi();

					// A failure while setting the stereo audio default is only logged; the stream
					// request still goes ahead.
					try {
						api.getUtility().setAudioDefaultProperty(DataTypes.AudioProfile.Stereo_Standard);
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					DataTypes.FileProfile fileProfile = hdRights? DataTypes.FileProfile.HIGH_DEFINITION: DataTypes.FileProfile.STANDARD;
					// The pass ID comes from the parcel; a null response skips every later step,
					// including the cast load.
					response = api.getStream(OrbitManager.CCmWebServiceUserName, OrbitManager.CCmWebServicePassword).getStreamingAssetLocation(ftp.PassID, fileProfile);

					if (response != null) {

						// Unless the caller asked to start over, the resume point is the saved
						// start time from LibraryService for this pass; it is stored in seconds
						// and converted to milliseconds at load time.
						if (!startOver) {
							ftp.setStreamStartTimeSeconds(LibraryService.getInstance().getStreamStartTimeSeconds(ftp.PassID));
						}

						else {
							ftp.setStreamStartTimeSeconds(0);
						}

						try {
							// Scans the title's products and stops at the first HD SKU type,
							// setting hdRights to true; a null product list is only logged.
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

						// A nonzero code is mapped to a localized message; an unmapped code gets
						// the generic text with the code appended, for example 999 gives "…
						// (999)".
						if (response.ResponseCode != 0) {
							String errorStr = null;

							switch (response.ResponseCode) {
								case 200:
									errorStr = getString(R.string.stream_error_invalid_token);
									break;

								case 202:
									errorStr = getString(R.string.stream_error_rights_not_found);
									break;

								case 513:
									errorStr = getString(R.string.stream_error_already_streaming);
									break;

								case 515:
									errorStr = getString(R.string.stream_error_region);
									break;

								case 516:
									errorStr = getString(R.string.stream_error_ip_restricted);
									break;

								case 517:
									errorStr = getString(R.string.stream_error_asset_not_found);
									break;

								case 520:
									errorStr = getString(R.string.stream_error_device_mismatch);
									break;

								case 521:
									errorStr = getString(R.string.stream_error_stream_ended);
									break;

								case 522:
									errorStr = getString(R.string.stream_error_invalid_pass);
									break;

								case 523:
									errorStr = getString(R.string.stream_error_invalid_user);
									break;

								case 524:
									errorStr = getString(R.string.stream_error_no_more_licenses);
									break;

								case 525:
									errorStr = getString(R.string.stream_error_instance_not_found);
									break;

								case 570:
									errorStr = getString(R.string.stream_error_account_suspended);
									break;

								default:
									errorStr = getString(R.string.stream_error_generic) + " (" + response.ResponseCode + ")";
									break;
							}

						}
						else {
							// The media is loaded only while the cast manager reports a
							// connection; otherwise the fetched location is dropped.
							if (CinemaNowApp.getCastManager(getApplicationContext()).isConnected()) {
								try {
									MediaMetadata metaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
									metaData.putString(MediaMetadata.KEY_SUBTITLE, "");

									metaData.putString(MediaMetadata.KEY_TITLE, ftp.name);
									metaData.putString(MediaMetadata.KEY_STUDIO, "");
									JSONObject customJO = new JSONObject();
									// The receiver gets the stream, DRM and heartbeat details in
									// this JSON; the caption location is the first closed-caption
									// entry, or an empty string when the array is null or empty.
									customJO.put("assetID", response.AssetID).put("passID", ftp.PassID).put("boxArtPrefix", ftp.getBoxartPrefix()).put("streamID", response.StreamID).put("dRMServerURL", response.DRMServerURL).put("customData", response.CustomData).put("dRMACTServerURL", response.DRMACKServerURL).put("heartbeatURL", response.HeartbeatURL).put("heartbeatPollInSeconds", response.HeartbeatPollInSeconds).put("closeCaptionAssetLocation", response.AvailableClosedCaptions != null && response.AvailableClosedCaptions.length > 0 ? response.AvailableClosedCaptions[0].ClosedCaptionAssetLocation : "");

									metaData.addImage(new WebImage(Uri.parse(calcCompleteURL(ftp.getBoxartPrefix()))));

									MediaInfo.Builder mediaBuilder = new MediaInfo.Builder(response.StreamingAssetLocation).setContentType("video/mp4").setMetadata(metaData).setCustomData(customJO).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
									MediaInfo mSelectedMedia = mediaBuilder.build();

									try {
										// Passes autoplay as true and converts the resume point to
										// milliseconds, so 90 seconds becomes 90000; a load
										// failure is logged under the chromecast-autoplay tag.
										CinemaNowApp.getCastManager(getApplicationContext()).loadMedia(mSelectedMedia, true, ftp.getStreamStartTimeSeconds() * 1000, customJO);
										CinemaNowApp.getCastManager(getApplicationContext()).onRemoteMediaPlayerMetadataUpdated();
									}
									catch (Exception e) {
										LogUtils.LOGE("chromecast-autoplay", "Failed to get playback and media information", e);
									}

								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				catch (IOException e) {
					// An IOException from the streaming API ends the request after the stack trace
					// is printed.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Joins the size folder prefix, the title's box-art prefix and the size-plus-".jpg" suffix
	 * with no separator between the last two.
	 */
	private String calcCompleteURL(String boxArtPrefix) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(PREFIX_STRING ).append(boxArtPrefix).append(SUFFIX_STRING);
		return buffer.toString();
	}
}
