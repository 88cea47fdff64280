/*
 * Runs the Wi-Fi step of device setup. It copies the device's cached Wi-Fi info into a private
 * working copy and lists the scanned networks from it. The user can pick a network, enter one by
 * hand, rescan, or skip the step. Sending settings and rescanning both open the device and issue a
 * JNI command in work posted to the device. Each then registers a UI callback for the result, and
 * onDestroy removes those callbacks. init must run first because it builds the adapter and views
 * that setListener and refreshDataAndItems use.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.LoadingImage;
import com.android.bc.deviceconfig.InitHasSubItem;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.wifi.BCUdid;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class WifiInitFragment extends InitStepBaseFragment {

    private InitWifiAdapter mAdapter;
    private RecyclerView mList;
    /**
     * Row models rebuilt from mWifiUiData on every refreshDataAndItems call; the same list
     * instance is handed to the adapter each time.
     */
    private List<InitWifiAdapter.ItemContent> mWifiListModel;

    /**
     * Working copy of the Wi-Fi settings. The chosen SSID and password are written here, and the
     * device manager's copy is replaced only after a set command succeeds.
     */
    private BCWifiInfo mWifiUiData;
    private InitHasSubItem mMaunalInputItem;
    private LoadingImage mRefreshImg;
    private TextView mStepTv;


    @Override
    protected int getContainerLayoutRes() {
        return R.layout.init_wifi_page_layout;
    }


    /**
     * isPwOnly is true when a listed network was tapped, so the SSID is already in mWifiUiData,
     * and false for manual entry. The Runnable passed to the child page advances this setup flow
     * once that page is done.
     */
    private void goEditWifiPwPage(boolean isPwOnly) {
        EditWifiPasswordFragment wifiPasswordFragment = new EditWifiPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("EDIT_PW_ONLY", isPwOnly);
        wifiPasswordFragment.setArguments(bundle);
        wifiPasswordFragment.setData(mSelDevice, mWifiUiData, isSupportWifiTest(), new Runnable() {
            @Override
            public void run() {
                goNextPage();
            }
        });

        goToSubFragment(wifiPasswordFragment);
    }

    /**
     * True only when the SDK reports Wi-Fi test support and the last signal info says the device
     * is on a cable network. Missing signal info gives false.
     */
    private boolean isSupportWifiTest(){
        return mSelDevice.isDeviceSupportWiFiTestFromSDK() && (mSelDevice.getDeviceRemoteManager().getBCWifiSignalInfo() != null && mSelDevice.getDeviceRemoteManager().getBCWifiSignalInfo().isCableNetwork());
    }

    protected void setListener(){
        mAdapter.setOnItemClickListener(new InitWifiAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int wifiIndex) {
                if(mWifiUiData == null) {
                    Log.e(getClass().getName(), "(onItemClickListener) --- mWifiUiData is null");
                } else {
                    ArrayList<BCUdid> udidList = mWifiUiData.getUdidList();
                    // Indexes outside the current network list are ignored, for example a stale
                    // position after a rescan returned fewer networks.
                    if (wifiIndex >= 0 && wifiIndex < udidList.size()) {
                        final BCUdid bcUdid = udidList.get(wifiIndex);
                        // The SSID is stored before branching, so both setWifiInfo and the
                        // password page see the chosen network.
                        mWifiUiData.setSSid(bcUdid.getUdid());
                        // An open network is sent straight away only when Wi-Fi testing is
                        // unavailable. Otherwise the password page opens in password-only mode.
                        if (!isSupportWifiTest() && bcUdid.isUdidNoNeedPw()) {
                            setWifiInfo();
                        } else {
                            goEditWifiPwPage(true);
                        }
                    }
                }
            }
        });
        mMaunalInputItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goEditWifiPwPage(false);
            }
        });

        mRefreshImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps start a rescan only when the image reports retry mode.
                if (mRefreshImg.isInRetryMode()) {
                    refreshWifiInfo();
                }
            }
        });

        getView().findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping needs confirmation. OK advances to the next page without sending any
                // Wi-Fi settings, and Cancel only closes the dialog.
                new BCDialogBuilder(getContext())
                        .setTitle(R.string.config_views_no_available_devices_dialog_title)
                        .setMessage(R.string.init_wifi_choose_cable_dialog_msg)
                        .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goNextPage();
                            }
                        })
                        .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();

            }
        });
    }

    @Override
    protected void init(){
        // 查找容器中子view
        View view = getView();
        mList = (RecyclerView) view.findViewById(R.id.wifi_list);
        // If any link in this chain is null, the adapter, list, and listeners are never set up, so
        // the page stays empty and inert.
        if(mSelDevice == null || mSelDevice.getDeviceRemoteManager() == null || mSelDevice.getDeviceRemoteManager().getWifiInfo() == null || mSelDevice.getDeviceRemoteManager().getWifiInfo().getUdidList() == null) {
            Log.e(getClass().getName(), "(findContainerChildViews) --- illegal data");
        } else {
            // Cloned so that edits on this page do not change the device manager's copy until a
            // set command succeeds.
            mWifiUiData = (BCWifiInfo) mSelDevice.getDeviceRemoteManager().getWifiInfo().clone();
            mWifiListModel = new ArrayList<>();
            mAdapter = new InitWifiAdapter(getContext());
            mList.setLayoutManager(new LinearLayoutManager(getContext()));
            mList.setAdapter(mAdapter);
            mMaunalInputItem =(InitHasSubItem) view.findViewById(R.id.manual_input);
            mRefreshImg = (LoadingImage) view.findViewById(R.id.refresh_btn);
            mRefreshImg.setImageResource(R.drawable.playback_refresh_file);
            mMaunalInputItem.setParams(R.string.common_view_manual_input, "");
            mStepTv = (TextView) view.findViewById(R.id.step_tv);
            mStepTv.setText(getCurrentStepString());
            setListener();
            refreshDataAndItems();
        }
    }

    /**
     * Builds one row per scanned network and shows the lock flag when the network supports
     * encryption and needs a password. The selected row is the one whose name equals the current
     * SSID. For example, SSID "b" with networks [a, b, c] gives index 1, and if names repeat, the
     * last match wins. An empty SSID or no match leaves -1, meaning no selection.
     */
    protected void refreshDataAndItems() {
        if(mWifiUiData == null) {
            Log.e(this.getClass().getName(), "(callGetDataOnEnterPage) --- mWifiUiData is null");
        } else {
            mWifiListModel.clear();
            ArrayList<BCUdid> udidList = mWifiUiData.getUdidList();
            int selectedIndex = -1;
            for (int i = 0; i < udidList.size(); ++i) {
                final BCUdid bcUdid = udidList.get(i);
                mWifiListModel.add(mAdapter.new ItemContent(bcUdid.getUdid(), bcUdid.getSignalMode(), bcUdid.isSupportEncrypt() && !bcUdid.isUdidNoNeedPw()));
                if (!TextUtils.isEmpty(mWifiUiData.getSSid()) && mWifiUiData.getSSid().equals(bcUdid.getUdid())) {
                    selectedIndex = i;
                }
            }
            mAdapter.setWifiList(mWifiListModel);
            mAdapter.setSelectItem(selectedIndex, false);
            mAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Created on the first send and reused for later sends.
     */
    private ICallbackDelegate mSetWifiCallback;

    @Override
    public void onDestroy() {
        // Both delegates are unregistered so that late device responses are not delivered to this
        // destroyed fragment; passing a never-created (null) delegate is left to UIHandler.
        UIHandler.getInstance().removeCallback(mSelDevice, mSetWifiCallback);
        UIHandler.getInstance().removeCallback(mSelDevice, mRefreshWifiCallback);
        super.onDestroy();
    }

    private void setWifiInfo() {
        if (null == mSelDevice) {
            Log.e(getClass().getName(), "(setWifiInfo) --- null == glDevice");
        } else {
            String waitingString = Utility.getResString(R.string.common_setting_info);
            mProgressBar.showWithContent(waitingString);
                    // Device work is posted to the device, so every UI change inside it is wrapped
                    // in runOnUiThread.
                    mSelDevice.post(new Runnable() {
                        @Override
                        public void run() {
                            mSelDevice.openDevice();
                            // Opening can fail. In that case no command is sent, and the progress
                            // bar is hidden before the failure is shown.
                            if (mSelDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressBar.hideImmediately();
                                        showSetupFailed();
                                    }
                                });
                            } else {
                                BCWifiInfo bcWifiInfo = mWifiUiData;
                                // Sends SSID, password, mode, channel, auth mode and encryption
                                // type, all taken from the working copy.
                                int ret = mSelDevice.remoteSetWifiInfoJni(bcWifiInfo.getSSid(), bcWifiInfo.getPassword(), bcWifiInfo.getMode(), bcWifiInfo.getChannelIndex(), bcWifiInfo.getAuthmod(), bcWifiInfo.getEncryptType());
                                // A failure that comes with no callback means no response will
                                // arrive, so the error is handled here rather than waiting for a
                                // timeout.
                                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgressBar.hideImmediately();
                                            showSetupFailed();
                                        }
                                    });
                                } else {
                                    if (null == mSetWifiCallback) {
                                        mSetWifiCallback = new ICallbackDelegate() {

                                            @Override
                                            public void successCallback(Object obj, int code) {
                                                Log.d(getClass().getName(), "fortest (successCallback) --- ");
                                                if (obj == mSelDevice) {
                                                    if (null == mSelDevice) {
                                                        Log.e(getClass().getName(), "(initChannelViews) --- null == editDevice || null == glDevice");
                                                        return;
                                                    }
                                                    // A clone is stored so that later edits on the
                                                    // working copy do not alter what the device manager
                                                    // holds.
                                                    BCWifiInfo wifiInfo = (BCWifiInfo) mWifiUiData.clone();
                                                    mSelDevice.getDeviceRemoteManager().setWifiInfo(wifiInfo);
                                                    // Success hides the progress bar only after its
                                                    // minimum display time, while the failure paths hide
                                                    // it at once.
                                                    mProgressBar.hideAfterMinimumTime();
                                                    goNextPage();
                                                }
                                            }

                                            @Override
                                            public void failCallback(Object obj, int code) {
                                                Log.d(getClass().getName(), "fortest (failCallback) --- ");
                                                if (obj == mSelDevice) {
                                                    mProgressBar.hideImmediately();
                                                    showSetupFailed();
                                                }
                                            }

                                            @Override
                                            public void timeoutCallback(Object obj, int code) {
                                                Log.d(getClass().getName(), "fortest (timeoutCallback) --- ");
                                                if (obj == mSelDevice) {
                                                    mProgressBar.hideImmediately();
                                                    showSetupFailed();
                                                }
                                            }
                                        };
                                    }
                                    // Registered after the set command is issued, keyed on the
                                    // set-Wi-Fi command and this device, with 30 as the timeout
                                    // argument.
                                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_WIFI_INFO, mSelDevice, mSetWifiCallback, true, 30);
                                }
                            }
                        }
                    });
        }
    }


    private ICallbackDelegate mRefreshWifiCallback;

    /**
     * Rescans networks from the device while the refresh image animates. On success the list is
     * rebuilt, and on any failure the animation stops and a toast is shown.
     */
    private void refreshWifiInfo() {
        if (null == mSelDevice) {
            Log.e(getClass().getName(), "(initChannelViews) ---  null == glDevice");
        } else {
            mRefreshImg.startAnimation();
            mSelDevice.post(new Runnable() {
                @Override
                public void run() {
                    mSelDevice.openDevice();
                    if (mSelDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                        onRefreshFailed();
                    } else {
                        int ret = mSelDevice.remoteGetWifiInfoJni();
                        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                            onRefreshFailed();
                        } else {
                            if (null == mRefreshWifiCallback) {
                                mRefreshWifiCallback = new ICallbackDelegate() {

                                    @Override
                                    public void successCallback(Object obj, int code) {
                                        if (obj == mSelDevice) {
                                            if (null == mSelDevice) {
                                                Log.e(getClass().getName(), "(successCallback) --- null == editChanel || null == glChannel");
                                            }
                                            // The user's chosen SSID and typed password are
                                            // carried over to the fresh scan, so a rescan does not
                                            // lose them.
                                            String oldSelSSID = mWifiUiData.getSSid();
                                            String oldPassword = mWifiUiData.getPassword();
                                            BCWifiInfo newEditWifiInfo = (BCWifiInfo) mSelDevice.getDeviceRemoteManager().getWifiInfo().clone();
                                            newEditWifiInfo.setSSid(oldSelSSID);
                                            newEditWifiInfo.setPassword(oldPassword);
                                            // The list is reordered with putSelectedSSIDToFirst
                                            // before it replaces the working copy and the rows are
                                            // rebuilt.
                                            newEditWifiInfo.putSelectedSSIDToFirst();
                                            mWifiUiData = newEditWifiInfo;
                                            refreshDataAndItems();
                                            mRefreshImg.stopAnimation();

                                            Log.d(getClass().getName(), "fortest (successCallback) --- mRefreshWifiCallback");
                                        }
                                    }

                                    @Override
                                    public void failCallback(Object obj, int code) {
                                        if (obj == mSelDevice) {
                                            onRefreshFailed();
                                        }
                                    }

                                    @Override
                                    public void timeoutCallback(Object obj, int code) {
                                        if (obj == mSelDevice) {
                                            onRefreshFailed();
                                        }
                                    }
                                };
                            }
                            // Same pattern as the set command, but for get-Wi-Fi with a timeout
                            // argument of 20.
                            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_WIFI_INFO, mSelDevice, mRefreshWifiCallback, true, 20);
                        }
                    }
                }
            });
        }
    }

    /**
     * Called both from posted device work and from callbacks. The isAdded check skips UI work once
     * the fragment is no longer attached, and the rest runs on the UI thread.
     */
    private void onRefreshFailed() {
        if (isAdded()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRefreshImg.stopAnimation();
                    Utility.showToast(R.string.common_refresh_refresh_failed);
                }
            });
        }

    }

}
