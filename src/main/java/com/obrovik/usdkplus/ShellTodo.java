package com.obrovik.usdkplus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ShellTodo extends IInterface {
    void toDo(String command) throws RemoteException;

    public static abstract class Stub extends Binder implements ShellTodo {
        private static final String DESCRIPTOR = "com.obrovik.usdkplus.ShellTodo";
        static final int TRANSACTION_toDo = 1;

        private static class Proxy implements ShellTodo {
            public static ShellTodo sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.obrovik.usdkplus.ShellTodo";
            }

            /**
             * Writes the token, then the command. The reply is read when the transaction was
             * handled or when no fallback exists. Only an unhandled transaction with a fallback
             * set sends the command to the fallback.
             */
            public void toDo(String command) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.obrovik.usdkplus.ShellTodo");
                    data.writeString(command);
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().toDo(command);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null yields null, an in-process ShellTodo is returned directly, and anything else is
         * wrapped in a new Proxy.
         */
        public static ShellTodo asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof ShellTodo)) {
                return new Proxy(obj);
            }
            return (ShellTodo) localInterface;
        }

        public static ShellTodo getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Same one-time rule: null returns false without storing, and any call after a successful
         * set throws.
         */
        public static boolean setDefaultImpl(ShellTodo impl) {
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

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The string is read after the token check, in the order Proxy wrote it, and the reply
            // carries only the no-exception header.
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                toDo(data.readString());
                reply.writeNoException();
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // IBinder.INTERFACE_TRANSACTION
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }
    }

    public static class Default implements ShellTodo {
        public IBinder asBinder() {
            return null;
        }

        /**
         * Discards the command.
         */
        public void toDo(String command) throws RemoteException {
        }
    }
}
