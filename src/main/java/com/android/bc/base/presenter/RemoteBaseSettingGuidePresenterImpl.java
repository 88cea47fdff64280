/*
 * Drives the base settings guide screen. getData logs in to the base, loads data and abilities,
 * and then passes a storage and bind-count summary to the view. Login and loading results pick the
 * layout: retry on error or failed loading, password error, or uninitialized when the setup wizard
 * is signalled. The getters return fallback values when the model has no device, except
 * getIsSupportSamba, which reads the global current device. Reboot, restore and delete are passed
 * to the model.
 */
package com.android.bc.base.presenter;

import com.android.bc.api.JniAPI;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.base.contract.RemoteBaseSettingGuideContract;
import com.android.bc.base.model.RemoteBaseSettingGuideModel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;

import java.util.ArrayList;

/**
 * Presenter of the base setting guide (MVP).
 *
 * @see RemoteBaseSettingGuideModel
 * @see RemoteBaseSettingGuideContract
 */
public class RemoteBaseSettingGuidePresenterImpl implements RemoteBaseSettingGuideContract.Presenter {

    private RemoteBaseSettingGuideContract.View mView;
    private RemoteBaseSettingGuideContract.Model mModel;
    /**
     * Kept in a field only so removeAllCallBack can drop the reference.
     */
    private Device.OpenResultCallback loginCallback;

    public RemoteBaseSettingGuidePresenterImpl(RemoteBaseSettingGuideContract.View view) {
        this.mView = view;
        mModel = new RemoteBaseSettingGuideModel();
    }

    @Override
    public void getData() {
        //login device
        loginCallback = new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                loadDataAccordingToAbility();

            }

            @Override
            public void onError(int errorCode) {
                mView.setRetryLayoutAfterLoaded();
            }

            @Override
            public void onWrongPassword() {
                mView.setPasswordErrorLayoutAfterLoaded();
            }
        };
        mModel.loginBase(loginCallback);
    }

    @Override
    public String getDeviceUid() {
        return mModel.getDevice() == null ? "" : mModel.getDevice().getDeviceUid();
    }

    @Override
    public void removeAllCallBack() {
        loginCallback = null;
        mModel.removeAllCallBack();
    }

    @Override
    public Device getDevice() {
        return mModel.getDevice();
    }

    @Override
    public boolean getHasAdminPermission() {
        return mModel.getDevice() != null && mModel.getDevice().getHasAdminPermission();
    }

    @Override
    public boolean getIsSupportSamba() {
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        // Uses the global current device, not the model's, and does not check it for null.
        return JniAPI.nativeGetSupportSamba(device.getDeviceHandle(), 0);
    }

    @Override
    public void rebootDevice() {
        mModel.rebootDevice(new M2PCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                mView.rebootDeviceSuccess();
            }

            @Override
            public void onFailed(int msgId) {
                mView.rebootDeviceFailed();
            }

            @Override
            public void onTimeout(int msgId) {
            }
        });
    }

    @Override
    public void restoreDevice() {
        mModel.restoreDevice(new M2PCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                mView.restoreDeviceSuccess();
            }

            @Override
            public void onFailed(int msgId) {
                mView.restoreDeviceFailed();
            }

            @Override
            public void onTimeout(int msgId) {

            }
        });
    }

    @Override
    public boolean getIsSupportWifi() {
        if (mModel.getDevice() == null) {
            return false;
        } else {
            return mModel.getDevice().getIsSupportWifi();
        }
    }

    @Override
    public void deleteDevice() {
        // Callbacks are removed before deletion so pending responses cannot update the view, and
        // success is reported without waiting for any result.
        removeAllCallBack();
        mModel.deleteDevice();
        mView.deleteDeviceSuccess();
    }

    private void loadDataAccordingToAbility() {
        mModel.getDataAndAbility(new RemoteBaseSettingGuideModel.GetDataResultDelegate() {
            @Override
            public void onTaskFinish(boolean isSuccess) {
                if (isSuccess) {
                    getDataAndRefreshUi();
                } else {
                    mView.setRetryLayoutAfterLoaded();
                }
            }

            @Override
            public void onSetupWizard() {
                mView.setUninitializedLayoutAfterLoaded();
            }
        });
    }

    private void getDataAndRefreshUi() {

        try {
            if (mModel.getDevice() != null) {
                // Storage is shown only to admins on devices that support an SD card or HDD.
                boolean isShowStorage = mModel.getDevice().getHasAdminPermission() &&
                        (mModel.getDevice().getIsSupportSDCard() ||
                                mModel.getDevice().getIsSupportHDD());
                boolean isHaveHddOrSdCard = false;
                // -1 marks a missing disk list. With a list, values are summed: disks of capacity
                // 1000 and 500 with free 200 and 100 give capacity 1500 and freeSpace 300. An
                // empty list gives 0, 0 and false.
                long freeSpace = -1;
                long capacity = -1;
                int haveBindNumber = 0;

                ArrayList<HDDInfo> hddInfos = mModel.getDevice().getHDDList();
                if (hddInfos != null) {
                    isHaveHddOrSdCard = hddInfos.size() > 0;
                    freeSpace = 0;
                    capacity = 0;
                    for (HDDInfo hddInfo : hddInfos) {
                        capacity += hddInfo.getHDDCapacity();
                        freeSpace += hddInfo.getHDDFreeSpace();
                    }
                }

                BaseBindInfoList baseBindInfoList = mModel.getDevice().getBasebindInfo();
                if (baseBindInfoList != null) {
                    // Number of bound cameras, or 0 when the device has no bind info.
                    haveBindNumber = baseBindInfoList.getBindingList().size();
                }

                mView.refreshUiAfterLoading(isShowStorage, freeSpace, capacity, isHaveHddOrSdCard,haveBindNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mView.setRetryLayoutAfterLoaded();
        }
    }


    @Override
    public String getDeviceName() {
        return mModel.getDevice() == null ? "" : mModel.getDevice().getDeviceName();
    }

    @Override
    public String getDeviceModel() {
        return mModel.getDevice() == null ? "" : mModel.getDevice().getModel();
    }

    @Override
    public String getDeviceImageUrl() {
        return mModel.getDeviceImageUrl();
    }

    @Override
    public boolean getIsIpc() {
        return mModel.getDevice() == null ? false : mModel.getDevice().getIsIPCDevice();
    }
}
