/*
 * Drives a barcode scanning service through broadcasts and system properties. initService checks
 * that the key-report property is not "false", saves the current scan mode, forces the mode to
 * "two" and marks the receiver as registered. starScan and stopScan send start and stop broadcasts
 * and set the stop-immediately property, and decoded data comes back through the static receiver
 * to the static listener set by getBarCode. onDestroy stops scanning, unregisters the receiver if
 * it is marked, and restores the saved mode; the remaining getters and setters read and write the
 * scanner properties named in BarCodeConfig.
 */
package com.prirotix.rfid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

import com.scandecode.inf.ScanInterface;

import java.util.concurrent.atomic.AtomicBoolean;

class R15Scanner {
    private final String TAG = "scandecode";
    private Context myContext;
    private static final String START_SCAN = "com.geomobile.se4500barcode";
    private static final String STOP_SCAN = "com.geomobile.se4500barcodestop";
    private static final String RECE_DATA_ACTION = "com.se4500.onDecodeComplete";
    /**
     * Static, so every instance and the shared receiver use the listener from the most recent
     * getBarCode call.
     */
    public static ScanInterface.OnScanListener listener;
    /**
     * Scan mode saved by initService for onDestroy to restore; stays empty if initService returned
     * early or found some other value.
     */
    private String scanmode = "" ;
    /**
     * Set once initService gets past its key-report check; getAndSet in onDestroy makes the
     * unregister happen at most once.
     */
    private final AtomicBoolean isRegister = new AtomicBoolean();
    private static final String SERVICE_6603 = "com.geomobile.oemscanservice";
    private static final String SERVICE_ELSE = "com.geomobile.BarcodeService";

    public R15Scanner(Context mContext) {
        this.myContext = mContext;
    }

    public void initService() {
        // Same key as BarCodeConfig.PS_SCAN_SERVICE; when it is unset, the default "false" also
        // makes initService return early, leaving isRegister false.
        String keyreport =  SystemProperties.get("persist.sys.keyreport", "false");
        Log.i(TAG, "keyreport:" + keyreport);
        if("false".equals(keyreport)){
            Log.i(TAG, "init error");
            return ;
        }
        SystemProperties.set("persisy.sys.scankeydisable", "false");

        // An unset scan mode reads as "one"; the property is read again for each branch.
        if(SystemProperties.get("persist.sys.scanmode", "one").equals("one")){
            scanmode = "one" ;
            Log.i(TAG, "ScanDecode: " + scanmode);
        } else if (SystemProperties.get("persist.sys.scanmode", "one").equals("three")){
            scanmode = "three" ;
            Log.i(TAG, "ScanDecode: " + scanmode);
        }else if (SystemProperties.get("persist.sys.scanmode", "one").equals("two")){
            scanmode = "two" ;
            Log.i(TAG, "ScanDecode: " + scanmode);
        }
        // "two" is BarCodeConfig.PS_DELAY_MODE; it is written after the old mode has been saved,
        // so onDestroy can put the old mode back.
        SystemProperties.set("persist.sys.scanmode","two");
        // Does not register the receiver itself; onDestroy calls unregisterReceiver on myContext
        // when this is set, and that throws IllegalArgumentException if the receiver was not
        // registered with that context.
        isRegister.set(true);
        Log.i(TAG, "beef:" + getBeef());
        Log.i(TAG, "Vibrator:" + getVibrator());
    }




    public void starScan() {
        sendBroadcasts(START_SCAN);
        SystemProperties.set("persist.sys.scanstopimme","false");
    }

    public void stopScan() {
        sendBroadcasts(STOP_SCAN);
        SystemProperties.set("persist.sys.scanstopimme","true");
    }

    public void getBarCode(ScanInterface.OnScanListener Listener) {
        listener = Listener;
    }


    /**
     * Static and shared by all instances; only RECE_DATA_ACTION is handled, and an intent that
     * carries both the string and the byte extras gives the listener both callbacks, string first.
     */
    public static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (RECE_DATA_ACTION.equals(action)) {
                String barcodeStr = intent.getStringExtra("se4500");
                byte[] barCode = intent.getByteArrayExtra("se4500_byte");

                // Nothing is delivered while no listener has been set.
                if (barcodeStr != null && listener != null) {
                    listener.getBarcode(barcodeStr);
                }
                if (barCode != null && listener != null) {
                    listener.getBarcodeByte(barCode);
                }
            }
        }
    };

    public void onDestroy() {

        // The stop broadcast is sent while the receiver is still registered; the receiver is then
        // unregistered only if initService marked it.
        stopScan();

        if (isRegister.getAndSet(false)) {
            myContext.unregisterReceiver(receiver);
        }

        // Restores the mode saved by initService. For example, a mode value other than one, two or
        // three is not saved, so the property stays "two" after onDestroy.
        switch (scanmode){
            case "one":
                SystemProperties.set("persist.sys.scanmode", "one");
                break;
            case "two":
                SystemProperties.set("persist.sys.scanmode", "two");
                break;
            case "three":
                SystemProperties.set("persist.sys.scanmode", "three");
                break;
            default:
                scanmode ="";
                break;
        }
        SystemProperties.set("persisy.sys.scankeydisable", "false");
        Log.i(TAG, "scankeydisable:" + SystemProperties.get("persisy.sys.scankeydisable", "false"));
    }

    private void sendBroadcasts(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        myContext.sendBroadcast(intent);
    }


    public void setBeef(boolean sound) {
        // Stored as the text "true" or "false"; getBeef returns "false" when the property is
        // unset.
        SystemProperties.set(BarCodeConfig.PS_SOUND, Boolean.toString(sound));
    }

    public String getBeef() {
        return SystemProperties.get(BarCodeConfig.PS_SOUND, "false");
    }


    public void setVibrator(boolean vibrator) {
        SystemProperties.set(BarCodeConfig.PS_VIBRATOR, Boolean.toString(vibrator));
    }

    public String getVibrator() {
        return SystemProperties.get(BarCodeConfig.PS_VIBRATOR, "false");
    }

    public String getPicture() {
        return  SystemProperties.get(BarCodeConfig.PS_PICTURE, "false");
    }

    public void setPicture(boolean picture) {
        // Read without a default and written only when the text differs, so repeated calls with
        // the same value cause no property write.
        String str = SystemProperties.get(BarCodeConfig.PS_PICTURE);
        if (!Boolean.toString(picture).equals(str)) {
            SystemProperties.set(BarCodeConfig.PS_PICTURE, Boolean.toString(picture));
        }
    }

    public void setScanMode(String scanMode) {

        // Any other value, including null, is ignored and the current mode is kept.
        if ("one".equals(scanMode) || "two".equals(scanMode) || "three".equals(scanMode)){
            SystemProperties.set(BarCodeConfig.PS_MODE, scanMode);
        }
    }

    public String getScanMode() {
        // No default is given, so an unset property comes back as the empty string.
        return SystemProperties.get(BarCodeConfig.PS_MODE);
    }

    public void setPrefix(String prfix) {
        SystemProperties.set(BarCodeConfig.PS_PREFIX, prfix);
    }

    public String getPrefix() {
        return SystemProperties.get(BarCodeConfig.PS_PREFIX);
    }

    public void setSuffix(String suffix) {
        SystemProperties.set(BarCodeConfig.PS_SUFFIX, suffix);
    }

    public String getSuffix() {
        return SystemProperties.get(BarCodeConfig.PS_SUFFIX);
    }
}
