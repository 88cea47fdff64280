/*
 * Declares the view, presenter and model roles for listing the cameras bound to a base station.
 * The model fetches the bind list asynchronously and replies through an M2PCallback, while
 * getBindCameraList returns the list already stored.
 */
package com.android.bc.base.contract;

import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

public interface RemoteBaseCameraManageContract {
    interface View {
        void onGetDataSuccess(BaseBindInfoList baseBindInfoList);

        void onGetDataFailed();
    }

    interface Presenter {
        void getBindCameraInfo();

        BaseBindInfo getBindInfoByUiPosition(int uiPosition);

        void removeAllCallback();

    }

    interface Model {
        void remoteGetBindInfo(M2PCallback<BaseBindInfoList> m2PCallback);

        BaseBindInfoList getBindCameraList();

        void removeAllCallback();
    }

}
