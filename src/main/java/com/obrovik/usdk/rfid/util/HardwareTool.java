/*
 * Fixed hardware power settings: each getter returns a constant, so every call gives the same
 * answer.
 */
package com.obrovik.usdk.rfid.util;

/**
 * Power settings of the device's RFID hardware: highest power (dBm), whether the power offset is
 * already set in hardware, and whether power is written as is (no 0x80 flag).
 */
public class HardwareTool {
	public static int getPowerLimit() {
		return 33;
	}

	public static boolean getPowerOffset() {
		return true;
	}

	public static boolean getWritePowerHardware() {
		return true;
	}
}
