/*
 * Shows the page for a camera that failed to connect. The page offers exit, reconfigure, an
 * optional help web page and back. The network tip shown depends on the phone's current network
 * type. Reconfigure reads the device being edited from GlobalAppManager. It clears the static
 * Wi-Fi SSID and password kept by WifiSettingsFragment. It then either reopens a device that is
 * already known or starts a fresh login through LoginDeviceProcessor.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.WebViewActivity;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.WifiHelpUrlUtil;
import com.android.bc.deviceconfig.LoginDeviceProcessor;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_NET_TYPE;

public class ConnectFailFragment extends BCFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.connect_fail_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final BCNavigationBar mNav = view.findViewById(R.id.nav);
        BCLoadButton mBtnReconfig = view.findViewById(R.id.btn_reconfig);
        Button mBtnExit = view.findViewById(R.id.btn_exit);
        final TextView mMoreHelpButton = view.findViewById(R.id.connect_fail_more_help_button);
        View mSwitchNetWorkLayout = view.findViewById(R.id.switch_mobile_network_tips_layout);
        View mSwitchWifiLayout = view.findViewById(R.id.switch_wifi_tips_layout);



        BC_NET_TYPE netType = GlobalApplication.getInstance().getNetworkType();
        // On Wi-Fi the page shows the tip to switch to mobile data. Any other type, including a
        // null result, shows the tip to switch to Wi-Fi.
        if (BC_NET_TYPE.BCSDK_NET_TYPE_WIFI == netType){
            mSwitchNetWorkLayout.setVisibility(View.VISIBLE);
            mSwitchWifiLayout.setVisibility(View.GONE);
        }else{
            mSwitchNetWorkLayout.setVisibility(View.GONE);
            mSwitchWifiLayout.setVisibility(View.VISIBLE);
        }


        mBtnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToMoreFragment(5);
            }
        });

        mBtnReconfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectDevice();
            }
        });
        // The help URL is derived from the current edit device. The button is wired only when the
        // URL is non-empty and the client check passes; otherwise it is hidden, so tapping it can
        // never open an empty page.
        final String url = WifiHelpUrlUtil.getConnectCameraFailedHelpWebUrl(GlobalAppManager.getInstance().getEditDevice());
        if (!TextUtils.isEmpty(url) && AppClient.getIsReolinkClient()) {
            mMoreHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                    // The URL travels to WebViewActivity as a string extra under this fixed key.
                    i.putExtra("WebViewActivity_URL_KEY", url);
                    startActivity(i);
                }
            });
        }else{
            mMoreHelpButton.setVisibility(View.GONE);
        }


        // The navigation bar is trimmed to a bare back button: no divider, no right text and no
        // right button.
        mNav.setDividerVisible(false);
        mNav.hideRightTv();
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    private void connectDevice() {
        // With no edit device the method does nothing, and the page stays as it is.
        Device mDevice = GlobalAppManager.getInstance().getEditDevice();
        if(mDevice != null) {
            boolean isDeviceExist = GlobalAppManager.getInstance().isDeviceExist(mDevice);
            // Both static credentials are reset to empty strings before the device is reconnected
            // or logged in.
            WifiSettingsFragment.setWifiSettingSSID("");
            WifiSettingsFragment.setWifiSettingSSIDPassword("");

            hideSoftInput();

            // A known device is opened asynchronously with UID login, and only when it is not
            // already open. The page then returns to the bottom fragment without waiting for the
            // open to finish.
            if(isDeviceExist) {
                if (!mDevice.isDeviceOpen()) {
                    mDevice.setLoginType(Device.LOGIN_TYPE_UID);
                    mDevice.openDeviceAsync();
                }
                backToBottomFragment();

            }else{
                // A device not yet known is logged in with the retry dialog turned off. The
                // callback is null, so this page does not react when the login finishes.
                new LoginDeviceProcessor(this, mDevice)
                        .setShowRetryDialogWhenFailed(false)
                        .start(null, 1);
            }
        }
    }
}
