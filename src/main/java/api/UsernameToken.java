/*
 * Writes a WS-Security UsernameToken element that carries a password digest. write takes the
 * current GMT time and 20 random nonce bytes, and ComputePasswordDigest hashes nonce, time and
 * password with SHA-1. The element then holds the username, the Base64 digest, the Base64 nonce
 * and the same time string. SecurityToken writes this element inside its Security header.
 */
package api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * This class represents UsernameToken based Authentication requirement of WSS: Username Token Profile for authentication
 *
 */
class UsernameToken {
	private String mUsername = null;
	private String mPassword = null;

	public UsernameToken(String username, String password) {
		mUsername = username;
		mPassword = password;
	}

	/**
	 * This method computes the password digest using SHA-1, encoded as Base64
	 * @param nonceBytes    random bytes     
	 * @param created		creation time stamp
	 * @param password		password
	 * @return
	 */
	public static String ComputePasswordDigest(byte[] nonceBytes, String created, String password) {
		// Stays null if any step throws, for example on a null password.
		String digestB64 = null;
		
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The receiver recomputes this hash, so the order nonce, created, password and the
			// exact created string must match what is sent.
			bos.write(nonceBytes); // the nonce
			bos.write(created.getBytes("UTF-8")); // a time stamp string
			bos.write(password.getBytes("UTF-8")); // the password
			
			MessageDigest md = MessageDigest.getInstance("SHA-1"); // MessageDigest standard algorithm name
			byte[] digest = md.digest(bos.toByteArray()); // complete the hash computation
			digestB64 = new String(Base64Coder.encode(digest));
		}
		catch(Exception e) {
		}
		
		return digestB64;
	}
	
	public void write(OutputStream os) throws IOException {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// A null Locale applies no localization, so the digits stay plain ASCII in both the digest
		// input and the Created element.
		String dateCreated = String.format((Locale)null, "%tFT%tTZ", cal, cal);
		String key = mPassword;
		String nonce = null;
		
		try {
			// Twenty bytes encode to 28 Base64 characters.
			byte[] nonceBytes = new byte[20];
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			sr.nextBytes(nonceBytes);

			nonce = new String(Base64Coder.encode(nonceBytes));
			key = new String(ComputePasswordDigest(nonceBytes, dateCreated, mPassword));
		}
		catch (Exception e) {
		}

		// Nonce and created time are not escaped, since Base64 and this timestamp format contain
		// no XML special characters.
		String text = String.format(
					"<wsse:UsernameToken wsu:Id=\"Security-%s\"><wsse:Username>%s</wsse:Username><wsse:Password Type=\"%s\">%s</wsse:Password><wsse:Nonce>%s</wsse:Nonce> <wsu:Created>%s</wsu:Created></wsse:UsernameToken>", 
					UUID.randomUUID(), 
					escapeXml(String.valueOf(mUsername)),
					"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest",
					escapeXml(String.valueOf(key)), 
					nonce, 
					dateCreated);
		os.write(text.getBytes());
	}

	/**
	 * Escapes the five XML special characters, e.g. p"w'd becomes p&quot;w&apos;d.
	 */
	private static String escapeXml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
