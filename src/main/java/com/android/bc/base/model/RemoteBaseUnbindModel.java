/*
 * Unbinds one camera from the current base device and reads a camera's upload stream type, turning
 * the ICallbackDelegate results from the lower layer into M2PCallback results for the presenter.
 * The constructor captures the current global device as the base, plus the bind entry to remove.
 * unbind finds that entry's position in the base's bind list and asks the base to unbind it; on
 * success it also sends an unbind to the matching camera device. Each request keeps its delegate
 * in a field, so the previous delegate can be removed from UIHandler before a new one replaces it,
 * and removeAllCallback removes both.
 */
package com.android.bc.base.model;

import android.text.TextUtils;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.base.contract.RemoteBaseUnbindContract;
import com.android.bc.base.presenter.RemoteBaseUnbindPresenterImpl;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;

import java.util.ArrayList;

public class RemoteBaseUnbindModel extends RemoteBaseDataHelper implements RemoteBaseUnbindContract.Model {

    private Device mBase;
    private BaseBindInfo mBaseBindInfo;

    private ICallbackDelegate mGetIpcUploadStreamTypeCallback;
    private ICallbackDelegate mUnbindCallback;

    /**
     * Base and bind info are set only when presenter is non-null; with a null presenter both stay
     * null and unbind does nothing.
     */
    public RemoteBaseUnbindModel(RemoteBaseUnbindPresenterImpl presenter,BaseBindInfo baseBindInfo) {
        if (presenter != null) {
            mBase = GlobalAppManager.getInstance().getCurrentGlDevice();
            this.mBaseBindInfo = baseBindInfo;
        }
    }

    @Override
    public Device getBase() {
        return mBase;
    }

    @Override
    public void unbind(final M2PCallback<Integer> callback) {

        if (mBaseBindInfo != null) {
            // List.indexOf gives the entry's position by equals, or -1 if the base's list lacks
            // it; the same index goes into the base request and back to the caller on success.
            final int index =
                    mBase.getBasebindInfo().getBindInfoList().indexOf(mBaseBindInfo);

            final String cameraUid = mBaseBindInfo.getcUID();
            final String cameraDeviceName = mBaseBindInfo.getcDevName();

            // Unregisters the delegate of any earlier unbind before the field is overwritten, so a
            // late response to that request no longer reaches it.
            UIHandler.getInstance().removeCallbackToAll(mUnbindCallback);

            mUnbindCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int msgId) {
                    if (callback != null) {
                        callback.onSuccess(index);
                    }

                    // The caller has already been told of success at this point; the scan keeps
                    // the last device whose UID matches the camera's, and that camera is then told
                    // to unbind from the base.
                    ArrayList<Device> priorityDeviceList = DeviceManager.getInstance().getDeviceListWithoutBase();
                    Device cameraNeedToUnbind = null;
                    for (Device device : priorityDeviceList) {
                        if (TextUtils.equals(cameraUid, device.getDeviceUid())) {
                            cameraNeedToUnbind = device;
                        }
                    }

                    if (cameraNeedToUnbind != null) {
                        // Index 0 with the base's UID, name and credentials, and a null delegate,
                        // so this second request's result is never reported.
                        unbind(cameraNeedToUnbind, 0,
                                mBase.getDeviceUid(), mBase.getDeviceName()
                                , mBase.getUserName(), mBase.getPassword(), null);
                    }
                }

                @Override
                public void failCallback(Object callbackObj, int msgId) {
                    if (callback != null) {
                        callback.onFailed(msgId);
                    }
                }

                @Override
                public void timeoutCallback(Object callbackObj, int msgId) {
                    if (callback != null) {
                       callback.onFailed(msgId);
                    }
                }
            };

            // The base is addressed with its own user name and password, while the camera's UID
            // and name identify what to remove.
            unbind(mBase, index,
                    cameraUid, cameraDeviceName, mBase.getUserName(), mBase.getPassword(),
                    mUnbindCallback);
        }
    }

    @Override
    public BaseBindInfo getBaseBindInfo() {
        return mBaseBindInfo;
    }

    @Override
    public void getIpcUploadStreamType(Device ipc, final M2PCallback<Integer> m2PCallback) {
        UIHandler.getInstance().removeCallbackToAll(mGetIpcUploadStreamTypeCallback);

        mGetIpcUploadStreamTypeCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int msgId) {
                if (m2PCallback != null) {
                    // Success always reports 1, whatever callbackObj holds.
                    m2PCallback.onSuccess(1);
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
                    m2PCallback.onFailed(msgId);
                }
            }
        };

        getIpcUploadStreamType(ipc, mGetIpcUploadStreamTypeCallback);
    }

    /**
     * Clears both pending delegates so no response reaches the presenter after it is torn down.
     */
    @Override
    public void removeAllCallback() {
        UIHandler.getInstance().removeCallbackToAll(mGetIpcUploadStreamTypeCallback);
        UIHandler.getInstance().removeCallbackToAll(mUnbindCallback);
    }
}
