/*
 * Decrypts Base64 text with AES, using a key built from LicenseChecker.createSaltBytes() by
 * default.
 */
package jp.pelvinor.ssn.kama.ja.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.pelvinor.ssn.kama.ja.license.LicenseChecker;

public class AesCrypto {
	public static String decryptWithDefaultKey(String str) {
		return decrypt(str, LicenseChecker.createSaltBytes());
	}
	
	public static String decrypt(String str, byte[] password) {

		// The key is the first 16 bytes of the password's UTF-8 form. A shorter password is
		// zero-padded to 16 bytes, and a longer one is cut at 16.
		String key = new String(password);
		byte[] raw = new byte[16];

		byte[] b = null;
		try {
			b = key.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int i = 0;
		for (; i < key.length() && i < raw.length; i++) {
			raw[i] = b[i];
		}
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		byte[] original = null;
		try {
			// Plain "AES" leaves the mode and padding to the provider's default.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			original = cipher.doFinal(Base64.decode(str.getBytes("UTF-8"),
					Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(original);
	}
}
