package chromecast;

/**
 * Has no methods. Instances are registered through IMediaAuthService.setOnResult.
 */
public interface IMediaAuthListener {

    // We don't have any auth-specific events yet.

}
