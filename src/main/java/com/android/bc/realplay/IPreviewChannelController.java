/*
 * Callback contract for a preview channel controller, notified of device login, ability, network
 * and camera-unbind changes, and of destroy.
 */
package com.android.bc.realplay;

import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_NET_TYPE;

public interface IPreviewChannelController {
    void onDeviceLoginStateChanged(Device device);

    void onDeviceAbilityChanged(Device device);

    void onNetworkChanged(BC_NET_TYPE newType);

    void onCameraUnbind();

    void onDestroy();
}
