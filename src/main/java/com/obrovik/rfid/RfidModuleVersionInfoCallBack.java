/*
 * Callback that receives the version text produced by getModuleVersion.
 */
package com.obrovik.rfid;

/**
 * The RFID grip's version text.
 */
public interface RfidModuleVersionInfoCallBack {
	void onVersionInfo(String version);
}
