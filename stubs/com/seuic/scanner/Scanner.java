// Stand-in for the Seuic scanner SDK (com.seuic.scanner) of R20 handhelds. The scan engine: this device has none, so decoding finds nothing.
package com.seuic.scanner;

public class Scanner {
	private DecodeInfoCallBack callBack;

	/**
	 * Always false here; Seuic's scanner returns true when the engine opens.
	 */
	public boolean open() { return false; }
	public void close() { }
	public void enable() { }
	public void disable() { }
	public void startScan() { }
	public void stopScan() { }
	public void setDecodeInfoCallBack(DecodeInfoCallBack callBack) { this.callBack = callBack; }
}
