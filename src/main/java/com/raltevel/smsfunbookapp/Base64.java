package com.raltevel.smsfunbookapp;

/**
 * Decodes the server's replies, which come Base64-encoded.
 */
public class Base64 {

	/**
	 * Accepts line breaks in the input. Malformed input throws IllegalArgumentException, which is
	 * not caught here.
	 */
	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
