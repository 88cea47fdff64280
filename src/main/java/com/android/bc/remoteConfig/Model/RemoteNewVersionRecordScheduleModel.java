/*
 * Backs the weekly record schedule screen for the current channel, editing the live RecordTaskInfo
 * in place while keeping a cloned snapshot taken at construction. checkDataHaveChanged compares
 * live against snapshot, and restoreData puts a fresh copy of the snapshot back. saveData reports
 * the chosen motion types, rewrites the 168 hourly flags to match them, and posts the
 * set-record-schedule command to the device. Replies come through one delegate that forwards
 * success, failure and timeout to the latest caller's callback.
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
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;

 public class RemoteNewVersionRecordScheduleModel implements RemoteNewVersionScheduleContract.Model<RecordTaskInfo>{
    private Device mDevice;
    private Channel mChannel;
    /**
     * Snapshot of the task info from construction; it is only compared and cloned, never edited.
     */
    private RecordTaskInfo mOriginRecordTaskInfo;
    /**
     * Created on the first save and reused by later saves; removeAllCallback unregisters it from
     * the UI handler.
     */
    private ICallbackDelegate mSaveDataCallback;
    /**
     * Replaced on each save, so the shared delegate reports to the caller of the latest save.
     */
    private M2PCallback<Integer> mSaveResultCallback;

    private SelectedMotionTypeModel mSelectedMotionTypeModel;

    public RemoteNewVersionRecordScheduleModel(){
        mDevice= GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannel=GlobalAppManager.getInstance().getCurrentGlobalChannel();

        mSelectedMotionTypeModel = new SelectedMotionTypeModel();

        if (mDevice!=null&&mChannel!=null&&mChannel.getChannelRemoteManager()!=null
        &&mChannel.getChannelRemoteManager().getRecordTaskInfo()!=null){
            // A clone is needed because edits change the live task info in place. A shared
            // reference would always equal it. The copy stays null when the device, channel,
            // manager or task info is missing.
            mOriginRecordTaskInfo=(RecordTaskInfo)mChannel.getChannelRemoteManager().getRecordTaskInfo().clone();
        }

    }

    @Override
    public RecordTaskInfo getScheduleData() {
        // Returns the live task info, not the snapshot, so edits made through it are what
        // checkDataHaveChanged detects; null when the device, channel or manager is missing.
        RecordTaskInfo info=null;

        if (mDevice!=null&&mChannel!=null&&mChannel.getChannelRemoteManager()!=null){
            info=mChannel.getChannelRemoteManager().getRecordTaskInfo();
        }
        return info;
    }

    @Override
    public void selectMotionType(boolean isSelectedPeopleType, boolean isSelectVehicleType, boolean isSelectedFaceType, boolean isSelectedAnimalType, boolean isSelectedMdType) {
        mSelectedMotionTypeModel.setData(isSelectedPeopleType, isSelectVehicleType, isSelectedFaceType, isSelectedAnimalType, isSelectedMdType);
    }

    @Override
    public SelectedMotionTypeModel getSelectMotionInfo() {
        return mSelectedMotionTypeModel;
    }

    @Override
    public boolean checkDataHaveChanged() {
        boolean hasDataChanged=false;

        // With any part missing, including no snapshot, the data counts as unchanged.
        if (mDevice!=null&&mChannel!=null&&mChannel.getChannelRemoteManager()!=null
        &&mChannel.getChannelRemoteManager().getRecordTaskInfo()!=null&&mOriginRecordTaskInfo!=null){
            hasDataChanged=!(mChannel.getChannelRemoteManager().getRecordTaskInfo().equals(mOriginRecordTaskInfo));
        }
        return hasDataChanged;
    }

    @Override
    public void saveData(M2PCallback<Integer> m2PCallback) {
        if (mChannel!=null&&mChannel.getChannelRemoteManager()!=null&&mChannel.getChannelRemoteManager().getRecordTaskInfo()!=null){
            // Vehicle only sends the car event, people only the human event, and both send one of
            // two events chosen by the md choice; with neither selected no event is sent.
            if(!mSelectedMotionTypeModel.isSelectedPeopleType()){
                if (mSelectedMotionTypeModel.isSelectedVehicleType()) {
                    report("remoteRecordDetectionOnlyCar");
                }
            }else if (!mSelectedMotionTypeModel.isSelectedVehicleType()){
                report("remoteRecordDetectionOnlyHuman");
            }else {
                if(mSelectedMotionTypeModel.isSelectedMdType()){
                    report("remoteRecordDetectionHumanCarMotion");
                }else {
                    report("remoteRecordDetectionOnlyHumanAndCar");
                }
            }
            RecordTaskInfo info=mChannel.getChannelRemoteManager().getRecordTaskInfo();

            // The live flags are rewritten before the command is built, so the device receives the
            // rewritten table.
            convertData(info);

            mSaveResultCallback = m2PCallback;
            // The delegate is made once; a timeout is reported as a failure, just like a failed
            // reply.
            if (mSaveDataCallback == null) {
                mSaveDataCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int msgId) {
                        if (mSaveResultCallback != null) {
                            mSaveResultCallback.onSuccess(msgId);
                        }
                    }

                    @Override
                    public void failCallback(Object callbackObj, int msgId) {
                        if (mSaveResultCallback != null) {
                            mSaveResultCallback.onFailed(msgId);
                        }
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int msgId) {
                        if (mSaveResultCallback != null) {
                            mSaveResultCallback.onFailed(msgId);
                        }
                    }
                };
            }

            mDevice.postAsync(new Device.DeviceCommand() {

                @Override
                public int sendCommand() {
                    // Reads info when sendCommand is called, so it sends the enable flag and table
                    // as they are at that moment.
                    return mChannel.remoteSetRecordSchedule(info.getIsEnable()
                            , info.getTimeTable());
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E deviceStateE, int retFromSdk) {
                    if (m2PCallback != null) {
                        m2PCallback.onFailed(retFromSdk);
                    }
                }
            }, BC_CMD_E.E_BC_CMD_SET_RECORDSCHED, mChannel, mSaveDataCallback);
        }else {
            // -1 is reported when the channel, its manager or its task info is missing.
            if (m2PCallback != null) {
                m2PCallback.onFailed(-1);
            }
        }
    }

    private void report(String msg) {
        GlobalApplication.getInstance().reportEvent("RemoteConfig",
                msg,null);
    }

    private void convertData(RecordTaskInfo info) {
        // 168 is 7 days of 24 hourly slots. A slot counts as active when any of md, people or
        // vehicle is set. Each selected type's bit is then set to that state and each unselected
        // type's bit is cleared, so an active slot ends with exactly the selected motion bits.
        // With people and vehicle selected, a slot holding only md ends with people and vehicle
        // and no md. Other bits, such as timing, are left as they were.
        for (int i = 0; i < 168 ; i++) {
            int originFlag = info.getTimeTable()[i];
            boolean isActive = (originFlag & BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue()) != 0
                    || (originFlag & BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue()) != 0
                    || (originFlag & BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue()) != 0;
            // Each check tests the bits as they were before any step, so with only people chosen
            // a slot with only md gains people and loses md.
            if (mSelectedMotionTypeModel.isSelectedMdType()) {
                // If you set people or car don't care md whether turn on or off close md.
                if (!isActive) {
                    originFlag = originFlag & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue());
                } else {
                    originFlag = originFlag | BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                }
            } else {
                // With no motion type selected, even an active slot loses all three motion bits.
                originFlag = originFlag & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue());
            }

            if (mSelectedMotionTypeModel.isSelectedPeopleType()) {
                // If you set md or car don't care people whether turn on or off close people.
                if (!isActive) {
                    originFlag = originFlag & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue());
                } else {
                    originFlag = originFlag | BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue();
                }
            } else {
                originFlag = originFlag & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue());
            }

            if (mSelectedMotionTypeModel.isSelectedVehicleType()) {
                // If you set md or people don't care car whether turn on or off close car.
                if (!isActive) {
                    originFlag = originFlag & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue());
                } else {
                    originFlag = originFlag | BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue();
                }
            } else {
                originFlag = originFlag & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue());
            }
            info.getTimeTable()[i] = originFlag;
        }
    }

    @Override
    public void removeAllCallback() {
        UIHandler.getInstance().removeCallbackToAll(mSaveDataCallback);
    }

    @Override
    public void restoreData() {
        try {
            // Stores a new clone so later edits to the live info never reach the snapshot; with no
            // snapshot the live info becomes null.
            mChannel.getChannelRemoteManager().setRecordTaskInfo(mOriginRecordTaskInfo == null ? null : (RecordTaskInfo) mOriginRecordTaskInfo.clone());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void convertData() {
        try {
            RecordTaskInfo info = mChannel.getChannelRemoteManager().getRecordTaskInfo();
            convertData(info);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSupportAi() {
        return mChannel.getIsSupportAi();
    }

}
