/*
 * Reads the upload stream configuration of the camera named by a bind entry. The constructor
 * resolves that camera by UID once. remoteGetStreamTypeInfo requests the setting from the device
 * and on success returns the value stored on the device. getStreamTypeInfo returns the stored
 * value without any request.
 */
package com.android.bc.base.model;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.base.contract.RemoteBaseUploadStreamType;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;

public class RemoteBaseUploadStreamModel extends RemoteBaseDataHelper implements RemoteBaseUploadStreamType.Model {

    private Device mIpc;

    private ICallbackDelegate mGetStreamTypeInfoCallback;

    /**
     * mIpc stays null when the bind info is null or no known device has its UID.
     */
    public RemoteBaseUploadStreamModel(BaseBindInfo baseBindInfo) {

        if (baseBindInfo == null) {
            mIpc = null;
        } else {
            mIpc = DeviceManager.getInstance().getDeviceByUID(baseBindInfo.getcUID());
        }

    }

    @Override
    public void remoteGetStreamTypeInfo(final M2PCallback<Device.NasConfig> m2PCallback) {
        if (mIpc == null) {
            if (m2PCallback != null) {
                // With no camera, the request fails at once with msgId 0 and nothing is sent.
                m2PCallback.onFailed(0);
            }
        } else {
            getIpcUploadStreamType(mIpc, mGetStreamTypeInfoCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int msgId) {
                    if (m2PCallback != null) {
                        // Reads the value from the device instead of callbackObj, so it depends on
                        // the finished request having stored it there.
                        m2PCallback.onSuccess(mIpc.getIpcUploadBaseStreamInfo());
                    }
                }

                @Override
                public void failCallback(Object callbackObj, int msgId) {
                    if (m2PCallback != null) {
                        m2PCallback.onFailed(msgId);
                    }
                }

                @Override
                public void timeoutCallback(Object callbackObj, int msgId) {
                    if (m2PCallback != null) {
                        m2PCallback.onTimeout(msgId);
                    }
                }
            });
        }
    }

    @Override
    public Device.NasConfig getStreamTypeInfo() {
        // Null means no camera or nothing stored yet; the presenter takes null as the cue to
        // request remotely.
        if (mIpc != null && mIpc.getIpcUploadBaseStreamInfo() != null) {
            return mIpc.getIpcUploadBaseStreamTypeInfo();
        }

        return null;
    }

    @Override
    public void removeAllCallback() {
        // Removes only the delegate registered for this camera.
        UIHandler.getInstance().removeCallback(mIpc, mGetStreamTypeInfoCallback);
    }
}
