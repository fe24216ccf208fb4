/*
 * Plays a downloaded, DRM-protected title fullscreen in a VideoView and keeps its resume position.
 * onCreate reads the title's intent extras and may replace the resume time with one stored in
 * LibraryService. Each onResume rebuilds the views and controller, then loadData creates a fresh
 * WVPlayback and its settings, and then playDownloadFile starts the DRM session. The DRM event
 * listener then runs initialize, register, query, and either play or request a license and then
 * play. The position is saved every 10 seconds by a timer, and again on pause, completion and DRM
 * stop, and onPause ends the DRM session.
 */
package widevine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.VideoView;

import api.DataTypes;

import application.CinemaNowApp;

import chromecast.VideoCastConsumerImpl;

import com.google.android.gms.cast.ApplicationMetadata;
import com.ralrivel.drmapi.android.WVEvent;
import com.ralrivel.drmapi.android.WVEventListener;
import com.ralrivel.drmapi.android.WVPlayback;
import com.ralrivel.drmapi.android.WVStatus;

import content.MediaManager.DownloadItems.DownloadState;

import db.LibraryService;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import player.DownloadedPlayerUserPreferences;

import rnow.MediaManager;

import services.LocalContentItem;
import services.SubTitleHelper;
import services.Subtitles;

import tracking.GATracker;

import utilities.AppStatus;
import utilities.CommonUtility;
import utilities.Config;
import utilities.GlobalUtils;
import utilities.MessageBoxBuilder;

public class WidevineDownloadedPlayer  extends BaseActivityPlayer
{
	/**
	 * Local path of the downloaded asset, set in playDownloadFile and used for every register,
	 * query, license request and play call on the DRM object.
	 */
	private String mFilePath = null;
	/**
	 * Seconds to seek to when playback starts. It comes from the intent, can be replaced by stored
	 * values in onCreate, loadData and play, and is rewritten by getStoppTimeSeconds.
	 */
	private int mResumeSeconds = 0;
	/**
	 * Set only when the Initialized event arrives. Until then getStoppTimeSeconds does not read
	 * the video view, and saveResumeSeconds still runs if the screen is on.
	 */
	private boolean mRegistered = false;
	/**
	 * Created again in each loadData and terminated in each onPause, so every resume gets its own
	 * DRM session.
	 */
	private WVPlayback mPlaybackDRM;
	/**
	 * Map from LicenseServices.getSettings(), completed in playDownloadFile and passed to both
	 * initialize and setCredentials.
	 */
	HashMap<String, Object> settings = null;
	private Timer mTimer;
	
	private DataTypes.ClosedCaption[] arrayClosedCaption = null;
	private Subtitles subtitles = null; 
	private boolean resumeSecondsSaved;
	/**
	 * Set once the media player reports prepared, and it never goes back to false.
	 */
	private boolean playOK = false;
	private LinearLayout linearShow;
	/**
	 * True when the local item is not fully downloaded. Playback then starts at 0, and play does
	 * not raise the start point from the first stored value.
	 */
	private boolean isDownloading = false;
	private MessageBoxBuilder errorMessage = null;
	private MessageBoxBuilder mLicenseFailDialog = null;
	
	WVMediaControllerNew mMediaController;
	
	/**
	 * Pass id from the intent. It keys every LibraryService, preference and server update in this
	 * class.
	 */
	int mPassId = 0;
	
	private View loading;

	@Override
	@SuppressLint("NewApi")
	@TargetApi(11)
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content view is set, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		
		View decorView = getWindow().getDecorView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// When the system bars reappear (fullscreen flag cleared), the controller is
					// shown again, but only while the video view is visible.
					if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ) {
						if(mVideoview!=null && mVideoview.getVisibility()==View.VISIBLE)
							mMediaController.show(); 
					}
				}
			});
		}
		
		// Intent extras are read only while the screen is on. Otherwise the fields keep their
		// defaults, including a pass id of 0.
		if(GlobalUtils.isScreenOn())
		{			
			int oldPassID = PreferenceManager.getDefaultSharedPreferences(this).getInt("PassId", 0);
			mPassId = getIntent().getIntExtra("PassId", 0);
			mTitleName = getIntent().getStringExtra("titleName");
			mIsMovie = getIntent().getBooleanExtra("isMovie", false);
			mIsRental = getIntent().getBooleanExtra("isRental", false);
			mIsHD = getIntent().getBooleanExtra("isHD", false);
			mIsUV = getIntent().getBooleanExtra("isUV", false);
			mResumeSeconds = getIntent().getIntExtra("RESUME_SECONDS", 0);
			System.out.println(" 126 VV L@@K  ------------------resumetimeinseconds "+mResumeSeconds);
			System.out.println("L@@K OLD PASSID------------------------"+oldPassID);
			System.out.println("L@@K NEW PASSID------------------------"+mPassId);
			// If the pass id stored under "PassId" in the default preferences equals this one, the
			// intent's resume time is replaced. For example, both 42 means that pass's stored
			// stream start time is used.
			if(oldPassID==mPassId)
			{
				int savedResumeInSeconds = LibraryService.getInstance().getStreamStartTimeSeconds(mPassId);
				mResumeSeconds = savedResumeInSeconds;
				System.out.println("L@@K STOP TIME IN SECONDS RETRIEVED--------------------"+savedResumeInSeconds);
				System.out.println("134 VV L@@K  ------------------resumetimeinseconds "+mResumeSeconds);	
			}
			if (mIsRental)
			{
				// Opening a rental records its status with the current date formatted by
				// MediaManager.
				MediaManager.updateRentalStatus(mPassId, mIsRental, true, MediaManager.getDateFormat().format(new Date()));
			}
		}
		
		CinemaNowApp app = CinemaNowApp.getInstatnce();
		mCastManager = CinemaNowApp.getCastManager(this);
		// Cast callbacks: only a freshly launched receiver app starts casting this pass. Cast
		// availability drives the route button, and the other callbacks do nothing.
		mCastConsumer = new VideoCastConsumerImpl() {

			@Override
			public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
				if (wasLaunched) {
					startCastTask(mPassId);
				}
			}

			@Override
			public void onDataMessageReceived(String message) {

			}

			@Override
			public void onApplicationStatusChanged(String appStatus) {

			}

			@Override
			public void onVolumeChanged(double value, boolean isMute) {

			}

			@Override
			public void onApplicationDisconnected(int errorCode) {

			}

			@Override
			public void onRemoteMediaPlayerMetadataUpdated() {

			}

			@Override
			public void onRemoteMediaPlayerStatusUpdated() {

			}

			@Override
			public void onApplicationStopFailed(int errorCode) {

			}
			@Override
			public void onDataMessageSendFailed(int errorCode) {

			}
			@Override
			public void onCastAvailabilityChanged(boolean castPresent) {
				// Rentals never show the route button. Other titles show it only when a cast
				// device is present and the device is allowed to cast from the player.
				if (!mIsRental) {
					mMediaController.mediaRouteButton.setVisibility(castPresent && CommonUtility.deviceShouldAllowChromecastFromPlayer() ? View.VISIBLE : View.INVISIBLE);
				} else {
					mMediaController.mediaRouteButton.setVisibility(View.INVISIBLE);
				}
			}
		};
		
		CommonUtility.setIsPlayingDownloadedVideo(true);
	}

	/**
	 * The loading view stays visible until the prepared listener hides it.
	 */
	private void setupViews() {

		loading = findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		
		mVideoview = (VideoView) findViewById(R.id.videoView);
		
		linearShow = (LinearLayout) this.findViewById(R.id.linearShow);

	}
	
	/**
	 * A new controller is built on every resume and must follow setupViews, because it binds to
	 * mVideoview. loadData then depends on this controller existing.
	 */
	private void setListener() {
		mMediaController = new WVMediaControllerNew(WidevineDownloadedPlayer.this);
		mMediaController.setMediaPlayer(mVideoview);
		mMediaController.setAnchorView(mVideoview);
		mMediaController.setGATrackerData(mTitleName, mIsMovie, mIsRental, mIsHD, mIsUV);
		
		GATracker.getInstance().sendEvent("Video Player", "Begin Session | Local Playback", mTitleName, mIsMovie, mIsRental, mIsHD, mIsUV);
		mVideoview.setMediaController(mMediaController);
		mVideoview.setOnCompletionListener(myCompletionListener);
		mVideoview.setOnPreparedListener(myPreparedListener);
		
		if (mIsRental) {
			mMediaController.mediaRouteButton.setVisibility(View.INVISIBLE);
		}
	
	}
	
	MediaPlayer.OnPreparedListener myPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			loading.setVisibility(View.GONE);
			playOK = true;
			// Cancelling the previous timer keeps only one 10-second save task alive when the
			// player is prepared again.
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			// save the resume position every 10 seconds
			mTimer.schedule(new VideoMarkerTimerTask(), 10000L, 10000L);
			// mPaused is kept by the base class. When it is set, the prepared player is left
			// stopped.
			if(!mPaused)
			{
				mVideoview.start();
				if (mMediaController != null) {
		        	mMediaController.show();
	
		        }
				
				if(subtitles != null) {
		        		mMediaController.setSubtitles(subtitles);
		        		mMediaController.initSubtitlesTask(linearShow);
		        }
			}
		}
	};
	
	MediaPlayer.OnCompletionListener myCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// The final position is saved before the activity closes at the end of the video.
			saveResumeSeconds();
			System.out.println("EARLY FINISH CALL");
			finish();

		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		if(GlobalUtils.isScreenOn()) {
			saveResumeSeconds();
			if(isFinishing()) {
				
				System.out.println("DOWNLOAD PLAYER--------ONPAUSE ISFINISHING()");
				if(mTimer!=null) {
					mTimer.cancel();
				}
				if (mMediaController != null) {
					mMediaController.stoped();
			    }
			} 
			else {
				System.out.println("DOWNLOAD PLAYER--------ONPAUSE");
				mVideoview.pause();
			}
		}
		// onResume starts a new DRM session, so this one ends here.
		if (mPlaybackDRM != null) {
			mPlaybackDRM.terminate();
		}
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		
		setupViews();
		setListener();
		loadData(mPassId);
		
		// Registered in mDialogBuilders so the LicenseRequestFailed event can find it by index.
		// Pressing OK closes the player.
		mLicenseFailDialog = new MessageBoxBuilder(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		}, false);
		mLicenseFailDialog.setMsgValues(getString(R.string.err_network_failed_title), getString(R.string.prompt_ok), null, true, getString(R.string.str_dialog_error_tryagain), new String[0]);
		mDialogBuilders.add(mLicenseFailDialog);
		
		// Its text is filled in only when initialization fails, and the dialog is added to the
		// list at that point.
		errorMessage = new MessageBoxBuilder( new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	finish();
		    }
		}, false);
		
		CommonUtility.setIsPlayingDownloadedVideo(true);
			playDownloadFile();
	} 

	private void loadData(int passID) {
		// On an early return, mPlaybackDRM and settings keep whatever an earlier call left, and
		// may still be null.
		if (isFinishing() || !GlobalUtils.isScreenOn())
			return;
		
		LocalContentItem item = MediaManager.getLocalContent(passID);
		if (item != null) {
			if(item.mContent != null) {
				arrayClosedCaption = item.mContent.AvailableClosedCaptions;
			}
		}
		
		if (item != null) {
			String defCC_Language = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("cc_language", "english");
			// Collects each caption language for the controller. For example, captions English and
			// French give the list [English, French].
			if(arrayClosedCaption != null && arrayClosedCaption.length != 0 && Config.supportClosedCaption) {
				String[] langlist  = new String[arrayClosedCaption.length];
				boolean ishasCC = false;
				for (int i = 0; i < arrayClosedCaption.length; i++) {
					langlist[i] = arrayClosedCaption[i].Language;
					if (defCC_Language.equalsIgnoreCase(langlist[i])) {
						ishasCC = true;
					}
				}
				
		    	mMediaController.setLangList(langlist, null);
			}	
			
			
			// Subtitles are loaded from local storage only when the first caption entry has an
			// asset location.
			if(arrayClosedCaption != null && arrayClosedCaption.length != 0 && Config.supportClosedCaption && arrayClosedCaption[0].ClosedCaptionAssetLocation != null) {
				mMediaController.mHasClosedCaption = true;
				SubTitleHelper subTitleHelper = new SubTitleHelper(item.getLoalFilePath(), passID);
				subtitles = subTitleHelper.getSubTitlesFromLocal();
			}
			
			// A partly downloaded item always starts from 0 and is marked as local playback on the
			// controller.
			if (item != null && item.mDownloadState != DownloadState.DownloadComplete.ordinal()) {
				isDownloading = true;
				mResumeSeconds = 0;
		        System.out.println("256 VV L@@K  ------------------resumetimeinseconds "+mResumeSeconds);
				mMediaController.setIsLocalFilePlayer(true);
				boolean downloadOnMobileNetwork = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DownloadOnMobileNetwork", false);
			}
			
			mPlaybackDRM = new WVPlayback();
			settings = LicenseServices.getSettings();
		}
	}
	
	private void saveResumeSeconds() {
		
		// With ||, a screen that is on is enough by itself. The method runs on the timer thread,
		// the UI thread and the DRM event callback.
		if((playOK && mRegistered) || GlobalUtils.isScreenOn()) {
			resumeSecondsSaved = true;
			int stopTimeSeconds = getStoppTimeSeconds();
			System.out.println("411 L@@K STOP TIME IN SECONDS--------------------"+stopTimeSeconds+"  passID "+passID+"  mPassId "+mPassId);
			// The position is written locally first. It is also sent in the background only when
			// the app is online.
			if(stopTimeSeconds>=0)
			{
				LibraryService.getInstance().updateStreamStartTimeSeconds(mPassId, stopTimeSeconds);
				LibraryService.getInstance().updateExpiredTime(mPassId, 0);
				if(AppStatus.onlineMode())
				{
					System.out.println("418 L@@K STOP TIME IN SECONDS--------------------"+stopTimeSeconds+"  passID "+passID+"  mPassId "+mPassId);
					SendStopMessageForPassTask task = new SendStopMessageForPassTask();
					task.execute(stopTimeSeconds);
				}
			}
		}
	}
	

	
	@Override
	protected void onDestroy()
	{
		// Clears the flag set in onCreate and onResume, and stops the timer and controller in case
		// onPause did not finish the activity.
		CommonUtility.setIsPlayingDownloadedVideo(false);
		
		System.out.println("DOWNLOAD PLAYER--------ONDESTROY");	
		
		if (mTimer != null) {
			mTimer.cancel();
		}
		
		if (mMediaController != null) {
			mMediaController.stoped();
	    }
		
		super.onDestroy();

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	public void playDownloadFile() {
		// Both settings and mPlaybackDRM come from loadData, so this must follow it in onResume.
		if (isFinishing()) {
			return;
		}
		
		LocalContentItem item = MediaManager.getLocalContent(mPassId);
		if (item != null) {
			settings.put("WVDRMServer", item.mContent.PrimaryFile.LicenseURL);
			settings.put("WVLicenseTypeKey", 2);
			
			
			
			mFilePath = item.getLoalFilePath();
			if (item != null) {
				{
					mFilePath = item.getLoalFilePath();
					// Initialization is asynchronous, and its result arrives as an event in
					// wvEventListener.
					mPlaybackDRM.initialize(this, settings, wvEventListener);
				}
			}
		}
	}
	
	/**
	 * Event listener that handles license related events
	 */
	WVEventListener wvEventListener = new WVEventListener() {
		@Override
		public WVStatus onEvent(WVEvent event, HashMap<String, Object> attributes) {
			
			LicenseServices.logEvent(event, attributes);

			switch (event) {
			case InitializeFailed:
				runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						String errormsg = getString(R.string.err_network_failed_try_again);
						// Any status value in the attributes is appended to the message in
						// parentheses.
						for (Map.Entry<String, Object> entry : attributes.entrySet()) {
							if (entry.getKey().equalsIgnoreCase("WVStatusKey")) {
								errormsg += " (" + entry.getValue().toString() + ").";
							}
				        }
						
						errorMessage.setMsgValues(getString(R.string.failed), getString(R.string.prompt_ok), null, true, errormsg, new String[0]);
						
						
						mDialogBuilders.add(errorMessage);
						// showDialog takes the builder's index in mDialogBuilders, so the builder
						// is added first.
						showDialog(mDialogBuilders.indexOf(errorMessage));
					}
				});
				break;
				
			case Initialized:
				mPlaybackDRM.setCredentials(settings);
				mPlaybackDRM.registerAsset(mFilePath);
				mRegistered = true;
				break;
			case Registered:
				mPlaybackDRM.queryAssetStatus(mFilePath);
				break;
			case QueryStatus: {
				boolean hasLincense = false;
				// A license counts as present only when the status attribute is OK. Otherwise a
				// license is requested, and the flow continues at LicenseReceived.
				if (attributes.containsKey("WVStatusKey")) {
					WVStatus status = (WVStatus) attributes.get("WVStatusKey");
					if (status == WVStatus.OK) {
						hasLincense = true;
					}
				}
				if (hasLincense) {
					play();
					Long expiredTime = null;
					if (attributes.containsKey("WVLicenseDurationRemainingKey")) {
						expiredTime = (Long) attributes.get("WVLicenseDurationRemainingKey");
					}
					
					System.out.println("546 L@@K ------ERROR HERE?-------------  passID "+passID+"  mPassId "+mPassId);
					// The remaining license duration is stored one less than reported, for example
					// 3600 becomes 3599, or null when absent. The library view is then flagged for
					// refresh.
					LibraryService.getInstance().updateRentalStatus(mPassId, expiredTime == null ? null : expiredTime - 1, null, null, null, 1);
					LibraryService.shouldRefreshLibraryNavigation = true;
				} else {
					mPlaybackDRM.requestLicense(mFilePath);
				}
				break;
			}
			case LicenseReceived: {
				play();
				
				Long expiredTime = null;
				if (attributes.containsKey("WVLicenseDurationRemainingKey")) {
					expiredTime = (Long) attributes.get("WVLicenseDurationRemainingKey");
				}
				System.out.println("562 L@@K ------ERROR HERE?-------------  passID "+passID+"  mPassId "+mPassId);
				LibraryService.getInstance().updateRentalStatus(mPassId, expiredTime == null ? null : expiredTime - 1, null, null, null, 1);
				LibraryService.shouldRefreshLibraryNavigation = true;
				break;
			}
				
			case LicenseRequestFailed:
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Shows the license-failure dialog built in onResume, whose OK
								// button finishes the activity.
								showDialog(mDialogBuilders.indexOf(mLicenseFailDialog));
							}
						});
					}
				});
				break;
				
			case Stopped:
				// The lock is the listener itself, so it only serializes Stopped events from this
				// listener.
				synchronized (this) {
					saveResumeSeconds();
					System.out.println("EARLY FINISH-----------------");
				}
				break;
			}

			return null;
		}
	};
	
	/**
	 * Exceptions are caught, so one failed save does not end the Timer thread and cancel all later
	 * 10-second saves.
	 */
	class VideoMarkerTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			try
			{
				saveResumeSeconds();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns seconds to resume from, or the last mResumeSeconds before registration. Example with
	 * duration 5400: position 1200 gives 1200, position 20 gives 0, and position 5385 gives 0 (15
	 * from the end). With duration 0 and a paused position of 90000 ms, the value is zeroed and
	 * then restored to 90.
	 */
	private int getStoppTimeSeconds()
	{
		int stopTimeSeconds = -1;
		if (mRegistered)
		{
			
			int duration = mVideoview.getDuration() / 1000;
			stopTimeSeconds = mVideoview.getCurrentPosition() / 1000;
			if (mPositionWhenPaused > 0 && stopTimeSeconds == 0)
			{
				stopTimeSeconds = mPositionWhenPaused / 1000;
			}
			// less than 30 secs or within 30 secs of end, start over on next view
			if (stopTimeSeconds < 30 || duration - stopTimeSeconds < 30)
			{
				stopTimeSeconds = 0;
			}
			if (stopTimeSeconds == 0 && duration == 0 && mPositionWhenPaused != 0)
			{
				stopTimeSeconds = mPositionWhenPaused / 1000;
			}
			mResumeSeconds = stopTimeSeconds;
		}
		System.out.println("STOP TIME CALCULATED--------------------------"+stopTimeSeconds);
		// If DRM registration never happened, the previously known resume time is reported
		// instead.
		if (stopTimeSeconds == -1)
			stopTimeSeconds = mResumeSeconds;
		return stopTimeSeconds;
	}
	

	
	private void play() {
		// The DRM object returns a playable local URI, or null, in which case nothing starts.
		String localUri = mPlaybackDRM.play(mFilePath);
		if (localUri != null) {
			SharedPreferences prefs = getSharedPreferences("RESUME_SECONDS", Context.MODE_PRIVATE);
			
			String key = "" + mPassId;
			// The "RESUME_SECONDS" entry for this pass is read once and then removed, with
			// LibraryService as the fallback. For example, with mResumeSeconds 100, no entry and
			// library 300, the start is 300. If the user-preference time is 400, it wins.
			int seconds = prefs.getInt(key, 0);
			
			if (seconds == 0) {
				seconds = LibraryService.getInstance().getStreamStartTimeSeconds(mPassId);
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(key);
			editor.commit();
			
			if (seconds > mResumeSeconds && !isDownloading) {
				mResumeSeconds = seconds;
		        System.out.println("PLAY 615 VV L@@K  ------------------resumetimeinseconds "+mResumeSeconds);
			}
			// This override from DownloadedPlayerUserPreferences is applied even while the item is
			// still downloading.
			if (DownloadedPlayerUserPreferences.loadPlaybackCurrentTime(this, mPassId) > seconds) {
				mResumeSeconds = DownloadedPlayerUserPreferences.loadPlaybackCurrentTime(this, mPassId);
		        System.out.println("PLAY 620 VV L@@K  ------------------resumetimeinseconds "+mResumeSeconds);
			}
			
			// View calls are posted to the UI thread because play is reached from the DRM event
			// callback.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mVideoview.setVideoURI(Uri.parse(localUri));
					// seekTo takes milliseconds, so 300 seconds becomes 300000.
					mVideoview.seekTo(mResumeSeconds * 1000);
					System.out.println("PLAY VV L@@K  ------------------resumetimeinseconds "+mResumeSeconds);
					mVideoview.start();
					if (mMediaController != null) {
			        	mMediaController.show();
			        }
					
					if(subtitles != null && mMediaController != null) {
		        		mMediaController.setSubtitles(subtitles);
		        		mMediaController.initSubtitlesTask(linearShow);
		        }
				}
			});
		}
	}
	/**
	 * Stores the stop time in DownloadedPlayerUserPreferences, then sends it to the server for
	 * this pass. Any failure is only printed.
	 */
	class SendStopMessageForPassTask extends AsyncTask<Integer, Void, Void>
	{
		@Override
		protected Void doInBackground(Integer... params)
		{
			try
			{
				System.out.println("647 VV L@@K  ------------------resumetimeinseconds "+mResumeSeconds);
				System.out.println("652 L@@K -------------------  passID "+passID+"  mPassId "+mPassId);
				
				DownloadedPlayerUserPreferences.savePlaybackCurrentTime(WidevineDownloadedPlayer.this, mPassId, params[0]);
				getApi().getStream().updateResumeTimeForPass(mPassId, params[0]);

			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {	
		
		// Only the first back press acts, and auto-repeats are ignored. Returning false for all
		// keys leaves every key to default handling as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && e.getRepeatCount() == 0) {
			onBackPressed();
		} 

		return false;
	}
	
}
