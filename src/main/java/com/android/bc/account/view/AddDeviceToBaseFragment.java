/*
 * Lists the cameras that can still be bound to the current device (the base) and binds every row
 * marked selected in one pass. refreshUi clears the rows and mDevices, and the base's bind info is
 * fetched. filterDevices then appends each unbound IPC device that supports NAS binding to
 * mDevices and to the adapter in the same order, followed by a bind button row. doBindDevices
 * walks those parallel lists and calls bindDevice for each selected row. The callbacks of each
 * bind update that row's background or bind status and switch the button row between the loading,
 * bind and finished styles.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.bean.AddDeviceItem;
import com.android.bc.deviceList.bean.BindItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

import java.util.ArrayList;
import java.util.List;

/**
 * The Fragment displayed when adding devices to the base.
 * <p>
 * This fragment will display the available devices.
 */
public class AddDeviceToBaseFragment extends BaseBindDeviceFragment {

    private Device mBase;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every bind request below targets this device, taken once the activity is created.
        mBase = GlobalAppManager.getInstance().getCurrentGlDevice();

        // no limit
        mSeatsLeft = Integer.MAX_VALUE;
    }

    @Override
    protected void setWillRefreshOnBack(boolean willRefresh) {
    }

    @Override
    protected void refreshUi() {
        // Loading null empties the list and mDevices is cleared, so the two stay parallel when
        // filterDevices refills them.
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading(R.string.common_loading_info);
        mRecyclerAdapter.loadData(null);

        mDevices.clear();

        getListItems();
    }

    private void getListItems() {
        // Get the base's bind info.
        mBase.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mBase.remoteGetBaseBindInfo();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                // Sending failure, failure reply and timeout all show the same load-failed state.
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }, BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, new ICallbackDelegate() {
            @Override
            public void successCallback(Object caller, int requestId) {
                mLoadDataView.setVisibility(View.GONE);
                BaseBindInfoList basebindinfo = mBase.getBasebindInfo();
                // The bind info is read back from the base after success.
                filterDevices(basebindinfo.getBindInfoList());
            }

            @Override
            public void failCallback(Object caller, int error) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }

            @Override
            public void timeoutCallback(Object caller, int requestId) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });
    }

    private void filterDevices(ArrayList<BaseBindInfo> bindInfoList) {
        ArrayList<Viewable> items = new ArrayList<>();
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            if (!device.getIsIPCDevice() || !device.isSupportNasBind()) {
                continue;
            }

            // A null or empty bind list adds every candidate device.
            if (bindInfoList != null && bindInfoList.size() > 0) {
                for (int j = 0; j < bindInfoList.size(); j++) {
                    BaseBindInfo bindInfo = bindInfoList.get(j);
                    // An entry with bind status 1 and the device's UID breaks out before the
                    // last-index check, so the device is skipped. Reaching the last entry without
                    // such a match adds it; with two entries and no match, for example, it is
                    // added at j = 1.
                    if(bindInfo.getiBindStatus()==1 && bindInfo.getcUID().equals(device.getDeviceUid())) {
                        break;
                    }
                    if (j == (bindInfoList.size() -1)) {
                        mDevices.add(device);
                        items.add(convertDevice(device));
                    }
                }
            } else {
                mDevices.add(device);
                items.add(convertDevice(device));
            }
        }

        // The STYLE_BIND button row goes after the devices, keeping row i matched to mDevices[i].
        // The count text is then refreshed for the new rows.
        if (!items.isEmpty()) {
            items.add(new BindItem(BindItem.STYLE_BIND));
            mRecyclerAdapter.loadData(items);
            refreshCountText();
        } else {
            // getView can return null if the fragment has no view when the reply arrives, so the
            // ll_container view is shown only when a view exists.
            View v = getView();
            if (v != null) {
                v.findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
            }
        }

    }

    private Viewable convertDevice(Device device) {
        // New rows start with no bind status and the normal, unselected background.
        return new AddDeviceItem(AddDeviceItem.BIND_STATUS_NONE, AddDeviceItem.BG_STATUS_NORMAL, device.getDeviceName());
    }


    @Override
    protected void doUpgrade(int index) {
    }

    @Override
    protected void doBindDevices() {
        // The counter restarts on each pass and counts one for each bind request started.
        unhandledRequestCount = 0;
        // Looping only to mDevices.size() keeps the trailing button row, which is not an
        // AddDeviceItem, out of the cast.
        for (int i = 0; i < mDevices.size(); i++) {
            AddDeviceItem item = (AddDeviceItem) mRecyclerAdapter.getData().get(i);
            if (item.getBgStatus() == AddDeviceItem.BG_STATUS_SELECTED) {
                bindDevice(mDevices.get(i));
                unhandledRequestCount++;
            }
        }
    }

    private void bindDevice(final Device device) {

        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return device.bindToBaseNasJni(mBase);

            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                // Whenever a bind fails or times out, the button goes back to STYLE_BIND and the
                // row gets the fail status.
                setButtonItem(BindItem.STYLE_BIND);
                bindFail(AddDeviceItem.BIND_STATUS_FAIL, mDevices.indexOf(device));
            }
        }, BC_CMD_E.E_BC_CMD_NAS_BIND, new ICallbackDelegate() {
            @Override
            public void successCallback(Object caller, int requestId) {
                changed = true;

                // Success finds the row by the captured device, while the failure callbacks look
                // it up by caller. A device no longer listed gives -1 and no row change.
                int i = mDevices.indexOf(device);
                if (i >= 0) {
                    AddDeviceItem item = (AddDeviceItem) mRecyclerAdapter.getData().get(i);
                    item.setBgStatus(AddDeviceItem.BG_STATUS_SUCCESS);
                    mRecyclerAdapter.setItem(i, item);
                    refreshCountText();
                }

                // The button reaches STYLE_FINISHED only when isAllSuccess holds after this row
                // has been marked.
                if (isAllSuccess()) {
                    setButtonItem(BindItem.STYLE_FINISHED);
                } else {
                    setButtonItem(BindItem.STYLE_BIND);
                }
            }

            @Override
            public void failCallback(Object caller, int error) {
                setButtonItem(BindItem.STYLE_BIND);
                int deviceIndex = mDevices.indexOf(caller);
                if (deviceIndex >= 0) {
                    bindFail(AddDeviceItem.BIND_STATUS_FAIL, deviceIndex);
                }
            }

            @Override
            public void timeoutCallback(Object caller, int requestId) {
                setButtonItem(BindItem.STYLE_BIND);
                int deviceIndex = mDevices.indexOf(caller);
                if (deviceIndex >= 0) {
                    bindFail(AddDeviceItem.BIND_STATUS_FAIL, deviceIndex);
                }
            }
        });

        // After posting, the row shows loading and the button switches to STYLE_LOADING; each
        // selected device repeats this.
        bindLoading(mDevices.indexOf(device));

        setButtonItem(BindItem.STYLE_LOADING);
    }
}
