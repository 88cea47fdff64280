/*
 * Backs the remote-settings screen for one device and its selected channel. After login opens the
 * device, loadData builds a list of task keys from the device's abilities, hands it to
 * MultiTaskStateMonitor, and then sends one remote get per key. Each get registers an
 * ICallbackDelegate with UIHandler that reports success or failure for its key, and once every key
 * has reported, getDataAndRefreshUi reads the cached results and passes them to the view in a
 * single call, or the view shows a retry layout. The setters (audio encode, LEDs, motion push,
 * audio alarm, push on/off) and device deletion use the same post-then-register-callback pattern.
 * The callback fields exist so removeAllCallBack can unregister the same instances.
 */
package com.android.bc.remoteConfig.Presenter;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.URLRequest.EmergencyUpdateBoard.GetLatestRomRequest;
import com.android.bc.URLRequest.account.DeleteDeviceRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelRemoteManager;
import com.android.bc.devicemanager.CheckUpgradeBoardManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.mode.bean.ChannelModeInfo;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.remoteConfig.BaseSaveCallback;
import com.android.bc.remoteConfig.Contract.RemoteSettingsContract;
import com.android.bc.remoteConfig.EmailAlarmTypeHelper;
import com.android.bc.remoteConfig.PushSettingHomeFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.AutoUpgradeInfo;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCFG;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeSel;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiSignalInfo;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_AUTO_UPDATE;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_BUZZER_ENABLE;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_COMPRESS;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_EMAIL;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_EMAIL_ENABLE;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_FLOODLIGHT_TASK;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_HDD_CFG;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_LED_STATE;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_MOTION;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_PUSH_ENABLE;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_PUSH_TASK;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_RECORDSCHED;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_RECORD_ENABLE;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_RF_CFG;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_WIFI_INFO;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_WIFI_SIGNAL;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_PUSH_ADD;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SET_COMPRESS;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SET_LED_STATE;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SET_MOTION;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SET_RF_CFG;

/**
 * Presenter for the remote settings contract; it holds one view, the device and channel taken from
 * GlobalAppManager at construction, and one MultiTaskStateMonitor that every load reuses.
 */
public class RemoteSettingsPresenterImpl implements RemoteSettingsContract.presenter {

    /**
     * Set once in the constructor; callbacks that touch the UI check getIsFragmentDetached first
     * so that late results do not update a view that is gone.
     */
    private RemoteSettingsContract.View mView;
    /**
     * Device whose settings are shown; this class assigns it only in the constructor, and every
     * remote call below is posted to this device.
     */
    protected Device mSelGlobalDevice;
    /**
     * Channel being edited; setEditingChannel can replace it, and callbacks read the field when
     * they run, so they act on whichever channel is current at that moment.
     */
    protected Channel mSelGlobalChannel;
    /**
     * One observer field serves both waiting paths of loadDataAccordingToAbility;
     * removeAllCallBack unregisters it from the device.
     */
    private DeviceObserver mDeviceObserver;
    /**
     * Kept in a field after being built inside the posted Runnable in login; the device receives
     * it through openDeviceAsync.
     */
    private Device.OpenResultCallback loginCallback;
    /**
     * Pending 20-second ability timeout; initTimer replaces it and the monitor's finish listener
     * cancels it.
     */
    private Timer mTimer;
    /**
     * Created once and reused; its keys are either the local int constants below or E_BC_CMD
     * values from getValue(), and each getter reports under the same key that loadData registered.
     */
    private MultiTaskStateMonitor currentMultiTaskStateMonitor;

    /**
     * Local monitor keys for work that has no single command value of its own; ABILITY_CALLBACK is
     * reported by the device observer on success or by the timer on expiry.
     */
    private static final int GET_SOUND_DATA = 0;
    private static final int GET_LED_DATA = 1;
    private static final int GET_WIFI_SIGNAL_DATA = 2;
    private static final int ABILITY_CALLBACK = 3;
    private static final int GET_HDD_DATA = 4;

    /**
     * Preference keys whose stored value is a JSON object mapping device UID to the last
     * acknowledged update version, one key for isOfficial true and one for false.
     */
    private static final String KEY_AUTO_UPDATE_OUT_RED_DOT = "KEY_AUTO_UPDATE_OUT_RED_DOT";
    private static final String KEY_AUTO_UPDATE_IN_RED_DOT = "KEY_AUTO_UPDATE_IN_RED_DOT";

    /**
     * Callback fields are mostly created lazily and reused, so each UIHandler registration and the
     * later removeCallback in removeAllCallBack refer to the same instance.
     */
    private ICallbackDelegate mGetLedCallback;
    private ICallbackDelegate mSetEncodeCallback;
    private ICallbackDelegate mSetMdCallback;
    private ICallbackDelegate mGetEncodeDataCallback;
    private ICallbackDelegate mGetFloodlightTaskCallback;
    private BaseSaveCallback mSaveLedCallback;
    private ICallbackDelegate mPushOpenCallback;
    private ICallbackDelegate mGetMotionCallback;
    private ICallbackDelegate mGetPirCallback;
    private ICallbackDelegate mGeRecScheduleCallback;
    private ICallbackDelegate mGetHddCallback;
    private ICallbackDelegate mGetEmailTaskCallback;
    private ICallbackDelegate mGetAudioTaskCallback;
    private ICallbackDelegate mSetAudioTaskCallback;
    private ICallbackDelegate mSetAudioOfMotionCallback;
    private ICallbackDelegate mSetPirSoundCallback;
    private ICallbackDelegate mGetWifiInfoCallback;
    private ICallbackDelegate mGetWifiSignalInfoCallback;
    private ICallbackDelegate mGetEmailInfoCallback;
    private ICallbackDelegate mGetPushTaskDataCallback;
    private ICallbackDelegate mGetBaseBindInfoCallback;
    private ICallbackDelegate mGetBuzzerEnableInfoCallback;
    private ICallbackDelegate mGetRecordEnableInfoCallback;
    private ICallbackDelegate mGetPushEnableInfoCallback;
    private ICallbackDelegate mGetEmailEnableInfoCallback;

    /**
     * Computed in loadData from the device and channel; isSupportEncodeSound is also passed to the
     * view in getDataAndRefreshUi.
     */
    private boolean isSupportEncodeSound;
    private boolean isSupportLedLight;
    private boolean isSupportInfraredLamp;

    /**
     * Position of the edited channel in the sorted channel list, -1 until
     * selectedDefaultChannelAtFirstTimeComing picks one; loadData passes it to initRecyclerView.
     */
    private int selectedIndex = -1;
    /**
     * Holds the cmdWhat of the most recent setLedData call so posted work and callbacks report
     * under it.
     */
    private int lastLightCmdWhat;
    /**
     * Channel auto-selection runs only while this is true; it is cleared only when a channel with
     * video is found.
     */
    private boolean isFirstTimeVisit = true;
    /**
     * Set when no channel in the sorted list has video; loadData then shows the all-video-loss UI
     * instead of requesting data.
     */
    private boolean allVideoLoss = false;
    private static final String TAG = "RemoteSettingsPresenterImpl";
    private boolean isSupportSdCardOrHdd;

    /**
     * The view gets this presenter through setPresenter before anything else, so the view must not
     * be null; device and channel come from the global manager's current selection.
     */
    public RemoteSettingsPresenterImpl(RemoteSettingsContract.View view) {
        mView = view;
        mView.setPresenter(this);
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        currentMultiTaskStateMonitor = new MultiTaskStateMonitor();
    }

    @Override
    public void login(boolean isSelectedChannelAction) {
        // Nothing happens without a selected device, so the view stays in whatever state it had.
        if (mSelGlobalDevice != null) {
            if (mSelGlobalDevice.getIsPushOn()) {
            }
            if (mSelGlobalDevice != null) {
                // The open callback is built and openDeviceAsync is started inside a Runnable
                // posted to the device, not on the calling thread.
                mSelGlobalDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success moves on to loading by ability, an SDK error shows the retry
                        // layout, and a wrong password shows the password layout; each outcome is
                        // ignored once the fragment is detached.
                        loginCallback = new Device.OpenResultCallback() {
                            @Override
                            public void onSuccess() {
                                if (!mView.getIsFragmentDetached()) {
                                    loadDataAccordingToAbility(isSelectedChannelAction);
                                }
                            }

                            @Override
                            public void onError(int sdkError) {
                                if (!mView.getIsFragmentDetached()) {
                                    mView.setRetryLayoutAfterLoaded(isSelectedChannelAction);
                                }
                            }

                            @Override
                            public void onWrongPassword() {
                                if (!mView.getIsFragmentDetached()) {
                                    mView.setPasswordErrorLayoutAfterLoaded();
                                }
                            }
                        };
                        // The result arrives later through loginCallback; this method returns
                        // before the device is open.
                        mSelGlobalDevice.openDeviceAsync(loginCallback);
                    }
                });
            }
        }
    }

    /**
     * Loads settings now if ability data is present, otherwise waits for the first
     * deviceAbilityChanged and loads then. Both paths start the 20 s timer and share one observer
     * field, and the waiting path always builds a fresh observer.
     */
    private void loadDataAccordingToAbility(boolean isSelectedChannelAction) {
        if (mSelGlobalDevice != null) {
            // With ability data present, settings load at once; without it, loading waits for the
            // observer in the else branch.
            if (mSelGlobalDevice.isHasAbilityData()) {
                loadData(isSelectedChannelAction);
                // loadData adds ABILITY_CALLBACK to the task list under this same condition, so
                // the monitor cannot finish until the observer below reports success or the timer
                // reports failure.
                if (!mSelGlobalDevice.getDeviceAbilityInfo().getIsEverHaveAbility()) {
                    // An existing observer is reused here, so adding it again registers the same
                    // instance.
                    if (mDeviceObserver == null) {
                        mDeviceObserver = new DeviceObserver() {
                            @Override
                            public void deviceAbilityChanged(Device device) {
                                if (mView != null && !mView.getIsFragmentDetached() && mSelGlobalDevice != null) {
                                    // Reports the ability task as succeeded and removes itself, so
                                    // only the first ability change counts.
                                    currentMultiTaskStateMonitor.taskSucceeded(ABILITY_CALLBACK);
                                    mSelGlobalDevice.deleteObserver(this);
                                }
                            }

                            @Override
                            public void deviceLoginStateChanged(Device device) {

                            }

                            @Override
                            public void deviceCameraStateChanged(Device device) {

                            }
                        };
                    }
                    // Starting the timer before adding the observer means a missing ability event
                    // turns into a failed ABILITY_CALLBACK after 20 s, which makes the monitor
                    // finish and show the retry layout.
                    initTimer();
                    mSelGlobalDevice.addObserver(mDeviceObserver);
                }
            } else {
                // The old observer is removed and dropped first so that two observers never both
                // call loadData for one ability change.
                if (mDeviceObserver != null) {
                    mSelGlobalDevice.deleteObserver(mDeviceObserver);
                    mDeviceObserver = null;
                }
                if (mDeviceObserver == null) {
                    mDeviceObserver = new DeviceObserver() {
                        @Override
                        public void deviceAbilityChanged(Device device) {
                            if (mSelGlobalDevice != null) {
                                // loadData runs from the observer here, and removing the observer
                                // right after keeps it from loading a second time on a later
                                // ability change.
                                loadData(isSelectedChannelAction);
                                mSelGlobalDevice.deleteObserver(this);
                            }
                        }

                        @Override
                        public void deviceLoginStateChanged(Device device) {
                        }

                        @Override
                        public void deviceCameraStateChanged(Device device) {

                        }
                    };
                }
                // The 20-second timer is started on this path as well, before the observer is
                // registered.
                initTimer();
                mSelGlobalDevice.addObserver(mDeviceObserver);
            }

        }
    }

    private void initTimer() {
        // Cancels any earlier timer so that at most one ability timeout is pending.
        cancelTimer();
        // The local reference lets the task cancel its own Timer even if mTimer has since been
        // replaced by a later call.
        final Timer timer = new Timer();
        mTimer = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // On expiry the ability task is reported failed, which makes the monitor give up
                // if that key is still outstanding.
                currentMultiTaskStateMonitor.taskFailed(ABILITY_CALLBACK);
                // Cancelling after the single run ends the Timer's background thread.
                timer.cancel();
            }
        };
        // 20 * 1000 = 20000 ms, the delay before the ability task is treated as failed.
        mTimer.schedule(task, 20 * 1000);
    }

    private void cancelTimer() {
        // The field is not cleared, and calling cancel on a Timer that is already cancelled has no
        // further effect, so repeated calls do no harm.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void loadData(boolean isSelectedChannelAction) {
        if (mSelGlobalDevice != null) {
            Log.d(getClass().toString(), "loadData: ");
            // Must run before the channel fields are read below, because it may replace
            // mSelGlobalChannel through setEditingChannel and may set allVideoLoss.
            selectedDefaultChannelAtFirstTimeComing();
            mView.initRecyclerView(selectedIndex);
            // A device still in setup shows the uninitialized layout and requests no settings
            // data.
            if (mSelGlobalDevice.getIsShowSetupWizard()) {
                Log.d(getClass().getName(), "uninitialized");
                mView.setUninitializedLayoutAfterLoaded();
            } else {
                if (!allVideoLoss) {
                    boolean isSupportEmail;
                    // Email config is fetched for every device except a Wi-Fi IPC.
                    if (!mSelGlobalDevice.getDBDeviceInfo().getIsWifiIpc())
                        isSupportEmail = true;
                    else
                        isSupportEmail = false;

                    boolean isSupportPirNoPush = mSelGlobalDevice.getIsSupportPirCfg();
                    // True if the device is an IPC whose first unsorted channel supports audio,
                    // even when the edited channel does not, or else if the edited channel
                    // supports audio itself.
                    isSupportEncodeSound = ((mSelGlobalDevice.getIsIPCDevice() && mSelGlobalDevice.getChannelAtIndexUnsorted(0) != null
                            && mSelGlobalDevice.getChannelAtIndexUnsorted(0).getIsSupportAudio()) || mSelGlobalChannel.getIsSupportAudio());
                    isSupportLedLight = mSelGlobalChannel.getIsSupportIndicatorLight();
                    isSupportInfraredLamp = mSelGlobalChannel.getIsSupportInfraredLed();
                    // Each key added to this list must later be reported by its getter, or the
                    // monitor never finishes; the motion, Wi-Fi and auto-update requests below are
                    // sent without being added here.
                    List<Integer> tasks = new ArrayList<>();
                    isSupportSdCardOrHdd = (mSelGlobalDevice.getIsSupportSDCard() || mSelGlobalDevice.getIsSupportHDD());
                    boolean recordSchedule = mSelGlobalDevice.getIsSupportRecordScheduleConfig();
                    // The device type from EmailAlarmTypeHelper decides whether the per-channel
                    // email task is fetched; getDataAndRefreshUi reads it again to find where the
                    // email flag lives.
                    int deviceType = EmailAlarmTypeHelper.getDeviceType(mSelGlobalDevice, mSelGlobalChannel);
                    // Audio schedule data is needed only when the channel supports both the audio
                    // alarm schedule and the audio task enable flag.
                    boolean isSupportAudioSchedule = mSelGlobalChannel.getIsSupportAudioAlarmSchedule() && mSelGlobalChannel.getIsSupportAudioTaskEnable() ? true : false;
                    boolean isSupportWifi = mSelGlobalDevice.getIsSupportWifi();
                    boolean isSupportFloodLight = mSelGlobalChannel.getIsSupportFloodlight();
                    boolean isSupportPushTask = mSelGlobalDevice.isSupportPushTask();

                    boolean isSupportBuzzerEnable = mSelGlobalDevice.isSupportBuzzerEnable();
                    boolean isSupportRecordEnable = mSelGlobalDevice.isSupportRecordEnable();
                    boolean isSupportPushEnable = mSelGlobalDevice.isSupportPushEnable();
                    boolean isSupportEmailEnable = mSelGlobalDevice.isSupportEmailEnable();

                    if (isSupportEncodeSound) {
                        tasks.add(GET_SOUND_DATA);
                    }
                    // Added only when the device has never had ability data; the observer or timer
                    // set up in loadDataAccordingToAbility resolves it.
                    if (!mSelGlobalDevice.getDeviceAbilityInfo().getIsEverHaveAbility()) {
                        tasks.add(ABILITY_CALLBACK);
                    }
                    if (isSupportEmail) {
                        tasks.add(E_BC_CMD_GET_EMAIL.getValue());
                    }
                    // The email task is a per-channel setting, fetched only for the output device
                    // type.
                    if (EmailAlarmTypeHelper.outputDevice == deviceType) {
                        tasks.add(E_BC_CMD_GET_EMAIL_TASK.getValue());
                    }
                    if (isSupportPirNoPush) {
                        tasks.add(E_BC_CMD_GET_RF_CFG.getValue());
                        Log.d(TAG, "addRecordPirTask: ");
                    }
                    if (recordSchedule) {
                        tasks.add(E_BC_CMD_GET_RECORDSCHED.getValue());
                        Log.d(TAG, "addRecordScheduleTask: ");
                    }
                    if (isSupportAudioSchedule) {
                        tasks.add(E_BC_CMD_GET_AUDIO_TASK.getValue());
                    }
                    if (isSupportFloodLight) {
                        tasks.add(E_BC_CMD_GET_FLOODLIGHT_TASK.getValue());
                    }
                    if (isSupportPushTask) {
                        tasks.add(E_BC_CMD_GET_PUSH_TASK.getValue());
                    }
                    if (isSupportBuzzerEnable) {
                        tasks.add(E_BC_CMD_GET_BUZZER_ENABLE.getValue());
                    }
                    if (isSupportRecordEnable) {
                        tasks.add(E_BC_CMD_GET_RECORD_ENABLE.getValue());
                    }
                    if (isSupportPushEnable) {
                        tasks.add(E_BC_CMD_GET_PUSH_ENABLE.getValue());
                    }
                    if (isSupportEmailEnable) {
                        tasks.add(E_BC_CMD_GET_EMAIL_ENABLE.getValue());
                    }
                    if (mSelGlobalDevice.getIsIPCDevice()) {
                    }


                    Log.d(TAG, "loadData: tasks.size = " + tasks.size());
                    // The monitor gets the full key list before any request is sent, so a result
                    // that arrives quickly is counted against a known task.
                    setMultiTaskStateMonitor(tasks, isSelectedChannelAction);
                    // Requests go out in roughly the order of the key list; each getter reports
                    // its own key to the monitor through its callback or at once on an immediate
                    // failure.
                    if (isSupportEncodeSound) {
                        getSoundOpenData();
                    }
                    // Motion data is requested whenever the channel supports motion, but its key
                    // is not in the task list, so it does not decide success or failure.
                    if (mSelGlobalChannel.getIsSupportMotion()) {
                        getMdData();
                    }
                    if (isSupportPirNoPush) {
                        getPirData();
                        Log.d(TAG, "loadRecordPirData: ");
                    }
                    if (recordSchedule) {
                        getRecordSchedule();
                        Log.d(TAG, "loadRecordScheduleData: ");
                    }
                    if (EmailAlarmTypeHelper.outputDevice == deviceType) {
                        getEmailTaskInfo();
                    }
                    if (isSupportAudioSchedule) {
                        getAudioTaskInfo();
                    }
                    // The Wi-Fi request chains: a successful signal query then triggers
                    // getWifiInfo, which updates the view directly.
                    if (isSupportWifi) {
                        getWifiSignalInfo();
                    }

                    if (isSupportFloodLight) {
                        getFloodLightData();
                    }
                    if (isSupportEmail) {
                        getEmailInfo();
                    }
                    // Auto-update state is checked only when the device supports it; its result
                    // goes to the view on its own path.
                    if (mSelGlobalDevice.getIsSupportAutoUpdate()) {
                        getAutoUpdateInfo();
                    }
                    if (isSupportPushTask) {
                        getPushTaskInfo();
                    }

                    if (isSupportBuzzerEnable) {
                        getBuzzerEnableInfo();
                    }
                    if (isSupportRecordEnable) {
                        getRecordEnableInfo();
                    }
                    if (isSupportPushEnable) {
                        getPushEnableInfo();
                    }
                    if (isSupportEmailEnable) {
                        getEmailEnableInfo();
                    }
                } else {
                    // allVideoLoss was set by selectedDefaultChannelAtFirstTimeComing when no
                    // channel had video.
                    mView.showAllVideoLossUi();
                }
            }
        }
    }

    /**
     * Returns true when the device has a manual update target and that target has not been
     * acknowledged, meaning the stored map is empty, lacks this UID, or holds another version.
     * Example: target "2", stored value "1" for this UID gives true; after updateRedDotClicked
     * stores "2" it gives false.
     */
    public static boolean checkNeedShowRedDotFromLocal(Device device, boolean isOfficial) {
        if (TextUtils.isEmpty(device.manualUpdateTargetVersion)) {
            return false;
        } else {
            // The isOfficial flag only chooses which of the two preference keys is read; an absent
            // value comes back as the empty default.
            String jsonStr = Utility.getShareFileData(GlobalApplication.getInstance(), isOfficial ? KEY_AUTO_UPDATE_OUT_RED_DOT : KEY_AUTO_UPDATE_IN_RED_DOT, "");
            if (TextUtils.isEmpty(jsonStr)) {
                return true;
            } else {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonStr);
                    // JSONObject.get returns an Object, so the version matches only when the
                    // stored value is a string equal to the target.
                    if (!jsonObject.has(device.getDeviceUid()) || !jsonObject.get(device.getDeviceUid()).equals(device.manualUpdateTargetVersion)) {
                        return true;
                    }

                } catch (JSONException e) {
                    // A stored value that cannot be parsed falls through to return false, so no
                    // red dot is shown.
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Records the device's current target version as acknowledged, creating the JSON map if none
     * is stored and overwriting any earlier entry for the UID, so checkNeedShowRedDotFromLocal
     * returns false until the target changes.
     */
    public static void updateRedDotClicked(Device device, boolean isOfficial) {
        String key = (isOfficial ? KEY_AUTO_UPDATE_OUT_RED_DOT : KEY_AUTO_UPDATE_IN_RED_DOT);
        try {
            String jsonStr = Utility.getShareFileData(GlobalApplication.getInstance(), key, "");
            JSONObject jsonObject;
            if (TextUtils.isEmpty(jsonStr)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(jsonStr);
            }
            // With Android's org.json, putting a null value removes the key, so a device without a
            // target version loses its entry.
            jsonObject.put(device.getDeviceUid(), device.manualUpdateTargetVersion);
            Utility.setShareFileData(GlobalApplication.getInstance(), key, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getAutoUpdateInfo() {
        // Sends the auto-update query through postAsync; onFail is empty, so a failed send leaves
        // the view unchanged and does not touch the monitor.
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.remoteGetAutoUpdateStateJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E status, int error) {

            }

        }, E_BC_CMD_GET_AUTO_UPDATE, new ICallbackDelegate.EasyCallback() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                // The cached auto-upgrade info may be missing even after success; in that case no
                // server check is made.
                if (mSelGlobalDevice.getDeviceRemoteManager() == null ||
                        mSelGlobalDevice.getDeviceRemoteManager().getAutoUpgradeInfo() == null) {
                    return;
                }
                AutoUpgradeInfo autoUpgradeInfo = mSelGlobalDevice.getDeviceRemoteManager().getAutoUpgradeInfo();
                if (autoUpgradeInfo.getIsAutoUpgrade()) {
                    // do nothing if auto update is on
                    return;
                }
                // Asks the update server for the latest firmware for this UID and firmware
                // version; the response is JSON parsed with Gson.
                new GetLatestRomRequest(mSelGlobalDevice.getDeviceUid(), mSelGlobalDevice.getFirmwareVer(), 1).request(new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String response) {
                        GetLatestRomRequest.Bean bean = new Gson().fromJson(response, GetLatestRomRequest.Bean.class);
                        // An update counts only when needupdate is 1 and the response lists at
                        // least one file.
                        if (bean != null && bean.getNeedupdate() == 1) {
                            if (bean.getFiles() != null && bean.getFiles().size() > 0) {
                                mSelGlobalDevice.setIsHasNewFirmware(true);
                                // This target version is what checkNeedShowRedDotFromLocal
                                // compares against the stored acknowledgement.
                                mSelGlobalDevice.manualUpdateTargetVersion = bean.getVersion();
                                mView.UpdateNeedUpdateStatus();
                            }

                        }
                    }

                    @Override
                    public void onReject(int errorCode, String error) {

                    }
                });
            }
        });
    }

    private void getEmailEnableInfo() {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // A return code that means no callback will follow is reported as a failure at
                // once, so the monitor is not left waiting for this key.
                int ret = mSelGlobalDevice.remoteGetEmailEnableInfoJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_EMAIL_ENABLE.getValue());
                } else {
                    // The callback is made once and reused; success, failure and timeout each
                    // report E_BC_CMD_GET_EMAIL_ENABLE so the key finishes in every outcome.
                    if (mGetEmailEnableInfoCallback == null) {
                        mGetEmailEnableInfoCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_GET_EMAIL_ENABLE.getValue());
                                Log.d(TAG, "successCallback: getEmailEnableInfo");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_EMAIL_ENABLE.getValue());
                                Log.d(TAG, "failCallback: getEmailEnableInfo");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_EMAIL_ENABLE.getValue());
                                Log.d(TAG, "timeoutCallback: getEmailEnableInfo");
                            }
                        };
                    }
                    // Registered against the device object, matching the removeCallback for this
                    // field in removeAllCallBack.
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_EMAIL_ENABLE, mSelGlobalDevice, mGetEmailEnableInfoCallback);
                }
            }
        });
    }

    /**
     * Same pattern as the email-enable fetch: an immediate failure code reports at once, otherwise
     * a reused callback reports the push-enable key on success, failure or timeout.
     */
    private void getPushEnableInfo() {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalDevice.remoteGetPushEnableInfoJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_PUSH_ENABLE.getValue());
                } else {
                    if (mGetPushEnableInfoCallback == null) {
                        mGetPushEnableInfoCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_GET_PUSH_ENABLE.getValue());
                                Log.d(TAG, "successCallback: getPushEnableInfo");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_PUSH_ENABLE.getValue());
                                Log.d(TAG, "failCallback: getPushEnableInfo");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_PUSH_ENABLE.getValue());
                                Log.d(TAG, "timeoutCallback: getPushEnableInfo");
                            }
                        };
                    }
                    // Registered against the device, not the channel, since push enable is a
                    // device-level value.
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_PUSH_ENABLE, mSelGlobalDevice, mGetPushEnableInfoCallback);
                }
            }
        });
    }

    /**
     * Record-enable fetch with the same reporting rule; every outcome finishes
     * E_BC_CMD_GET_RECORD_ENABLE in the monitor.
     */
    private void getRecordEnableInfo() {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalDevice.remoteGetRecordEnableInfoJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_RECORD_ENABLE.getValue());
                } else {
                    if (mGetRecordEnableInfoCallback == null) {
                        mGetRecordEnableInfoCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_GET_RECORD_ENABLE.getValue());
                                Log.d(TAG, "successCallback: getRecordEnableInfo");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_RECORD_ENABLE.getValue());
                                Log.d(TAG, "failCallback: getRecordEnableInfo");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_RECORD_ENABLE.getValue());
                                Log.d(TAG, "timeoutCallback: getRecordEnableInfo");
                            }
                        };
                    }
                    // Registered against the device object.
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_RECORD_ENABLE, mSelGlobalDevice, mGetRecordEnableInfoCallback);
                }
            }
        });
    }

    /**
     * Buzzer-enable fetch; every outcome, including an immediate failure code, finishes
     * E_BC_CMD_GET_BUZZER_ENABLE.
     */
    private void getBuzzerEnableInfo() {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalDevice.remoteGetBuzzerEnableInfo();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_BUZZER_ENABLE.getValue());
                } else {
                    if (mGetBuzzerEnableInfoCallback == null) {
                        mGetBuzzerEnableInfoCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_GET_BUZZER_ENABLE.getValue());
                                Log.d(TAG, "successCallback: getBuzzerEnableInfo");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_BUZZER_ENABLE.getValue());
                                Log.d(TAG, "failCallback: getBuzzerEnableInfo");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_BUZZER_ENABLE.getValue());
                                Log.d(TAG, "timeoutCallback: getBuzzerEnableInfo");
                            }
                        };
                    }
                    // Registered against the device object, as removeAllCallBack expects.
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_BUZZER_ENABLE, mSelGlobalDevice, mGetBuzzerEnableInfoCallback);
                }
            }
        });
    }

    /**
     * Push task data is per channel: the command is sent from the channel and the callback is
     * registered against the channel object.
     */
    private void getPushTaskInfo() {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalChannel.remoteGetPushTaskInfoJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_PUSH_TASK.getValue());
                } else {
                    if (mGetPushTaskDataCallback == null) {
                        mGetPushTaskDataCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_GET_PUSH_TASK.getValue());
                                Log.d(TAG, "successCallback: getPushTaskInfo");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_PUSH_TASK.getValue());
                                Log.d(TAG, "failCallback: getPushTaskInfo");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_PUSH_TASK.getValue());
                                Log.d(TAG, "timeoutCallback: getPushTaskInfo");
                            }
                        };
                    }
                    // Owner is the edited channel, so removeAllCallBack removes this callback
                    // through mSelGlobalChannel.
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_PUSH_TASK, mSelGlobalChannel, mGetPushTaskDataCallback);
                }
            }
        });
    }

    /**
     * Bind-info fetch through postAsync: the callback reports the task as succeeded on both
     * success and failCallback, and reports failure only on timeout or when the send itself fails
     * in onFail.
     */
    private void getBaseBindInfo() {
        if (mGetBaseBindInfoCallback == null) {
            mGetBaseBindInfoCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    Log.d(this.getClass().toString(), "getBaseBindInfo successCallback: ");
                    currentMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_NAS_GET_BIND_INFO.getValue());
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    Log.d(this.getClass().toString(), "getBaseBindInfo failCallback: ");
                    currentMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_NAS_GET_BIND_INFO.getValue());
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    Log.d(this.getClass().toString(), "getBaseBindInfo timeoutCallback: ");
                    currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_NAS_GET_BIND_INFO.getValue());
                }
            };
        }
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.remoteGetBaseBindInfo();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E status, int error) {
                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_NAS_GET_BIND_INFO.getValue());
            }


        }, E_BC_CMD_NAS_GET_BIND_INFO, mGetBaseBindInfoCallback);

    }

    /**
     * Email configuration fetch; an immediate failure code or a fail or timeout callback reports
     * the key failed, and success reports it succeeded.
     */
    private void getEmailInfo() {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalDevice.remoteGetEmailCfgJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    Log.d(this.getClass().toString(), "getEmailInfo isFailedNoCallback: ");
                    currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_EMAIL.getValue());
                } else {
                    if (mGetEmailInfoCallback == null) {
                        mGetEmailInfoCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                Log.d(this.getClass().toString(), "getEmailInfo successCallback: ");
                                currentMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_GET_EMAIL.getValue());
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                Log.d(this.getClass().toString(), "getEmailInfo failCallback: ");
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_EMAIL.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                Log.d(this.getClass().toString(), "getEmailInfo timeoutCallback: ");
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_EMAIL.getValue());
                            }
                        };
                    }
                    // Registered against the device; getDataAndRefreshUi later reads the cached
                    // EmailInfo from the device remote manager.
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_EMAIL, mSelGlobalDevice, mGetEmailInfoCallback);
                }
            }
        });
    }

    /**
     * Wi-Fi signal fetch; its outcome is never reported to the monitor and failures are only
     * logged.
     */
    private void getWifiSignalInfo() {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalDevice.remoteGetWifiSignalJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    Log.d(TAG, "run: isFailedNoCallback getWifiSignalInfo");
                } else {
                    // The previous callback is removed and a new one made on every call, so only
                    // one signal callback is registered at a time.
                    UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetWifiSignalInfoCallback);
                    mGetWifiSignalInfoCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            // On success the signal data is cached and the Wi-Fi list is fetched
                            // next, because the view needs both.
                            getWifiInfo();
                            Log.d(TAG, "successCallback: getWifiSignalInfo");
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            Log.d(TAG, "failCallback: getWifiSignalInfo");
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            Log.d(TAG, "timeoutCallback: getWifiSignalInfo");
                        }
                    };
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_WIFI_SIGNAL, mSelGlobalDevice, mGetWifiSignalInfoCallback);
                }
            }
        });

    }

    /**
     * Installs the listener that runs once every key in tasks has reported; the same
     * isSelectedChannelAction is passed on to the retry layout.
     */
    private void setMultiTaskStateMonitor(List<Integer> tasks, final boolean isSelectedChannelAction) {
        currentMultiTaskStateMonitor.setMonitorMulTasks(tasks, new MultiTaskStateMonitor.MultiTaskFinishListener() {
            @Override
            public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                // A detached view or missing device drops the result, so a late finish does not
                // touch the UI.
                if (mView == null || mView.getIsFragmentDetached() || mSelGlobalDevice == null) {
                    return;
                }
                if (isAllSuccess) {
                    // Both outcomes cancel the 20-second ability timer, because the monitor has
                    // already finished.
                    cancelTimer();
                    // Only when every task succeeded are the cached values read and pushed to the
                    // view.
                    getDataAndRefreshUi();
                    Log.d(this.getClass().toString(), "all success: ");
                } else {
                    cancelTimer();
                    mView.setRetryLayoutAfterLoaded(isSelectedChannelAction);
                }
            }
        });
    }

    /**
     * Floodlight task fetch from the channel; every outcome finishes E_BC_CMD_GET_FLOODLIGHT_TASK,
     * and getDataAndRefreshUi later reads getFloodlightInfo.
     */
    private void getFloodLightData() {
        Log.d(TAG, "getFloodLightData: ");
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalChannel.remoteGetFloodlightTaskJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_FLOODLIGHT_TASK.getValue());
                } else {
                    if (mGetFloodlightTaskCallback == null) {
                        mGetFloodlightTaskCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_GET_FLOODLIGHT_TASK.getValue());
                                Log.d(TAG, "getFloodLightData successCallback: ");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_FLOODLIGHT_TASK.getValue());
                                Log.d(TAG, "failCallback: getFloodLightData");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_FLOODLIGHT_TASK.getValue());
                                Log.d(TAG, "timeoutCallback: getFloodLightData");
                            }
                        };
                    }
                    // Registered against the channel object.
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_FLOODLIGHT_TASK, mSelGlobalChannel, mGetFloodlightTaskCallback);
                }
            }
        });
    }

    /**
     * Fetches the Wi-Fi list after a successful signal query and reports the selected network
     * straight to the view; it is not tracked by the monitor.
     */
    private void getWifiInfo() {
        Log.d(TAG, "getWifiInfo: ");
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalDevice.remoteGetWifiInfoJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    Log.d(TAG, "run: isFailedNoCallback getWifiInfo");
                } else {
                    if (mGetWifiInfoCallback == null) {
                        mGetWifiInfoCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                Log.d(TAG, "successCallback: getWifiInfo");
                                int signalMode = 0;
                                String selectSSID = null;
                                boolean isHaveSelectWifi = false;
                                BCWifiInfo wifiInfo = mSelGlobalDevice.getDeviceRemoteManager().getWifiInfo();
                                BCWifiSignalInfo signalInfo = mSelGlobalDevice.getDeviceRemoteManager().getBCWifiSignalInfo();
                                // Both the signal info and a non-empty network list are needed;
                                // without them the view is not updated.
                                if (signalInfo == null || wifiInfo == null || wifiInfo.getUdidList() == null || wifiInfo.getUdidList().size() == 0) {
                                    return;
                                }
                                boolean isWiredConnect = false;
                                // A signal value of exactly 100 is treated as a wired connection;
                                // any other value is treated as not wired.
                                if (signalInfo.getSignal() == 100) {
                                    isWiredConnect = true;
                                }
                                // Moves the selected SSID to the front so that index 0 can be
                                // compared below. Example: SSID "Home" and list [Office, Home]
                                // become [Home, Office], so "Home" is selected and its signal mode
                                // is used; an empty SSID leaves mode 0, a null SSID and no
                                // selection.
                                wifiInfo.putSelectedSSIDToFirst();
                                if (!TextUtils.isEmpty(wifiInfo.getSSid()) && wifiInfo.getSSid().equals(wifiInfo.getUdidList().get(0).getUdid())) {
                                    isHaveSelectWifi = true;
                                    signalMode = wifiInfo.getUdidList().get(0).getSignalMode();
                                    selectSSID = wifiInfo.getUdidList().get(0).getUdid();
                                }
                                mView.getWifiInfoSuccess(signalMode, selectSSID, isHaveSelectWifi, isWiredConnect);
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                Log.d(TAG, "failCallback: getWifiInfo");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                Log.d(TAG, "timeoutCallback: getWifiInfo");
                            }
                        };
                    }
                    // Registered with two extra arguments, true and 20, unlike the shorter form
                    // used by most fetches here.
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_WIFI_INFO, mSelGlobalDevice, mGetWifiInfoCallback, true, 20);
                }
            }
        });
    }

    /**
     * Audio task fetch from the channel; every outcome, including an immediate failure code,
     * finishes E_BC_CMD_GET_AUDIO_TASK.
     */
    private void getAudioTaskInfo() {
        Log.d(TAG, "getAudioTaskInfo: ");
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalChannel.remoteGetAudioTaskInfoJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_AUDIO_TASK.getValue());
                } else {
                    if (mGetAudioTaskCallback == null) {
                        mGetAudioTaskCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_GET_AUDIO_TASK.getValue());
                                Log.d(TAG, "successCallback: getAudioTaskInfo");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_AUDIO_TASK.getValue());
                                Log.d(TAG, "failCallback: getAudioTaskInfo");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_AUDIO_TASK.getValue());
                                Log.d(TAG, "timeoutCallback: getAudioTaskInfo");
                            }
                        };
                    }
                    // Registered against the channel object.
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_AUDIO_TASK, mSelGlobalChannel, mGetAudioTaskCallback);
                }
            }
        });
    }

    /**
     * Per-channel email task fetch, used only for the output device type; every outcome finishes
     * its key in the monitor.
     */
    private void getEmailTaskInfo() {
        Log.d(TAG, "getEmailTaskInfo: ");
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalChannel.remoteGetEmailTaskInfoJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_EMAIL_TASK.getValue());
                    Log.d(TAG, "run: getEmailTaskInfo isFailedNoCallback");
                } else {
                    if (mGetEmailTaskCallback == null) {
                        mGetEmailTaskCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_GET_EMAIL_TASK.getValue());
                                Log.d(this.getClass().toString(), "getEmailTaskInfo successCallback: ");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_EMAIL_TASK.getValue());
                                Log.d(this.getClass().toString(), "getEmailTaskInfo failCallback: ");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_EMAIL_TASK.getValue());
                                Log.d(this.getClass().toString(), "getEmailTaskInfo timeoutCallback: ");
                            }
                        };
                    }
                    // Registered against the channel object.
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_EMAIL_TASK, mSelGlobalChannel, mGetEmailTaskCallback);
                }
            }
        });
    }

    private void getRecordSchedule() {
        // A missing device or channel still reports the key failed, so the monitor can finish
        // instead of waiting forever.
        if (null == mSelGlobalDevice || null == mSelGlobalChannel) {
            Log.d(this.getClass().getName(), "(getRecordSchedule) ---  is null");
            currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_RECORDSCHED.getValue());
            return;
        }
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalChannel.remoteGetRecordTaskInfoJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_RECORDSCHED.getValue());
                } else {
                    if (mGeRecScheduleCallback == null) {
                        mGeRecScheduleCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_GET_RECORDSCHED.getValue());
                                Log.d(getClass().getName(), "(getRecordSchedule) ---  successCallback");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_RECORDSCHED.getValue());
                                Log.d(getClass().getName(), "(getRecordSchedule) ---  failCallback");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                // Unlike the other fetches, a timeout here is reported through
                                // taskTimeout rather than taskFailed.
                                currentMultiTaskStateMonitor.taskTimeout(E_BC_CMD_GET_RECORDSCHED.getValue());
                                Log.d(getClass().getName(), "(getRecordSchedule) ---  timeoutCallback");
                            }
                        };
                    }
                    // Registered against the channel; getDataAndRefreshUi reads getRecordTaskInfo
                    // to set the record toggle.
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_RECORDSCHED, mSelGlobalChannel, mGeRecScheduleCallback);
                }
            }
        });
    }

    private void getPirData() {
        // A missing device reports the key failed so the monitor still completes.
        if (mSelGlobalDevice == null) {
            Log.e(this.getClass().getName(), "(getPirData) --- channel is null");
            currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_RF_CFG.getValue());
            return;
        }
        Log.d(TAG, "getPirData: ");
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // Requests the RF alarm configuration at index 0 from the device, which is
                // device-level data read later through getRFDetector.
                int ret = mSelGlobalDevice.remoteGetRfAlarmCfgJni(0);
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_RF_CFG.getValue());
                    Log.e(this.getClass().toString(), "(isFailedNoCallback) --- getPirData" + ret);
                } else {
                    if (mGetPirCallback == null) {
                        mGetPirCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskSucceeded(E_BC_CMD_GET_RF_CFG.getValue());
                                Log.d(this.getClass().toString(), "(successCallback) --- getPirData");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_RF_CFG.getValue());
                                Log.e(this.getClass().toString(), "(failCallback) --- getPirData  " + ret);
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_RF_CFG.getValue());
                                Log.e(this.getClass().toString(), "(timeoutCallback) --- getPirData" + ret);
                            }
                        };
                    }
                    // Registered against the device, matching the removeCallback for
                    // mGetPirCallback.
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_RF_CFG, mSelGlobalDevice, mGetPirCallback);
                }
            }
        });
    }

    /**
     * HDD fetch keyed by the local GET_HDD_DATA constant rather than a command value; every
     * outcome finishes that key.
     */
    private void getHddData() {
        Log.d(TAG, "getHddData: ");
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalDevice.remoteGetHddJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    currentMultiTaskStateMonitor.taskFailed(GET_HDD_DATA);
                    Log.d(TAG, "run: getHddData isFailedNoCallback");
                } else {
                    if (mGetHddCallback == null) {
                        mGetHddCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskSucceeded(GET_HDD_DATA);
                                Log.d(TAG, "successCallback: getHddData");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(GET_HDD_DATA);
                                Log.d(TAG, "failCallback: getHddData");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(GET_HDD_DATA);
                                Log.d(TAG, "timeoutCallback: getHddData");
                            }
                        };
                    }
                    // Registered with the same extra arguments, true and 20, as the Wi-Fi info
                    // fetch.
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_HDD_CFG, mSelGlobalDevice, mGetHddCallback, true, 20);
                }
            }
        });
    }

    /**
     * Select the default channel at the first time coming
     */
    private void selectedDefaultChannelAtFirstTimeComing() {

        // Two passes over the sorted list. The first keeps the global channel if it has video; the
        // second takes the first channel with video. Example: [A lost, B ok, C ok] with global C
        // selects index 2; with global A it selects B at index 1.
        if (isFirstTimeVisit) {
            // Reset on each attempt, so a later successful pass clears an earlier all-loss state.
            allVideoLoss = false;

            ArrayList<Channel> mChannelList = mSelGlobalDevice.getChannelListSorted();
            Channel globalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
            for (int i = 0; i < mChannelList.size(); i++) {
                if (!mChannelList.get(i).getIsVideoLostFromSDK()) {
                    if (globalChannel == mChannelList.get(i)) {
                        setEditingChannel(mChannelList.get(i));
                        isFirstTimeVisit = false;
                        selectedIndex = i;
                        return;
                    }
                }
            }
            for (int i = 0; i < mChannelList.size(); i++) {
                if (!mChannelList.get(i).getIsVideoLostFromSDK()) {
                    setEditingChannel(mChannelList.get(i));
                    isFirstTimeVisit = false;
                    selectedIndex = i;
                    return;
                }
            }
            // When no channel has video, isFirstTimeVisit stays true, so the next loadData tries
            // the selection again.
            mView.showAllVideoLostLayout();
            allVideoLoss = true;
        }

    }

    @Override
    public void getSoundOpenData() {
        // Returns without reporting GET_SOUND_DATA when the channel or device is missing.
        if (mSelGlobalChannel == null) {
            Log.e(this.getClass().getName(), "(getSoundOpenData) --- channel is null");
            return;
        }
        if (mSelGlobalDevice == null) {
            return;
        }
        Log.d(TAG, "getSoundOpenData: ");
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // Reads the channel's encode configuration; the audio flags in it feed
                // isEncodeAudioOpen in getDataAndRefreshUi.
                int ret = mSelGlobalChannel.remoteGetEncodeCfgJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    currentMultiTaskStateMonitor.taskFailed(GET_SOUND_DATA);
                } else {
                    if (mGetEncodeDataCallback == null) {
                        mGetEncodeDataCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                // Each branch reports only when the callback is for the channel
                                // edited now, so results for another channel leave GET_SOUND_DATA
                                // pending.
                                if (callbackObj == mSelGlobalChannel) {
                                    currentMultiTaskStateMonitor.taskSucceeded(GET_SOUND_DATA);
                                    Log.d(this.getClass().toString(), "(successCallback) --- getSoundOpenData");
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                if (callbackObj == mSelGlobalChannel) {
                                    currentMultiTaskStateMonitor.taskFailed(GET_SOUND_DATA);
                                    Log.d(this.getClass().toString(), "(failCallback) --- getSoundOpenData" + ret);
                                }
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                if (callbackObj == mSelGlobalChannel) {
                                    currentMultiTaskStateMonitor.taskFailed(GET_SOUND_DATA);
                                    Log.d(this.getClass().toString(), "(failCallback) --- getSoundOpenData" + ret);
                                }
                            }
                        };
                    }
                    // Registered under E_BC_CMD_GET_COMPRESS against the channel.
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_COMPRESS, mSelGlobalChannel, mGetEncodeDataCallback);
                }
            }
        });
    }

    @Override
    public void setSoundOpenData(boolean isOpen) {
        if (mSelGlobalDevice == null) {
            Log.e(this.getClass().getName(), "(setSoundOpenData) ---mSelGlobalDevice is null");
            return;
        }
        // Any missing object or a non-admin user gets an immediate failure result, so the view's
        // toggle can revert.
        if (null == mSelGlobalChannel || null == mSelGlobalChannel || null == mSelGlobalDevice) {
            Log.e(this.getClass().toString(), "null == mSelGlobalChannel || null == mEditChannel || null == mSelGlobalDevice");
            mView.refreshUiOnSetSoundEncodeFinish(false);
            return;
        }
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            mView.refreshUiOnSetSoundEncodeFinish(false);
            return;
        }
        // The current encode selection supplies every stream parameter except audio, so only the
        // audio flag changes.
        EncodeCurrentSel editEncodeCurrentSel = mSelGlobalChannel.getChannelRemoteManager().getEncodeCurrentSel();
        if (editEncodeCurrentSel == null) {
            Log.e(this.getClass().toString(), "(setEncodeInfo) --- editEncodeCurrentSel is null");
            mView.refreshUiOnSetSoundEncodeFinish(false);
            return;
        }
        final EncodeCurrentSel finalEditEncodeCurrentSel = editEncodeCurrentSel;

        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (mSelGlobalDevice == null) {
                    return;
                }
                // checkDeviceOpen opens the device in this posted Runnable and fails the set if
                // the device is not open afterwards.
                if (!checkDeviceOpen(mSelGlobalDevice)) {
                    mView.refreshUiOnSetSoundEncodeFinish(false);
                    return;
                }
                if (mSelGlobalDevice == null) {
                    return;
                }
                int ret = 0;
                try {

                    // Main, sub and extended stream selections must all exist; a missing one
                    // throws, which the catch turns into a failed result.
                    EncodeSel editMainEncodeSel = finalEditEncodeCurrentSel.getMainEncodeSel();
                    EncodeCFG mainCfg = editMainEncodeSel.getEncodeCFG();
                    EncodeSel editSubEncodeSel = finalEditEncodeCurrentSel.getSubEncodeSel();
                    EncodeCFG subCfg = editSubEncodeSel.getEncodeCFG();
                    EncodeSel editExtendsSel = finalEditEncodeCurrentSel.getExtendsEncodeSel();
                    EncodeCFG extendsCfg = editExtendsSel.getEncodeCFG();

                    // Sends isOpen as the audio flag for all three streams, each with its current
                    // resolution ID, frame rate, bit rate, width and height.
                    ret = mSelGlobalChannel.remoteSetEncodeCfgJni(isOpen,
                            mainCfg.getResolutionID(), mainCfg.getFrameRate(), mainCfg.getBitRate(), editMainEncodeSel.getWidth(), editMainEncodeSel.getHeight(),
                            isOpen, subCfg.getResolutionID(), subCfg.getFrameRate(), subCfg.getBitRate(), editSubEncodeSel.getWidth(), editSubEncodeSel.getHeight(),
                            isOpen, extendsCfg.getResolutionID(), extendsCfg.getFrameRate(), extendsCfg.getBitRate(), editExtendsSel.getWidth(), editExtendsSel.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                    mView.refreshUiOnSetSoundEncodeFinish(false);
                    return;
                }
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mView.refreshUiOnSetSoundEncodeFinish(false);
                } else {
                    // Any earlier set callback is removed first, so only the newest request's
                    // result reaches the view.
                    UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetEncodeCallback);
                    mSetEncodeCallback = null;
                    if (mSetEncodeCallback == null) {
                        mSetEncodeCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                DBChannelInfo dbChannelInfo = mSelGlobalChannel.getDBChannelInfo();
                                // On success the audio flag is saved to the channel's database
                                // record so it is kept beyond this session.
                                dbChannelInfo.setIsEncodeAudio(isOpen);
                                DBManager.getInstance().updateChannelInfo(dbChannelInfo);

                                EncodeCurrentSel editEncodeCurrentSel = mSelGlobalChannel.getChannelRemoteManager().getEncodeCurrentSel();
                                // A clone of the current selection replaces the cached one; the
                                // channel's clear name is then updated before the view is told.
                                EncodeCurrentSel backupEncodeCurrentSel = (EncodeCurrentSel) editEncodeCurrentSel.clone();
                                mSelGlobalChannel.getChannelRemoteManager().setEncodeCurrentSel(backupEncodeCurrentSel);
                                mSelGlobalChannel.updateClearName();
                                mView.refreshUiOnSetSoundEncodeFinish(true);
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                mView.refreshUiOnSetSoundEncodeFinish(false);
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                mView.refreshUiOnSetSoundEncodeFinish(false);
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(E_BC_CMD_SET_COMPRESS, mSelGlobalChannel, mSetEncodeCallback);
                }
            }
        });
    }

    @Override
    public void getLEDData() {
        // A missing channel reports GET_LED_DATA failed so a monitor waiting on it can finish.
        if (mSelGlobalChannel == null) {
            Log.e(this.getClass().getName(), "(getLEDData) --- channel is null");
            currentMultiTaskStateMonitor.taskFailed(GET_LED_DATA);
            return;
        }
        Log.d(TAG, "getLEDData: ");
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalChannel.remoteGetLEDJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    currentMultiTaskStateMonitor.taskFailed(GET_LED_DATA);
                    Log.e(this.getClass().toString(), "(failCallback) --- getLEDData" + ret);
                } else {
                    if (mGetLedCallback == null) {
                        mGetLedCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                // On success for the current channel, a clone of the LED state
                                // replaces the cached one before GET_LED_DATA is reported.
                                if (callbackObj == mSelGlobalChannel) {
                                    LedState updateLed = mSelGlobalChannel.getChannelRemoteManager().getLedState();
                                    LedState backup = (LedState) updateLed.clone();
                                    mSelGlobalChannel.getChannelRemoteManager().setLedState(backup);
                                    currentMultiTaskStateMonitor.taskSucceeded(GET_LED_DATA);
                                    Log.d(this.getClass().toString(), "(successCallback) --- getLEDData");
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(GET_LED_DATA);
                                Log.e(this.getClass().toString(), "(failCallback) --- getLEDData" + "  " + ret);
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                currentMultiTaskStateMonitor.taskFailed(GET_LED_DATA);
                                Log.e(this.getClass().toString(), "(timeoutCallback) --- getLEDData" + ret);
                            }
                        };
                    }
                    // Registered under E_BC_CMD_GET_LED_STATE against the channel.
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_LED_STATE, mSelGlobalChannel, mGetLedCallback);
                }
            }
        });
    }

    /**
     * Sets infrared and indicator lights in one command. cmdWhat is stored in lastLightCmdWhat, a
     * field, so if a second call starts before the first finishes, both results are reported with
     * the latest cmdWhat.
     */
    @Override
    public void setLedData(final int cmdWhat,
                           final boolean infraredLight, final boolean indicatorLight) {
        // Missing objects, a non-admin user or a missing cached LED state each fail at once with
        // this call's cmdWhat.
        if (null == mSelGlobalChannel || null == mSelGlobalChannel || null == mSelGlobalDevice) {
            Log.e(this.getClass().toString(), "null == mSelGlobalChannel || null == mEditChannel || null == mSelGlobalDevice");
            mView.refreshUiOnSetLedFinish(cmdWhat, false);
            return;
        }
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            Log.e(this.getClass().toString(), "not have admin permission");
            mView.refreshUiOnSetLedFinish(cmdWhat, false);
            return;
        }
        LedState editLedState = mSelGlobalChannel.getChannelRemoteManager().getLedState();
        if (editLedState == null) {
            Log.e(this.getClass().toString(), "(setEncodeInfo) --- editLedState is null");
            mView.refreshUiOnSetLedFinish(cmdWhat, false);
            return;
        }
        // Stored before posting, so the posted work and callbacks read whatever value is latest
        // when they run.
        lastLightCmdWhat = cmdWhat;
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (!checkDeviceOpen(mSelGlobalDevice)) {
                    mView.refreshUiOnSetLedFinish(lastLightCmdWhat, false);
                    return;
                } else if (mSelGlobalDevice == null) {
                    return;
                }
                // Infrared true maps to 0 and false to 1, while indicator true maps to 1. Example:
                // infrared on, indicator off sends (0, version, 0).
                int infraredLedState = infraredLight ? 0 : 1;
                // The second argument is the cached LED state's version, read from the state
                // checked above.
                int state = editLedState.getVersion();
                int indicatorLightState = indicatorLight ? 1 : 0;
                int ret = mSelGlobalChannel.remoteSetLEDJni(infraredLedState, state, indicatorLightState);
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mView.refreshUiOnSetLedFinish(lastLightCmdWhat, false);
                } else {
                    // The earlier save callback is removed before a new one replaces it, so an
                    // older request does not report through the new field.
                    UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSaveLedCallback);
                    mSaveLedCallback = new BaseSaveCallback() {
                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            if (mSelGlobalDevice == null) {
                                return;
                            }
                            LedState updateLED = mSelGlobalChannel.getChannelRemoteManager().getLedState();
                            // A clone of the LED state is stored back into the channel's remote
                            // manager before success is reported.
                            LedState backupLED = (LedState) updateLED.clone();
                            mSelGlobalChannel.getChannelRemoteManager().setLedState(backupLED);
                            mView.refreshUiOnSetLedFinish(lastLightCmdWhat, true);
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            mView.refreshUiOnSetLedFinish(lastLightCmdWhat, false);
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            mView.refreshUiOnSetLedFinish(lastLightCmdWhat, false);
                        }
                    };
                    // Removed again right before adding, so the same callback is never registered
                    // twice.
                    UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSaveLedCallback);
                    UIHandler.getInstance().addCallback(E_BC_CMD_SET_LED_STATE, mSelGlobalChannel, mSaveLedCallback);
                }
            }
        });
    }

    @Override
    public void setEditingChannel(Channel channel) {
        // Updates both the app-wide edit channel and this presenter's field, so later requests and
        // callbacks use the new channel.
        GlobalAppManager.getInstance().setEditChannel(channel);
        mSelGlobalChannel = channel;
    }

    @Override
    public Channel getEditingChannel() {
        return mSelGlobalChannel;
    }

    @Override
    public boolean getIsIpc() {
        return mSelGlobalDevice.getIsIPCDevice();
    }

    @Override
    public String getDeviceName() {
        return mSelGlobalDevice.getDeviceName();
    }

    @Override
    public String getDeviceModel() {
        return mSelGlobalDevice.getModel();
    }

    @Override
    public String getDeviceImageUrl() {
        String urlHead;
        // The host part of the image URL depends on the push adapter type string; the model's
        // image name and a fixed file name are appended to it.
        if (PushManager.getPushAdapter().getType().equals("reo_fcm")) {
            urlHead = "https://cdn.vendor.example/wp-content/assets/app/model-images/";
        } else {
            urlHead = "https://web-cdn.vendor-cn.example/app/model-images/";
        }
        return urlHead + mSelGlobalDevice.getModelNameForImageUrl() + "/light_off.png";
    }

    @Override
    public Device getDevice() {
        return mSelGlobalDevice;
    }

    @Override
    public ArrayList<Channel> getChannelList() {
        // Returns the device's sorted list, the same ordering selectedIndex refers to.
        return mSelGlobalDevice.getChannelListSorted();
    }

    @Override
    public void setMdPushNotification(final boolean isOn,
                                      final boolean isNeedToRemoveHaveCallback) {
        // Nothing is sent and the view is not told when the device or channel is missing.
        if (mSelGlobalDevice == null || mSelGlobalChannel == null) {
            Log.e(this.getClass().getName(), "(refreshDataAndItems) --- is null");
            return;
        }
        // A fresh callback is built on each call; on success it updates the cached detector's push
        // flag, and a failure reports !isOn so the toggle can revert.
        mSetMdCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                mSelGlobalChannel.getChannelRemoteManager().getMDDetector().setIsSendPush(isOn);
                mView.refreshUiAfterSetMdPushNotification(isOn, true);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                mView.refreshUiAfterSetMdPushNotification(!isOn, false);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                mView.refreshUiAfterSetMdPushNotification(!isOn, false);
            }
        };
        final ICallbackDelegate setMotionCallback;
        // When false, null is passed to removeCallback and as the result callback, so
        // mSetMdCallback is built but not registered; getMdData calls it this way.
        if (isNeedToRemoveHaveCallback) {
            setMotionCallback = mSetMdCallback;
        } else {
            setMotionCallback = null;
        }
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, setMotionCallback);
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Sends a clone with only the push flag changed, so the cached detector changes
                // only when success comes back.
                MDetector editMDetector = mSelGlobalChannel.getChannelRemoteManager().getMDDetector();
                MDetector backupMDetector = (MDetector) editMDetector.clone();
                backupMDetector.setIsSendPush(isOn);
                return mSelGlobalChannel.remoteSetMotionJni(backupMDetector);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E status, int error) {
                // onFail reports the old value as failed in both modes, even when no result
                // callback is registered.
                mView.refreshUiAfterSetMdPushNotification(!isOn, false);
            }
        }, E_BC_CMD_SET_MOTION, mSelGlobalChannel, setMotionCallback);
    }

    @Override
    public void setAudioAlarm(boolean isOn) {
        // Picks one route by priority: audio schedule if both schedule flags hold, else motion
        // audio, else PIR audio; with none supported, nothing happens and the view is not told.
        if (mSelGlobalChannel.getIsSupportAudioAlarmSchedule()
                && mSelGlobalChannel.getIsSupportAudioTaskEnable()) {
            setAudioScheduleEnable(isOn);
        } else if (mSelGlobalChannel.isSupportMdAudio()) {
            setMotionSoundEnable(isOn);
        } else if (mSelGlobalChannel.getIsSupportPirAudioToggle()) {
            setPirSoundEnable(isOn);
        }
    }

    @Override
    public boolean getIsNvr() {
        // Compares the device's type string with the enum's name; a null type returns false.
        return BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_NVR.getName().equals
                (mSelGlobalDevice.getDeviceType());
    }

    @Override
    public boolean getIsDvr() {
        return BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_DVR.getName().equals
                (mSelGlobalDevice.getDeviceType());
    }

    @Override
    public String getDeviceTypeString() {
        String typeString = "";
        try {
            // IPC is checked first, so a device that is an IPC is reported as a camera; an
            // exception or no match leaves the empty string.
            if (getIsIpc())
                typeString = "Camera";
            else if (getIsNvr()) {
                typeString = "NVR";
            } else if (getIsDvr()) {
                typeString = "DVR";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeString;
    }

    @Override
    public void getDataAndRefreshUi() {
        // Reads only values already cached by the fetches and pushes them in one call; any
        // exception, such as a missing cached object, shows the retry layout with false.
        try {
            boolean isOnlyOneChannel = getChannelList().size() == 1 ? true : false;
            boolean isShowShare = !TextUtils.isEmpty(mSelGlobalDevice.getDeviceUid()) ? true : false;
            boolean isSupportMotion = mSelGlobalChannel.getIsSupportMotion();
            boolean isSupportPushSchedule = PushSettingHomeFragment.getIsShowPushSchedule(mSelGlobalDevice);
            boolean isSupportDisplay = (mSelGlobalChannel != null) ? true : false;
            boolean isSupportWIFI = mSelGlobalDevice.getIsSupportWifi();
            // Old RF config means RF version 2 or 4 with exactly one RF; for example version 4
            // with one RF gives true and version 3 gives false. Only then is isPirOpen read.
            boolean isRfOldCfg = ((mSelGlobalDevice.getRfVersion() == 2
                    || mSelGlobalDevice.getRfVersion() == 4)
                    && mSelGlobalDevice.getDBDeviceInfo().getRfNumbers().intValue() == 1) ? true : false;
            boolean isSupportRecordConfig = mSelGlobalDevice.getIsSupportRecordConfig()
                    || mSelGlobalChannel.getSupportMDTriggerRecordSDK()
                    || mSelGlobalDevice.getIsSupportPirCfg()
                    || mSelGlobalDevice.getIsSupportRecordScheduleConfig();
            // By Java precedence this is (channel not null and audio toggle supported) or custom
            // ringtone supported.
            boolean isAudioAlarmSupported = (mSelGlobalChannel != null
                    && (mSelGlobalChannel.isSupportAudioAlarmToggle()) || mSelGlobalChannel.getIsSupportCustomRingtone()) ? true : false;
            boolean isSpportSchedule = (!mSelGlobalDevice.getDBDeviceInfo().getIsWifiIpc());
            boolean isSupportScheduleTask = mSelGlobalDevice.getIsSupportRecordScheduleConfig();
            boolean isSupportFloodlight = mSelGlobalChannel.getIsSupportFloodlight();
            boolean isSupportSDCard = mSelGlobalDevice.getIsSupportSDCard() || mSelGlobalDevice.getIsSupportHDD();
            boolean isSupportRecordSchedule = mSelGlobalDevice.getIsSupportRecordScheduleConfig();
            boolean isSupportPirRecord = mSelGlobalDevice.getIsSupportPirCfg();
            boolean isShowRecordToggle = false;
            boolean isRecordToggleOn = false;
            boolean isPirOpen = false;
            boolean isSupportAi = mSelGlobalChannel.getIsSupportAi();
            if (isRfOldCfg) {
                isPirOpen = mSelGlobalDevice.getRFDetector().getIsEnable();
            }
            // When both schedule and PIR recording apply, the toggle is on only if the record task
            // is enabled and the RF detector records; otherwise whichever source exists decides
            // alone.
            if (isSupportRecordSchedule && isSupportPirRecord) {
                isShowRecordToggle = true;
                if (mSelGlobalChannel.getChannelRemoteManager() != null
                        && mSelGlobalChannel.getChannelRemoteManager().getRecordTaskInfo() != null
                        && mSelGlobalDevice.getRFDetector() != null) {
                    isRecordToggleOn = (mSelGlobalChannel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable()
                            && mSelGlobalDevice.getRFDetector().getIsRecord());
                }
            } else if (isSupportRecordSchedule) {
                isShowRecordToggle = true;
                if (mSelGlobalChannel.getChannelRemoteManager() != null
                        && mSelGlobalChannel.getChannelRemoteManager().getRecordTaskInfo() != null) {
                    isRecordToggleOn = mSelGlobalChannel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable();
                }
            } else if (isSupportPirRecord) {
                isShowRecordToggle = true;
                if (mSelGlobalDevice.getRFDetector() != null) {
                    isRecordToggleOn = mSelGlobalDevice.getRFDetector().getIsRecord();
                }
            }

            // These two are exclusive: when the motion push toggle applies, it is shown directly
            // without a push schedule, or leads to the schedule when one exists.
            final boolean isShowMDSendPush =
                    PushSettingHomeFragment.getIsShowMdPushToggle(mSelGlobalDevice, mSelGlobalChannel)
                            && !PushSettingHomeFragment.getIsShowPushSchedule(mSelGlobalDevice);

            final boolean isGoToSchedule =
                    PushSettingHomeFragment.getIsShowMdPushToggle(mSelGlobalDevice, mSelGlobalChannel)
                            && PushSettingHomeFragment.getIsShowPushSchedule(mSelGlobalDevice);
            // The push flag is read only when the channel supports motion and a detector is
            // cached; otherwise it is false.
            final boolean isSendPushOpen = isSupportMotion
                    && mSelGlobalChannel.getChannelRemoteManager().getMDDetector() != null
                    ? mSelGlobalChannel.getChannelRemoteManager().getMDDetector().getIsSendPush() : false;
            boolean isExtendCfgSupported = mSelGlobalChannel.getIsSupportExtendCfg();
            boolean isPushOn = mSelGlobalDevice.getIsPushOn();
            // Email state is shown unless the device type is otherDevice; if cached EmailInfo
            // exists, it also needs non-empty sender, password, SMTP server and port.
            boolean isShowEmailState = EmailAlarmTypeHelper.otherDevice != EmailAlarmTypeHelper.getDeviceType(mSelGlobalDevice, mSelGlobalChannel);
            boolean isEmailOn = false;
            int deviceType = EmailAlarmTypeHelper.getDeviceType(mSelGlobalDevice, mSelGlobalChannel);
            // Where the email flag lives depends on the device type: the RF detector for PIR, the
            // motion detector for MD, or the channel's email task for output devices.
            if (deviceType == EmailAlarmTypeHelper.pirDevice) {
                isEmailOn = mSelGlobalDevice.getRFDetector().getIsSendEmail();
            } else if (deviceType == EmailAlarmTypeHelper.mdDevice) {
                isEmailOn = mSelGlobalChannel.getChannelRemoteManager().getMDDetector() != null
                        && mSelGlobalChannel.getChannelRemoteManager().getMDDetector().getIsSendEmail();
            } else if (deviceType == EmailAlarmTypeHelper.outputDevice) {
                isEmailOn = mSelGlobalChannel.getChannelRemoteManager().getEmailTaskInfo().getIsEnable();
            }
            // check if the email is configured
            EmailInfo emailInfo = mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo();
            if (emailInfo != null) {
                boolean isEmailFilled = false;
                if (isShowEmailState && !TextUtils.isEmpty(emailInfo.getSenderAddress())
                        && !TextUtils.isEmpty(emailInfo.getPassword()) &&
                        !TextUtils.isEmpty(emailInfo.getSMTPServer()) &&
                        !TextUtils.isEmpty(emailInfo.getSMTPPort())) {
                    isEmailFilled = true;
                }
                isShowEmailState = isEmailFilled;
            }
            mSelGlobalDevice.getPushSuggestOpenNextTime();
            ArrayList<HDDInfo> hddInfos = mSelGlobalDevice.getHDDList();
            boolean isOpenSound = false;
            // The sound flag follows the same priority as setAudioAlarm: audio schedule first,
            // then motion audio, then PIR audio.
            boolean isShowSound = mSelGlobalChannel.isSupportAudioAlarmToggle();
            if (isShowSound) {
                if (mSelGlobalChannel.getIsSupportAudioAlarmSchedule()
                        && mSelGlobalChannel.getIsSupportAudioTaskEnable()) {
                    isOpenSound = mSelGlobalChannel.getChannelRemoteManager().getAudioTaskInfo().getIsEnable();
                } else if (mSelGlobalChannel.isSupportMdAudio()) {
                    isOpenSound = mSelGlobalChannel.getChannelRemoteManager().getMDDetector().getIsAudioWarning();
                } else if (mSelGlobalChannel.getIsSupportPirAudioToggle()) {
                    isOpenSound = mSelGlobalDevice.getRFDetector().getIsAudioWarning();
                }
            }
            // Both stay -1 when there is no HDD list; otherwise they are sums over all disks.
            // Example: capacities 500 and 1000 with free 100 and 200 give 1500 and 300; an empty
            // list gives 0, 0 and hasHDD false.
            long capacity = -1;
            long freeSpace = -1;
            boolean hasHDD = false;
            if (hddInfos != null) {
                capacity = 0;
                freeSpace = 0;
                hasHDD = hddInfos.size() > 0 ? true : false;
                for (int i = 0; i < hddInfos.size(); i++) {
                    capacity = capacity + hddInfos.get(i).getHDDCapacity();
                    freeSpace = freeSpace + hddInfos.get(i).getHDDFreeSpace();
                }
            }
            boolean isEncodeAudioOpen;
            try {
                EncodeCurrentSel encodeCurrentSel = mSelGlobalChannel.getChannelRemoteManager().getEncodeCurrentSel();
                // Audio counts as on if any stream has it; the extended stream counts only when
                // the channel supports extended config, and any exception leaves it off.
                isEncodeAudioOpen = encodeCurrentSel.getMainEncodeSel().getEncodeCFG().getAudio()
                        || encodeCurrentSel.getSubEncodeSel().getEncodeCFG().getAudio()
                        || (isExtendCfgSupported && encodeCurrentSel.getExtendsEncodeSel().getEncodeCFG().getAudio());
            } catch (Exception e) {
                e.printStackTrace();
                isEncodeAudioOpen = false;
            }
            boolean isInfraredLightOn = false;
            boolean isIndicatorLightOn = false;
            if (mSelGlobalChannel.getChannelRemoteManager().getLedState() != null) {
                LedState cloneLedState = (LedState) mSelGlobalChannel.getChannelRemoteManager().getLedState().clone();
                // Infrared counts as on in both auto and open states; the indicator counts only in
                // its open state. A cloned LED state is read, so the cache is left as it is.
                isInfraredLightOn = (cloneLedState.getInfraredLightState() == LedState.BC_INFRARED_AUTO || cloneLedState.getInfraredLightState() == LedState.BC_INFRARED_OPEN);
                isIndicatorLightOn = (cloneLedState.getIndicatorLightState() == LedState.BC_INDICATOR_LIGHT_OPEN);
            }
            String batteryValue = "";
            boolean isBatteryDevice = (mSelGlobalDevice.isBatteryDevice() && mSelGlobalDevice.isHasAbilityData()) ? true : false;
            // For P2P types other than the two GO types, a chargeable camera shows its percentage
            // with a percent sign, e.g. 80 gives "80%"; the percentage is -1 when the device is
            // not a battery device or lacks ability data.
            if (mSelGlobalDevice.getSongP2PType() != BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO
                    && mSelGlobalDevice.getSongP2PType() != BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO_PT) {
                int batteryPercentage = (mSelGlobalDevice.isBatteryDevice() && mSelGlobalDevice.isHasAbilityData())
                        ? mSelGlobalChannel.getBatteryPercent() : -1;
                batteryValue = mSelGlobalChannel.getIsChargeableCamera() ? batteryPercentage + "%" : "";
            }


            int wifiSignalMode = 0;
            String wifiSignalString = null;
            boolean isHaveSelectWifi = false;
            boolean isWiredConnect = false;
            BCWifiInfo wifiInfo = mSelGlobalDevice.getDeviceRemoteManager().getWifiInfo();
            BCWifiSignalInfo signalInfo = mSelGlobalDevice.getDeviceRemoteManager().getBCWifiSignalInfo();

            // As in getWifiInfo, a signal of exactly 100 marks the connection as wired.
            if (signalInfo != null) {
                if (signalInfo.getSignal() == 100) {
                    isWiredConnect = true;
                }
            }
            if (wifiInfo != null && wifiInfo.getUdidList() != null && wifiInfo.getUdidList().size() != 0) {

                // Moves the selected network to the front of the cached list; it is used only if
                // its name equals the SSID.
                wifiInfo.putSelectedSSIDToFirst();
                if (!TextUtils.isEmpty(wifiInfo.getSSid()) && wifiInfo.getSSid().equals(wifiInfo.getUdidList().get(0).getUdid())) {
                    isHaveSelectWifi = true;
                    wifiSignalMode = wifiInfo.getUdidList().get(0).getSignalMode();
                    wifiSignalString = wifiInfo.getUdidList().get(0).getUdid();
                }
            }
            boolean isAutoFlood = false;
            boolean isFloodAutoByPreview = false;
            if (isSupportFloodlight) {
                // Holds the negation of the channel's auto-by-preview support flag.
                isFloodAutoByPreview = !mSelGlobalChannel.getIsSupportFloodlightAutoByPreview();
                isAutoFlood = mSelGlobalChannel.getChannelRemoteManager().getFloodlightInfo().getIsAlarmAuto();
            }
            boolean isSupportBuzzerEnable = mSelGlobalDevice.isSupportBuzzerEnable();
            boolean isBuzzerEnableOpen = mSelGlobalDevice.getBuzzerEnable();

            boolean isSupportRecordEnable = mSelGlobalDevice.isSupportRecordEnable();
            boolean isRecordEnableOpen = mSelGlobalDevice.getRecordEnable();

            boolean isSupportPushEnable = mSelGlobalDevice.isSupportPushEnable();
            boolean isPushEnableOpen = mSelGlobalDevice.isPushEnable();

            boolean isSupportEmailEnable = mSelGlobalDevice.isSupportEmailEnable();
            boolean isEmailEnableOpen = mSelGlobalDevice.isEmailEnable();

            boolean isSupportInfraredLed = mSelGlobalChannel.getIsSupportInfraredLed();
            boolean isSupportIndicatorLed = mSelGlobalChannel.getIsSupportIndicatorLight();
            if (mSelGlobalDevice.getIsIPCDevice() && mSelGlobalDevice.getBasebindInfo() != null &&
                    mSelGlobalDevice.getBasebindInfo().getBindingList() != null &&
                    mSelGlobalDevice.getBasebindInfo().getBindingList().size() > 0) {
            }
            // Every value is passed in one call, in the order the view's refreshUIAfterLoaded
            // signature expects.
            mView.refreshUIAfterLoaded(isShowShare, isSupportMotion,
                    isSupportPushSchedule,
                    isSupportDisplay, isSupportWIFI, isRfOldCfg,
                    isSupportRecordConfig, isAudioAlarmSupported, isSpportSchedule,
                    isSupportScheduleTask, isSupportFloodlight, isSupportSDCard,
                    capacity, freeSpace, isPushOn, isShowRecordToggle, isRecordToggleOn,
                    isShowMDSendPush, isSendPushOpen, isGoToSchedule, isShowEmailState,
                    isEmailOn, isOpenSound, isShowSound, isSupportEncodeSound,
                    isEncodeAudioOpen, isOnlyOneChannel, isBatteryDevice, batteryValue,
                    wifiSignalMode, wifiSignalString, isAutoFlood, hasHDD, isPirOpen,
                    isHaveSelectWifi, isFloodAutoByPreview, isWiredConnect, isSupportAi,
                    mSelGlobalDevice.isNewNvr(), isSupportBuzzerEnable,
                    isBuzzerEnableOpen, isSupportRecordEnable, isRecordEnableOpen,
                    isSupportPushEnable, isPushEnableOpen, isSupportEmailEnable,
                    isEmailEnableOpen, isSupportInfraredLed, isSupportIndicatorLed);
        } catch (Exception e) {
            e.printStackTrace();
            mView.setRetryLayoutAfterLoaded(false);
        }
    }

    @Override
    public boolean isSupportIpcPushNotification() {
        // True when the device has a push schedule, using the same check as getDataAndRefreshUi.
        return PushSettingHomeFragment.getIsShowPushSchedule(mSelGlobalDevice);
    }

    @Override
    public boolean getIsMdPushToggleOpen() {
        boolean supportMotion = mSelGlobalChannel.getIsSupportMotion();
        // Same rule as isSendPushOpen in getDataAndRefreshUi, plus a null check on the channel's
        // remote manager.
        boolean isSendPushOpen = supportMotion && (mSelGlobalChannel.getChannelRemoteManager() != null)
                && (mSelGlobalChannel.getChannelRemoteManager().getMDDetector() != null)
                ? mSelGlobalChannel.getChannelRemoteManager().getMDDetector().getIsSendPush() : false;
        return isSendPushOpen;
    }

    @Override
    public boolean isSupportNvrPushNotification() {
        // Same condition as isShowMDSendPush: the motion push toggle applies and there is no push
        // schedule.
        return PushSettingHomeFragment.getIsShowMdPushToggle(mSelGlobalDevice, mSelGlobalChannel)
                && !PushSettingHomeFragment.getIsShowPushSchedule(mSelGlobalDevice);
    }

    @Override
    public boolean getIsSupportAutoUpdate() {
        AutoUpgradeInfo autoUpgradeInfo = mSelGlobalDevice.getDeviceRemoteManager().getAutoUpgradeInfo();
        boolean isAutoUpdate = autoUpgradeInfo.getIsAutoUpgrade();
        // True only when auto update is supported, a newer firmware was found, auto upgrade is
        // off, and the version is not yet acknowledged under the isOfficial false key.
        return mSelGlobalDevice != null && mSelGlobalDevice.getIsSupportAutoUpdate()
                && mSelGlobalDevice.isHasNewFirmware() && !isAutoUpdate
                && checkNeedShowRedDotFromLocal(mSelGlobalDevice, false);
    }

    @Override
    public boolean isNewPushTaskVersion() {
        try {
            // A push task XML version of 0 means the older format; any other value, such as 1,
            // returns true, and an exception returns false.
            if (mSelGlobalChannel.getChannelRemoteManager().getPushTaskInfo().getXmlVer() == 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean getIsNewNvr() {
        // Requires both the device's new-NVR flag and the NVR flag from the SDK.
        return mSelGlobalDevice.isNewNvr() && mSelGlobalDevice.getIsNVRFromSDK();
    }

    @Override
    public boolean getIsPushEnable() {
        return mSelGlobalDevice.isPushEnable();
    }

    @Override
    public boolean getIsSupportPushEnable() {
        return mSelGlobalDevice.isSupportPushEnable();
    }

    @Override
    public boolean isBatteryDevice() {
        return mSelGlobalDevice.isBatteryDevice();
    }

    private void setPirSoundEnable(boolean isOn) {
        // Without a cached RF detector the change fails at once and the view is told the old
        // value.
        if (mSelGlobalDevice.getRFDetector() == null) {
            mView.setUiAfterSetPirSoundEnable(!isOn, false);
        } else {
            // The earlier PIR sound callback is unregistered before a new one replaces the field,
            // so one request reports at a time.
            if (mSetPirSoundCallback != null) {
                UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSetPirSoundCallback);
            }
            mSetPirSoundCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    // The cached detector is updated only after the device confirms the change.
                    mSelGlobalDevice.getRFDetector().setIsAudioWarning(isOn);
                    mView.setUiAfterSetPirSoundEnable(isOn, true);
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    mView.setUiAfterSetPirSoundEnable(!isOn, false);
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    mView.setUiAfterSetPirSoundEnable(!isOn, false);
                }
            };
            mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    // The device-level RF audio command carries only the new flag.
                    return mSelGlobalDevice.remoteSetRfAudioJni(isOn);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E status, int error) {
                    mView.setUiAfterSetPirSoundEnable(!isOn, false);
                }
            }, E_BC_CMD_SET_RF_CFG, mSetPirSoundCallback);
        }
    }

    private void setMotionSoundEnable(boolean isOn) {
        final MDetector motionDetector = mSelGlobalChannel.getChannelRemoteManager().getMDDetector();
        // Without a cached motion detector the change fails at once and reports the old value.
        if (motionDetector == null) {
            mView.setUiAfterSetMotionSoundEnable(!isOn, false);
        } else {
            // Any pending motion-sound callback is removed before being replaced.
            if (mSetAudioOfMotionCallback != null) {
                UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetAudioOfMotionCallback);
            }
            mSetAudioOfMotionCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    MDetector mdInfoTemp = mSelGlobalChannel.getChannelRemoteManager()
                            .getMDDetector();
                    mdInfoTemp.setIsAudioWarning(isOn);
                    mView.setUiAfterSetMotionSoundEnable(isOn, true);
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    mView.setUiAfterSetMotionSoundEnable(!isOn, false);

                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    mView.setUiAfterSetMotionSoundEnable(!isOn, false);
                }
            };
            mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    // get data
                    MDetector mdInfoTemp = mSelGlobalChannel.getChannelRemoteManager()
                            .getMDDetector();
                    // The command sends a clone with only the audio warning changed; the cached
                    // detector is updated in successCallback.
                    MDetector backupMDetector = (MDetector) mdInfoTemp.clone();
                    backupMDetector.setIsAudioWarning(isOn);
                    // set data back
                    return mSelGlobalChannel.remoteSetMotionJni
                            (backupMDetector);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E status, int error) {
                    mView.setUiAfterSetMotionSoundEnable(!isOn, false);
                }
            }, E_BC_CMD_SET_MOTION, mSelGlobalChannel, mSetAudioOfMotionCallback);
        }
    }

    private void setAudioScheduleEnable(boolean isOn) {
        // Without cached audio task info the change fails at once with the old value.
        final AudioTaskInfo motionDetector = mSelGlobalChannel.getChannelRemoteManager().getAudioTaskInfo();
        if (motionDetector == null) {
            mView.setUiAfterSetAudioScheduleEnable(!isOn, false);
        } else {
            if (mSetAudioTaskCallback != null) {
                UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetAudioTaskCallback);
            }
            mSetAudioTaskCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    AudioTaskInfo audioTaskInfoTemp = mSelGlobalChannel.getChannelRemoteManager()
                            .getAudioTaskInfo();
                    audioTaskInfoTemp.setIsEnable(isOn);
                    mView.setUiAfterSetAudioScheduleEnable(isOn, true);
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    mView.setUiAfterSetAudioScheduleEnable(!isOn, false);

                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    mView.setUiAfterSetAudioScheduleEnable(!isOn, false);
                }
            };
            mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {

                    AudioTaskInfo audioTaskInfo = mSelGlobalChannel.getChannelRemoteManager()
                            .getAudioTaskInfo();
                    // Sends the new enable flag together with the cached time table, so the
                    // schedule itself does not change.
                    return mSelGlobalChannel.remoteSetAudioTaskInfoJni(isOn, audioTaskInfo.getTimeTable());
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E status, int error) {
                    mView.setUiAfterSetAudioScheduleEnable(!isOn, false);
                }
            }, E_BC_CMD_SET_AUDIO_TASK, mSelGlobalChannel, mSetAudioTaskCallback);
        }
    }

    private void getMdData() {
        // A missing device or channel reports the motion key failed and sends nothing.
        if (mSelGlobalDevice == null || mSelGlobalChannel == null) {
            currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_MOTION.getValue());
            Log.d(TAG, "is null return: getMdData");
            return;
        }
        Log.d(getClass().toString(), "getMdData: ");
        if (mGetMotionCallback == null) {
            mGetMotionCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    try {
                        MDetector motionDetector = mSelGlobalChannel.getChannelRemoteManager().getMDDetector();
                        // If motion detection is off and the device supports email tasks, a
                        // follow-up sets the motion push flag on, sent without a result callback.
                        if (!motionDetector.getIsEnable() && mSelGlobalDevice.isSupportEmailTask()) {
                            setMdPushNotification(true, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "successCallback: getMdData");
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    // On failure or timeout, an empty remote manager and detector are put in place
                    // so later reads of getMDDetector find an object.
                    if (mSelGlobalChannel.getChannelRemoteManager() == null) {
                        mSelGlobalChannel.setChannelRemoteManager(new ChannelRemoteManager());
                    }
                    if (mSelGlobalChannel.getChannelRemoteManager().getMDDetector() == null) {
                        mSelGlobalChannel.getChannelRemoteManager().setMDDetector(new MDetector());
                    }
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    if (mSelGlobalChannel.getChannelRemoteManager() == null) {
                        mSelGlobalChannel.setChannelRemoteManager(new ChannelRemoteManager());
                    }
                    if (mSelGlobalChannel.getChannelRemoteManager().getMDDetector() == null) {
                        mSelGlobalChannel.getChannelRemoteManager().setMDDetector(new MDetector());
                    }
                }
            };
        }
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalChannel.remoteGetMotionJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E status, int error) {
                // Only a failed send reports to the monitor; the callbacks above report nothing.
                currentMultiTaskStateMonitor.taskFailed(E_BC_CMD_GET_MOTION.getValue());
            }

        }, E_BC_CMD_GET_MOTION, mSelGlobalChannel, mGetMotionCallback);
    }

    @Override
    public void deleteDevice() {
        if (null == mSelGlobalDevice) {
            return;
        }
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // A logged-in account whose cloud bound list contains this UID, matched ignoring
                // case, must unbind first; otherwise deletion goes straight to push handling.
                List<String> cloudBoundList = BindDeviceListManager.getCloudBoundDeviceList();
                if (cloudBoundList != null && !cloudBoundList.isEmpty() && AccountManager.getInstance().isLogin()) {
                    for (int i = 0; i < cloudBoundList.size(); i++) {
                        if (cloudBoundList.get(i).equalsIgnoreCase(mSelGlobalDevice.getDeviceUid())) {
                            unBindDevice();
                            Log.d(this.getClass().toString(), "unbind device");
                            return;
                        }
                    }
                }
                disablePushAndDeleteDevice();
            }
        });
    }

    public void disablePushAndDeleteDevice() {
        // With push on, deletion goes through disablePush; with push off, the device is removed at
        // once.
        if (mSelGlobalDevice.getIsPushOn()) {
            disablePush();
        } else {
            doDeleteDevice();
        }
    }

    private void unBindDevice() {
        new DeleteDeviceRequest(new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String json) {
                // After the server removes the binding, the local bind state is cleared and
                // deletion continues along the normal path.
                BindDeviceListManager.updateStateOfBindOnSp(mSelGlobalDevice, false);
                mSelGlobalDevice.setIsBindToAccountDb(false);
                disablePushAndDeleteDevice();
            }

            @Override
            public void onReject(int ck, String message) {
                // That specific code or message is handled exactly like a confirmed unbind; any
                // other rejection shows the delete-failed UI.
                if (ck == 28674 || "wrong_association_status".equals(message)) {
                    onConfirm("");
                } else {
                    mView.showDeleteDeviceFailedUi();
                }
            }
        }, mSelGlobalDevice.getDeviceUid()).sendRequestAsync();
    }

    private void doDeleteDevice() {
        // Callbacks are removed first so that responses still pending cannot reach the view or
        // monitor after the device is gone.
        removeAllCallBack();
        String urgentUploadUpdateFileName = mSelGlobalDevice.getUrgentUploadUpdateFilePath();
        // A pending urgent upgrade file is cleared from the device and passed to the upgrade
        // manager, which deletes it if nothing else uses it.
        if (!TextUtils.isEmpty(urgentUploadUpdateFileName)) {
            mSelGlobalDevice.isUrgentUpdateAvailable = false;
            mSelGlobalDevice.saveUrgentUploadUpdateFilePath("", false);
            CheckUpgradeBoardManager.getInstance().deleteUrgentUploadFileIfUseless(urgentUploadUpdateFileName);
        }
        // Removal from the database and device manager happens before mode info is cleaned and the
        // view navigates back.
        GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(mSelGlobalDevice.getDeviceId());
        clearModeInfo();
        mView.backLastFragment();
    }

    private void clearModeInfo() {
        ModeInfoList modeInfoList = ModeInfoList.getModeInfoListFromSp();
        // Removes this device's channel entries from every stored mode and saves the list back;
        // nothing is saved when the list is missing or empty.
        if (modeInfoList != null && modeInfoList.getModeInfoList() != null && modeInfoList.getModeInfoList().size() != 0) {
            for (ModeInfo modeInfo : modeInfoList.getModeInfoList()) {
                Iterator<ChannelModeInfo> iterator = modeInfo.getChannelModeInfoList().iterator();
                // Iterator.remove deletes during the loop without a
                // ConcurrentModificationException.
                while (iterator.hasNext()) {
                    ChannelModeInfo channelModeInfo = iterator.next();
                    if (mSelGlobalDevice.getDeviceId() == channelModeInfo.getDeviceID()) {
                        iterator.remove();
                    }
                }
            }
            modeInfoList.saveObjectToSp();
        }
    }

    @Override
    public void removeAllCallBack() {
        // Each removal uses the owner the callback was registered with: the channel for
        // per-channel commands and the device for device commands.
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetLedCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetEncodeDataCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSaveLedCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetEncodeCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mPushOpenCallback);

        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetMotionCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetPirCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGeRecScheduleCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetHddCallback);

        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetMdCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetEmailTaskCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetAudioTaskCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetAudioTaskCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetAudioOfMotionCallback);

        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSetPirSoundCallback);

        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetWifiInfoCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetFloodlightTaskCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetWifiSignalInfoCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetEmailInfoCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetPushTaskDataCallback);

        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetBuzzerEnableInfoCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetRecordEnableInfoCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetPushEnableInfoCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetEmailEnableInfoCallback);
        // Resets the monitor so any tasks still tracked from the last load are dropped.
        currentMultiTaskStateMonitor.init();
        // The observer is unregistered from the device but the field keeps its reference.
        if (mDeviceObserver != null && mSelGlobalDevice != null) {
            mSelGlobalDevice.deleteObserver(mDeviceObserver);
        }
        Log.d(getClass().toString(), "removeAllCallBack: ");
    }

    @Override
    public void setPushData(final boolean isOn) {
        if (!isOn) {
            if (null == mSelGlobalDevice) {
                return;
            }
            Log.d(this.getClass().toString(), "(itemPushButtonClick) --- disable push");
            // Turning push off removes it from the server according to the push type: UDP type 0
            // only when UID, handle and key are all set, or HTTP type; any other type is only
            // logged.
            if (mSelGlobalDevice.getPushType() == 0) {
                if (mSelGlobalDevice.getPushUID() != null
                        && !mSelGlobalDevice.getPushUID().isEmpty()
                        && -1 != mSelGlobalDevice.getPushHandle()
                        && mSelGlobalDevice.getPushUIDKey() != null
                        && !mSelGlobalDevice.getPushUIDKey().isEmpty()) {
                    mSelGlobalDevice.post(new Runnable() {
                        @Override
                        public void run() {
                            mSelGlobalDevice.UDPRemovePushFromServer(false);
                        }
                    });
                }
            } else if (mSelGlobalDevice.getIsHttpPushType()) {
                mSelGlobalDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        mSelGlobalDevice.HTTPRemovePushTokenFromServer(false);
                    }
                });
            } else {
                Log.d(this.getClass().toString(), "(itemPushButtonClick) --- error device push type");
            }
            // Posted after the removal Runnable; if the device still reports push on, the view is
            // told on with a failed result, otherwise the database is updated and push is reported
            // off and successful.
            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    if (mSelGlobalDevice.getIsPushOn()) {
                        mSelGlobalDevice.setIsPushOn(true);
                        mView.refreshUiAfterSetPush(true, false);
                    } else {
                        GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
                        mSelGlobalDevice.setIsPushOn(false);
                        mView.refreshUiAfterSetPush(false, true);
                    }
                }
            });
        } else {
            if (null == mSelGlobalDevice) {
                return;
            }
            Log.e(this.getClass().toString(), "(itemPushButtonClick) ---enable push");
            // When the push adapter type equals that string and the activity lacks GSF support,
            // push stays off and the view is told it failed.
            if (PushManager.getPushAdapter().getType().equals("reo_fcm") && !GlobalApplication.getInstance().getIsSupportGsf(mView.getMyActivity())) {
                mSelGlobalDevice.setIsPushOn(false);
                mView.refreshUiAfterSetPush(false, false);
            } else {
                mSelGlobalDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        // The device is opened in this posted Runnable; if it is not open, the
                        // enable fails.
                        if (!checkDeviceOpen(mSelGlobalDevice)) {
                            mView.refreshUiAfterSetPush(false, false);
                            return;
                        } else if (mSelGlobalDevice == null) {
                            return;
                        }

                        // A return value of 0 from addPushToServer means the request was accepted;
                        // anything else fails at once.
                        boolean isAddPushSucceed = (mSelGlobalDevice.addPushToServer(true) == 0);
                        if (!isAddPushSucceed) {
                            mView.refreshUiAfterSetPush(false, false);
                        } else {
                            // On success the device is marked push on, the suggest-next-time flag
                            // is cleared and the database is updated before the view is told.
                            mPushOpenCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    mSelGlobalDevice.setIsPushOn(true);
                                    mSelGlobalDevice.setPushSuggestOpenNextTime(false);
                                    GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
                                    mView.refreshUiAfterSetPush(true, true);
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    Log.d(this.getClass().toString(), "addPushToServer failCallback: " + ret);
                                    pushAddFailed();
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    Log.d(this.getClass().toString(), "addPushToServer timeoutCallback: " + ret);
                                    pushAddFailed();
                                }

                                private void pushAddFailed() {
                                    mView.refreshUiAfterSetPush(false, false);
                                }
                            };
                            UIHandler.getInstance().removeCallback(mSelGlobalDevice, mPushOpenCallback);
                            // Registered with extra arguments true and 10, after any earlier
                            // instance held in the field was removed.
                            UIHandler.getInstance().addCallback(E_BC_CMD_PUSH_ADD, mSelGlobalDevice, mPushOpenCallback, true, 10);
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean getIsSupportWifi() {
        // Returns false instead of throwing when no device is selected.
        return mSelGlobalDevice == null ? false : mSelGlobalDevice.getIsSupportWifi();
    }

    @Override
    public boolean getIsShowShare() {
        return !TextUtils.isEmpty(mSelGlobalDevice.getDeviceUid());
    }

    @Override
    public boolean getIsSupportTimeLapse() {
        return mSelGlobalChannel.isSupportTimeLapse();
    }

    private void disablePush() {
        // For UDP type 0 with UID, handle and key all set, the user is asked to turn push off by
        // hand and the device is not deleted here; HTTP push removes the token and then deletes.
        if (mSelGlobalDevice.getPushType() == 0) {
            if (mSelGlobalDevice.getPushUID() != null
                    && !mSelGlobalDevice.getPushUID().isEmpty()
                    && -1 != mSelGlobalDevice.getPushHandle()
                    && mSelGlobalDevice.getPushUIDKey() != null
                    && !mSelGlobalDevice.getPushUIDKey().isEmpty()) {
                mView.showNeedToCloseManually();
            }
        } else if (mSelGlobalDevice.getIsHttpPushType()) {
            mSelGlobalDevice.HTTPRemovePushTokenFromServer(true);
            doDeleteDevice();
        } else {
            Log.e(this.getClass().toString(), "(deleteDevice) --- error device push type");
        }
    }

    private boolean checkDeviceOpen(Device device) {
        boolean isDeviceOpen = false;
        if (device != null) {
            // openDevice is called in the current thread; callers run this inside Runnables posted
            // to the device, and a null device gives false.
            device.openDevice();
            if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                isDeviceOpen = true;
            }
        }
        return isDeviceOpen;
    }
}
