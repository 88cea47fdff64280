/*
 * Shows a channel's motion-detection settings as a list of toggle and link rows and lets the user
 * switch detection on or off or open sub-pages. On entry it takes the current channel from
 * GlobalAppManager and queues a get-motion request on the device. It registers a UIHandler
 * callback for that command and channel, and the callback rebuilds the rows from the channel's
 * MDetector. Row events arrive by tag through onItemEvent. The enable toggle sends a full
 * set-motion request, and the cached detector is updated only after the device reports success.
 * The callbacks kept in fields are removed when the fragment is destroyed.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.OutputSchedule.MotionInputScheduleFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class MotionHomeFragment extends TempBaseLoadingFragment implements BCRemoteRecyclerAdapter.OnItemEventListener {

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        // Returning false leaves hide and show handling to the base class.
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.motion_home_fragment;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    /**
     * Callbacks are kept in fields so removeCallbacksOnDestroy can unregister them by channel.
     */
    private ICallbackDelegate mGetMotionCallback;
    private ICallbackDelegate mSetMotionCallback;
    private ICallbackDelegate mSetTriggerCallback;
    private BCRemoteRecyclerAdapter mRecyclerAdapter;

    private Channel mChannel;
    private Device mDevice;
    private RecyclerView mRcyMd;
    private TextView mDescriptionTv;

    /**
     * Tags that link each list row to its branch in onItemEvent.
     */
    private static final String ENABLE_ALARM = "ENABLE_ALARM";
    private static final String TRIGGER_ALARM = "TRIGGER_ALARM";
    private static final String SENSITIVITY = "SENSITIVITY";
    private static final String SCHEDULE = "SCHEDULE";
    private static final String ALARM_ZONE = "ALARM_ZONE";

    @Override
    protected void findContainerChildViews() {
        mRcyMd = (RecyclerView) getView().findViewById(R.id.rcy_md);
        mDescriptionTv = (TextView) getView().findViewById(R.id.md_description_tv);
        mRcyMd.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created with no data; rows are loaded later by refreshDataAndItems.
        mRecyclerAdapter = new BCRemoteRecyclerAdapter(null);
        mRecyclerAdapter.setOnItemEventListener(this);
        mRcyMd.setAdapter(mRecyclerAdapter);
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.motion_config_page_title;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // mChannel and mDevice are read by nearly every other method, so they must be set here
        // before any refresh or request.
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDevice = mChannel.getDevice();
        getMotionData();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Rebuilds rows from the cached detector each time the page shows again, for example after
        // returning from a sub-page that changed settings.
        refreshDataAndItems();
    }

    private void debugShowChannelSelect() {
        // The channel picker is shown only for devices with more than one available channel.
        if (mDevice.getAvailableChannelCount() > 1) {
            mBCNavigationBar.showChannelSelView();
            mBCNavigationBar.setChannelSelectClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToChannelSelFragment();
                }
            });
        }
    }

    //jump to channel select page
    protected void goToChannelSelFragment() {
        RemoteChannelSelFragment channelFragment = new RemoteChannelSelFragment();
        this.goToSubFragment(channelFragment);
    }

    private void getMotionData() {
        // Load mode 0 is set before the request; the callbacks later set 1 on success or -1 on
        // failure or timeout.
        this.setLoadMode(0);
        mDevice.post(new Runnable() {

            @Override
            public void run() {
                // The request runs only if the device can be opened; otherwise nothing here
                // changes the load mode.
                if (MotionHomeFragment.this.openDeviceAndRefreshUIBeforeGet(mDevice)) {
                    int ret = mChannel.remoteGetMotionJni();
                    // A result that means no callback will come ends loading at once with -1, and
                    // no callback is registered.
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        MotionHomeFragment.this.setLoadMode(-1);
                        return;
                    }

                    // The callback is built once and reused, so repeated loads register the same
                    // object.
                    if (mGetMotionCallback == null) {
                        mGetMotionCallback = new ICallbackDelegate() {

                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                // Results are matched to this request by channel identity, so
                                // replies for other channels are ignored.
                                if (mChannel == callbackObj) {
                                    refreshDataAndItems();
                                    MotionHomeFragment.this.setLoadMode(1);

                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                if (mChannel == callbackObj) {
                                    MotionHomeFragment.this.setLoadMode(-1);
                                }
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                if (mChannel == callbackObj) {
                                    MotionHomeFragment.this.setLoadMode(-1);
                                }
                            }
                        };
                    }
                    // Registers the callback for the get-motion command on this channel, so the
                    // later reply reaches it.
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_MOTION, mChannel,
                            mGetMotionCallback);
                }
            }
        });
    }

    @Override
    protected void refreshDataAndItems() {
        MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
        // With no detector cached yet, nothing is rebuilt and the old rows and description stay.
        if (detector != null) {
            ArrayList<Viewable> items = new ArrayList<>();

            // The enable toggle and its spacer appear only on non-IPC devices without email-task
            // support; on other devices the rows below depend only on the detector's enable flag.
            if (!mDevice.getIsIPCDevice() && !mDevice.isSupportEmailTask()) {
                items.add(new ToggleItem(ENABLE_ALARM, Utility.getResString(R.string.motion_config_page_title), detector.getIsEnable(), true));
                items.add(new BlankItem());
            }

            // Trigger-alarm needs both detection enabled and channel support for motion with PIR.
            if (detector.getIsEnable() && mChannel.getSupportMDWithPIRSDK()) {
                items.add(new RemoteSubItem(true, TRIGGER_ALARM, Utility.getResString(R.string.motion_config_page_trigger_alarm), ""));
            }

            if (detector.getIsEnable()) {
                // Before another sub-item is added, the previous row's bottom line is shortened so
                // only the last row in a group is full-width.
                adaptBottomLine(items);
                MDetector mdDetector = mChannel.getChannelRemoteManager().getMDDetector();
                ArrayList<Sensitivity> sensitivities = mdDetector.getSensitivities();
                // The summary text is filled only when every period has the same sensitivity: the
                // new version shows the detector's default value, the old one shows the first
                // period's value; with differing periods it is empty.
                String s = mdDetector.getIsNewVersion() ? (NewMultiSensitivityFragment.isAllSensitivitiesEqual(sensitivities)
                        ? SelectSensitivityValueView.getStringByValue(mdDetector.getDefaultValue(), true) : "")
                        : (SensitivityMultiFragment.isAllSensitivitiesEqual(sensitivities)
                        ? SelectSensitivityValueView.getStringByValue(sensitivities.get(0).getSensitivity(), true) : "");
                items.add(new RemoteSubItem(true, SENSITIVITY, Utility.getResString(R.string.motion_config_page_sensitivity_item), s));
            }

            if (detector.getIsEnable()) {
                adaptBottomLine(items);
                items.add(new RemoteSubItem(true, ALARM_ZONE, Utility.getResString(R.string.alarm_settings_alarm_area_page_title), ""));
            }

            if (!mDevice.isSupportEmailTask() && detector.getIsEnable()) {
                adaptBottomLine(items);
                items.add(new RemoteSubItem(true, SCHEDULE, Utility.getResString(R.string.motion_config_page_schedule_item), ""));
            }

            mRecyclerAdapter.loadData(items);

            // The description mentions a siren when the channel supports an audio-alarm toggle or
            // a custom ringtone.
            boolean isSupportAlarmSound = mChannel != null && (mChannel.isSupportAudioAlarmToggle() || mChannel.getIsSupportCustomRingtone());

            if (isSupportAlarmSound) {
                mDescriptionTv.setText(R.string.remote_config_md_describe_with_siren);
            } else {
                mDescriptionTv.setText(R.string.remote_config_md_describe_no_siren);
            }
        }
    }

    private void adaptBottomLine(ArrayList<Viewable> items) {
        // Does nothing on a null or empty list, or when the last row is not a RemoteSubItem, such
        // as a BlankItem.
        if (items == null || items.size() == 0) return;
        Viewable viewable = items.get(items.size() - 1);
        if (viewable instanceof RemoteSubItem) {
            ((RemoteSubItem) viewable).setBottomLineFill(false);
        }
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // All three callbacks are removed by channel, including ones that were never set and are
        // still null.
        UIHandler.getInstance().removeCallback(mChannel, mGetMotionCallback);
        UIHandler.getInstance().removeCallback(mChannel, mSetMotionCallback);
        UIHandler.getInstance().removeCallback(mChannel, mSetTriggerCallback);
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;  //Do Nothing.
    }

    @Override
    public void onItemEvent(String tag, boolean switchValue, Bundle data) {
        if (ENABLE_ALARM.equals(tag)) {
            reportEvent("RemoteConfig    ", switchValue ? "remoteAlarmEnable" : "remoteAlarmDisable");
            this.mdEnableMdItemClick(switchValue);
        } else if (TRIGGER_ALARM.equals(tag)) {
            reportEvent("RemoteConfig    ", "remoteAlarmRecordAction");
            onTriggerAlarmClick();
        } else if (SENSITIVITY.equals(tag)) {
            reportEvent("RemoteConfig    ", "remoteAlarmSensitivity");
            MDetector mdDetector = mChannel.getChannelRemoteManager().getMDDetector();
            ArrayList<Sensitivity> sensitivities = mdDetector.getSensitivities();
            // The sub-page depends on version and on whether all periods match: equal periods open
            // the single-value page, and differing ones open the multi-period page of the matching
            // version.
            goToSubFragment(mdDetector.getIsNewVersion() ? (NewMultiSensitivityFragment.isAllSensitivitiesEqual(sensitivities)
                    ? new SingleSensitivityFragment() : new NewMultiSensitivityFragment())
                    : (SensitivityMultiFragment.isAllSensitivitiesEqual(sensitivities)
                    ? new SingleSensitivityFragment() : new SensitivityMultiFragment()));

        } else if (SCHEDULE.equals(tag)) {
            reportEvent("RemoteConfig    ", "remoteAlarmSchedule");
            goToSubFragment(new MotionInputScheduleFragment());
        } else if (ALARM_ZONE.equals(tag)) {
            reportEvent("RemoteConfig    ", "remoteAlarmCustomArea");
            goToSubFragment(new AlarmZoneSettingFragment());
        }
    }

    private void onTriggerAlarmClick() {
        MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
        AlarmTypeSelFragment alarmTypeSelFragment = new AlarmTypeSelFragment();
        // The flag is true only when usePIR is exactly 1.
        alarmTypeSelFragment.setIsMdWithPir(detector.getUsePIR() == 1);
        goToSubFragment(alarmTypeSelFragment);
    }

    public void mdEnableMdItemClick(boolean enable) {
        setEnable(enable);
    }

    private void setEnable(final boolean enable) {
        // Without admin permission the request is not sent and an error is shown.
        if (!mDevice.getHasAdminPermission()) {
            showFailed(R.string.common_no_admin_permission_message);
            return;
        }

        final MDetector editMDetector = mChannel.getChannelRemoteManager().getMDDetector();
        // If the detector is missing, the rows are rebuilt instead of sending a request.
        if (editMDetector == null) {
            refreshDataAndItems();
            return;
        }

        // A new callback is made on each call so it captures this call's enable value; success
        // writes that value into the cached detector, and any other outcome only rebuilds the
        // rows, which puts the toggle back to the cached state.
        mSetMotionCallback = new ICallbackDelegate() {

            @Override
            public void successCallback(Object callbackObj, int ret) {
                mChannel.getChannelRemoteManager().getMDDetector().setIsEnable(enable);
                refreshDataAndItems();
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                refreshDataAndItems();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                refreshDataAndItems();
            }
        };

        mDevice.postAsync(new Device.DeviceCommand() {

            @Override
            public int sendCommand() {

                MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
                // The native call takes four fixed slots per field; slots past the period count
                // stay 0, and the period list must hold at most four entries.
                int[] startHour = new int[4];
                int[] startMin = new int[4];
                int[] endHour = new int[4];
                int[] endMin = new int[4];
                int[] sensitivity = new int[4];

                for (int i = 0; i < detector.getSensitivities().size(); i++) {
                    startHour[i] = detector.getSensitivities().get(i).getStartHour();
                    startMin[i] = detector.getSensitivities().get(i).getStartMin();
                    endHour[i] = detector.getSensitivities().get(i).getEndHour();
                    endMin[i] = detector.getSensitivities().get(i).getEndMin();
                    sensitivity[i] = detector.getSensitivities().get(i).getSensitivity();
                }

                // Every other field is sent unchanged from the cached detector, so only the enable
                // flag differs from the current settings.
                return mChannel.remoteSetMotionJni(
                        enable, startHour, startMin, endHour, endMin, sensitivity,
                        detector.getTimeTable(), detector.getRecordChannels(),
                        detector.getIsSendEmail(), detector.getIsAudioWarning(),
                        detector.getIsSendPush(), detector.getUsePIR());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                // A failed send rebuilds the rows so the toggle shows the cached value again.
                refreshDataAndItems();
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, mChannel, mSetMotionCallback);
    }

    private void setTrigger(final int index, final byte value) {

        // Progress stays shown until one of the callbacks below stops it; the early return when
        // the detector is missing does not stop it.
        mBCNavigationBar.showProgress();

        final MDetector editMDetector = mChannel.getChannelRemoteManager().getMDDetector();
        if (editMDetector == null) {
            refreshDataAndItems();
            return;
        }

        mSetTriggerCallback = new ICallbackDelegate() {

            @Override
            public void successCallback(Object callbackObj, int ret) {
                mBCNavigationBar.stopProgress();

                // Only on success is the chosen record-channel byte written into the cached
                // detector; index must be within that array.
                byte[] recordChannels = mChannel.getChannelRemoteManager().getMDDetector().getRecordChannels();
                recordChannels[index] = value;
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                mBCNavigationBar.stopProgress();
                // On failure or timeout, rows are rebuilt from the unchanged cache and a toast is
                // shown.
                refreshDataAndItems();
                Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                mBCNavigationBar.stopProgress();
                refreshDataAndItems();
                Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
            }
        };

        mDevice.postAsync(new Device.DeviceCommand() {

            @Override
            public int sendCommand() {

                MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
                int[] startHour = new int[4];
                int[] startMin = new int[4];
                int[] endHour = new int[4];
                int[] endMin = new int[4];
                int[] sensitivity = new int[4];

                for (int i = 0; i < detector.getSensitivities().size(); i++) {
                    startHour[i] = detector.getSensitivities().get(i).getStartHour();
                    startMin[i] = detector.getSensitivities().get(i).getStartMin();
                    endHour[i] = detector.getSensitivities().get(i).getEndHour();
                    endMin[i] = detector.getSensitivities().get(i).getEndMin();
                    sensitivity[i] = detector.getSensitivities().get(i).getSensitivity();
                }

                // The array is cloned so the request carries the new byte while the cached
                // detector keeps its old value until success.
                byte[] record = detector.getRecordChannels().clone();
                record[index] = value;
                return mChannel.remoteSetMotionJni(
                        detector.getIsEnable(), startHour, startMin, endHour, endMin, sensitivity,
                        detector.getTimeTable(), record,
                        detector.getIsSendEmail(), detector.getIsAudioWarning(),
                        detector.getIsSendPush(), detector.getUsePIR());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                // A failed send rebuilds the rows from the unchanged cache and shows the same
                // failure toast.
                refreshDataAndItems();
                Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, mChannel, mSetMotionCallback);
    }
}
