/*
 * Formats bytes as upper-case hex, either spaced or packed, and parses hex text to an int.
 */
package com.obrovik.usdk.util;

/**
 * Byte arrays as hex text and hex text as numbers.
 */
public class StringTool {
	public static String byteArrayToString(byte[] data, int offset, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + length; i++) {
			sb.append(String.format("%02X ", data[i] & 0xFF));
		}
		// trim drops the space after the last byte, e.g. {0x0A, 0x1B} gives "0A 1B".
		return sb.toString().trim();
	}

	public static String bytes2HexString(byte[] data) {
		return byteArrayToString(data, 0, data.length).replace(" ", "");
	}

	public static int hexStringToAlgorism(String hex) {
		// Parses with radix 16, e.g. "1F" gives 31; text that is not hex throws
		// NumberFormatException.
		return Integer.parseInt(hex, 16);
	}
}
