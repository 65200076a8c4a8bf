// Stand-in for the DSJ SM2 licence library (com.dsj.sm.DsjSM2) that checks the reader SDK's licence file.
// It holds no key: decrypt hands the data back unchanged and verify always refuses (-1), so the licence
// check in RFIDModuleController / BarCodeModuleController stays in force and never passes.
package com.dsj.sm;

public class DsjSM2 {
	public static byte[] decrypt(byte[] data) {
		return data;
	}

	public static int verify(byte[] data, byte[] sign) {
		return -1;
	}
}
