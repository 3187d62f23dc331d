/*
 * Hashes a byte array with SHA-1 and formats the 20-byte digest as lowercase hex.
 */
package com.alverel.httpoperation.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {
	/**
	 * Returns the SHA-1 digest of the bytes as 40 lowercase hex digits.
	 */
	public static String getDigestOfString(byte[] bytes) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		byte[] digest = md.digest(bytes);
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (int i = 0; i < digest.length; i++) {
			// The & 0xff turns a signed byte into 0..255, so byte -1 gives "ff" rather than
			// "ffffffff". A value below 16, such as 10, gives "a", which the next step pads to
			// "0a".
			String hex = Integer.toHexString(digest[i] & 0xff);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
