package chromecast;

/**
 * A class for Media routing related exceptions in Google Play Services.
 */
public class CastException extends Exception {

    private static final long serialVersionUID = 1L;

    public CastException() {
    }

    /**
     * Keeps the wrapped throwable as the cause, so its stack trace stays attached.
     */
    public CastException(Throwable throwable) {
        super(throwable);
    }
}
