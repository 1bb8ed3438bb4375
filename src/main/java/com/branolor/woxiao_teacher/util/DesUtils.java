/*
 * Encrypts and decrypts strings with DES using one key held in a static field, carrying the
 * ciphertext as Base64 text through Base64Utils. A round trip works only when both sides use the
 * same key and the same default charset for the string bytes.
 */
package com.branolor.woxiao_teacher.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtils {

	private static String des_key = "CHANGEME";

	public static String encryptDES(String encryptString)
			throws Exception {
        
		SecureRandom random = new SecureRandom();
		// DES needs an 8-byte key, and these bytes come from des_key in the platform default
		// charset.
		SecretKeySpec key = new SecretKeySpec(des_key.getBytes(), "DES");
		// "DES" with no mode or padding takes the provider's default transformation, so both ends
		// depend on the same provider defaults.
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key, random);
		byte[] encryptedData = cipher.doFinal(encryptString.getBytes());
		return Base64Utils.encode(encryptedData);
	}

	public static String decryptDES(String decryptString)
			throws Exception {
		SecureRandom random = new SecureRandom();
		byte[] byteMi = Base64Utils.decode(decryptString);
		SecretKeySpec key = new SecretKeySpec(des_key.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key, random);
		byte decryptedData[] = cipher.doFinal(byteMi);

		return new String(decryptedData);
	}
}
