/*
 * Builds outgoing command strings for the device by handing text built from Constants mnemonics to
 * SendToPacket, which does the actual packing. Most helpers append an int argument to a fixed
 * mnemonic. The battery getters send the bare query, and the generic helpers take caller-supplied
 * command and parameter text. No state is kept, so the methods can be called in any order.
 */
package com.obrovik.usdk.ble.packet;

public class CMDPkg {

    /**
     * The int is appended as decimal text, so uuid 3 yields "TSTENT!3" before packing, and a
     * negative value keeps its minus sign.
     */
    public static String TestToMode(int uuid) {
        return SendToPacket.toCMD(Constants.CONTROL_TEST_MODEL + uuid);
    }

    public static String TestToSLG(int uuid) {
        return SendToPacket.toCMD(Constants.CONTROL_LED_POWER_GREEN + uuid);
    }

    public static String TestToSLR(int uuid) {
        return SendToPacket.toCMD(Constants.CONTROL_LED_POWER_RED + uuid);
    }

    public static String TestToMLG(int uuid) {
        return SendToPacket.toCMD(Constants.CONTROL_LED_MODEL_GREEN + uuid);
    }

    public static String TestToMLR(int uuid) {
        return SendToPacket.toCMD(Constants.CONTROL_LED_MODEL_RED + uuid);
    }

    public static String TestToDLG(int uuid) {
        return SendToPacket.toCMD(Constants.CONTROL_LED_DECODE_GREEN + uuid);
    }

    public static String TestToDLR(int uuid) {
        return SendToPacket.toCMD(Constants.CONTROL_LED_DECODE_RED + uuid);
    }

    public static String scanBarcode(int uuid) {
        return SendToPacket.toCMD(Constants.CONTROL_START_SCAN + uuid);
    }

    public static String scanRfid(int uuid) {
        return SendToPacket.toCMD(Constants.CONTROL_START_RFID + uuid);
    }

    public static String TestToBZR(int uuid) {
        return SendToPacket.toCMD(Constants.CONTROL_BEEP + uuid);
    }

    public static String TestToOFF(int uuid) {
        return SendToPacket.toCMD(Constants.CONTROL_POWER_OFF + uuid);
    }

    /**
     * Battery queries end in "?" and take no argument, so nothing is appended to them.
     */
    public static String getBATQPW() {
        return SendToPacket.toCMD(Constants.BATTERY_ELECTRIC_QUANTITY);
    }

    public static String GetBATCGV() {
        return SendToPacket.toCMD(Constants.BATTERY_VOLTAGE);
    }

    public static String getBATCGI() {
        return SendToPacket.toCMD(Constants.BATTERY_ELECTRIC_CURRENT);
    }


    /**
     * SetCMD joins command and parameter into one string before packing, whereas SetCMDAndArg and
     * GetCMDUpgrades pass the two as separate arguments to their own SendToPacket methods.
     */
    public static String SetCMD(String cmd, String param) {
        return SendToPacket.toCMD(cmd + param);
    }

    public static String SetCMDAndArg(String cmd, String param) {
        return SendToPacket.toCMDAndArg(cmd, param);
    }

    public static String GetCMD(String cmd) {
        return SendToPacket.toCMD(cmd);
    }

    public static String GetCMDUpgrades(String cmd, String param) {
        return SendToPacket.toCMDUpgrades(cmd, param);
    }


}
