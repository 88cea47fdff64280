/*
 * Settings screen for a channel's alarm sound: it opens the selected device, loads whichever sound
 * setting the channel supports, and shows an enable toggle, a schedule entry and a custom-sound
 * entry built from cached data. Support flags choose one of three backends, always in the same
 * order: audio task (schedule plus task-enable), then motion detection sound, then the device's
 * RF/PIR detector sound. callGetDataOnEnterPage, onSwitch and refreshDataAndItems each repeat that
 * order, so changing it in one place means changing it in all three. Requests are posted to the
 * device, and their results arrive through ICallbackDelegate objects registered with UIHandler,
 * keyed by the device for RF and by the channel for motion and audio task. Successful callbacks
 * end in refreshDataAndItems, and removeCallbacksOnDestroy unregisters all six delegates.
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
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.OutputSchedule.AudioNewScheduleFragment;
import com.android.bc.remoteConfig.OutputSchedule.NewVersionBaseScheduleFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

public class AudioAlarmSettingFragment extends TempBaseLoadingFragment {
    private TextView mAudioAlarmDescriptionTv;

    private RemoteToggleView mAudioEnableItem;
    private RemoteSubItemView mSirenItem;
    private RemoteSubItemView mAudioScheduleItem;
    private PirNotOpenTipsView mNotOpenPirTips;
    /**
     * Delegates are kept in fields so a registration can be replaced or removed later. The get
     * delegates are created once and reused. The set delegates are removed and recreated on every
     * toggle, so each one captures the value requested at that time.
     */
    private ICallbackDelegate mGetPirCallback;
    private ICallbackDelegate mSetPirSoundCallback;
    private ICallbackDelegate mGetMdCallback;
    private ICallbackDelegate mGetAudioTaskCallback;
    private ICallbackDelegate mSetAudioTaskCallback;
    private ICallbackDelegate mSetMotionCallback;

    @Override
    protected boolean onFragmentHiddenChanged(boolean isHidden) {
        // Redraws from the cached settings whenever the fragment becomes visible again. Nothing is
        // fetched from the device here, so only changes already written into the channel remote
        // manager's cache appear.
        if (!isHidden) {
            refreshDataAndItems();
        }

        return false;
    }

    @Override
    public String getModuleName() {
        return "RemoteConfig";
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.audio_alarm_setting_layout;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews() {
        View parentView = getView();
        mAudioAlarmDescriptionTv = (TextView) parentView.findViewById(R.id.sound_alarm_description_tv);

        mAudioEnableItem = (RemoteToggleView)parentView.findViewById(R.id.enable_item);
        mSirenItem = (RemoteSubItemView)parentView.findViewById(R.id.siren_config_item);
        mAudioScheduleItem = (RemoteSubItemView)parentView.findViewById(R.id.audio_schedule_item);
        mNotOpenPirTips = (PirNotOpenTipsView)parentView.findViewById(R.id.audio_alarm_not_open_pir_tips_view);
    }

    @Override
    protected int getTitleTextRes() {
        // A device that is not an IPC gets the buzzer title. When no device is selected, the title
        // falls back to the alarm sound label.
        if (getGlobalSelDevice() != null && !getGlobalSelDevice().getIsIPCDevice()) {
            return R.string.remote_config_page_notification_section_alarm_sound_buzzer_item_label;
        }
        return R.string.remote_config_page_notification_section_alarm_sound_item_label;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        final Device device = getGlobalSelDevice();
        final Channel channel = getGlobalSelChannel();
        // Without both a device and a channel this returns early: the description text and the
        // load mode are left untouched and no request is sent.
        if (channel == null || device == null) {
            return;
        }

        if (device.getIsIPCDevice()) {
            mAudioAlarmDescriptionTv.setText(R.string.remote_config_siren_describe);
        } else {
            mAudioAlarmDescriptionTv.setText(R.string.remote_config_buzzer_describe);
        }

        // The load mode is reset to 0 before the device is opened. The callbacks below then set -2
        // on an open error or -3 on a wrong password, and the fetch methods later set 1 or -1.
        setLoadMode(0);
        // Data requests are made only after the asynchronous open succeeds, because each fetch
        // posts a command to this device.
        device.openDeviceAsync(new Device.OpenResultCallback() {

            @Override
            public void onSuccess() {
                // Fetch priority is audio task, then motion, then PIR. If the channel supports
                // none of them, no request is made and the load mode stays at 0.
                if (channel.getIsSupportAudioAlarmSchedule() && channel.getIsSupportAudioTaskEnable()) {
                    getAudioSchedule();
                } else if (channel.isSupportMdAudio()) {
                    getMotionInfo();
                } else if (channel.getIsSupportPirAudioToggle()) {
                    getPirInfo();
                }
            }

            @Override
            public void onError(int errorCode) {
                setLoadMode(-2);
            }

            @Override
            public void onWrongPassword() {
                setLoadMode(-3);
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        mAudioScheduleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteSoundSchedule");
                try {
                    // A non-zero XML version on the cached audio task opens the newer schedule
                    // page, passing the fixed argument 4. Any exception thrown while reading it,
                    // such as a missing channel or a null task info, falls through to the older
                    // schedule page.
                    if (GlobalAppManager.getInstance().getCurrentGlobalChannel().
                            getChannelRemoteManager().getAudioTaskInfo().getXmlVer() != 0) {
                        goToSubFragment(NewVersionBaseScheduleFragment.newInstance(
                                Utility.getResString(R.string.common_view_schedule),
                                4));
                    } else {
                        goToSubFragment(new AudioNewScheduleFragment());
                    }
                } catch (Exception e) {
                    goToSubFragment(new AudioNewScheduleFragment());
                    e.printStackTrace();
                }
            }
        });

        mSirenItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteSoundremoteEnterSiren");
                // Opens the ringtone mode sub-page. This item is visible only when the channel
                // supports a custom ringtone.
                goToSubFragment(new RingtoneModeFragment());
            }
        });

        mAudioEnableItem.setOnToggleItemClickListener(new RemoteToggleView.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOn) {
                // Logs the analytics event and then writes the new state. The toggle shows the
                // loading state until a callback or showSwitchFailed clears it.
                reportEvent(isToggleOn ? "remoteSoundEnable" : "remoteSoundDisable");
                onSwitch(isToggleOn);
            }
        });
    }

    /**
     * Picks the write backend in the same priority as the read path. If the channel supports none
     * of the three, nothing is sent, and the toggle keeps whatever state the user clicked it to.
     */
    private void onSwitch(boolean isOn) {
        Log.d(getClass().getName(), "fortest (onSwitch) --- isOn = " + isOn);
        if (getGlobalSelChannel().getIsSupportAudioAlarmSchedule() && getGlobalSelChannel().getIsSupportAudioTaskEnable()) {
            setAudioScheduleEnable(isOn);
        } else if (getGlobalSelChannel().isSupportMdAudio()) {
            setMotionSound(isOn);
        } else if (getGlobalSelChannel().getIsSupportPirAudioToggle()) {
            setPirSound(isOn);
        }
    }

    private void setPirSound(final boolean isOn) {
        final Device device = getGlobalSelDevice();
        // The write happens only when the device has an RF detector object. Otherwise the method
        // does nothing and no loading state is shown.
        if (device.getRFDetector() != null) {
            final BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_SET_RF_CFG;
            mAudioEnableItem.setIsLoading(true);

            // Drops the earlier set-RF delegate, which is keyed by the device, so a stale reply
            // cannot be delivered to the old closure.
            if (mSetPirSoundCallback != null) {
                UIHandler.getInstance().removeCallback(device, mSetPirSoundCallback);
            }
            mSetPirSoundCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object msgObj, int msgParam) {
                    // The cached detector is updated only after the device confirms the write,
                    // because no re-fetch follows. refreshDataAndItems then redraws from that
                    // cache.
                    getGlobalSelDevice().getRFDetector().setIsAudioWarning(isOn);
                    mAudioEnableItem.setIsLoading(false);
                    refreshDataAndItems();
                }
                @Override
                public void failCallback(Object msgObj, int msgParam) {
                    showSwitchFailed(isOn);
                }
                @Override
                public void timeoutCallback(Object msgObj, int msgParam) {
                    showSwitchFailed(isOn);
                }
            };
            device.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return getGlobalSelDevice().remoteSetRfAudioJni(isOn);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E deviceState, int modeId) {

                }
            }, cmd, mSetPirSoundCallback);

        }
    }

    /**
     * Writes the motion detection settings with only the audio warning flag changed. The cached
     * detector is updated in successCallback, not before the send.
     */
    private void setMotionSound(final boolean isWantOn) {
        Log.d(getClass().getName(), "fortest (setMotionSound) --- isWantOn = " + isWantOn);
        MDetector editMDetector = getGlobalSelChannel().getChannelRemoteManager().getMDDetector();

        // A missing cached detector ends the method before the loading state is set, so no request
        // goes out and no spinner is left running.
        if(editMDetector == null) {
            Log.e(getClass().getName(), "(setMotionSound) --- editMDetector is null");
            return;
        }
        final BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_SET_MOTION;
        mAudioEnableItem.setIsLoading(true);
        final Device device = getGlobalSelDevice();
        final Channel channel = getGlobalSelChannel();

        if (mSetMotionCallback != null) {
            // The previous set-motion delegate is removed using the channel as its key, the same
            // channel that is passed to postAsync below.
            UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mSetMotionCallback);
        }
        mSetMotionCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object msgObj, int msgParam) {
                MDetector updateData = getGlobalSelChannel().getChannelRemoteManager().getMDDetector();
                updateData.setIsAudioWarning(isWantOn);
                mAudioEnableItem.setIsLoading(false);
                refreshDataAndItems();
                Log.d(getClass().getName(), "fortest (successCallback) ---isWantOn =  " + isWantOn);

            }
            @Override
            public void failCallback(Object msgObj, int msgParam) {
                showSwitchFailed(isWantOn);
            }
            @Override
            public void timeoutCallback(Object msgObj, int msgParam) {
                showSwitchFailed(isWantOn);
            }
        };
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                MDetector sourceData = channel.getChannelRemoteManager().getMDDetector();
                // The command sends a clone that differs from the cache only in its audio flag. If
                // the write fails, the cached detector keeps its old flag and the UI is rolled
                // back by showSwitchFailed.
                MDetector deepCopyData = (MDetector) sourceData.clone();
                deepCopyData.setIsAudioWarning(isWantOn);
                return channel.remoteSetMotionJni(deepCopyData);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int modeId) {
                // This runs when the command could not be posted to the device. It rolls the
                // toggle back in the same way as a fail or timeout reply.
                showSwitchFailed(isWantOn);
            }
        }, cmd, channel, mSetMotionCallback);
    }

    /**
     * Clears the spinner and puts the toggle back to the opposite of the requested state. For
     * example, a failed request to switch on leaves the toggle off, and then a toast reports the
     * failure.
     */
    private void showSwitchFailed(boolean isWantOn) {
        mAudioEnableItem.setIsLoading(false);
        mAudioEnableItem.setIsToggleOn(!isWantOn);
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    /**
     * Changes only the audio task's enable flag. The cached time table is sent back unchanged so
     * the existing schedule is kept on the device.
     */
    private void setAudioScheduleEnable(final boolean isWantOn) {
        // It is only checked for null here.
        AudioTaskInfo audioTaskInfo = getGlobalSelChannel().getChannelRemoteManager().getAudioTaskInfo();

        // Returns before the loading state is set when there is no cached task info. The toggle
        // then stays as the user clicked it.
        if (audioTaskInfo == null) {
            Log.e(getClass().getName(), "(setAudioScheduleEnable) --- setAudioScheduleEnable is null");
            return;
        }
        final BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK;
        mAudioEnableItem.setIsLoading(true);
        final Device device = getGlobalSelDevice();
        final Channel channel = getGlobalSelChannel();

        if (mSetAudioTaskCallback != null) {
            UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mSetAudioTaskCallback);
        }
        mSetAudioTaskCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object msgObj, int msgParam) {
                // Updates the cached task info only after the device confirms the write.
                // refreshDataAndItems then shows or hides the schedule entry to match the new
                // enable flag.
                AudioTaskInfo updateData = getGlobalSelChannel().getChannelRemoteManager().getAudioTaskInfo();
                updateData.setIsEnable(isWantOn);
                mAudioEnableItem.setIsLoading(false);
                refreshDataAndItems();
            }
            @Override
            public void failCallback(Object msgObj, int msgParam) {
                showSwitchFailed(isWantOn);
            }
            @Override
            public void timeoutCallback(Object msgObj, int msgParam) {
                showSwitchFailed(isWantOn);
            }
        };
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                AudioTaskInfo sourceData = channel.getChannelRemoteManager().getAudioTaskInfo();
                // The time table is read from the cache at send time, inside the posted command,
                // rather than when the user clicked.
                return channel.remoteSetAudioTaskInfoJni(isWantOn, sourceData.getTimeTable());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int modeId) {
                showSwitchFailed(isWantOn);
            }
        }, cmd, channel, mSetAudioTaskCallback);
    }

    /**
     * Always asks the device for the RF alarm config, with no cache check, unlike the audio task
     * and motion fetches.
     */
    private void getPirInfo() {
        final Device device = getGlobalSelDevice();
        device.post(new Runnable() {
            @Override
            public void run() {
                int ret = device.remoteGetRfAlarmCfgJni(0);
                // An immediate failure code means no reply will come, so the load mode is set to
                // -1 and no delegate is registered.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    setLoadMode(-1);
                } else {
                    // The delegate is built once and reused on later fetches. It is registered on
                    // the device under the GET_RF_CFG command after the request has been issued.
                    if (mGetPirCallback == null) {
                        mGetPirCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object msgObj, int msgParam) {
                                refreshDataAndItems();
                                setLoadMode(1);
                            }

                            @Override
                            public void failCallback(Object msgObj, int msgParam) {
                                setLoadMode(-1);
                            }

                            @Override
                            public void timeoutCallback(Object msgObj, int msgParam) {
                                setLoadMode(-1);
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_RF_CFG, device, mGetPirCallback);
                }
            }
        });
    }

    private void getAudioSchedule() {
        final Channel channel = getGlobalSelChannel();
        final Device device = getGlobalSelDevice();
        // If the task info is already cached, the page is drawn straight away with load mode 1 and
        // the device is not asked again.
        if (channel.getChannelRemoteManager().getAudioTaskInfo() != null) {
            refreshDataAndItems();
            setLoadMode(1);
        } else {
            device.post(new Runnable() {
                @Override
                public void run() {
                    int ret = channel.remoteGetAudioTaskInfoJni();
                    // Same rule as the RF fetch: a failure code returned synchronously sets -1 and
                    // skips the callback registration.
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        setLoadMode(-1);
                    } else {
                        if (mGetAudioTaskCallback == null) {
                            mGetAudioTaskCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object msgObj, int msgParam) {
                                    refreshDataAndItems();
                                    setLoadMode(1);
                                }

                                @Override
                                public void failCallback(Object msgObj, int msgParam) {
                                    setLoadMode(-1);
                                }

                                @Override
                                public void timeoutCallback(Object msgObj, int msgParam) {
                                    setLoadMode(-1);
                                }
                            };
                        }
                        // The reply is matched by the GET_AUDIO_TASK command and the channel.
                        // Success redraws the page from the cache and sets load mode 1.
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK, channel, mGetAudioTaskCallback);
                    }
                }
            });
        }
    }

    private void getMotionInfo() {
        final Channel channel = getGlobalSelChannel();
        final Device device = getGlobalSelDevice();
        // A cached detector skips the request and draws immediately. Only a missing detector
        // triggers a GET_MOTION fetch.
        if (channel.getChannelRemoteManager().getMDDetector() != null) {
            refreshDataAndItems();
            setLoadMode(1);
        } else {
            device.post(new Runnable() {
                @Override
                public void run() {
                    // Like the audio task fetch, motion is requested on the channel, so its
                    // delegate is keyed by the channel, not the device.
                    int ret = channel.remoteGetMotionJni();
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        setLoadMode(-1);
                    } else {
                        if (mGetMdCallback == null) {
                            mGetMdCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object msgObj, int msgParam) {
                                    refreshDataAndItems();
                                    setLoadMode(1);
                                }

                                @Override
                                public void failCallback(Object msgObj, int msgParam) {
                                    setLoadMode(-1);
                                }

                                @Override
                                public void timeoutCallback(Object msgObj, int msgParam) {
                                    setLoadMode(-1);
                                }
                            };
                        }
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_MOTION, channel, mGetMdCallback);
                    }
                }
            });
        }
    }

    @Override
    protected void refreshDataAndItems() {
        try {
            Channel channel = getGlobalSelChannel();

            // When the channel has no alarm toggle, the toggle and the schedule entry are hidden
            // and isAudioOn stays false.
            boolean isShowEnableItem = channel.isSupportAudioAlarmToggle();
            boolean isAudioOn = false;

            if (isShowEnableItem) {
                if (channel.getIsSupportAudioAlarmSchedule() && channel.getIsSupportAudioTaskEnable()) {
                    // This reads the audio task enable flag only when both the schedule and the
                    // task-enable toggle are supported, matching the write path.
                    isAudioOn = channel.getChannelRemoteManager().getAudioTaskInfo().getIsEnable();

                    // The schedule entry appears only while the audio task is enabled. On
                    // AI-capable channels it also shows a tip line under the label.
                    if (isAudioOn) {
                        mAudioScheduleItem.setVisibility(View.VISIBLE);
                        if (channel.getIsSupportAi()) {
                            mAudioScheduleItem.setData(
                                    Utility.getResString(R.string.common_view_schedule), "", true,
                                    Utility.getResString(R.string.remote_config_page_schedule_lable_tip));
                        } else {
                            mAudioScheduleItem.setData(R.string.common_view_schedule, "", true);
                        }
                    } else {
                        mAudioScheduleItem.setVisibility(View.GONE);
                    }
                } else {
                    // The schedule entry belongs only to the audio task backend, so it is hidden
                    // for the motion and RF backends.
                    mAudioScheduleItem.setVisibility(View.GONE);
                    if (channel.isSupportMdAudio()) {
                        isAudioOn = channel.getChannelRemoteManager().getMDDetector().getIsAudioWarning();
                    } else if (channel.getIsSupportPirAudioToggle()) {
                        isAudioOn = getGlobalSelDevice().getRFDetector().getIsAudioWarning();

                        // Only the RF backend shows this tip. Its visibility is decided by
                        // PirNotOpenTipsView from the detector's enable flag.
                        mNotOpenPirTips.setVisibleByState(getGlobalSelDevice().getRFDetector().getIsEnable());
                        mNotOpenPirTips.setMessage(Utility.getResString(R.string.remote_config_no_alerts_when_pir_off));
                    }
                }
                mAudioEnableItem.setVisibility(View.VISIBLE);

                // The label follows the same IPC/buzzer split as the page title.
                if (getGlobalSelDevice().getIsIPCDevice()) {
                    mAudioEnableItem.setData(R.string.remote_config_page_notification_section_alarm_sound_item_label, isAudioOn, true);
                } else {
                    mAudioEnableItem.setData(R.string.remote_config_page_notification_section_alarm_sound_buzzer_item_label, isAudioOn, true);
                }

            } else {
                mAudioScheduleItem.setVisibility(View.GONE);
                mAudioEnableItem.setVisibility(View.GONE);
            }

            // The siren item is hidden only while the alarm sound toggle is shown and switched off
            boolean isShowSirenItem = !isShowEnableItem || isAudioOn;

            // Worked cases: toggle shown and off gives false, so the siren entry is hidden. Toggle
            // shown and on, or toggle hidden, gives true. Even when true, the entry appears only
            // if the channel supports a custom ringtone.
            if (isShowSirenItem) {
                if (channel.getIsSupportCustomRingtone()) {
                    mSirenItem.setData(R.string.alarm_sound_page_custom_sound, "", true);
                    mSirenItem.setVisibility(View.VISIBLE);
                } else {
                    mSirenItem.setVisibility(View.GONE);
                }
            } else {
                mSirenItem.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Each delegate is removed under the key it was registered with: the device for the two RF
        // delegates and the channel for the other four.
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(), mGetPirCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(), mSetPirSoundCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mGetMdCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mGetAudioTaskCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mSetAudioTaskCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mSetMotionCallback);
    }

    @Override
    protected TempBaseLoadingFragment.SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

}
