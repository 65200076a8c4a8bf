/*
 * Declares nine remote calls, each able to throw RemoteException; Stub makes a same-process
 * implementation findable by its descriptor.
 */
package com.obrovik.usdkplus;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the usdkplus profile service's DeviceManagerEx. Stub.asInterface gives the service
 * when it runs in this process and null otherwise.
 */
public interface IDeviceManagerEx extends IInterface {
	String getSystemCongfig(String arg0) throws RemoteException;

	void setSystemConfig(String arg0, String arg1) throws RemoteException;

	void controlUSBOnlyMtp(boolean arg0) throws RemoteException;

	void enableMount(boolean arg0) throws RemoteException;

	boolean sendSystemBroadcast(Intent arg0) throws RemoteException;

	void controlCamera(boolean arg0) throws RemoteException;

	void setCustomApi(Intent arg0) throws RemoteException;

	Intent getCustomApi(String arg0) throws RemoteException;

	boolean grantRuntimePermission(String arg0, String arg1) throws RemoteException;

	abstract class Stub extends Binder implements IDeviceManagerEx {
		private static final String DESCRIPTOR = "com.obrovik.usdkplus.IDeviceManagerEx";

		public Stub() {
			// attachInterface records this object together with DESCRIPTOR, so asInterface can
			// find it locally.
			attachInterface(this, DESCRIPTOR);
		}

		public static IDeviceManagerEx asInterface(IBinder obj) {
			// A null binder is passed through as null instead of throwing.
			if (obj == null) {
				return null;
			}
			// The descriptor must match the one given to attachInterface in the constructor, or
			// the lookup yields null.
			return (IDeviceManagerEx) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
