/*
 * Declares a binder interface with no methods of its own; Stub ties a local implementation to the
 * descriptor string so that asInterface can find it.
 */
package com.obrovik.usdkplus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the usdkplus profile service's ApplicationManager. Stub.asInterface gives the service
 * when it runs in this process and null otherwise.
 */
public interface IApplicationManager extends IInterface {
	abstract class Stub extends Binder implements IApplicationManager {
		private static final String DESCRIPTOR = "com.obrovik.usdkplus.IApplicationManager";

		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface on this binder return the
			// object itself.
			attachInterface(this, DESCRIPTOR);
		}

		public static IApplicationManager asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IApplicationManager) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
