/*
 * Converts between byte arrays and upper-case hex text, two chars per byte, and hex-encodes a
 * string's bytes.
 */
package com.obrovik.utils;

/**
 * Hex text and bytes (upper-case hex).
 */
public class ByteUtil {
	public static String bytes2HexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte value : b) {
			sb.append(String.format("%02X", value & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hexStringToBytes(String hexString) {
		// Null or empty text gives null, not an empty array.
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		// The length is halved and rounded down, so an odd trailing char is ignored: "ABC" gives
		// the single byte AB.
		int length = hexString.length() / 2;
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			// parseInt yields 0..255 and the byte cast wraps it, e.g. "FF" becomes -1; a non-hex
			// pair throws NumberFormatException.
			d[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
		}
		return d;
	}

	/**
	 * Like hexStringToBytes, but an odd-length text gets a trailing 0, so "ABC" gives AB C0.
	 */
	public static byte[] hexStringToBytes2(String hexString) {
		if (hexString != null && hexString.length() % 2 != 0) {
			hexString = hexString + "0";
		}
		return hexStringToBytes(hexString);
	}

	public static String str2HexStr(String str) {
		// getBytes uses the platform default charset.
		return bytes2HexString(str.getBytes());
	}
}
