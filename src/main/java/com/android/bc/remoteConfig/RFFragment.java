/*
 * Shows RF alarm settings for the globally selected device: an enable toggle, a schedule entry, a
 * sensitivity entry and a description text. Each time the fragment becomes visible it requests the
 * config for RF id 0 on the device thread. On success it copies a clone of the device's RF
 * detector into the edit device, seeds mIsUiOn from it and re-renders. A toggle click sets mIsUiOn
 * and sends the full RF config with only the enable flag changed. Success updates the cached
 * detector, the stored device info and the database; every failure path resets mIsUiOn from the
 * cached detector through showFailed or an equivalent block.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteSubItemView;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.OutputSchedule.PirNewScheduleFragment;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.util.Utility;

@SuppressWarnings("all")
public class RFFragment extends BaseRemoteLoadFragment {
    private static final String TAG = "RFFragment";

    private RemoteToggleView mEnableRFItem;
    private RemoteSubItemView mScheduleItem;
    private RemoteSubItemView mSensitivityValueItem;
    private TextView mRfDescriptionTv;

    private BaseSaveCallback mSetRfCallback;
    private ICallbackDelegate mRfGetCallback;

    /**
     * Drives the toggle state and whether the schedule and sensitivity rows are shown. It is set
     * from fetched data, changed on each click and reset from the cache on failure.
     */
    private boolean mIsUiOn;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_rf_fragment_layout;
    }

    @Override
    protected void findContainerChildViews() {
        mEnableRFItem = (RemoteToggleView) getView().findViewById(R.id.enable_rf_item);
        mScheduleItem = (RemoteSubItemView) getView().findViewById(R.id.rf_schedule_item);
        mSensitivityValueItem = (RemoteSubItemView) getView().findViewById(R.id.sensitivity_value_item);
        mRfDescriptionTv = (TextView) getView().findViewById(R.id.rf_description_tv);
        // The save button is hidden because a toggle change is sent as soon as it is clicked.
        mBCNavigationBar.hideSaveButton();
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_page_alarm_section_rf_settings_item_label;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Always fetches RF id 0.
        getRFData(0);
    }

    @Override
    protected void onFragmentVisible() {
        // Data is refetched each time the page becomes visible, including on return from the
        // schedule or sensitivity sub-pages.
        callGetDataOnEnterPage();
        super.onFragmentVisible();
    }


    @Override
    protected void refreshDataAndItems() {
        // This method is also reached from device callbacks and posted runnables, which can run
        // when the fragment is no longer attached.
        if (!isAdded()) {
            return;
        }
        if (mSelGlobalDevice == null) {
            Log.e(TAG, "(refreshDataAndItems) --- null == mSelGlobalDevice");
        } else {
            RFDetector rfDetector = mSelGlobalDevice.getRFDetector();

            // Rows are filled only when the SDK reports at most one RF. With more than one,
            // nothing on the page is updated.
            if (mSelGlobalDevice.getRfNumbersFromSDK() <= 1) {
                mEnableRFItem.setVisibility(View.VISIBLE);
                mEnableRFItem.setData(
                        R.string.remote_config_page_alarm_section_rf_settings_item_label,
                        mIsUiOn,
                        true);
                boolean isSupportEmailTask = mSelGlobalDevice.isSupportEmailTask();
                boolean isSupportAlarmSound;
                // With no selected channel, the description without siren is used.
                if (mSelGlobalChannel == null) {
                    isSupportAlarmSound = false;
                } else {
                    isSupportAlarmSound = mSelGlobalChannel.isSupportAudioAlarmToggle() ||
                            mSelGlobalChannel.getIsSupportCustomRingtone();
                }

                if (isSupportAlarmSound) {
                    mRfDescriptionTv.setText(R.string.remote_config_pir_settings_describe_with_siren);
                } else {
                    mRfDescriptionTv.setText(R.string.remote_config_pir_settings_describe_no_siren);
                }

                // The schedule and sensitivity rows appear only when the device lacks email-task
                // support and the UI state is on. Turning the toggle off hides both rows.
                if (!isSupportEmailTask && mIsUiOn) {
                    mScheduleItem.setData(
                            R.string.common_schedule_page_title,
                            "",
                            !rfDetector.isSupportSensitivity());

                    mScheduleItem.setVisibility(View.VISIBLE);
                    if (rfDetector.isSupportSensitivity()) {
                        mSensitivityValueItem.setVisibility(View.VISIBLE);
                        // For RF version 4 the stored sensitivity is inverted for display as 101
                        // minus the value. A stored 20 shows 81 and the high label, a stored 100
                        // shows 1 and the low label. Other versions show no value text.
                        mSensitivityValueItem.setData(
                                R.string.device_pir_settings_sensitivity_settings_item,
                                mSelGlobalDevice.getRfVersion() == 4 ?
                                        (getValueTv(100 - rfDetector.getSensitivityValue() + 1)) : "",
                                true);
                    } else {
                        mSensitivityValueItem.setVisibility(View.GONE);
                    }
                } else {
                    mScheduleItem.setVisibility(View.GONE);
                    mSensitivityValueItem.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Picks the label by range, then formats it with the number as a string. Below 33 gives low
     * and above 66 gives high. Anything from 33 to 66 gives mid, so 33 and 66 are mid.
     */
    private String getValueTv(int progress) {
        String mid = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid);
        String high = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high);
        String low = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low);

        String format;
        if (progress < 33) {
            format = low;
        } else if (progress > 66) {
            format = high;
        } else {
            format = mid;
        }
        return String.format(format, progress + "");
    }

    @Override
    public String getModuleName() {
        return "RemoteConfig    ";
    }

    @Override
    protected void onTitleRightButtonClick() {
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Unregisters both callbacks from the device so they do not run after destruction.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mRfGetCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSetRfCallback);
    }

    /**
     * Enters loading mode and runs the request on the device's thread. With no selected device
     * nothing happens, not even the loading mode.
     */
    private void getRFData(final int rfID) {
        if (mSelGlobalDevice != null) {
            setLoadMode(0);
            final BC_CMD_E getCmdE = BC_CMD_E.E_BC_CMD_GET_RF_CFG;
            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    // If this returns false, no request is sent and no load mode is set here.
                    if (openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                        int ret = mSelGlobalDevice.remoteGetRfAlarmCfgJni(rfID);
                        // A failure that will produce no callback switches to the error mode at
                        // once. Otherwise the callback is registered for GET_RF_CFG on this
                        // device.
                        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                            setLoadMode(-1);
                        } else {
                            // Created once and reused for later fetches, such as each time the
                            // page becomes visible.
                            if (mRfGetCallback == null) {
                                mRfGetCallback = new ICallbackDelegate() {
                                    @Override
                                    public void successCallback(Object callbackObj, int ret) {
                                        // The edit device receives a clone of the cached detector,
                                        // and the UI state is seeded from its enable flag.
                                        RFDetector updateData = (RFDetector) mSelGlobalDevice.getRFDetector().clone();
                                        mEditDevice.setRFDetector(updateData);
                                        mIsUiOn = updateData.getIsEnable();
                                        refreshDataAndItems();
                                        setLoadMode(1);
                                    }

                                    @Override
                                    public void failCallback(Object callbackObj, int ret) {
                                        setLoadMode(-1);
                                    }

                                    @Override
                                    public void timeoutCallback(Object callbackObj, int ret) {
                                        setLoadMode(-1);
                                    }
                                };
                            }
                            UIHandler.getInstance().addCallback(getCmdE, mSelGlobalDevice,
                                    mRfGetCallback);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void setListener() {
        super.setListener();

        mEnableRFItem.setOnToggleItemClickListener(new RemoteToggleView.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                // The UI state changes before the device answers. setRfInfo's failure paths
                // restore it from the cache.
                mIsUiOn = isToggleOnAfterClick;

                if (isToggleOnAfterClick) {
                    reportEvent("remoteAlarmEnable");
                } else {
                    reportEvent("remoteAlarmDisable");
                }

                setRfInfo(isToggleOnAfterClick);
            }
        });

        mScheduleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteAlarmSchedule");
                PirNewScheduleFragment rfFragment = new PirNewScheduleFragment();
                goToSubFragment(rfFragment);
            }
        });

        mSensitivityValueItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteAlarmSensitivity");
                // Version 4 opens the numeric value page, and other versions open the mode page,
                // matching the value text that only version 4 shows.
                if (mSelGlobalDevice.getRfVersion() == 4) {
                    PirSensitivityValueAdjustFragment value = new PirSensitivityValueAdjustFragment();
                    goToSubFragment(value);
                } else {
                    goToSubFragment(new PirSensitivityModeFragment());
                }
            }
        });
    }

    /**
     * Sends the RF config with the enable flag set to isOn. A missing device only logs, and a user
     * without admin permission only gets a toast. Otherwise nav progress is shown and the request
     * runs on the device's thread.
     */
    public void setRfInfo(final boolean isOn) {
        if (mSelGlobalDevice == null) {
            Log.e(TAG, " null == mSelGlobalDevice");
        } else if (!mSelGlobalDevice.getHasAdminPermission()) {
            BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
        } else {
            final BC_CMD_E setCmdE = BC_CMD_E.E_BC_CMD_SET_RF_CFG;
            setNavProgress(true);
            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    // If the device cannot be opened, the UI state is reset to the cached enable
                    // flag and the page redrawn on the UI thread, so the toggle matches the
                    // device.
                    if (!openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice)) {
                        mIsUiOn = getGlobalSelDevice().getRFDetector().getIsEnable();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshDataAndItems();
                            }
                        });

                    } else {
                        RFDetector tempRfDetector = mSelGlobalDevice.getRFDetector();
                        // Every other field is copied unchanged from the cached detector, so only
                        // the enable flag differs from the last fetched config.
                        int result = mSelGlobalDevice.remoteSetRfAlarmCfgJni(
                                tempRfDetector.isCopyTo(),
                                tempRfDetector.getRfId(),
                                isOn,
                                tempRfDetector.getInvalid(),
                                tempRfDetector.getIsAudioWarning(),
                                tempRfDetector.getIsSendPush(),
                                tempRfDetector.getIsSendEmail(),
                                tempRfDetector.getIsRecord(),
                                tempRfDetector.getTimeTable(),
                                tempRfDetector.getSensitivityMode(),
                                tempRfDetector.getSensitivityValue(),
                                tempRfDetector.isReduceFalseAlarm());

                        if (BC_RSP_CODE.isFailedNoCallback(result)) {
                            showFailed();
                        } else {
                            // Unregisters the callback of any earlier pending set, so only the
                            // latest request's result is applied.
                            if (mSetRfCallback != null) {
                                UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSetRfCallback);
                            }
                            mSetRfCallback = new BaseSaveCallback() {

                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    // On success, the cached detector and the stored device info
                                    // are updated and persisted before progress is cleared and the
                                    // page redrawn.
                                    mSelGlobalDevice.getRFDetector().setIsEnable(isOn);
                                    mSelGlobalDevice.getDBDeviceInfo().setIsRfAlarmOpen(isOn);
                                    GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
                                    setNavProgress(false);
                                    refreshDataAndItems();
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    showFailed();
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    showFailed();
                                }
                            };

                            UIHandler.getInstance().addCallback(setCmdE, mSelGlobalDevice,
                                    mSetRfCallback);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void showFailed() {
        // Resets the UI state to the cached enable flag, which was not changed by the failed
        // request, and redraws on the UI thread before the base failure handling.
        mIsUiOn = getGlobalSelDevice().getRFDetector().getIsEnable();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDataAndItems();
            }
        });

        super.showFailed();
    }
}
