/*
 * Supplies the camera-management view with the base's list of bound cameras. If the model already
 * holds a list, it is delivered at once; otherwise it is requested remotely. Position lookups
 * index straight into the model's list.
 */
package com.android.bc.base.presenter;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.base.contract.RemoteBaseCameraManageContract;
import com.android.bc.base.model.RemoteBaseCameraManagerModel;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

public class RemoteBaseCameraManagePresenterImpl implements RemoteBaseCameraManageContract.Presenter{

    private RemoteBaseCameraManageContract.Model mModel;
    private RemoteBaseCameraManageContract.View mView;

    public RemoteBaseCameraManagePresenterImpl(RemoteBaseCameraManageContract.View view) {
        this.mView = view;
        mModel = new RemoteBaseCameraManagerModel();
    }

    @Override
    public void getBindCameraInfo() {
        // A list already held is delivered synchronously; otherwise the result arrives later, and
        // a failure shows the error state.
        if (mModel.getBindCameraList() != null) {
            mView.onGetDataSuccess(mModel.getBindCameraList());
        } else {
            mModel.remoteGetBindInfo(new M2PCallback<BaseBindInfoList>() {
                @Override
                public void onSuccess(BaseBindInfoList baseBindInfoList) {
                    mView.onGetDataSuccess(baseBindInfoList);
                }

                @Override
                public void onFailed(int msgId) {
                    mView.onGetDataFailed();
                }

                @Override
                public void onTimeout(int msgId) {

                }
            });

        }
    }

    @Override
    public void removeAllCallback() {
        mModel.removeAllCallback();
    }

    @Override
    public BaseBindInfo getBindInfoByUiPosition(int position) {
        // Throws if the model has no list yet or position is out of range.
        return mModel.getBindCameraList().getBindingList().get(position);
    }
}
