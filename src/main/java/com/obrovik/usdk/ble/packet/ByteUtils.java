/*
 * Converts between byte arrays and two-digit lower-case hex text, and reverses the byte order of
 * 4-byte hex words for the BLE packets.
 */
package com.obrovik.usdk.ble.packet;

/**
 * Hex text (lower case) and bytes for the BLE reader packets.
 */
public class ByteUtils {
	public static String bytes2HexStr(byte[] src) {
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			// Masking with 0xFF keeps negative bytes to two digits: (byte) -1 prints "ff", not a
			// sign-extended value.
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hexStr2Bytes(String hex) {
		// An odd length drops the last character, so "abc" gives the single byte 0xab; non-hex
		// pairs make parseInt throw NumberFormatException.
		int length = hex.length() / 2;
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}

	/**
	 * Reverses the byte order of a 4-byte hex value: "00000005" gives "05000000".
	 */
	public static String littleEnd4(String hex) {
		// Needs at least 8 characters; anything after the eighth is dropped.
		return hex.substring(6, 8) + hex.substring(4, 6) + hex.substring(2, 4) + hex.substring(0, 2);
	}

	public static String stringToHex(String str) {
		// Encodes with the default charset, which is UTF-8 on Android, so non-ASCII characters
		// become several bytes each.
		return bytes2HexStr(str.getBytes());
	}
}
