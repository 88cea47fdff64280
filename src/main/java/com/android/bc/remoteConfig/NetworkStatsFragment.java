/*
 * Shows a device's network status page: it asks the device, through asynchronous commands, for its
 * Wi-Fi signal and then its Wi-Fi info, and turns the cached results into rows for the recycler
 * adapter. Loading runs in two chained steps, signal first and info second, and every failure in
 * either step goes through loadFailed. Row taps come back through onItemEvent, which either
 * reloads, opens an input fragment, or starts a Wi-Fi change through performSetWifi. A change
 * either sends the setting directly or first runs a device Wi-Fi test whose success then sends it.
 * The callbacks for both are rebuilt for each attempt and kept in fields that are handed to the
 * device and the UI handler.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.android.bc.R;
import com.android.bc.WebViewActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.GroupTitleItem;
import com.android.bc.deviceList.bean.IconItem;
import com.android.bc.deviceList.bean.RemoteButtonItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceconfig.DeviceSetupConfig.WaitingWifiConfigDialog;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.wifi.BCUdid;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetworkStatsFragment extends TempBaseLoadingFragment implements View.OnClickListener, BCRemoteRecyclerAdapter.OnItemEventListener {

    /**
     * Request code that onRequestPermissionsResult compares against before it refreshes the
     * phone's scan list.
     */
    private static final int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 101;

    /**
     * Key of the wired-connection row; onItemEvent ignores every event carrying this key.
     */
    private static final String WIRED_CONNECT = "WIRED_CONNECT";
    /**
     * Text of the switch-Wi-Fi group title, which also serves as the event key that triggers a
     * reload in onItemEvent, so the title row and the event check must use this same string.
     */
    private static final String SWITCH_WIFI = Utility.getResString(R.string.wifi_config_page_get_info_failed_change_wifi);
    /**
     * Label of the manual-entry button row, which doubles as its event key in onItemEvent.
     */
    private static final String MANUAL = Utility.getResString(R.string.wifi_config_page_network_list_other);

    private RecyclerView mRecycler;
    private BCRemoteRecyclerAdapter mRecyclerAdapter;

    /**
     * Phone scan results with duplicates removed, filled by getWifiList after the location
     * permission result.
     */
    private List<ScanResult> mWifiList;

    /**
     * Taken from the global manager; getData does nothing while it is null.
     */
    private Device mDevice;

    // For wifi test
    private WaitingWifiConfigDialog mWaitingWifiConfigDialog;
    /**
     * Built lazily by onWifiTestFailed and reused for later test failures.
     */
    private AlertDialog mWifiTestFailTipsDialog;


    private int mRequest;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.network_stat_fragment;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews() {
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);

        mRecycler = getView().findViewById(R.id.recycler);

        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no data; rows arrive later through loadData.
        mRecyclerAdapter = new BCRemoteRecyclerAdapter(null);
        mRecyclerAdapter.setOnItemEventListener(this);
        mRecycler.setAdapter(mRecyclerAdapter);

        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_page_wifi_item_label;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        getData(true);
    }

    /**
     * isEnterPage selects the feedback style: when true, the page load modes are used (0 while
     * waiting, 1 on success, -1 on failure); when false, the navigation bar spinner and a failure
     * toast are used. The same flag is passed through both chained steps.
     */
    private void getData(final boolean isEnterPage) {
        if (mDevice != null) {
            // A device without Wi-Fi gets only the wired row, and no command is sent.
            if (!mDevice.getIsSupportWifi()) {
                refreshWhenNotSupportWifi();
            } else {
                if (isEnterPage) {
                    setLoadMode(0);
                } else {
                    mBCNavigationBar.showProgress();
                }
                // This is the first of two chained commands. Its success only starts the Wi-Fi
                // info fetch, so the loading state set above stays until the second command
                // completes.
                mDevice.postAsync(new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        return mDevice.remoteGetWifiSignalJni();
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E e, int req) {
                        loadFailed(isEnterPage);
                    }
                }, BC_CMD_E.E_BC_CMD_GET_WIFI_SIGNAL, new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object o, int req) {
                        refreshWhenHasWifiItems(isEnterPage);
                    }

                    @Override
                    public void failCallback(Object o, int req) {
                        loadFailed(isEnterPage);
                    }

                    @Override
                    public void timeoutCallback(Object o, int req) {
                        loadFailed(isEnterPage);
                    }
                });
            }
        }
    }

    /**
     * Row list for a device without Wi-Fi: a status title and one wired icon row. Load mode 1 is
     * set directly because no request is made.
     */
    private void refreshWhenNotSupportWifi() {
        setLoadMode(1);
        ArrayList<Viewable> list = new ArrayList<>();
        list.add(new GroupTitleItem(Utility.getResString(R.string.network_status_page_titile)));
        list.add(new IconItem(WIRED_CONNECT, Utility.getResString(R.string.wifi_config_page_wired_connection),
                R.drawable.setting_netword_wired, 0, 0, true));
        mRecyclerAdapter.loadData(list);
    }

    /**
     * This is the second step. On success it ends whichever indicator getData started and builds
     * the rows from the data now cached in the remote manager.
     */
    private void refreshWhenHasWifiItems(final boolean isEnterPage) {
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteGetWifiInfoJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E e, int req) {
                loadFailed(isEnterPage);
            }
        }, BC_CMD_E.E_BC_CMD_GET_WIFI_INFO, new ICallbackDelegate() {
            @Override
            public void successCallback(Object o, int req) {
                if (isEnterPage) {
                    setLoadMode(1);
                } else {
                    mBCNavigationBar.stopProgress();
                }
                realRefreshWhenHasWifiItems();
            }

            @Override
            public void failCallback(Object o, int req) {
                loadFailed(isEnterPage);
            }

            @Override
            public void timeoutCallback(Object o, int req) {
                loadFailed(isEnterPage);
            }
        });
    }

    /**
     * Shared by both steps and by all three failure kinds: send failure, fail callback and
     * timeout.
     */
    private void loadFailed(boolean isEnterPage) {
        if (isEnterPage) {
            setLoadMode(-1);
        } else {
            mBCNavigationBar.stopProgress();
            Utility.showToast(R.string.common_load_failed);
        }
    }

    /**
     * Builds rows only from the remote manager's cached Wi-Fi info and signal info. If either is
     * missing, the method returns and the adapter keeps its current rows, for example when
     * onFragmentVisible runs before the first load has finished.
     */
    private void realRefreshWhenHasWifiItems() {
        if (mDevice.getDeviceRemoteManager().getWifiInfo() == null || mDevice.getDeviceRemoteManager().getBCWifiSignalInfo() == null) {
            return;
        }
        ArrayList<Viewable> list = new ArrayList<>();
        list.add(new GroupTitleItem(Utility.getResString(R.string.network_status_page_titile)));
        // A signal value of exactly 100 is read as a wired connection, here and in onItemEvent. In
        // that case a wired row is added, and getItem never gives entry 0 the wificlick left icon.
        boolean isCurrentWired = mDevice.getDeviceRemoteManager().getBCWifiSignalInfo().getSignal() == 100;

        if (isCurrentWired) {
            list.add(new IconItem(WIRED_CONNECT, Utility.getResString(R.string.wifi_config_page_wired_connection),
                    R.drawable.setting_netword_wired, 0, 0, true));
        }

        BCWifiInfo bcWifiInfo = mDevice.getDeviceRemoteManager().getWifiInfo();
        // Moves the selected SSID to index 0, so entry 0 is the only candidate for the current
        // network. This is why the loop below starts at 1.
        bcWifiInfo.putSelectedSSIDToFirst();
        if (bcWifiInfo.getUdidList().size() > 0) {
            // Entry 0 is built once and placed either under the current section or under the
            // switch title.
            IconItem currentItem = getItem(bcWifiInfo, 0, isCurrentWired);

            GroupTitleItem titleItem = new GroupTitleItem(SWITCH_WIFI);
            // The refresh on this title reports SWITCH_WIFI with add set to true, which
            // onItemEvent turns into getData(false).
            titleItem.showRefresh();
            // With no current SSID, no current section is added, only the switch title and
            // entry 0 under it.
            if (TextUtils.isEmpty(bcWifiInfo.getSSid())) {
                list.add(titleItem);
                list.add(currentItem);
            } else {
                // When entry 0 is the current SSID, it appears alone under the current section
                // with a full bottom line, and the switch title follows with entries from index 1
                // beneath it. If the device is wired, entry 0 also gets the wifieith right icon.
                if (currentItem.getTitle().equals(bcWifiInfo.getSSid())) {
                    currentItem.setBottomLineFill(true);
                    if (isCurrentWired) {
                        currentItem.setRightIconRes(R.drawable.setting_netword_wifieith);
                    }
                    list.add(new GroupTitleItem(Utility.getResString(R.string.wifi_config_page_wifi_current_section_title)));
                    // Add current wifi
                    list.add(currentItem);

                    list.add(titleItem);
                } else {
                    // Entry 0 is not the current SSID, so a separate row is built from the SSID
                    // with the weakest signal icon. Entry 0 then goes under the switch title. For
                    // example, with SSID "A" and entry 0 "B", the rows are: current title, A,
                    // switch title, B, then the remaining entries.
                    list.add(new GroupTitleItem(Utility.getResString(R.string.wifi_config_page_wifi_current_section_title)));
                    // Add current wifi
                    list.add(new IconItem(bcWifiInfo.getSSid(), bcWifiInfo.getSSid()
                            , isCurrentWired? 0 : R.drawable.setting_netword_wificlick
                            , R.drawable.setting_netword_wifiicon_1, 0, true));
                    list.add(titleItem);
                    list.add(currentItem);
                }
            }
        }

        // With an empty entry list this loop does not run, so only the titles, the optional wired
        // row and the button rows are shown.
        for (int i = 1;i < bcWifiInfo.getUdidList().size(); ++i) {
            list.add(getItem(bcWifiInfo, i, isCurrentWired));
        }

        // Only a trailing icon row gets the full bottom line and a blank spacer. If nothing but
        // the status title was added (empty list, not wired), no spacer is added.
        Viewable viewable = list.get(list.size() - 1);
        if (viewable instanceof IconItem) {
            IconItem iconItem = (IconItem) viewable;
            iconItem.setBottomLineFill(true);
            list.add(new BlankItem());
        }

        // The manual-entry button row is keyed by MANUAL and followed by two blank rows.
        RemoteButtonItem buttonItem = new RemoteButtonItem(MANUAL, R.color.common_blue_text);
        buttonItem.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        buttonItem.setColor(Utility.getResColor(R.color.common_blue_text));
        buttonItem.setTextIsBold(false);
        list.add(buttonItem);
        list.add(new BlankItem());
        list.add(new BlankItem());

        mRecyclerAdapter.loadData(list);
    }

    /**
     * Maps the entry's signal mode to a bar icon: modes 0 and 1 give icon_4, 2 gives icon_3, 3
     * gives icon_2, and 4 or any other value gives icon_1. The wificlick left icon goes only to
     * index 0 when the device is not wired and a non-empty SSID equals the entry's name. For
     * example, SSID "Home" with entry 0 "Home" and signal 42 gets the icon, while the same entry
     * with signal 100 does not. Entries that need a password get the encrypt right icon.
     */
    private IconItem getItem(BCWifiInfo bcWifiInfo, int i, boolean isCurrentWired) {
        int signalId;
        switch (bcWifiInfo.getUdidList().get(i).getSignalMode()) {
            case 0:
                signalId = R.drawable.setting_netword_wifiicon_4;
                break;
            case 1:
                signalId = R.drawable.setting_netword_wifiicon_4;
                break;
            case 2:
                signalId = R.drawable.setting_netword_wifiicon_3;
                break;
            case 3:
                signalId = R.drawable.setting_netword_wifiicon_2;
                break;
            case 4:
                signalId = R.drawable.setting_netword_wifiicon_1;
                break;
            default:
                signalId = R.drawable.setting_netword_wifiicon_1;
                break;
        }

        BCUdid bcUdidInfo = bcWifiInfo.getUdidList().get(i);
        String udid = bcUdidInfo.getUdid();
        String ssid = bcWifiInfo.getSSid();
        boolean isCurrent = !isCurrentWired && i == 0 && !TextUtils.isEmpty(ssid) && ssid.equals(udid);
        boolean isNeedPass = !bcUdidInfo.isUdidNoNeedPw();
        IconItem iconItem = new IconItem(udid, udid, isCurrent ? R.drawable.setting_netword_wificlick : 0
                , signalId, isNeedPass ? R.drawable.wifi_encrypt : 0, false);
        return iconItem;
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {

    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Each time the fragment becomes visible, the rows are rebuilt from cached data without a new
     * device request. mSaveWifiCallback also calls this after a successful save.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        realRefreshWhenHasWifiItems();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION) {
            mWifiList = getWifiList();
            refreshDataAndItems();
        }
    }

    /**
     * Reads the phone's last scan results, drops entries with an empty SSID, and removes
     * duplicates using SSID plus capabilities as the key, keeping the first occurrence in scan
     * order. For example, two "Home" entries with identical capabilities give one row, while two
     * with different capabilities are both kept. The result is an empty list when there are no
     * results.
     */
    public List<ScanResult> getWifiList() {
        WifiManager mWifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> wifiScanResultList = mWifiManager.getScanResults();
        List<ScanResult> resultList = new ArrayList<>();
        if (wifiScanResultList != null && wifiScanResultList.size() > 0) {
            HashMap<String, Integer> signalStrength = new HashMap<String, Integer>();
            for (int i = 0; i < wifiScanResultList.size(); i++) {
                ScanResult wifi = wifiScanResultList.get(i);
                // filter hidden wifi

                if (!wifi.SSID.isEmpty()) {
                    String wifiSsid = wifi.SSID + " " + wifi.capabilities;
                    if (!signalStrength.containsKey(wifiSsid)) {
                        signalStrength.put(wifiSsid, i);
                        resultList.add(wifi);
                    }
                }
            }
        }
        return resultList;
    }

    @Override
    public void onItemEvent(String ssid, boolean add, Bundle data) {
        if (!WIRED_CONNECT.equals(ssid)) {
            // The switch title only reloads when add is true; other events with that key fall
            // through to the branches below.
            if (add && ssid.equals(SWITCH_WIFI)) {
                getData(false);
            } else if (MANUAL.equals(ssid)) {
                InputWifiSSIDFragment inputWifiSSIDFragment = new InputWifiSSIDFragment();
                Bundle bundle = new Bundle();
                // The manual path opens the input fragment with showSSID true and an empty SSID
                // and password, using the same keys as the entry path below.
                bundle.putBoolean("showSSID", true);
                bundle.putString("SSID", "");
                bundle.putString("passowrd", "");
                inputWifiSSIDFragment.setArguments(bundle);
                goToSubFragment(inputWifiSSIDFragment);
            } else {
                String currentSsid = mDevice.getDeviceRemoteManager().getWifiInfo().getSSid();
                boolean isCurrentWired = mDevice.getDeviceRemoteManager().getBCWifiSignalInfo().getSignal() == 100;
                // Same wired and current test as getItem, but against any tapped SSID. Tapping the
                // current network does nothing.
                boolean isCurrent = !isCurrentWired && !TextUtils.isEmpty(currentSsid) && currentSsid.equals(ssid);
                if (!isCurrent) {
                    if (add) {
                        // The SSID is stored in a field because setWifiInfo() and the waiting
                        // dialog's button both read it from there.
                        this.ssid = ssid;
                        setWifiInfo();
                    } else {
                        BCWifiInfo bcWifiInfo = mDevice.getDeviceRemoteManager().getWifiInfo();

                        InputWifiSSIDFragment inputWifiSSIDFragment = new InputWifiSSIDFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("showSSID", false);
                        bundle.putString("SSID", ssid);
                        // The stored password is prefilled only when the tapped SSID equals the
                        // cached SSID; otherwise the field is left empty.
                        bundle.putString("passowrd", bcWifiInfo.getSSid().equals(ssid) ? bcWifiInfo.getPassword() : "");
                        inputWifiSSIDFragment.setArguments(bundle);
                        goToSubFragment(inputWifiSSIDFragment);
                    }
                }
            }
        }
    }

    /**
     * Set by onItemEvent and read by setWifiInfo() and the waiting dialog's button.
     */
    private String ssid;

    /**
     * Takes the device again from the global manager, refuses with a toast on the UI thread when
     * the user lacks admin permission, and otherwise starts a change with an empty password.
     */
    private void setWifiInfo() {
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (!mDevice.getHasAdminPermission()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
                }
            });
            return;
        }
        performSetWifi(ssid, "");
    }

    /**
     * Sends the setting in one step with an empty password. On success it writes the SSID into the
     * cached info and returns to the previous fragment; every failure stops the spinner and shows
     * a toast.
     */
    private void setWifiInfo(final String ssid) {
        if (!mDevice.getHasAdminPermission()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
                }
            });
            return;
        }
        mBCNavigationBar.showProgress();
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteSetWifiInfoJni(ssid, "");
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E e, int req) {
                mBCNavigationBar.stopProgress();
                Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
            }
        }, BC_CMD_E.E_BC_CMD_SET_WIFI_INFO, new ICallbackDelegate() {
            @Override
            public void successCallback(Object o, int req) {
                BCWifiInfo wifiInfo = mDevice.getDeviceRemoteManager().getWifiInfo();
                wifiInfo.setSSid(ssid);
                wifiInfo.setPassword("");
                backToLastFragment();
            }

            public void failCallback(Object obj, int requestId) {
                mBCNavigationBar.stopProgress();
                Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
            }

            public void timeoutCallback(Object obj, int requestId) {
                mBCNavigationBar.stopProgress();
                Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
            }
        });
    }

    private ICallbackDelegate mSaveWifiCallback;
    private ICallbackDelegate mWifiTestCallback;

    /**
     * The callbacks must be rebuilt before either branch, because wifiTest and setWifi hand
     * mWifiTestCallback and mSaveWifiCallback to the device and the UI handler.
     */
    private void performSetWifi(String ssid, String psw) {
        initCallback(ssid, psw);
        if (isSupportWifiTest()) {
            wifiTest(ssid, psw);
        } else {
            setWifi(ssid, psw);
        }
    }

    /**
     * The test reuses the cached mode, channel, auth mode and encryption type, so only the SSID
     * and password change. Its result comes through mWifiTestCallback, and 30 is passed with it.
     */
    private void wifiTest(final String ssid, final String psw) {
        showWifiConfigDialog();
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                BCWifiInfo bcWifiInfo = mDevice.getDeviceRemoteManager().getWifiInfo();
                return mDevice.remoteTestWifiInfoJni(ssid, psw, bcWifiInfo.getMode(), bcWifiInfo.getChannelIndex(),
                        bcWifiInfo.getAuthmod(), bcWifiInfo.getEncryptType());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E e, int req) {
                onWifiTestFailed();

            }
        }, BC_CMD_E.E_BC_CMD_WIFI_TEST, mWifiTestCallback, 30);
    }

    /**
     * The dialog is created once. Its button sends the setting straight away with the ssid field
     * and an empty password, then closes the dialog.
     */
    private void showWifiConfigDialog() {
        if (mWaitingWifiConfigDialog == null && getContext() != null) {
            mWaitingWifiConfigDialog = new WaitingWifiConfigDialog(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setWifi(ssid, "");
                    mWaitingWifiConfigDialog.dismiss();
                }
            });
        }
        mWaitingWifiConfigDialog.show();
    }

    /**
     * The set command is sent directly. If the returned code means failure with no callback
     * coming, the failure is reported at once; otherwise mSaveWifiCallback is registered with the
     * UI handler for E_BC_CMD_SET_WIFI_INFO, together with true and 30.
     */
    private void setWifi(final String ssid, final String psw) {
        mBCNavigationBar.showProgress();
        int request = mDevice.remoteSetWifiInfoJni(ssid, psw);
        if (BC_RSP_CODE.isFailedNoCallback(request)) {
            onSetWifiFailed();
        } else {
            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_WIFI_INFO, mDevice, mSaveWifiCallback, true, 30);
        }
    }

    /**
     * The test runs only when the SDK reports support, signal info is cached and that info reports
     * a cable network.
     */
    private boolean isSupportWifiTest() {
        return mDevice.isDeviceSupportWiFiTestFromSDK() && mDevice.getDeviceRemoteManager().getBCWifiSignalInfo()!= null
                && mDevice.getDeviceRemoteManager().getBCWifiSignalInfo().isCableNetwork();
    }

    /**
     * The previous attempt's callbacks are unregistered before the fields are replaced; once
     * replaced, the old references would no longer be reachable.
     */
    private void initCallback(final String ssid, final String psw) {
        UIHandler.getInstance().removeCallback(mDevice, mSaveWifiCallback);
        UIHandler.getInstance().removeCallback(mDevice, mWifiTestCallback);

        // A test success closes the waiting dialog and then sends the setting. A failure or
        // timeout shows the tips dialog instead.
        mWifiTestCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object o, int i) {
                Log.d(this.getClass().toString(), "mWifiTestCallback successCallback: ");
                mWaitingWifiConfigDialog.dismiss();
                setWifi(ssid, psw);
            }

            @Override
            public void failCallback(Object o, int i) {
                Log.d(this.getClass().toString(), "mWifiTestCallback failCallback: ");
                onWifiTestFailed();
            }

            @Override
            public void timeoutCallback(Object o, int i) {
                Log.d(this.getClass().toString(), "mWifiTestCallback timeoutCallback: ");
                onWifiTestFailed();
            }
        };

        // A save success writes the new SSID and password into the cached info, then rebuilds the
        // rows through onFragmentVisible, so the new network appears as current.
        mSaveWifiCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object o, int i) {
                BCWifiInfo wifiInfo = mDevice.getDeviceRemoteManager().getWifiInfo();
                wifiInfo.setSSid(ssid);
                wifiInfo.setPassword(psw);
                mBCNavigationBar.stopProgress();
                onFragmentVisible();
            }

            @Override
            public void failCallback(Object o, int i) {
                onSetWifiFailed();
            }

            @Override
            public void timeoutCallback(Object o, int i) {
                onSetWifiFailed();

            }
        };
    }

    private void onSetWifiFailed() {
        mBCNavigationBar.stopProgress();
        Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
    }

    /**
     * Dismisses the waiting dialog, then shows a tips dialog that is built once with a cancel
     * button and, for one client build, a help button. Touches outside the dialog do not close it.
     */
    private void onWifiTestFailed() {
        mWaitingWifiConfigDialog.dismiss();
        if (mWifiTestFailTipsDialog == null) {
            BCDialogBuilder bcDialogBuilder = new BCDialogBuilder(getContext())
                    .setMessage(R.string.remote_config_wifi_test_failed_tip)
                    .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mWifiTestFailTipsDialog.dismiss();
                        }
                    });
            if (AppClient.getIsReolinkClient()) {
                bcDialogBuilder.setPositiveButton(R.string.common_click_for_help, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mWifiTestFailTipsDialog.dismiss();
                        goWifiHelpWeb();
                    }
                });
            }
            mWifiTestFailTipsDialog = bcDialogBuilder.create();
            mWifiTestFailTipsDialog.setCanceledOnTouchOutside(false);
        }
        mWifiTestFailTipsDialog.show();
    }

    /**
     * Opens the in-app web view on the Wi-Fi test help page, passing the page and title under the
     * extras keys that the activity reads.
     */
    private void goWifiHelpWeb() {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("WebViewActivity_URL_KEY", "https://help.example/articles/wifi-test-failed");
        intent.putExtra("WebViewActivity_TITLE_KEY", Utility.getResString(R.string.common_view_help));
        startActivity(intent);
    }

}
