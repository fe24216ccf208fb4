/*
 * Hosts full-screen video playback and can hand a purchased title off to a Cast receiver. The
 * lifecycle methods save the playback position in mPositionWhenPaused on pause and restore it on
 * resume, while ScreenStateReceiver tracks whether the screen is on so a screen-off pause is not
 * treated as a user pause. startCastTask runs GetStreamingAssetLocationForChromecastTask, which
 * fetches stream and library data off the UI thread and then either shows an error dialog or
 * starts the cast controller. onResume must run before onPause, because onResume is what assigns
 * mCastManager.
 */
package widevine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import api.Api;
import api.DataTypes;
import api.OrbitManager;

import application.CinemaNowApp;

import chromecast.VideoCastConsumerImpl;
import chromecast.VideoCastManager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import db.LibraryService;

import java.io.IOException;

import org.json.JSONObject;

import rnow.BaseActivityOriginal;
import rnow.FullTitleParcel;

import utilities.GlobalUtils;
import utilities.MessageBoxBuilder;

public class BaseActivityPlayer extends BaseActivityOriginal {
	protected boolean mIsHD;

	protected boolean mIsMovie;
	protected boolean mIsRental;
	protected boolean mIsUV;
	protected VideoView mVideoview;
	protected String mTitleName;
	/**
	 * -1 means no saved position; the resume path and ScreenStateReceiver only seek when this is
	 * zero or more.
	 */
	protected int mPositionWhenPaused = -1;
	protected boolean mStartWhenPrepared;
	protected boolean mPaused = false;
	
	/**
	 * Cleared by ScreenStateReceiver on screen-off, so onPause and onResume skip their position
	 * handling while the display is dark.
	 */
	protected boolean isScreenOn = true;
	protected ScreenStateReceiver screenStateReceiver = null;
	GetStreamingAssetLocationForChromecastTask startCastTask = null;
	
	public VideoCastManager mCastManager;
	public VideoCastConsumerImpl mCastConsumer;
	public int passID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getSupportActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The receiver listens for screen-off, screen-on and user-present broadcasts, and
		// onDestroy unregisters it.
		screenStateReceiver = new ScreenStateReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenStateReceiver, filter);
		enableFullScreen(true);

	}

	@Override
	protected void onPause() {
		// When the screen is off, position saving is skipped; ScreenStateReceiver resumes playback
		// from mPositionWhenPaused once the screen comes back.
		if (isScreenOn) {
			mPositionWhenPaused = mVideoview.getCurrentPosition();
			mPaused = true;
			// A position of 0 counts as playing, so a video paused before it started still gets
			// mStartWhenPrepared set to true.
			if ((mVideoview.isPlaying() || mPositionWhenPaused == 0) ) {
				mVideoview.pause();
				mStartWhenPrepared = true;
			} else {
				mStartWhenPrepared = false;
			}
		}

		// mCastManager is assigned in onResume, which always runs before this method.
		mCastManager.removeVideoCastConsumer(mCastConsumer);
		mCastManager.decrementUiCounter();
		super.onPause();
	}

	@Override
	protected void onResume() {

		if (mPaused && isScreenOn) {
			mPaused = false;
			mVideoview.resume();
			// Shows the progress bar and seeks back only if resume() did not return to the saved
			// spot. Resetting the position to -1 afterwards stops ScreenStateReceiver from seeking
			// there a second time.
			if (mVideoview.getCurrentPosition() != mPositionWhenPaused) {
				findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
				if (mPositionWhenPaused >= 0) {
					mVideoview.seekTo(mPositionWhenPaused);
					mPositionWhenPaused = -1;
				}
			}
		}
		mCastManager = CinemaNowApp.getCastManager(this);
		mCastManager.addVideoCastConsumer(mCastConsumer);
		mCastManager.incrementUiCounter();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (screenStateReceiver != null)
			try {
				unregisterReceiver(screenStateReceiver);
			} catch (IllegalArgumentException e) {
				if (e.getMessage().contains("Receiver not registered")) {
					// Ignore this exception. This is exactly what is desired
				} else {
					// unexpected, re-throw
					throw e;
				}
			}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only request code 151 is handled, and it closes this activity; every other result is
		// ignored.
		switch (requestCode) {
		case 151:
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the menu key keeps the base class from opening a menu during playback.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hiding saves the current position before making the view invisible. Showing seeks back to
	 * that position, makes the view visible on the next pass of the message loop, and hides the
	 * progress bar 2000 ms later.
	 */
	public void setVideoViewHidden(boolean _hide) {
		if (_hide) {
			mPositionWhenPaused = mVideoview.getCurrentPosition();
			mVideoview.setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
			mVideoview.seekTo(mPositionWhenPaused);
			Handler myHandler = new Handler();
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					mVideoview.setVisibility(View.VISIBLE);
				}
			});
			myHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The progress bar is looked up again because the view may be gone by the time
					// the delayed task runs.
					if (findViewById(R.id.progress_bar) != null)
						findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
				}
			}, 2000);

		}

	}

	@SuppressLint("NewApi")
	public void enableFullScreen(boolean _enable) {
		// The layout flags are always set, so content stays laid out behind the system bars. When
		// _enable is true, the hide flags are added to actually hide the navigation and status
		// bars.
		int visibility = 0 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		if (_enable) {
			visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// The flags are applied only when the video view exists and is visible, and only after
			// a 1000 ms delay.
			if (mVideoview != null
					&& mVideoview.getVisibility() == View.VISIBLE) {
				Handler myHandler = new Handler();
				final int vis = visibility;
				myHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getWindow().getDecorView().setSystemUiVisibility(vis);

					}
				}, 1000);
			}

		}

	}

	class ScreenStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen-off just clears the flag. Screen-on or user-present sets it again and
			// restarts playback from the saved position, but only if one was recorded and the
			// video view is on screen.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				if (isScreenOn) {
					isScreenOn = false;
				}
			} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)
					|| intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				isScreenOn = true;
				if (mPositionWhenPaused >= 0 && mVideoview.isShown()) {
					mVideoview.seekTo(mPositionWhenPaused);
					mVideoview.start();
				}
			}
		}
	}

	class GetStreamingAssetLocationForChromecastTask extends
			AsyncTask<Integer, Void, Void> {
		protected int passId;
		DataTypes.GetStreamingAssetLocationResponse response;
		Api api;
		/**
		 * The box-art size folder depends on the OS level. Both the URL prefix and the file suffix
		 * embed it, so calcCompleteURL builds a path that repeats the size.
		 */
		private String BOX_ART_SIZE_DEFAULT = (GlobalUtils
				.isOlderThanHoneyComb()) ? "203" : "v2_463";
		private String SUFFIX_STRING = BOX_ART_SIZE_DEFAULT + ".jpg";
		private String PREFIX_STRING = "http://cache.boxart.example/images/boxart/"
				+ BOX_ART_SIZE_DEFAULT + "/";
		FullTitleParcel ftp = null;

		@Override
		protected Void doInBackground(Integer... params) {

			try {
				if (params != null && params.length > 0) {
					passId = params[0];
				}
				api = OrbitManager.newApi();
				// Casting always requests the standard file profile, whatever the HD flag of the
				// activity says.
				DataTypes.FileProfile fileProfile = DataTypes.FileProfile.STANDARD;

				response = api.getStream(
						OrbitManager.CCmWebServiceUserName,
						OrbitManager.CCmWebServicePassword)
						.getStreamingAssetLocation(passId, fileProfile);
				ftp = new FullTitleParcel(api.getLibrary().getPurchasedTitle(params[0], LibraryService.getInstance().getOnlineLibraryCacheByPassId(params[0]).TitleID));
				ftp
						.setStreamStartTimeSeconds(LibraryService.getInstance()
								.getStreamStartTimeSeconds(ftp.PassID));
			} catch (IOException e) {
				response = null;
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			String errorStr;
			if (response != null) {

				// A non-zero code is an error. Known codes map to specific message strings; any
				// other code, for example 999, shows the generic message followed by " (999)".
				if (response.ResponseCode != 0) {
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
						errorStr = getString(R.string.stream_error_generic) + " ("
								+ response.ResponseCode + ")";
						break;
					}
					// The dialog is skipped while the activity is finishing, since it would have
					// no window to attach to.
					if (!isFinishing()) {
						final String msg = errorStr;
						BaseActivityPlayer.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								MessageBoxBuilder errorMessage = new MessageBoxBuilder(
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}, true);
								errorMessage
										.setMsgValues(
												BaseActivityPlayer.this
														.getString(R.string.error_dialog_title),
												BaseActivityPlayer.this
														.getString(R.string.label_ok),
												null, true, msg,
												new String[] {});

								errorMessage
										.create(BaseActivityPlayer.this);
								errorMessage
										.prepare(BaseActivityPlayer.this);
								errorMessage.show();
							}
						});
					}
				} else // success
				{

					// A successful response is cast only while the cast manager is connected;
					// otherwise nothing happens.
					if (CinemaNowApp.getCastManager(
							BaseActivityPlayer.this).isConnected()) {
						try {

							MediaMetadata metaData = new MediaMetadata(
									MediaMetadata.MEDIA_TYPE_MOVIE);
							metaData.putString(
									MediaMetadata.KEY_SUBTITLE, "");
							metaData.putString(
									MediaMetadata.KEY_TITLE,
									ftp.name);
							metaData.putString(
									MediaMetadata.KEY_STUDIO, "");
							// The custom JSON carries the DRM and heartbeat details the receiver
							// needs. Only the first closed-caption location is sent, and an empty
							// string is sent when none are available.
							JSONObject customJO = new JSONObject();
							customJO.put("assetID",
									response.AssetID)
									.put("passID", ftp.PassID)
									.put("streamID",
											response.StreamID)
									.put("dRMServerURL",
											response.DRMServerURL)
									.put("customData",
											response.CustomData)
									.put("dRMACTServerURL",
											response.DRMACKServerURL)
									.put("heartbeatURL",
											response.HeartbeatURL)
									.put("boxArtPrefix",
											ftp.getBoxartPrefix())
									.put("heartbeatPollInSeconds",
											response.HeartbeatPollInSeconds)
									.put("closeCaptionAssetLocation",
											(response.AvailableClosedCaptions != null && response.AvailableClosedCaptions.length > 0) ? response.AvailableClosedCaptions[0].ClosedCaptionAssetLocation
													: "");
							metaData.addImage(new WebImage(Uri
									.parse(calcCompleteURL(ftp.getBoxartPrefix()))));

							MediaInfo.Builder mediaBuilder = new MediaInfo.Builder(
									response.StreamingAssetLocation)
									.setContentType("video/mp4")
									.setMetadata(metaData).setCustomData(customJO).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
							// The stored start time is in seconds and the cast controller takes
							// milliseconds, so a saved 90 s becomes 90000.
							CinemaNowApp.getCastManager(
									BaseActivityPlayer.this)
									.startCastControllerActivity(
											BaseActivityPlayer.this,
											mediaBuilder.build(),
											ftp,
											ftp.getStreamStartTimeSeconds() * 1000, true);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		}

		/**
		 * For a box-art prefix "abc" on a newer device, the result is PREFIX_STRING followed by
		 * "abc" and "v2_463.jpg".
		 */
		private String calcCompleteURL(String boxArtPrefix) {
			StringBuilder buffer = new StringBuilder();
			buffer.append(PREFIX_STRING).append(boxArtPrefix)
					.append(SUFFIX_STRING);
			return buffer.toString();
		}
	}

	/**
	 * A new task starts only when none exists or the previous one has finished. A call made while
	 * a task is pending or running is dropped, and its passID is lost.
	 */
	public void startCastTask(int passID) {
		try {
		if (startCastTask == null) {
			startCastTask = new GetStreamingAssetLocationForChromecastTask();
			startCastTask.execute(passID);
		} else if (startCastTask.getStatus() == AsyncTask.Status.FINISHED) {
			startCastTask = new GetStreamingAssetLocationForChromecastTask();
			startCastTask.execute(passID);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
