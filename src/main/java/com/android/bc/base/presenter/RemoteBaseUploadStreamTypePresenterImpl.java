/*
 * Shows the upload stream configuration of a bound camera, using the model's stored value when
 * there is one and a remote request otherwise. Failure and timeout both show the same error.
 * removeAllCallback unregisters the pending request when the view goes away.
 */
package com.android.bc.base.presenter;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.base.contract.RemoteBaseUploadStreamType;
import com.android.bc.base.model.RemoteBaseUploadStreamModel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;

public class RemoteBaseUploadStreamTypePresenterImpl implements RemoteBaseUploadStreamType.Presenter {

    private RemoteBaseUploadStreamType.View mView;
    private RemoteBaseUploadStreamType.Model mModel;

    public RemoteBaseUploadStreamTypePresenterImpl(RemoteBaseUploadStreamType.View view, BaseBindInfo baseBindInfo) {
        mView = view;
        mModel = new RemoteBaseUploadStreamModel(baseBindInfo);
    }

    @Override
    public void getStreamTypeInfo() {
        // Null means either no camera or no stored value; both lead to the remote request.
        Device.NasConfig streamTypeInfo =  mModel.getStreamTypeInfo();
        if (streamTypeInfo != null) {
            mView.refreshInfo(streamTypeInfo);
        } else {
            mModel.remoteGetStreamTypeInfo(new M2PCallback<Device.NasConfig>() {
                @Override
                public void onSuccess(Device.NasConfig streamTypeInfo) {
                    mView.refreshInfo(streamTypeInfo);
                }

                @Override
                public void onFailed(int msgId) {
                    mView.remoteGetStreamTypeFailed();
                }

                @Override
                public void onTimeout(int msgId) {
                    // Treated like a failure, so the view has one error path.
                    mView.remoteGetStreamTypeFailed();

                }
            });
        }
    }

    @Override
    public void removeAllCallback() {
        mModel.removeAllCallback();
    }
}
