// Stand-in for the Urovo scanner service (android.device.ScanManager) of R30/R35 handhelds. This device has no
// scan engine: settings are kept, decoding finds nothing.
package android.device;

import android.device.scanner.configuration.Triggering;

public class ScanManager {
	private boolean open = true;
	private boolean beep = true;
	private boolean vibrate = false;
	private Triggering triggering = Triggering.HOST;
	private int outputMode = 0;

	public boolean openScanner() { open = true; return true; }
	public boolean closeScanner() { open = false; return true; }
	public boolean startDecode() { return false; }
	public boolean stopDecode() { return true; }
	public void setTriggerMode(Triggering mode) { triggering = mode; }
	public boolean switchOutputMode(int mode) { outputMode = mode; return true; }
	public boolean setBeep() { beep = true; return true; }
	public boolean setUnBeep() { beep = false; return true; }
	public boolean setVibrate() { vibrate = true; return true; }
	public boolean setUnVibrate() { vibrate = false; return true; }
}
