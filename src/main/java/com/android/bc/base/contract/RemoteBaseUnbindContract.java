/*
 * Declares the view, presenter and model roles for unbinding a camera from a base station and for
 * reading the camera's upload stream type. Both model calls reply through M2PCallback, and an
 * unbind failure reaches the view with a status code.
 */
package com.android.bc.base.contract;

import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;

public interface RemoteBaseUnbindContract {
    interface View {
        void unbindSuccess();

        void unbindFailed(int statusCode);

        void getIpcUploadStreamTypeSuccess(Integer i);

        void getIpcUploadStreamTypeFailed();

        void hideStreamTypeItem();
    }

    interface Presenter {
        void getIpcUploadStreamType();

        void baseUnbindCamera();

        void removeAllCallback();
    }

    interface Model {
        void getIpcUploadStreamType(Device ipc, M2PCallback<Integer> m2PCallback);

        void unbind(M2PCallback<Integer> m2PCallback);

        void removeAllCallback();

        BaseBindInfo getBaseBindInfo();

        Device getBase();
    }
}
