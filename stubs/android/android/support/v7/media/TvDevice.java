// Stand-in for a TV device on the network that plays cast media (a device is not rebuilt).
package android.support.v7.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for a TV device on the network that plays cast media (the device itself is not
 * rebuilt). Selecting its route connects to it: the app's receiver is launched and a session
 * opens. It accepts the loaded media, plays it against the system clock from the given position
 * and reports its position and state. It takes the media's length from the header of the MP4 file
 * at the content location; for other content the length stays unknown (0). Data messages sent in
 * a session are kept, as the receiver would show them on screen.
 */
public class TvDevice {
	public static final int STATE_IDLE = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int IDLE_REASON_NONE = 0;
	public static final int IDLE_REASON_FINISHED = 1;
	public static final int IDLE_REASON_STOPPED = 2;

	public interface Listener {
		void onStatusUpdated(TvDevice device);
	}

	private final String mName;
	private String mApplicationId;
	private int mSessions;
	private Listener mListener;
	private MediaInfo mMedia;
	private JSONObject mCustomData;
	private int mState = STATE_IDLE;
	private int mIdleReason = IDLE_REASON_NONE;
	private long mPosition;
	private long mSince;
	private long mDuration;
	private final ArrayList<String> mMessages = new ArrayList<String>();

	public TvDevice(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Launches the receiver application and returns the id of the new session.
	 */
	public synchronized String launch(String applicationId) {
		mApplicationId = applicationId;
		mSessions++;
		return applicationId + "/" + mSessions;
	}

	public synchronized String getRunningApplication() {
		return mApplicationId;
	}

	/**
	 * Ends the session; the media keeps playing unless it was stopped first.
	 */
	public synchronized void close() {
		mApplicationId = null;
	}

	public synchronized void setListener(Listener listener) {
		mListener = listener;
	}

	public void load(final MediaInfo media, boolean autoPlay, long position, JSONObject customData) {
		synchronized (this) {
			mMedia = media;
			mCustomData = customData;
			mPosition = position;
			mSince = SystemClock.uptimeMillis();
			mDuration = 0;
			mState = autoPlay ? STATE_PLAYING : STATE_PAUSED;
			mIdleReason = IDLE_REASON_NONE;
		}
		notifyListener();
		new Thread(new Runnable() {
			@Override
			public void run() {
				long duration = readDuration(media.getContentId());
				synchronized (TvDevice.this) {
					if (mMedia != media) {
						return;
					}
					mDuration = duration;
				}
				notifyListener();
			}
		}).start();
	}

	public synchronized MediaInfo getMediaInfo() {
		return mMedia;
	}

	public synchronized JSONObject getCustomData() {
		return mCustomData;
	}

	public void play() {
		synchronized (this) {
			if (mState != STATE_PAUSED) {
				return;
			}
			mState = STATE_PLAYING;
			mSince = SystemClock.uptimeMillis();
		}
		notifyListener();
	}

	public void pause() {
		synchronized (this) {
			advance();
			if (mState != STATE_PLAYING) {
				return;
			}
			mState = STATE_PAUSED;
		}
		notifyListener();
	}

	public void seek(long position) {
		synchronized (this) {
			if (mMedia == null || mState == STATE_IDLE) {
				return;
			}
			mPosition = position;
			mSince = SystemClock.uptimeMillis();
		}
		update();
		notifyListener();
	}

	public void stop() {
		synchronized (this) {
			if (mState == STATE_IDLE) {
				return;
			}
			advance();
			mState = STATE_IDLE;
			mIdleReason = IDLE_REASON_STOPPED;
		}
		notifyListener();
	}

	public long getPosition() {
		update();
		synchronized (this) {
			return mPosition;
		}
	}

	public synchronized long getDuration() {
		return mDuration;
	}

	public int getState() {
		update();
		synchronized (this) {
			return mState;
		}
	}

	public synchronized int getIdleReason() {
		return mIdleReason;
	}

	public synchronized void sendMessage(String namespace, String message) {
		if (mApplicationId != null) {
			mMessages.add(message);
		}
	}

	public synchronized List<String> getMessages() {
		return new ArrayList<String>(mMessages);
	}

	private void update() {
		boolean finished;
		synchronized (this) {
			finished = advance();
		}
		if (finished) {
			notifyListener();
		}
	}

	// Called with the lock held. True when the media has just played to its end.
	private boolean advance() {
		if (mState != STATE_PLAYING) {
			return false;
		}
		long now = SystemClock.uptimeMillis();
		mPosition += now - mSince;
		mSince = now;
		if (mDuration > 0 && mPosition >= mDuration) {
			mPosition = mDuration;
			mState = STATE_IDLE;
			mIdleReason = IDLE_REASON_FINISHED;
			return true;
		}
		return false;
	}

	private void notifyListener() {
		Listener listener;
		synchronized (this) {
			listener = mListener;
		}
		if (listener != null) {
			listener.onStatusUpdated(this);
		}
	}

	private static long readDuration(String location) {
		try {
			URLConnection connection = new URL(location).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
			try {
				return findDuration(in, Long.MAX_VALUE);
			}
			finally {
				in.close();
			}
		}
		catch (Exception e) {
			return 0;
		}
	}

	// Walks the MP4 boxes up to the movie header (moov/mvhd) and returns its duration in ms.
	private static long findDuration(DataInputStream in, long length) throws IOException {
		long read = 0;
		while (read + 8 <= length) {
			long size = in.readInt() & 0xffffffffL;
			byte[] type = new byte[4];
			in.readFully(type);
			String name = new String(type, "US-ASCII");
			long header = 8;
			if (size == 1) {
				size = in.readLong();
				header = 16;
			}
			if (size < header) {
				return 0;
			}
			if (name.equals("moov")) {
				return findDuration(in, size - header);
			}
			if (name.equals("mvhd")) {
				int version = in.readUnsignedByte();
				in.skipBytes(3);
				long timescale;
				long duration;
				if (version == 1) {
					in.readLong();
					in.readLong();
					timescale = in.readInt() & 0xffffffffL;
					duration = in.readLong();
				}
				else {
					in.readInt();
					in.readInt();
					timescale = in.readInt() & 0xffffffffL;
					duration = in.readInt() & 0xffffffffL;
				}
				return timescale > 0 ? duration * 1000 / timescale : 0;
			}
			for (long left = size - header; left > 0; ) {
				long skipped = in.skip(left);
				if (skipped <= 0) {
					in.readByte();
					skipped = 1;
				}
				left -= skipped;
			}
			read += size;
		}
		return 0;
	}
}
