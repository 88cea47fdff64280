/*
 * Shows read-only information about the current device: its name, SIM details, network state and a
 * system info list. onCreateView builds a RemoteDeviceInfoPresenterImpl and binds the views. Each
 * time the fragment becomes visible, it hides the info sections behind a spinning loading image
 * and asks the presenter for data; when the fragment is hidden, it asks the presenter to remove
 * its callback. The presenter answers through refreshAfterGetData, which shows each section only
 * when its data arrived, or through showGetInfoFailed. Users with admin permission can tap the
 * name row to open DeviceNameChangeFragment.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingImage;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Contract.RemoteDeviceInfoContract;
import com.android.bc.remoteConfig.Presenter.RemoteDeviceInfoPresenterImpl;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;

public class RemoteDeviceInfoFragment extends BCFragment implements RemoteDeviceInfoContract.View {
    private BCNavigationBar mBCNavigationBar;

    private LoadingImage loadingImage;
    private TextView deviceNameTv;
    private LinearLayout deviceNameLayout;

    private TextView numberTv;
    private TextView iccidTv;
    private TextView imeiTv;
    private TextView secondListTitle;

    private LinearLayout simListLayout;
    private TextView thirdListTitle;
    private TextView ipTv;
    private TextView subnetMaskTv;
    private TextView gatewayTv;
    private TextView macAddressTv;
    private TextView preferredNdsTv;
    private TextView alternateNdsTv;
    private TextView fourthListTitle;

    private LinearLayout networkListLayout;
    private RecyclerView systemList;
    /**
     * Captured once in onCreateView and used for the name text. The P2P type check in the refresh
     * reads the current global device directly instead.
     */
    private Device mSelDevice;

    /**
     * Created in onCreateView and replaceable through setPresenter. It must exist before the
     * fragment becomes visible, because onFragmentVisible calls it.
     */
    private RemoteDeviceInfoContract.presenter mPresenter;

    /**
     * Resets the layout to the loading state before each request, so a revisit shows the spinner
     * rather than the sections from the previous load.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        setLayoutBeforeGetData();
        mPresenter.getData();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        mPresenter.removeCallback();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mPresenter = new RemoteDeviceInfoPresenterImpl(this);
        // Read before initVIew, which sets the device name text from it straight away.
        mSelDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        final View v = inflater.inflate(R.layout.remote_config_device_info, container, false);
        initVIew(v);
        return v;
    }

    private void initVIew(View view) {
        mBCNavigationBar = (BCNavigationBar) view.findViewById(R.id.remote_config_device_info_navigationBar);
        loadingImage = (LoadingImage) view.findViewById(R.id.remote_config_device_info_loadingImage);
        deviceNameTv = (TextView) view.findViewById(R.id.remote_config_device_name_tv);
        deviceNameLayout = (LinearLayout) view.findViewById(R.id.remote_config_device_name_layout);

        secondListTitle = (TextView) view.findViewById(R.id.remote_config_device_info_second_list_title);
        numberTv = (TextView) view.findViewById(R.id.remote_config_device_info_number_tv);
        iccidTv = (TextView) view.findViewById(R.id.remote_config_device_info_iccid_tv);
        imeiTv = (TextView) view.findViewById(R.id.remote_config_device_info_imei_tv);

        simListLayout = (LinearLayout) view.findViewById(R.id.remote_config_device_info_second_list_layout);
        thirdListTitle = (TextView) view.findViewById(R.id.remote_config_device_info_third_list_title);

        ipTv = (TextView) view.findViewById(R.id.remote_config_device_info_ip_tv);
        subnetMaskTv = (TextView) view.findViewById(R.id.remote_config_device_subnet_mask_tv);
        gatewayTv = (TextView) view.findViewById(R.id.remote_config_device_info_gateway_tv);
        macAddressTv = (TextView) view.findViewById(R.id.remote_config_device_mac_address_tv);
        preferredNdsTv = (TextView) view.findViewById(R.id.remote_config_device_preferred_nds_tv);
        alternateNdsTv = (TextView) view.findViewById(R.id.remote_config_device_alternate_nds_tv);

        networkListLayout = (LinearLayout) view.findViewById(R.id.remote_config_device_info_third_list_layout);
        fourthListTitle = (TextView) view.findViewById(R.id.remote_config_device_info_fourth_list_title);

        systemList = (RecyclerView) view.findViewById(R.id.system_info_recycleiview);
        LinearLayoutManager systemInfoLayoutManager = new LinearLayoutManager(getContext());

        // Nested scrolling is turned off so the list does not scroll separately from a scrolling
        // parent.
        systemList.setNestedScrollingEnabled(false);
        systemList.setLayoutManager(systemInfoLayoutManager);

        mBCNavigationBar.setTitle(R.string.remote_config_device_info_page_title);
        mBCNavigationBar.hideSaveButton();
        deviceNameTv.setText(mSelDevice.getDeviceName());

        mBCNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });
    }

    @Override
    public void setPresenter(RemoteDeviceInfoContract.presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * All view work is posted with runOnUiThread so the presenter can call this from any thread. A
     * null argument hides its matching section and title.
     */
    @Override
    public void refreshAfterGetData(final SystemInfo systemInfo, final SimModuleInfo simModuleInfo,
                                    final NetworkStateInfo networkStateInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Skips the whole update if the fragment was detached by the time the runnable
                // runs.
                if (isDetached()) return;
                loadingImage.stopAnimation();
                // Only admins get a click handler on the name row. For everyone else the loading
                // image is also made invisible.
                if (mPresenter.getHasAdminPermission()) {
                    loadingImage.setLoadImgRes(R.drawable.next_month_bg);
                    deviceNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeviceNameChangeFragment editCameraNameFragment = new DeviceNameChangeFragment();
                            goToSubFragment(editCameraNameFragment);
                        }
                    });
                } else {
                    loadingImage.setLoadImgRes(R.drawable.next_month_bg);
                    loadingImage.setVisibility(View.INVISIBLE);
                }

                // Every section is first made visible, and each one is then hidden again below if
                // its data is missing.
                secondListTitle.setVisibility(View.VISIBLE);
                simListLayout.setVisibility(View.VISIBLE);
                thirdListTitle.setVisibility(View.VISIBLE);
                networkListLayout.setVisibility(View.VISIBLE);
                fourthListTitle.setVisibility(View.VISIBLE);
                systemList.setVisibility(View.VISIBLE);
                deviceNameTv.setText(mSelDevice.getDeviceName());

                BC_SONG_P2P_TYPE_E bc_song_p2p_type_e = GlobalAppManager.getInstance()
                        .getCurrentGlDevice().getSongP2PType();
                // SIM details apply only to the two GO P2P types and also need simModuleInfo. For
                // any other type the SIM section stays hidden even when data arrived.
                if (((bc_song_p2p_type_e == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO) ||
                        (bc_song_p2p_type_e == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO_PT)) &&
                        simModuleInfo != null) {
                    numberTv.setText(simModuleInfo.cPhoneNum);
                    iccidTv.setText(simModuleInfo.cICCID);
                    imeiTv.setText(simModuleInfo.cIMEI);
                } else {
                    simListLayout.setVisibility(View.GONE);
                    secondListTitle.setVisibility(View.GONE);
                }

                if (networkStateInfo != null) {
                    ipTv.setText(networkStateInfo.getIp());
                    subnetMaskTv.setText(networkStateInfo.getMask());
                    gatewayTv.setText(networkStateInfo.getGateway());
                    macAddressTv.setText(networkStateInfo.getMac());
                    preferredNdsTv.setText(networkStateInfo.getDns1());
                    alternateNdsTv.setText(networkStateInfo.getDns2());
                } else {
                    thirdListTitle.setVisibility(View.GONE);
                    networkListLayout.setVisibility(View.GONE);
                }

                // When systemInfo is null, the system title and list are hidden.
                if (systemInfo != null) {
                    // The adapter is rebuilt on each refresh from the new SystemInfo, with 1
                    // passed as its second argument.
                    RemoteSystemInfoAdapter mSystemInfoAdapter
                            = new RemoteSystemInfoAdapter(systemInfo, 1);
                    systemList.setAdapter(mSystemInfoAdapter);
                } else {
                    fourthListTitle.setVisibility(View.GONE);
                    systemList.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Stops the spinner and hides it, leaving the sections hidden as setLayoutBeforeGetData left
     * them. The toast is shown only while the fragment still has an activity.
     */
    @Override
    public void showGetInfoFailed() {
        if (isDetached()) return;
        loadingImage.stopAnimation();
        loadingImage.setVisibility(View.INVISIBLE);
        if (getActivity() != null) {
            BCToast.showToast(getContext(), R.string.common_operate_failed);
        }
    }

    @Override
    public void showPasswordWrongUi() {
    }

    /**
     * Loading state: the spinner is shown with the loading image, and every info section and title
     * stays hidden until refreshAfterGetData decides which to show.
     */
    private void setLayoutBeforeGetData() {
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setLoadImgRes(R.drawable.loading_img);
        loadingImage.startAnimation();
        secondListTitle.setVisibility(View.GONE);
        simListLayout.setVisibility(View.GONE);
        thirdListTitle.setVisibility(View.GONE);
        networkListLayout.setVisibility(View.GONE);
        systemList.setVisibility(View.GONE);
        fourthListTitle.setVisibility(View.GONE);
    }

    /**
     * Navigates back first, then returns the result of the base class.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }
}
