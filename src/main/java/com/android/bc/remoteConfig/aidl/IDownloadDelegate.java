/*
 * Defines a Binder interface that asks another component, possibly in another process, to start or
 * stop downloading a list of FileInfo entries for a device. Progress is reported back through an
 * IProgressListener. Stub is the receiving side: onTransact checks the token, reads arguments in a
 * fixed order and calls the abstract methods. Proxy is the calling side: it writes the same
 * arguments in the same order and calls transact with matching codes. A process-wide default
 * implementation, set at most once, handles calls the remote side reports as unhandled.
 */
package com.android.bc.remoteConfig.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/*启动某台设备下载对应的文件
    参数:
    DeviceId 服务端唯一标志设备的标识
    FileList 需要下载的文件列表
    返回 无
*/
public interface IDownloadDelegate extends IInterface {
    void startDownload(int DeviceId, List<FileInfo> fileInfoList,
                       String taskId, IProgressListener progressListener) throws RemoteException;


    /*
    取消下载
     */
    void stopDownload(int DeviceId) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadDelegate {
        /**
         * Proxy writes this string as the interface token and enforceInterface checks it in
         * onTransact, so both strings must stay identical or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.android.bc.remoteConfig.aidl.IDownloadDelegate";
        /**
         * Proxy passes the literals 1 and 2 to transact, so these constants and those literals
         * must change together.
         */
        static final int TRANSACTION_startDownload = 1;
        static final int TRANSACTION_stopDownload = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in this process, queryLocalInterface finds the Stub attached in
         * its constructor and returns it directly, with no marshalling. Otherwise the binder is
         * wrapped in a Proxy, and a null binder yields null.
         */
        public static IDownloadDelegate asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IDownloadDelegate ? (IDownloadDelegate) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_startDownload:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // Mirrors writeTypedList in Proxy: each element is rebuilt through
                    // FileInfo.CREATOR, and a list written as null comes back as null.
                    List<FileInfo> _arg1 = data.createTypedArrayList(FileInfo.CREATOR);
                    String _arg2 = data.readString();
                    // A null binder written by the caller becomes a null listener here, so
                    // startDownload implementations may receive null.
                    IProgressListener _arg3 = IProgressListener.Stub.asInterface(data.readStrongBinder());
                    this.startDownload(_arg0, _arg1, _arg2, _arg3);
                    // Marks the reply as successful so that readException in Proxy returns
                    // normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopDownload:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_ = data.readInt();
                    this.stopDownload(_arg0_);
                    reply.writeNoException();
                    return true;
                // Answers the standard descriptor query without checking the interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }

            // Unknown codes go to Binder, which handles its own reserved codes and returns false
            // for the rest; on the calling side that false triggers the default-implementation
            // fallback.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Only the first non-null implementation is accepted; later calls return false and leave
         * it unchanged. It is kept in a static field of Proxy, so it applies to every proxy of
         * this interface in the process.
         */
        public static boolean setDefaultImpl(IDownloadDelegate impl) {
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IDownloadDelegate getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements IDownloadDelegate {
            private IBinder mRemote;
            public static IDownloadDelegate sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.android.bc.remoteConfig.aidl.IDownloadDelegate";
            }

            public void startDownload(int DeviceId, List<FileInfo> fileInfoList,
                                      String taskId, IProgressListener progressListener) throws RemoteException {
                // Both parcels come from the shared pool and go back in the finally block, even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.android.bc.remoteConfig.aidl.IDownloadDelegate");
                    _data.writeInt(DeviceId);
                    // Written at the same position onTransact reads it, and each entry is laid out
                    // by FileInfo.writeToParcel.
                    _data.writeTypedList(fileInfoList);
                    _data.writeString(taskId);
                    _data.writeStrongBinder(progressListener != null ? progressListener.asBinder() : null);
                    // Flags 0 make this a blocking two-way call; a false result means the remote
                    // side did not handle the code.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // When the remote handled the call, or no default is set, readException
                    // rethrows any exception the remote wrote. The default runs locally only for
                    // an unhandled code with a default installed.
                    if (_status || IDownloadDelegate.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        IDownloadDelegate.Stub.getDefaultImpl().startDownload(DeviceId, fileInfoList, taskId, progressListener);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void stopDownload(int DeviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.android.bc.remoteConfig.aidl.IDownloadDelegate");
                    _data.writeInt(DeviceId);
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (_status || IDownloadDelegate.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        IDownloadDelegate.Stub.getDefaultImpl().stopDownload(DeviceId);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * A no-op implementation that can be passed to setDefaultImpl; asBinder returns null because
     * no Binder backs it.
     */
    class Default implements IDownloadDelegate {
        public void startDownload(int DeviceId, List<FileInfo> fileInfoList,
                                  String taskId, IProgressListener progressListener) throws RemoteException {
        }

        public void stopDownload(int DeviceId) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
