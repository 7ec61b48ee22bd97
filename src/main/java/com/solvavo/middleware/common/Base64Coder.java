package com.solvavo.middleware.common;

import java.util.Base64;

/**
 * Decodes the Base64 text of the licence file.
 */
public class Base64Coder {

	/**
	 * Uses the basic decoder, so line breaks or URL-safe characters in the text throw
	 * IllegalArgumentException.
	 */
	public static byte[] decode(String s) {
		return Base64.getDecoder().decode(s);
	}
}
