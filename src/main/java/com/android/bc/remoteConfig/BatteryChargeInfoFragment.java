/*
 * Shows the selected channel's battery readings as read-only rows. On entering the page, getData
 * posts work to the device and requests battery info through JNI. It then registers one reusable
 * callback with UIHandler, keyed by the command and channel. On success the callback fills the
 * rows from the current global channel's BatteryInfo and sets the load mode to success. When the
 * page is shown again, it redraws cached data if the edit channel is unchanged, or switches
 * channel and reloads. The navigation bar's channel button opens RemoteChannelSelFragment.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryInfo;

public class BatteryChargeInfoFragment extends BaseRemoteLoadFragment {
    private RemoteItemLayout mVoltageItem;
    private RemoteItemLayout mCurrentItem;
    private RemoteItemLayout mTemperatureItem;
    private RemoteItemLayout mBatteryPercentItem;
    private RemoteItemLayout mLowPowerFlagItem;
    private RemoteItemLayout mChargeStatusItem;
    private RemoteItemLayout mAdapterStatusItem;

    /**
     * Created lazily once and reused, so removeCallbacksOnDestroy can unregister the same instance
     * that was added.
     */
    private ICallbackDelegate mGetDataCallback;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        // Only the transition to visible, such as returning from the channel sub-page, triggers
        // work here.
        if (hidden == false) {

            // This is a reference comparison. The same object means the channel is unchanged, so
            // cached data is just redrawn. A different object means another channel was picked, so
            // the fields, the subtitle and the data are all refreshed.
            if (getGlobalEditChannel() == mEditChannel) {
                refreshDataAndItems();
            } else {
                mEditChannel = getGlobalEditChannel();
                mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
                refreshSelectChannelText();

                callGetDataOnEnterPage();
            }
        }

        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.battery_charge_info_layout;
    }

    @Override
    protected void findContainerChildViews() {
        mVoltageItem = (RemoteItemLayout) getView().findViewById(R.id.voltage_item);
        mCurrentItem = (RemoteItemLayout) getView().findViewById(R.id.current_item);
        mTemperatureItem = (RemoteItemLayout) getView().findViewById(R.id.temperature_item);
        mBatteryPercentItem = (RemoteItemLayout) getView().findViewById(R.id.percent_item);
        mLowPowerFlagItem = (RemoteItemLayout) getView().findViewById(R.id.low_power_item);
        mChargeStatusItem = (RemoteItemLayout) getView().findViewById(R.id.charge_item);
        mAdapterStatusItem = (RemoteItemLayout) getView().findViewById(R.id.adapter_item);

        // The channel selector and subtitle are set once, while the container views are bound.
        showChannelSelectViewIfNeeded();
        refreshSelectChannelText();
    }

    @Override
    protected int getTitleTextRes() {
        return 0;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        getData();
    }

    @Override
    protected void refreshDataAndItems() {

        // Data callbacks can arrive after the fragment is detached. Without this guard the row
        // views would be updated on a page that is no longer attached.
        if (!isAdded()) {
            return;
        }

        // Reads the current global channel from GlobalAppManager at call time, not the
        // mSelGlobalChannel field.
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        BatteryInfo batteryChargeInfo = channel.getBatteryInfo();
        // With no data yet, the rows keep their previous contents and only an error is logged.
        if (batteryChargeInfo == null) {
            Log.e(this.getClass().getName(), "(refreshDataAndItems) --- batteryChargeInfo is null");
            return;
        }

        // diver modes: 0 = top, 1 = center, 2 = bottom
        mVoltageItem.setSysInfoModeWithParams("Voltage", batteryChargeInfo.iVoltage + "mV");
        // The first row gets the top divider mode, the middle rows centre and the last row bottom,
        // so the seven rows render as one group.
        mVoltageItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_TOP);
        // Units are appended as text, so an iVoltage of 3700 shows "3700mV" and an iCurrent of 120
        // shows "120mA".
        mCurrentItem.setSysInfoModeWithParams("Current", batteryChargeInfo.iCurrent + "mA");
        mCurrentItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);
        // Temperature and percent are shown as raw numbers with no unit suffix.
        mTemperatureItem.setSysInfoModeWithParams(
                "Temperature", batteryChargeInfo.iTemperature + "");
        mTemperatureItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);
        mBatteryPercentItem.setSysInfoModeWithParams(
                "Percent", batteryChargeInfo.iBatteryPercent + "");
        mBatteryPercentItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);
        String isLowPower =
                batteryChargeInfo.iLowPowerFlag == 0 ? "No" : "Yes";
        mLowPowerFlagItem.setSysInfoModeWithParams("Low power", isLowPower);
        mLowPowerFlagItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);
        String chargeStatusString = "";
        // Codes 0, 1 and 2 map to labels; any other value leaves the row text empty.
        if (batteryChargeInfo.eChargeStatus == 0) {
            chargeStatusString = "None";
        } else if (batteryChargeInfo.eChargeStatus == 1) {
            chargeStatusString = "Charging";
        } else if (batteryChargeInfo.eChargeStatus == 2) {
            chargeStatusString = "Complete";
        }
        mChargeStatusItem.setSysInfoModeWithParams("Charge status", chargeStatusString);
        mChargeStatusItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);
        String adapterStatusString = "";
        // Codes 0, 1 and 2 map to labels here too; any other value shows an empty string.
        if (batteryChargeInfo.eAdapterStatus == 0) {
            adapterStatusString = "None";
        } else if (batteryChargeInfo.eAdapterStatus == 1) {
            adapterStatusString = "Adapter";
        } else if (batteryChargeInfo.eAdapterStatus == 2) {
            adapterStatusString = "Solar panels";
        }
        mAdapterStatusItem.setSysInfoModeWithParams("Adapter status", adapterStatusString);
        mAdapterStatusItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_BOTTOM);
    }

    @Override
    protected void setListener() {
        super.setListener();

        mBCNavigationBar.setChannelSelectClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each click creates a new selector fragment. When it closes,
                        // onFragmentHiddenChanged detects the newly chosen edit channel.
                        RemoteChannelSelFragment channelSelFragment =
                                new RemoteChannelSelFragment();
                        goToSubFragment(channelSelFragment);
                    }
                });
    }

    @Override
    protected void onTitleRightButtonClick() {}

    @Override
    protected void removeCallbacksOnDestroy() {
        // Unregisters the data callback under the selected channel so it cannot update the page
        // after destruction. The global edit channel is then reset to the first channel.
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetDataCallback);
        setFirstChannelAsEditChannel();
    }

    private void getData() {
        // load modes: 0 = loading, 1 = success, -1 = failed
        setLoadMode(0);
        // The same command value keys the callback registration below.
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_BATTERY_INFO;
        // The request runs on whatever the device's post executes on, not on the caller's thread.
        mSelGlobalDevice.post(
                new Runnable() {
                    @Override
                    public void run() {
                        int ret;
                        // Nothing further is requested unless the device opens successfully.
                        if (openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                            ret = mSelGlobalChannel.getBatteryInfoCfgJni();
                            // A nonzero return means the request failed at once. No callback is
                            // registered and the page shows the failed state.
                            if (ret != 0) {
                                setLoadMode(-1);
                            } else {
                                if (mGetDataCallback == null) {
                                    mGetDataCallback =
                                            new ICallbackDelegate() {
                                                @Override
                                                public void successCallback(
                                                        Object callbackObj, int paramsType) {
                                                    refreshDataAndItems();
                                                    setLoadMode(1);
                                                }

                                                @Override
                                                public void failCallback(
                                                        Object callbackObj, int paramsType) {
                                                    setLoadMode(-1);
                                                }

                                                @Override
                                                public void timeoutCallback(
                                                        Object callbackObj, int paramsType) {
                                                    setLoadMode(-1);
                                                }
                                            };
                                }
                                // The callback is registered only after a successful request. Both
                                // failure and timeout end in the failed load mode.
                                UIHandler.getInstance()
                                        .addCallback(bcCmdE, mSelGlobalChannel, mGetDataCallback);
                            }
                        }
                    }
                });
    }
}
