// Stand-in for the HDMS scanner service (com.android.hdms.scanner.ScanManager) of D-6500/M40/D-6400 handhelds.
// This device has no scan engine: decoding finds nothing. Settings are kept in memory.
package com.android.hdms.scanner;

import com.android.scanner.DecodeCallback;

import java.util.HashMap;
import java.util.Map;

public class ScanManager {
	private int scanMode = 0;
	private final Map<String, String> parameters = new HashMap<>();

	public void open() { }
	public void close() { }
	public void release() { }
	/**
	 * The callback is dropped here, so no scan ever reaches it; the HDMS service delivers each
	 * decoded barcode through it.
	 */
	public void setDecodeCallback(DecodeCallback callback) { }
	public void startDecode() { }
	public void stopDecode() { }

	private String parameter(String key) {
		String v = parameters.get(key);
		return v == null ? "" : v;
	}

	public String getParameterString(String key) { return parameter(key); }
	public boolean barcodePrefix(String prefix) { parameters.put("BARCODE_PREFIX", prefix); return true; }
	public boolean barcodeSuffix(String suffix) { parameters.put("BARCODE_SUFFIX", suffix); return true; }
	public boolean decodeSound(int on) { parameters.put("SOUND", String.valueOf(on)); return true; }
	public boolean decodeVibration(boolean on) { parameters.put("VIBRATION", String.valueOf(on)); return true; }
	public boolean disableScanKey(boolean disable) { parameters.put("SCAN_KEY", String.valueOf(!disable)); return true; }
	public int setScanMode(int mode) { scanMode = mode; return 0; }
	public int getScanMode() { return scanMode; }
}
