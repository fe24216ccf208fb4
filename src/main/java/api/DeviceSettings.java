/*
 * Serializes one XML element for a SOAP envelope. The credential and device fields are static, so
 * every instance shares them, while the element name, namespace and file filter belong to each
 * instance. write always emits APIKey, AccountType, DestinationTypeID and DestinationUniqueID, and
 * emits AuthToken, FileFilter and SessionID only when they are non-empty.
 */
package api;

import java.io.IOException;
import java.io.OutputStream;

class DeviceSettings implements SoapEnvelope.SoapElement{
	public static String ApiKey;
	public static String AuthToken;
	public static int DeviceType;
	public static String SessionID;
	public static String DestinationUniqueID = "";
	public static DataTypes.UserAccountType AccountType;
	
	public String NameSpace ="";
	public String ElementName ="";
	
	public String FileFilter ="";
	
	
	@Override
	public void write(OutputStream output) throws IOException {
		
		// Values are inserted with String.format without XML escaping and encoded with the
		// platform default charset; a null value prints as the text "null".
		output.write(String.format("<%s xmlns=\"%s\">", ElementName, NameSpace).getBytes());
		output.write(String.format("<APIKey>%s</APIKey>", ApiKey).getBytes());
		output.write(String.format("<AccountType>%s</AccountType>", AccountType).getBytes());
		if(AuthToken != null && AuthToken.length() > 0)
		{
			output.write(String.format("<AuthToken>%s</AuthToken>", AuthToken).getBytes());
		}
		output.write(String.format("<DestinationTypeID>%s</DestinationTypeID>", DeviceType).getBytes());
		output.write(String.format("<DestinationUniqueID>%s</DestinationUniqueID>", DestinationUniqueID).getBytes());
		if(null != FileFilter && FileFilter.length() > 0)
		{
			output.write(String.format("<FileFilter>%s</FileFilter>", FileFilter).getBytes());
		}
		if(SessionID != null && SessionID.length() > 0)
		{
			output.write(String.format("<SessionID>%s</SessionID>", SessionID).getBytes());
		}
		

		output.write(String.format("</%s>", ElementName).getBytes());		
	}

}
