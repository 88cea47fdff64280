/*
 * Lists the local devices that can use the smart-home feature, as one horizontal row of switches,
 * and lets the user turn the feature on or off for each device. Loading first filters the devices,
 * then sizes the per-position request and callback arrays to match, then queries the account's
 * bound-device list before the row is drawn. Turning on a device that already supports the feature
 * runs a chain: open the device, bind it to the account if needed, enable signature login, then
 * send the cloud request. A device that doesn't support it yet has its firmware checked for an
 * upgrade instead. Turning off sends the cloud request and then disables signature login.
 */
package com.android.bc.account.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.account.DeviceAuthRequest;
import com.android.bc.URLRequest.account.GetSupportSmartHomeFwVerRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.SmartHomeAbilityBean;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.BaseWebViewFragment;
import com.android.bc.component.LoadingDialog;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.UploadUpgradeForSmartHomeFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartHomeFragment extends BCFragment {

    private BCNavigationBar mNavigationBar;

    /**
     * Created lazily by queryBindDeviceList on first load and reused after that; onLeavingFragment
     * also relies on it being set by then.
     */
    private BindDeviceListManager mBindDeviceManager;

    /**
     * Full-page loading view; it shows the spinner, hides on success and offers a retry on
     * failure.
     */
    private LoadDataView loadDataView;

    /**
     * Each of these arrays is indexed by the adapter position, which is also the index into
     * mDeviceList. getData reallocates all of them at the size of mDeviceList each time the data
     * is reloaded. Each slot starts null and is filled lazily by the step that needs it.
     */
    private ICallbackDelegate[] mBindDeviceCallbackList;
    private ICallbackDelegate[] mSignatureCallbackList;
    private SetSmartHomeRequest[] setSmartHomeRequestList;
    private GetSupportSmartHomeFwVerRequest[] mGetSupportSmartHomeFwVerRequestList;
    private ICallbackDelegate[] mGetSystemCallbackList;

    /**
     * Only the devices that pass the filter in getSupportSmartHomeDeviceList, in the same order as
     * the adapter rows.
     */
    private ArrayList<Device> mDeviceList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private SmartHomeDeviceListAdapter mAdapter;
    private LinearLayout checkMoreLayout;
    private LinearLayout deviceListLayout;
    private TextView firstDescriptionTv;
    private TextView howToConnectSmartHomeTv;
    /**
     * Replaced by a new dialog on each showLoadingDialog call; only the firmware-check path
     * dismisses it.
     */
    private LoadingDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smart_home_guide_fragment, container, false);
        // Views are bound before the loading animation and the data load start, because both use
        // loadDataView and the list layouts found here.
        initView(view);
        statLoadingAnimation();
        getData();
        return view;
    }

    private void statLoadingAnimation() {

        // Made visible explicitly because loadSuccessfully hides it with GONE, so a retry must
        // show it again.
        loadDataView.setVisibility(View.VISIBLE);
        loadDataView.setLoading(R.string.nothing);
    }

    private void loadSuccessfully() {

        loadDataView.setVisibility(View.GONE);
        loadDataView.loadSuccess();
    }

    /**
     * Leaves the loading view on screen in its failed state. Tapping retry restarts the spinner
     * and reruns the whole getData sequence, which refilters the devices and resizes every
     * per-position array.
     */
    private void loadFailed() {

        loadDataView.setLoadFailedState(R.string.nothing);
        loadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                statLoadingAnimation();
                getData();
            }
        });
    }


    /**
     * Binds the views, sets the text of the help link, and wires the listener and the navigation
     * bar. The help link is shown only when the app name matches one fixed name, compared ignoring
     * case; for every other build it is hidden with GONE.
     */
    private void initView(View view) {

        mNavigationBar = view.findViewById(R.id.smart_home_navigationbar);
        mRecyclerView = view.findViewById(R.id.device_recyclerview);
        checkMoreLayout = view.findViewById(R.id.check_more_layout);
        deviceListLayout = view.findViewById(R.id.device_list_layout);
        loadDataView = view.findViewById(R.id.smart_home_load_data_view);
        firstDescriptionTv = view.findViewById(R.id.smart_home_page_first_description_tv);
        howToConnectSmartHomeTv = view.findViewById(R.id.how_to_connect_google_home_tv);
        // Appends " >" to the text loaded from the layout, so the link reads like a forward arrow.
        howToConnectSmartHomeTv.setText(howToConnectSmartHomeTv.getText().toString() + " >");

        //Only one app build shows this tip
        if (AppClient.getAppName().equalsIgnoreCase("reolink")) {
            howToConnectSmartHomeTv.setVisibility(View.VISIBLE);
        } else {
            howToConnectSmartHomeTv.setVisibility(View.GONE);
        }
        // Fills the format placeholder of the description string with a fixed name string.
        firstDescriptionTv.setText(String.format(Utility.getResString(R.string.smart_home_page_description), "Brightway Hub"));
        initListener();
        initNavigationBar();
    }

    private void initListener() {
        // Opens a web view sub-fragment on a fixed support page. The fragment is pushed first and
        // then given its URL. Its close listener pops back to this page.
        howToConnectSmartHomeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseWebViewFragment howToConnectSmartHomeFragment = new BaseWebViewFragment();
                goToSubFragment(howToConnectSmartHomeFragment);
                howToConnectSmartHomeFragment.loadWebViewWithURL("https://support.vendor.example/hc/en-us/articles/360020644034");
                howToConnectSmartHomeFragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
                    @Override
                    public void onWebViewClose() {
                        backToLastFragment();
                    }
                });
            }
        });
    }

    /**
     * Builds the horizontal device row and routes each row's open and close buttons to the flows
     * below, using the row position as the index into mDeviceList and every per-position array.
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter must be assigned before convertToRecyclerModel runs, because that method
        // creates each item through mAdapter.new, which needs a non-null outer adapter instance.
        mAdapter = new SmartHomeDeviceListAdapter();
        mAdapter.setModel(convertToRecyclerModel());
        mAdapter.setDelegate(new SmartHomeDeviceListAdapter.ButtonDelegate() {
            @Override
            public void onOpen(final int position) {
                Log.d(getClass().toString(), "onOpen: ");
                // A device that already reports smart-home support goes straight into the open
                // chain. Otherwise a blocking loading dialog is shown and the firmware-upgrade
                // check runs instead.
                if (mDeviceList.get(position).getIsSupportSmartHome()) {
                    onSmartHomeOpen(mDeviceList.get(position), position);
                } else {
                    showLoadingDialog();
                    getSystemVersionThenQueryNewVersionIsSupportSmartHome(mDeviceList.get(position), position);
                }
            }

            @Override
            public void onClose(int position) {
                onSmartHomeClose(mDeviceList.get(position), position);
                Log.d(getClass().toString(), "onclose: ");
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addItemDecoration(mAdapter.mSpaceItemDecoration);
    }

    /**
     * Builds the dialog on the calling thread but shows it on the UI thread. The failure and
     * success paths of the firmware check dismiss this same field.
     */
    private void showLoadingDialog() {

        loadingDialog = new LoadingDialog(getContext());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                loadingDialog.show();
            }
        });
    }

    /**
     * First step of the upgrade check: open the device, then ask it for its system version. When
     * that reply arrives, getNewSmartHomeFw continues. Every failure here dismisses the loading
     * dialog and resets the row through showOpenFailedUi.
     */
    private void getSystemVersionThenQueryNewVersionIsSupportSmartHome(final Device device, final int position) {
        device.post(new Runnable() {
            @Override
            public void run() {
                // openDevice runs inside device.post, so it runs on the device's own queue and not
                // on the UI thread.
                boolean isDeviceOpen = device.openDevice();
                if (!isDeviceOpen) {
                    Log.d(getClass().toString(), " onSmartHomeOpen run: !isDeviceOpen");
                    loadingDialog.dismiss();
                    showOpenFailedUi(position);
                    return;
                }
                BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_GET_VERSION;
                int res = device.remoteGetSystemVersionJni();
                Log.d(getClass().toString(), "run: remoteGetSystemVersionJni");
                // When the send itself already failed, no reply callback will ever come, so the
                // failure UI is shown right away instead of registering a callback.
                if (BC_RSP_CODE.isFailedNoCallback(res)) {
                    Log.d(getClass().toString(), "isFailedNoCallback: getSystemVersion");
                    loadingDialog.dismiss();
                    showOpenFailedUi(position);

                } else {
                    // This callback is created once per position and registered again on every
                    // later attempt. UIHandler matches it to the GET_VERSION reply for this
                    // device.
                    if (mGetSystemCallbackList[position] == null) {
                        mGetSystemCallbackList[position] = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object o, int i) {
                                Log.d(getClass().toString(), "successCallback: getSystemVersion");
                                getNewSmartHomeFw(device, position);
                            }

                            @Override
                            public void failCallback(Object o, int i) {
                                Log.d(getClass().toString(), "failCallback: getSystemVersion");
                                loadingDialog.dismiss();
                                showOpenFailedUi(position);
                            }

                            @Override
                            public void timeoutCallback(Object o, int i) {
                                Log.d(getClass().toString(), "timeoutCallback: getSystemVersion");
                                loadingDialog.dismiss();
                                showOpenFailedUi(position);
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(cmd, device, mGetSystemCallbackList[position]);
                }
            }
        });
    }

    /**
     * Second step of the upgrade check: sends the device's UID and firmware version to the server,
     * which answers whether newer firmware supports the feature. An empty firmware version can't
     * be used as the query parameter, so the flow fails at once.
     */
    private void getNewSmartHomeFw(final Device device, final int position) {
        device.post(new Runnable() {
            @Override
            public void run() {
                String firmwareVer = device.getFirmwareVer();
                if (TextUtils.isEmpty(firmwareVer)) {
                    Log.d(getClass().getName(), " (getNewSmartHomeFw) --- firmwareVer is empty but it is a param to get newer version");
                    loadingDialog.dismiss();
                    showOpenFailedUi(position);
                    return;
                }

                // The request object is built once per position with the callback and firmware
                // version of that first call. Later calls cancel whatever is still in flight and
                // resend the same object.
                if (mGetSupportSmartHomeFwVerRequestList[position] == null) {
                    GetSupportSmartHomeFwVerRequest.GetSmartHomeVerCallback getSupportSmartHomeFwVerCallback = new GetSupportSmartHomeFwVerRequest.GetSmartHomeVerCallback() {
                        @Override
                        public void onSuccess(boolean isNeedUpdate, String downloadUrl, int fileSize, String targetVer) {
                            Log.d(getClass().toString(), "getNewSmartHomeFw onSuccess: " + isNeedUpdate + " " + downloadUrl + " " + fileSize + " " + targetVer);
                            // isNeedUpdate is stored as the device's new-firmware-support flag and
                            // saved to the database, so getSupportSmartHomeDeviceList keeps
                            // listing this device on later loads. The same flag then decides which
                            // dialog appears.
                            device.setIsNewFirmwareSupportSmartHome(isNeedUpdate);
                            GlobalAppManager.getInstance().updateDeviceInDB(device);
                            updateIsItemLoading(position, false);
                            loadingDialog.dismiss();
                            showNeedToUpgradeDialog(isNeedUpdate, downloadUrl, targetVer, device);
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            Log.d(getClass().toString(), "getNewSmartHomeFw onFailed: ");
                            loadingDialog.dismiss();
                            showOpenFailedUi(position);
                        }
                    };
                    mGetSupportSmartHomeFwVerRequestList[position] = new GetSupportSmartHomeFwVerRequest(device.getDeviceUid(), firmwareVer, getSupportSmartHomeFwVerCallback);
                }
                mGetSupportSmartHomeFwVerRequestList[position].cancelTask();
                mGetSupportSmartHomeFwVerRequestList[position].sendRequestAsync();
            }
        });
    }

    /**
     * Runs on the UI thread. When isCanUpgrade is true, the user can choose to upgrade, which
     * pushes the upgrade fragment with the package URL, the target version and the device itself
     * as arguments. "Later" only closes the dialog. When it is false, an enable-failed dialog with
     * a single OK button is shown.
     */
    private void showNeedToUpgradeDialog(boolean isCanUpgrade, String url, String version, Device device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isCanUpgrade) {
                    AlertDialog upgradeDialog = new BCDialogBuilder(getContext())
                            .setTitle(R.string.common_view_upgrade_button)
                            .setMessage(R.string.smart_home_page_upgrade_dialog_msg)
                            .setPositiveButton(R.string.common_view_upgrade_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UploadUpgradeForSmartHomeFragment uploadUpgradeForSmartHomeFragment = new UploadUpgradeForSmartHomeFragment();
                                    Bundle args = new Bundle();
                                    // These three keys are the argument names the upgrade fragment
                                    // is given; the device is passed as a Parcelable.
                                    args.putString("DOWNLOAD_PKG_URL", url);
                                    args.putString("TARGET_VER", version);
                                    args.putParcelable("DEVICE_OBJ", device);
                                    uploadUpgradeForSmartHomeFragment.setArguments(args);
                                    goToSubFragment(uploadUpgradeForSmartHomeFragment);
                                }
                            }).setNegativeButton(R.string.common_later, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                    upgradeDialog.show();

                } else {
                    AlertDialog openFailedDialog = new BCDialogBuilder(getContext())
                            .setTitle(R.string.common_operate_failed)
                            .setMessage(R.string.smart_home_page_enable_failed_dialog_msg)
                            .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                    openFailedDialog.show();
                }
            }
        });
    }

    private void initNavigationBar() {

        mNavigationBar.hideSaveButton();
        mNavigationBar.setDividerVisible(false);
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Pending requests and callbacks are dropped before leaving, so replies don't reach this
        // fragment after it is gone. The method then navigates back and still returns the base
        // class result.
        onLeavingFragment();
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * Besides cancelling this page's work, this closes every battery device through the global
     * manager. It also refreshes the bound-device list with a null callback, so nothing here
     * handles the result.
     */
    private void onLeavingFragment() {
        cancelTask();
        GlobalAppManager.getInstance().closeAllBatteryDevices();
        mBindDeviceManager.queryBindDeviceList(null);
    }

    /**
     * Walks every position of mDeviceList and releases whatever that slot holds: UIHandler
     * callbacks are removed and HTTP requests are cancelled. Null slots are skipped, because each
     * slot is only filled once its step has run. The arrays must have at least mDeviceList.size()
     * entries, which getData ensures.
     */
    private void cancelTask() {
        for (int i = 0; i < mDeviceList.size(); i++) {
            if (mBindDeviceCallbackList[i] != null) {
                UIHandler.getInstance().removeCallback(mDeviceList.get(i), mBindDeviceCallbackList[i]);
            }
            if (mSignatureCallbackList[i] != null) {
                UIHandler.getInstance().removeCallback(mDeviceList.get(i), mSignatureCallbackList[i]);
            }
            if (setSmartHomeRequestList[i] != null) {
                setSmartHomeRequestList[i].cancelTask();
            }
            if (mGetSupportSmartHomeFwVerRequestList[i] != null) {
                mGetSupportSmartHomeFwVerRequestList[i].cancelTask();
            }
            if (mGetSystemCallbackList[i] != null) {
                UIHandler.getInstance().removeCallback(mDeviceList.get(i), mGetSystemCallbackList[i]);
            }
        }
    }

    private void getData() {
        // The filtering has to come first, because each init call below sizes its array from
        // mDeviceList.size(). The bound-list query comes last, because its success path builds the
        // row from these arrays and the list.
        getSupportSmartHomeDeviceList();
        initBindDeviceCallBack();
        initSignatureCallbackList();
        initOpenSmartHomeDelegateList();
        initSystemVersionCallback();
        initGetSupportSmartHomeFwVerCallback();
        queryBindDeviceList();
    }

    /**
     * One slot per listed device; a slot stays null until getNewSmartHomeFw first runs for that
     * position.
     */
    private void initGetSupportSmartHomeFwVerCallback() {

        mGetSupportSmartHomeFwVerRequestList = new GetSupportSmartHomeFwVerRequest[mDeviceList.size()];
    }

    private void initSystemVersionCallback() {

        mGetSystemCallbackList = new ICallbackDelegate[mDeviceList.size()];
    }

    private void initBindDeviceCallBack() {

        mBindDeviceCallbackList = new ICallbackDelegate[mDeviceList.size()];
    }

    private void initSignatureCallbackList() {

        mSignatureCallbackList = new ICallbackDelegate[mDeviceList.size()];
    }

    private void initOpenSmartHomeDelegateList() {
        setSmartHomeRequestList = new SetSmartHomeRequest[mDeviceList.size()];
    }

    private void showDeviceListLayout() {

        checkMoreLayout.setVisibility(View.GONE);
        deviceListLayout.setVisibility(View.VISIBLE);
    }

    private void showNoSmartHomeDeviceUi() {

        checkMoreLayout.setVisibility(View.VISIBLE);
        deviceListLayout.setVisibility(View.GONE);
        loadSuccessfully();
    }

    /**
     * Rebuilds mDeviceList from the global device list. A device is kept only when it has finished
     * its setup wizard and either supports the feature now or has newer firmware that does. For
     * example, three local devices where one still shows the wizard and one supports neither give
     * a list of one. A null or empty global list leaves mDeviceList empty.
     */
    private void getSupportSmartHomeDeviceList() {

        mDeviceList.clear();
        List<Device> localDeviceList = DeviceManager.getInstance().getDeviceList();
        Log.d(getClass().toString(), "getSupportSmartHomeDeviceList: " + DeviceManager.getInstance().getDeviceList());
        if (localDeviceList == null || localDeviceList.size() == 0) {
            return;
        }

        for (Device device : localDeviceList) {
            if (!device.getIsShowSetupWizard() && (device.getIsSupportSmartHome() || device.getIsNewFirmwareSupportSmartHome())) {
                mDeviceList.add(device);
            }
        }

        Log.d(getClass().toString(), "getSupportSmartHomeDeviceList: " + mDeviceList.size());
    }

    /**
     * Asks the account for its bound devices before showing the page, so the bound check in
     * getIsDeviceBindToAccount has data. Failure switches the loading view to its retry state. A
     * null list on success returns without changing the page.
     */
    private void queryBindDeviceList() {

        if (mBindDeviceManager == null) {
            mBindDeviceManager = new BindDeviceListManager();
        }
        mBindDeviceManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
            @Override
            public void onSuccess(List<UserDeviceListItemInfo> userDeviceList) {
                if (userDeviceList == null) {
                    Log.d(getClass().getName(), "(onSuccess) --- userDeviceList is null");
                    return;
                }
                showLoadSuccessfulUi();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                loadFailed();
                Log.d(getClass().toString(), "queryBindDeviceList onFailed: ");
            }
        });
    }

    /**
     * Hides the loader and builds the row on every successful query. When the filtered list is
     * empty, it shows the "check more" layout instead of the device row.
     */
    private void showLoadSuccessfulUi() {
        loadSuccessfully();
        initRecyclerView();
        if (mDeviceList == null || mDeviceList.size() == 0) {
            showNoSmartHomeDeviceUi();
        } else {
            showDeviceListLayout();
        }
    }

    /**
     * Whether this device is bound in the app
     *
     * @param device check device
     * @return true: is bound
     */
    private boolean getIsDeviceBindToAccount(Device device) {

        // Both conditions must hold: the account's bound list from the server contains the UID,
        // and the device's local database flag says it is bound. If either one is missing,
        // bindDevice runs again.
        return BindDeviceListManager.isAccountBoundListContainDevice(device.getDeviceUid())
                && device.getIsBindToAccountDb();
    }

    /**
     * Runs on the device's queue and picks the first step still needed, in a fixed order: open the
     * device, bind it to the account, enable signature login, enable the feature in the cloud.
     * Each later step assumes the earlier ones have succeeded.
     */
    private void onSmartHomeOpen(final Device device, final int position) {
        device.post(new Runnable() {
            @Override
            public void run() {
                boolean isDeviceOpen = device.openDevice();
                if (!isDeviceOpen) {
                    Log.d(getClass().toString(), " onSmartHomeOpen run: !isDeviceOpen");
                    showOpenFailedUi(position);
                } else if (!getIsDeviceBindToAccount(device)) {
                    Log.d(getClass().toString(), "onSmartHomeOpen run: bind");
                    bindDevice(device, position);
                } else if (!device.getIsSignatureOpen()) {
                    Log.d(getClass().toString(), "onSmartHomeOpen run: openSignatureLogin");
                    openSignatureLogin(device, position);
                } else {
                    Log.d(getClass().toString(), "onSmartHomeOpen run: openSmartHome");
                    openSmartHome(device, position);
                }
            }
        });
    }

    private void showHasBeenBoundByOthersDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog mDeleteDialog = new BCDialogBuilder(getContext())
                        .setMessage(R.string.cloud_store_settings_page_bind_by_others)
                        .setPositiveButton(R.string.common_dialog_ok_button, null).create();
                mDeleteDialog.show();
            }
        });
    }

    private void showContactCustomerServiceDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog mDeleteDialog = new BCDialogBuilder(getContext())
                        .setMessage(R.string.cloud_store_settings_page_bind_error)
                        .setPositiveButton(R.string.common_dialog_ok_button, null).create();
                mDeleteDialog.show();
            }
        });
    }

    /**
     * Binding takes two stages. First an HTTP auth request for this UID returns a JSON body whose
     * "code" field is then sent to the device through bindAccountJni. The device's bind reply is
     * routed to the per-position callback. Success marks the device bound in the database and in
     * the stored state, then continues with openSignatureLogin.
     */
    private void bindDevice(final Device device, final int position) {

        Log.d(getClass().toString(), "bindDevice: ");
        DeviceAuthRequest deviceAuthRequest = new DeviceAuthRequest(device.getDeviceUid(), new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String s) {
                // Checked before touching fragment state, because the reply can arrive after the
                // fragment has been removed.
                if (isAdded() && !isDetached()) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        final String code = jsonObject.getString("code");
                        Log.d(getClass().getName(), "bindDevice (onConfirm) DeviceAuthRequest--- code = " + code);
                        // Created once per position and reused by every later bind on that row.
                        // The device it acts on is the callback object from the reply, not the
                        // captured one.
                        if (mBindDeviceCallbackList[position] == null) {
                            mBindDeviceCallbackList[position] = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int msg) {
                                    if (callbackObj instanceof Device) {
                                        Log.d(getClass().getName(), "bindDevice (successCallback) ---mBindDeviceCallback ");
                                        Device device = (Device) callbackObj;
                                        device.setIsBindToAccountDb(true);
                                        BindDeviceListManager.updateStateOfBindOnSp(device, true);
                                        openSignatureLogin(device, position);
                                    }
                                }

                                @Override
                                public void failCallback(Object callbackObj, int msg) {
                                    Log.d(getClass().getName(), "bindDevice (failCallback) ---mBindDeviceCallback ");
                                    showOpenFailedUi(position);
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int msg) {
                                    Log.d(getClass().getName(), "bindDevice (timeoutCallback) --- mBindDeviceCallback");
                                    showOpenFailedUi(position);
                                }
                            };
                        }

                        // postAsync sends the command on the device queue. onFail covers a send
                        // that fails outright; replies come back through the callback above with
                        // the bind-cloud command.
                        device.postAsync(new Device.DeviceCommand() {
                            @Override
                            public int sendCommand() {
                                return device.bindAccountJni(code);
                            }

                            @Override
                            public void onFail(BC_DEVICE_STATE_E bcDeviceStateE, int errorCode) {
                                showOpenFailedUi(position);
                            }
                        }, BC_CMD_E.E_BC_CMD_BIND_CLOUD, mBindDeviceCallbackList[position], 30);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onReject(final int code, final String message) {
                if (isAdded() && !isDetached()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(getClass().getName(), "fortest (onReject) --- DeviceAuthRequest = code" + code + message);
                            // One specific reject code is handled apart from the rest. It resets
                            // the row, then chooses the dialog from the local bound flag: a device
                            // already marked bound gets the "bound by others" message, and any
                            // other device gets the contact-support message. Every other code
                            // shows the failure toast.
                            if (code == 12306) {
                                updateIsItemLoading(position, false);
                                if (device.getIsBindToAccountDb()) {
                                    showHasBeenBoundByOthersDialog();
                                } else {
                                    showContactCustomerServiceDialog();
                                }
                            } else {
                                showOpenFailedUi(position);
                            }
                        }
                    });
                }
            }
        });
        deviceAuthRequest.sendRequestAsync();
    }

    /**
     * Sets the row's button state and asks the adapter to redraw that row. The states are 3 while
     * loading, 1 when the feature is open and 2 when it is closed. For example, a device at
     * position 1 that reports the feature open gets state 1 when isLoading is false.
     */
    private void updateIsItemLoading(final int position, boolean isLoading) {
        List<SmartHomeDeviceListAdapter.SmartHomeItemData> model = mAdapter.getModel();
        // An out-of-range position or a null model leaves the data unchanged, but
        // notifyItemChanged is still posted below.
        if (model != null && position >= 0 && position < model.size()) {
            if (isLoading) {
                model.get(position).buttonState = 3;
            } else {
                model.get(position).buttonState = mDeviceList.get(position).getIsSmartHomeOpen() ? 1 : 2;
            }
        }
        // Posted to the UI thread because callers reach this method from device-queue and network
        // threads as well as from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemChanged(position);
            }
        });
    }

    private void showOpenSuccessUi(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateIsItemLoading(position, false);
            }
        });
    }

    /**
     * Resets the row out of its loading state and shows the generic failure toast, both on the UI
     * thread. The open flows use this for every failure.
     */
    private void showOpenFailedUi(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateIsItemLoading(position, false);
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
        });
    }

    /**
     * Maps each listed device to one row in the same order, so a position in the model is also the
     * index into mDeviceList. The initial button state comes from the device's open flag: 1 for
     * open, 2 for closed.
     */
    private List<SmartHomeDeviceListAdapter.SmartHomeItemData> convertToRecyclerModel() {
        List<SmartHomeDeviceListAdapter.SmartHomeItemData> model = new ArrayList<>();

        if (mDeviceList == null || mDeviceList.size() == 0) {
            return model;
        }

        for (Device device : mDeviceList) {
            int state = device.getIsSmartHomeOpen() ? 1 : 2;
            model.add(mAdapter.new SmartHomeItemData(state, device.getDeviceName(), 1));
        }

        Log.d(getClass().toString(), "convertToRecyclerModel: " + model.size());
        return model;
    }

    private void showCloseSuccessUi(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateIsItemLoading(position, false);
            }
        });
    }

    private void showCloseFailedUi(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateIsItemLoading(position, false);
                BCToast.showToast(getActivity(), R.string.common_operate_failed);
            }
        });
    }

    /**
     * Sends the enable-signature-login setting to the device and waits for its reply. Before
     * registering, any previous signature callback for this position is removed, so a reply from
     * an earlier open or close on this row is not also handled. Success continues the open chain.
     */
    private void openSignatureLogin(final Device device, final int position) {

        device.post(new Runnable() {
            @Override
            public void run() {
                Log.d(getClass().toString(), "run: openSignatureLogin");
                // A failure that comes back immediately means no reply callback will arrive, so
                // the failure UI is shown here and no callback is registered.
                int res = device.setSignatureLoginCfgJni(true);
                boolean isFailedNoCallback = BC_RSP_CODE.isFailedNoCallback(res);
                if (isFailedNoCallback) {
                    Log.d(getClass().getName(), "openSignatureLogin (isFailedNoCallback) --- isFailedNoCallback");
                    showOpenFailedUi(position);
                    return;
                }

                if (mSignatureCallbackList[position] != null) {
                    UIHandler.getInstance().removeCallback(device, mSignatureCallbackList[position]);
                }
                mSignatureCallbackList[position] = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int msg) {
                        Log.d(getClass().getName(), "openSignatureLogin (successCallback) --- mOpenSmartHomeCallback");
                        onOpenSinatureLoginSuccess(device, position);
                    }

                    @Override
                    public void failCallback(Object callbackObj, int errorCode) {
                        Log.d(getClass().getName(), "openSignatureLogin (failCallback) --- mOpenSmartHomeCallback ret = " + errorCode);
                        showOpenFailedUi(position);
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int errorCode) {
                        Log.d(getClass().getName(), "openSignatureLogin (timeoutCallback) --- mOpenSmartHomeCallback");
                        showOpenFailedUi(position);
                    }
                };
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_SIGNATURE_LOGIN_CFG, device, mSignatureCallbackList[position]);
            }
        });
    }

    /**
     * Skips the cloud request when the device already reports the feature open in the cloud, and
     * just refreshes the row.
     */
    private void onOpenSinatureLoginSuccess(final Device device, int position) {

        if (device.getIsSmartHomeOpenOnCloud()) {
            showOpenSuccessUi(position);
        } else {
            openSmartHome(device, position);
        }
    }

    /**
     * Final step of the open chain. Cloud confirmation sets the device's cloud-open flag and
     * refreshes the row; a reject shows the failure UI.
     */
    private void openSmartHome(final Device device, final int position) {

        BaseRequest.Delegate openSmartHomeDelegate = new BaseRequest.Delegate() {

            @Override
            public void onConfirm(String s) {

                Log.d(getClass().toString(), "openSmartHome:  onConfirm" + s);
                device.setIsSmartHomeOpenOnCloud(true);
                showOpenSuccessUi(position);
            }

            @Override
            public void onReject(int i, String s) {

                Log.d(getClass().toString(), "openSmartHome:  onReject" + i + s);
                showOpenFailedUi(position);
            }
        };
        setSmartHome(position, true, openSmartHomeDelegate);
        Log.d(getClass().toString(), "openSmartHome: ");
    }

    /**
     * Shared by the open and close flows. It cancels any request still pending for this position,
     * then sends a new one with the upper-case UID, the on/off flag and the values from
     * SmartHomeAbilityBean.getUiValues.
     */
    private void setSmartHome(int position, boolean isOpen, BaseRequest.Delegate openSmartHomeDelegate) {

        if (setSmartHomeRequestList[position] != null) {
            setSmartHomeRequestList[position].cancelTask();
        }
        int[] accessories = SmartHomeAbilityBean.getUiValues(mDeviceList.get(position));
        // When getUiValues returns null, no request is sent and the delegate's onConfirm and
        // onReject never run.
        if (accessories != null) {
            setSmartHomeRequestList[position] = new SetSmartHomeRequest(openSmartHomeDelegate, mDeviceList.get(position).getDeviceUidUpperCase(), isOpen, accessories);
            setSmartHomeRequestList[position].sendRequestAsync();
        }
    }

    /**
     * Closing only needs the device to be open; if it can't be opened, the close-failed toast is
     * shown and no cloud request is sent.
     */
    private void onSmartHomeClose(final Device device, final int position) {
        device.post(new Runnable() {
            @Override
            public void run() {
                boolean isDeviceOpen = device.openDevice();
                if (!isDeviceOpen) {
                    showCloseFailedUi(position);
                    Log.d(getClass().toString(), "run: isDeviceOpen");
                } else {
                    closeSmartHome(device, position);
                }
            }
        });
    }

    /**
     * Sends the disable request. On confirmation it first starts disabling signature login on the
     * device queue, then clears the cloud-open flag and refreshes the row.
     */
    private void closeSmartHome(final Device device, final int position) {

        BaseRequest.Delegate closeSmartHomeDelegate = new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String s) {

                onCloseSmartHomeSuccess(device, position);
                device.setIsSmartHomeOpenOnCloud(false);
                showCloseSuccessUi(position);
                Log.d(getClass().toString(), "closeSmartHome onConfirm: ");
            }

            @Override
            public void onReject(int i, String s) {

                showCloseFailedUi(position);
                Log.d(getClass().toString(), "closeSmartHome onReject: ");
            }
        };

        setSmartHome(position, false, closeSmartHomeDelegate);
    }

    private void onCloseSmartHomeSuccess(final Device device, final int index) {

        closeSignatureLogin(device, index);
    }

    /**
     * Mirrors openSignatureLogin with the setting turned off. Its callbacks only log, so a failure
     * here does not change the row, which the close flow has already updated.
     */
    private void closeSignatureLogin(final Device device, final int index) {

        device.post(new Runnable() {
            @Override
            public void run() {

                int res = device.setSignatureLoginCfgJni(false);
                Log.d(getClass().getName(), "closeSignatureLogin  --- start");
                boolean isFailedNoCallback = BC_RSP_CODE.isFailedNoCallback(res);
                if (isFailedNoCallback) {
                    Log.d(getClass().getName(), "close SignatureLogin  --- isFailedNoCallback");
                    return;
                }

                if (mSignatureCallbackList[index] != null) {
                    UIHandler.getInstance().removeCallback(device, mSignatureCallbackList[index]);
                }
                // The earlier callback for this position is removed first, so the shared signature
                // slot holds only the close handler from now on.
                mSignatureCallbackList[index] = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int msg) {
                        Log.d(getClass().getName(), "close SignatureLogin  --- successCallback");
                    }

                    @Override
                    public void failCallback(Object callbackObj, int errorCode) {
                        Log.d(getClass().getName(), "close SignatureLogin  --- failCallback");
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int errorCode) {
                        Log.d(getClass().getName(), "close SignatureLogin  --- timeoutCallback");
                    }
                };
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_SIGNATURE_LOGIN_CFG, device, mSignatureCallbackList[index]);
            }
        });
    }

}
