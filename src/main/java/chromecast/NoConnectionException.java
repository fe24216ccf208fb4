/*
 * Signals that a cast call was made with no device and session; it carries no message.
 */
package chromecast;

/**
 * Thrown when a cast operation needs a connected device and none is connected.
 */
public class NoConnectionException extends CastException {

	private static final long serialVersionUID = 1L;

	public NoConnectionException() {
	}
}
