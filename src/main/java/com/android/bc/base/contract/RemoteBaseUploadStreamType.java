/*
 * Declares the view, presenter and model roles for showing a stream type setting held in a
 * Device.NasConfig, which is fetched remotely through M2PCallback and can be read afterwards from
 * getStreamTypeInfo.
 */
package com.android.bc.base.contract;

import com.android.bc.devicemanager.Device;

public interface RemoteBaseUploadStreamType {
    interface View {
        void refreshInfo(Device.NasConfig NasConfig);

        void remoteGetStreamTypeFailed();
    }

    interface Presenter {
        void getStreamTypeInfo();

        void removeAllCallback();
    }

    interface Model {
        void remoteGetStreamTypeInfo(M2PCallback<Device.NasConfig> m2PCallback);

        Device.NasConfig getStreamTypeInfo();

        void removeAllCallback();
    }
}
