/*
 * Fetches the list of cameras bound to the selected base station by way of the helper's
 * getBaseBindInfo request. The base device is taken from GlobalAppManager when the model is built.
 * Only one callback delegate is kept in a field at a time, so it can be unregistered from
 * UIHandler before a new request or on teardown.
 */
package com.android.bc.base.model;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.base.contract.RemoteBaseCameraManageContract;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

public class RemoteBaseCameraManagerModel extends RemoteBaseDataHelper implements RemoteBaseCameraManageContract.Model {

    private ICallbackDelegate mGetBaseBindInfoCallback;
    private final Device mBase = GlobalAppManager.getInstance().getCurrentGlDevice();
    private final Channel mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();


    @Override
    public BaseBindInfoList getBindCameraList() {
        // Reads the list the device already holds and sends no request.
        return mBase.getBasebindInfo();
    }

    @Override
    public void remoteGetBindInfo(M2PCallback<BaseBindInfoList> m2PCallback) {
        // Unregisters the delegate of any earlier request before the field is replaced, so
        // UIHandler is not left holding a delegate this model no longer tracks.
        UIHandler.getInstance().removeCallbackToAll(mGetBaseBindInfoCallback);
        mGetBaseBindInfoCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int rep) {
                if (m2PCallback != null) {
                    // The reply object is not passed on; the list is read back from the device
                    // once the reply arrives.
                    m2PCallback.onSuccess(mBase.getBasebindInfo());
                }
            }

            @Override
            public void failCallback(Object callbackObj, int rep) {
                if (m2PCallback != null) {
                    m2PCallback.onFailed(rep);
                }
            }

            @Override
            public void timeoutCallback(Object callbackObj, int rep) {
                // A timeout reaches the caller the same way as a failure, as onFailed with the
                // reply code.
                if (m2PCallback != null) {
                    m2PCallback.onFailed(rep);
                }
            }
        };
        getBaseBindInfo(mBase, mGetBaseBindInfoCallback);
    }

    @Override
    public void removeAllCallback() {
        // Unregisters only under the bind-info command id, which matches the id used by
        // getBaseBindInfo.
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, mGetBaseBindInfoCallback);
    }
}
