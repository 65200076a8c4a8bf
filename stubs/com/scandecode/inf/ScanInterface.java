// Stand-in for the Speedata scan-decode SDK (com.scandecode.inf.ScanInterface): where decoded barcodes arrive.
package com.scandecode.inf;

public interface ScanInterface {
	interface OnScanListener {
		void getBarcode(String barcode);

		void getBarcodeByte(byte[] barcode);
	}
}
