/*
 * Bound service that hands each client an AIDL delegate for starting and stopping time lapse video
 * downloads. startDownload passes the request to the DownloadTimeLapseVideoManager singleton
 * together with a wrapping listener. That listener relays progress and stop events to the client's
 * listener and stops the service when progress hits 100 or the download stops. stopDownload only
 * forwards the device id to the same manager.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.android.bc.deviceconfig.DownloadTimeLapseVideoManager;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.remoteConfig.aidl.IDownloadDelegate;
import com.android.bc.remoteConfig.aidl.IProgressListener;

import java.util.List;

public class DownloadVideoService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind builds a new DownloadDelegate, so every client gets its own mListener.
        return new DownloadDelegate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class DownloadDelegate extends IDownloadDelegate.Stub {
        /**
         * Set by the most recent startDownload call; the wrapper reads it at each event, not at
         * call time.
         */
        private IProgressListener mListener;

        @Override
        public void startDownload(int DeviceId, List<FileInfo> fileInfoList,
                                  String taskId,
                                  IProgressListener progressListener) throws RemoteException {
            mListener = progressListener;
            DownloadTimeLapseVideoManager.getInstance().startDownload(DeviceId, fileInfoList, taskId,
                    new IProgressListener() {
                        @Override
                        public void onProgressChange(int progress) throws RemoteException {
                            // Progress is forwarded before the check, so the client still sees the
                            // value 100 before the service stops.
                            mListener.onProgressChange(progress);
                            if (progress == 100) {
                                stopSelf();
                            }
                        }

                        @Override
                        public void onStop() throws RemoteException {
                            mListener.onStop();
                            // A stop also ends the service, after the client's onStop returns.
                            stopSelf();
                        }

                        @Override
                        public IBinder asBinder() {
                            return null;
                        }
                    });
        }

        @Override
        public void stopDownload(int deviceId) throws RemoteException {
            // Stops downloads by device id only; the task id and listener from startDownload are
            // not used here.
            DownloadTimeLapseVideoManager.getInstance().stopDownload(deviceId);
        }
    }


}
