/*
 * Declares the binder contract of the fuller scanner service. It adds Code 128 length, exposure,
 * encoding, Chinese filtering, menu bar settings, a foreground check and camera activation on top
 * of IScannerManager, and its Stub resolves local objects only.
 */
package com.android.scanner.impl;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Binder interface of the MTK barcode scanner service ("barcodescanner"). Stub.asInterface gives the service
 * when it runs in this process and null otherwise. It offers all of IScannerManager and more.
 */
public interface Ibarcodescanner extends IScannerManager {
	boolean setCode128Length(boolean arg0, int arg1) throws RemoteException;

	int getCode128Length(boolean arg0) throws RemoteException;

	boolean setExposureValue(boolean arg0, int arg1) throws RemoteException;

	int getExposureMode() throws RemoteException;

	int getExposureValue() throws RemoteException;

	boolean enableMenuBarSettings(boolean arg0) throws RemoteException;

	boolean isEnableMenuBarSettings() throws RemoteException;

	boolean setEnCodeValue(int arg0) throws RemoteException;

	int getEnCodeValue() throws RemoteException;

	void turnOnorOffFilterChinese(boolean arg0) throws RemoteException;

	boolean isFilterChineseOn() throws RemoteException;

	boolean isActivityOnForeground(String arg0) throws RemoteException;

	boolean SetActiveByCamera(boolean arg0) throws RemoteException;

	abstract class Stub extends Binder implements Ibarcodescanner {
		/**
		 * Differs from IScannerManager's descriptor, so an object attached under one string is not
		 * found by the other's asInterface.
		 */
		private static final String DESCRIPTOR = "com.android.scanner.impl.Ibarcodescanner";

		public Stub() {
			// Registering under this descriptor is what lets asInterface later return this object.
			attachInterface(this, DESCRIPTOR);
		}

		public static Ibarcodescanner asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (Ibarcodescanner) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
