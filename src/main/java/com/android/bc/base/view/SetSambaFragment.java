/*
 * Shows one toggle that reads and sets whether Samba is enabled on the currently selected device.
 * onViewCreated wires up the navigation bar and the retry action, starts the first load, and hooks
 * the toggle to onSwitch. Both the load and the switch go through the device's postAsync with a
 * native call and a result delegate. The cached mSelDevice.isSambaEnable flag drives the toggle
 * after a load and is updated after a successful switch.
 */
package com.android.bc.base.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

public class SetSambaFragment extends BCFragment {


    private RemoteToggleView mEnableItem;
    private BCNavigationBar mNav;
    /**
     * Captured from the global manager when the view is created. Every command and the
     * isSambaEnable flag go through this device.
     */
    private Device mSelDevice;
    private LoadDataView mLoadDataView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.set_samba_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSelDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

        mNav = (BCNavigationBar) view.findViewById(R.id.nav);
        mNav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.setTitle("Samba Settings");

        mLoadDataView = (LoadDataView) view.findViewById(R.id.load_data_view);
        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        loadData();

        mEnableItem = (RemoteToggleView) view.findViewById(R.id.enable_item);
        mEnableItem.setOnToggleItemClickListener(new RemoteToggleView.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View v, boolean isOnAfterClick) {
                onSwitch(isOnAfterClick);
            }
        });
    }

    /**
     * Returns true so the back press counts as handled once the fragment has been popped.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    /**
     * Sends the get-Samba command for the device handle. On success it hides the loading view and
     * sets the toggle from mSelDevice.isSambaEnable. A send failure, a failure reply and a timeout
     * all show the same failed state, whose retry button calls this method again.
     */
    private void loadData() {
        mLoadDataView.setLoading();
        mSelDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return JniAPI.nativeGetSambaInfo(mSelDevice.getDeviceHandle());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int n) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }, BC_CMD_E.E_BC_CMD_GET_SMB_CFG, new ICallbackDelegate() {
            @Override
            public void successCallback(Object sender, int n) {
                mLoadDataView.setVisibility(View.GONE);
                mEnableItem.setIsToggleOn(mSelDevice.isSambaEnable);
            }

            @Override
            public void failCallback(Object sender, int n) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }

            @Override
            public void timeoutCallback(Object sender, int n) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });
    }

    /**
     * isOn is the toggle state after the click. The toggle shows loading while the command is
     * pending. The device flag is written only on success, so a failed switch leaves it at the old
     * value.
     */
    private void onSwitch(final boolean isOn) {
        mEnableItem.setIsLoading(true);
        mSelDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The native call takes 1 to enable and 0 to disable.
                int n = JniAPI.nativeSetSambaInfo(mSelDevice.getDeviceHandle(), isOn ? 1 : 0);
                return n;
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int n) {
                showSwitchFailed(isOn);
            }
        }, BC_CMD_E.E_BC_CMD_SET_SMB_CFG, new ICallbackDelegate() {
            @Override
            public void successCallback(Object sender, int n) {
                mSelDevice.isSambaEnable = isOn;
                mEnableItem.setIsLoading(false);
            }

            @Override
            public void failCallback(Object sender, int n) {
                showSwitchFailed(isOn);
            }

            @Override
            public void timeoutCallback(Object sender, int n) {
                showSwitchFailed(isOn);
            }
        });
    }

    /**
     * onFail, failCallback and timeoutCallback all end here. It clears the loading state and shows
     * a toast. For example, a failed attempt to switch on puts the toggle back to off.
     */
    private void showSwitchFailed(boolean isOn) {
        mEnableItem.setIsLoading(false);
        // revert the toggle to its state before the click
        mEnableItem.setIsToggleOn(!isOn);
        Utility.showToast(R.string.common_setting_info_failed);
    }
}
