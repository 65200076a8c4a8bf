/*
 * Wraps the device ScanManager to configure, open or close and start or stop barcode decoding, and
 * relays decoded barcodes from a broadcast to one listener. initService must run before any other
 * instance method, since each of them calls scanManager, which stays null until then. The listener
 * is static and shared with the static receiver.
 */
package com.prirotix.rfid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.device.ScanManager;
import android.device.scanner.configuration.Triggering;

public class R35Scanner {
    ScanManager scanManager;
    /**
     * Static so the static receiver can reach it; setting it through any instance replaces it for
     * all instances.
     */
    static OnGetBarCodeListener onGetBarCodeListener;

    public R35Scanner() {

    }

    public void initService() {
        scanManager = new ScanManager();
        scanManager.setTriggerMode(Triggering.CONTINUOUS);//Set trigger mode
        scanManager.switchOutputMode(0);//Set output mode
    }

    public void starScan() {
        scanManager.startDecode();//Start scanning
    }

    public void stopScan() {
        scanManager.stopDecode();//Stop scanning
    }

    /**
     * Only the exact string "true" opens the scanner; any other value closes it, and null throws a
     * NullPointerException.
     */
    public void scanService(String isScanScript) {
        if (isScanScript.equals("true")) {
            scanManager.openScanner();
        } else {
            scanManager.closeScanner();
        }
    }

    public boolean setBeep() {
        return scanManager.setBeep();
    }

    public boolean setUnBeep() {
        return scanManager.setUnBeep();
    }

    /**
     * True turns vibration on and false turns it off; the boolean result comes straight from
     * ScanManager.
     */
    public boolean decodeVibration(boolean flg) {
        if (flg) {
            return scanManager.setVibrate();
        }
        return scanManager.setUnVibrate();
    }

    public void setOnGetBarCodeListener(OnGetBarCodeListener onGetBarCodeListener) {
        R35Scanner.onGetBarCodeListener = onGetBarCodeListener;
    }

    /**
     * Acts only on the decode-data action and passes its barcode_string extra on; barcodes that
     * arrive while no listener is set are dropped.
     */
    public static BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.ACTION_DECODE_DATA")) {
                String barcode = intent.getStringExtra("barcode_string");
                if (onGetBarCodeListener != null) {
                    onGetBarCodeListener.getBarCode(barcode);
                }
            }
        }
    };

    public interface OnGetBarCodeListener {
        void getBarCode(String content);
    }
}
