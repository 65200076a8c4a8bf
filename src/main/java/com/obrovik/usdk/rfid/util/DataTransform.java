/*
 * Thin forwarders to ByteUtil, so reader code converts hex without importing it; results and
 * exceptions are ByteUtil's own.
 */
package com.obrovik.usdk.rfid.util;

import com.obrovik.utils.ByteUtil;

/**
 * Hex text to bytes for reader commands; hexStringToBytes2 pads an odd-length mask with a 0.
 */
public class DataTransform {
	public static byte[] hexStringToBytes(String hexString) {
		return ByteUtil.hexStringToBytes(hexString);
	}

	public static byte[] hexStringToBytes2(String hexString) {
		return ByteUtil.hexStringToBytes2(hexString);
	}
}
