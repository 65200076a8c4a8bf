/*
 * Sends a battery query to a BLE device and reads the device's replies through a listener. The
 * constructor registers mBleCmdResListener with the BleUtils singleton, so replies arrive later in
 * result() rather than as the return value of getBatteryLevel. getBatteryLevel only reports
 * whether the command was written. Each reply is converted to hex text, decoded by DecryUtils into
 * a ResultBean, and, for type "03", checked for command tags.
 */
package com.obrovik.usdk.ble.rfid;

import android.text.TextUtils;
import android.util.Log;

import com.obrovik.usdk.ble.BleUtils;
import com.obrovik.usdk.ble.bean.ResultBean;
import com.obrovik.usdk.ble.listener.BleCmdResListener;
import com.obrovik.usdk.ble.packet.ByteUtils;
import com.obrovik.usdk.ble.packet.CMDPkg;
import com.obrovik.usdk.ble.packet.DecryUtils;

public class BatteryManager {
    private boolean isDebug = true;
    private final String TAG = "BatteryManager";

    private final int ERR_SUCCESS = 0;
    private final int ERR_SEND_FAIL = -2;

    public BatteryManager(){
        // Replies reach this object only through this registration, so it must happen before any
        // command is sent.
        BleUtils.getInstance().setDataListener(mBleCmdResListener);
    }
    private BleCmdResListener mBleCmdResListener = new BleCmdResListener() {
        @Override
        public void result(byte[] res) {
            // The raw bytes become hex text here because DecryUtils.toRecvPacket takes a hex
            // string.
            String SResPkg = ByteUtils.bytes2HexStr(res);
            Log.d(TAG, "收到数据：" + new String(res));
            long start = System.currentTimeMillis();
            ResultBean resultBean = DecryUtils.toRecvPacket(SResPkg);
            Log.d(TAG, "toRecvPacket()  time : " + (System.currentTimeMillis() - start) + " ms");
            start = System.currentTimeMillis();

            if (resultBean != null) {

                // Replies of any other type, or a null res03, skip all tag checks, but the timing
                // line below still runs.
                if (resultBean.type.equals("03")) {
                    String res03 = resultBean.res03;
                    Log.d(TAG, "onChanged()  res : " + res03);
                    if (!TextUtils.isEmpty(res03)) {

                        // Each tag is tested on its own, so a reply containing several tags enters
                        // several branches.
                        if (res03.contains("SNOGET?")) {
                            String str = res03.replace("SNOGET?", "");
                        }

                        if (res03.contains("BATQPW?")) {
                            // The number is everything after the last '?': for "BATQPW?85" the
                            // text is "85" and quantity is 85. A tail that is not an integer makes
                            // Integer.parseInt throw NumberFormatException out of result().
                            String str = res03.substring(res03.lastIndexOf("?") + 1);
                            int quantity = Integer.parseInt(str);
                            String resStr = "";
                            resStr += quantity;
                        }

                        if (res03.contains("BATCGI?")) {
                            String str = res03.substring(res03.lastIndexOf("?") + 1);
                            int quantity = Integer.parseInt(str);
                            String resStr = "";
                            resStr += quantity;
                        }

                        if (res03.contains("BATCGV?")) {
                            String str = res03.substring(res03.lastIndexOf("?") + 1);
                            int quantity = Integer.parseInt(str);
                            String resStr = "";
                            resStr += quantity;
                        }

                        if (res03.contains("BATCGT?")) {
                            String str = res03.substring(res03.lastIndexOf("?") + 1);
                        }

                    }

                }

                Log.d(TAG, "content  add()  time : " + (System.currentTimeMillis() - start) + " ms");
            }
        }
    };
    private boolean writeBle(String cmdRes) {
        // The command arrives as hex text, and only its decoded bytes are written to the
        // characteristic.
        byte[] buffer = ByteUtils.hexStr2Bytes(cmdRes);
        return BleUtils.getInstance().writeDataToCharacteristic(buffer);
    }

    public boolean isBleConnect() {
        boolean isConnected = BleUtils.getInstance().isConnect();
        if (!isConnected) {
            log("!isBleConnect() isConnected == " + isConnected);
        }
        return isConnected;
    }


    /**
     * Returns -1 when not connected, ERR_SUCCESS (0) when the write call reports success, and
     * ERR_SEND_FAIL (-2) otherwise. The reply itself is handled later in result().
     */
    public int getBatteryLevel() {
        if (!isBleConnect()) {
            return -1;
        }
        String cmdRes = CMDPkg.getBATQPW();
        Log.e(TAG, "write()   cmdRes  "+cmdRes);
        if (writeBle(cmdRes)) {
            return ERR_SUCCESS;
        }
        return ERR_SEND_FAIL;
    }

    private void log(String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }
}
