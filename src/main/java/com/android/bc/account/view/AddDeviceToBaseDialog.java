/*
 * Lists the cameras that can still be bound to the current device (the base) and binds one each
 * time a row's add button is clicked. refreshUi clears the rows and mDevices, then asks the base
 * for its bind info. filterDevices keeps each IPC device that supports NAS binding and is not
 * already bound, appending it to mDevices and to the adapter in the same order. That shared order
 * lets a row position index mDevices when a click goes through onItemClick, doBindDevice and
 * bindDevice. bindDevice posts the bind command and moves the row through the loading, added or
 * failed states.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.bean.AddDeviceItem1;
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
 * Dialog displayed when adding devices to the base.
 * <p>
 * This dialog will display the available devices.
 */
public class AddDeviceToBaseDialog extends BaseBindDeviceDialog {

    /** Base device in current setting. */
    private Device mBase;

    public AddDeviceToBaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current device from GlobalAppManager is the base that every bind targets. refreshUi,
        // which the base class calls from onStart after onCreate, relies on it being set here.
        mBase = GlobalAppManager.getInstance().getCurrentGlDevice();

        // no limit
        mSeatsLeft = Integer.MAX_VALUE;
    }

    /**
     * Left empty: this dialog takes no action when asked to refresh on back.
     */
    @Override
    protected void setWillRefreshOnBack(boolean willRefresh) {
    }

    /**
     * Refresh UI and get the list items.
     */
    @Override
    protected void refreshUi() {
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading(R.string.common_loading_info);
        // Loading null empties the list so no stale rows show while the request runs. mDevices is
        // cleared too, so it stays parallel to the rows filterDevices adds.
        mRecyclerAdapter.loadData(null);

        mDevices.clear();

        getListItems();
    }

    /**
     * Get list items.
     */
    private void getListItems() {
        // Get the base's bind info.
        mBase.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mBase.remoteGetBaseBindInfo();
            }
            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                // All three failure paths (command not sent, failure reply, timeout) show the same
                // failed state. The base class's retry listener on that view calls refreshUi
                // again.
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }, BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, new ICallbackDelegate() {
            @Override
            public void successCallback(Object caller, int requestId) {
                mLoadDataView.setVisibility(View.GONE);
                // The bind info is read back from the base after the request succeeds, not taken
                // from the callback arguments.
                BaseBindInfoList basebindinfo = mBase.getBasebindInfo();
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

    /**
     * Collect the IPC devices that support nas binding and are not bound yet.
     * @param bindInfoList the base bind info list.
     */
    private void filterDevices(ArrayList<BaseBindInfo> bindInfoList) {
        ArrayList<Viewable> items = new ArrayList<>();
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            if (!device.getIsIPCDevice() || !device.isSupportNasBind()) {
                continue;
            }

            // A null or empty bind list means nothing is bound, so every candidate device is added
            // directly.
            if (bindInfoList != null && bindInfoList.size() > 0) {
                for (int j = 0; j < bindInfoList.size(); j++) {
                    BaseBindInfo bindInfo = bindInfoList.get(j);
                    // A device is skipped once an entry with bind status 1 carries its UID. The
                    // break leaves the loop before the last-index check, so that device is never
                    // added.
                    if(bindInfo.getiBindStatus()==1 && bindInfo.getcUID().equals(device.getDeviceUid())) {
                        break;
                    }
                    // Reaching the last entry without a match adds the device. For example, with
                    // three entries and no match it is added at j = 2; if entry 1 or entry 2
                    // matches, the break comes first and it is not added.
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

        // The trailing BindItem goes after the device rows, so row i still matches mDevices[i].
        // With no candidates, the ll_container view is shown instead of loading the list.
        if (!items.isEmpty()) {
            items.add(new BindItem(BindItem.STYLE_DISABLE));
            mRecyclerAdapter.loadData(items);
        } else {
            findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
        }

    }


    /**
     * Rows are AddDeviceItem1, as bindLoading, bindFail and the bind success cast them. The row's
     * add button binds its device.
     */
    private Viewable convertDevice(Device device) {
        AddDeviceItem1 item = new AddDeviceItem1(device.getDeviceName(), AddDeviceItem1.ADD_STATUS_ENABLE);
        item.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked row's position is found by looking up the view's tag in the adapter
                // data. onItemClick passes that position on to doBindDevice.
                onItemClick(v, mRecyclerAdapter.getData().indexOf(v.getTag()));
            }
        });
        return item;
    }

    @Override
    protected void doUpgrade(int index) {
    }

    @Override
    protected void doBindDevice(int index) {
        // Row positions equal mDevices indexes because filterDevices fills both lists in the same
        // order.
        bindDevice(mDevices.get(index));
    }

    /**
     * Do the device binding operation and set the loading view when is loading.
     * @param device the device to bind.
     */
    private void bindDevice(final Device device) {

        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return device.bindToBaseNasJni(mBase);

            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                // Type 1 restores the row to the enabled add status and shows the bind-failed
                // text.
                bindFail(1, mDevices.indexOf(device));
            }
        }, BC_CMD_E.E_BC_CMD_NAS_BIND, new ICallbackDelegate() {
            @Override
            public void successCallback(Object caller, int requestId) {
                changed = true;
                // changed is set on every success. The row moves to add status 2 only when the
                // caller is the camera that was bound and it is still listed.
                if (caller == device) {
                    int deviceIndex = mDevices.indexOf(device);
                    if (deviceIndex >= 0) {
                        AddDeviceItem1 item = (AddDeviceItem1) mRecyclerAdapter
                                .getData().get(deviceIndex);
                        item.setAddStatus(AddDeviceItem1.ADD_STATUS_ADDED);
                        mRecyclerAdapter.setItem(deviceIndex, item);
                    }
                }
            }

            @Override
            public void failCallback(Object caller, int error) {
                // Failures look the row up by the caller. A caller not in mDevices, such as after
                // a reload, gives -1 and leaves the rows untouched.
                int deviceIndex = mDevices.indexOf(caller);
                if (deviceIndex >= 0) {
                    bindFail(1, deviceIndex);
                }
            }

            @Override
            public void timeoutCallback(Object caller, int requestId) {
                int deviceIndex = mDevices.indexOf(caller);
                if (deviceIndex >= 0) {
                    bindFail(1, deviceIndex);
                }
            }
        });

        // The row shows progress only after the command is posted. indexOf resolves the device's
        // position at this point rather than reusing the click index.
        bindLoading(mDevices.indexOf(device));
    }
}
