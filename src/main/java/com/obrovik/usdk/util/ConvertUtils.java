package com.obrovik.usdk.util;

/**
 * Hex text and bytes, and the PC word of an EPC.
 */
public class ConvertUtils {
	public static String bytesToHexString(byte[] src) {
		if (src == null) {
			return null;
		}
		return bytesToHexString(src, 0, src.length);
	}

	public static String bytesToHexString(byte[] src, int offset, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + length; i++) {
			sb.append(String.format("%02X", src[i] & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			d[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
		}
		return d;
	}

	/**
	 * The PC word for an EPC of this many hex chars: its length in words in the top five bits,
	 * e.g. 24 chars (6 words) give "3000".
	 */
	public static String getPC(String epc) {
		int words = epc.length() / 4;
		return String.format("%04X", (words << 11) & 0xFFFF);
	}
}
