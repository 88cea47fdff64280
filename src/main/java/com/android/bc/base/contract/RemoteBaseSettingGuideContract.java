/*
 * Declares the view, presenter and model roles for a device settings screen. The model loads data
 * and abilities, logs in, and reboots, restores or deletes the device. Load results come back
 * through the model's GetDataResultDelegate, reboot and restore results through M2PCallback, and
 * the view has one method per outcome.
 */
package com.android.bc.base.contract;

import com.android.bc.base.model.RemoteBaseSettingGuideModel;
import com.android.bc.devicemanager.Device;

public interface RemoteBaseSettingGuideContract {
    interface View {
        void setRetryLayoutAfterLoaded();

        void setUninitializedLayoutAfterLoaded();

        void setPasswordErrorLayoutAfterLoaded();

        /**
         * Reports the loaded state in one call: camera support, disk size and free space in bytes,
         * whether the device is initialized, and a format status code.
         */
        void refreshUiAfterLoading(boolean isSupportCamera,
                                   long hddVolumeInBytes,
                                   long hddFreeSapceInBytes,
                                   boolean isDeviceInitialize,
                                   int formatStatus);

        void deleteDeviceSuccess();

        void rebootDeviceFailed();

        void rebootDeviceSuccess();

        void restoreDeviceFailed();

        void restoreDeviceSuccess();
    }

    interface Presenter {
        void getData();

        Device getDevice();

        boolean getIsIpc();

        String getDeviceModel();

        String getDeviceUid();

        String getDeviceName();

        String getDeviceImageUrl();

        boolean getHasAdminPermission();

        boolean getIsSupportSamba();

        boolean getIsSupportWifi();

        void rebootDevice();

        void restoreDevice();

        void deleteDevice();

        void removeAllCallBack();
    }

    interface Model {
        void getDataAndAbility(RemoteBaseSettingGuideModel.GetDataResultDelegate delegate);

        void loginBase(Device.OpenResultCallback loginCallback);

        Device getDevice();

        String getDeviceImageUrl();

        void rebootDevice(M2PCallback<Integer> m2PCallback);

        void restoreDevice(M2PCallback<Integer> m2PCallback);

        void deleteDevice();

        void removeAllCallBack();
    }
}
