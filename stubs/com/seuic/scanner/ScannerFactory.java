// Stand-in for the Seuic scanner SDK (com.seuic.scanner) of R20 handhelds. Gives the scan engine.
package com.seuic.scanner;

import android.content.Context;

public class ScannerFactory {
	public static Scanner getScanner(Context context) {
		return new Scanner();
	}
}
