/*
 * Binds the device info page's view and presenter: the presenter fetches system, SIM module and
 * network state info, which the view shows together, or shows a load failure or wrong-password
 * screen; the presenter also reports admin rights and whether initializing is needed.
 */
package com.android.bc.remoteConfig.Contract;

import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;

public interface RemoteDeviceInfoContract
{
    interface View
    {
        void setPresenter(RemoteDeviceInfoContract.presenter presenter);
        void refreshAfterGetData(SystemInfo systemInfo, SimModuleInfo simModuleInfo, NetworkStateInfo networkStateInfo);
        void showGetInfoFailed();
        void showPasswordWrongUi();
    }

    interface presenter
    {
        void getData();
        void removeCallback();
        boolean getHasAdminPermission();
        boolean getIsNeedToInitialize();
    }
}
