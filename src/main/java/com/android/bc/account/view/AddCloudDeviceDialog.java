/*
 * Lists the user's devices that can use cloud storage and lets the user attach them to the
 * account's cloud plan. Each time the dialog gains focus it rebuilds the list: it waits for
 * pending cloud-firmware checks, fetches the storage plan to count free seats, then queries the
 * account's bound devices and filters the global device list into mDevices and adapter items built
 * in the same order. A tapped device is sent to an upgrade prompt, to adding an already-bound
 * device to the plan, or to a server authorization followed by a device bind. Results change item
 * status and use up seats, and all callbacks check mVisible before touching the UI.
 */
package com.android.bc.account.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.android.bc.CloudStorage.bean.CommonMessageBean;
import com.android.bc.R;
import com.android.bc.URLRequest.VideoCloud.AddDeviceToCloudPlanRequest;
import com.android.bc.URLRequest.account.DeviceAuthRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.deviceList.bean.AddDeviceItem1;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.CloudUpdateDeviceActivity;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCloudDeviceDialog extends BaseBindDeviceDialog implements View.OnClickListener
{
    /**
     * Holds the most recent add-to-plan server request, created only after the device accepts its
     * cloud config.
     */
    private AddDeviceToCloudPlanRequest mAddDeviceToCloudPlanRequest;
    /**
     * Queries the account's bound device list for getListItems; its callback is removed in onStop.
     */
    private BindDeviceListManager mBindDeviceListManager = new BindDeviceListManager();
    /**
     * Last plan response; getListItems reads its device list to leave out devices already in the
     * plan.
     */
    private UserStoragePlanRequest.Bean mPlanBean;
    private DeviceAuthRequest deviceAuthRequest;
    /**
     * Number of devices whose cloud-firmware check is still pending; refreshUi sets it,
     * upgradeDelegate counts it down, and the plan request is sent when it reaches zero.
     */
    private int UnhandledUpgradeQuery;

    public AddCloudDeviceDialog(Context context)
    {
        super(context);
    }

    /**
     * The positive button opens the upgrade flow for the device at the same index in mDevices, and
     * the negative button only dismisses.
     */
    @Override
    protected void doUpgrade(final int index)
    {
        String msg = Utility.getResString(R.string.common_new_firmware_update_warning);
        new BCDialogBuilder(getContext())
                .setTitle(R.string.upgrade_to_support_cloud_title)
                .setMessage(msg)
                .setPositiveButton(R.string.common_view_upgrade_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        goToUpgradeDevice(index);
                    }
                })
                .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Regaining focus reloads the whole list, because an upgrade or bind may have changed device
     * state meanwhile; losing focus shows the loading view.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            refreshUi();
        } else {
            mLoadDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The index points into mDevices, which getListItems builds in the same order as the adapter
     * items.
     */
    @Override
    protected void doBindDevice(int index)
    {
        bindDevice(mDevices.get(index));
    }

    /**
     * The bounds check skips an index left over from a list that has since been rebuilt. The
     * device and its first unsorted channel are stored globally before the upgrade screen is
     * opened.
     */
    private void goToUpgradeDevice(int index)
    {
        if (index < mDevices.size())
        {
            Device device = mDevices.get(index);
            GlobalAppManager.getInstance().setEditDevice(device);
            GlobalAppManager.getInstance().setEditChannel(device.getChannelAtIndexUnsorted(0));
            Channel mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
            // For a low-power channel only an information dialog is shown, and the upgrade screen
            // is not started.
            if (mChannel != null && mChannel.mIsLowPower)
            {
                new BCDialogBuilder(getContext())
                        .setTitle(R.string.update_config_page_low_battery_upgrade_dialog_title)
                        .setMessage(R.string.update_config_page_low_battery_upgrade_dialog_message)
                        .setPositiveButton(R.string.common_dialog_ok_button, null)
                        .create().show();
            }
            else
            {
                getContext().startActivity(new Intent(getContext(), CloudUpdateDeviceActivity.class));
            }
        }
    }

    /**
     * Handles the result of the bind-account device command started in bindDevice; failure and
     * timeout both mark the item failed with type 1.
     */
    private ICallbackDelegate mBindDeviceCallback = new ICallbackDelegate()
    {
        @Override
        public void successCallback(Object jniCall, int result)
        {
            if (mVisible)
            {
                changed = true;
                if (jniCall instanceof Device)
                {
                    Device device = (Device) jniCall;
                    // A refresh may have removed the device while the command ran; then no item is
                    // updated, but the binding is still recorded locally.
                    int index = mDevices.indexOf(device);
                    if (index >= 0)
                    {
                        onBindSuccess(index);
                    }
                    // mark the device as bound to the account
                    device.setIsBindToAccountDb(true);
                    BindDeviceListManager.updateStateOfBindOnSp(device, true);
                    // Queued on the device's own command path, so the cloud account is read after
                    // the bind has been recorded.
                    device.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            device.getCloudAccountJni();
                        }
                    });
                }
            }
        }

        @Override
        public void failCallback(Object jniCall, int result)
        {
            if (mVisible)
            {
                int index = mDevices.indexOf(jniCall);
                if (index >= 0) {
                    bindFail(1, index);
                }
            }
        }

        @Override
        public void timeoutCallback(Object jniCall, int result)
        {
            if (mVisible)
            {
                int index = mDevices.indexOf(jniCall);
                if (index >= 0) {
                    bindFail(1, index);
                }
            }
        }

    };

    /**
     * Used for devices already bound to the account. It first sets the device's cloud config, and
     * only on success asks the server to add the device's uid to the plan. A response that parses
     * and reports success marks the item added; anything else takes the onReject path and marks it
     * failed.
     */
    private void addDeviceToPlan(final Device device)
    {
        final int index = mDevices.indexOf(device);
        if (index >= 0)
        {
            device.postAsync(new Device.DeviceCommand() {

				@Override
				public int sendCommand() {
					// A one-element stream array holding 2 is passed with the flag true.
					int[] streams = new int[1];
                    streams[0] = 2;
                    return device.setCloudCfgJni(streams, true);
				}

				@Override
				public void onFail(BC_DEVICE_STATE_E errorType, int error) {
					if (mVisible) {
			    		bindFail(1, mDevices.indexOf(device));
			    	}
				}
			}, BC_CMD_E.E_BC_CMD_SET_CLOUD_CFG, new ICallbackDelegate()
            {
                @Override
                public void successCallback(Object jniCall, int result)
                {
                    mAddDeviceToCloudPlanRequest = new AddDeviceToCloudPlanRequest(device.getDeviceUid(), new BaseRequest.Delegate()
                    {
                        @Override
                        public void onConfirm(String resultString)
                        {
                            if (mVisible)
                            {
                                // A parse error leaves bean null, so a malformed response is
                                // handled like a rejection.
                                CommonMessageBean bean = null;
                                try
                                {
                                    bean = new Gson().fromJson(resultString, CommonMessageBean.class);
                                }
                                catch (JsonParseException e)
                                {
                                    e.printStackTrace();
                                }
                                if (bean != null && bean.isSuccess())
                                {
                                    changed = true;
                                    // The index is looked up again because the list may have been
                                    // rebuilt while the request was in flight.
                                    int currentIndex = mDevices.indexOf(device);
                                    if (currentIndex >= 0)
                                    {
                                        onBindSuccess(currentIndex);
                                    }
                                }
                                else
                                {
                                    onReject(-1, "");
                                }
                            }
                        }

                        @Override
                        public void onReject(int code, String msg)
                        {
                            if (mVisible)
                            {
                                bindFail(1, mDevices.indexOf(device));
                            }
                        }
                    });
                    mAddDeviceToCloudPlanRequest.sendRequestAsync();
                }

                @Override
                public void failCallback(Object jniCall, int result)
                {
                    if (mVisible)
                    {
                        bindFail(1, mDevices.indexOf(device));
                    }
                }

                @Override
                public void timeoutCallback(Object jniCall, int result)
                {
                    if (mVisible)
                    {
                        bindFail(1, mDevices.indexOf(device));
                    }
                }
            });
            // The item shows loading as soon as the command is queued, and the callbacks above
            // replace that state later.
            bindLoading(mDevices.indexOf(device));
        }
    }

    /**
     * Marks the item added and uses one seat. With mSeatsLeft at 1 it drops to 0, every other item
     * is disabled and the whole list is redrawn, which also shows this item's new status;
     * otherwise only this item is redrawn.
     */
    private void onBindSuccess(int index) {
        AddDeviceItem1 item = (AddDeviceItem1) mRecyclerAdapter.getData().get(index);
        item.setAddStatus(AddDeviceItem1.ADD_STATUS_ADDED);
        if (--mSeatsLeft == 0) {
            disableOtherItems(index);
        } else {
            mRecyclerAdapter.setItem(index, item);
        }
    }

    /**
     * The checks run in order. A listed model that can be upgraded goes to the upgrade prompt even
     * if it already supports cloud. A device bound to the account and present in the account list
     * goes straight to the plan. A non-cloud device that can be upgraded is upgraded. Every other
     * device goes through server authorization and a device bind.
     */
    private void bindDevice(final Device device)
    {
        String model = device.getModel();
        boolean isSupportUpgrade = "E1-Zoom".equalsIgnoreCase(model) ||
                "E1 Zoom".equalsIgnoreCase(model) ||
                "E1-Pro".equalsIgnoreCase(model) ||
                "E1 Pro".equalsIgnoreCase(model) ||
                "E1".equalsIgnoreCase(model);
        if (isSupportUpgrade && device.getIsCanUpdateToSupportCloud())
        {
            doUpgrade(mDevices.indexOf(device));
        }
        else if (device.getIsBindToAccountDb() && BindDeviceListManager.isAccountBoundListContainDevice(device.getDeviceUidUpperCase()))
        {
            addDeviceToPlan(device);
        }
        else if (!device.getIsSupportCloud() && device.getIsCanUpdateToSupportCloud())
        {
            doUpgrade(mDevices.indexOf(device));
        }
        else
        {
        	// The server returns an authorization code, the device binds with it through
        	// bindAccountJni with a timeout argument of 30, and mBindDeviceCallback handles the
        	// result.
        	deviceAuthRequest = new DeviceAuthRequest(device.getDeviceUid(), new BaseRequest.Delegate() {
				
				@Override
				public void onReject(int code, String msg) {
                    if (mVisible)
                    {
                        Log.d(getClass().getName(), "fortest (onReject) --- code = " + code
                                + device.getIsBindToAccountDb());

                        // Only rejection code 12306 shows a dialog, chosen by the local bound
                        // flag; every rejection then marks the item failed with type 3.
                        if (12306 == code)
                        {
                            if (device != null && device.getIsBindToAccountDb())
                            {
                                showHasBeenBoundByOthersDialog();
                            }
                            else
                            {
                                showContactCustomerServiceDialog();
                            }
                        }

                        bindFail(3, mDevices.indexOf(device));
                    }
				}
				
				@Override
				public void onConfirm(String resultString) {
					if (mVisible) {
	        			try {
							JSONObject obj = new JSONObject(resultString);
							// A response without a "code" key throws JSONException, which is
							// caught below and marks the item failed with type 1.
							final String authString = obj.getString("code");
							device.postAsync(new Device.DeviceCommand() {
								
								@Override
								public int sendCommand() {
									return device.bindAccountJni(authString);
								}

								@Override
								public void onFail(BC_DEVICE_STATE_E errorType, int error) {
									if (mVisible) {
							    		bindFail(1, mDevices.indexOf(device));
							    	}
								}
							}, BC_CMD_E.E_BC_CMD_BIND_CLOUD, mBindDeviceCallback, 30);
						} catch (JSONException e) {
							e.printStackTrace();
							bindFail(1, mDevices.indexOf(device));
						}
	        		}

				}
			});
            deviceAuthRequest.sendRequestAsync();
            bindLoading(mDevices.indexOf(device));
        }
    }

    /**
     * Both message dialogs are posted through runOnUiThread, so they are built on the UIHandler's
     * thread and not inside the request callback.
     */
    private void showHasBeenBoundByOthersDialog()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog mDeleteDialog = new BCDialogBuilder(AddCloudDeviceDialog.this.getContext())
                        .setMessage(R.string.cloud_store_settings_page_bind_by_others)
                        .setPositiveButton(R.string.common_dialog_ok_button, null)
                        .create();
                mDeleteDialog.show();
            }
        });
    }

    private void runOnUiThread(Runnable run)
    {
        UIHandler.getInstance().post(run);
    }

    private void showContactCustomerServiceDialog()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog mDeleteDialog = new BCDialogBuilder(AddCloudDeviceDialog.this.getContext())
                        .setMessage(R.string.cloud_store_settings_page_bind_error)
                        .setPositiveButton(R.string.common_dialog_ok_button,null)
                        .create();
                mDeleteDialog.show();
            }
        });
    }

    /**
     * Clears the list and counts devices that may support cloud, don't support it yet, and have
     * the new-cloud-firmware flag set. If there are any, the plan request waits for their
     * GET_HAS_NEW_CLOUD_FW results; otherwise it is sent at once.
     */
    @Override
    protected void refreshUi() {
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading(R.string.common_loading_info);
        mRecyclerAdapter.loadData(null);
        mDevices.clear();
        List<Device> devices = GlobalAppManager.getInstance().getDeviceList();
        UnhandledUpgradeQuery = 0;
        for (int i = 0; i < devices.size(); i ++)
        {
            Device device = devices.get(i);
            if (device.isMaySupportCloudFunctionDevice() && !device.getIsSupportCloud() && device.getNewCloudFw())
            {
                UnhandledUpgradeQuery ++;
            }
        }
        if (UnhandledUpgradeQuery > 0)
        {
            UIHandler.getInstance().addCallbackToAll(BC_CMD_E.GET_HAS_NEW_CLOUD_FW, upgradeDelegate);
        }
        else
        {
            sendUserStoragePlanRequest();
        }
    }

    /**
     * Free seats are the plan's device quantity minus the devices already in it: a quantity of 5
     * with 3 devices leaves 2, which is shown in the header before the list loads. A rejection
     * shows the failed state, and no list is loaded.
     */
    private void sendUserStoragePlanRequest()
    {
        UserStoragePlanRequest request = new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
            @Override
            public void onConfirm(UserStoragePlanRequest.Bean planBean) {
                mPlanBean = planBean;
                mSeatsLeft = planBean.getDeviceQuantity() - planBean.getDevices().size();
                mTvSeats.setText(String.format(Utility.getResString(R.string.cloud_settings_bind_devices_page_choose_cameras), mSeatsLeft));
                mTvSeats.setVisibility(View.VISIBLE);
                getListItems();
            }

            @Override
            public void onReject(int code, String msg) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });
        request.sendRequestAsync();
    }

    /**
     * Left empty, so this dialog does nothing when the base class sets refresh-on-back.
     */
    @Override
    protected void setWillRefreshOnBack(boolean willRefreshOnBack) {

    }

    /**
     * Each success counts down UnhandledUpgradeQuery and sends the plan request when it reaches
     * zero; a failure or timeout sends the plan request at once without counting down.
     */
    private ICallbackDelegate upgradeDelegate = new ICallbackDelegate()
    {
        @Override
        public void successCallback(Object jniCall, int result)
        {
            UnhandledUpgradeQuery --;
            if (UnhandledUpgradeQuery == 0)
            {
                sendUserStoragePlanRequest();
            }
        }

        @Override
        public void failCallback(Object jniCall, int result)
        {
            sendUserStoragePlanRequest();
        }

        @Override
        public void timeoutCallback(Object jniCall, int result)
        {
            sendUserStoragePlanRequest();
        }
    };

    /**
     * Removes the bind-list callback and the upgrade delegate so results that arrive late do not
     * reach a stopped dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mBindDeviceListManager != null) {
            mBindDeviceListManager.removeCallback();
            UIHandler.getInstance().removeCallbackToAll(upgradeDelegate);
        }
    }

    /**
     * Keeps devices that support cloud or can be upgraded to it. If the account list is empty, all
     * of them are kept. Otherwise a device is left out only when some entry matches its uid with
     * status "associated", the device's DB record is cloud-bound, and the plan already lists the
     * uid.
     */
    private void getListItems() {
        mBindDeviceListManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
            @Override
            public void onSuccess(List<UserDeviceListItemInfo> userDeviceList) {
                List<Device> devices = GlobalAppManager.getInstance().getDeviceList();
                List<Viewable> viewables = new ArrayList<>();
                mDevices.clear();
                for (Device device : devices) {
                    if (device.getIsSupportCloud() || device.getIsCanUpdateToSupportCloud()) {
                        if (userDeviceList.isEmpty()) {
                            mDevices.add(device);
                            viewables.add(convertDevice(device));
                        } else {
                            // A device is added only when the loop reaches the last entry without
                            // a break. With 3 entries, a match at i = 1 breaks and the device is
                            // skipped; with no match, the device is added at i = 2.
                            for (int i = 0; i < userDeviceList.size(); i++) {
                                UserDeviceListItemInfo nextObj = userDeviceList.get(i);
                                if (nextObj.uid.equals(device.getDeviceUidUpperCase())
                                        && "associated".equals(nextObj.status)
                                        && device.getDBDeviceInfo().getIsCloudBind()
                                        && mPlanBean != null
                                        && mPlanBean.getDevices() != null
                                        && mPlanBean.getDevices().contains(device.getDeviceUidUpperCase())) {
                                    break;
                                }
                                if (i == userDeviceList.size() - 1) {
                                    mDevices.add(device);
                                    viewables.add(convertDevice(device));
                                }
                            }
                        }
                    }
                }
                // When no device qualifies, the ll_container view is shown instead of loading an
                // empty list.
                if (!viewables.isEmpty()) {
                    mRecyclerAdapter.loadData(viewables);
                } else {
                    findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
                }
                mLoadDataView.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(int code, String msg) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });
    }

    /**
     * Uses the same conditions as the upgrade branches of bindDevice, so an item marked as upgrade
     * leads to the upgrade prompt when tapped. The listener is this dialog, so taps reach onClick.
     */
    private Viewable convertDevice(Device device) {
        int addStatus = AddDeviceItem1.ADD_STATUS_ENABLE;
        String model = device.getModel();
        boolean isSupportUpgrade = "E1-Zoom".equalsIgnoreCase(model) ||
                "E1 Zoom".equalsIgnoreCase(model) ||
                "E1-Pro".equalsIgnoreCase(model) ||
                "E1 Pro".equalsIgnoreCase(model) ||
                "E1".equalsIgnoreCase(model);
        if ((isSupportUpgrade && device.getIsCanUpdateToSupportCloud())
                || !device.getIsSupportCloud() && device.getIsCanUpdateToSupportCloud()) {
            addStatus = AddDeviceItem1.ADD_STATUS_UPGADE;
        }
        AddDeviceItem1 item = new AddDeviceItem1(device.getDeviceName(), addStatus);
        item.setListener(this);
        return item;
    }

    /**
     * The item at position keeps its status; every other item is disabled, and the list is redrawn
     * once at the end.
     */
    private void disableOtherItems(int position) {
        int itemCount = mRecyclerAdapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (i != position) {
                AddDeviceItem1 item = (AddDeviceItem1) mRecyclerAdapter.getData().get(i);
                item.setAddStatus(AddDeviceItem1.ADD_STATUS_DISABLE);
            }
        }
        mRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * The item is found through the view's tag, and its adapter index also indexes mDevices
     * because both lists are built in the same order.
     */
    @Override
    public void onClick(View v) {
        AddDeviceItem1 item = (AddDeviceItem1) v.getTag();
        int index = mRecyclerAdapter.getData().indexOf(item);
        onItemClick(v, index);
    }
}
