/*
 * IOException raised for a SOAP fault, keeping the fault code and fault string; the string is also
 * the exception message.
 */
package api;

import java.io.IOException;

public class SoapException extends IOException {

	private static final long serialVersionUID = -5913839759322538225L;
	
	private String mFaultCode;
	private String mFaultString;
	
	public SoapException(String faultCode, String faultString) {
		super(faultString);
		mFaultCode = faultCode;
		mFaultString = faultString;
	}
	
	public String getFaultCode() {
		return mFaultCode;
	}
	
	public String getFaultString() {
		return mFaultString;
	}
}
