/*
 * Signals a temporary loss of the cast connection; it carries no message and adds nothing to
 * CastException.
 */
package chromecast;

/**
 * Thrown when the connection to the cast device is suspended for a while.
 */
public class TransientNetworkDisconnectionException extends CastException {

	private static final long serialVersionUID = 1L;

	public TransientNetworkDisconnectionException() {
	}
}
