/*
 * Builds an outgoing hex frame from ToPacket header fields followed by the CRC32 and byte count of
 * its data.
 */
package com.obrovik.usdk.ble.packet;

import android.util.Log;

public class EncryptUtils {
	private static final String TAG = EncryptUtils.class.getSimpleName();

	private static String sendCMD(ToPacket toPacket) {
		if (toPacket == null) {
			return "";
		}

		String crc = CRCUtils.getCrc(toPacket.data);
		String length = getLen(toPacket.data);
		String sendData = toPacket.mark + toPacket.uuid + toPacket.type + toPacket.operate + toPacket.flag+ crc + length
				+ toPacket.data;
		Log.i(TAG, "sendCMD: " + sendData);
		return sendData;
	}

	/**
	 * The byte count is half the hex length, padded to eight hex digits: "0A0B0C" gives
	 * "00000003".
	 */
	public static String getLen(String data) {
		return String.format("%08x", Long.valueOf(data.length() / 2));
	}

}
