/*
 * Holds the weekly buzzer schedule of the current channel while it is edited, and writes it back
 * to the device. The constructor takes the current device and channel from GlobalAppManager and
 * keeps a clone of the channel's BuzzerTaskInfo as a baseline. getScheduleData hands out the live
 * object, checkDataHaveChanged compares it with the baseline, and restoreData puts a clone of the
 * baseline back. selectMotionType should be called before saveData or convertData, because both
 * read the stored selection to decide which motion bits each hour gets before the schedule is
 * posted.
 */
package com.android.bc.remoteConfig.Model;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.SelectedMotionTypeModel;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionScheduleContract;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BuzzerTaskInfo;

/**
 * @Description :Implementation of remote buzzer schedule business data.
 */
public class RemoteBuzzerScheduleModel implements RemoteNewVersionScheduleContract.Model<BuzzerTaskInfo> {

    /**
     * Built once on the first save and reused after that. It reads mSaveM2PCallback when a reply
     * arrives, so the reply goes to the callback of the latest saveData call.
     */
    private ICallbackDelegate mSaveDataCallback;
    private M2PCallback<Integer> mSaveM2PCallback;
    private Device mDevice;
    private Channel mChannel;
    /**
     * Baseline taken at construction. It stays null when the channel had no buzzer info then,
     * which makes checkDataHaveChanged return false and restoreData set the channel's info to
     * null.
     */
    private BuzzerTaskInfo mOriginBuzzerTaskInfo;
    private SelectedMotionTypeModel mSelectedMotionTypeModel;

    public RemoteBuzzerScheduleModel() {
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mSelectedMotionTypeModel = new SelectedMotionTypeModel();

        if (mDevice != null && mChannel != null && mChannel.getChannelRemoteManager() != null
                && mChannel.getChannelRemoteManager().getBuzzerTaskInfo() != null) {
            // The cast is needed because clone is declared to return Object; the clone, not the
            // live object, is kept as the baseline.
            mOriginBuzzerTaskInfo =
                    (BuzzerTaskInfo) mChannel.getChannelRemoteManager().getBuzzerTaskInfo().clone();
        }
    }

    @Override
    public BuzzerTaskInfo getScheduleData() {
        // Returns the channel's live object, not a copy, so a caller's edits are what saveData
        // sends and what checkDataHaveChanged detects; null if the device, channel or remote
        // manager is missing.
        return (mDevice != null
                && mChannel != null
                && mChannel.getChannelRemoteManager() != null)
                ? mChannel.getChannelRemoteManager().getBuzzerTaskInfo() : null;
    }

    @Override
    public void selectMotionType(boolean isSelectedPeopleType, boolean isSelectVehicleType,
                                 boolean isSelectedFaceType, boolean isSelectedAnimalType,
                                 boolean isSelectedMdType) {
        mSelectedMotionTypeModel.setData(isSelectedPeopleType,
                isSelectVehicleType,
                isSelectedFaceType,
                isSelectedAnimalType,
                isSelectedMdType);
    }

    @Override
    public SelectedMotionTypeModel getSelectMotionInfo() {
        return mSelectedMotionTypeModel;
    }

    @Override
    public boolean checkDataHaveChanged() {
        // Gives false, not an error, when the device, channel, live info or baseline is missing;
        // otherwise the result rests on BuzzerTaskInfo.equals.
        return mDevice != null
                && mChannel != null
                && mChannel.getChannelRemoteManager() != null
                && mChannel.getChannelRemoteManager().getBuzzerTaskInfo() != null
                && mOriginBuzzerTaskInfo != null
                && !mChannel.getChannelRemoteManager().getBuzzerTaskInfo()
                .equals(mOriginBuzzerTaskInfo);
    }

    @Override
    public void saveData(final M2PCallback<Integer> m2PCallback) {
        // When the channel chain or its buzzer info is missing, the caller gets onFailed(-1) at
        // once and nothing is posted.
        if (mChannel != null && mChannel.getChannelRemoteManager() != null
                && mChannel.getChannelRemoteManager().getBuzzerTaskInfo() != null) {
            final BuzzerTaskInfo info = mChannel.getChannelRemoteManager().getBuzzerTaskInfo();
            // Reports one analytics event for the selection: people with vehicle and motion,
            // people with vehicle, people without vehicle, or vehicle without people. No event is
            // sent when neither people nor vehicle is selected.
            if (mSelectedMotionTypeModel.isSelectedPeopleType()) {
                if (mSelectedMotionTypeModel.isSelectedVehicleType()) {
                    if (mSelectedMotionTypeModel.isSelectedMdType()) {
                        report("remoteSirenDetectionHumanCarMotion");
                    } else {
                        report("remoteSirenDetectionOnlyHumanAndCar");
                    }
                } else {
                    report("remoteSirenDetectionOnlyHuman");
                }
            } else if (mSelectedMotionTypeModel.isSelectedVehicleType()) {
                report("remoteSirenDetectionOnlyCar");
            }
            // Rewrites the hourly values of info in place before posting, so the command below
            // sends the adjusted timetable.
            convertData(info);
            mSaveM2PCallback = m2PCallback;
            if (mSaveDataCallback == null) {
                mSaveDataCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        if (mSaveM2PCallback != null) {
                            mSaveM2PCallback.onSuccess(ret);
                        }
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        if (mSaveM2PCallback != null) {
                            mSaveM2PCallback.onFailed(ret);
                        }
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        if (mSaveM2PCallback != null) {
                            mSaveM2PCallback.onFailed(ret);
                        }
                    }
                };
            }
            // A failure to send goes straight to this call's m2PCallback through onFail, while the
            // device's reply comes back through mSaveDataCallback, where a timeout is also
            // reported as onFailed.
            mDevice.postAsync(
                    new Device.DeviceCommand() {
                        @Override
                        public int sendCommand() {
                            return mChannel.remoteSetBuzzerTaskInfoJni(
                                    info.getIsEnable(),
                                    info.getTimeTable());
                        }

                        @Override
                        public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                            if (m2PCallback != null) {
                                m2PCallback.onFailed(rep);
                            }
                        }
                    },
                    BC_CMD_E.E_BC_CMD_SET_BUZZER_TASK,
                    mChannel,
                    mSaveDataCallback);
        } else {
            if (m2PCallback != null) {
                m2PCallback.onFailed(-1);
            }
        }
    }

    private void report(String action) {
        GlobalApplication.getInstance().reportEvent("RemoteConfig", action, null);

    }

    /**
     * Walks all 7 * 24 = 168 hour slots of the week, so the timetable must hold at least 168
     * entries. For each selected type, an hour that already has the motion, people or vehicle bit
     * gets that type's bit added. An hour with none of the three keeps its value. Example: with
     * people and vehicle selected, an hour holding only the motion bit gains both. Bits of
     * unselected types are left as they are.
     */
    private void convertData(BuzzerTaskInfo info) {
        for (int i = 0; i < 7 * 24; i++) {
            int selectedMotionTypeValue = info.getTimeTable()[i];
            if (mSelectedMotionTypeModel.isSelectedMdType()) {
                if ((BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue() & selectedMotionTypeValue) == 0
                        && (BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue()
                        & selectedMotionTypeValue) == 0
                        && (BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue()
                        & selectedMotionTypeValue) == 0) {
                    selectedMotionTypeValue &= ~ BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                } else {
                    selectedMotionTypeValue |= BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                }
            }

            if (mSelectedMotionTypeModel.isSelectedPeopleType()) {
                if ((BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue() & selectedMotionTypeValue) == 0
                        && (BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue()
                        & selectedMotionTypeValue) == 0
                        && (BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue()
                        & selectedMotionTypeValue) == 0) {
                    selectedMotionTypeValue &= ~ BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue();
                } else {
                    selectedMotionTypeValue |= BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue();
                }
            }

            if (mSelectedMotionTypeModel.isSelectedVehicleType()) {
                if ((BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue() & selectedMotionTypeValue) == 0
                        && (BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue()
                        & selectedMotionTypeValue) == 0
                        && (BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue()
                        & selectedMotionTypeValue) == 0) {
                    selectedMotionTypeValue &= ~ BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue();
                } else {
                    selectedMotionTypeValue |= BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue();
                }
            }

            info.getTimeTable()[i] = selectedMotionTypeValue;
        }

    }

    @Override
    public void removeAllCallback() {
        UIHandler.getInstance().removeCallbackToAll(mSaveDataCallback);
    }

    @Override
    public void restoreData() {
        // A fresh clone is set, so the baseline object itself is never handed to the channel. Any
        // exception, such as one from a missing channel, is printed and swallowed.
        try {
            // restore alarm out data
            mChannel.getChannelRemoteManager().setBuzzerTaskInfo(mOriginBuzzerTaskInfo == null ? null : (BuzzerTaskInfo) mOriginBuzzerTaskInfo.clone());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void convertData() {
        // A missing channel or missing buzzer info ends in a printed exception instead of a crash.
        try {
            convertData(mChannel.getChannelRemoteManager().getBuzzerTaskInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSupportAi(){
        return mChannel.getIsSupportAi();
    }
}
