/*
 * Converts bytes to upper-case hex and back, and builds the PC word that precedes an EPC.
 */
package com.obrovik.usdk.util;

import com.obrovik.utils.ByteUtil;

/**
 * Hex text and bytes, and the PC word of an EPC.
 */
public class ConvertUtils {
	public static String bytesToHexString(byte[] src) {
		// A null array gives null rather than an empty string.
		if (src == null) {
			return null;
		}
		return bytesToHexString(src, 0, src.length);
	}

	/**
	 * There is no bounds check, so offset plus length must stay within src or the indexing throws.
	 */
	public static String bytesToHexString(byte[] src, int offset, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + length; i++) {
			sb.append(String.format("%02X", src[i] & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hexStringToBytes(String hexString) {
		return ByteUtil.hexStringToBytes(hexString);
	}

	/**
	 * The PC word for an EPC of this many hex chars: its length in words in the top five bits,
	 * e.g. 24 chars (6 words) give "3000".
	 */
	public static String getPC(String epc) {
		// Integer division drops a partial word, e.g. 26 chars give 6 words, the same as 24.
		int words = epc.length() / 4;
		return String.format("%04X", (words << 11) & 0xFFFF);
	}
}
