package chromecast;

/**
 * Defines the status of the remote media authorization operation.
 */
public enum MediaAuthStatus {
    /**
     * These are progress states. The RESULT_ and ABORT_ groups give outcomes and abort reasons.
     */
    NOT_STARTED, PENDING, FINISHED,

    // Results of the authorization
    RESULT_AUTHORIZED, RESULT_NOT_AUTHORIZED,

    // The reasons that caused us to abort the operation
    ABORT_TIMEOUT, ABORT_USER_CANCELLED, ABORT_UNKNOWN

}
