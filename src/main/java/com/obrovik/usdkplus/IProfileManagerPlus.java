/*
 * Defines a Binder interface with seven calls that take no arguments and each return one IBinder,
 * so a client can obtain further binders from a single remote object. A client wraps a raw IBinder
 * with Stub.asInterface. It gets the implementation directly when it lives in the same process,
 * and otherwise a Proxy that turns each call into a Parcel transaction. The service side extends
 * Stub and implements the seven getters, and onTransact maps each transaction code back to its
 * getter. A process-wide fallback, set once through setDefaultImpl, answers calls the remote does
 * not handle, and Default is an implementation returning null everywhere.
 */
package com.obrovik.usdkplus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Any getter may yield null: Default returns null, and the proxy returns whatever binder the
 * service wrote.
 */
public interface IProfileManagerPlus extends IInterface {
    IBinder getApplicationManagerExIBinder() throws RemoteException;

    IBinder getApplicationManagerIBinder() throws RemoteException;

    IBinder getDeviceManagerExIBinder() throws RemoteException;

    IBinder getDeviceManagerPlusIBinder() throws RemoteException;

    IBinder getDeviceManagerPolicyIBinder() throws RemoteException;

    IBinder getNetworkManagerExIBinder() throws RemoteException;

    IBinder getPolicyManagerPolicyIBinder() throws RemoteException;

    /**
     * Server-side base: subclasses supply the seven getters, and the constructor registers the
     * instance under DESCRIPTOR so queryLocalInterface in asInterface can find it in-process.
     */
    public static abstract class Stub extends Binder implements IProfileManagerPlus {
        /**
         * Token written first in every request and checked by enforceInterface; Proxy repeats the
         * same literal rather than using this field, so both must change together.
         */
        private static final String DESCRIPTOR = "com.obrovik.usdkplus.IProfileManagerPlus";
        /**
         * Proxy and onTransact both use the literals 1 to 7 rather than these constants, so
         * renumbering here alone changes nothing on the wire.
         */
        static final int TRANSACTION_getApplicationManagerExIBinder = 6;
        static final int TRANSACTION_getApplicationManagerIBinder = 4;
        static final int TRANSACTION_getDeviceManagerExIBinder = 5;
        static final int TRANSACTION_getDeviceManagerPlusIBinder = 3;
        static final int TRANSACTION_getDeviceManagerPolicyIBinder = 1;
        static final int TRANSACTION_getNetworkManagerExIBinder = 7;
        static final int TRANSACTION_getPolicyManagerPolicyIBinder = 2;

        private static class Proxy implements IProfileManagerPlus {
            /**
             * Fallback shared by every Proxy in the process, written only by Stub.setDefaultImpl
             * and read through Stub.getDefaultImpl.
             */
            public static IProfileManagerPlus sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.obrovik.usdkplus.IProfileManagerPlus";
            }

            /**
             * Sends code 1 carrying only the interface token. If the call was not handled and a
             * fallback exists, the fallback answers instead; otherwise the reply is read.
             */
            public IBinder getDeviceManagerPolicyIBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    IBinder binder;
                    data.writeInterfaceToken("com.obrovik.usdkplus.IProfileManagerPlus");
                    // transact returns false when the remote does not handle the code; with no
                    // fallback set, control still falls through and reads the reply.
                    if (!this.mRemote.transact(1, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            binder = Stub.getDefaultImpl().getDeviceManagerPolicyIBinder();
                            return binder;
                        }
                    }
                    // Must come before readStrongBinder because the service writes the exception
                    // header ahead of the binder; a reported exception is rethrown here.
                    reply.readException();
                    binder = reply.readStrongBinder();
                    return binder;
                } finally {
                    // Runs on every path, including the early fallback return and thrown
                    // exceptions, so both pooled parcels are always given back.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence as getDeviceManagerPolicyIBinder, using code 2.
             */
            public IBinder getPolicyManagerPolicyIBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    IBinder binder;
                    data.writeInterfaceToken("com.obrovik.usdkplus.IProfileManagerPlus");
                    if (!this.mRemote.transact(2, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            binder = Stub.getDefaultImpl().getPolicyManagerPolicyIBinder();
                            return binder;
                        }
                    }
                    reply.readException();
                    binder = reply.readStrongBinder();
                    return binder;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence, using code 3.
             */
            public IBinder getDeviceManagerPlusIBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    IBinder binder;
                    data.writeInterfaceToken("com.obrovik.usdkplus.IProfileManagerPlus");
                    if (!this.mRemote.transact(3, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            binder = Stub.getDefaultImpl().getDeviceManagerPlusIBinder();
                            return binder;
                        }
                    }
                    reply.readException();
                    binder = reply.readStrongBinder();
                    return binder;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence, using code 4.
             */
            public IBinder getApplicationManagerIBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    IBinder binder;
                    data.writeInterfaceToken("com.obrovik.usdkplus.IProfileManagerPlus");
                    if (!this.mRemote.transact(4, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            binder = Stub.getDefaultImpl().getApplicationManagerIBinder();
                            return binder;
                        }
                    }
                    reply.readException();
                    binder = reply.readStrongBinder();
                    return binder;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence, using code 5.
             */
            public IBinder getDeviceManagerExIBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    IBinder binder;
                    data.writeInterfaceToken("com.obrovik.usdkplus.IProfileManagerPlus");
                    if (!this.mRemote.transact(5, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            binder = Stub.getDefaultImpl().getDeviceManagerExIBinder();
                            return binder;
                        }
                    }
                    reply.readException();
                    binder = reply.readStrongBinder();
                    return binder;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence, using code 6.
             */
            public IBinder getApplicationManagerExIBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    IBinder binder;
                    data.writeInterfaceToken("com.obrovik.usdkplus.IProfileManagerPlus");
                    if (!this.mRemote.transact(6, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            binder = Stub.getDefaultImpl().getApplicationManagerExIBinder();
                            return binder;
                        }
                    }
                    reply.readException();
                    binder = reply.readStrongBinder();
                    return binder;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence, using code 7.
             */
            public IBinder getNetworkManagerExIBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    IBinder binder;
                    data.writeInterfaceToken("com.obrovik.usdkplus.IProfileManagerPlus");
                    if (!this.mRemote.transact(7, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            binder = Stub.getDefaultImpl().getNetworkManagerExIBinder();
                            return binder;
                        }
                    }
                    reply.readException();
                    binder = reply.readStrongBinder();
                    return binder;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * attachInterface lets queryLocalInterface return this object, so in-process callers of
         * asInterface skip the Proxy and Parcel marshalling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out. The instanceof check rejects a different interface registered
         * under the same descriptor. In that case, or across processes, a new Proxy is built on
         * every call.
         */
        public static IProfileManagerPlus asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IProfileManagerPlus)) {
                return new Proxy(obj);
            }
            return (IProfileManagerPlus) localInterface;
        }

        public static IProfileManagerPlus getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Once a value is stored, any later call throws IllegalStateException, even with null. A
         * null argument before that returns false and leaves the slot empty, so a later call can
         * still succeed.
         */
        public static boolean setDefaultImpl(IProfileManagerPlus impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each known code first checks the interface token, which throws if the caller sent
         * another descriptor. It then calls the getter and writes the no-exception header followed
         * by the binder, the order in which Proxy reads them.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            IBinder binder;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    binder = getDeviceManagerPolicyIBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    binder = getPolicyManagerPolicyIBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    binder = getDeviceManagerPlusIBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    binder = getApplicationManagerIBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    binder = getDeviceManagerExIBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    binder = getApplicationManagerExIBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    binder = getNetworkManagerExIBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                // IBinder.INTERFACE_TRANSACTION
                case 1598968902:
                    // Answers the descriptor query without checking any token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not listed go to Binder, which handles the framework's own codes and
                    // otherwise returns false, which the Proxy sees as an unhandled transaction.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Holds no binder, so asBinder returns null; it can be subclassed to override only the getters
     * that need a real fallback.
     */
    public static class Default implements IProfileManagerPlus {
        public IBinder asBinder() {
            return null;
        }

        public IBinder getApplicationManagerExIBinder() throws RemoteException {
            return null;
        }

        public IBinder getApplicationManagerIBinder() throws RemoteException {
            return null;
        }

        public IBinder getDeviceManagerExIBinder() throws RemoteException {
            return null;
        }

        public IBinder getDeviceManagerPlusIBinder() throws RemoteException {
            return null;
        }

        public IBinder getDeviceManagerPolicyIBinder() throws RemoteException {
            return null;
        }

        public IBinder getNetworkManagerExIBinder() throws RemoteException {
            return null;
        }

        public IBinder getPolicyManagerPolicyIBinder() throws RemoteException {
            return null;
        }
    }
}
