/*
 * Plays a DRM-protected stream for one pass and records where the viewer stopped. onCreate reads
 * the pass data, pauses any running download, builds the views and controller, then runs
 * GetStreamingAssetLocationTask. Its response supplies the stream URL, license server, heartbeat
 * period, custom data and start position, and it then opens either the DrmManagerClient path
 * (playNewWidevine, API 12 and up) or the WVPlayback event chain (playOldWidevine). Both paths end
 * in play, and once the VideoView is prepared a watchdog timer, a heartbeat timer and, for
 * episodes, an auto-play poll run. Fields such as lastKnownPosition, mRegistered, playOK and
 * mRemainSeconds are shared between DRM callbacks, timer threads and lifecycle methods, so any UI
 * work from those threads goes through runOnUiThread.
 */
package widevine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import api.DataTypes;
import api.OrbitManager;

import application.CinemaNowApp;

import autoplay.AutoPlayService;
import autoplay.AutoPlayUtil;

import chromecast.VideoCastConsumerImpl;

import com.google.android.gms.cast.ApplicationMetadata;
import com.ralrivel.drmapi.android.WVEvent;
import com.ralrivel.drmapi.android.WVEventListener;
import com.ralrivel.drmapi.android.WVPlayback;
import com.ralrivel.drmapi.android.WVStatus;

import db.LibraryCacheNew;
import db.LibraryService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rnow.MediaManager;

import services.SaxReadXml;
import services.Subtitles;

import tracking.GATracker;

import utilities.AppStatus;
import utilities.BackgroundTask;
import utilities.CommonUtility;
import utilities.Config;
import utilities.GlobalUtils;
import utilities.MessageBoxBuilder;

/**
 * Extends BaseActivityPlayer, which supplies the fields used here but not declared in this class:
 * passID, mTitleName, the mIs* flags, mVideoview, mDialogBuilders, mCastManager, mCastConsumer,
 * mPositionWhenPaused, isScreenOn and mPaused.
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class WidevineStreamPlayer extends BaseActivityPlayer
{ 
	/**
	 * Chooses loadLastStreamingAssetLocationForPass over getStreamingAssetLocation when the stream
	 * location is fetched, and is kept across activity recreation.
	 */
	private boolean IsResume = false;
	
	/**
	 * Playback position in milliseconds. It is seeded from the server's StartTimeSeconds, advanced
	 * by WVPlayback events and the watchdog, and used as the restart point and as a fallback stop
	 * time.
	 */
	private int lastKnownPosition; 
	
	/**
	 * Stream ID from the server response, sent in both DRM paths and with the stop message; while
	 * it is null, no stop message is sent.
	 */
	private String streamID = null;
	/**
	 * Heartbeat period in seconds; the default of 10 is replaced by HeartbeatPollInSeconds from
	 * the server response.
	 */
	private int mInterval = 10;
	/**
	 * Watchdog timer started in onPrepared and cancelled when playback stops or the activity
	 * finishes.
	 */
	private Timer mDelayTimer;
	/**
	 * One-shot 30-second timer armed after a non-OK WVPlayback stop; onPrepared cancels it, and if
	 * it fires first an error dialog is shown.
	 */
	private Timer mRestartTimer;
	private SendHeartBeatTask mHeartBeatTask = null;
	/**
	 * WVPlayback client, used only when useNewVideoPlayer is false.
	 */
	private WVPlayback mPlaybackDRM; 
	/**
	 * Framework DRM client, used only when useNewVideoPlayer is true.
	 */
	private DrmManagerClient mDrmManager;
	private WVMediaControllerNew mMediaController;
	/**
	 * Opaque string from the server, wrapped in CDATA and sent with each heartbeat and the
	 * key-server acknowledgement.
	 */
	private String mCustomData = "";
	/**
	 * Pass whose download pauseDownloading stopped; 0 means none, and only a non-zero value is
	 * restarted in onDestroy.
	 */
	private int mDownloadingPassID = 0;
	private String streamUrl = "";
	private String serverUrl = "";
	/**
	 * Set once WVPlayback reports Initialized or the player is prepared; both saveResumeSeconds
	 * and getStoppTimeSeconds do nothing useful until it is true.
	 */
	private boolean mRegistered = false; 
	/**
	 * onBackPressed acts only while this is true; every assignment in this class sets it to true.
	 */
	private boolean okToExit;
	/**
	 * True from API 12 (HONEYCOMB_MR1) up; selects the DRM path, the file profile, the URL scheme
	 * rewrite and whether WVPlayback is torn down.
	 */
	private boolean useNewVideoPlayer;
	private GetXMLByLocation getXMLTask;
	private DataTypes.ClosedCaption[] arrayClosedCaption = null;
	/**
	 * Bundle key used both to store and to read the caption location; GetXMLByLocation reads it by
	 * the literal string, which equals this value.
	 */
	private final String SMPTETT_FILENAME = "SMPTETT_FILENAME";
	private Subtitles subtitles=null;
	/**
	 * True after onPrepared and false again after a player error; together with mRegistered it
	 * gates saveResumeSeconds.
	 */
	private boolean playOK = false;
	private View loading;
	private LinearLayout linearShow;
	/**
	 * Shared dialog builders, registered in mDialogBuilders and shown by their index there;
	 * errorMessage gets new text before each show.
	 */
	private MessageBoxBuilder requestLicenseFailedMessage = null;
	private MessageBoxBuilder errorMessage = null;
	
	/**
	 * Static watchdog tick counter, shared by all instances; every fifth tick saves the resume
	 * point on the new player.
	 */
	private static int pulseCounter = 0;
	
	
	public WidevineStreamPlayer()
	{
		super();
	}

	private boolean resumeSecondsSaved = false;
	
	/**
	 * Order matters here: the window feature is requested before content is set, setupViews finds
	 * the views that setListener binds to the controller, and playStream runs last because its
	 * result uses mMediaController.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		CinemaNowApp.getInstatnce();
		mCastManager=CinemaNowApp.getCastManager(this);
		// Cast callbacks: a newly launched receiver is handed the current pass through
		// startCastTask, and the controller's route button shows only when a cast device is
		// present and the device allows casting from the player.
		mCastConsumer = new VideoCastConsumerImpl() {
		        @Override
		        public void onApplicationConnected(ApplicationMetadata appMetadata,
		                String sessionId, boolean wasLaunched) {
		        	System.out.println("L@@K WidevineStreamPlayer onApplicationConnected------------------------ wasLaunched:"+wasLaunched);
		        	if(wasLaunched)
		        		startCastTask(passID);
		        }

		        @Override
		        public void onCastAvailabilityChanged(boolean castPresent) {
		            mMediaController.mediaRouteButton.setVisibility(castPresent&&CommonUtility.deviceShouldAllowChromecastFromPlayer()?View.VISIBLE:View.INVISIBLE);
		        }

		        @Override
				public void onApplicationStatusChanged(String appStatus) {
		        	   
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
				public void onVolumeChanged(double value, boolean isMute) {  
				}

				@Override
				public void onApplicationStopFailed(int errorCode) { 
				}

				@Override
				public void onDataMessageSendFailed(int errorCode) { 
				}

				@Override
				public void onDataMessageReceived(String message) { 
				}
		    };
		
		
		this.setContentView(R.layout.activity_stream_player);
		  
		//Get Bundle data
		if(savedInstanceState != null)
		{			
			passID = savedInstanceState.getInt("PassID");
			mTitleName=savedInstanceState.getString("titleName");
			mIsMovie = savedInstanceState.getBoolean("isMovie");
			mIsRental=savedInstanceState.getBoolean("isRental");
			mIsHD=savedInstanceState.getBoolean("isHD");
			mIsUV=savedInstanceState.getBoolean("isUV");
			IsResume=savedInstanceState.getBoolean("IsResume");
			mRemainSeconds=savedInstanceState.getLong("RemainHour");
			mRemainginLicenses=savedInstanceState.getInt("REMAINING_LICENSES");
			if(!mIsMovie)
				setUpAutoPlayTask();
		}
		else
		{
			Intent intent = getIntent();
			passID= intent.getIntExtra("PassID", 0);
			mTitleName=getIntent().getStringExtra("titleName"); 
			mIsMovie =getIntent().getBooleanExtra("isMovie", false);
			mIsRental=getIntent().getBooleanExtra("isRental", false);
			mIsHD=getIntent().getBooleanExtra("isHD", false);
			mIsUV=getIntent().getBooleanExtra("isUV", false);
	        IsResume= intent.getBooleanExtra("IsResume", false);
	        mRemainSeconds = intent.getIntExtra("RemainHour",0);
			mRemainginLicenses=intent.getIntExtra("REMAINING_LICENSES", 0);
		}
		
		// Rentals are marked played as soon as the player opens, before any stream location is
		// fetched.
		if (mIsRental)
		{ 
			LibraryService.getInstance().updateIsPlayed(passID); 
		}
		
		// License failure dialog; its OK button finishes the activity. It is registered in
		// mDialogBuilders so that showDialog can find it by index.
		requestLicenseFailedMessage = new MessageBoxBuilder(new DialogInterface.OnClickListener() { 
			
			@Override
			public void onClick(DialogInterface arg0, int whichButton)
			{ 
				finish();
			}
			
		},false);

		requestLicenseFailedMessage.setMsgValues(getString(R.string.store_error_title),
											     getString(R.string.label_ok), 
											     null,
											     true,
											     getString(R.string.license_request_failed),
											     new String[]{});
		
		mDialogBuilders.add(requestLicenseFailedMessage);
		 
		// General error dialog whose text is set at each use; pressing OK finishes the activity.
		errorMessage = new MessageBoxBuilder(new DialogInterface.OnClickListener() { 
			
			@Override
			public void onClick(DialogInterface arg0, int whichButton)
			{ 
				finish();
			}
			
		},false);
		 
		// API 12 and later use the framework DRM client; older devices fall back to WVPlayback
		// with a portable profile.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR1) 
		{ 
			useNewVideoPlayer = false; 
		} 
		else 
		{ 
			useNewVideoPlayer = true; 
		} 
		
		okToExit = true;

		setupViews();
		
		setListener(); 
		
		// Stops any active download for the length of the stream; onDestroy restarts the same
		// pass.
		pauseDownloading();
		
		// A pass ID of 0 means none was passed in, so nothing is fetched and the loading spinner
		// stays visible.
		if ( this.passID != 0)
		{ 
			playStream(this.passID); 
		}
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			// When the fullscreen flag clears, meaning the system bars came back while the video
			// is visible, the controller is shown with them.
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if((visibility&View.SYSTEM_UI_FLAG_FULLSCREEN)==0) {
						if(mVideoview!=null&&mVideoview.getVisibility()==View.VISIBLE) {
							mMediaController.show();
						}
					}
				}

			});
		}
			

	}
	
	
	
	/**
	 * Writes only IsResume, PassID and RemainHour; the restore branch in onCreate also reads
	 * titleName, the mIs* flags and REMAINING_LICENSES.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("IsResume", IsResume);
		outState.putInt("PassID",passID);
		outState.putLong("RemainHour", mRemainSeconds);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume()
	{ 
		super.onResume(); 
	} 
	
	/**
	 * Remembers which pass was downloading so resumeDownloading can restart that same pass later.
	 */
	private void pauseDownloading() 
	{ 
		mDownloadingPassID = rnow.MediaManager.getCurrDownloading();
		
		if ( mDownloadingPassID != 0)
		{ 
			rnow.MediaManager.stopDownload(); 
		}
	} 
	
	private void resumeDownloading() 
	{
		if (mDownloadingPassID != 0)
		{
			rnow.MediaManager.startDownload(mDownloadingPassID); 
		}
	} 
		
	/**
	 * Builds the controller on the VideoView found in setupViews, logs the session start, then
	 * attaches the completion, prepared and error listeners.
	 */
	private void setListener()
	{
		IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
		
		mMediaController = new WVMediaControllerNew(this);
		mMediaController.setMediaPlayer(mVideoview);
		mMediaController.setAnchorView(mVideoview);
		mMediaController.setGATrackerData(mTitleName, mIsMovie, mIsRental, mIsHD, mIsUV);
		// The controller starts in restarting mode; onPrepared and the watchdog switch it off once
		// frames advance.
		mMediaController.setRestarting(true);
		mMediaController.setAutoPlayDialog(autoPlayDialog);
		
		GATracker.getInstance().sendEvent("Video Player","Begin Session | Streaming", mTitleName, mIsMovie, mIsRental, mIsHD, mIsUV);
		
		mVideoview = (VideoView)findViewById(R.id.videoview);
		mVideoview.setMediaController(mMediaController);
		mVideoview.setOnCompletionListener(myCompletionListener);
		mVideoview.setOnPreparedListener(myPreparedListener);
		mVideoview.setOnErrorListener(playErrror);
		
	}
	
    /**
     * Event-driven WVPlayback chain: initialize, then Initialized sets credentials and registers
     * the asset, Registered requests the license, and LicenseReceived starts play. Stopped or
     * Terminated with a non-OK status replays from the last position. Events may arrive off the UI
     * thread, so dialogs are posted with runOnUiThread.
     */
    public void playOldWidevine()
    { 
    	
		mPlaybackDRM = new WVPlayback();
		
		// The same settings map, extended with license type, server, stream ID and loopback flag,
		// is reused for setCredentials on Initialized.
		HashMap<String,Object> settings = LicenseServices.getSettings();	    
	    
	    settings.put("WVLicenseTypeKey", 1);
	    settings.put("WVDRMServer", serverUrl);
	    settings.put("WVStreamIDKey", streamID);
	    settings.put("WVUseEncryptedLoopback", 0);

		mPlaybackDRM.initialize(this,settings, new WVEventListener() {

			@Override
			public WVStatus onEvent(final WVEvent eventType, final HashMap<String, Object> eventData) {
			

				try
                {
	                // Each event refreshes the position only if it moved forward and is before the
	                // end. For example, a last value of 60000 with current 65000 and duration
	                // 1200000 becomes 65000; any exception resets it to 0, so a restart begins at
	                // the start.
	                if ((mVideoview != null) && ((lastKnownPosition < mVideoview.getCurrentPosition()) &&
	                		((mVideoview.getCurrentPosition() < mVideoview.getDuration()))))
	                {
	                	
	                	lastKnownPosition = mVideoview.getCurrentPosition(); 
	                }
                }
                catch(Exception ex)
                {
                	ex.printStackTrace();
                	
                	lastKnownPosition = 0;
                } 
				
				LicenseServices.logEvent(eventType, eventData);
				
				switch(eventType) 
				{
				
					case InitializeFailed:  
						{
							runOnUiThread(new Runnable()
							{
			 
								@Override
								public void run()
								{ 
									// Appends the WVStatusKey value to the generic message, for
									// example "... (code)."
									String errormsg = getString(R.string.stream_error_generic);
									for (Map.Entry<String, Object> entry : eventData.entrySet())
									{	  
										if ( entry.getKey().equalsIgnoreCase("WVStatusKey"))
										{
											errormsg+=" ("+entry.getValue().toString()+").";
										}
									} 
									errorMessage.setMsgValues(getString(R.string.error_dialog_title), getString(R.string.label_ok), null, true, errormsg, new String[] {}); 
									
									mDialogBuilders.add(errorMessage);
									showDialog(mDialogBuilders.indexOf(errorMessage));
								}
								
							});
							break; 
						}
					
					case Initialized: 
						{   
							
							// mRegistered is set before the license arrives so that
							// getStoppTimeSeconds later unregisters this asset.
							mPlaybackDRM.setCredentials(settings);
							mPlaybackDRM.registerAsset(streamUrl); 
							mRegistered = true;
							break; 
						} 
						
					case Registered: 
						{   
							mPlaybackDRM.requestLicense(streamUrl);
							break; 
						}  

					case LicenseReceived:
					{  
						// A positive position, for example one seeded from StartTimeSeconds,
						// selects the overload that seeks after starting.
						if (lastKnownPosition > 0)
						{
							play(streamUrl,lastKnownPosition);
						}
						else
						{
							play(streamUrl);
						} 
						
						// Rental time left is recorded one second short: a known mRemainSeconds of
						// 3600 stores 3599; otherwise the license's remaining duration minus one
						// is stored, or null when the event lacks that key.
						Long expiredTime = null;
						if (eventData.containsKey("WVLicenseDurationRemainingKey"))
						{
							expiredTime = ((Long) eventData.get("WVLicenseDurationRemainingKey")); 
		                } 
						
						if ( mRemainSeconds > 0 )
						{
							LibraryService.getInstance().updateRentalStatus(passID, mRemainSeconds - 1, null, null, null, 1);
						}
						else
						{
							LibraryService.getInstance().updateRentalStatus(passID, expiredTime == null ? null : expiredTime - 1, null, null, null, 1);
						} 
						
						// Flags the library screen for refresh and acknowledges the key server
						// with the custom data on a background task.
						LibraryService.shouldRefreshLibraryNavigation = true;
						new SendStreamServerAcktTask().execute(mCustomData); 
							
						break; 
					} 
					
					// Unregistered follows unregisterAsset in getStoppTimeSeconds; it records the
					// result and resume point, then closes the player.
					case Unregistered:
						{   
							setResultData(passID, 1, lastKnownPosition);
							saveResumeSeconds();
							finish();
							break; 
						}
					
					// A play failure stops WVPlayback and the heartbeat; no dialog is shown for it
					// here.
					case PlayFailed: 
						{
							mPlaybackDRM.stop();
							stopHeartbeat();
							break; 
						}
					
					// Shown only while the activity is not finishing; the no-more-licenses text is
					// formatted with 0.
					case LicenseRequestFailed: 
						{
							if (!isFinishing())
							{
								runOnUiThread(new Runnable() { 
									
									@Override
									public void run()
									{ 
										try 
										{
											requestLicenseFailedMessage.setMsgValues(getString(R.string.store_error_title),
																					 getString(R.string.label_ok), 
																					 null,
																					 true,
																					 getString(R.string.stream_error_no_more_licenses, 0),
																					 new String[]{});
											mDialogBuilders.add(requestLicenseFailedMessage);
											showDialog(mDialogBuilders.indexOf(requestLicenseFailedMessage)); 
											
										} 
										catch (Exception e) 
										{ 
											e.printStackTrace(); 
										}
									}
								});
							} 
							break; 
						} 
						
					// An OK status is a normal end: save the position and finish. Any other status
					// arms the 30-second restart timer, shows the spinner and replays from
					// lastKnownPosition; onPrepared cancels the timer if the replay succeeds.
					case Terminated:
					case Stopped: 
						{  
							if (mDelayTimer != null)
							 {
								 mDelayTimer.cancel();
							 }
							okToExit = true;
							mMediaController.setRestarting(true);
							
							// Status lookup matches WVStatusKey case-insensitively; null when the
							// key is absent.
							String status=getStatusKey(eventData);
				            
				            if (status!=null && "OK".equals(status))
				            { 
				            	setResultData(passID, 1, lastKnownPosition);
								saveResumeSeconds();
								finish();
				            }
							else { 
								if(mRestartTimer!=null)
									mRestartTimer.cancel();
								mRestartTimer = new Timer();
				            	mRestartTimer.schedule(new VideoPlaybackRestartTask(),30000);
				            	runOnUiThread(new Runnable() { 
									
									@Override
									public void run()
									{ 
										loading.setVisibility(View.VISIBLE);
									}});
				            	if (lastKnownPosition > 0)
								{
									play(streamUrl,lastKnownPosition);
								}
								else
								{
									play(streamUrl);
								}// if other error then try to restarting 
							}
							break; 
						} 
						
					default:
						break;
				} 
				// The listener returns no status to WVPlayback for every event.
				return null; 
			}

		}); 
    }
    
    /**
     * Framework DRM path: acquireRights is asynchronous, and TYPE_DRM_INFO_PROCESSED starts
     * playback while the error listener reports failures.
     */
    @SuppressLint("NewApi")
	@TargetApi(12)
	public void playNewWidevine()
    {
    	mDrmManager= new DrmManagerClient(getApplicationContext());
    	mDrmManager.setOnInfoListener(new DrmManagerClient.OnInfoListener() {
    		
    		@Override
    		public void onInfo(DrmManagerClient client, DrmInfoEvent event)
    		{
				switch (event.getType())
				{
					case DrmInfoEvent.TYPE_RIGHTS_INSTALLED:
					break;
				}
				
			} 
		});

    	mDrmManager.setOnEventListener(new DrmManagerClient.OnEventListener() {
    		
    		@Override
    		public void onEvent(DrmManagerClient client, DrmEvent event)
    		{ 
    			switch (event.getType())
    			{
    				
    				// Once rights are processed: a rental with licenses left stores "0" remaining
    				// licenses, mRemainSeconds drops by one (for example 120 becomes 119), the
    				// status is saved, the server is acknowledged and play starts with that value
    				// as its start point.
    				case DrmEvent.TYPE_DRM_INFO_PROCESSED:
	    			{
	    				String stringRemainingLicenses=null;
	    				if ( mIsRental && mRemainginLicenses > 0)
	    				{
	    					stringRemainingLicenses="0";
	    				}
	    				
	    				if ( mRemainSeconds > 0 )
	    				{
	    					mRemainSeconds--; 
	    				}
	    					
	    				LibraryService.getInstance().updateRentalStatus(passID, mRemainSeconds, null, null, stringRemainingLicenses, 1);
 
						new SendStreamServerAcktTask().execute(mCustomData);
	    				    				
	    				play(streamUrl,(int)mRemainSeconds);
	    				break;
	    			}
    			}
			} 
		});
    	
    	// Maps DRM error types to a message, with playback_error for unlisted types. messageSent
    	// belongs to this listener instance, so only its first error shows a dialog.
    	mDrmManager.setOnErrorListener(new DrmManagerClient.OnErrorListener() {
    		
    		 boolean messageSent = false;
    		@Override
    		public void onError(DrmManagerClient client, DrmErrorEvent event)
    		{
    			String errormsg=getString(R.string.playback_error);
	    		switch (event.getType()) 
				{
					case DrmEvent.TYPE_ALL_RIGHTS_REMOVED: 
					case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED: 
					case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED: 
					case DrmErrorEvent.TYPE_NOT_SUPPORTED: 
					case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED: 
						
						errormsg=getString(R.string.license_request_failed);
						break;
						
					case DrmErrorEvent.TYPE_OUT_OF_MEMORY: 
					case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
						
						errormsg=getString(R.string.playback_error);
						break; 
					 
				}
	    		
	    		if ( !messageSent)
	    		{
	    			// The guard means this runs only while false, so the flag goes from false to
	    			// true once and stays true.
	    			messageSent = !messageSent;
	    			
	    			final String msg = errormsg;
	    			
	    			runOnUiThread(new Runnable() { 
	    				
	    				@Override
	    				public void run()
	    				{ 
	    					try 
							{
								errorMessage.setMsgValues(getString(R.string.error_dialog_title), getString(R.string.label_ok), null, true, msg, new String[] {}); 

								mDialogBuilders.add(errorMessage);
	    						showDialog(mDialogBuilders.indexOf(errorMessage));
							} 
							catch (Exception e) 
							{ 
								e.printStackTrace(); 
							}
	    				} 
	    			} );
	    		}
	    		
	    		
			} 
		});
    	
    	// Without a DRM plug-in for the content the rights are refused at once and no event follows.
    	if (mDrmManager.acquireRights(getDrmInfoRequest(streamUrl)) != DrmManagerClient.ERROR_NONE)
    	{
    		// Pairs with the first-error guard above, since a refused request produces no later
    		// event.
    		showDialog(mDialogBuilders.indexOf(requestLicenseFailedMessage));
    	}
    }
    
    /**
     * Builds the rights-acquisition request for the "video/wvm" type from the license server,
     * asset URI, device ID, stream ID and portal key.
     */
    @SuppressLint("NewApi")
	@TargetApi(11)
	public DrmInfoRequest getDrmInfoRequest(final String assetUri)
    { 
	    DrmInfoRequest rightsAcquisitionInfo = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, "video/wvm"); 
	    rightsAcquisitionInfo.put("WVDRMServerKey", serverUrl);
	    rightsAcquisitionInfo.put("WVAssetURIKey", assetUri);
	    // The device ID is the unique ID and device type joined by a bar; for example, X and Y
	    // give "X|Y".
	    String deviceID = OrbitManager.getDestinationUniqueID()+"|"+OrbitManager.getDeviceType();
	    rightsAcquisitionInfo.put("WVDeviceIDKey", deviceID);
	    rightsAcquisitionInfo.put("WVStreamIDKey", streamID);
	    rightsAcquisitionInfo.put("WVPortalKey", "CN");
	    
	    return rightsAcquisitionInfo; 
    }
	
	/**
	 * The loading spinner shows until onPrepared. The default start-now action saves the resume
	 * point, stops the heartbeat, returns the next item with store items allowed, and finishes;
	 * setAutoPlayButtonForPromotion can later replace this listener.
	 */
	private void setupViews() 
	{ 
		loading = findViewById(R.id.progressBar);
		loading.setVisibility(View.VISIBLE);
		
		mVideoview=(VideoView)findViewById(R.id.videoview);
		
		linearShow= (LinearLayout)this.findViewById(R.id.linearShow);
		autoPlayDialog=(LinearLayout)this.findViewById(R.id.autoPlayLayout);
		autoPlayNextText=(TextView)this.findViewById(R.id.autoPlayNextText);
		autoPlayTitleText=(TextView)this.findViewById(R.id.autoPlayNextTitle);
		autoPlayStartNowBtn=(Button)this.findViewById(R.id.autoPlayStartNowBtn);
		autoPlayStartNowBtn.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				saveResumeSeconds();
				stopHeartbeat();
				
				setAutoPlayResults(false);
				stopAutoPlayTask();
				finish();
			}
		});
		autoPlayCancelBtn = (Button)this.findViewById(R.id.autoPlayCancelBtn);
		autoPlayCancelBtn.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Cancel fades the panel out over 1 s before hiding it, or hides it at once on
				// older versions, then clears the static next items so that setAutoPlayResults
				// returns nothing.
				if(GlobalUtils.isOlderThanHoneyComb())
					autoPlayDialog.setVisibility(View.GONE);
				else {
					autoPlayDialog.animate().setDuration(1000).alpha(0f).start();
					autoPlayDialog.postDelayed(new Runnable() {
						@Override
						public void run() {
							autoPlayDialog.setVisibility(View.GONE);
						}
					}, 1000);
				}
				stopAutoPlayTask();
				
				autoPlayback_bundleItem = null;
				autoPlayback_libItem=null;
			}
		}); 
		
		// Phones get the auto-play panel pinned to the bottom centre; tablets keep the layout
		// position.
		if(!CinemaNowApp.getInstatnce().isTablet())
			setAutoPlayLayoutForPhone();
	}

	/**
	 * Runs the lookup off the UI thread; its onPostExecute continues into one of the DRM paths.
	 */
	public void playStream(int passID)
	{ 
		new GetStreamingAssetLocationTask().execute(passID);
	} 
	
	/**
	 * Returns the value of the first entry whose key equals WVStatusKey ignoring case, or null if
	 * none does.
	 */
	private String getStatusKey(HashMap<String, Object> returnValue) 
    {
    	String status=null;
    	for (Map.Entry<String, Object> entry : returnValue.entrySet())
		{
    		if ( entry.getKey().equalsIgnoreCase("WVStatusKey"))
			{ 
    			status = entry.getValue().toString();
				break;
			}
    		
		}
    	
    	return status;
    }

	/**
	 * Field so that the Runnable in play(String) can read the URI chosen on the calling thread.
	 */
	String localUri = "";
	
	/**
	 * New player: the URL goes straight to the VideoView. Old player: WVPlayback.play returns the
	 * URI to load, and on OutOfMemoryError it collects garbage and retries once. A null filePath
	 * does nothing, while a null URI or a start failure shows the device error dialog.
	 */
	private void play(String filePath)
	{
		if (filePath != null)
		{ 
			if ( this.useNewVideoPlayer)
			{
				localUri = filePath;
			}
			else
			{
				try
				{
					localUri=mPlaybackDRM.play(filePath); 
				}
				catch (OutOfMemoryError oome) 
				{
					oome.printStackTrace(); 
				 
					synchronized (this)
					{
						System.gc(); 
				  	
						localUri=mPlaybackDRM.play(filePath); 
					} 
				
				}
			} 
			
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{ 
					if (mVideoview != null && localUri != null)
					{
						try
						{
							mVideoview.setVideoURI(Uri.parse(localUri));
							
							mVideoview.start();
							
							if (mMediaController != null)
							{
								mMediaController.show();
							}
						} 
						catch (Exception e)
						{
							e.printStackTrace();
							
							showDeviceErrorDialog(); 
							
						}
					}
					else
					{
						showDeviceErrorDialog(); 
					}
				}
			});
		}
	}
	
	/**
	 * Starts the video and then seeks. On Honeycomb and later the argument is multiplied by 1000
	 * (for example 90 becomes 90000); older versions pass it through unchanged.
	 */
	private void play(String filePath, int startTimeSeconds)
	{
		if (filePath != null)
		{ 
			String localUri;
			
			if ( this.useNewVideoPlayer)
			{
				localUri = filePath;
			}
			else
			{
				// Pre-Honeycomb devices collect garbage before WVPlayback builds the playback URI.
				if(GlobalUtils.isOlderThanHoneyComb())
					System.gc(); 
				
				localUri=mPlaybackDRM.play(filePath); 
			} 
			
			final String uri = localUri;
			
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{ 
					try
					{
						mVideoview.setVideoURI(Uri.parse(uri));
						
						mVideoview.start(); 
						
						if ( GlobalUtils.isOlderThanHoneyComb())
						{ 
							mVideoview.seekTo(startTimeSeconds);
						}
						else
						{ 
							mVideoview.seekTo(startTimeSeconds * 1000);
						} 
					}
					catch (Exception e)
					{
						e.printStackTrace();
						
						showDeviceErrorDialog(); 
					}
				}
			});
		}
	}
	 
	/**
	 * Timer that drives the repeated heartbeat; null while no heartbeat runs.
	 */
	private Timer mTimer;
	
	/**
	 * Replaces any running heartbeat with a timer that fires at once and then every mInterval
	 * seconds; 10 gives 10000 ms. Each tick cancels the previous request and sends a new one.
	 * Timer.schedule rejects a period of 0, so HeartbeatPollInSeconds must be positive.
	 */
	private void sendHeartBeat()
	{ 
		if(mHeartBeatTask!=null) { 
			mHeartBeatTask.cancel(false);
		}
		
		if (mTimer != null)
		{
			mTimer.cancel();
		} 
		
		mTimer = new Timer();  

		mTimer.schedule(new TimerTask() {
	      @Override
	      public void run() {
	    	  
	    	  if(mHeartBeatTask!=null) { 
	    		  mHeartBeatTask.cancel(true);
	    		  mHeartBeatTask = null;
	    	  }
	    	  
	    	  mHeartBeatTask = new SendHeartBeatTask(); 
	    	  mHeartBeatTask.execute(mCustomData);
	        	  
	      }
	    }, 0, mInterval * 1000  ); 

	} 
	
	/**
	 * Cancels the timer first so that no new tick can start a request after the current one is
	 * cancelled.
	 */
	private void stopHeartbeat()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		} 
			
		if ( mHeartBeatTask != null )
		{
			mHeartBeatTask.cancel(true); 
			mHeartBeatTask = null;
		}  
	}
	 
	/**
	 * When finishing: stop DRM and playback, clear mVideoview, stop timers and store the stop
	 * time. Because mVideoview is already null here, getStoppTimeSeconds returns the
	 * mRemainSeconds left by an earlier call. A plain pause only pauses the video.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();  
		
		if(isFinishing())
		{
			if(mDelayTimer != null)
			mDelayTimer.cancel();
			if (!useNewVideoPlayer)
			{
				if (mPlaybackDRM != null)
				{
					mPlaybackDRM.stop();
					mPlaybackDRM.terminate();
				}
				
			} 

			if(mMediaController!=null)
			mMediaController.stoped();
			
			if(mVideoview != null)
			{
				mVideoview.stopPlayback(); 
				mVideoview=null;
			}
			
			stopHeartbeat();

			stopAutoPlayTask();
			
			setResultData(passID,1,getStoppTimeSeconds());
			saveResumeSeconds();

			autoPlayback_bundleItem = null;
			autoPlayback_libItem=null;
		}
		else
		{ 
			mVideoview.pause();
		} 
		
		// Episodes stop the auto-play poll on every pause; it starts again from onPrepared or on a
		// restore in onCreate.
		if(!mIsMovie) {
			stopAutoPlayTask();
		}
	}
	
	/**
	 * Resumes the paused download and repeats the teardown and stop-time save, each guarded so
	 * they are harmless after onPause has run.
	 */
	@Override
	protected void onDestroy()
	{
		resumeDownloading();
		
		if (!useNewVideoPlayer)
		{
			if (mPlaybackDRM != null)
			{ 
				mPlaybackDRM.stop();
				mPlaybackDRM.terminate();
			}
		} 
		
		if(mMediaController!=null)
		mMediaController.stoped();
		
		stopHeartbeat();

		setResultData(passID,1,getStoppTimeSeconds());
		saveResumeSeconds();
		
		super.onDestroy();
	}

	 
	
	/**
	 * Runs only after playback was prepared and registered. A positive stop time is stored, the
	 * expiry is reset to 0 and the server is told the position; a stop time of 0, meaning near the
	 * start or end, stores nothing.
	 */
	private void saveResumeSeconds()
	{
		if ( playOK && mRegistered)
		{
			resumeSecondsSaved=true;
			
			int stopTimeSeconds = getStoppTimeSeconds();
			
			if ( stopTimeSeconds > 0)
			{
				LibraryService.getInstance().updateStreamStartTimeSeconds(passID, stopTimeSeconds);
				LibraryService.getInstance().updateExpiredTime(passID, 0);
				
				new SendStopMessageForStreamTask().execute(stopTimeSeconds);
			}
		} 
		
	}
	 
	private long mRemainSeconds;
	private int mRemainginLicenses;
	/**
	 * Returns the stop point in seconds. With a registered view it unregisters the WVPlayback
	 * asset, reads the position, falls back to lastKnownPosition and then mPositionWhenPaused, and
	 * zeroes values within 30 s of either end. For example, 600500 ms of 2700000 gives 600; 15 s
	 * gives 0; 2680 of 2700 s gives 0. Without a view, mRemainSeconds is returned.
	 */
	private int getStoppTimeSeconds() 
	{
		int stopTimeSeconds = -1;
		if(mVideoview != null)
			try {
				if(mRegistered) {
					if (!useNewVideoPlayer)
					{
						if (mPlaybackDRM != null && streamUrl != null)
						{
							mPlaybackDRM.unregisterAsset(streamUrl);
						} 
					}
				 
					int stopTime= mVideoview.getCurrentPosition();
					stopTimeSeconds=stopTime / 1000;
					
					// If the current position is 0 use the last known position.
					if ( stopTimeSeconds == 0 )
					{
						stopTimeSeconds = this.lastKnownPosition / 1000;
					}
					
					if(mPositionWhenPaused > 0 && stopTimeSeconds == 0){
						stopTimeSeconds=mPositionWhenPaused / 1000;
					}
					
					int duration=mVideoview.getDuration() / 1000;
					
					if ( stopTimeSeconds < 30 || (duration - stopTimeSeconds) < 30 )
					{
						stopTimeSeconds = 0;
					}
					
					// Caches the result so that later calls without a view, as in onPause after
					// teardown, return it.
					mRemainSeconds=stopTimeSeconds;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		stopTimeSeconds=stopTimeSeconds==-1?(int)mRemainSeconds:stopTimeSeconds;
		
		return stopTimeSeconds;
	}

	
	/**
	 * Passes the caption location to GetXMLByLocation in a Bundle and starts it; a newer call
	 * replaces the stored task.
	 */
	private void getFileSMPTETT(String location){
		if (location!=null && !location.equals(""))
		{
		}
		
		Bundle bundle = new Bundle();
	    bundle.putString(SMPTETT_FILENAME, location);
	    
	    getXMLTask = new GetXMLByLocation();
	    getXMLTask.start(bundle);
	}
	
	private void setResultData(int passid,int playStatus,int StopTimeSeconds) {
	}
	
	

	@Override
	public void onBackPressed()
	{  
		if (okToExit)
		{
			if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			{
				getSupportFragmentManager().popBackStack();
			}
			else
			{
				setResultData(passID,1,getStoppTimeSeconds());
				saveResumeSeconds();
				
				finish();
				AppStatus.exitMainMode=true;
			}
		}
	  
	}  
	
	void showDeviceErrorDialog()
	{ 
		try
		{
			errorMessage.setMsgValues(getString(R.string.error_dialog_title), getString(R.string.label_ok), null, true, getString(R.string.device_not_supported), new String[] {}); 

			mDialogBuilders.add(errorMessage);
			showDialog(mDialogBuilders.indexOf(errorMessage));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			finish();
		} 
	} 

	/**
	 * Loads SMPTE-TT captions off the UI thread, either from NewFile.xml under external storage
	 * when Config.useLocalFile is set, or from the bundled URL with an XML Accept header, and
	 * parses them with SaxReadXml.
	 */
	private class GetXMLByLocation extends BackgroundTask 
	{
	    public GetXMLByLocation() 
	    {
	      super(WidevineStreamPlayer.this); 
	    }

	    @Override
	    protected Object doInBackground(Bundle bundle)
	    { 
	    	InputStream stream = null;

	    	if (Config.useLocalFile)
	    	{
	    		String path = Environment.getExternalStorageDirectory() + "/" + WidevineStreamPlayer.this.getPackageName() + "/NewFile.xml";
	    		File myfile = new File(path);

	    		String fileContent = "";

	    		if(myfile.exists())
	    		{
	    			FileInputStream fileIS = null;
	    			try
	    			{
	    				fileIS = new FileInputStream(path);
	    			}
	    			catch (FileNotFoundException e)
	    			{ 
	    				e.printStackTrace();
	    			}

	    			if(fileIS != null)
	    			{ 
	    				StringBuffer sb = new StringBuffer();

	    				BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));

	    				String readString = new String();
	    				try
	    				{
	    					// readLine drops line breaks, so the XML is parsed as one joined
	    					// string.
	    					while ((readString = buf.readLine()) != null)
	    					{
	    						sb.append(readString);
	    					}
	    				} 
	    				catch (IOException e)
	    				{ 
	    					e.printStackTrace();
	    				}
	    				
	    				fileContent = sb.toString();
	    			} 

	    			if (fileContent != null && !fileContent.equals(""))
	    			{  
	    				subtitles = SaxReadXml.readXml(fileContent);
	    			}
	    		}	    		
	    	}
	    	else
	    	{
		        String myUrl = bundle.getString("SMPTETT_FILENAME");
		        
		        if (myUrl != null)
		        {
			        try
	                {
	                    URL url = new URL(myUrl);
	                    URLConnection ucon = url.openConnection();
	                    ucon.setRequestProperty("Accept", "application/xml");
	                    stream = ucon.getInputStream();
	                }
	                catch (MalformedURLException e)
	                {
	                	stream = null;
	                	e.printStackTrace();
	                } 
	                catch (IOException e)
	                {
	                	stream = null;
	                	e.printStackTrace();
	                }		        	  
		        }
		        
		        if ( stream != null)
		        {  
					subtitles = SaxReadXml.readXml(stream);
		        } 
	    	} 
	        return subtitles;
		}

	    /**
	     * Captions attach to the controller here only when needToShow is false and captions are
	     * supported; onPrepared also attaches any subtitles already loaded.
	     */
	    @Override
	    protected void onPostExecute(Object result)
	    {
			if (result != null)
			{
				subtitles = (Subtitles) result;
				 
				if ((subtitles != null) && (mMediaController != null) && !needToShow && Config.supportClosedCaption)
				{ 
					mMediaController.setSubtitles(subtitles);
					mMediaController.initSubtitlesTask(linearShow);
				}
			} 
			
	    }

	 }	  
        
    /**
     * Reports the stop position in seconds to the stream service; nothing is sent before a stream
     * ID is known.
     */
    class SendStopMessageForStreamTask extends AsyncTask<Integer , Void, Void>
	{
		@Override
		protected Void doInBackground(Integer... params)
		{ 
			try
			{
				if ( streamID != null)
				{
					getApi().getStream().sendStopMessageForStream(streamID, params[0]);	
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				
			} 
			
		   return null;
		} 
	}
	 
	/**
	 * Wraps the custom data in CDATA so its characters are not parsed as XML markup; for example,
	 * a<b is sent as <![CDATA[a<b]]>.
	 */
	class SendHeartBeatTask extends AsyncTask<String , Void, Void>
	{
		@Override
		protected Void doInBackground(String... params)
		{ 
			try
			{
				String payload = params[0];
				payload = "<![CDATA["+payload+"]]>";
				
				getApi().getLicenseBusinessLogic().Heartbeat(payload); 	
			}
			catch (IOException e)
			{
				e.printStackTrace();
				
			} 
			
		   return null;
		} 
	}
	
	/**
	 * Acknowledges the key server once a license or rights are in place, with the same CDATA
	 * wrapping as the heartbeat.
	 */
	class SendStreamServerAcktTask extends AsyncTask<String , Void, Void>
	{
		@Override
		protected Void doInBackground(String... params)
		{ 
			try
			{
				String payload = params[0];
				payload = "<![CDATA["+payload+"]]>";
				
				getApi().getLicenseBusinessLogic().StreamKeyServerAck(payload); 	
			}
			catch (IOException e)
			{
				e.printStackTrace();
				
			} 
			
		   return null;
		} 
	}
	
	/**
	 * Asks the server where to stream this pass. The new player requests HIGH_DEFINITION or
	 * STANDARD according to mIsHD, while the old player requests PORTABLE_STANDARD; resume
	 * requests use the last-location call.
	 */
	class GetStreamingAssetLocationTask extends AsyncTask<Integer , Void, Void>
	{
		protected int passId;
		DataTypes.GetStreamingAssetLocationResponse response;
		
		@Override
		protected Void doInBackground(Integer... params)
		{
			try
			{
				if (params != null && params.length > 0)
				{
					passId = params[0];
				}
				
				if (getApi() != null)
				{
					DataTypes.FileProfile fileProfile;
					
					if (useNewVideoPlayer)
					{
						if (mIsHD)
						{
							fileProfile = DataTypes.FileProfile.HIGH_DEFINITION;
						}
						else
						{
							fileProfile = DataTypes.FileProfile.STANDARD;
						}
					}
					else
					{
						fileProfile = DataTypes.FileProfile.PORTABLE_STANDARD;
					}
					
					if (IsResume)
					{
						response = getApi().getStream().loadLastStreamingAssetLocationForPass(passId, fileProfile);
						System.out.println("loadLastStreamingAssetLocationForPass:  response message: " + response.ResponseMessage
								+ " asset location: " + response.StreamingAssetLocation + " response code: " + response.ResponseCode);
					}
					else
					{
						response = getApi().getStream().getStreamingAssetLocation(passId, fileProfile);
						System.out.println("getStreamingAssetLocation:  response message: " + response.ResponseMessage
								+ " asset location: " + response.StreamingAssetLocation + " response code: " + response.ResponseCode);
					}
				}
			}
			catch (IOException e)
			{
				// A network failure leaves response null, which onPostExecute reports as a
				// playback error.
				response = null;
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			if (response == null)
			{
				if (!isFinishing())
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							errorMessage.setMsgValues(getString(R.string.error_dialog_title), getString(R.string.label_ok), null, true, getString(R.string.playback_error), new String[] {});
							
							mDialogBuilders.add(errorMessage);
							showDialog(mDialogBuilders.indexOf(errorMessage));
						}
					});
				}
			}
			else if (response.ResponseCode != 0)
			{
				String errorStr;
				
				// Known server codes map to specific messages; any other code shows the generic
				// text with the number, for example "(999)". The video view is then hidden.
				switch (response.ResponseCode)
				{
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
					case 551:
						errorStr = getString(R.string.stream_error_stream_only);
						break;
					case 570:
						errorStr = getString(R.string.stream_error_account_suspended);
						break;
					default:
						errorStr = getString(R.string.stream_error_generic) + " (" + response.ResponseCode + ")";
						break;
				}
				
				if (!isFinishing())
				{
					final String msg = errorStr;
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							errorMessage.setMsgValues(getString(R.string.error_dialog_title), getString(R.string.label_ok), null, true, msg, new String[] {});
							
							mDialogBuilders.add(errorMessage);
							showDialog(mDialogBuilders.indexOf(errorMessage));
							
							setVideoViewHidden(true);
						}
					});
				}
			}
			else
			{
				if (useNewVideoPlayer)
				{
					streamUrl = response.StreamingAssetLocation.replaceFirst("http", "widevine");
				}
				else
				{
					streamUrl = response.StreamingAssetLocation;
				}
				
				serverUrl = response.DRMServerURL;
				mInterval = response.HeartbeatPollInSeconds;
				mCustomData = response.CustomData;
				streamID = response.StreamID;
				// The start point arrives in seconds and is stored in milliseconds, so 120 becomes
				// 120000.
				lastKnownPosition = response.StartTimeSeconds * 1000;
				arrayClosedCaption = response.AvailableClosedCaptions;
				
				int defLang = 0;
				// The caption language defaults to "english". The last entry matching it ignoring
				// case with profile "SMPTE-TT" is chosen, otherwise index 0; the full list goes to
				// the controller with an Observer for later switching.
				String defCC_Language = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("cc_language", "english");
				
				if (arrayClosedCaption != null && arrayClosedCaption.length != 0 && Config.supportClosedCaption)
				{
					String[] langlist = new String[arrayClosedCaption.length];
					
					for (int i = 0; i < arrayClosedCaption.length; i++)
					{
						langlist[i] = arrayClosedCaption[i].Language;
						
						if (defCC_Language.equalsIgnoreCase(langlist[i]) && arrayClosedCaption[i].Profile.equals("SMPTE-TT"))
						{
							defLang = i;
						}
					}
					
					mMediaController.setLangList(langlist, new Observer());
					
					if (arrayClosedCaption[defLang].ClosedCaptionAssetLocation != null)
					{
						mMediaController.mHasClosedCaption = true;
						getFileSMPTETT(arrayClosedCaption[defLang].ClosedCaptionAssetLocation);
					}
				}
				
				// The stream fields above must be set before either DRM path starts, because both
				// read them.
				if (useNewVideoPlayer)
				{
					playNewWidevine();
				}
				else
				{
					playOldWidevine();
				}
			}
		}
	}
	 
	/**
	 * Watchdog run every 2 s after a 10 s delay, on the UI thread. Every fifth tick (18 s, 28 s,
	 * ...) saves the resume point on the new player. While playing, an unchanged position shows
	 * the spinner and sets restarting mode; an advancing one hides it.
	 */
	class VideoPlaybackDelayTask extends TimerTask
	{ 
		@Override
		public void run( )
		{ 
			if (WidevineStreamPlayer.this != null)
			{  
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						try
						{ 
							pulseCounter++;
							
							if ( pulseCounter == 5)
							{
								if ( useNewVideoPlayer )
								{
									saveResumeSeconds();
								}
                                
								pulseCounter = 0;
							}
							
							if (mMediaController.isPlaying())
							{
								int currentPosition = mVideoview.getCurrentPosition();

								if (lastKnownPosition == 0)
								{
									lastKnownPosition = currentPosition;
								}
								
								if (lastKnownPosition == currentPosition)
								{
									loading.setVisibility(View.VISIBLE);
									mMediaController.setRestarting(true);
									okToExit = true;
								}
								else
								{
									lastKnownPosition = currentPosition;
									loading.setVisibility(View.GONE);
									mMediaController.setRestarting(false);
									okToExit = true;
								} 
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				});  
				
			} 
			
		} 
	}  
	 
	/**
	 * Pauses the video, shows the playback error dialog, hides the view and clears playOK so that
	 * later saves are skipped. Returning true marks the error as handled, so VideoView neither
	 * shows its own dialog nor calls the completion listener.
	 */
	MediaPlayer.OnErrorListener playErrror = new MediaPlayer.OnErrorListener()
	{
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{ 
			mVideoview.pause();
			
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					try
					{
						errorMessage.setMsgValues(getString(R.string.playback_error), getString(R.string.label_ok), null, true, getString(R.string.playback_error,0), new String[] {}); 

						mDialogBuilders.add(errorMessage);
						showDialog(mDialogBuilders.indexOf(errorMessage));
						
						setVideoViewHidden(true);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});  
			
			playOK=false;
			
			return true; 
		} 
		
	}; 
	
	/**
	 * Fires 30 s after a non-OK WVPlayback stop unless onPrepared cancelled it, and shows the
	 * error dialog with the title text as its message.
	 */
	class VideoPlaybackRestartTask extends TimerTask
	{
        @Override
        public void run() 
        {
        	if (WidevineStreamPlayer.this != null)
        	{
	        	runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
                        try
	                    {
                        	errorMessage.setMsgValues(getString(R.string.error_dialog_title), getString(R.string.label_ok), null, true, getString(R.string.error_dialog_title), new String[] {}); 

	    					mDialogBuilders.add(errorMessage);
	    					showDialog(mDialogBuilders.indexOf(errorMessage));
	                    }
	                    catch(Exception ex)
	                    {
	                    	ex.printStackTrace();
	                    }  
					} 
				});  
        	} 
        }
    }
	
	/**
	 * Each prepare marks playback live: it hides the spinner, cancels the restart timer, starts
	 * the watchdog and sets playOK. Only with the screen on and not paused does it start the
	 * video, the heartbeat, auto-play for episodes, the controller and any loaded subtitles.
	 */
	MediaPlayer.OnPreparedListener myPreparedListener = new MediaPlayer.OnPreparedListener()
    {
		@Override
		public void onPrepared(MediaPlayer mp)
		{ 
			mp.setOnInfoListener(new MediaPlayer.OnInfoListener()
	    	{
				@Override
				public boolean onInfo(MediaPlayer mediaPlayer, int mediaPlayerInt, int extra) 
				{
					switch (mediaPlayerInt)
					{
				    	default:
						
					return false;
					}
				}
	    	});
  
			mRegistered = true;
			
			loading.setVisibility(View.GONE);
			
			//Cancel the restart timer
			if (mRestartTimer != null)
			{
				mRestartTimer.cancel();
			}
			
			mDelayTimer = new Timer();
			mDelayTimer.schedule(new VideoPlaybackDelayTask(), 10000, 2000);
			
			mMediaController.setRestarting(false);
			playOK=true;
			
			if (isScreenOn)
			{ 
				if (!mPaused)
				{ 
					mVideoview.start();
					sendHeartBeat();
					
					if(!mIsMovie) {
						AutoPlayService.startServiceForTitle(WidevineStreamPlayer.this,passID);
						setUpAutoPlayTask();
					}
					else {
						autoPlayback_bundleItem = null;
						autoPlayback_libItem=null;
					}
					if(mMediaController!=null)
						mMediaController.show();
					if(subtitles!=null) {
						mMediaController.setSubtitles(subtitles);
						linearShow.bringToFront();
						mMediaController.initSubtitlesTask(linearShow);
					}
				}
			} 
		}
    };
    
    /**
     * At the natural end the stop time is 0, and only a next library item is returned to the
     * caller.
     */
    MediaPlayer.OnCompletionListener myCompletionListener = new MediaPlayer.OnCompletionListener()
    {
		@Override
		public void onCompletion(MediaPlayer arg0)
		{
			setResultData(passID,1,0);
			saveResumeSeconds();
			setAutoPlayResults(true);
			finish();
		}
    	 
    };

    /**
     * Static auto-play state shared by all instances and kept across recreation; cancel, finishing
     * in onPause and movie playback clear the next items.
     */
    static Timer autoPlaybackTimer=null;
    static TimerTask autoPlaybackTask=null;
    static LibraryCacheNew.LibraryItem autoPlayback_libItem=null;
    static DataTypes.BundleItem autoPlayback_bundleItem=null;
    
    boolean needToShow = false;
    Button autoPlayStartNowBtn;
    Button autoPlayCancelBtn;
    
    TextView autoPlayNextText;
    TextView autoPlayTitleText;
    LinearLayout autoPlayDialog;
    
    /**
     * Replaces any running poll with one that starts now and repeats every 5 s on a timer thread.
     * Within 30 s of the end it looks up the next library title and store item. A library episode
     * is offered first; otherwise a store season or episode is offered, but only while the
     * controller is hidden.
     */
    void setUpAutoPlayTask() {
    	try {
    		stopAutoPlayTask();
    		autoPlaybackTask = new TimerTask() {  
				
				@Override
				public void run() {
					try {
						// For example, duration 1800000 and position 1775000 differ by 25000,
						// which is under 30000, so the lookup runs.
						if(mVideoview!=null&&Math.abs(mVideoview.getCurrentPosition()-mVideoview.getDuration())<30000) {
							autoPlayback_libItem=AutoPlayUtil.getNextTitleToPlay(passID);
							autoPlayback_bundleItem=AutoPlayUtil.getNextStoreItem(passID);
							if(autoPlayback_libItem!=null||autoPlayback_bundleItem!=null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(!autoPlayDialog.isShown()) {
											if(autoPlayback_libItem!=null) {
												showAutoPlayDialog();
												autoPlayStartNowBtn.post(new Runnable() {
													@Override
													public void run() {
														autoPlayStartNowBtn.requestFocus();
													}
												});
		
												autoPlayNextText.setText("Playing Next: episode " + autoPlayback_libItem.showNumber);
												autoPlayTitleText.setText(autoPlayback_libItem.Name);
											}
											else if(autoPlayback_bundleItem!=null) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if(!autoPlayDialog.isShown()&&!mMediaController.isShown()) {
															showAutoPlayDialog();
															setAutoPlayButtonForPromotion();
															if(AutoPlayUtil.bundleItemIsSeason(autoPlayback_bundleItem.TitleID)) {
																autoPlayStartNowBtn.setText("Shop Season");
																autoPlayNextText.setText("Shop the next season now");
																autoPlayTitleText.setText(autoPlayback_bundleItem.Name);
															}
															else {
																autoPlayStartNowBtn.setText("Get Episode");
																autoPlayNextText.setText("Get the next episode now");
																autoPlayTitleText.setText(autoPlayback_bundleItem.Name);
															}
															autoPlayStartNowBtn.post(new Runnable() {
																@Override
																public void run() {
																	autoPlayStartNowBtn.requestFocus();
																}
															});
														}
													}
												});
											}
											else if((autoPlayback_libItem==null)&&autoPlayback_bundleItem!=null) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if(!autoPlayDialog.isShown()) {
															showAutoPlayDialog();
															setAutoPlayButtonForPromotion();
															if(AutoPlayUtil.bundleItemIsSeason(autoPlayback_bundleItem.TitleID)) {
																autoPlayStartNowBtn.setText("Shop Season");
																autoPlayNextText.setText("Shop the next season now");
																autoPlayTitleText.setText(autoPlayback_bundleItem.Name);
															}
															else {
																autoPlayStartNowBtn.setText("Get Episode");
																autoPlayNextText.setText("Get the next episode now");
																autoPlayTitleText.setText(autoPlayback_bundleItem.Name);
															}
															autoPlayStartNowBtn.post(new Runnable() {
																@Override
																public void run() {
																	autoPlayStartNowBtn.requestFocus();
																}
															});
														}
													}
												});
											}
										}
									}
								});
							}
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			};   
			autoPlaybackTimer=new Timer();
	    	autoPlaybackTimer.schedule(autoPlaybackTask, new Date(), 5000);
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    }
    
    
    /**
     * Cancels both the task and the timer and clears the statics, so setUpAutoPlayTask can always
     * start fresh.
     */
    void stopAutoPlayTask() {
    	try {
    		if(autoPlaybackTask!=null)
        		autoPlaybackTask.cancel();
        	if(autoPlaybackTimer!=null) { 
        		autoPlaybackTimer.purge();
                autoPlaybackTimer.cancel();
        	}
        	autoPlaybackTimer=null;
            autoPlaybackTask=null;
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    }
    
    /**
     * A next library item is returned with result code 69 and extra "libraryItem", and the store
     * item is cleared. With ignoreStoreTitle false and no library item, the store item is returned
     * with code 96 and extra "bundleItem".
     */
    void setAutoPlayResults(boolean ignoreStoreTitle) {
    	if(ignoreStoreTitle) {
			try {
	    		if(autoPlayback_libItem!=null) {
		        	Intent resultInt = new Intent();
		    		resultInt.putExtra("libraryItem",autoPlayback_libItem);
		    		this.setResult(69, resultInt);
	    			autoPlayback_bundleItem = null;
		        }
	    		else
	    			autoPlayback_bundleItem = null;
    		}catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    	else {
	    	try {
	    		if(autoPlayback_libItem!=null) {
		        	Intent resultInt = new Intent();
		    		resultInt.putExtra("libraryItem",autoPlayback_libItem);
		    		this.setResult(69, resultInt);
	    			autoPlayback_bundleItem = null;
		        }
	    		if(autoPlayback_bundleItem!=null) {
		        	Intent resultInt = new Intent();
		    		resultInt.putExtra("bundleItem",autoPlayback_bundleItem);
		    		this.setResult(96, resultInt);
		        }
	    	}catch(Exception e) {
	    		e.printStackTrace();
	    	}
    	}
    }
    
    /**
     * Promotion variant of start-now: it returns the store item and stops timers but does not save
     * the resume point, unlike the default listener.
     */
    private void setAutoPlayButtonForPromotion() {
    	if(autoPlayStartNowBtn!=null) {
	    	autoPlayStartNowBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setAutoPlayResults(false);
					stopAutoPlayTask();
					stopHeartbeat();
					finish();
				}
			});
    	}
    }
    
    
    /**
     * Pre-Honeycomb devices show the panel at once; later ones fade it in from alpha 0 over 1 s.
     * The start button takes focus and the panel's click listener, if any, is triggered.
     */
    private void showAutoPlayDialog() {
    	try {
    		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
    			autoPlayDialog.setVisibility(View.VISIBLE);
    			autoPlayStartNowBtn.requestFocus();
    			autoPlayDialog.callOnClick();
    		} else {
    			autoPlayDialog.setAlpha(0f);
    			autoPlayDialog.setVisibility(View.VISIBLE);
    			autoPlayDialog.animate().setDuration(1000).alpha(1f).start();
    			autoPlayStartNowBtn.requestFocus();
    			autoPlayDialog.callOnClick();
    		}	
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    } 
    
    
    /**
     * Bottom-centred with 24-pixel side margins and an 18-pixel bottom margin, as LayoutParams
     * margins are in pixels.
     */
    private void setAutoPlayLayoutForPhone() {
    	try {
    		if(autoPlayDialog!=null) {
    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    	    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	    	params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	    	params.leftMargin=24;
    	    	params.rightMargin=24;
    	    	params.bottomMargin=18;
    	    	autoPlayDialog.setLayoutParams(params);
    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    }

	/**
	 * Callback from the controller with the chosen caption index; an index past the list end is
	 * ignored, and a valid entry with a location reloads captions through getFileSMPTETT.
	 */
	public class Observer{
		public void result(int langChange){
			if(langChange<arrayClosedCaption.length){
				if (arrayClosedCaption[langChange].ClosedCaptionAssetLocation!=null)
				{
					getFileSMPTETT(arrayClosedCaption[langChange].ClosedCaptionAssetLocation);
				}
			}	
		}
	}

}
