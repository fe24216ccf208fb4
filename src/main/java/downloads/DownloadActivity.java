/*
 * Shows the list of passes whose downloads are not yet complete and keeps it in step with the
 * application's QueueDownloadManager. The list and its DownloadAdapter are built in onCreate
 * through loadLocalData. When the activity is started with a "downloadInfo" extra, that pass is
 * also added as a row straight away. The activity registers itself as the queue manager's listener
 * in onResume and unregisters in onPause, so the downloadChanged, deleted and added callbacks
 * reach the adapter only while it is in the foreground. When casting is enabled, the cast consumer
 * and mini controller are attached and detached in the same two methods.
 */
package downloads;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import api.DataTypes;
import api.OrbitManager;

import application.CinemaNowApp;

import chromecast.MiniController;
import chromecast.NoConnectionException;
import chromecast.TransientNetworkDisconnectionException;
import chromecast.VideoCastConsumerImpl;
import chromecast.VideoCastManager;

import com.google.android.gms.cast.ApplicationMetadata;

import player.DownloadedPlayerUserPreferences;

import rnow.BaseActivity;
import rnow.ResumeDownLoadAction;

import utilities.GlobalUtils;

/**
 * 
 * Shows the list of current Downloads
 * 
 */
public class DownloadActivity extends BaseActivity implements QueueDownloadManager.DownloadCallbackListener {

	/**
	 * Spinner shown while the queue download manager is still waiting for a response; see
	 * setLoadingViewVisible for when it may be hidden.
	 */
	private View loadingView;

	private DownloadAdapter adapter;
	private ListView list;
	private OrbitManager.OnAuthenticationListener authenticationListener;
	private ResumeDownLoadAction mResumeDownloadAction;
	// Chromecast Related fields
	protected VideoCastConsumerImpl mCastConsumer;
	protected VideoCastManager mCastManager;
	MiniController miniController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When shouldFinish() reports true, onCreate stops here, before any layout, adapter or
		// cast state is set up.
		if (shouldFinish()) {
			return;
		}
		setContentView(R.layout.activity_download);
		getSupportActionBar().show();
		miniController = (MiniController) findViewById(R.id.miniController);
		// Chromecast
		if (CinemaNowApp.chromeCastEnabled) {
			mCastManager = CinemaNowApp.getInstatnce().getCastManager(this);
			mCastConsumer = new VideoCastConsumerImpl() {
				
				@Override
				public void onApplicationConnected(ApplicationMetadata appMetadata,
						String sessionId, boolean wasLaunched) {
					try {
						// The mini controller is looked up again on each callback and is shown on
						// connect only if remote media is already loaded; either connection
						// exception leaves its visibility unchanged.
						if(findViewById(R.id.miniController)!=null)
							if (mCastManager.isRemoteMediaLoaded()) {
										findViewById(R.id.miniController).setVisibility(View.VISIBLE);
								}
					} catch (TransientNetworkDisconnectionException e) {
						e.printStackTrace();
					} catch (NoConnectionException e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public void onApplicationStatusChanged(String appStatus) {

				}

				@Override
				public void onApplicationDisconnected(int errorCode) {
					if(findViewById(R.id.miniController)!=null)
						findViewById(R.id.miniController).setVisibility(View.GONE);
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
					if(findViewById(R.id.miniController)!=null)
						  findViewById(R.id.miniController).setVisibility(View.GONE);
				}

				@Override
				public void onDataMessageSendFailed(int errorCode) {

				}

				@Override
				public void onDataMessageReceived(String message) {

				}

				
			};
		}

		// Built before loadLocalData because the adapter's constructor takes it, and registered in
		// mActions alongside the activity's other actions.
		mResumeDownloadAction = new ResumeDownLoadAction(this, null);
		mActions.add(mResumeDownloadAction);

		loadingView = findViewById(R.id.view_loading);
		setLoadingViewVisible(true);
		loadLocalData();

		// The bundle's "passID" (0 if absent) is added as a row with zero seconds left and zero
		// seconds to watch, so the pass appears before its first progress callback.
		if (getIntent().hasExtra("downloadInfo")) {
			Bundle bundle = getIntent().getBundleExtra("downloadInfo");
			adapter.addDownload(bundle.getInt("passID", 0), 0, 0);
			setLoadingViewVisible(true);
		}
		
	
	}

	/**
	 * Showing the spinner always succeeds, but hiding it is refused while the queue manager still
	 * awaits a response; otherwise the spinner would vanish before that response arrives.
	 */
	private void setLoadingViewVisible(boolean visible) {
		if (visible) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			QueueDownloadManager queueDownloadCallback = getCinemaNowApplication().getQueueDownloadManager();
			// Hide loading view if there is not going to be any callback
			if (!queueDownloadCallback.isWaitingResponse()) {
				loadingView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		QueueDownloadManager queueDownloadManager = getCinemaNowApplication().getQueueDownloadManager();
		// Registered on every resume, paired with removeListener in onPause.
		queueDownloadManager.setListener(this);
		
		if (queueDownloadManager.isWaitingResponse()) {
			setLoadingViewVisible(true);
		} else {
			setLoadingViewVisible(false);
		}
		// The adapter re-reads its passes only for a signed-in user, and only if onCreate got as
		// far as building it.
		if (OrbitManager.getIsSignIn())
			if (getAdapter() != null)
				getAdapter().reloadData();

		if (CinemaNowApp.chromeCastEnabled && mCastManager != null) {
			mCastManager.addVideoCastConsumer(mCastConsumer);
			// This counter is raised here and lowered in onPause, so each resume must be matched
			// by a pause.
			mCastManager.incrementUiCounter();
			miniController.setOnMiniControllerChangedListener(mCastManager);
			mCastManager.addMiniController(miniController);
			
			try {
				// The controller is visible only when connected and remote media is loaded; a
				// network or connection exception hides it.
				if (!mCastManager.isConnected() || !mCastManager.isRemoteMediaLoaded()) {
					miniController.setVisibility(View.GONE);
				} else {
					miniController.setVisibility(View.VISIBLE);
				}
			} catch (TransientNetworkDisconnectionException e) {
				e.printStackTrace();
				miniController.setVisibility(View.GONE);
			} catch (NoConnectionException e) {
				e.printStackTrace();
				miniController.setVisibility(View.GONE);
			}
		} else {
			miniController.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		// The listener is dropped before super.onPause, so no further queue callbacks reach this
		// paused activity.
		getCinemaNowApplication().getQueueDownloadManager().removeListener();
		super.onPause();
		if (CinemaNowApp.chromeCastEnabled) {
			mCastManager.removeMiniController(miniController);
			miniController.removeOnMiniControllerChangedListener(mCastManager);
			mCastManager.removeVideoCastConsumer(mCastConsumer);
			mCastManager.decrementUiCounter();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (menu != null) {
			// Every item is hidden first and then selectively re-shown; offline or out of region,
			// only help comes back.
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(false);
			}
			if (!isOffline && !isOutofRegion) {
				menu.findItem(R.id.action_search).setVisible(true);
				menu.findItem(R.id.action_help).setVisible(true);
				menu.findItem(R.id.action_help).setVisible(true);
				if (CinemaNowApp.chromeCastEnabled)
					menu.findItem(R.id.media_route_menu_item).setVisible(true);
			} else
				menu.findItem(R.id.action_help).setVisible(true);
			// Sign-in state decides which account items show: signed in means activate is hidden
			// and settings, deactivate, my account and refill are shown; signed out means the
			// reverse.
			boolean isSignIn = OrbitManager.getIsSignIn();

			final MenuItem signIn = menu.findItem(R.id.action_activate);
			if (signIn != null & !isOffline && !isOutofRegion)
				signIn.setVisible(!isSignIn);

			final MenuItem settings = menu.findItem(R.id.action_settings);
			if (settings != null & !isOffline && !isOutofRegion)
				settings.setVisible(isSignIn);

			final MenuItem signOut = menu.findItem(R.id.action_deactivate);
			if (signOut != null & !isOffline && !isOutofRegion)
				signOut.setVisible(isSignIn);

			final MenuItem account = menu.findItem(R.id.action_myaccount);
			if (account != null & !isOffline && !isOutofRegion)
				account.setVisible(isSignIn);

			final MenuItem redeem = menu.findItem(R.id.action_refill);
			if (redeem != null & !isOffline && !isOutofRegion) {
				redeem.setVisible(isSignIn);
			}

			final MenuItem eula = menu.findItem(R.id.action_agreement);
			if (eula != null & !isOffline && !isOutofRegion)
				eula.setVisible(true);

			final MenuItem terms = menu.findItem(R.id.action_tos);
			if (terms != null & !isOffline && !isOutofRegion)
				terms.setVisible(true);

			final MenuItem prip = menu.findItem(R.id.action_policy);
			if (prip != null & !isOffline && !isOutofRegion)
				prip.setVisible(true);

			// Returning true lets the prepared menu be displayed; a null menu returns false.
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The adapter constructor reads the current passes, so the title count and empty-state check
	 * that follow already reflect them.
	 */
	private void loadLocalData() {
		setLoadingViewVisible(true);
		list = (ListView) findViewById(R.id.download_list);
		adapter = new DownloadAdapter(this, mResumeDownloadAction, list);
		list.setAdapter(adapter);
		setTitle();

		verifyEmptyList();
	}

	public void setTitle() {
		// The title string is formatted with the adapter's row count; for example, three pending
		// passes give the string filled with 3.
		setTitle(getString(R.string.download_listview_title, adapter.getCount()));
		setTitleColor(getResources().getColor(R.color.partial));
		// The action bar title is replaced by a copy styled with the OPENSANS_LIGHT typeface; any
		// failure is only printed and the plain title stays.
		try {
			getSupportActionBar().setTitle(
					GlobalUtils.formatStringTypeFace(getSupportActionBar().getTitle().toString(),
							"OPENSANS_LIGHT"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public DownloadAdapter getAdapter() {
		return adapter;
	}

	/**
	 * An empty list shows "starting soon" while the launch extra is present and the plain empty
	 * message otherwise. Once rows appear, the extra is removed, so a later empty list shows the
	 * plain message.
	 */
	public void verifyEmptyList() {
		if (adapter.isEmpty()) {
			if (getIntent().hasExtra("downloadInfo")) {
				showDownloadStartingSoon();
			} else {
				showEmptyList();
			}
		} else {
			hideEmptyListMessage();
			getIntent().removeExtra("downloadInfo");
		}
	}

	private void showEmptyList() {
		findViewById(R.id.download_list).setVisibility(View.GONE);
		showLayoutMessage(R.string.empty_list_title, R.string.empty_list_download);
	}

	private void showDownloadStartingSoon() {
		findViewById(R.id.download_list).setVisibility(View.GONE);
		showLayoutMessage(R.string.download_starting_soon_title, R.string.download_starting_soon);
	}

	private void hideEmptyListMessage() {
		findViewById(R.id.download_list).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_message).setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		// The adapter is detached from the list before the activity is destroyed.
		if (list != null) {
			list.setAdapter(null);
		}
		if (authenticationListener != null) {
			OrbitManager.removeAuthenticationListener(authenticationListener);
		}
		super.onDestroy();
	}
	

	@Override
	public void onQueueDownloadResponseReceived(DataTypes.AssignPassToDownloadDestinationResponse response, Exception exception) {
		// The spinner is hidden once this response leaves nothing pending; if more are queued, it
		// stays.
		QueueDownloadManager queueDownloadManager = getCinemaNowApplication().getQueueDownloadManager();
		// Hide loading view if there is not going to be any callback
		if (!queueDownloadManager.isWaitingResponse()) {
			setLoadingViewVisible(false);
		}		
	}


	@Override
	public void downloadChanged(final int passId, final int downloadStatus,
			final long downloadedBytes, final long totalBytes,
			final long secondsLeft, final long secondsToWatch) {

		// Callbacks may arrive off the main thread, and the adapter touches row views, so the
		// update is posted to the UI thread. Any exception, including the adapter's
		// RemoteException, is printed.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					adapter.downloadChanged(passId, downloadStatus, downloadedBytes, totalBytes,
							secondsLeft, secondsToWatch);
					setLoadingViewVisible(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	@Override
	public void deleted(int passId) {
		// The saved playback position for the pass is cleared before the adapter schedules its
		// reload.
		DownloadedPlayerUserPreferences.removeSavedPlayback(this, passId);
		adapter.deleted(passId);
		
	}

	@Override
	public void added(int passId) {
		// The adapter reloads the whole list rather than inserting one row.
		adapter.added(passId);
		
	}

}
