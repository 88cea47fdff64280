/*
 * Shows cameras from the app's device list that can still be bound to the current base, and binds
 * one when its row is tapped. Loading starts several requests at once: a latest-firmware check for
 * each device without NAS bind support, plus one bind-info query on the base. mWaitCount counts
 * the outstanding results, and notifySuccessOnce builds the list when the last one arrives. Tap
 * indexes point into mDevices, which holds the same order as the adapter's device rows. Binding
 * opens the camera, checks its own bind info, asks before rebinding a camera already bound
 * elsewhere, and shows progress, success or failure on its row.
 */
package com.android.bc.account.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.URLRequest.EmergencyUpdateBoard.GetLatestRomRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.AddDeviceItem1;
import com.android.bc.deviceList.bean.OneLineTextItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.UploadUpgradeForBaseFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BindBaseFragment extends BCFragment implements BCRecyclerAdapter.OnItemClickListener {

    private RecyclerView mRecyclerView;
    private BCRecyclerAdapter mRecyclerAdapter;
    /**
     * Number of load results still expected. It is reset by getListItems and decremented by
     * notifySuccessOnce, and the list is built only when it reaches zero.
     */
    private int mWaitCount;
    /**
     * Argument key. When it is true, back finishes the activity instead of returning to the
     * previous fragment.
     */
    public static final String FROM_INIT = "FROM_INIT";
    private Device mBase;
    /**
     * Devices shown as rows, in the same order as the adapter's first items, so an index into this
     * list is also a row index. It is cleared on every reload.
     */
    private ArrayList<Device> mDevices = new ArrayList<>();
    private View mTvTip;
    private LoadDataView mLoadDataView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bind_base_fragment, container, false);
    }

    /**
     * Set when the capture screen is opened. The next time this fragment becomes visible it
     * finishes the activity instead of reloading.
     */
    private boolean mWentCapture;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base that every bind targets, taken from the app's current global device.
        mBase = GlobalAppManager.getInstance().getCurrentGlDevice();
        BCNavigationBar nav = view.findViewById(R.id.im_nav);
        nav.hideRightTv();
        nav.getRightButton().setVisibility(View.GONE);
        nav.setTitle("Bind Cameras");
        nav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTvTip = view.findViewById(R.id.tv_tip);

        mLoadDataView = view.findViewById(R.id.load_data_view);
        mLoadDataView.setTextVisible(false);
        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUi();
            }
        });
        mRecyclerView = view.findViewById(R.id.rcy);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with no data. Rows arrive from filterDevices once loading completes.
        mRecyclerAdapter = new BCRecyclerAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.setOnItemClickListener(this);
        BCLoadButton btnDone = view.findViewById(R.id.btn_done);
        btnDone.setText(R.string.common_dialog_done_button);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        view.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip finishes the activity directly, whatever FROM_INIT says.
                getActivity().finish();
            }
        });
        BCLoadButton addBtn = view.findViewById(R.id.btn_add);
        addBtn.setText(R.string.devices_page_add_device_button);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWentCapture = true;
                goToSubFragment(new CaptureFragment());
            }
        });
    }

    private void refreshUi() {
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading(R.string.common_loading_info);
        // Clears both the adapter and mDevices before reloading, so rows and indexes from the
        // previous load cannot mix with the new result.
        mRecyclerAdapter.loadData(null);
        mDevices.clear();
        getListItems();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (mWentCapture) {
            getActivity().finish();
        } else {
            refreshUi();
        }

    }

    private void getListItems() {
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        // One pending result for the base bind info, plus one per firmware check below
        mWaitCount = 1;
        for (int i = 0; i < deviceList.size(); i++) {
            final Device device = deviceList.get(i);
            // Only devices that lack NAS bind support get a firmware check, and each check adds
            // one pending result.
            if (!device.isSupportNasBind()) {
                mWaitCount++;
                final int finalI = i;
                new GetLatestRomRequest(device.getDeviceUid(),
                        deviceList.get(i).getFirmwareVer(),
                        4).request(new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String rspStr) {
                        GetLatestRomRequest.Bean result = new Gson().fromJson(
                                rspStr, GetLatestRomRequest.Bean.class);
                        // A response that parses to null is handled as a rejection.
                        if (null == result) {
                            onReject(-1, "data error");
                        } else {
                            // A device counts as upgradable when needupdate is non-zero and at
                            // least one file is listed. Such a device is marked through
                            // setSupportBaseNewFirmwareUrl. A response without an update still
                            // counts as a completed result.
                            if (result.getNeedupdate() != 0 && result.getFiles() != null
                                    && result.getFiles().size() != 0) {//需要升级
                                deviceList.get(finalI).setSupportBaseNewFirmwareUrl("aa");
                            }
                            notifySuccessOnce();
                        }
                    }

                    @Override
                    public void onReject(int code, String msg) {
                        // A failure does not decrement mWaitCount, so this load never builds the
                        // list. Only the loader's retry button starts a new one.
                        mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                    }
                });
            }
        }
        // The base's bind-info query is the pending result that mWaitCount starts at 1 for. Its
        // success leaves the bind info cached on mBase for notifySuccessOnce.
        mBase.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mBase.remoteGetBaseBindInfo();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }, BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                notifySuccessOnce();
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });
    }

    private void notifySuccessOnce() {
        // With two devices needing a firmware check, mWaitCount starts at 3. Three successes bring
        // it to 0, and only the last of them builds the list.
        if (--mWaitCount == 0) {
            mLoadDataView.setVisibility(View.GONE);
            BaseBindInfoList basebindInfo = mBase.getBasebindInfo();
            filterDevices(basebindInfo.getBindInfoList());
        }
    }

    private void filterDevices(ArrayList<BaseBindInfo> bindInfoList) {
        ArrayList<Viewable> items = new ArrayList<>();
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            // Skips devices that are not IPC devices, and those that neither support binding nor
            // can gain support by upgrading.
            if (!device.getIsIPCDevice() || (!device.isSupportNasBind() && !device.getIsSupportNasBindByUpgrade())) {
                continue;
            }
            // A device is added only when the loop reaches the last entry without first breaking
            // on an entry that is bound (status 1) and has the device's UID. With entries [X
            // unbound, Y bound], device Y breaks at the last entry and is left out. Device X
            // passes the last entry and is added, because its own entry is not bound.
            if (bindInfoList != null && bindInfoList.size() > 0) {
                int j = 0;
                for (; j < bindInfoList.size(); j++) {
                    BaseBindInfo info = bindInfoList.get(j);
                    if (info.getiBindStatus() == 1 && info.getcUID().equals(device.getDeviceUid())) {
                        break;
                    }
                    if (j == bindInfoList.size() - 1) {
                        mDevices.add(device);
                        items.add(convertDevice(device));
                    }
                }
            } else {
                // With no bind entries, every eligible device is listed.
                mDevices.add(device);
                items.add(convertDevice(device));
            }

        }
        if (!items.isEmpty()) {
            // The hint row is added unless the number of device rows equals the total device count
            // minus one. It always goes after the device rows, so mDevices indexes still match the
            // adapter.
            if (items.size() != GlobalAppManager.getInstance().getDevicesCount()-1){
                items.add(new OneLineTextItem("Please add Camera to the device list before binding. Some cameras do not support binding to the base  temporarily. Click to view"));
            }
            mRecyclerAdapter.loadData(items);
        } else {

            // Nothing to bind: the tip is hidden and the ll_container view is revealed instead.
            mTvTip.setVisibility(View.GONE);
            View view = getView();
            if (view != null) {
                setNoDeviceView(view);
            }
        }
    }

    private void setNoDeviceView(View view) {
        view.findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
    }

    private Viewable convertDevice(Device device) {
        // A device that can only gain binding by upgrading gets the upgrade status. All other
        // listed devices are enabled for binding.
        if (!device.isSupportNasBind() && device.getIsSupportNasBindByUpgrade()) {
            return new AddDeviceItem1(device.getDeviceName(), AddDeviceItem1.ADD_STATUS_UPGADE, true);
        }
        return new AddDeviceItem1(device.getDeviceName(), AddDeviceItem1.ADD_STATUS_ENABLE, true);
    }

    @Override
    public boolean onBackPressed() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            boolean fromInit = arguments.getBoolean(FROM_INIT);
            if (fromInit) {
                getActivity().finish();
                return true;
            }
        }
        backToLastFragment();
        return true;
    }

    /**
     * reasonRes codes: 1 is a plain bind failure that leaves the row enabled, 2 is upgrade, 3 is
     * bound by Cloud, and 4 is a device that needs initialization. Both 3 and 4 disable the row.
     * Any other value, such as the 0 used by the cancel dialog, resets the row to enabled with an
     * empty error.
     */
    protected void bindFail(int reasonRes, int deviceIndex) {
        String error = "";
        int addStatus = AddDeviceItem1.ADD_STATUS_ENABLE;
        switch (reasonRes) {
            case 1:
                error = Utility.getResString(R.string.cloud_store_settings_page_bind_failed);
                addStatus = AddDeviceItem1.ADD_STATUS_ENABLE;
                break;
            case 2:
                error = Utility.getResString(R.string.common_view_upgrade_button);
                addStatus = AddDeviceItem1.ADD_STATUS_UPGADE;
                break;
            case 3:
                error = "Device is bound by Cloud";
                addStatus = AddDeviceItem1.ADD_STATUS_DISABLE;
                break;
            case 4:
                error = "Device need to be initialized";
                addStatus = AddDeviceItem1.ADD_STATUS_DISABLE;
                break;
        }
        // indexOf gives -1 when the device is no longer in mDevices, for example after a reload
        // cleared it. No row is changed then.
        if (deviceIndex < 0) {
            return;
        }
        // deviceIndex is used directly as an adapter position, which relies on the device rows
        // matching mDevices.
        AddDeviceItem1 item = (AddDeviceItem1) mRecyclerAdapter.getData().get(deviceIndex);
        item.setError(error);
        item.setAddStatus(addStatus);
        mRecyclerAdapter.setItem(deviceIndex, item);
    }

    protected void bindLoading(int deviceIndex) {
        // The index is used without a range check, so callers must pass a current mDevices
        // position.
        AddDeviceItem1 item = (AddDeviceItem1) mRecyclerAdapter.getData().get(deviceIndex);
        item.setAddStatus(AddDeviceItem1.ADD_STATUS_PROGRESS);
        mRecyclerAdapter.setItem(deviceIndex, item);
    }

    private void bindDevice(final Device device) {
        // The row shows progress before any device work starts.
        bindLoading(mDevices.indexOf(device));
        // The open and state check run through the device's post call. The failure updates on this
        // path are posted back with UIHandler.
        device.post(new Runnable() {
            @Override
            public void run() {
                device.openDevice();
                BC_DEVICE_STATE_E deviceState = device.getDeviceState();
                if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    boolean needInit = false;
                    // Initialization is required only when the setup wizard is still pending and
                    // the user has admin permission. That case ends with reason 4 and no bind
                    // attempt.
                    if (device.getIsShowSetupWizard()) {
                        if (device.getHasAdminPermission()) {
                            needInit = true;
                        }
                    }
                    if (!needInit) {
                        // Reads the camera's own bind info first, so that a camera already bound
                        // elsewhere can be confirmed before rebinding.
                        device.postAsync(new Device.DeviceCommand() {
                            @Override
                            public int sendCommand() {
                                return device.remoteGetBaseBindInfo();
                            }

                            @Override
                            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                                bindFail(1, mDevices.indexOf(device));
                            }
                        }, BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                BaseBindInfoList bindInfo = device.getBasebindInfo();
                                if (bindInfo != null && bindInfo.getBindInfoList() != null && bindInfo.getBindInfoList().size() > 0) {
                                    // Only the first entry is checked. Status 1 means the camera
                                    // is bound already, so the user is asked before realBind runs.
                                    BaseBindInfo info = bindInfo.getBindInfoList().get(0);
                                    if (info.getiBindStatus() == 1) {
                                        showBindAnotherBaseDialog(device);
                                        return;
                                    }
                                }
                                realBind(device);
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                bindFail(1, mDevices.indexOf(device));
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                bindFail(1, mDevices.indexOf(device));
                            }
                        });
                    } else {
                        UIHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                bindFail(4, mDevices.indexOf(device));
                            }
                        });
                    }
                } else {
                    UIHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            bindFail(1, mDevices.indexOf(device));
                        }
                    });
                }
            }
        });
    }

    private void realBind(Device device) {
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The actual bind command, sent from the camera to the base held in mBase.
                return device.bindToBaseNasJni(mBase);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                bindFail(1, mDevices.indexOf(device));
            }
        }, BC_CMD_E.E_BC_CMD_NAS_BIND, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                int i = mDevices.indexOf(device);
                // The index is rechecked because a reload may have dropped the device while the
                // bind was running.
                if (i >= 0) {
                    AddDeviceItem1 item = (AddDeviceItem1) mRecyclerAdapter.getData().get(i);
                    item.setAddStatus(AddDeviceItem1.ADD_STATUS_ADDED);
                    mRecyclerAdapter.setItem(i, item);
                }
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                final int i = mDevices.indexOf(device);
                if (i >= 0) {
                    // A system-busy response is handled as the camera being bound to Cloud. The
                    // row is disabled and a dialog explains the conflict, while other failure
                    // codes leave the row retryable.
                    if (BC_RSP_CODE.E_BC_RSP_SYS_BUSY.getValue() == ret) {
                        bindFail(3, i);
                        new BCDialogBuilder(getContext())
                                .setTitle("Bind conflict")
                                .setMessage("This device has been bound by Cloud. A device can only be bound to Cloud or Base. If you want to bind it to Base, please unbind it in Cloud \ufb01rst, and then bind it to Base.")
                                .setPositiveButton(R.string.common_i_got_it_button,null)
                                .show();
                    } else {
                        bindFail(1,i);
                    }
                }
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                int i = mDevices.indexOf(device);
                if (i >= 0) {
                    bindFail(1, i);
                }
            }
        });
    }

    private void showBindAnotherBaseDialog(final Device device) {
        new BCDialogBuilder(getContext())
                .setMessage("This device has been bound to another base.A device can only be bound to a base.Are you sure you want to change the binding to this base.")
                .setTitle("Binding Conflict")
                .setPositiveButton(R.string.common_bind_ipc, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        realBind(device);
                    }
                }).setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling passes reason 0, which matches no case, so the row goes back to
                // enabled with no error text.
                bindFail(0, mDevices.indexOf(device));
            }
        }).show();
    }

    @Override
    public void onItemClick(View v, int index) {
        // The clicked index addresses mDevices, which is valid because device rows are listed
        // first in the same order. The trailing hint row has no device.
        if (index >= mDevices.size()) {
            return;
        }
        Device device = mDevices.get(index);
        // Devices that need an upgrade before binding open the upgrade screen instead of starting
        // a bind.
        if (!device.isSupportNasBind() && device.getIsSupportNasBindByUpgrade()) {
            goToSubFragment(new UploadUpgradeForBaseFragment());
        } else {
            bindDevice(mDevices.get(index));
        }
    }
}
