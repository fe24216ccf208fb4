/*
 * Exception carrying a numeric response code beside its message, built either from a
 * StandardResponse's code and message or from both values directly.
 */
package api;

public class ResponseException extends Exception {
	private static final long serialVersionUID = 191575139921526895L;

	private int mResponseCode;
	
	public ResponseException(DataTypes.StandardResponse response) {
		super(response.ResponseMessage);
		mResponseCode = response.ResponseCode;
	}
	
	public ResponseException(int responseCode, String responseMessage) {
		super(responseMessage);
		mResponseCode = responseCode;
	}
	
	public int getResponseCode() {
		return mResponseCode;
	}
}
