/*
 * Declares the binder contract for the scanner service. It adds UPC-A model and light intensity
 * calls to the inherited scan manager methods, and its nested Stub resolves implementations that
 * live in the same process.
 */
package com.android.scanner.impl;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.talrovik.scanner.honeywell.ISimHwScanManager;

/**
 * Binder interface of the Qualcomm scanner service ("barcodescanner"). Stub.asInterface gives the service
 * when it runs in this process and null otherwise. It offers all of ISimHwScanManager and more.
 */
public interface IScannerManager extends ISimHwScanManager {
	int getUPCAModel() throws RemoteException;

	boolean setUPCAModel(int arg0) throws RemoteException;

	int getLightIntensity() throws RemoteException;

	boolean setLightIntensity(int arg0) throws RemoteException;

	abstract class Stub extends Binder implements IScannerManager {
		private static final String DESCRIPTOR = "com.android.scanner.impl.IScannerManager";

		public Stub() {
			// Registers this object under DESCRIPTOR, which is what lets asInterface later find it
			// through queryLocalInterface.
			attachInterface(this, DESCRIPTOR);
		}

		public static IScannerManager asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// The cast relies on the object having been attached by a Stub under this same
			// descriptor string.
			return (IScannerManager) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
