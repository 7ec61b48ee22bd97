package com.solvavo.middleware.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * Encrypts and decrypts the text of the license_info table's *_enc columns with a symmetric
 * cipher; the encrypted text is Base64.
 */
public class EncryptDecryptText {

	private static final Logger logger = Logger.getLogger(EncryptDecryptText.class);
	private static final String ALGORITHM = "AES";
	private static final SecretKeySpec KEY = new SecretKeySpec(
			"mw.license.info!".getBytes(StandardCharsets.UTF_8), ALGORITHM);

	/**
	 * @return the encrypted text, or null when it cannot be encrypted
	 */
	public static String encryptText(String text) {
		try {
			// A new Cipher on every call, since one Cipher instance must not be shared between
			// threads.
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, KEY);
			// A null text throws NullPointerException here, which the catch turns into a null
			// return.
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			logger.error("Unable to encrypt the text. Message: " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return the plain text, or null when the text cannot be decrypted
	 */
	public static String decryptText(String text) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, KEY);
			// Text that is not Base64, or that was not encrypted with KEY, ends in the catch and
			// returns null. Callers must check for null.
			return new String(cipher.doFinal(Base64Coder.decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			logger.error("Unable to decrypt the text. Message: " + e.getMessage());
			return null;
		}
	}
}
