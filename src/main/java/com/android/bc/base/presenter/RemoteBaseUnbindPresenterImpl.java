/*
 * Connects the unbind screen to RemoteBaseUnbindModel. baseUnbindCamera forwards to the model and
 * reports success or failure to the view. getIpcUploadStreamType shows the camera's stream type,
 * using the value stored on the device when there is one and a model request otherwise.
 */
package com.android.bc.base.presenter;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.base.contract.RemoteBaseUnbindContract;
import com.android.bc.base.model.RemoteBaseUnbindModel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;

public class RemoteBaseUnbindPresenterImpl implements RemoteBaseUnbindContract.Presenter {

    private RemoteBaseUnbindContract.View mView;
    private RemoteBaseUnbindContract.Model mModel;

    public RemoteBaseUnbindPresenterImpl(RemoteBaseUnbindContract.View view, BaseBindInfo bindInfo) {
        this.mView = view;
        // Passes itself so the model sets its base and bind info; a null here would leave the
        // model empty.
        this.mModel = new RemoteBaseUnbindModel(this,bindInfo);
    }

    @Override
    public void baseUnbindCamera() {
        mModel.unbind(new M2PCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                // The index the model returns is ignored.
                mView.unbindSuccess();
            }

            @Override
            public void onFailed(int msgId) {
                mView.unbindFailed(msgId);
            }

            @Override
            public void onTimeout(int msgId) {

            }
        });
    }

    @Override
    public void getIpcUploadStreamType() {

            // Without bind info the view gets no call.
            if (mModel.getBaseBindInfo() != null) {

                Device ipc = DeviceManager.getInstance().getDeviceByUID(mModel.getBaseBindInfo().getcUID());
                if (ipc == null) {
                    // The bound camera is not among the known devices, so there is nothing to
                    // show.
                    mView.hideStreamTypeItem();
                } else {

                    if (ipc.getIpcUploadBaseStreamTypeInfo() != null) {
                        mView.getIpcUploadStreamTypeSuccess(ipc.getIpcUploadBaseStreamTypeInfo().streamType);
                    } else {
                        mModel.getIpcUploadStreamType(ipc, new M2PCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer streamType) {
                                // The model always reports 1 here on success.
                                mView.getIpcUploadStreamTypeSuccess(streamType);
                            }

                            @Override
                            public void onFailed(int msgId) {
                                mView.getIpcUploadStreamTypeFailed();
                            }

                            @Override
                            public void onTimeout(int msgId) {
                                mView.getIpcUploadStreamTypeFailed();
                            }
                        });
                    }

                }
            }

    }

    @Override
    public void removeAllCallback() {
        mModel.removeAllCallback();
    }
}
