/*
 * Decodes hex frames received from the device into ResultBean objects. There are two independent
 * stateful decoders. toRecvPacket reassembles a frame split across chunks using a
 * pending-character counter and a builder. parseProtocolData buffers raw input, resynchronises on
 * the 0x11 mark, and extracts one frame per call through parseDataPacket. Both dispatch on the
 * operation code and send tag payloads through parseHexData. All state lives in static fields, so
 * every caller shares one stream and interleaved chunks from two sources mix their frames.
 */
package com.obrovik.usdk.ble.packet;

import android.text.TextUtils;
import android.util.Log;

import com.obrovik.usdk.ble.bean.ProtocolData;
import com.obrovik.usdk.ble.bean.ReadTag;
import com.obrovik.usdk.ble.bean.ResultBean;

import java.util.ArrayList;
import java.util.List;

public class DecryUtils {

    private static final String TAG = DecryUtils.class.getSimpleName();
    /**
     * Hex characters still expected for the frame toRecvPacket is assembling; zero or below means
     * nothing is pending.
     */
    private static long lenReadContinu = 0;
    /**
     * Last tag built by parseHexData; in mixed mode it must survive until its "01" data record
     * arrives, possibly in a later call.
     */
    private static ReadTag readTag;
    /**
     * Collects the payload of a split frame for toRecvPacket, without the 34-character header.
     */
    private static StringBuilder stringBuilder = new StringBuilder();
    /**
     * Header fields of the frame being assembled; continuation chunks read its operate and crc.
     */
    private static ToPacket toPacket = new ToPacket();

    /**
     * 接收的数据包解包后解析,处理
     */
    public static synchronized ResultBean toRecvPacket(String pack) {
        // Uppercasing lets the "11" mark and the operation-code comparisons match regardless of
        // the sender's letter case.
        String packet = pack.toUpperCase();

        // Any chunk starting with "11" is taken as a new frame and discards a half-assembled one,
        // even if the chunk turns out too short to parse.
        if (!TextUtils.isEmpty(packet) && packet.startsWith("11")) {
            lenReadContinu = 0;
            toPacket = new ToPacket();
            stringBuilder.delete(0, stringBuilder.length());

            int packlen = packet.length();
            // The header is 34 characters, but first chunks under 40 are rejected, so a complete
            // frame with a 2-byte payload (38 characters) is rejected too.
            if (packlen >= 40) {
                toPacket.mark=packet.substring(0,2);
                toPacket.version = packet.substring(2, 4);
                toPacket.uuid = packet.substring(4, 12);
                toPacket.type=packet.substring(12,14);
                toPacket.operate = packet.substring(14, 16);
                toPacket.flag = packet.substring(16, 18);
                toPacket.crc = packet.substring(18, 26);
                toPacket.length = packet.substring(26, 34);
            } else {
                Log.d(TAG, "packet too short : " + packet);
                return null;
            }

            long len;
            try {
                // The length field counts payload bytes after passing through
                // ByteUtils.littleEnd4. The total is bytes times two plus the header: 0x0A bytes
                // gives 54 characters, so a 40-character first chunk leaves lenReadContinu at 14.
                len = Long.parseLong(ByteUtils.littleEnd4(toPacket.length), 16) * 2 + 34;
            } catch (NumberFormatException e) {
                Log.e(TAG, "invalid length : " + toPacket.length);
                return null;
            }
            // A chunk longer than its declared length makes this negative; then the method returns
            // null, and later non-"11" chunks are ignored until a new frame starts.
            lenReadContinu = len - packlen;

            if (lenReadContinu == 0) {
                // 数据完整
                toPacket.data = packet.substring(34);
                // The checksum result only goes to the log; a mismatching frame is still decoded
                // and returned.
                String actualCrc = ByteUtils.littleEnd4(CRCUtils.getCrc(toPacket.data));
                if (actualCrc.equals(toPacket.crc)) {
                    Log.v(TAG, " crc 计算相等 ");
                } else {
                    Log.d(TAG, "packet : " + packet);
                    Log.d(TAG, " crc 计算不相等  Packet.crc : " + toPacket.crc + "   crc : " + actualCrc);
                }

                ResultBean resultBean = new ResultBean();
                resultBean.type = toPacket.operate;
                // Operation 00 keeps the raw hex, 01 turns payload bytes into a barcode string, 02
                // parses tag records, and 03 decodes the text after the first 20 hex characters;
                // other codes give a bean with only type set.
                if (toPacket.operate.equals("00")) {
                    resultBean.askNone = toPacket.data;
                } else if (toPacket.operate.equals("01")) {
                    resultBean.barcode = new String(ByteUtils.hexStr2Bytes(toPacket.data));
                } else if (toPacket.operate.equals("02")) {
                    if (!TextUtils.isEmpty(toPacket.data)) {
                        resultBean.tagList = parseHexData(false,toPacket.data);
                    } else {
                        return null;
                    }
                } else if (toPacket.operate.equals("03")) {
                    String data = toPacket.data;
                    if (!TextUtils.isEmpty(data)) {
                        Log.d(TAG, "data : " + data);
                        Log.d(TAG, " data new String() : " + new String(ByteUtils.hexStr2Bytes(data)));
                        // A 03 payload of 20 characters or fewer leaves res03 unset.
                        if (data.length() > 20 ) {
                            String brr = data.substring(20);
                            resultBean.res03 = new String(ByteUtils.hexStr2Bytes(brr));
                        }
                    } else {
                        return null;
                    }
                }

                return resultBean;
            } else if (lenReadContinu > 0) {
                // 数据未结束
                stringBuilder.append(packet.substring(34));
            }
        } else {
            Log.d(TAG, "contine   append()  " + lenReadContinu);
            //超长处理
            int pkg_length = packet.length();
            if (lenReadContinu > 0 && lenReadContinu <= pkg_length) {
                // The whole chunk is appended even when it carries more than the remaining count,
                // so any surplus becomes part of data.
                stringBuilder.append(packet);
                lenReadContinu = 0;
                toPacket.data = stringBuilder.toString();
                String actualCrc = CRCUtils.getCrc(toPacket.data);
                if (actualCrc.equals(toPacket.crc)) {
                    Log.v(TAG, " crc 计算相等 ");
                } else {
                    Log.d(TAG, " crc 计算不相等 ");
                }
                Log.v(TAG, "toRecvPacket()      crc ： " + actualCrc + "  toPacket.crc : " + toPacket.crc);

                ResultBean resultBean = new ResultBean();
                resultBean.type = toPacket.operate;
                // Only barcode and tag payloads are decoded on this path; 00 and 03 frames come
                // back with just type filled in.
                if (toPacket.operate.equals("01")) {
                    resultBean.barcode = new String(ByteUtils.hexStr2Bytes(toPacket.data));
                } else if (toPacket.operate.equals("02")) {
                    if (!TextUtils.isEmpty(toPacket.data)) {
                        resultBean.tagList = parseHexData(false,toPacket.data);
                    } else {
                        return null;
                    }
                }
                return resultBean;
            } else if (lenReadContinu > pkg_length) {
                // 数据未结束
                stringBuilder.append(packet);
                // Still short, so buffering continues and the counter counts down; for example, 14
                // pending minus a 10-character chunk leaves 4.
                lenReadContinu -= pkg_length;
            }
        }

        return null;
    }

    /**
     * Splits a payload of records, each one length byte followed by that many bytes: RSSI, a pack
     * byte, a pack number, then EPC hex. Without mix, every record becomes a ReadTag. With mix, a
     * pack 00 record opens a tag, and a following pack 01 record numbered exactly one higher
     * supplies its data before the tag is added. For example, "04C80001AB" gives rssi 200 and epc
     * "AB".
     */
    public static List<ReadTag> parseHexData(boolean mix,String hexStr) {
        Log.v(TAG, "parseHexData()     mixed : " + mix);
        List<ReadTag> result = new ArrayList<>();

        int dataIdx = 0;
        while (dataIdx < hexStr.length()) {
            // 长度字段占2个十六进制字符
            int lengthLenInHex = 2;
            // A truncated length or data field ends the loop, returning the tags already parsed
            // and dropping the rest.
            if (dataIdx + lengthLenInHex > hexStr.length()) {
                Log.e(TAG, "数据长度不匹配  ");
                break;
            }
            String lengthStr = hexStr.substring(dataIdx, dataIdx + lengthLenInHex);
            int length;
            try {
                length = Integer.parseInt(lengthStr, 16);
            } catch (NumberFormatException e) {
                Log.e(TAG, "invalid length : " + lengthStr);
                break;
            }
            // The index jumps past the whole record first; after the bounds check, the block is
            // taken backward from the new position.
            dataIdx += lengthLenInHex + (length * 2); // 移动到下一个数据块的开始

            if (dataIdx > hexStr.length()) {
                Log.e(TAG, "数据长度不匹配  ");
                break;
            }
            // 截取数据块
            int dataStartIdx = dataIdx - (length * 2);
            String dataBlock = hexStr.substring(dataStartIdx, dataIdx);
            Log.e(TAG, "content ： " + dataBlock);
            try {
                // 取出rssi值
                String rssiStr = dataBlock.substring(0, 2);
                int rssi = Integer.parseInt(rssiStr, 16);
                String pack = dataBlock.substring(2, 4);
                String packnum = dataBlock.substring(4, 6);

                if (mix) {

                    if (pack.equals("00")) {
                        readTag = new ReadTag();
                        readTag.rssi = rssi;
                        // 跳过前3个字节
                        readTag.epc = dataBlock.substring(6);
                        // tagnum and readTag are static, so the pairing test spans calls and
                        // payloads.
                        tagnum = Integer.parseInt(packnum, 16);
                        Log.e(TAG, "packnum ： " + tagnum);
                    } else if (pack.equals("01")){
                        int packnumInt  = Integer.parseInt(packnum, 16);
                        // Any gap in numbering discards the pending tag, so its EPC is dropped
                        // rather than reported without data.
                        if (packnumInt - tagnum == 1) {
                            if (readTag != null) {
                                Log.e(TAG, "packnum ： " + tagnum + "    packnumMix : " + packnumInt + "    add   true");
                                readTag.data = dataBlock.substring(6);

                                result.add(readTag);
                            }
                        } else {
                            Log.e(TAG, "packnum ： " + tagnum + "    packnumMix : " + packnumInt + "    add   false");
                            readTag = null;
                        }
                    }
                } else {
                    // 创建ReadTag对象
                    readTag = new ReadTag();
                    readTag.rssi = rssi;
                    // 跳过前3个字节
                    readTag.epc = dataBlock.substring(6);
                    // 将ReadTag对象添加到结果列表
                    result.add(readTag);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Exception ： " + e.getMessage());
            }
        }

        return result;
    }
    /**
     * Accumulated hex for parseProtocolData; it is cleared only after a frame is found, so
     * incomplete input keeps growing across calls.
     */
    private static StringBuilder buffer = new StringBuilder();
    /**
     * Characters left after the last decoded frame, placed back in front of the next input.
     */
    private static String partialData = "";
    /**
     * Pack number of the tag opened by the most recent mixed pack 00 record.
     */
    private static int tagnum = 0;

    /**
     * Returns at most one frame per call. A further frame saved in partialData is decoded on the
     * next call, which can pass an empty hexData to drain it.
     */
    public static ResultBean parseProtocolData(boolean mix, String hexData) {

        if (!TextUtils.isEmpty(partialData)) {
            // 将部分数据添加到StringBuilder
            Log.e(TAG, "parseProtocolData()  append()   partialData : " + partialData);
            buffer.append(partialData);
            partialData = ""; // 清空部分数据
        }

        // 将新数据添加到StringBuilder
        buffer.append(hexData);

        // The search is byte-aligned, so the kept text still starts on a byte boundary; if no 0x11
        // byte exists, indexOf11 stays 0 and nothing is discarded.
        if (!buffer.toString().startsWith("11")) {
            // 将StringBuilder转换为字节数组
            byte[] bytes = ByteUtils.hexStr2Bytes(buffer.toString());
            // 从头开始查找0x11
            int indexOf11 = 0;
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == 0x11) {
                    indexOf11 = i;
                    break;
                }
            }

            // 裁切StringBuilder
            // 注意：indexOf11是字节的位置，所以乘以2得到字符串的位置
            String remaining = buffer.substring(indexOf11 * 2);
            buffer.setLength(0); // 清空StringBuilder
            buffer.append(remaining); // 丢弃开头的无效数据
        }

        Log.e(TAG, "parseProtocolData()     buffer : " + buffer.toString());

        ProtocolData protocolData = parseDataPacket(buffer.toString());
        if (protocolData != null) {
            // 如果有新的部分数据，保存它
            if (buffer.length() > 0) {
                // frameEnd counts from the start of buffer: dataLength 3 gives 40, so any
                // characters past 40 become partialData.
                int dataHexLength = protocolData.dataLength * 2;
                int frameEnd = 34 + dataHexLength;
                if (frameEnd > 0) {
                    partialData = buffer.substring(frameEnd, buffer.length());
                } else {
                    partialData = "";
                }
            }
            buffer.setLength(0); // 清空StringBuilder，准备接收新的数据

            ResultBean resultBean = new ResultBean();
            resultBean.type = protocolData.operationCode;
            // The dispatch matches toRecvPacket, except that 02 honours mix and 03 keeps the whole
            // payload, both as text and as hex.
            if (protocolData.operationCode.equals("00")) {
                resultBean.askNone = protocolData.data;
            } else if (protocolData.operationCode.equals("01")) {
                resultBean.barcode = new String(ByteUtils.hexStr2Bytes(protocolData.data));
            } else if (protocolData.operationCode.equals("02")) {
                if (!TextUtils.isEmpty(protocolData.data)) {
                    resultBean.tagList = parseHexData(mix,protocolData.data);
                } else {
                    return null;
                }
            } else if (protocolData.operationCode.equals("03")) {
                String data = protocolData.data;
                if (!TextUtils.isEmpty(data)) {
                    resultBean.res03 = new String(ByteUtils.hexStr2Bytes(data));
                    resultBean.res03Hex = data;
                } else {
                    return null;
                }
            }
            return resultBean;


        }
        return null;
    }

    /**
     * Scans byte positions for the "11" mark and parses the first header found. It returns null
     * when fewer than 34 characters remain, when the length field is not hex, or when the first
     * mark's payload is incomplete, without searching past that mark.
     */
    private static ProtocolData parseDataPacket(String hexData) {
        // 查找Mark的位置
        int index = 0;
        while (index + 34 <= hexData.length()) { // 至少需要17字节：Mark(1) + Version(1) + Uuid(4) + Type(1) + Operation Code(1) + Flag(1) + Crc(4) + Length(4) = 17字节
            String mark = hexData.substring(index, index + 2);
            if ("11".equals(mark)) {
                String version = hexData.substring(index + 2, index + 4);
                String uuid = hexData.substring(index + 4, index + 12);
                String type = hexData.substring(index + 12, index + 14);
                String operationCode = hexData.substring(index + 14, index + 16);
                String flag = hexData.substring(index + 16, index + 18);
                String crc = hexData.substring(index + 18, index + 26);

                long dataLength;
                try {
                    dataLength = Long.parseLong(ByteUtils.littleEnd4(hexData.substring(index + 26, index + 34)), 16);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "invalid length field");
                    break;
                }
                if (dataLength * 2 <= hexData.length() - index - 34) { // 确保有足够的数据用于Data字段
                    String data = hexData.substring(index + 34, index + 34 + (int) (dataLength * 2));
                    // 找到了Mark并解析了整个数据包，返回解析结果
                    return new ProtocolData(mark, version, uuid, type, operationCode, flag, crc, (int) dataLength, data);
                }
                // 数据不完整，停止查找
                break;
            }
            // 如果当前index的字符串不是Mark，则移动到下一个字节
            index += 2;
        }
        return null;
    }

    /**
     * Splits a length-prefixed hex string into raw blocks, throwing IllegalArgumentException on
     * malformed input instead of stopping. For example, "02ABCD01EF" yields "ABCD" and "EF", and
     * an empty string yields an empty list.
     */
    public static List<String> parseHexString(String hexString) {
        List<String> result = new ArrayList<>();
        int index = 0;
        int totalLength = hexString.length();

        while (index < totalLength) {
            int nextLengthIndex = index + 2; // 下一个长度字段的开始

            if (nextLengthIndex > totalLength) {
                // 如果剩余长度不足以包含下一个长度字段，则抛出异常
                throw new IllegalArgumentException("Incomplete length field at index " + index);
            }

            String lengthHex = hexString.substring(index, nextLengthIndex);
            int length;
            try {
                length = Integer.parseInt(lengthHex, 16);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid hex length: " + lengthHex, e);
            }

            int dataIndex = nextLengthIndex + length * 2; // 数据的结束位置
            if (dataIndex > totalLength) {
                // 如果数据部分不完整，则抛出异常
                throw new IllegalArgumentException("Incomplete data for length " + length + " at index " + nextLengthIndex);
            }

            String data = hexString.substring(nextLengthIndex, dataIndex);
            result.add(data); // 添加十六进制数据到结果列表

            index = dataIndex; // 移动到下一个长度字段的开始
        }

        return result;
    }

}
