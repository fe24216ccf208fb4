/*
 * Writes a SOAP header element to the stream with the API key, account type, destination type and
 * destination id, plus an optional token, file filter and session. The static fields are shared by
 * every instance and are set from outside. Each instance adds only its own element name, namespace
 * and file filter.
 */
package api;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The settings header of the clients that run with the cast credentials. It writes the same
 * element as DeviceSettings, from its own static values; the account type is the shared one.
 */
class ChromeCastDeviceSettings implements SoapEnvelope.SoapElement {
	/**
	 * Static, so one value serves every header this class writes until it is reassigned.
	 */
	public static String ApiKey;
	public static String AuthToken;
	public static int DeviceType;
	public static String SessionID;
	public static String DestinationUniqueID = "";

	public String NameSpace = "";
	public String ElementName = "";

	public String FileFilter = "";

	@Override
	public void write(OutputStream output) throws IOException {
		// Each piece is turned into bytes with the platform's default charset through getBytes().
		output.write(String.format("<%s xmlns=\"%s\">", ElementName, NameSpace).getBytes());
		output.write(String.format("<APIKey>%s</APIKey>", ApiKey).getBytes());
		output.write(String.format("<AccountType>%s</AccountType>", DeviceSettings.AccountType).getBytes());
		// The token, filter and session elements are left out when null or empty; the other
		// elements are always written, even when their values are empty.
		if (AuthToken != null && AuthToken.length() > 0) {
			output.write(String.format("<AuthToken>%s</AuthToken>", AuthToken).getBytes());
		}
		output.write(String.format("<DestinationTypeID>%s</DestinationTypeID>", DeviceType).getBytes());
		output.write(String.format("<DestinationUniqueID>%s</DestinationUniqueID>", DestinationUniqueID).getBytes());
		if (null != FileFilter && FileFilter.length() > 0) {
			output.write(String.format("<FileFilter>%s</FileFilter>", FileFilter).getBytes());
		}
		if (SessionID != null && SessionID.length() > 0) {
			output.write(String.format("<SessionID>%s</SessionID>", SessionID).getBytes());
		}
		output.write(String.format("</%s>", ElementName).getBytes());
	}
}
