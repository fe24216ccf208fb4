/*
 * Implements every consumer callback as a no-op, so a subclass overrides only the events it needs.
 * VideoCastManager calls these on each registered consumer for connection and disconnection,
 * metadata and status updates, and route availability. It calls onFailed when loading media fails.
 */
package chromecast;

import com.google.android.gms.cast.ApplicationMetadata;

/**
 * A cast consumer that does nothing; screens subclass it and override the events they follow.
 */
public class VideoCastConsumerImpl implements BaseCastConsumer {

	public VideoCastConsumerImpl() {
	}

	public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
	}

	public void onApplicationStatusChanged(String appStatus) {
	}

	public void onApplicationDisconnected(int errorCode) {
	}

	public void onApplicationStopFailed(int errorCode) {
	}

	public void onRemoteMediaPlayerMetadataUpdated() {
	}

	public void onRemoteMediaPlayerStatusUpdated() {
	}

	public void onVolumeChanged(double value, boolean isMute) {
	}

	public void onDataMessageSendFailed(int errorCode) {
	}

	public void onDataMessageReceived(String message) {
	}

	public void onCastAvailabilityChanged(boolean castPresent) {
	}

	public void onDisconnected() {
	}

	public void onConnectionSuspended(int cause) {
	}

	public void onConnectivityRecovered() {
	}

	@Override
	public void onFailed(int resourceId, int statusCode) {
	}
}
