/*
 * Builds outgoing packets as hex strings. toCMD and toCMDAndArg go through packet(), which puts a
 * fixed 10-byte block and the command text's bytes ahead of the argument. toCMDUpgrades goes
 * through packet02(), which uses the argument unchanged as the data. Both compute a length and a
 * CRC over the data alone, pass each through ByteUtils.littleEnd4, fill a ToPacket, and let
 * getPacketsCMD join its fields. pack is a separate helper for length-prefixed parts.
 */
package com.obrovik.usdk.ble.packet;

import android.text.TextUtils;
import android.util.Log;

public class SendToPacket {

    private static final String TAG = SendToPacket.class.getSimpleName();
    public static String toCMD(String cmd) {
        return packet("03", cmd, "");
    }

    public static String toCMDAndArg(String cmd, String arg) {
        return packet("03", cmd, arg);
    }

    /**
     * cmd becomes the operate field, and packet02 receives an empty cmd, so arg alone is the whole
     * data section.
     */
    public static String toCMDUpgrades(String cmd, String arg) {
        return packet02(cmd, "", arg);
    }

    /**
     * Output order is mark, version, uuid, type, operate, flag, crc, length, then data; changing
     * it changes every packet produced.
     */
    private static String getPacketsCMD(ToPacket packet) {
        StringBuffer sb = new StringBuffer();
        sb.append(packet.mark);
        sb.append(packet.version);
        sb.append(packet.uuid);
        sb.append(packet.type);
        sb.append(packet.operate);
        sb.append(packet.flag);
        sb.append(packet.crc);
        sb.append(packet.length);
        sb.append(packet.data);

        return sb.toString();
    }

    /**
     * Each part becomes one length byte followed by its bytes, all in hex, and an empty or null
     * part becomes "00". For example, a two-byte part yields "02" followed by four hex digits.
     */
    public static String pack(String... parts) {
        StringBuilder sb = new StringBuilder();
        int count = parts.length;

        for (int i = 0; i < count; ++i) {
            String part = parts[i];
            if (TextUtils.isEmpty(part)) {
                sb.append("00");
            } else {
                byte[] bytes = ByteUtils.hexStr2Bytes(part);
                int length = bytes.length;
                // A single length byte holds at most 255, so a longer part is rejected rather than
                // having its length wrap.
                if (length > 255) {
                    throw new IllegalArgumentException("Part exceeds maximum length of 255 bytes: " + part);
                }

                String hexLength = String.format("%02X", length);
                String hexData = bytesToHex(bytes);
                sb.append(hexLength);
                sb.append(hexData);
            }
        }

        Log.e("TAG", "parts : " + sb.toString());
        return sb.toString();
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        int count = bytes.length;

        for (int i = 0; i < count; ++i) {
            byte b = bytes[i];
            // Formatter prints a negative byte as unsigned with %X, so -1 becomes "FF" and never
            // carries a minus sign.
            hexString.append(String.format("%02X", b));
        }

        return hexString.toString();
    }


    private static String packet(String operate, String cmd, String arg){
        String prefix = "0000000000000000" + "0101";

        String data;
        if (TextUtils.isEmpty(cmd)){
            data = prefix + arg;
        } else {
            // cmd is turned into bytes with the platform default charset before hex encoding,
            // while arg is appended as given, so arg must already be hex.
            data = prefix + ByteUtils.bytes2HexStr(cmd.getBytes()) + arg;
        }
        Log.e(TAG, "hex : " + data);
        // Length and CRC cover only the data section, not the header fields.
        String len = ByteUtils.littleEnd4(EncryptUtils.getLen(data));

        String crc32 = ByteUtils.littleEnd4(CRCUtils.getCrc(data));

        ToPacket toPacket = new ToPacket();
        toPacket.mark = "11";
        toPacket.version = "01";
        toPacket.uuid = "00000000";
        toPacket.type = "01";
        toPacket.operate = operate;
        toPacket.flag = "00";
        toPacket.crc = crc32;
        toPacket.length = len;
        toPacket.data = data;

        String cmdRes = getPacketsCMD(toPacket);
        Log.e(TAG, "cmdRes : " + cmdRes);
        return cmdRes;
    }

    private static String packet02(String operate, String cmd, String data){
        if (!TextUtils.isEmpty(cmd)){
            data = ByteUtils.bytes2HexStr(cmd.getBytes()) + data;
        }
        Log.e(TAG, "hex : " + data);
        String len = ByteUtils.littleEnd4(EncryptUtils.getLen(data));

        String crc32 = ByteUtils.littleEnd4(CRCUtils.getCrc(data));

        ToPacket toPacket = new ToPacket();
        toPacket.mark = "11";
        toPacket.version = "01";
        toPacket.uuid = "00000000";
        toPacket.type = "00";
        toPacket.operate = operate;
        toPacket.flag = "00";
        toPacket.crc = crc32;
        toPacket.length = len;
        toPacket.data = data;

        String cmdRes = getPacketsCMD(toPacket);
        Log.e(TAG, "cmdRes : " + cmdRes);
        // This second log line spaces every two digits, so "1101" logs as "11  01  "; the returned
        // string stays unspaced.
        Log.e(TAG, "cmdRes : " + cmdRes.replaceAll("(.{2})", "$1  "));
        return cmdRes;
    }

}
