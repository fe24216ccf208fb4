/*
 * Keeps one manager for the whole process as the bridge between the media router and a connected
 * TV device. Selecting a route launches the receiver app and stores the session; unselecting tears
 * the session down and may stop playback first. Loading media starts a task that runs once a
 * second on the main looper and, for an episode, offers the next title within the last 30 seconds.
 * Mini controllers and consumers are kept in copy-on-write sets, so they can be added or removed
 * while an event is being sent to them. The query methods throw NoConnectionException unless both
 * a device and a session id are held.
 */
package chromecast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.TvDevice;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import api.DataTypes;

import autoplay.AutoPlayService;
import autoplay.AutoPlayUtil;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import db.LibraryCacheNew;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

import rnow.FullTitleParcel;

/**
 * Owns the cast session: the route buttons and their device chooser, the connection to the chosen
 * device, the media loaded on it, the mini controllers and consumers that follow it, and the movie
 * time update task that offers the next episode near the end of the one playing.
 */
public class VideoCastManager implements MiniController.OnMiniControllerChangedListener {
	private static final String TAG = "VideoCastManager";
	// Auto-play is offered in the last 30 seconds, as the phone's own player does.
	private static final int AUTO_PLAY_WINDOW = 30000;
	/**
	 * Milliseconds between runs of the movie time task, so a near-end episode is noticed within
	 * about a second.
	 */
	private static final int UPDATE_INTERVAL = 1000;

	/**
	 * Set once by initialize; getInstance returns null until then.
	 */
	private static VideoCastManager sInstance;

	/**
	 * Set when the user cancels auto-play; no next title is offered until a new cast resets it.
	 */
	public static boolean autoPlayCanceled = false;
	/**
	 * The next title offered while casting: an owned episode, or else a store item to buy.
	 */
	public static DataTypes.BundleItem bundleItem = null;
	/**
	 * Overwritten on each auto-play attempt; null when no owned episode follows.
	 */
	public static LibraryCacheNew.LibraryItem currentLibraryItem = null;

	private final Context mAppContext;
	private final String mApplicationId;
	private final String mNamespace;
	private final MediaRouter mMediaRouter;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Copy-on-write, so a loop over these sets works on a snapshot and never throws
	 * ConcurrentModificationException when a callback adds or removes itself.
	 */
	private final CopyOnWriteArraySet<VideoCastConsumerImpl> mConsumers = new CopyOnWriteArraySet<VideoCastConsumerImpl>();
	private final CopyOnWriteArraySet<MiniController> mMiniControllers = new CopyOnWriteArraySet<MiniController>();
	/**
	 * The latest context handed in. The menu chooser opens on it, and the options menu is
	 * invalidated only when it is an Activity.
	 */
	private Context mContext;
	private int mFeatures;
	private boolean mStopOnDisconnect;
	/**
	 * Guarded by this; while it is zero, route changes are ignored.
	 */
	private int mUiCounter;
	private TvDevice mDevice;
	/**
	 * Together with mDevice this defines a connection; both are set on route selection and cleared
	 * together on unselection.
	 */
	private String mSessionId;
	/**
	 * True when the media loaded through startCastControllerActivity is an episode; auto-play is
	 * offered only then.
	 */
	private boolean mRemoteEpisode;
	/**
	 * Limits auto-play to one offer for each load; loadMedia clears it.
	 */
	private boolean mAutoPlayOffered;

	private VideoCastManager(Context context, String applicationId, String namespace) {
		mAppContext = context.getApplicationContext();
		mContext = context;
		mApplicationId = applicationId;
		mNamespace = namespace;
		mMediaRouter = MediaRouter.getInstance(mAppContext);
		mMediaRouter.addCallback(mRouterCallback);
	}

	/**
	 * The manager is made once. The app names no controller screen (targetActivity is null), so
	 * the mini controllers stand for it.
	 */
	public static synchronized VideoCastManager initialize(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
		// Later calls return the existing manager and ignore their arguments, even a different
		// application id.
		if (sInstance == null) {
			sInstance = new VideoCastManager(context, applicationId, dataNamespace);
		}
		return sInstance;
	}

	public static VideoCastManager getInstance() {
		return sInstance;
	}

	public void enableFeatures(int capabilities) {
		mFeatures = capabilities;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setStopOnDisconnect(boolean stopOnDisconnect) {
		mStopOnDisconnect = stopOnDisconnect;
	}

	public boolean isConnected() {
		// A device whose launch returned no session id counts as not connected.
		return mDevice != null && mSessionId != null;
	}

	public boolean anyProvidersAvailable() {
		return !mMediaRouter.getRoutes().isEmpty();
	}

	private void checkConnectivity() throws NoConnectionException {
		if (!isConnected()) {
			throw new NoConnectionException();
		}
	}

	public boolean isRemoteMediaLoaded() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		int state = mDevice.getState();
		// Loaded means media info exists and the device is playing or paused. Any other state
		// counts as not loaded, which hides the mini controllers.
		return mDevice.getMediaInfo() != null && (state == TvDevice.STATE_PLAYING || state == TvDevice.STATE_PAUSED);
	}

	public boolean isRemoteMoviePlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		return mDevice.getState() == TvDevice.STATE_PLAYING;
	}

	public boolean isRemoteMoviePaused() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		return mDevice.getState() == TvDevice.STATE_PAUSED;
	}

	public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		return mDevice.getMediaInfo();
	}

	public void sendDataMessage(String message) throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		mDevice.sendMessage(mNamespace, message);
	}

	public void loadMedia(MediaInfo media, boolean autoPlay, int position, JSONObject customData) throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		// Cleared so the new media can get its own auto-play offer.
		mAutoPlayOffered = false;
		mDevice.load(media, autoPlay, position, customData);
		// Restarts the one-second task and drops any pending run left from earlier media.
		startMovieTimeUpdateTask();
	}

	/**
	 * Loads the media on the device from the given position and shows it in the mini controllers.
	 * For an episode, auto-play's service is started to find the title that follows it.
	 */
	public void startCastControllerActivity(Context context, MediaInfo media, FullTitleParcel ftp, int position, boolean shouldStart) {
		try {
			// A null parcel or a movie counts as not an episode, so no auto-play is offered for
			// it.
			mRemoteEpisode = ftp != null && !ftp.isMovie();
			loadMedia(media, shouldStart, position, media.getCustomData());
			// Read back from the media the device now reports, using the passID in its custom
			// data; 0 means there is none.
			int passID = getRemotePassID();
			if (mRemoteEpisode && passID != 0) {
				AutoPlayService.startServiceForTitle(context, passID);
			}
			// Pushes the new title and art to every mini controller and consumer at once, without
			// waiting for a status update.
			onRemoteMediaPlayerMetadataUpdated();
		}
		catch (CastException e) {
			LogUtils.LOGE(TAG, "Failed to load media", e);
			for (VideoCastConsumerImpl consumer : mConsumers) {
				// Consumers get onFailed with zeros, meaning no message resource and no status
				// code.
				consumer.onFailed(0, 0);
			}
		}
	}

	public void onRemoteMediaPlayerMetadataUpdated() {
		for (MiniController miniController : mMiniControllers) {
			updateMiniController(miniController, true);
		}
		for (VideoCastConsumerImpl consumer : mConsumers) {
			consumer.onRemoteMediaPlayerMetadataUpdated();
		}
	}

	private void onRemoteMediaPlayerStatusUpdated() {
		for (MiniController miniController : mMiniControllers) {
			updateMiniController(miniController, false);
		}
		for (VideoCastConsumerImpl consumer : mConsumers) {
			consumer.onRemoteMediaPlayerStatusUpdated();
		}
	}

	/**
	 * With withMetadata, the title, icon and stream type are refreshed as well; a status-only
	 * update sets just the button and the visibility.
	 */
	private void updateMiniController(MiniController miniController, boolean withMetadata) {
		boolean loaded = false;
		try {
			loaded = isRemoteMediaLoaded();
		}
		catch (CastException e) {
			// Not being connected makes the check throw, which counts as not loaded, so the
			// controller is hidden.
			loaded = false;
		}
		MediaInfo media = mDevice != null ? mDevice.getMediaInfo() : null;
		if (withMetadata && media != null) {
			MediaMetadata metadata = media.getMetadata();
			if (metadata != null) {
				miniController.setTitle(metadata.getString(MediaMetadata.KEY_TITLE));
				List<WebImage> images = metadata.getImages();
				// The first image, if there is one, becomes the icon; an empty list clears the
				// icon.
				miniController.setIcon(images.isEmpty() ? null : images.get(0).getUrl());
			}
			miniController.setStreamType(media.getStreamType());
		}
		// Metadata was applied above even while hidden, so the controller is ready when it shows
		// again.
		if (!loaded) {
			miniController.setVisibility(View.GONE);
			return;
		}
		miniController.setPlaybackStatus(mDevice.getState(), mDevice.getIdleReason());
		miniController.setVisibility(View.VISIBLE);
	}

	public void addMiniController(MiniController miniController) {
		// add returns false for a controller that is already in the set, so adding it again
		// neither rewires nor refreshes it.
		if (miniController != null && mMiniControllers.add(miniController)) {
			// The manager becomes the controller's only listener and replaces any earlier one.
			miniController.setOnMiniControllerChangedListener(this);
			updateMiniController(miniController, true);
		}
	}

	public void removeMiniController(MiniController miniController) {
		if (miniController != null && mMiniControllers.remove(miniController)) {
			miniController.removeOnMiniControllerChangedListener(this);
		}
	}

	@Override
	public void onPlayPauseClicked(View v) {
		if (!isConnected()) {
			return;
		}
		// Any state other than playing, such as paused or idle, sends play.
		if (mDevice.getState() == TvDevice.STATE_PLAYING) {
			mDevice.pause();
		}
		else {
			mDevice.play();
		}
	}

	public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
		if (consumer != null) {
			mConsumers.add(consumer);
		}
	}

	public void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
		if (consumer != null) {
			mConsumers.remove(consumer);
		}
	}

	/**
	 * Counts the screens that show cast controls. While none does, routes that come and go are
	 * not reported.
	 */
	public synchronized void incrementUiCounter() {
		mUiCounter++;
	}

	public synchronized void decrementUiCounter() {
		// Never goes below zero, so an extra decrement cannot cancel out later increments.
		if (mUiCounter > 0) {
			mUiCounter--;
		}
	}

	/**
	 * Wires the menu item to the device chooser. It shows while a device is there to choose or
	 * connected.
	 */
	public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
		MenuItem item = menu.findItem(menuResourceId);
		if (item == null) {
			return null;
		}
		// Captured now, so the chooser opens on the context that was current when the button was
		// added, even if setContext changes it later.
		final Context context = mContext;
		// Visibility is set only here; route and connection changes just invalidate the options
		// menu of the current context, and only when that context is an Activity.
		item.setVisible(anyProvidersAvailable() || isConnected());
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				showRouteChooser(context);
				return true;
			}
		});
		return item;
	}

	public void addMediaRouterButton(MediaRouteButton button) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRouteChooser(v.getContext());
			}
		});
	}

	private void showRouteChooser(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// While connected, the dialog only offers to stop, which unselects the route and reaches
		// onDeviceUnselected through the router callback.
		if (isConnected()) {
			builder.setTitle(mDevice.getName()).setPositiveButton("Stop casting", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mMediaRouter.unselect();
				}
			});
		}
		else {
			// The route list is captured with the dialog, so which indexes the same list even if
			// routes change while the dialog is open.
			final List<MediaRouter.RouteInfo> routes = mMediaRouter.getRoutes();
			String[] names = new String[routes.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = routes.get(i).getName();
			}
			builder.setTitle("Play on").setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The selection reaches onDeviceSelected through the router callback, not by a
					// direct call.
					mMediaRouter.selectRoute(routes.get(which));
				}
			});
		}
		builder.show();
	}

	private final MediaRouter.Callback mRouterCallback = new MediaRouter.Callback() {
		@Override
		public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
			onRoutesChanged();
		}

		@Override
		public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
			onRoutesChanged();
		}

		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
			onDeviceSelected(route.getDevice());
		}

		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
			onDeviceUnselected();
		}
	};

	private void onRoutesChanged() {
		synchronized (this) {
			// The lock is held only to read the counter; consumers are notified outside it.
			if (mUiCounter == 0) {
				return;
			}
		}
		boolean available = anyProvidersAvailable();
		for (VideoCastConsumerImpl consumer : mConsumers) {
			consumer.onCastAvailabilityChanged(available);
		}
		invalidateMenu();
	}

	private void onDeviceSelected(TvDevice device) {
		mDevice = device;
		// The device is stored first, and the session id that launch returns completes the
		// connection.
		mSessionId = device.launch(mApplicationId);
		// Status updates reach the manager only once this listener is set.
		device.setListener(mDeviceListener);
		for (VideoCastConsumerImpl consumer : mConsumers) {
			// Each consumer gets a new empty ApplicationMetadata, and wasLaunched is always true.
			consumer.onApplicationConnected(new ApplicationMetadata(), mSessionId, true);
		}
		invalidateMenu();
	}

	private void onDeviceUnselected() {
		// Copied to a local so the teardown works on one device while the field is cleared.
		TvDevice device = mDevice;
		if (device == null) {
			return;
		}
		// Stopped first so the update task does not run again for the device being closed.
		stopMovieTimeUpdateTask();
		device.setListener(null);
		if (mStopOnDisconnect) {
			device.stop();
		}
		device.close();
		mDevice = null;
		mSessionId = null;
		for (MiniController miniController : mMiniControllers) {
			miniController.setVisibility(View.GONE);
		}
		for (VideoCastConsumerImpl consumer : mConsumers) {
			// Each consumer gets error code 0, followed by onDisconnected.
			consumer.onApplicationDisconnected(0);
			consumer.onDisconnected();
		}
		invalidateMenu();
	}

	private void invalidateMenu() {
		if (mContext instanceof Activity) {
			((Activity) mContext).invalidateOptionsMenu();
		}
	}

	private final TvDevice.Listener mDeviceListener = new TvDevice.Listener() {
		@Override
		public void onStatusUpdated(final TvDevice device) {
			// The update is posted to the main looper and dropped if the device was replaced or
			// unselected in the meantime.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (device == mDevice) {
						onRemoteMediaPlayerStatusUpdated();
					}
				}
			});
		}
	};

	private final Runnable mMovieTimeUpdateTask = new Runnable() {
		@Override
		public void run() {
			// Once disconnected, the loop ends without rescheduling itself.
			if (!isConnected()) {
				return;
			}
			// Reading the state lets the device report the end of the media.
			if (mDevice.getState() == TvDevice.STATE_PLAYING) {
				offerAutoPlay();
			}
			// Reschedules itself, so it runs every second until stopMovieTimeUpdateTask removes it
			// or the connection ends.
			mHandler.postDelayed(this, UPDATE_INTERVAL);
		}
	};

	private void startMovieTimeUpdateTask() {
		mHandler.removeCallbacks(mMovieTimeUpdateTask);
		mHandler.postDelayed(mMovieTimeUpdateTask, UPDATE_INTERVAL);
	}

	public void stopMovieTimeUpdateTask() {
		mHandler.removeCallbacks(mMovieTimeUpdateTask);
	}

	/**
	 * Near the end of an episode, offers the next owned episode, or else the store item that
	 * follows: on the device's screen and through the broadcast that shows the auto-play dialog.
	 */
	private void offerAutoPlay() {
		int passID = getRemotePassID();
		// Each test skips the offer: not an episode, canceled by the user, already offered for
		// this load, or no pass id.
		if (!mRemoteEpisode || autoPlayCanceled || mAutoPlayOffered || passID == 0) {
			return;
		}
		long duration = mDevice.getDuration();
		// Offered only within the last 30 seconds. For example, a duration of 1,800,000 ms at
		// position 1,775,000 ms leaves 25,000 ms, which is under 30,000, so the offer goes ahead.
		// An unknown duration of zero or less never triggers it.
		if (duration <= 0 || duration - mDevice.getPosition() >= AUTO_PLAY_WINDOW) {
			return;
		}
		try {
			currentLibraryItem = AutoPlayUtil.getNextTitleToPlay(passID);
			// The store is asked only when no owned episode follows, so bundleItem is null
			// whenever currentLibraryItem is set.
			bundleItem = currentLibraryItem == null ? AutoPlayUtil.getNextStoreItem(passID) : null;
		}
		catch (Exception e) {
			// auto-play's titles are still loading; the next run tries again
			return;
		}
		Serializable next = currentLibraryItem != null ? currentLibraryItem : bundleItem;
		// When neither is found, mAutoPlayOffered stays false, so the next run looks again.
		if (next == null) {
			return;
		}
		// Set so that later runs of the task return early for this load.
		mAutoPlayOffered = true;
		AutoPlayUtil.sendAutoPlayDataToChromeCast(next);
		Intent intent = new Intent("com.rmh.autoplay.AutoPlayChromeCastReciever.showDialog");
		// The chosen title travels as a Serializable extra in a local broadcast, which reaches
		// only receivers in this app.
		intent.putExtra("DATA_OBJECT", next);
		LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
	}

	private int getRemotePassID() {
		MediaInfo media = mDevice != null ? mDevice.getMediaInfo() : null;
		// No media or no custom data yields 0, and optInt also gives 0 when passID is missing or
		// not a number.
		if (media == null || media.getCustomData() == null) {
			return 0;
		}
		return media.getCustomData().optInt("passID", 0);
	}
}
