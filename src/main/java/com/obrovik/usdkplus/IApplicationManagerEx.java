/*
 * Declares remote calls that take package names, flags and modes, each able to throw
 * RemoteException; Stub lets a same-process implementation be found by its descriptor.
 */
package com.obrovik.usdkplus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the usdkplus profile service's ApplicationManagerEx. Stub.asInterface gives the service
 * when it runs in this process and null otherwise.
 */
public interface IApplicationManagerEx extends IInterface {
	void setApplicationEnabledSetting(String arg0, boolean arg1) throws RemoteException;

	void setApplicationsEnabledSetting(String[] arg0, boolean arg1) throws RemoteException;

	boolean getApplicationEnabledSetting(String arg0) throws RemoteException;

	boolean setMode(String arg0, int arg1, boolean arg2) throws RemoteException;

	void allowInstallFromUnknown(boolean arg0) throws RemoteException;

	void enableAllDisabledApps() throws RemoteException;

	abstract class Stub extends Binder implements IApplicationManagerEx {
		private static final String DESCRIPTOR = "com.obrovik.usdkplus.IApplicationManagerEx";

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface returns it for this
			// binder.
			attachInterface(this, DESCRIPTOR);
		}

		public static IApplicationManagerEx asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// The cast relies on the object registered under this DESCRIPTOR being an
			// IApplicationManagerEx.
			return (IApplicationManagerEx) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			// The stub is its own binder, so a caller holding the binder reaches this object.
			return this;
		}
	}
}
