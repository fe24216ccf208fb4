package api;

/**
 * WS-Security fault codes
 * 
 */
public class WSSException {
	/**
	 * Fault codes are local names without a prefix, the form SoapFaultParser stores in
	 * Fault.faultcode when the prefix resolves to a namespace.
	 */
	private static final long serialVersionUID = 4460477722483917169L;

	/**
	 * Unsupported Security Token
	 */
	public static String UNSUPPORTED_SECUIRTY_TOKEN = "UnsupportedSecurityToken";

	/**
	 * Unsupported Algorithm
	 */
	public static String UNSUPPORTED_ALGORITHM = "UnsupportedAlgorithm";

	/**
	 * Invalid Security
	 */
	public static String INVALID_SECURITY = "InvalidSecurity";

	/**
	 * Invalid Security Token
	 */
	public static String INVALID_SECUIRTY_TOKEN = "InvalidSecurityToken";

	/**
	 * Expired Message
	 */
	public static String MESSAGE_EXPIRED = "MessageExpired";

	/**
	 * Failed Authentication
	 */
	public static String FAILED_AUTHENTICATION = "FailedAuthentication";

	/**
	 * Failed Check
	 */
	public static String FAILED_CHECK = "FailedCheck";

	/**
	 * Security Token Unavailable
	 */
	public static String SECURITY_TOKEN_UNAVAILABLE = "SecurityTokenUnavailable";
}
