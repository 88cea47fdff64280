/*
 * Shows one device's connection details read-only, either the SIM's phone number, ICCID and IMEI,
 * or the wired network's IP, mask, gateway, MAC and two DNS servers. The caller picks the mode and
 * hands over both data objects through setIsMobile before the view is built. onViewCreated then
 * looks up every widget in findViews and fills them in setData. Only one of the two layouts is
 * visible at a time, and only the matching data object is read.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;

public class NetInfoFragment extends BCFragment{
    private LinearLayout remoteConfigDeviceInfoSecondListLayout;
    private TextView remoteConfigDeviceInfoNumberTv;
    private TextView remoteConfigDeviceInfoIccidTv;
    private TextView remoteConfigDeviceInfoImeiTv;
    private LinearLayout remoteConfigDeviceInfoThirdListLayout;
    private TextView remoteConfigDeviceInfoIpTv;
    private TextView remoteConfigDeviceSubnetMaskTv;
    private TextView remoteConfigDeviceInfoGatewayTv;
    private TextView remoteConfigDeviceMacAddressTv;
    private TextView remoteConfigDevicePreferredNdsTv;
    private TextView remoteConfigDeviceAlternateNdsTv;
    private BCNavigationBar nav;
    /**
     * Chooses the layout, the title and which data object setData reads; it stays false unless
     * setIsMobile is called.
     */
    private boolean isMobile;
    /**
     * Read only when isMobile is true, so it must be non-null in that mode.
     */
    private SimModuleInfo mSimInfo;
    /**
     * Read only when isMobile is false, so it must be non-null in that mode.
     */
    private NetworkStateInfo mNetworkInfo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.net_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be bound before setData runs, because setData writes to every field that
        // findViews assigns.
        findViews(view);
        setData();
    }

    /**
     * Runs once per view creation, so changing the mode or the data after the view exists does not
     * update the screen.
     */
    private void setData() {
        nav.setTitle(isMobile ? R.string.remote_config_device_info_page_mobile_info : R.string.system_config_page_network_info);
        nav.hideSaveButton();
        nav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToLastFragment();
            }
        });
        // The two layouts take opposite visibility, so exactly one block is shown; with isMobile
        // true the SIM block is visible and the network block is GONE.
        remoteConfigDeviceInfoSecondListLayout.setVisibility(isMobile ? View.VISIBLE : View.GONE);
        remoteConfigDeviceInfoThirdListLayout.setVisibility(isMobile ? View.GONE : View.VISIBLE);
        if (isMobile) {
            remoteConfigDeviceInfoNumberTv.setText(mSimInfo.cPhoneNum);
            remoteConfigDeviceInfoIccidTv.setText(mSimInfo.cICCID);
            remoteConfigDeviceInfoImeiTv.setText(mSimInfo.cIMEI);
        } else {
            remoteConfigDeviceInfoIpTv.setText(mNetworkInfo.getIp());
            remoteConfigDeviceSubnetMaskTv.setText(mNetworkInfo.getMask());
            remoteConfigDeviceInfoGatewayTv.setText(mNetworkInfo.getGateway());
            remoteConfigDeviceMacAddressTv.setText(mNetworkInfo.getMac());
            remoteConfigDevicePreferredNdsTv.setText(mNetworkInfo.getDns1());
            remoteConfigDeviceAlternateNdsTv.setText(mNetworkInfo.getDns2());
        }
    }

    /**
     * Navigates back first and then still returns the base class result, so the base handling also
     * runs.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    private void findViews(View view) {
        nav = (BCNavigationBar) view.findViewById(R.id.nav);

        remoteConfigDeviceInfoSecondListLayout = (LinearLayout) view.findViewById(R.id.remote_config_device_info_second_list_layout);
        remoteConfigDeviceInfoNumberTv = (TextView) view.findViewById(R.id.remote_config_device_info_number_tv);
        remoteConfigDeviceInfoIccidTv = (TextView) view.findViewById(R.id.remote_config_device_info_iccid_tv);
        remoteConfigDeviceInfoImeiTv = (TextView) view.findViewById(R.id.remote_config_device_info_imei_tv);

        remoteConfigDeviceInfoThirdListLayout = (LinearLayout) view.findViewById(R.id.remote_config_device_info_third_list_layout);
        remoteConfigDeviceInfoIpTv = (TextView) view.findViewById(R.id.remote_config_device_info_ip_tv);
        remoteConfigDeviceSubnetMaskTv = (TextView) view.findViewById(R.id.remote_config_device_subnet_mask_tv);
        remoteConfigDeviceInfoGatewayTv = (TextView) view.findViewById(R.id.remote_config_device_info_gateway_tv);
        remoteConfigDeviceMacAddressTv = (TextView) view.findViewById(R.id.remote_config_device_mac_address_tv);
        remoteConfigDevicePreferredNdsTv = (TextView) view.findViewById(R.id.remote_config_device_preferred_nds_tv);
        remoteConfigDeviceAlternateNdsTv = (TextView) view.findViewById(R.id.remote_config_device_alternate_nds_tv);
    }

    /**
     * Must be called before the fragment's view is created, because onViewCreated reads these
     * values straight away; the data object for the unused mode may be null.
     */
    public void setIsMobile(boolean isMobile,SimModuleInfo info,NetworkStateInfo networkStateInfo) {
        this.isMobile = isMobile;
        this.mSimInfo = info;
        this.mNetworkInfo = networkStateInfo;
    }

    public boolean getIsMobile() {
        return isMobile;
    }

}
