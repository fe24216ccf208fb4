/*
 * Plays a bonus trailer full screen in a VideoView and can hand it off to a Cast device. onCreate
 * asks the API for the bonus asset's location, and mCallback passes the returned SMIL URL to
 * PreparePlaybackTask. That task downloads and parses the SMIL off the UI thread, then starts the
 * VideoView with the resulting video URL. A spinner stays up until the player is prepared, and the
 * activity finishes when playback completes or when any lookup step fails. The Cast consumer is
 * attached to VideoCastManager only between onResume and onPause.
 */
package rnow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import api.ApiAsync;
import api.DataTypes;
import api.OrbitManager;

import application.CinemaNowApp;

import chromecast.VideoCastConsumerImpl;
import chromecast.VideoCastManager;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import utilities.CommonUtility;

@SuppressLint("NewApi") public class TrailerPlayer extends AppCompatActivity {

	final String TAG = "TRAILER PLAYER----->";
	public VideoView videoview;
	public FullTitleParcel ftp;
	/**
	 * Saved playback position in milliseconds; -1 means nothing is saved. onPause sets it and
	 * onResume uses it and resets it.
	 */
	private int mPositionWhenPaused = -1;
	private TrailerMediaController mMediaController;
	private VideoCastConsumerImpl mCastConsumer;
	private VideoCastManager mCastManager;
	String mSessionId = "";
	boolean mApplicationStarted = false;
	/**
	 * Holds the default until onPostExecute replaces it with the resolved video URL; the Cast
	 * callbacks read it to pick what to send to the receiver.
	 */
	String trailerURL = "http://video.example/trailer/sample_trailer_500k.mp4";
	boolean mWaitingForReconnect = false;
	/**
	 * Set only when onPause actually paused a playing video, so onResume resumes and seeks only in
	 * that case.
	 */
	private boolean mPaused = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is added, so this and the fullscreen
		// flags come ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_trailer);
		
		// A failure to hide the action bar is only printed, so the rest of the setup still runs.
		try {
			this.getSupportActionBar().hide();
		}catch (Exception e) {
			e.printStackTrace();
		}

		mCastManager = CinemaNowApp.getCastManager(this);
		// Only builds mCastConsumer; it is registered with the cast manager later, in onResume.
		setupCastListener();

		videoview = (VideoView) findViewById(R.id.trailer_videoview);

		mMediaController = new TrailerMediaController(this);
		mMediaController.setMediaPlayer(videoview);
		mMediaController.setAnchorView(videoview);

		// If the extra is missing, the lookup runs with id 0.
		int bonusAssetId = getIntent().getIntExtra("BONUS_ASSET_ID", 0);
		ftp = getIntent().getParcelableExtra("TitleParcel");

		ApiAsync api = OrbitManager.newApiAsync();
		api.registerCallback(mCallback, new Handler());
		// The lookup is asynchronous; its result or error arrives in
		// mCallback.onGetBonusAssetLocation.
		api.getStream().getBonusAssetLocation(bonusAssetId);

		onProgressIn(R.string.media_loading_for_stream);

		videoview.setMediaController(mMediaController);
		// Hides the spinner once the video is ready to play.
		videoview.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				onProgressOut();
			}
		});

		// Closes the player when the trailer ends, so there is no end screen.
		videoview.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		
		enableFullScreen(true);
		View decorView = getWindow().getDecorView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        decorView.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {

	            @Override
	            public void onSystemUiVisibilityChange(int visibility) {
	                // Brings the controller back whenever the system UI leaves fullscreen, for
	                // example after the user swipes the bars in.
	                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
	                	mMediaController.show();
	                }
	            }
	        });
	    }
	}
	
	public enum PlaybackState {
		PLAYING, PAUSED, BUFFERING, IDLE
	}

	public enum PlaybackLocation {
		LOCAL, REMOTE
	}

	@Override
	protected void onPause() {
		// Reads the position before pausing, so onResume can seek back to the same spot.
		mPositionWhenPaused = videoview.getCurrentPosition();

		if (videoview.isPlaying()) {
			videoview.pause();
			mPaused = true;
		}

		if (isFinishing()) {
		}
		// Unregistering here and decrementing the UI counter must stay paired with the add and
		// increment in onResume.
		mCastManager.removeVideoCastConsumer(mCastConsumer);
		mCastManager.decrementUiCounter();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Resumes and seeks only if onPause had paused a playing video; a position of -1 skips the
		// seek.
		if(mPaused)
		{
			videoview.resume();

			if (mPositionWhenPaused >= 0) {
				videoview.seekTo(mPositionWhenPaused);
				mPositionWhenPaused = -1;
			}
		}

		// Gets the manager again and re-registers the consumer created in onCreate, balancing
		// onPause.
		mCastManager = CinemaNowApp.getCastManager(this);
		mCastManager.addVideoCastConsumer(mCastConsumer);
		mCastManager.incrementUiCounter();

		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Results that return no data are ignored, even for request code 151.
		if (intent == null) {
			return;
		}

		switch (requestCode) {
		case 151:
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
		// Consumes the menu key so no options menu opens over the video.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, ev);
	}

	private void onProgressIn(int textId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.progress_status).setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void onProgressOut() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.progress_status).setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Turns the SMIL URL from the API into a playable video URL in the background, then starts
	 * playback on the UI thread.
	 */
	private class PreparePlaybackTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			onProgressIn(R.string.media_loading_for_playback);
		}

		@Override
		protected String doInBackground(String... params) {
			String smilUrl = params[0];
			// A null document means the download or the parse failed; the task then returns null
			// and onPostExecute does nothing.
			Document smilFile = getResponseXml(URI.create(smilUrl));
			if (smilFile == null) {
				finish();
				smilUrl = null;
			} else {
				smilUrl = parseSmil(smilFile);
				if (smilUrl == null)
					finish();
				else
					onProgressIn(R.string.media_loading_for_video);
			}
			return smilUrl;
		}

		@Override
		protected void onPostExecute(String resultUrl) {
			// On success, the URL is also stored in trailerURL so a later Cast hand-off sends the
			// same video.
			if (resultUrl != null) {
				videoview.setVideoURI(Uri.parse(resultUrl));
				trailerURL = resultUrl;
				videoview.start();
			}
		}
	}

	/**
	 * Fetches destUri over HTTP and parses the body as XML. It returns null for a null URI, any
	 * status other than 200, or an I/O, configuration or parse error.
	 */
	private Document getResponseXml(URI destUri) {
		if (destUri == null)
			return null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Entity references are left as reference nodes instead of being replaced by their
			// text.
			factory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder;

			docBuilder = factory.newDocumentBuilder();
			URL url = new URL(destUri.toURL().toString());
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			// A 6000 ms connect timeout; no read timeout is set.
			urlConnection.setConnectTimeout(6000);
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = urlConnection.getInputStream();
				return docBuilder.parse(in);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
		} catch (SAXException e3) {
			e3.printStackTrace();
		}
		return null;
	}

	private String parseSmil(Document smilFile) {
		// Walks every smil element's direct children. From head, it keeps every attribute of every
		// child element. From body, it keeps the src attributes of elements inside switch
		// elements. It returns the base URL joined with one src, or null if either list is empty.
		if (smilFile == null || !smilFile.hasChildNodes())
			return null;
		String videoFileUrl = null;

		// Holds src attributes in document order, one for each video variant listed in a switch.
		ArrayList<Attr> videoAttributes = new ArrayList<Attr>();
		// A flat list of head attributes, which the base-URL search below reads as pairs.
		ArrayList<Attr> httpBase = new ArrayList<Attr>();

		NodeList smilNodes = smilFile.getElementsByTagName("smil");
		for (int i = 0; i < smilNodes.getLength(); i++) {
			Node smilNode = smilNodes.item(i);
			NodeList children = smilNode.getChildNodes();
			for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {
				Node node = children.item(childIndex);
				if (node.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				String nodeName = node.getNodeName();
				if (nodeName.equalsIgnoreCase("head")) {
					NodeList headNodes = node.getChildNodes();
					for (int h = 0; h < headNodes.getLength(); h++) {
						Node headNode = headNodes.item(h);
						if (headNode.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						NamedNodeMap headAttributes = headNode.getAttributes();
						for (int a = 0; a < headAttributes.getLength(); a++) {
							Attr attrib = (Attr) headAttributes.item(a);
							httpBase.add(attrib);
						}
					}
				} else if (nodeName.equalsIgnoreCase("body")) {
					NodeList bodyNodes = node.getChildNodes();
					for (int b = 0; b < bodyNodes.getLength(); b++) {
						Node bodyNode = bodyNodes.item(b);
						if (bodyNode.getNodeType() != Node.ELEMENT_NODE
								|| !bodyNode.getNodeName().equalsIgnoreCase(
										"switch")) {
							continue;
						}
						NodeList videoNodes = bodyNode.getChildNodes();
						for (int v = 0; v < videoNodes.getLength(); v++) {
							Node videoNode = videoNodes.item(v);
							if (videoNode.getNodeType() != Node.ELEMENT_NODE) {
								continue;
							}
							NamedNodeMap videoNodeAttributes = videoNode
									.getAttributes();
							for (int a = 0; a < videoNodeAttributes.getLength(); a++) {
								Attr attrib = (Attr) videoNodeAttributes
										.item(a);
								// The attribute name match is case-sensitive, while element names
								// above are matched ignoring case.
								if (attrib.getName().equals("src")) {
									videoAttributes.add(attrib);
								}
							}
						}
					}
				}
			}
		}

		String videoBaseUrl = "";
		if (videoAttributes.size() > 0 && httpBase.size() > 0) {
			// Steps through the list two at a time; when an attribute at an even index has the
			// value "httpBase", the next attribute's value becomes the base. If none matches, the
			// base stays empty and src is used as is.
			for (int i = 0; i < httpBase.size(); i += 2) {
				Attr attr = httpBase.get(i);
				String name = attr.getValue();
				if (name.equals("httpBase")) {
					videoBaseUrl = httpBase.get(i + 1).getValue();
					break;
				}
			}

			String src;
			// With two or more variants, the second-to-last is used; for example, with 3 src
			// attributes index 1 is picked. With one variant, index 0 is used.
			if (videoAttributes.size() > 1) {
				Attr attr = videoAttributes.get(Math.abs(videoAttributes
						.size() - 2));
				src = attr.getValue();
			} else {
				Attr attr = videoAttributes.get(Math.abs(videoAttributes
						.size() - 1));
				src = attr.getValue();
			}

			videoFileUrl = videoBaseUrl + src;
		}

		return videoFileUrl;
	}

	/**
	 * The layout flags are always set so content draws behind the system bars; the hide flags are
	 * added only when enable is true.
	 */
	@SuppressLint("NewApi")
	public void enableFullScreen(boolean enable) {
	    // systemui state 
	    int nv = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

	    if (enable) {
	        nv |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
	     }
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    // The visibility is applied after a 1000 ms delay, through a Handler on the calling
	    // thread's looper.
	    final int vto = nv;
	    (new Handler()).postDelayed(new Runnable() {
              public void run() {
                  getWindow().getDecorView().setSystemUiVisibility(vto);
            }}, 1000);
	    }
	}
	
	/*
	 * ChromeCast Starts here :
	 */

	private void setupCastListener() {
		// Receives Cast session events while registered between onResume and onPause.
		mCastConsumer = new VideoCastConsumerImpl() {

			@Override
			public void onApplicationConnected(
					ApplicationMetadata appMetadata, String sessionId,
					boolean wasLaunched) {
				Log.d(TAG,
						"onApplicationLaunched() is reached");
				// When a receiver app connects, playback is handed off from the current local
				// position, with the title parcel, through Actions' task.
				if (trailerURL != null) {
					Actions act = new Actions();
					Actions.m_context = TrailerPlayer.this;
					Actions.StartTrailerOnChromeCastTask task = act.new StartTrailerOnChromeCastTask(
							new Handler(), videoview.getCurrentPosition());

					task.execute(ftp);
				}
			}
			
			@Override
			public void onCastAvailabilityChanged(boolean castPresent) {
				// The route button appears only when a Cast device is present and CommonUtility
				// allows casting from the player.
				mMediaController.mediaRouteButton.setVisibility(castPresent && CommonUtility.deviceShouldAllowChromecastFromPlayer() ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void onApplicationDisconnected(int errorCode) {
				Log.d(TAG,
						"onApplicationDisconnected() is reached with errorCode: "
								+ errorCode);
				// For LOCAL, updatePlaybackLocation takes no action, so local playback state is
				// left as it is.
				updatePlaybackLocation(PlaybackLocation.LOCAL);
			}

			@Override
			public void onDisconnected() {
				Log.d(TAG, "onDisconnected() is reached");
			}

			@Override
			public void onRemoteMediaPlayerMetadataUpdated() {
			}

			@Override
			public void onFailed(int resourceId, int statusCode) {

			}

			@Override
			public void onConnectionSuspended(int cause) {
			}

			@Override
			public void onConnectivityRecovered() {
			}

		};
	}

	/**
	 * For any location other than LOCAL, it builds movie metadata using the title name as both
	 * title and subtitle, wraps trailerURL as buffered MP4, and opens the cast controller starting
	 * at position 0.
	 */
	private void updatePlaybackLocation(PlaybackLocation location) {
		if (location != PlaybackLocation.LOCAL) {
			MediaMetadata metaData = new MediaMetadata(
					MediaMetadata.MEDIA_TYPE_MOVIE);
			  metaData.putString(MediaMetadata.KEY_SUBTITLE, ftp.name);
		      metaData.putString(MediaMetadata.KEY_TITLE, ftp.name);
		      metaData.putString(MediaMetadata.KEY_STUDIO, "");
			MediaInfo.Builder mbuilder = new MediaInfo.Builder(trailerURL)
					.setContentType("video/mp4").setMetadata(metaData)
					.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
			mCastManager.startCastControllerActivity(this, mbuilder.build(), ftp, 0, true);
		}
	}
	
	/**
	 * Any exception, null response, non-zero ResponseCode or empty location closes the player;
	 * otherwise the location is passed on as the SMIL URL to fetch.
	 */
	private api.Callback mCallback = new api.Callback() {

		@Override
		public void onGetBonusAssetLocation(
				DataTypes.GetStreamingAssetLocationResponse response,
				Exception exception) {
			if (exception != null) {
				finish();
			} else if (response == null || response.ResponseCode != 0
					|| response.StreamingAssetLocation == null
					|| response.StreamingAssetLocation.length() == 0) {
				finish();
			} else {
				new PreparePlaybackTask().execute(response.StreamingAssetLocation);
			}
		}
	};
}
