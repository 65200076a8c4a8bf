package com.obrovik.usdk.ble.scan;

/**
 * Implementations receive each scan result as three strings: address, type and info.
 */
public interface BarcodeCallback {

    /**
     * Handle scan result callback.
     */
    public void onResult(String addr, String type, String info);

}
