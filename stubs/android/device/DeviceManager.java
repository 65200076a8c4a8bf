// Stand-in for the Urovo device service (android.device.DeviceManager) of R30/R35 handhelds: the device id and
// serial number.
package android.device;

import android.os.Build;

public class DeviceManager {
	public String getDeviceId() {
		return Build.SERIAL;
	}

	public String getDeviceSN() {
		return Build.SERIAL;
	}
}
