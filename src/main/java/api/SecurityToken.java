/*
 * Writes a WS-Security header element: a GMT timestamp with a random id, created now and expiring
 * five minutes later, then the username token when one was given. As a SoapElement it is written
 * by SoapEnvelope among the headers.
 */
package api;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * This class use to write a Security Token
 *
 */
class SecurityToken implements SoapEnvelope.SoapElement  {
	private UsernameToken mUsernameToken = null;

	public SecurityToken(UsernameToken token) {
		mUsernameToken = token;
	}

	@Override
	public void write(OutputStream os) throws IOException {
		// open Security tag
		os.write("<wsse:Security soap:mustUnderstand=\"1\">".getBytes());

		// write Timestamp
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));	
		os.write(String.format("<wsu:Timestamp wsu:Id=\"Timestamp-%s\">", UUID.randomUUID()).getBytes());
		os.write(String.format("<wsu:Created>%tFT%tTZ</wsu:Created>", cal, cal).getBytes());
		// Expires is Created plus five minutes, e.g. 10:00:00Z gives 10:05:00Z, in the same
		// date-T-time-Z format.
		cal.add(Calendar.MINUTE, 5);
		os.write(String.format("<wsu:Expires>%tFT%tTZ</wsu:Expires>", cal, cal).getBytes());	
		os.write("</wsu:Timestamp>".getBytes());

		// write a UsernameToken
		if (mUsernameToken != null)
			mUsernameToken.write(os);

		// close a Secutity tag
		os.write("</wsse:Security>".getBytes());
	}
}
