/*
 * Defines the callbacks passed to IDownloadDelegate.startDownload: a progress value and a stop
 * notice. It uses the same Stub/Proxy pattern. Proxy writes the interface token and any int
 * argument and transacts with code 1 or 2. Stub.onTransact checks the token and dispatches to
 * onProgressChange or onStop. When the remote side reports a code as unhandled, a process-wide
 * default implementation, if one was set, receives the call locally instead.
 */
package com.android.bc.remoteConfig.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProgressListener extends IInterface {
    /**
     * The int passes through unchanged in both directions; no range is checked here.
     */
    void onProgressChange(int progress) throws RemoteException;

    /**
     * Carries no arguments, so its transaction holds only the interface token.
     */
    void onStop() throws RemoteException;

    abstract class Stub extends Binder implements IProgressListener {
        /**
         * Must match the token Proxy writes, because enforceInterface rejects transactions that
         * carry a different one.
         */
        private static final String DESCRIPTOR = "com.android.bc.remoteConfig.aidl.IProgressListener";
        static final int TRANSACTION_onProgressChange = 1;
        static final int TRANSACTION_onStop = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * IDownloadDelegate.Stub also uses this to turn the binder read from a startDownload
         * transaction into a listener. A listener in the same process is returned as itself, and a
         * remote one is wrapped in Proxy.
         */
        public static IProgressListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IProgressListener ? (IProgressListener) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onProgressChange:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onProgressChange(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStop:
                    data.enforceInterface(DESCRIPTOR);
                    this.onStop();
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Follows the same once-only, non-null rule as IDownloadDelegate.Stub.setDefaultImpl, but
         * stores the value separately in this interface's Proxy.
         */
        public static boolean setDefaultImpl(IProgressListener impl) {
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IProgressListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements IProgressListener {
            private IBinder mRemote;
            public static IProgressListener sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.android.bc.remoteConfig.aidl.IProgressListener";
            }

            public void onProgressChange(int progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.android.bc.remoteConfig.aidl.IProgressListener");
                    _data.writeInt(progress);
                    // A blocking two-way call: the sending thread waits until the receiver's
                    // onProgressChange returns, so a slow receiver delays the sender.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // readException surfaces any exception the receiver wrote; the default
                    // implementation runs only when transact reports the code as unhandled and a
                    // default is set.
                    if (_status || IProgressListener.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        IProgressListener.Stub.getDefaultImpl().onProgressChange(progress);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onStop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.android.bc.remoteConfig.aidl.IProgressListener");
                    // Code 2 must match TRANSACTION_onStop in Stub, or the receiver treats the
                    // call as unknown.
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (_status || IProgressListener.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        IProgressListener.Stub.getDefaultImpl().onStop();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * An empty implementation that ignores both callbacks; asBinder returns null because no Binder
     * backs it.
     */
    class Default implements IProgressListener {
        public void onProgressChange(int progress) throws RemoteException {
        }

        public void onStop() throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
