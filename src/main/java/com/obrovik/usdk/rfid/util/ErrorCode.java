package com.obrovik.usdk.rfid.util;

/**
 * Codes are plain ints. 0xF8 to 0xFF stay positive (248 to 255). ERROR_FU_12 is stored as -12, the
 * value of byte 0xF4 read as signed.
 */
public class ErrorCode {
    //0x00 	E000	Intervening success from the dispatcher
    public static final int SUCCESS = 0x00;
    //0x01	E001	Tag does not respond or does not exist
    public static final int ERROR_1 = 0x01;
    //0x05	E005	Access password error
    public static final int ERROR_5 = 0x05;
    //0X09	E009	Read and write transaction count overflow
    public static final int ERROR_9 = 0x09;
    //0X0A	E010	Read out of memory
    public static final int ERROR_10 = 0x0A;
    //0X0B	E011	Write protection
    public static final int ERROR_11 = 0x0B;
    //0X0C	E012	Written information is empty
    public static final int ERROR_12 = 0x0C;
    //0X0D	E013	Locked 0x0E	E014	Lock permission
    public static final int ERROR_13 = 0x0D;
    public static final int ERROR_14 = 0x0E;
    //0X10	E016	Password area write protection
    public static final int ERROR_16 = 0x10;
    //0X11	E017	Password information all 0
    public static final int ERROR_17 = 0x11;
    //0X12	E018	Data error
    public static final int ERROR_18 = 0x12;
    //0X13	E019	Parameter exceeds limit
    public static final int ERROR_19 = 0x13;
    //0X14	E020	Incomplete operation
    public static final int ERROR_20 = 0x14;
    //0X30	E048	The command is out of RF link
    public static final int ERROR_48 = 0x30;

    //0XF8	E248	Read operation to access operation timeout
    public static final int ERROR_248 = 0xF8;
    //0XF9	E249	Erase and write operations to access operation timeout
    public static final int ERROR_249 = 0xF9;
    //0XFA	E250	Unable to find tag access
    public static final int ERROR_250 = 0xFA;
    //	0XFB	E251	Unable to obtain tag in the search field of view
    public static final int ERROR_251 = 0xFB;
    //0XFC	E252	Not inventory operation
    public static final int ERROR_252 = 0xFC;
    //0XFD	E253	After the search to try to write tag to fail
    public static final int ERROR_253 = 0xFD;
    //0XFE	E254	Startup profile operation or turn off profile operation failure (some command on the operation of the prompt)
    public static final int ERROR_254 = 0xFE;
    //0XFF	E255	The reader does not support this feature or function
    public static final int ERROR_255 = 0xFF;

    //0xF4	Module internal defined special error codes
    public static final int ERROR_FU_12 = -0x0C;


    /**
     * 获取错误码
     */
    public static int getECode(String data, String match) {
        // Takes everything two characters past the start of the last match, so match is expected
        // to be two characters long. For example, data "ERR=12" with match "R=" gives "12". This
        // line is outside the try, so a bad index reaches the caller.
        String eCode = data.substring(data.lastIndexOf(match) + 2);
        try {
            // Parsed as decimal, so a suffix such as "0A" fails and 1000 is returned.
            return Integer.parseInt(eCode);
        } catch (Exception e) {
            e.printStackTrace();
            return 1000;
        }
    }

    /**
     * 获取错误码
     */
    public static String getECodeString(String data, String match) {
        try {
            return data.substring(data.lastIndexOf(match) + 2);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the whole input comes back instead of a suffix.
            return data;
        }
    }
}
