/*
 * Encrypts with AES in CBC mode with PKCS5 padding under the fixed KEY, making a fresh random IV
 * for each encryption and putting it in front of the output. Decryption takes the first 16 bytes
 * back as the IV. The String methods wrap this with UTF-8 and single-line Base64, while
 * decrypt(byte[]) takes the raw IV-prefixed bytes with no Base64.
 */
package util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption with a key built into the app. The cipher text starts with its random IV;
 * the String forms carry it as Base64.
 */
public class Crypto {
	private static final byte[] KEY = {
		(byte)0x66, (byte)0x75, (byte)0x91, (byte)0x6f, (byte)0x8E, (byte)0x15, (byte)0xa4, (byte)0x62,
		(byte)0x49, (byte)0xa5, (byte)0x66, (byte)0xf6, (byte)0x55, (byte)0x42, (byte)0x87, (byte)0xed };
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * The IV length equals the AES block size, which CBC requires.
	 */
	private static final int IV_LENGTH = 16;

	private static byte[] crypt(int mode, byte[] data) throws Exception {
		// A new Cipher is made on every call, so no cipher state is shared between calls or
		// threads.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		SecretKeySpec key = new SecretKeySpec(KEY, "AES");
		if (mode == Cipher.ENCRYPT_MODE) {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			cipher.init(mode, key, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(data);
			// The output is the IV followed by the cipher text; for example, 5 plaintext bytes pad
			// to 16, giving 32 bytes in all.
			byte[] out = new byte[IV_LENGTH + body.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(body, 0, out, IV_LENGTH, body.length);
			return out;
		}
		// Input shorter than 16 bytes makes IvParameterSpec throw, and a body whose length is not
		// a multiple of 16, or whose padding is wrong, makes doFinal throw.
		cipher.init(mode, key, new IvParameterSpec(data, 0, IV_LENGTH));
		return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}

	public static byte[] decrypt(byte[] data) throws Exception {
		return crypt(Cipher.DECRYPT_MODE, data);
	}

	public static String encrypt(String text) throws Exception {
		// NO_WRAP keeps the result on one line, and decrypt(String) decodes with the same flag.
		return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String text) throws Exception {
		return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}
}
