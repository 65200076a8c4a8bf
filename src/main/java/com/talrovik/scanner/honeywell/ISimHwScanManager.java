/*
 * Declares the remote scanner service's calls: starting and stopping scans, output and
 * end-character modes, prefix and postfix, sound and vibration, symbology enable flags, aiming,
 * timeouts and scan modes. Every call can throw RemoteException, as binder calls do. Stub ties an
 * implementation to DESCRIPTOR and serves as its own binder.
 */
package com.talrovik.scanner.honeywell;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the Honeywell N6603 scanner service ("honeywell_scanner_service"). Stub.asInterface gives the service
 * when it runs in this process and null otherwise.
 */
public interface ISimHwScanManager extends IInterface {
	void setStatusBarExpansion(boolean arg0) throws RemoteException;

	void setOutPutMode(int arg0) throws RemoteException;

	void setEndCharMode(int arg0) throws RemoteException;

	void setPrefix(String arg0) throws RemoteException;

	void setPostfix(String arg0) throws RemoteException;

	void turnOnorOffSound(boolean arg0) throws RemoteException;

	void turnOnorOffVibration(boolean arg0) throws RemoteException;

	void turnOnorOffFilterSpace(boolean arg0) throws RemoteException;

	void setEnableScankey(boolean arg0) throws RemoteException;

	boolean beginScanAndDeocde() throws RemoteException;

	boolean stopScanAndDecode() throws RemoteException;

	boolean setCodeType(String arg0, int arg1) throws RemoteException;

	boolean setCodeTypeByCodeNumb(int arg0, int arg1) throws RemoteException;

	int getCodeTypeEnable(String arg0) throws RemoteException;

	int getCodeTypeEnableByCodeNumb(int arg0) throws RemoteException;

	boolean SetActive(boolean arg0) throws RemoteException;

	boolean GetActive() throws RemoteException;

	int getOutPutMode() throws RemoteException;

	int getEndCharMode() throws RemoteException;

	String getPrefix() throws RemoteException;

	String getPostfix() throws RemoteException;

	boolean isSoundOn() throws RemoteException;

	boolean isVibrationOn() throws RemoteException;

	boolean isFilterSpaceOn() throws RemoteException;

	boolean isEnableScankey() throws RemoteException;

	boolean resetInitScan() throws RemoteException;

	boolean setSaveDecodeImage(boolean arg0) throws RemoteException;

	boolean isSaveDecodeImage() throws RemoteException;

	int isenableAllCodeTypes() throws RemoteException;

	int isenableAll1DCodeTypes() throws RemoteException;

	int isenableAll2DCodeTypes() throws RemoteException;

	boolean setAimerIllumination(int arg0) throws RemoteException;

	int getAimerIllumination() throws RemoteException;

	boolean setTransmitCode(int arg0) throws RemoteException;

	int getTransmitCode() throws RemoteException;

	String getRenctDecodeType() throws RemoteException;

	boolean setDecodeTimeOut(int arg0) throws RemoteException;

	int getDecodeTimeOut() throws RemoteException;

	/**
	 * Raw List return types declare no element type, so callers must cast the elements themselves.
	 */
	java.util.List getSupportCodeTypes() throws RemoteException;

	java.util.List getEnableCodeTypes() throws RemoteException;

	boolean enableAllCodeTypes() throws RemoteException;

	boolean disableAllCodeTypes() throws RemoteException;

	boolean enableAll1DCodeTypes() throws RemoteException;

	boolean disableAll1DCodeTypes() throws RemoteException;

	boolean enableAll2DCodeTypes() throws RemoteException;

	boolean disableAll2DCodeTypes() throws RemoteException;

	boolean setRedundancyLevel(int arg0) throws RemoteException;

	int getRedundancyLevel() throws RemoteException;

	boolean setPicklistMode(int arg0) throws RemoteException;

	int getPicklistMode() throws RemoteException;

	boolean setScanMode(int arg0) throws RemoteException;

	boolean setSoftContinuesoftbetweenTime(int arg0) throws RemoteException;

	int getScanMode() throws RemoteException;

	int getSoftContinuesoftbetweenTime() throws RemoteException;

	abstract class Stub extends Binder implements ISimHwScanManager {
		/**
		 * queryLocalInterface matches this string against what attachInterface registered, so both
		 * sides must use exactly this text.
		 */
		private static final String DESCRIPTOR = "com.talrovik.scanner.honeywell.ISimHwScanManager";

		public Stub() {
			// Registering this object under DESCRIPTOR lets asInterface find it later through
			// queryLocalInterface.
			attachInterface(this, DESCRIPTOR);
		}

		public static ISimHwScanManager asInterface(IBinder obj) {
			if (obj == null) {
				// A null binder, for example from a service lookup that found nothing, gives null
				// instead of an exception.
				return null;
			}
			return (ISimHwScanManager) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			// The stub is its own binder, so asInterface applied to it returns the same object.
			return this;
		}
	}
}
