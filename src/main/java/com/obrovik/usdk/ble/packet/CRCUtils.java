/*
 * Computes CRC-32 checksums for packet payloads. The public getCrc converts a hex string to bytes,
 * runs them through java.util.zip.CRC32, and returns eight hex digits. The private routines use
 * their own lookup table, filled once on first use, to checksum either a whole buffer or
 * successive chunks.
 */
package com.obrovik.usdk.ble.packet;

import android.util.Log;

import java.util.zip.CRC32;

public class CRCUtils {
    private static final String TAG = CRCUtils.class.getSimpleName();

    /**
     * Set after the table is filled, so later calls skip rebuilding it.
     */
    private static boolean initCrc = false;// 是否初始化
    private static final int[] tableCrc32 = new int[256];// 查询表

    /**
     * 初始化要求的查询表,一次完成
     */
    private static void initCrc32() {
        if (!initCrc) {
            int c;
            // Each of the 256 entries is its byte value shifted through eight steps of the
            // reflected CRC-32 polynomial 0xedb88320.
            for (int i = 0; i < 256; i++) {
                c = i;
                for (int j = 0; j < 8; j++) {
                    if ((c & 1) != 0) {
                        // 说明是奇数
                        c = 0xedb88320 ^ (c >>> 1);
                    } else {
                        c = c >>> 1;
                    }
                }
                tableCrc32[i] = c;
            }
            initCrc = true;
        }
    }

    /**
     * 计算Crc校验值，标准CRC32
     *
     * @param buf 需要校验的byte数据
     * @return 返回校验的结果
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    private static int calcCrc32(byte[] buf, int size) {
        initCrc32();
        // Starting from all ones and inverting the result at the end are the standard CRC-32
        // preset and final XOR.
        int crc = 0xffffffff; // -1
        for (int i = 0; i < size; i++) {
            Log.i(TAG, "i == " + i);
            byte b = buf[i]; // 注意是8位的
            // Masking with 0xff drops the sign extension of a negative byte, which keeps the index
            // within 0..255.
            int index = (crc ^ b) & 0xff;
            crc = tableCrc32[index] ^ (crc >>> 8);
        }
        return ~crc;

    }

    /**
     * 分段进行校验
     *
     * @param crc  初始值
     * @param buf  分段数据
     * @param size 数据长度
     * @return 未取反的中间校验值
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    private static int calcCrc32Subsection(int crc, byte[] buf, int size) {
        // The running value is taken and returned without the final inversion, so chunks can be
        // chained: start at 0xffffffff, feed each result into the next call, and invert after the
        // last chunk.
        initCrc32();
        for (int i = 0; i < size; i++) {
            byte b = buf[i]; // 注意是8位的
            int index = (crc ^ b) & 0xff;
            crc = tableCrc32[index] ^ (crc >>> 8);
        }

        return crc;

    }

    public static String getCrc(String data){
        CRC32 crc32 = new CRC32();
        crc32.update(ByteUtils.hexStr2Bytes(data));
        // getValue returns an unsigned 32-bit long, padded here to eight lowercase digits; for
        // example, 0x1a2b becomes "00001a2b".
        String crcStr = String.format("%08x",crc32.getValue());
        Log.i(TAG, "getCrc()  CRC32: "+crcStr);
        return crcStr;
    }

}
