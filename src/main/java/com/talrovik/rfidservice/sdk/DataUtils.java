/*
 * Converts bytes to lowercase two-digit hex and parses hex text back into bytes; null input gives
 * empty text or null.
 */
package com.talrovik.rfidservice.sdk;

/**
 * Tag data as hex text and back.
 */
public class DataUtils {
	public static String byteToHexStr(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hexStrToByte(String hex) {
		if (hex == null) {
			return null;
		}
		// An odd-length string drops its last character, and parsing accepts both upper and lower
		// case digits.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
}
