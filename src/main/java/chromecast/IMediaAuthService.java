package chromecast;

import com.google.android.gms.cast.MediaInfo;

/**
 * A remote media authorization service. Clients can query the status of the
 * operation, abort it and get the media being authorized.
 */
public interface IMediaAuthService {

    /**
     * Returns the status of the {@link IMediaAuthService}.
     */
    public MediaAuthStatus getStatus();

    /**
     * Get the timeout for this service.
     */
    public long getTimeout();

    /**
     * Returns any pending message of the service, or {@code null} if there is none.
     *
     * @return The message or {@code null}
     */
    public String getPendingMessage();

    /**
     * Sets the listener to be notified of auth result
     */
    public void setOnResult(IMediaAuthListener listener);

    /**
     * Gets the full info of the media item that is being played back.
     */
    public MediaInfo getMediaInfo();

    /**
     * Starts the background process.
     */
    public void start();

    /**
     * Aborts the authorization process that might be in-progress, giving the reason
     * for the abort.
     */
    public void abort(MediaAuthStatus reason);

}
