/*
 * Callers take one scanner object from getInstance and then drive decoding, symbology switches and
 * output formatting through its methods. Every implementation must supply every abstract method,
 * while the methods with bodies are defaults that a subclass overrides only when its service
 * supports the feature. Because the defaults answer with ordinary values, a caller cannot tell an
 * unsupported feature from a real false or 0 through this class alone.
 */
package com.android.scanner.impl;

import android.os.Build;
import android.os.ServiceManager;

import java.util.ArrayList;

/**
 * The barcode scanner of the device, over its scanner service: getInstance picks the MTK, Honeywell
 * N6603 or Qualcomm implementation. Settings only some implementations have answer false, 0 or null elsewhere.
 */
public abstract class ReaderManager {

	/**
	 * The checks run in a fixed order and the first match wins. A hardware name starting with
	 * "mt", such as "mt6765", selects MtkReaderManager even when the named scanner service is
	 * registered. Otherwise a registered service selects QcmN6603ReaderManager, and any other
	 * device gets QcmReaderManager. The platform is probed again on every call.
	 */
	public static ReaderManager getInstance() {
		// Build.HARDWARE is checked for null before startsWith, so a missing value falls through
		// to the service probe.
		if (Build.HARDWARE != null && Build.HARDWARE.startsWith("mt")) {
			return MtkReaderManager.getInstance();
		}
		// Only the presence of the service is tested; the returned binder is not kept.
		if (ServiceManager.getService("honeywell_scanner_service") != null) {
			return QcmN6603ReaderManager.getInstance();
		}
		return QcmReaderManager.getInstance();
	}

	public abstract void Release();

	public abstract void setStatusBarExpansion(boolean enable);

	public abstract void setOutPutMode(int mode);

	public abstract void setEndCharMode(int mode);

	public abstract void setPrefix(String prefix);

	public abstract void setPostfix(String postfix);

	public abstract void turnOnorOffSound(boolean soundOn);

	public abstract void turnOnorOffVibration(boolean vibrationOn);

	public abstract void turnOnorOffFilterSpace(boolean filter);

	public abstract void setEnableScankey(boolean enable);

	public abstract boolean beginScanAndDeocde();

	public abstract boolean stopScanAndDecode();

	public abstract boolean setCodeType(String codeType, int enable);

	/**
	 * Default for backends without a Code 128 length setting: the write reports false and the read
	 * below reports 0, whatever the arguments.
	 */
	public boolean setCode128Length(boolean enable, int length) {
		return false;
	}

	public int getCode128Length(boolean enable) {
		return 0;
	}

	public abstract boolean setCodeTypeByCodeNumb(int codeNumb, int enable);

	public abstract int getCodeTypeEnable(String codeType);

	public abstract int getCodeTypeEnableByCodeNumb(int codeNumb);

	public abstract boolean SetActive(boolean enable);

	public abstract boolean GetActive();

	public abstract int getOutPutMode();

	public abstract int getEndCharMode();

	public abstract String getPrefix();

	public abstract String getPostfix();

	public abstract boolean isSoundOn();

	public abstract boolean isVibrationOn();

	public abstract boolean isFilterSpaceOn();

	public abstract boolean isEnableScankey();

	public abstract boolean resetInitScan();

	public abstract boolean setSaveDecodeImage(boolean enable);

	public abstract boolean isSaveDecodeImage();

	public abstract int isenableAllCodeTypes();

	public abstract int isenableAll1DCodeTypes();

	public abstract int isenableAll2DCodeTypes();

	public abstract boolean setAimerIllumination(int level);

	public abstract int getAimerIllumination();

	public abstract boolean setTransmitCode(int transmit);

	public abstract int getTransmitCode();

	public abstract String getRenctDecodeType();

	public abstract boolean setDecodeTimeOut(int timeout);

	public abstract int getDecodeTimeOut();

	public abstract ArrayList<String> getSupportCodeTypes();

	public abstract ArrayList<String> getEnableCodeTypes();

	public abstract boolean enableAllCodeTypes();

	public abstract boolean disableAllCodeTypes();

	public abstract boolean enableAll1DCodeTypes();

	public abstract boolean disableAll1DCodeTypes();

	public abstract boolean enableAll2DCodeTypes();

	public abstract boolean disableAll2DCodeTypes();

	public abstract boolean setRedundancyLevel(int redLevel);

	public abstract int getRedundancyLevel();

	public abstract boolean setPicklistMode(int picklistMode);

	public abstract int getPicklistMode();

	public abstract boolean setScanMode(int scanModel);

	public abstract boolean setContinueBetweenTime(int time);

	public abstract int getScanMode();

	public abstract int getContinueBetweenTime();

	/**
	 * The light intensity and UPC-A model defaults follow the same pattern: getters give 0, and
	 * setters give false and change nothing.
	 */
	public int getLightIntensity() {
		return 0;
	}

	public boolean setLightIntensity(int intensity) {
		return false;
	}

	public int getUPCAModel() {
		return 0;
	}

	public boolean setUPCAModel(int model) {
		return false;
	}

	public abstract boolean isHandsFreeModel();

	/**
	 * The exposure, menu bar and encoding defaults ignore their arguments and store nothing, so a
	 * later getter still returns 0 or false.
	 */
	public boolean setExposureValue(boolean mode, int Value) {
		return false;
	}

	public int getExposureMode() {
		return 0;
	}

	public int getExposureValue() {
		return 0;
	}

	public boolean enableMenuBarSettings(boolean enable) {
		return false;
	}

	public boolean isEnableMenuBarSettings() {
		return false;
	}

	public boolean setEnCodeValue(int value) {
		return false;
	}

	public int getEnCodeValue() {
		return 0;
	}

	/**
	 * Does nothing unless overridden, so isFilterChineseOn keeps reporting false after any call.
	 */
	public void turnOnorOffFilterChinese(boolean filter) {
	}

	public boolean isFilterChineseOn() {
		return false;
	}

	/**
	 * Returns false for any package name, including null, unless overridden.
	 */
	public boolean isActivityOnForeground(String packgeName) {
		return false;
	}

	public boolean SetActiveByCamera(boolean active) {
		return false;
	}
}
