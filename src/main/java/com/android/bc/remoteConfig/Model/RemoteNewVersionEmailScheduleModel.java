/*
 * Edits and saves one channel's weekly email alarm schedule. The constructor keeps a cloned
 * snapshot of the channel's EmailTaskInfo, while callers edit the live instance returned by
 * getScheduleData. checkDataHaveChanged compares the live instance with the snapshot, and
 * restoreData puts a fresh clone of the snapshot back. saveData logs an analytics event for the
 * chosen detection types, rewrites the 168-hour table in place so every active hour carries
 * exactly the selected MD, people and vehicle bits, and then posts an asynchronous set command to
 * the device. Replies reach the caller through one reused delegate that forwards to the
 * M2PCallback of the latest save.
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
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;

/**
 * the model of schedule
 */
public class RemoteNewVersionEmailScheduleModel implements RemoteNewVersionScheduleContract.Model<EmailTaskInfo> {

    private Device mDevice;
    private Channel mChannel;
    /**
     * Baseline clone taken at construction. Nothing here mutates it, so it stays the reference for
     * every change check and restore.
     */
    private EmailTaskInfo mOriginEmailTaskInfo;
    private ICallbackDelegate mSaveDataCallback;
    /**
     * The delegate reads this field when a reply arrives, not when the save is posted, so a late
     * reply for an earlier save goes to the newest callback.
     */
    private M2PCallback<Integer> mSaveM2PCallback;
    /**
     * Holds whatever selectMotionType last set. Both saveData and convertData read it.
     */
    private SelectedMotionTypeModel mSelectedMotionTypeModel;

    /**
     * Device and channel are whichever are current at construction. The snapshot is taken only
     * when device, channel, manager and task info all exist; otherwise it stays null and
     * checkDataHaveChanged never reports a change.
     */
    public RemoteNewVersionEmailScheduleModel() {
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mSelectedMotionTypeModel = new SelectedMotionTypeModel();
        if (mDevice != null && mChannel != null && mChannel.getChannelRemoteManager() != null
                && mChannel.getChannelRemoteManager().getEmailTaskInfo() != null) {
            mOriginEmailTaskInfo = (EmailTaskInfo) mChannel.getChannelRemoteManager().getEmailTaskInfo().clone();
        }
    }

    /**
     * get the data of schedule
     *
     * @return the data of schedule
     */
    @Override
    public EmailTaskInfo getScheduleData() {
        // Returns the live object held by the channel manager, not a copy, so edits made through
        // it are what saveData sends.
        if (mDevice != null && mChannel != null && mChannel.getChannelRemoteManager() != null) {
            return mChannel.getChannelRemoteManager().getEmailTaskInfo();
        }
        return null;
    }

    @Override
    public void selectMotionType(boolean selectedPeopleType, boolean selectVehicleType, boolean faceType, boolean animalType, boolean selectedMdType) {
        mSelectedMotionTypeModel.setData(selectedPeopleType, selectVehicleType, faceType, animalType, selectedMdType);
    }

    @Override
    public SelectedMotionTypeModel getSelectMotionInfo() {
        return mSelectedMotionTypeModel;
    }

    @Override
    public boolean isSupportAi() {
        return mChannel.getIsSupportAi();
    }

    /**
     * check if the data changes
     *
     * @return true is changed
     */
    @Override
    public boolean checkDataHaveChanged() {
        // False whenever any piece is missing, including a null snapshot; otherwise
        // EmailTaskInfo.equals against the construction-time clone decides.
        return mDevice != null && mChannel != null
                && mChannel.getChannelRemoteManager() != null && mChannel.getChannelRemoteManager().getEmailTaskInfo() != null
                && mOriginEmailTaskInfo != null
                && !mChannel.getChannelRemoteManager().getEmailTaskInfo().equals(mOriginEmailTaskInfo);
    }

    /**
     * save the schedule info
     *
     * @param m2PCallback receives the result of the save
     */
    @Override
    public void saveData(M2PCallback<Integer> m2PCallback) {
        if (mChannel != null && mChannel.getChannelRemoteManager() != null &&
                mChannel.getChannelRemoteManager().getEmailTaskInfo() != null) {
            final EmailTaskInfo info = mChannel.getChannelRemoteManager().getEmailTaskInfo();
            // People, vehicle and MD give HumanCarMotion; people and vehicle without MD give
            // OnlyHumanAndCar; people without vehicle gives OnlyHuman whatever MD is; vehicle
            // without people gives OnlyCar; with neither, no event is reported.
            if (mSelectedMotionTypeModel.isSelectedPeopleType()) {
                if (mSelectedMotionTypeModel.isSelectedVehicleType()) {
                    if (mSelectedMotionTypeModel.isSelectedMdType()) {
                        report("remoteEmailDetectionHumanCarMotion");
                    } else {
                        //only human and car
                        report("remoteEmailDetectionOnlyHumanAndCar");
                    }
                } else {
                    //only human
                    report("remoteEmailDetectionOnlyHuman");
                }
            } else if (mSelectedMotionTypeModel.isSelectedVehicleType()) {
                //only car
                report("remoteEmailDetectionOnlyCar");
            }
            // Mutates the live info before posting, so the device receives the converted table and
            // later change checks compare the converted data.
            convertData(info);
            // Built on the first save only and then reused. It reports to the m2PCallback of the
            // latest save, and removeAllCallback unregisters this same object.
            mSaveM2PCallback = m2PCallback;
            if (mSaveDataCallback == null) {
                mSaveDataCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int msgId) {
                        if (mSaveM2PCallback != null) {
                            mSaveM2PCallback.onSuccess(msgId);
                        }
                    }

                    @Override
                    public void failCallback(Object callbackObj, int errId) {
                        if (mSaveM2PCallback != null) {
                            mSaveM2PCallback.onFailed(errId);
                        }
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int errId) {
                        if (mSaveM2PCallback != null) {
                            mSaveM2PCallback.onFailed(errId);
                        }
                    }
                };
            }
            mDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    // The captured live info is read when sendCommand runs, not when postAsync is
                    // called.
                    return mChannel.remoteSetEmailTaskInfoJni(info.getIsEnable(), info.getTimeTable());
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E state, int nResult) {
                    // Fails this call's own callback directly instead of going through
                    // mSaveM2PCallback.
                    if (m2PCallback != null) {
                        m2PCallback.onFailed(nResult);
                    }
                }
            }, BC_CMD_E.E_BC_CMD_SET_EMAIL_TASK, mChannel, mSaveDataCallback);

        } else {
            // With no schedule data, nothing is posted and the caller fails at once with -1.
            if (m2PCallback != null) {
                m2PCallback.onFailed(-1);
            }
        }
    }

    private void report(String label) {
        GlobalApplication.getInstance().reportEvent("RemoteConfig", label, null);
    }

    /**
     * 1 day 24 hour
     * 7 day 7 * 24 hour
     */
    private void convertData(EmailTaskInfo info) {
        for (int i = 0; i < 168; i++) {
            int hourState = info.getTimeTable()[i];
            // Any one of the three bits makes the hour active, and bits outside those three are
            // never touched. Example: with MD and vehicle selected, an hour with only the people
            // bit ends with MD and vehicle set and people cleared. With nothing selected, every
            // hour loses all three bits.
            boolean isActive = (hourState & BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue()) != 0 ||
                    (hourState & BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue()) != 0 ||
                    (hourState & BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue()) != 0;
            // The steps run MD, people, vehicle, and each one tests the bits as they were before
            // any step. With only people selected, an hour lit only by MD gains the people bit and
            // loses the MD bit. An hour lit only by vehicle gains the people bit before vehicle is cleared.
            if (mSelectedMotionTypeModel.isSelectedMdType()) {
                if (!isActive) {
                    hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue());
                } else {
                    hourState = hourState | BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                }
            } else {
                hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue());
            }
            if (mSelectedMotionTypeModel.isSelectedPeopleType()) {
                if (!isActive) {
                    hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue());
                } else {
                    hourState = hourState | BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue();
                }
            } else {
                hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue());
            }
            if (mSelectedMotionTypeModel.isSelectedVehicleType()) {
                if (!isActive) {
                    hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue());
                } else {
                    hourState = hourState | BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue();
                }
            } else {
                hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue());
            }
            info.getTimeTable()[i] = hourState;
        }
    }

    /**
     * remove all callback
     */
    @Override
    public void removeAllCallback() {
        // Passes the single save delegate, which is still null if no save has reached the device
        // path.
        UIHandler.getInstance().removeCallbackToAll(mSaveDataCallback);
    }

    @Override
    public void restoreData() {
        try {
            // Installs a new clone so later edits never touch the snapshot, which lets restores
            // and change checks repeat. A null snapshot installs null, and any exception, such as
            // a missing channel, is only printed.
            mChannel.getChannelRemoteManager().setEmailTaskInfo(mOriginEmailTaskInfo == null ? null : (EmailTaskInfo) mOriginEmailTaskInfo.clone());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void convertData() {
        try {
            // Applies the current selection to the live email info without sending it. Failures
            // are printed and swallowed.
            convertData(mChannel.getChannelRemoteManager().getEmailTaskInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
