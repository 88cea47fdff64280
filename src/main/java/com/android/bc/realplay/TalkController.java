/*
 * Runs two-way audio talk for the channel the player currently shows. openTalk opens the device
 * and then the SDK talk asynchronously. A channel observer reacts to OPENSUCCESS by starting
 * BCAudioRecord, whose delegate sends each captured buffer with mTalkGain. closeTalk or
 * closeTalkForChannel stop recording and close the SDK talk. start() must come before talk events
 * are seen, and stop() undoes it; all observer notices except OPENING are posted to mUIHandler. A
 * proximity listener blocks player touches while talk is open with the speaker off, and the
 * speaker choice persists in shared file data.
 */
package com.android.bc.realplay;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.component.BCAudioRecord;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelTalkStateObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.player.IPlayerStateProvider;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.sdkdata.talk.TalkAbility;
import com.android.bc.util.Utility;

import java.util.Observable;
import java.util.Observer;

public class TalkController implements IPreviewChannelController
{
    private static final String TAG = "TalkController";

    public  static final String PROGRESS_BAR_OPENING_TALK_TAG = "PROGRESS_BAR_OPENING_TALK_TAG";

    /**
     * Supplies the player context for toasts and the sensor service, and the touch-block mask
     * shown while something is near the proximity sensor.
     */
    private IPlayerStateProvider mPlayerStateProvider;
    /**
     * Every talk decision reads the current channel at call time rather than caching it, so a
     * channel switch changes which channel receives audio.
     */
    private IPlayerChannelProvider mChannelProvider;
    /**
     * Channel that openTalk last started on; set before the async open, cleared when opening
     * fails, and read by closeTalk and onDeviceLoginStateChanged.
     */
    private Channel          mTalkOpenChannel;

    /**
     * Created in init, so it is bound to the looper of the thread that constructs the controller;
     * observer notices and record stops are posted here.
     */
    private Handler          mUIHandler;

    /**
     * Loaded with default true and written back by setIsSpeakerOpen under the same key; when
     * false, the proximity sensor may block touches and a tip is shown after talk opens.
     */
    private boolean mIsSpeakerOpen;

    private ChannelTalkStateObserver mTalkStateObserver;
    private SensorEventListener mSensorEventListener;

    private BCAudioRecord         mAudioRecord;
    /**
     * Multiplier passed with every recorded buffer; a value of 0 stops sending entirely instead of
     * sending silence.
     */
    private float mTalkGain = 1.0f;
    private TalkObservable mTalkObservable;

    public TalkController(IPlayerChannelProvider channelProvider, IPlayerStateProvider playerStateProvider)
    {
        mChannelProvider = channelProvider;
        mPlayerStateProvider = playerStateProvider;
        init();
    }

    private void init()
    {
        mUIHandler = new Handler();
        mAudioRecord = new BCAudioRecord();
        mTalkObservable = new TalkObservable();
        // The cast expects a Boolean under this key; the default true covers the first run, when
        // nothing is stored yet.
        mIsSpeakerOpen = (Boolean) Utility.getShareFileData(
                GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_IS_SPEAKER_OPEN",
                Boolean.valueOf(true));

        // The channel may report changes on any thread, so the work is reposted to the UI handler
        // where observers and recording start.
        mTalkStateObserver = new ChannelTalkStateObserver()
        {
            @Override
            public void talkStateChange(final Channel channel)
            {
                mUIHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Events from a channel that is no longer current are dropped, so
                        // switching away while opening never starts recording.
                        Channel currentChannel = mChannelProvider.getCurrentChannel();
                        if (currentChannel != null && currentChannel.equals(channel))
                        {
                            BC_TALK_STATE_E sdkTalkState = channel.getTalkStateFromSDK();
                            if (BC_TALK_STATE_E.OPENSUCCESS == sdkTalkState)
                            {
                                Log.e(TAG, "(talkStateChange) --- ");
                            }

                            // Sent with no state value, so TalkObserver dispatches it to the
                            // no-argument onTalkStateChanged.
                            mTalkObservable.talkStateChanged();

                            // The state is read again after notifying; OPENSUCCESS here is the
                            // only path that reaches onTalkOpenSucceed and so starts the
                            // microphone.
                            BC_TALK_STATE_E talkState = channel.getTalkStateFromSDK();
                            if (BC_TALK_STATE_E.OPENSUCCESS == talkState)
                            {
                                onTalkOpenSucceed();
                            }
                        }
                    }
                });
            }
        };

        // Registered by startSensor and removed by stopSensor. A near reading blocks touches only
        // when talk is open and the speaker is off, while any nonzero reading removes the mask
        // whatever the talk state.
        mSensorEventListener = new SensorEventListener()
        {
            @Override
            public void onSensorChanged(SensorEvent event)
            {
                try
                {
                    float[] values = event.values;
                    // Events from other sensor types are ignored; any exception is caught and
                    // printed so it does not escape the callback.
                    if(null != values && event.sensor.getType() == Sensor.TYPE_PROXIMITY)
                    {
                        // a reading of 0 means something is close to the sensor
                        if (values[0] == 0.0)
                        {
                            // Example: talk open and speaker off gives true, so the mask appears;
                            // with the speaker on, a near reading does nothing.
                            boolean isNeedScreenLock = getIsTalkOpenSuccess() && !mIsSpeakerOpen;
                            if(isNeedScreenLock)
                            {
                                Log.d(TAG, "hands up in calling activity");

                                if (null != mPlayerStateProvider)
                                {
                                    mPlayerStateProvider.showPlayerTouchBlockMask();
                                }
                            }
                        }
                        else
                        {
                            Log.d(TAG, "hands moved in calling activity");
                            if (null != mPlayerStateProvider)
                            {
                                mPlayerStateProvider.hidePlayerTouchBlockMask();
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy)
            {
            }
        };

        // BCAudioRecord invokes this delegate for each captured buffer once startRecord has
        // succeeded.
        mAudioRecord.setDelegate(new BCAudioRecord.IRecordDelegate()
        {
            @Override
            public void recordDataUpdate(byte[] recordBuffer, int length)
            {
                // Buffers that arrive after stopRecord are dropped by this check.
                if (mAudioRecord.getIsRecording())
                {
                    Channel channel = mChannelProvider.getCurrentChannel();

                    // Audio is sent only while the current channel's SDK state is OPENSUCCESS; a
                    // gain of exactly 0 suppresses sending, which mutes talk without closing it.
                    if (null != channel && BC_TALK_STATE_E.OPENSUCCESS == channel.getTalkStateFromSDK()
                            && 0.0f != mTalkGain)
                    {
                        channel.talkSend(recordBuffer, length, mTalkGain);
                    }
                }
            }
        });
    }

    /**
     * Registers the proximity listener, then subscribes to talk-state changes of the channel that
     * is current at this moment; talk events from later channels are not seen unless start is
     * called again.
     */
    public void start()
    {
        startSensor();

        Channel channel = mChannelProvider.getCurrentChannel();
        if (null != channel)
        {
            channel.addObserver(mTalkStateObserver);
        }
    }

    /**
     * Closes talk first so its CLOSED notice and record stop are queued, then stops the sensor and
     * unsubscribes from whichever channel is current at this call.
     */
    public void stop()
    {
        closeTalk();
        stopSensor();

        Channel channel = mChannelProvider.getCurrentChannel();
        if (null != channel)
        {
            channel.deleteObserver(mTalkStateObserver);
        }
    }

    /**
     * Observers receive Bundles that TalkObserver.update decodes; OPENING is delivered on the
     * thread calling openTalk, and the others are delivered through the UI handler.
     */
    public void addObserver(TalkObserver observer)
    {
        mTalkObservable.addObserver(observer);
    }

    public void deleteObserver(TalkObserver observer)
    {
        mTalkObservable.deleteObserver(observer);
    }

    @Override
    public void onNetworkChanged(BC_NET_TYPE netType)
    {
    }

    @Override
    public void onDeviceAbilityChanged(Device device)
    {
    }

    /**
     * A closing or closed state on the device hosting the started talk tears the talk down; events
     * for other devices, or with no talk started, are ignored.
     */
    @Override
    public void onDeviceLoginStateChanged(Device device)
    {
        if (device != null && null != mTalkOpenChannel && device.equals(mTalkOpenChannel.getDevice()))
        {
            BC_DEVICE_STATE_E state = device.getDeviceState();
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSING == state
                    || BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED == state)
            {
                closeTalk();
            }
        }
    }

    @Override
    public void onCameraUnbind()
    {
    }

    @Override
    public void onDestroy()
    {
    }

    /**
     * Reads the live SDK state of the current channel instead of any stored flag, and returns
     * false when there is no current channel.
     */
    public boolean getIsTalkOpenSuccess()
    {
        boolean isTalkOpenSuccess = false;
        Channel channel = mChannelProvider.getCurrentChannel();
        if (null != channel)
        {
            isTalkOpenSuccess = (BC_TALK_STATE_E.OPENSUCCESS == channel
                    .getTalkStateFromSDK());
        }
        return isTalkOpenSuccess;
    }
    public boolean isSpeakerOpen()
    {
        return mIsSpeakerOpen;
    }

    /**
     * Updates the flag read by the proximity check and the post-open tip, and persists it under
     * the key that init reads.
     */
    public void setIsSpeakerOpen(boolean isSpeakerOpen)
    {
        mIsSpeakerOpen = isSpeakerOpen;
        Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(),
                "SHARE_FILE_KEY_IS_SPEAKER_OPEN", Boolean.valueOf(mIsSpeakerOpen));
    }

    /**
     * Runs on the UI handler after the SDK reports OPENSUCCESS. It configures recording from the
     * device's advertised audio configs; with no context, channel or configs, talk stays open but
     * nothing is recorded.
     */
    private void onTalkOpenSucceed()
    {
        Context context = mPlayerStateProvider.getPlayerContext();
        if (null != context)
        {
            Channel channel = mChannelProvider.getCurrentChannel();
            if (null != channel)
            {
                TalkAbility ability = channel.getTalkAbilityInfo();
                if (null == ability)
                {
                    Log.e(getClass().getName(), "(startRecord) --- ability is null");
                }
                else if (ability.getAudioConfigTable() == null
                        || ability.getAudioConfigTable().getAudioConfigs() == null
                        || ability.getAudioConfigTable().getAudioConfigs().length == 0)
                {
                    //不支持对讲
                }
                else
                {
                    TalkAbility.AudioConfig[] audioConfigs = ability.getAudioConfigTable().getAudioConfigs();
                    // Only the first advertised config is used; its sound track and precision are
                    // mapped to AudioFormat constants below.
                    TalkAbility.AudioConfig audioConfig = audioConfigs[0];

                    //声道
                    int inputCh = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                    // Sound track 0 gives mono and 1 gives stereo; any other value keeps the mono
                    // default.
                    if (audioConfig.getSoundTrack() == 0) // 单声道
                    {
                        inputCh = AudioFormat.CHANNEL_CONFIGURATION_MONO;// 单声道
                    }
                    else if (1 == audioConfig.getSoundTrack()) // 双声道
                    {
                        inputCh = AudioFormat.CHANNEL_CONFIGURATION_STEREO;// 双声道
                    }

                    // 采样精度--要根据audiosize设置
                    int inputPre = AudioFormat.ENCODING_PCM_16BIT; // 16精度
                    // Precision 16 or 8 selects 16-bit or 8-bit PCM; any other value keeps 16-bit.
                    // Example: track 1 with precision 8 records stereo 8-bit at the config's
                    // sample rate.
                    if (16 == audioConfig.getSamplePrecision()) // 16精度
                    {
                        inputPre = AudioFormat.ENCODING_PCM_16BIT;
                    }
                    else if (8 == audioConfig.getSamplePrecision()) // 8精度
                    {
                        inputPre = AudioFormat.ENCODING_PCM_8BIT;
                    }

                    //开始录音
                    int startRet = mAudioRecord.startRecord(inputCh, inputPre, audioConfig.getSampleRate());
                    // Any negative result ends the talk through closeTalkForChannel, which posts
                    // CLOSED, stops recording and closes the SDK talk if it is still open.
                    if (startRet < 0)
                    {
                        Log.e(TAG, "(openTalkSelectedDevice) --- start record failed");

                        // Only results -2 and -3 get the microphone-permission toast; other
                        // negative results close with just the log line.
                        if (startRet == -2
                                || startRet == -3)
                        {
                            int resId = R.string.common_no_microphone_permission_dialog_message_android;
                            BCToast.showToast(context, resId);
                        }

                        closeTalkForChannel(channel);
                    }
                    else if (!mIsSpeakerOpen)
                    {
                        // Recording started with the speaker off, so the user is told that the
                        // speaker is off.
                        int resId = R.string.live_page_toolbar_talk_speaker_turn_off_tip;
                        BCToast.showToast(context, resId);
                    }
                }
            }
        }
    }

    /**
     * Checks context, channel, device and then preview state in that order; each failure only
     * logs, and a channel whose preview is not open also shows a toast asking to start live view
     * first.
     */
    public void openTalk()
    {
        Context context = mPlayerStateProvider.getPlayerContext();
        if (context == null)
        {
            Log.e(TAG, "(openTalkForCurrentDevice) --- context is null");
        }
        else
        {
            Channel channel = mChannelProvider.getCurrentChannel();
            if (channel == null)
            {
                Log.e(TAG, "(openTalkForCurrentDevice) --- channel is null");
            }
            else
            {
                Device device = channel.getDevice();
                if (device == null)
                {
                    Log.e(TAG, "(openTalkForCurrentDevice) --- device is null");
                }
                else if (Channel.PREVIEW_STATUS_OPEN_SUCCESS != channel.getPreviewStatus())
                {
                    BCToast.showToast(context, R.string.live_page_toolbar_start_live_first_tip);
                    Log.d(TAG, "(openTalkSelectedDevice) --- channel is not opened");
                }
                else
                {
                    // Stored before the async work so closeTalk or a device logout can find this
                    // channel while opening is still in progress.
                    mTalkOpenChannel = channel;
                    // OPENING is reported at once on the calling thread; success arrives later
                    // through the channel observer, and failures arrive through the posts below.
                    mTalkObservable.talkStateChanged(BC_TALK_STATE_E.OPENING);
                    // The open request is asynchronous, so the device state is checked in a task
                    // queued with device.post instead of being read here.
                    device.openDeviceAsync();
                    device.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            final BC_DEVICE_STATE_E deviceState = device.getDeviceState();

                            // Only a device in OPEN_SUCCEED gets talkOpen; any other state goes to
                            // observers through the device-state overload.
                            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceState)
                            {
                                //设备打开成功时才打开对讲
                                if (!channel.talkOpen())
                                {
                                    // A false talkOpen result drops the stored channel and posts
                                    // OPENFAILED to the UI thread; a true result waits for the
                                    // channel observer to report the outcome.
                                    mUIHandler.post(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            mTalkOpenChannel = null;
                                            mTalkObservable.talkStateChanged(BC_TALK_STATE_E.OPENFAILED);
                                        }
                                    });
                                }
                            }
                            else
                            {
                                // The captured device state is posted as is, and the stored
                                // channel is cleared so a later closeTalk does nothing.
                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        mTalkOpenChannel = null;
                                        mTalkObservable.talkStateChanged(deviceState);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Does nothing if openTalk never stored a channel. The CLOSED notice and record stop go to the
     * UI handler while talkClose is queued on the device; the field is copied to a local so the
     * queued close targets this channel even if the field changes.
     */
    public void closeTalk()
    {
        if (null != mTalkOpenChannel && null != mTalkOpenChannel.getDevice())
        {
            final Channel talkOpenChannel = mTalkOpenChannel;
            mUIHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    mTalkObservable.talkStateChanged(BC_TALK_STATE_E.CLOSED);
                    mAudioRecord.stopRecord();
                }
            });
            talkOpenChannel.getDevice().post(new Runnable() {
                @Override
                public void run()
                {
                    talkOpenChannel.talkClose();
                }
            });
        }
    }

    /**
     * Called when recording fails to start. Unlike closeTalk, it acts on the given channel and
     * skips talkClose when the SDK already reports CLOSED; a nonzero talkClose result is only
     * logged.
     */
    public void closeTalkForChannel(final Channel channel)
    {
        if (null != channel && null != channel.getDevice())
        {
            mUIHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    mTalkObservable.talkStateChanged(BC_TALK_STATE_E.CLOSED);
                    mAudioRecord.stopRecord();
                }
            });

            if (BC_TALK_STATE_E.CLOSED != channel.getTalkStateFromSDK())
            {
                channel.getDevice().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        int ret = channel.talkClose();
                        if (ret != 0)
                        {
                            Log.e(TAG, "(fail) --- E_BC_CMD_TALK_CLOSE");
                        }
                    }
                });
            }
        }
    }

    /**
     * Registers for the default proximity sensor at normal delay; exceptions are caught and
     * printed so start still goes on to subscribe to the channel.
     */
    private void startSensor()
    {
        Context context = mPlayerStateProvider.getPlayerContext();
        if(null != context)
        {
            try
            {
                SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                if(null != mSensorManager && null != mSensorEventListener)
                {
                    Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                    mSensorManager.registerListener(mSensorEventListener , mSensor , SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters the listener, then hides the mask in finally so it is removed even if
     * unregistering throws; with no context, neither step runs.
     */
    private void stopSensor()
    {
        Context context = mPlayerStateProvider.getPlayerContext();
        if(null != context)
        {
            try
            {
                SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                if(null != mSensorManager && null != mSensorEventListener)
                {
                    mSensorManager.unregisterListener(mSensorEventListener);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (null != mPlayerStateProvider)
                {
                    mPlayerStateProvider.hidePlayerTouchBlockMask();
                }
            }
        }
    }

    /**
     * Read by the record delegate for every buffer; 0 suppresses sending, and any other value is
     * passed unchanged to talkSend.
     */
    public void setTalkGain(float talkGain)
    {
        Log.d(getClass().getName(), "fortest (setTalkGain) --- progress =" + talkGain);
        mTalkGain = talkGain;
    }

    /**
     * One overload for each payload shape that TalkObservable sends.
     */
    private interface ITalkObserver extends Observer
    {
        void onTalkStateChanged();

        void onTalkStateChanged(BC_TALK_STATE_E newState);

        void onTalkStateChanged(BC_DEVICE_STATE_E deviceState);

    }

    /**
     * Subclasses implement the three callbacks; update decodes the Bundle and calls exactly one of
     * them, or none if the payload is not a talk-state Bundle.
     */
    public static abstract class TalkObserver implements ITalkObserver
    {
        @Override
        public void update(Observable observable, Object data)
        {
            if (observable instanceof TalkObservable)
            {
                TalkObservable talkObservable = (TalkObservable) observable;
                if (null != talkObservable)
                {
                    Bundle bundle = (Bundle) data;
                    if (null != bundle)
                    {
                        String dataName = bundle.getString(TalkObservable.TALK_CHANGE_KEY);
                        if (null != dataName)
                        {
                            if (TalkObservable.TALK_STATE_CHANGED.equals(dataName))
                            {
                                // Missing keys read as -1, and a talk state takes precedence over
                                // a device state. Example: the no-argument talkStateChanged()
                                // stores neither int, so both read -1 and onTalkStateChanged()
                                // runs.
                                int talkState = bundle.getInt(TalkObservable.TALK_STATE_KEY, -1);
                                int deviceState = bundle.getInt(TalkObservable.TALK_DEVICE_STATE_KEY, -1);

                                if (-1 != talkState)
                                {
                                    BC_TALK_STATE_E eState = BC_TALK_STATE_E.getEnumByValue(talkState);
                                    onTalkStateChanged(eState);
                                }
                                else if (-1 != deviceState)
                                {
                                    BC_DEVICE_STATE_E eState = BC_DEVICE_STATE_E.getEnumByValue(deviceState);
                                    onTalkStateChanged(eState);
                                }
                                else
                                {
                                    onTalkStateChanged();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each change travels as a Bundle with TALK_CHANGE_KEY set to TALK_STATE_CHANGED plus at most
     * one state key.
     */
    private static class TalkObservable extends Observable
    {
        public static final String TALK_CHANGE_KEY = "TALK_CHANGE_KEY";
        public static final String TALK_STATE_CHANGED = "TALK_STATE_CHANGED";
        public static final String TALK_STATE_KEY = "TALK_STATE_KEY";
        public static final String TALK_DEVICE_STATE_KEY = "TALK_DEVICE_STATE_KEY";

        public TalkObservable()
        {
            super();
        }

        /**
         * Always true. Every talkStateChanged call notifies because notifyObservers below sets the
         * changed flag, which is what java.util.Observable reads.
         */
        @Override
        public boolean hasChanged()
        {
            return true;
        }

        // java.util.Observable reads its own changed flag, not hasChanged(), so it is set here.
        @Override
        public void notifyObservers(Object data)
        {
            setChanged();
            super.notifyObservers(data);
        }

        public void talkStateChanged()
        {
            Bundle bundle = new Bundle();
            bundle.putString(TALK_CHANGE_KEY, TALK_STATE_CHANGED);
            notifyObservers(bundle);
        }

        /**
         * Stores the enum's integer value, which TalkObserver turns back into the enum with
         * getEnumByValue.
         */
        public void talkStateChanged(BC_TALK_STATE_E newState)
        {
            Bundle bundle = new Bundle();
            bundle.putString(TALK_CHANGE_KEY, TALK_STATE_CHANGED);
            bundle.putInt(TALK_STATE_KEY, newState.getValue());
            notifyObservers(bundle);
        }

        public void talkStateChanged(BC_DEVICE_STATE_E deviceState)
        {
            Bundle bundle = new Bundle();
            bundle.putString(TALK_CHANGE_KEY, TALK_STATE_CHANGED);
            bundle.putInt(TALK_DEVICE_STATE_KEY, deviceState.getValue());
            notifyObservers(bundle);
        }

    }

}
