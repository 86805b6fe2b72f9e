/*
 * Computes MD5 digests and writes them as 32 lower-case hex characters, one pair per digest byte.
 */
package com.cm.iot.shareframe.commons.util.security;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex text.
 */
public final class MD5 {
	private MD5() {
	}

	/**
	 * Digest of the UTF-8 bytes of s.
	 */
	public static String getMD5(String s) {
		return getMD5(s.getBytes(Charset.forName("UTF-8")));
	}

	public static String getMD5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				// b & 0xff drops sign extension, so byte -1 prints as "ff". %02x pads small
				// values, so 0x0a prints as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
