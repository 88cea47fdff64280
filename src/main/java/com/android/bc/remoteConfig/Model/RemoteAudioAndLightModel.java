/*
 * Backs a settings page for a channel's audio recording, floodlight, infrared light and indicator
 * LED. getData fetches only the parts the channel supports, each as an asynchronous device
 * command. Each command reports to a MultiTaskStateMonitor keyed by its command value, and the
 * monitor calls the page back once the listed tasks finish. The getters and description methods
 * then read the fetched state from the channel's remote manager, falling back to false or an empty
 * string when anything in the chain throws. Audio is changed by rewriting the encode settings of
 * all three streams.
 */
package com.android.bc.remoteConfig.Model;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.RemoteAudioAndLightContract;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCFG;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeSel;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteAudioAndLightModel implements RemoteAudioAndLightContract.Model {
    /**
     * Device and channel come from the global selection at construction. The fetch helpers check
     * both for null, while most other methods check only the channel or rely on their catch
     * blocks.
     */
    private Device mDevice;
    private Channel mChannel;
    private ICallbackDelegate mGetCompressCallback;
    private ICallbackDelegate mGetFloodlightTaskCallback;
    private ICallbackDelegate mGetLedCallback;
    private ICallbackDelegate mSetEncodeCallback;

    /**
     * Tracks outstanding fetch commands by command value; one monitor instance serves every
     * getData call.
     */
    private MultiTaskStateMonitor mTaskMonitor;

    public RemoteAudioAndLightModel() {
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mTaskMonitor = new MultiTaskStateMonitor();
    }

    @Override
    public boolean getIsSupportRecordAudio() {
        // Each capability check returns false when no channel is selected, instead of throwing.
        return null != mChannel && mChannel.getIsSupportAudio();
    }

    @Override
    public boolean getIsSupportFloodLight() {
        return null != mChannel && mChannel.getIsSupportFloodlight();
    }

    @Override
    public boolean getIsSupportInfraredLight() {
        return null != mChannel && mChannel.getIsSupportInfraredLed();
    }

    @Override
    public boolean getIsSupportLedLight() {
        return null != mChannel && mChannel.getIsSupportIndicatorLight();
    }

    @Override
    public boolean getIsRecordAudioEnable() {
        // Audio counts as enabled when any stream has it: main, sub, or the extend stream (the
        // extend stream only when the channel supports extended config). A missing object anywhere
        // in the chain lands in the catch and yields false.
        boolean isEnableAudio = false;
        try {
            boolean isExtend = mChannel.getIsSupportExtendCfg();
            EncodeCurrentSel editEncodeCurrentSel = mChannel.getChannelRemoteManager().getEncodeCurrentSel();
            if (editEncodeCurrentSel.getMainEncodeSel().getEncodeCFG().getAudio()
                    || editEncodeCurrentSel.getSubEncodeSel().getEncodeCFG().getAudio()
                    || (isExtend && editEncodeCurrentSel.getExtendsEncodeSel().getEncodeCFG().getAudio())) {
                isEnableAudio = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnableAudio;
    }

    /**
     * Get data from device.
     * @param callback Callback for get all data needed in this page
     */
    @Override
    public void getData(M2PCallback<Integer> callback) {
        // Task ids are the command values, the same keys the fetch helpers later pass to
        // taskSucceeded or taskFailed.
        ArrayList<Integer> tasks = new ArrayList<>();

        if (getIsSupportRecordAudio()) {
            tasks.add(BC_CMD_E.E_BC_CMD_GET_COMPRESS.getValue());
            getSoundOpenData();
        }

        if (getIsSupportFloodLight()) {
            tasks.add(BC_CMD_E.E_BC_CMD_GET_FLOODLIGHT_TASK.getValue());
            getFloodLightData();
        }

        // Infrared and indicator readings share one LED_STATE fetch, so that task is added once if
        // either light is supported.
        if (getIsSupportInfraredLight() || getIsSupportLedLight()) {
            tasks.add(BC_CMD_E.E_BC_CMD_GET_LED_STATE.getValue());
            getLEDData();
        }

        // Only the overall outcome is passed on, as onSuccess(0) or onFailed(0); the per-task
        // result map is not used.
        mTaskMonitor.setMonitorMulTasks(tasks, new MultiTaskStateMonitor.MultiTaskFinishListener() {
            @Override
            public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> data) {
                if (isAllSuccess) {
                    callback.onSuccess(0);
                } else {
                    callback.onFailed(0);
                }
            }
        });
    }

    @Override
    public void removeAllCallback() {
        // Each delegate is removed by the reference last stored in its field; earlier delegates
        // were removed when their field was replaced.
        UIHandler.getInstance().removeCallbackToAll(mGetCompressCallback);
        UIHandler.getInstance().removeCallbackToAll(mGetFloodlightTaskCallback);
        UIHandler.getInstance().removeCallbackToAll(mGetLedCallback);
        UIHandler.getInstance().removeCallbackToAll(mSetEncodeCallback);
    }

    /**
     * Determine whether the spot light status description is displayed.
     * @return true if you should be display.
     */
    @Override
    public boolean isShowSpotLightDescription() {
        // The description shows only when the channel does not support floodlight auto by preview,
        // and returns false without a channel.
        return null != mChannel && !mChannel.getIsSupportFloodlightAutoByPreview();
    }

    /**
     * Get the spot light status.
     * @return true if the spot light is enabled.
     */
    @Override
    public boolean isSpotLightEnable() {
        boolean isEnable = false;
        try {
            // Reads the alarm-auto flag from the cached floodlight info that getData refreshes,
            // giving false if that info is not loaded.
            isEnable = mChannel.getChannelRemoteManager().getFloodlightInfo().getIsAlarmAuto();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnable;
    }

    /**
     * Get the infrared light status description.
     * @return description.
     */
    @Override
    public String getInfraredDescriptionString() {
        String description = "";
        try {
            LedState ledState = mChannel.getChannelRemoteManager().getLedState();
            // Both the auto and open infrared states show the auto text; any other state, or a
            // null LED state, shows keep-off.
            boolean autoState = (null != ledState
                    && (ledState.getInfraredLightState() == LedState.BC_INFRARED_AUTO || ledState.getInfraredLightState() == LedState.BC_INFRARED_OPEN));
            description = autoState ? Utility.getResString(R.string.common_view_auto)
                    : Utility.getResString(R.string.remote_infrared_light_page_keep_off);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return description;
    }

    /**
     * Get the led state description.
     * @return description.
     */
    @Override
    public String getLedDescriptionString() {
        String description = "";
        try {
            LedState ledState = mChannel.getChannelRemoteManager().getLedState();
            // Only the open indicator state reads as on; a null LED state reads as off.
            boolean isOn = (null != ledState && ledState.getIndicatorLightState() == LedState.BC_INDICATOR_LIGHT_OPEN);
            description = isOn ? Utility.getResString(R.string.common_view_on_button)
                    : Utility.getResString(R.string.common_view_off_button);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return description;
    }

    /**
     * Set the record audio enabled or not.
     * @param isToggleOnAfterClick Enabled or not.
     * @param callback Callback form operating to device.
     */
    @Override
    public void setRecordAudioEnable(boolean isToggleOnAfterClick, M2PCallback<Integer> callback) {
        // Drops the delegate from any earlier toggle before a new one is assigned to the field
        // below.
        UIHandler.getInstance().removeCallbackToAll(mSetEncodeCallback);

        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Stays -1 when reading the current encode settings throws, and that value is what
                // sendCommand returns.
                int res = -1;
                try {
                    EncodeCurrentSel editEncodeCurrentSel = mChannel.getChannelRemoteManager().getEncodeCurrentSel();

                    EncodeSel mainEncodeSel = editEncodeCurrentSel.getMainEncodeSel();
                    EncodeCFG mainEncodeCFG = mainEncodeSel.getEncodeCFG();

                    EncodeSel subEncodeSel = editEncodeCurrentSel.getSubEncodeSel();
                    EncodeCFG subEncodeCFG = subEncodeSel.getEncodeCFG();

                    EncodeSel extendsEncodeSel = editEncodeCurrentSel.getExtendsEncodeSel();
                    EncodeCFG extendsEncodeCFG = extendsEncodeSel.getEncodeCFG();

                    // The same audio flag goes to the main, sub and extend streams. Each stream
                    // keeps its current resolution id, frame rate, bit rate, width and height, so
                    // only audio changes.
                    res = mChannel.remoteSetEncodeCfgJni(
                            isToggleOnAfterClick,
                            mainEncodeCFG.getResolutionID(),
                            mainEncodeCFG.getFrameRate(),
                            mainEncodeCFG.getBitRate(),
                            mainEncodeSel.getWidth(),
                            mainEncodeSel.getHeight(),

                            isToggleOnAfterClick,
                            subEncodeCFG.getResolutionID(),
                            subEncodeCFG.getFrameRate(),
                            subEncodeCFG.getBitRate(),
                            subEncodeSel.getWidth(),
                            subEncodeSel.getHeight(),

                            isToggleOnAfterClick,
                            extendsEncodeCFG.getResolutionID(),
                            extendsEncodeCFG.getFrameRate(),
                            extendsEncodeCFG.getBitRate(),
                            extendsEncodeSel.getWidth(),
                            extendsEncodeSel.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return res;
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E stateE, int failValue) {
                if (null != callback) {
                    callback.onFailed(failValue);
                }
            }
        }, BC_CMD_E.E_BC_CMD_SET_COMPRESS, mSetEncodeCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object o, int i) {
                DBChannelInfo dbChannelInfo = mChannel.getDBChannelInfo();
                // After the device accepts the change, the flag is saved to the channel's database
                // record.
                dbChannelInfo.setIsEncodeAudio(isToggleOnAfterClick);
                DBManager.getInstance().updateChannelInfo(dbChannelInfo);

                // Replaces the channel's encode selection with a clone of itself before the
                // channel name is updated.
                EncodeCurrentSel updateData = (EncodeCurrentSel) mChannel.getChannelRemoteManager()
                        .getEncodeCurrentSel().clone();
                mChannel.getChannelRemoteManager().setEncodeCurrentSel(updateData);

                mChannel.updateClearName();

                if (null != callback) {
                    callback.onSuccess(i);
                }
            }

            @Override
            public void failCallback(Object o, int i) {
                if (null != callback) {
                    callback.onFailed(i);
                }
            }

            @Override
            public void timeoutCallback(Object o, int i) {
                if (null != callback) {
                    // A timeout is reported through onTimeout, separately from onFailed.
                    callback.onTimeout(i);
                }
            }
        });
    }

    /**
     * Each fetch helper follows the same pattern. It fails its monitor task at once when the
     * device or channel is missing, unregisters the previous delegate, and posts the command. The
     * new delegate is stored in a field so removeAllCallback can find it.
     */
    private void getSoundOpenData() {
        if (mDevice == null || mChannel == null) {
            mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_COMPRESS.getValue());
            return;
        }

        UIHandler.getInstance().removeCallbackToAll(mGetCompressCallback);

        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteGetEncodeCfgJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E stateE, int failValue) {
                // A send failure counts as a failed task, the same as a fail or timeout reply.
                mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_COMPRESS.getValue());
            }
        }, BC_CMD_E.E_BC_CMD_GET_COMPRESS, mGetCompressCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object object, int contentId) {
                mTaskMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_COMPRESS.getValue());
            }

            @Override
            public void failCallback(Object object, int errorId) {
                mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_COMPRESS.getValue());
            }

            @Override
            public void timeoutCallback(Object object, int contentId) {
                mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_COMPRESS.getValue());
            }
        });
    }

    private void getFloodLightData() {
        if (mDevice == null || mChannel == null) {
            mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_FLOODLIGHT_TASK.getValue());
            return;
        }

        UIHandler.getInstance().removeCallbackToAll(mGetFloodlightTaskCallback);

        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteGetFloodlightTaskJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E stateE, int failValue) {
                mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_FLOODLIGHT_TASK.getValue());
            }
        }, BC_CMD_E.E_BC_CMD_GET_FLOODLIGHT_TASK, mGetFloodlightTaskCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object object, int contentId) {
                mTaskMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_FLOODLIGHT_TASK.getValue());
            }

            @Override
            public void failCallback(Object object, int errorId) {
                mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_FLOODLIGHT_TASK.getValue());
            }

            @Override
            public void timeoutCallback(Object object, int contentId) {
                mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_FLOODLIGHT_TASK.getValue());
            }
        });
    }

    /**
     * The LED_STATE fetch supplies both the infrared and the indicator readings used by the
     * description methods.
     */
    private void getLEDData() {
        if (mDevice == null || mChannel == null) {
            mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_LED_STATE.getValue());
            return;
        }

        UIHandler.getInstance().removeCallbackToAll(mGetLedCallback);

        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteGetLEDJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E stateE, int failValue) {
                mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_LED_STATE.getValue());
            }
        }, BC_CMD_E.E_BC_CMD_GET_LED_STATE, mGetLedCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object object, int contentId) {
                mTaskMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_LED_STATE.getValue());
            }

            @Override
            public void failCallback(Object object, int errorId) {
                mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_LED_STATE.getValue());
            }

            @Override
            public void timeoutCallback(Object object, int contentId) {
                mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_LED_STATE.getValue());
            }
        });
    }
}
