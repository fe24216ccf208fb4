/*
 * Declares a single callback that reports a failed cast operation together with a status code.
 */
package chromecast;

/**
 * Told when a cast operation fails; resourceId names the message to show.
 */
public interface OnFailedListener {
	void onFailed(int resourceId, int statusCode);
}
