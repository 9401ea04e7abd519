/*
 * Hashes a string to a lower-case hexadecimal MD5 text, always 32 characters long.
 */
package com.prilerex.chinadaily.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/**
	 * Lower-case hex MD5 of the string's UTF-8 bytes, e.g. "" gives
	 * "d41d8cd98f00b204e9800998ecf8427e".
	 */
	public static String getMd5Str(String str) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions become unchecked ones, since every Java platform must
			// provide MD5 and UTF-8.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		// Sized for two hex digits per digest byte: 16 bytes give 32 characters.
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// Each byte gives two hex digits, high nibble first, and masking with 0xf drops the
			// sign bits: byte 0xAB (-85) gives "a" and then "b".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
