/*
 * Shows a motion-detection push toggle and a push schedule entry for the globally selected device
 * and channel, and writes toggle changes back to the device. On entry the views are first filled
 * from cached data. If the toggle applies, the motion config is then fetched asynchronously;
 * success re-renders and failure switches to the error load mode. A toggle click sends a cloned
 * motion detector with only the push flag changed, and the cached detector is updated only when
 * the device reports success. Both callbacks are kept in fields so they can be unregistered from
 * UIHandler when the fragment is destroyed.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteSubItemView;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.OutputSchedule.PushNewScheduleFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

@SuppressWarnings("all")
public class PushSettingHomeFragment extends TempBaseLoadingFragment {
    private static final String TAG = "PushSettingHomeFragment";

    private RemoteToggleView remoteToggleView;
    private RemoteSubItemView remoteSubItemView;

    private ICallbackDelegate mGetMdCallback;
    private ICallbackDelegate mSetMdCallback;

    @Override
    protected TempBaseLoadingFragment.SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.push_settting_home_page;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews() {
        remoteSubItemView = (RemoteSubItemView) getView().findViewById(R.id.push_schedule_entry);
        // The value text is left empty; this row only navigates to the schedule page.
        remoteSubItemView.setData(R.string.common_schedule_page_title, "", true);
        remoteToggleView = (RemoteToggleView) getView().findViewById(R.id.push_toggle);
    }

    @Override
    public String getModuleName() {
        return "RemoteConfig    ";
    }

    @Override
    protected void setListener() {
        super.setListener();
        remoteSubItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is reported before navigating to the push schedule page.
                reportEvent("remotePushSchedule");
                PushNewScheduleFragment fragment = new PushNewScheduleFragment();
                goToSubFragment(fragment);
            }
        });

        remoteToggleView.setOnToggleItemClickListener(new RemoteToggleView.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                // The toggle reports its state after the click, so the event and the value sent
                // both reflect the new state.
                if(isToggleOnAfterClick){
                    reportEvent("remotePushDeviceEnable");
                }else {
                    reportEvent("remotePushDeviceDisable");
                }
                setMdPush(isToggleOnAfterClick);
            }
        });
    }

    /**
     * Sends the push flag to the device. If there is no selected device or channel, it only logs
     * and leaves the toggle untouched. The toggle stays in its loading state until one of the
     * callbacks or onFail runs.
     */
    private void setMdPush(final boolean isToggleOn){
        final Device selDevice = getGlobalSelDevice();
        final Channel selChannel = getGlobalSelChannel();
        if (selDevice == null || selChannel == null) {
            Log.e(super.getClass().getName(), "(refreshDataAndItems) --- is null");
        } else {
            remoteToggleView.setIsLoading(true);
            // Unregisters the callback of any earlier pending set request on this channel, so only
            // the latest click's result updates the view and the cache.
            if (mSetMdCallback != null) {
                UIHandler.getInstance().removeCallback(selChannel, mSetMdCallback);
            }
            mSetMdCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    remoteToggleView.setIsLoading(false);
                    // The cache changes only after the device confirms. A failure leaves it at the
                    // old value, and onSetFailed then redraws the toggle from it.
                    selChannel.getChannelRemoteManager().getMDDetector().setIsSendPush(isToggleOn);
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    onSetFailed();
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    onSetFailed();
                }
            };
            // The callback is passed along with the SET_MOTION command and the channel;
            // sendCommand builds and sends the request, and onFail covers a send that could not be
            // made.
            selDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    // The cached detector is cloned so that it is not modified before the device
                    // accepts the change. Only the push flag differs in what is sent.
                    MDetector mdClone = (MDetector) selChannel.getChannelRemoteManager().getMDDetector().clone();
                    mdClone.setIsSendPush(isToggleOn);
                    return selChannel.remoteSetMotionJni(mdClone);
                }
                @Override
                public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                    onSetFailed();
                }
            }, BC_CMD_E.E_BC_CMD_SET_MOTION, selChannel, mSetMdCallback);
        }
    }

    /**
     * Redraws from the unchanged cache, which puts the toggle back to its last confirmed state,
     * then clears loading and shows a failure toast.
     */
    private void onSetFailed() {
        refreshDataAndItems();
        remoteToggleView.setIsLoading(false);
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_page_notification_section_push_item_label;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Cached data is rendered at once. A GET_MOTION request is made only when the push toggle
        // applies; otherwise the page goes straight to load mode 1.
        final Device selDevice = getGlobalSelDevice();
        final Channel selChannel = getGlobalSelChannel();
        if (selDevice == null || selChannel == null) {
            Log.e(super.getClass().getName(), "(refreshDataAndItems) --- is null");
        } else {
            refreshDataAndItems();
            boolean isShowMdPushToggle = getIsShowMdPushToggle(selDevice, selChannel);
            if (!isShowMdPushToggle) {
                setLoadMode(1);
            } else {
                setLoadMode(0);
                // The get callback is created once and reused on later entries to the page.
                if (mGetMdCallback == null) {
                    mGetMdCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            // Load mode is set to 1 before re-rendering with the freshly fetched
                            // motion detector.
                            setLoadMode(1);
                            refreshDataAndItems();
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            onGetFailed();
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            onGetFailed();
                        }
                    };
                }
                selDevice.postAsync(new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        return selChannel.remoteGetMotionJni();
                    }
                    @Override
                    public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                        onGetFailed();
                    }
                }, BC_CMD_E.E_BC_CMD_GET_MOTION, selChannel, mGetMdCallback);
            }
        }
    }

    private void onGetFailed() {
        // Load mode -1 is the failure state used by every error path of the get request.
        setLoadMode(-1);
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void refreshDataAndItems() {
        Device selDevice = getGlobalSelDevice();
        Channel selChannel = getGlobalSelChannel();
        if (selDevice == null || selChannel == null) {
            Log.e(super.getClass().getName(), "(refreshDataAndItems) --- is null");
        } else {
            // If the remote manager or motion detector is missing, neither view's visibility is
            // changed here.
            if (selChannel.getChannelRemoteManager() != null && selChannel.getChannelRemoteManager().getMDDetector() != null) {
                boolean isShowMdPushToggle = getIsShowMdPushToggle(selDevice, selChannel);
                if (isShowMdPushToggle) {
                    // The toggle value comes from the cached motion detector's push flag.
                    remoteToggleView.setData(
                            R.string.remote_config_page_notification_section_push_item_label,
                            selChannel.getChannelRemoteManager().getMDDetector().getIsSendPush(),
                            true
                    );
                }
                remoteToggleView.setVisibility(isShowMdPushToggle ? View.VISIBLE : View.GONE);
                // The schedule row's visibility depends only on the device, independent of the
                // toggle.
                remoteSubItemView.setVisibility(getIsShowPushSchedule(selDevice) ?
                        View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Returns true only when the channel supports motion, the device does not support email tasks,
     * ability info is present, and Utility.getDeviceAlarmType gives 1 or 2. For example, motion
     * supported, no email task and alarm type 2 gives true. Email-task support, missing ability
     * info, or alarm type 0 or any other value gives false, as does a null argument.
     */
    public static boolean getIsShowMdPushToggle(Device selDevice, Channel selChannel) {
        boolean isShow = false;
        if (selDevice == null || selChannel == null) {
            Log.e(TAG, "(refreshDataAndItems) --- is null");
        } else {
            if (selChannel.getIsSupportMotion()) {
                if (selDevice.isSupportEmailTask()) {

                } else {
                    if (selDevice.getDeviceAbilityInfo() == null) {

                    } else {
                        int alarmType = Utility.getDeviceAlarmType(
                                selDevice.getDeviceAbilityInfo().getPushAlarm(),
                                selDevice.getIsSupportRf(), selDevice.getIsSupportPush());
                        if (0 == alarmType) {

                        } else if (1 == alarmType || 2 == alarmType) {
                            isShow = true;
                        }
                    }
                }
            }
        }
        return isShow;
    }

    /**
     * True only for an IPC device that supports push tasks; false for a null device.
     */
    public static boolean getIsShowPushSchedule(Device selDevice) {
        boolean isShow = false;
        if (selDevice == null) {
            Log.e(TAG, "(getIsShowPushSchedule) --- selDevice is null");
        } else {
            if (selDevice.isSupportPushTask() && selDevice.getIsIPCDevice()) {
                isShow = true;
            }
        }
        return isShow;
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Unregisters both callbacks so they do not run after destruction. Either field is still
        // null if its request was never made.
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mSetMdCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mGetMdCallback);
    }
}
