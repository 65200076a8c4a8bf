/*
 * Barcode callbacks, each a default no-op, so implementers override only what they need.
 */
package com.prirotix.rfid;

public interface DecodeListener {
    default void onScanDecode(ScanDecodeResult scanResult) {}

    default void onConnect(Connect connect) {}

    default void onSetDecode(ObtainedInformationBarCode info) {}
}
