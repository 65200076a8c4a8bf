// Stand-in for the Urovo scanner service (android.device.ScanManager) of R30/R35 handhelds. This device has no
// scan engine: settings are accepted, decoding finds nothing.
package android.device;

import android.device.scanner.configuration.Triggering;

public class ScanManager {
	public boolean openScanner() { return true; }
	public boolean closeScanner() { return true; }
	public boolean startDecode() { return false; }
	public boolean stopDecode() { return true; }
	public void setTriggerMode(Triggering mode) { }
	public boolean switchOutputMode(int mode) { return true; }
	public boolean setBeep() { return true; }
	public boolean setUnBeep() { return true; }
	public boolean setVibrate() { return true; }
	public boolean setUnVibrate() { return true; }
}
