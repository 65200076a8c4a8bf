// Stand-in for the Seuic device helper (com.seuic.misc.Misc) of R20 handhelds: the serial number.
package com.seuic.misc;

import android.os.Build;

public class Misc {
	public String getSN() {
		return Build.SERIAL;
	}
}
