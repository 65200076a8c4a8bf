// Stand-in for the GG reader API's hex helper (com.gg.reader.api.utils.HexUtils): the value of one hex digit.
package com.gg.reader.api.utils;

public class HexUtils {
	public static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(Character.toUpperCase(c));
	}
}
