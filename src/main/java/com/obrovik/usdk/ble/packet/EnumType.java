/*
 * Constants for a packet protocol: enums for packet type, operation, flag, status, protocol
 * version and property, plus two-letter result codes in ERR. ToPacketType, ToFlag and
 * ToProtoVersionEnum carry explicit int values read through getValue(). The other enums have only
 * their ordinal, so reordering their constants changes any value derived from ordinal().
 */
package com.obrovik.usdk.ble.packet;

public class EnumType {
    public enum ToPacketType {
        /**
         * Values 0, 1 and 2 are fixed in the constructor rather than taken from the ordinal, so
         * reordering the constants does not change them.
         */
        TO_PACKET_TYPE_NORMAL(0),
        TO_PACKET_TYPE_ACK(1),
        TO_PACKET_TYPE_SUB(2);

        private final int value;

        ToPacketType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public enum ToOperate {
        TO_OP_NONE,
        TO_OP_RAW,
        TO_OP_CMD,
        TO_OP_SYNC,
        TO_OP_DEV_STATS,
        TO_OP_FW_DOWNLOAD,
        TO_OP_FW_READBACK,
        TO_OP_IMAGE_READ,
        TO_OP_IMAGE_WRITE,
        TO_OP_REBOOT,
        TO_OP_BOOTLOADER,
        TO_OP_FW_PART_STATE,
        TO_OP_RESULT_DECODE,
        TO_OP_FILE_READ,
        TO_OP_FILE_WRITE,
        TO_OP_MAX
    }

    public enum ToFlag {
        TO_FLAG_NONE(0),
        TO_FLAG_ACK(1),
        /**
         * TO_FLAG_MAX carries -1, the only negative value in this enum.
         */
        TO_FLAG_MAX(-1);

        private final int value;

        ToFlag(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public enum ToStatus {
        TO_ERR_NONE,
        TO_ERR_MASK,
        TO_ERR_VERSION,
        TO_ERR_UUID,
        TO_ERR_OPERATE,
        TO_ERR_FLAG,
        TO_ERR_CRC
    }

    public enum ToProtoVersionEnum {

        //蓝牙协议版本
        TO_VER_NONE(0),TO_VER_0_1(1);
        private final int value;

        ToProtoVersionEnum(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }


    }

    public enum ToProtoPropertyEnum {
        TO_PRO_PTR,
        TO_PRO_LENGTH,
        TO_PRO_WIDTH,
        TO_PRO_HEIGHT,
        TO_PRO_BIT,
        TO_PRO_NAME,
        TO_PRO_VER_SOFTWARE,
        TO_PRO_VER_HARDWARE,
        TO_PRO_ADDRESS,
        TO_PRO_CMD_TYPE,
        TO_PRO_SYNC_MIN,
        TO_PRO_SYNC_MAX,
        TO_PRO_SYNC_IMG,
        TO_PRO_DEV_STATS,
        TO_PRO_SN,
        TO_PRO_BARCODE,
        TO_PRO_BOX,
        TO_PRO_TIME

    }

    /**
     * Result codes kept as two-letter strings rather than as an enum.
     */
    public static class ERR {
        public static final String OK = "OK";
        public static final String ERROR = "ER";
        public static final String FAIL = "FA";
        public static final String ERRTAG = "ET";
    }

}
