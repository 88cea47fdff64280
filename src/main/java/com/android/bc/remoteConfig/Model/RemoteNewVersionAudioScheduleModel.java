/*
 * Manages the whole-week audio alarm schedule for the current device and channel. The constructor
 * keeps a clone of the channel's AudioTaskInfo as a baseline. checkDataHaveChanged compares the
 * live object against that baseline, and restoreData puts a fresh clone of it back.
 * selectMotionType records the detection types the user picked, and convertData uses them to
 * spread enabled hours across those types. saveData runs that conversion and then posts the enable
 * flag and timetable to the device asynchronously. The outcome reaches the most recent M2PCallback
 * through one delegate that is created once and reused, and removeAllCallback unregisters it from
 * UIHandler.
 */
package com.android.bc.remoteConfig.Model;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.SelectedMotionTypeModel;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionScheduleContract;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;

public class RemoteNewVersionAudioScheduleModel implements RemoteNewVersionScheduleContract.Model<AudioTaskInfo>
{

    private Device mDevice;
    private Channel mChannel;
    /**
     * Baseline copy, taken only if device, channel, manager and task info all exist at
     * construction; otherwise it stays null.
     */
    private AudioTaskInfo mOriginAudioTaskInfo;
    /**
     * Starts with whatever defaults SelectedMotionTypeModel has until selectMotionType is called.
     */
    private SelectedMotionTypeModel mSelectedMotionTypeModel = new SelectedMotionTypeModel();
    /**
     * Built lazily on the first save and reused by later saves, so removeAllCallback can
     * unregister the same instance.
     */
    private ICallbackDelegate mSaveAudioCallback;
    /**
     * Overwritten on every save; the delegate reads this field when the result arrives, so a late
     * result goes to the newest caller's callback.
     */
    private M2PCallback<Integer> mSaveM2PCallback;

    public RemoteNewVersionAudioScheduleModel()
    {
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();

        if (mDevice != null && mChannel != null && mChannel.getChannelRemoteManager() != null)
        {
            if (mChannel.getChannelRemoteManager().getAudioTaskInfo() != null)
            {
                // A clone is stored so that later edits to the live object do not change the
                // baseline.
                mOriginAudioTaskInfo = (AudioTaskInfo) mChannel.getChannelRemoteManager().getAudioTaskInfo().clone();
            }
        }
    }

    @Override
    public AudioTaskInfo getScheduleData()
    {
        if (mDevice != null && mChannel != null && mChannel.getChannelRemoteManager() != null)
        {
            // Returns the live object held by the remote manager, the same one the edit models
            // read and write.
            return mChannel.getChannelRemoteManager().getAudioTaskInfo();
        }
        else
        {
            return null;
        }
    }

    @Override
    public void selectMotionType(boolean isSelectedPeopleType, boolean isSelectVehicleType,
                                 boolean isSelectedFaceType, boolean isSelectedAnimalType, boolean isSelectedMdType)
    {
        mSelectedMotionTypeModel.setData(isSelectedPeopleType, isSelectVehicleType, isSelectedFaceType, isSelectedAnimalType, isSelectedMdType);
    }

    @Override
    public SelectedMotionTypeModel getSelectMotionInfo()
    {
        return mSelectedMotionTypeModel;
    }

    @Override
    public boolean checkDataHaveChanged()
    {
        // Reports no change whenever any piece is missing, including a null baseline; otherwise it
        // relies on AudioTaskInfo.equals.
        return mDevice != null && mChannel != null && mChannel.getChannelRemoteManager() != null
                && mChannel.getChannelRemoteManager().getAudioTaskInfo() != null
                && mOriginAudioTaskInfo != null
                && !mChannel.getChannelRemoteManager().getAudioTaskInfo().equals(mOriginAudioTaskInfo);
    }

    @Override
    public void saveData(M2PCallback<Integer> m2PCallback)
    {
        if (mChannel != null && mChannel.getChannelRemoteManager() != null
                && mChannel.getChannelRemoteManager().getAudioTaskInfo() != null)
        {
            AudioTaskInfo info = mChannel.getChannelRemoteManager().getAudioTaskInfo();

            // The timetable is normalised before sending, so the posted table already has the
            // selected types filled in.
            convertData(info);
            mSaveM2PCallback = m2PCallback;

            if (mSaveAudioCallback == null)
            {

                mSaveAudioCallback = new ICallbackDelegate()
                {
                    @Override
                    public void successCallback(Object callbackObj, int ret)
                    {
                        // Success passes ret to onSuccess; failure and timeout both go to onFailed
                        // with the same code.
                        if (mSaveM2PCallback != null)
                        {
                            mSaveM2PCallback.onSuccess(ret);
                        }
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret)
                    {
                        if (mSaveM2PCallback != null)
                        {
                            mSaveM2PCallback.onFailed(ret);
                        }
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret)
                    {
                        if (mSaveM2PCallback != null)
                        {
                            mSaveM2PCallback.onFailed(ret);
                        }
                    }
                };
            }

            mDevice.postAsync(new Device.DeviceCommand()
            {
                @Override
                public int sendCommand()
                {
                    // Sends the live object's enable flag and timetable as they stand when the
                    // command runs.
                    return mChannel.remoteSetAudioTaskInfoJni(info.getIsEnable(), info.getTimeTable());
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E deviceState, int rep)
                {
                    // This failure path uses the callback passed to this call, not the shared
                    // field.
                    if (m2PCallback != null)
                    {
                        m2PCallback.onFailed(rep);
                    }
                }
            }, BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK, mChannel, mSaveAudioCallback);
        }
        else
        {
            if (m2PCallback != null)
            {
                // -1 is reported when there is no channel, manager or task info to send.
                m2PCallback.onFailed(-1);
            }
        }
    }

    private void convertData(AudioTaskInfo info)
    {
        // 168 slots cover the week, 7 days of 24 hours. For each selected type, its bit is set if
        // the hour already has any of the motion, people or vehicle bits; an hour with none of
        // them stays off. For example, a slot holding only the people bit, with motion and vehicle
        // selected, ends with all three bits set. Bits of unselected types are not touched.
        for (int i = 0; i < 168; i++)
        {
            int hourState = info.getTimeTable()[i];
            if (mSelectedMotionTypeModel.isSelectedMdType())
            {
                if ((hourState & BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue()) == 0
                        && (hourState & BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue()) == 0
                        && (hourState & BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue()) == 0)
                {
                    hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue());
                }
                else
                {
                    hourState = hourState | BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                }
            }
            if (mSelectedMotionTypeModel.isSelectedPeopleType())
            {
                if ((hourState & BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue()) == 0
                        && (hourState & BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue()) == 0
                        && (hourState & BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue()) == 0)
                {
                    hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue());
                }
                else
                {
                    hourState = hourState | BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue();
                }
            }
            if (mSelectedMotionTypeModel.isSelectedVehicleType())
            {
                if ((hourState & BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue()) == 0
                        && (hourState & BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue()) == 0
                        && (hourState & BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue()) == 0)
                {
                    hourState = hourState & (~BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue());
                }
                else
                {
                    hourState = hourState | BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue();
                }
            }
            info.getTimeTable()[i] = hourState;
        }
    }

    @Override
    public void removeAllCallback()
    {
        // Stops pending save results from reaching mSaveM2PCallback, for example once the screen
        // is closed.
        UIHandler.getInstance().removeCallbackToAll(mSaveAudioCallback);
    }

    @Override
    public void restoreData()
    {
        try
        {
            // A new clone is set each time, so the baseline itself is never handed out and can be
            // restored again. A null baseline sets null.
            mChannel.getChannelRemoteManager().setAudioTaskInfo(
                    mOriginAudioTaskInfo == null ? null : (AudioTaskInfo) mOriginAudioTaskInfo.clone());
        }
        catch (Exception e)
        {
            // A missing channel or remote manager shows up here as an exception that is printed
            // and swallowed.
            e.printStackTrace();
        }
    }

    @Override
    public void convertData()
    {
        try
        {
            // Lets callers normalise the live timetable without saving; failures are printed and
            // ignored.
            convertData(mChannel.getChannelRemoteManager().getAudioTaskInfo());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isSupportAi()
    {
        return mChannel.getIsSupportAi();
    }
}
