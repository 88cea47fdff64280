/*
 * Builds the advanced remote-settings screen for the globally selected device and channel, and
 * dispatches taps on its rows to sub-pages, reboot, factory restore or the audio toggle. When the
 * channel supports lights or audio, a blocking load view stays up until the LED and encode-config
 * requests have both answered. The shared counter waitCount tracks those answers, and loadSuccess
 * rebuilds the list once it reaches zero. Every response, and every return to the fragment,
 * rebuilds the whole row list through getItems from the cached device and channel state. The
 * delegates handed to postAsync are kept in fields so that onDestroy can remove them from
 * UIHandler.
 */
package com.android.bc.remoteConfig;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingDialog;
import com.android.bc.component.RestoreDialog;
import com.android.bc.database.DBManager;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.RemoteButtonItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCFG;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeSel;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the row listener for the recycler adapter and as the click listener for the navigation
 * bar's left button, so onClick only ever means back.
 */
public class AdvancedSettingFragment extends BCFragment implements BCRemoteRecyclerAdapter.OnItemEventListener, View.OnClickListener {

    private BCRemoteRecyclerAdapter mRecyclerAdapter;

    /**
     * These two tags are localized label strings rather than fixed keys: the same string is passed
     * to RemoteButtonItem and compared against the tag in onItemEvent.
     */
    private static final String RESTORE = Utility.getResString(R.string.remote_config_page_system_section_restore_item_label);
    private static final String REBOOT = Utility.getResString(R.string.remote_config_page_system_section_reboot_item_label);

    private static final String UPGRADE = "UPGRADE";

    private static final String FTP = "FTP";
    private static final String AUDIO = "AUDIO";

    private static final String INFRARED_LIGHT = "INFRARED_LIGHT";
    private static final String STATE_LED_LIGHt = "STATE_LED_LIGHt";

    private static final String IPC_FLOOD_LIGHT_ITEM = "IPC_FLOOD_LIGHT_ITEM";

    private static final String STORAGE = "STORAGE";
    private static final String VIDEO_STANDARD = "VIDEO_STANDARD";

    private static final String USER_MANAGEMENT = "USER_MANAGEMENT";
    private static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";

    private static final String DATE_TIME = "DATE_TIME";

    private RecyclerView mRecycler;
    private LoadingDialog loadingDialog;
    private BCNavigationBar mNav;
    private LoadDataView mLoadDataView;

    /**
     * Counts the initial requests still outstanding. getData sets it, each success callback
     * decrements it, and loadSuccess reveals the list only when it is zero.
     */
    int waitCount;
    private Device mDevice;
    private Channel mChannel;
    /**
     * Each field is reassigned whenever its request is posted, so it holds the latest delegate and
     * onDestroy can unregister it.
     */
    private ICallbackDelegate mGetCompressCallback;
    private ICallbackDelegate mSetCompressCallback;
    private ICallbackDelegate mGetLedCallback;
    private ICallbackDelegate mGetEncodeDataCallback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.advanced_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Taken from the global current selection; mChannel is dereferenced just below without a
        // null check, so a channel must already be selected before this view is created.
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();

        mNav = (BCNavigationBar)view.findViewById(R.id.nav);
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.setTitle(R.string.remote_config_page_advanced_label);
        mNav.getLeftButton().setOnClickListener(this);

        // The same support test is repeated in getData; it decides whether the blocking load view
        // is needed at all.
        boolean isSupportLight = mChannel.getIsSupportIndicatorLight() || mChannel.getIsSupportInfraredLed();
        boolean isSupportAudio = mDevice.getIsIPCDevice() && mChannel.getIsSupportAudio();

        mLoadDataView = (LoadDataView)view.findViewById(R.id.load_data_view);
        // With neither feature there is nothing to wait for, so no request is sent and the list is
        // usable at once.
        if (!isSupportAudio && !isSupportLight) {
            //不支持音频也不支持灯光
            mLoadDataView.setVisibility(View.GONE);
        } else {
            mLoadDataView.setLoading();
            // Retry calls getData again, which resets the counter before reposting the requests.
            mLoadDataView.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getData();
                }
            });
            getData();
        }

        mRecycler = (RecyclerView)view.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The first list comes from whatever is cached now and is replaced when the responses
        // arrive.
        mRecyclerAdapter = new BCRemoteRecyclerAdapter(getItems());
        mRecyclerAdapter.setOnItemEventListener(this);
        mRecycler.setAdapter(mRecyclerAdapter);

        // Fires the system-config and HDD requests, whose success rebuilds the list through
        // mGetCallback.
        configVideoStandard();
    }
    /**
     * The counter is raised for every request before any of them is posted, so an early answer
     * cannot bring it to zero while another is pending. With both features, waitCount becomes 2;
     * the LED success drops it to 1 and nothing changes; the encode success drops it to 0, and the
     * list reloads as the load view hides.
     */
    private void getData() {
        waitCount = 0;

        boolean isSupportLight = mChannel.getIsSupportIndicatorLight() || mChannel.getIsSupportInfraredLed();
        boolean isSupportAudio = mDevice.getIsIPCDevice() && mChannel.getIsSupportAudio();
        if (isSupportAudio) {
            waitCount ++;
        }
        if (isSupportLight) {
            waitCount ++;
            getLEDData();
        }
        if (isSupportAudio) {
            getSoundOpenData();
        }
    }

    /**
     * Rebuilds the rows from scratch each time, as sections split by BlankItem: account, then
     * system, then IPC audio and lights, then the action buttons. A non-admin user only gets the
     * account row.
     */
    private List<Viewable> getItems() {

        ArrayList<Viewable> list = new ArrayList<>();

        // Without a device, the adapter gets an empty list.
        if (mDevice == null) {
            return list;
        }

        list.add(new BlankItem());

        // Devices that can add or delete users get the user-management page; all others only get a
        // password change.
        if (mDevice.isSupportUserAddDel()) {
            list.add(new RemoteSubItem(false, USER_MANAGEMENT,
                    Utility.getResString(R.string.remote_config_page_account_section_user_manager_item_label), ""));
        } else {
            list.add(new RemoteSubItem(false, CHANGE_PASSWORD,
                    Utility.getResString(R.string.remote_config_page_change_pw_label), ""));
        }

        // Stops after the account row for non-admins, still marking that row's bottom line.
        if (!mDevice.getHasAdminPermission()) {
            adaptBottomLine(list);
            return list;
        }

        list.add(new RemoteSubItem(false, DATE_TIME,
                Utility.getResString(R.string.remote_config_page_system_section_date_and_time_item_label), ""));

        if (mDevice.isDeviceSupportFTPFromSDK()) {
            list.add(new RemoteSubItem(false, FTP,
                    Utility.getResString(R.string.remote_config_page_system_section_ftp_item_label), ""));
        }

        if (mDevice.getIsSupportVideoStandard()) {
            list.add(new RemoteSubItem(false, VIDEO_STANDARD,
                    Utility.getResString(R.string.video_standard_page_title), ""));
        }

        // Closes the system section; addDivider then adds a separator unless the list already ends
        // in one.
        adaptBottomLine(list);
        addDivider(list);

        if (mDevice.getIsIPCDevice()) {

            if (mChannel.getIsSupportAudio()) {
                String explain = Utility.getResString(R.string.remote_config_page_video_section_sound_description);
                // The toggle's value comes from the stored DBChannelInfo flag, which
                // setSoundOpenData writes after a successful set.
                list.add(new ToggleItem(AUDIO,
                        Utility.getResString(R.string.remote_config_page_video_section_sound_label),
                        mChannel.getDBChannelInfo().getIsEncodeAudio(),
                        false,
                        explain));
            }

            if (mChannel.getIsSupportFloodlight()) {
                // The on/off subtitle is shown only when the channel does not support automatic
                // floodlight from preview. In that case it follows the alarm-auto flag; otherwise
                // it is the empty string.
                boolean isShowFloodLightDescription = !mChannel.getIsSupportFloodlightAutoByPreview();
                boolean isFloodLightOpen = mChannel.getChannelRemoteManager().getFloodlightInfo().getIsAlarmAuto();

                String floodlightToggleString = "";
                if (isShowFloodLightDescription) {
                    if (isFloodLightOpen) {
                        floodlightToggleString = Utility.getResString(R.string.common_view_on_button);
                    } else {
                        floodlightToggleString = Utility.getResString(R.string.common_view_off_button);
                    }
                }

                list.add(
                        new RemoteSubItem(
                                false,
                                IPC_FLOOD_LIGHT_ITEM,
                                Utility.getResString(R.string.remote_settings_spotlight_page_label),
                                floodlightToggleString
                        )
                );
            }

            // Reads the LedState cached by getLEDData; a missing state makes both flags false.
            if (mChannel != null) {
                LedState ledState = mChannel.getChannelRemoteManager().getLedState();
                // An infrared state of 0 or 2 shows the auto label, and any other value shows
                // keep-off. The indicator shows on only for state 1.
                boolean infraredState = ledState != null && (ledState.getInfraredLightState() == 0 || ledState.getInfraredLightState() == 2);
                boolean indicatorState = ledState != null && ledState.getIndicatorLightState() == 1;
                if (mChannel.getIsSupportInfraredLed()) {
                    list.add(new RemoteSubItem(false, INFRARED_LIGHT,
                            Utility.getResString(R.string.remote_config_page_led_section_led_item_label),
                            infraredState ? Utility.getResString(R.string.common_view_auto) : Utility.getResString(R.string.remote_infrared_light_page_keep_off)));
                }

                if (mChannel.getIsSupportIndicatorLight()) {
                    list.add(new RemoteSubItem(false, STATE_LED_LIGHt,
                            Utility.getResString(R.string.remote_config_page_tip_light_section_led_item_label),
                            indicatorState ? Utility.getResString(R.string.common_view_on_button) : Utility.getResString(R.string.common_view_off_button)));
                }
            }
        }

        // If the IPC section added no rows, the last item is the BlankItem from addDivider and
        // this call changes nothing.
        adaptBottomLine(list);

        list.add(new BlankItem());

        // Reboot needs both admin rights and device support; restore only needs admin rights.
        if (mDevice.getHasAdminPermission()) {
            if (mDevice.getIsSupportReboot()) {
                list.add(new RemoteButtonItem(REBOOT, Utility.getResColor(R.color.common_blue_text), true));
            }
        }

        if (mDevice.getHasAdminPermission()) {
            list.add(new RemoteButtonItem(RESTORE, Utility.getResColor(R.color.common_red_text)));
        }

        // Three trailing blanks pad the end of the list below the buttons.
        list.add(new BlankItem());
        list.add(new BlankItem());
        list.add(new BlankItem());

        return list;
    }

    /**
     * Appends a separator only when the list is non-empty and does not already end in a BlankItem,
     * so sections never get a double gap.
     */
    private void addDivider(ArrayList<Viewable> list) {
        if (list.isEmpty()) {
            return;
        } else if (list.get(list.size()-1) instanceof BlankItem){
            return;
        }
        list.add(new BlankItem());
    }

    @Override
    protected void onFragmentVisible() {
        // Rebuilds on every return to this fragment, so changes made on a sub-page show up here.
        mRecyclerAdapter.loadData(getItems());
        super.onFragmentVisible();
    }

    /**
     * Precondition: the list must be non-empty, or get(size - 1) throws. getItems always adds a
     * BlankItem first, so its lists meet this. Only a trailing RemoteSubItem gets its bottom line
     * filled.
     */
    private void adaptBottomLine(ArrayList<Viewable> list) {
        if (list.get(list.size() - 1) instanceof RemoteSubItem) {
            ((RemoteSubItem)list.get(list.size() - 1)).setBottomLineFill(true);
        }
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }

    /**
     * Dispatches on the row tag; the boolean value is only read for the audio toggle.
     */
    @Override
    public void onItemEvent(String tag, boolean value, Bundle data) {

        if (VIDEO_STANDARD.equals(tag)) {

            goToSubFragment(new VideoStandardFragment());

        } else if (FTP.equals(tag)) {

            reportEvent("remoteFtp");
            // NVRs that support FTP enable get the newer NVR FTP page; every other device gets the
            // generic FTP page.
            if (mDevice.getIsNVRFromSDK() && mDevice.isSupportFtpEnable()) {
                goToSubFragment(new RemoteNewNvrFtpHomeFragment());
            } else {
                goToSubFragment(new FTPHomeFragment());
            }
        } else if (DATE_TIME.equals(tag)) {

            reportEvent("remoteEnterDayAndTime");
            goToSubFragment(new DateAndTimeFragment());
        } else if (CHANGE_PASSWORD.equals(tag)) {

            reportEvent("remoteEnterChangePassword");
            goToSubFragment(new ChangePwFragment());

        } else if (USER_MANAGEMENT.equals(tag)) {

            reportEvent("remoteEnterUserManage");
            goToSubFragment(new UserManagementFragment());

        } else if (UPGRADE.equals(tag)) {

            reportEvent("remoteUpgrade");
            goToSubFragment(new NasAutoUpgradeFragment());

        } else if (STORAGE.equals(tag)) {

            reportEvent("remoteStorage");
            goToSubFragment(new HDDFragment());

        } else if (REBOOT.equals(tag)) {

            reportEvent("remoteReboot");
            rebootDevice();

        } else if (RESTORE.equals(tag)) {

            reportEvent("remoteRestore");
            restoreDevice();
        } else if (INFRARED_LIGHT.equals(tag)) {

            goToLightControlPage(true);
        } else if (STATE_LED_LIGHt.equals(tag)) {

            goToLightControlPage(false);
        } else if (AUDIO.equals(tag)) {

            // Only admins send the set request, and the navigation bar shows progress until the
            // success callback or setFail stops it. For non-admins nothing is sent.
            if(mDevice.getHasAdminPermission()) {
                setSoundOpenData(value);
                mNav.showProgress();
            }
        } else if (IPC_FLOOD_LIGHT_ITEM.equals(tag)) {

            goToSubFragment(new RemoteFloodlightSettingFragment());
        }
    }

    /**
     * LightControlFragment receives IS_INFRARED as true for the infrared row and false for the
     * status-LED row.
     */
    private void goToLightControlPage(boolean isInfrared) {
        LightControlFragment lightControlFragment = new LightControlFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_INFRARED", isInfrared);
        lightControlFragment.setArguments(bundle);

        goToSubFragment(lightControlFragment);
    }

    /**
     * Asks the channel for its LED state. Success decrements waitCount and may reveal the list; a
     * send failure, a fail or a timeout puts the load view into its failed state with retry.
     */
    public void getLEDData()
    {
        mChannel.postAsync(
                new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        return mChannel.remoteGetLEDJni();
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                        loadFail();
                    }
                },
                BC_CMD_E.E_BC_CMD_GET_LED_STATE,
                mGetLedCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        waitCount --;
                        loadSuccess();
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        loadFail();
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        loadFail();
                    }
                }
        );
    }

    /**
     * Non-admins get a toast. Otherwise a confirm dialog precedes the request, and every outcome
     * dismisses the loading dialog and returns to the bottom fragment.
     */
    private void rebootDevice() {
        if (!mDevice.getHasAdminPermission()) {
            BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
            return;
        }

        BCDialogBuilder builder = new BCDialogBuilder(getContext());
        builder.setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                // Stored in the shared field because rebootDelegate dismisses it; it must be
                // assigned before postAsync is called.
                loadingDialog = new LoadingDialog(getContext());
                loadingDialog.show();

                mDevice.postAsync(
                        new Device.DeviceCommand() {
                            @Override
                            public int sendCommand() {
                                return mDevice.remoteRebootDeviceJni();
                            }

                            @Override
                            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                                loadingDialog.dismiss();
                                backToBottomFragment();
                            }
                        },
                        BC_CMD_E.E_BC_CMD_REBOOT,
                        rebootDelegate
                );
            }
        }).setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setTitle(R.string.remote_config_reboot_dialog_title).setMessage(R.string.remote_config_reboot_dialog_message)
                .show();
    }

    /**
     * Success, failure and timeout all end the same way, since the device is expected to drop off
     * either way.
     */
    ICallbackDelegate rebootDelegate = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            loadingDialog.dismiss();
            backToBottomFragment();
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            loadingDialog.dismiss();
            backToBottomFragment();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            loadingDialog.dismiss();
            backToBottomFragment();
        }
    };

    /**
     * Non-admins get a toast. The RestoreDialog is built with the device's Wi-Fi support flag, and
     * only its save button starts the restore.
     */
    private void restoreDevice() {
        if (!mDevice.getHasAdminPermission()) {
            BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
            return;
        }

        final RestoreDialog restoreDialog = new RestoreDialog(getContext(), mDevice.getIsSupportWifi());
        restoreDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == restoreDialog.cancelButton) {
                    restoreDialog.dismiss();
                } else if(v == restoreDialog.saveButton) {

                    restoreDialog.dismiss();

                    loadingDialog = new LoadingDialog(getContext());
                    loadingDialog.show();

                    mDevice.postAsync(
                            new Device.DeviceCommand() {
                                @Override
                                public int sendCommand() {
                                    return mDevice.remoteRestoreDeviceJni();
                                }

                                @Override
                                public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                                    backToBottomFragment();
                                    loadingDialog.dismiss();
                                }
                            },
                            BC_CMD_E.E_BC_CMD_RESTORE,
                            restoreCallback
                    );
                }
            }
        });
        restoreDialog.show();
    }

    /**
     * Also reached from timeoutCallback, so a timed-out restore still resets the local device
     * record.
     */
    ICallbackDelegate restoreCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {

            // Ignores answers meant for another device object, or arriving after the device
            // reference is gone.
            if (callbackObj != mDevice || mDevice == null) {
                return;
            }

            // 延时后再处理设备
            mDevice.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 关闭连接
                    mDevice.closeDevice();
                    // 还原用户名和密码为默认值
                    mDevice.setUserName("admin");
                    mDevice.setPassword(mDevice.getDefaultPassword());
                    // 回到主线程设置界面显示
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDetached()) {
                                GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mDevice);
                                loadingDialog.dismiss();

                                FragmentActivity act = getActivity();
                                // Inside RemoteActivity, the whole activity finishes; under any
                                // other host only the fragment stack unwinds.
                                if (act != null && act instanceof RemoteActivity) {
                                    act.finish();
                                } else {
                                    backToBottomFragment();
                                }
                            }
                        }
                    });
                }
            }, 4000);
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            loadingDialog.dismiss();
            backToBottomFragment();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            successCallback(callbackObj, ret);
        }
    };


    /**
     * Removes from UIHandler, keyed by mDevice, every delegate this fragment hands to postAsync.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        UIHandler.getInstance().removeCallback(mDevice, rebootDelegate);
        UIHandler.getInstance().removeCallback(mDevice, restoreCallback);
        UIHandler.getInstance().removeCallback(mDevice, mGetCallback);
        UIHandler.getInstance().removeCallback(mDevice, mGetCompressCallback);
        UIHandler.getInstance().removeCallback(mDevice, mSetCompressCallback);
        UIHandler.getInstance().removeCallback(mDevice, mGetLedCallback);
    }

    /**
     * Pops to the previous fragment first, then lets the base class report whether the press was
     * consumed.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * Shared by the system-config and HDD requests, so either success rebuilds the list. Failures
     * and timeouts leave the list on its cached data.
     */
    ICallbackDelegate mGetCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            mRecyclerAdapter.loadData(getItems());
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {

        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {

        }
    };

    /**
     * The navigation bar's left button is the only view registered here, so any click means back.
     */
    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    /**
     * Neither result is read directly; the rebuild in mGetCallback lets getItems pick up whatever
     * the device now reports, such as video-standard support.
     */
    private void configVideoStandard() {
        mDevice.postAsync(
                new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        return mDevice.remoteGetSysGeneralCfgJni();
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {

                    }
                },
                BC_CMD_E.E_BC_CMD_GET_SYS,
                mGetCallback
        );

        mDevice.postAsync(
                new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        return mDevice.remoteGetHddJni();
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {

                    }
                },
                BC_CMD_E.E_BC_CMD_GET_HDD_CFG,
                mGetCallback
        );
    }

    /**
     * On a null channel or device it returns without posting, so waitCount is not decremented and
     * the load view keeps its current state.
     */
    public void getSoundOpenData() {
        if (mChannel == null) {
            Log.e(getClass().getName(), "(getSoundOpenData) --- channel is null");
            return;
        } else {
            if (mDevice == null)
                return;
        }

        mChannel.postAsync(
                new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        return mChannel.remoteGetEncodeCfgJni();
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                        loadFail();
                    }
                },
                BC_CMD_E.E_BC_CMD_GET_COMPRESS,
                mGetCompressCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        waitCount --;
                        loadSuccess();
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        loadFail();
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        loadFail();
                    }
                }
        );
    }

    /**
     * One failed request is enough to show the failure, even if the other succeeded. Its retry
     * button reruns getData through the listener set in onViewCreated.
     */
    private void loadFail() {
        mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
    }

    // 设置设备的音效开关
    public void setSoundOpenData(final boolean state) {

        // Writes the same audio flag into the main, sub and extend streams, resending each
        // stream's cached resolution ID, frame rate, bit rate, width and height so that only audio
        // changes.
        mChannel.postAsync(
                new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        // Stays -1 when the remote manager or its cached encode selection is
                        // missing, in which case no set command is issued.
                        int ret = -1;
                        if (mChannel.getChannelRemoteManager() != null
                                && mChannel.getChannelRemoteManager().getEncodeCurrentSel() != null) {
                            EncodeCurrentSel encodeCurrentSel = mChannel.getChannelRemoteManager().getEncodeCurrentSel();

                            EncodeSel mainEncodeSel = encodeCurrentSel.getMainEncodeSel();
                            EncodeCFG mainEncode = mainEncodeSel.getEncodeCFG();

                            EncodeSel subEncodeSel = encodeCurrentSel.getSubEncodeSel();
                            EncodeCFG subEncode = subEncodeSel.getEncodeCFG();

                            EncodeSel extendsEncodeSel = encodeCurrentSel.getExtendsEncodeSel();
                            EncodeCFG extendsEncode = extendsEncodeSel.getEncodeCFG();

                            ret = mChannel.remoteSetEncodeCfgJni(
                                    state,
                                    mainEncode.getResolutionID(),
                                    mainEncode.getFrameRate(),
                                    mainEncode.getBitRate(),
                                    mainEncodeSel.getWidth(),
                                    mainEncodeSel.getHeight(),
                                    state,  //state
                                    subEncode.getResolutionID(),
                                    subEncode.getFrameRate(),
                                    subEncode.getBitRate(),
                                    subEncodeSel.getWidth(),
                                    subEncodeSel.getHeight(),

                                    state, //state
                                    extendsEncode.getResolutionID(),
                                    extendsEncode.getFrameRate(),
                                    extendsEncode.getBitRate(),
                                    extendsEncodeSel.getWidth(),
                                    extendsEncodeSel.getHeight()
                            );
                        }

                        return ret;
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                        setFail();
                    }
                },
                BC_CMD_E.E_BC_CMD_SET_COMPRESS,
                mSetCompressCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        // Persists the new flag through DBManager, since getItems reads the
                        // toggle's state from DBChannelInfo.
                        DBChannelInfo channelInfo = mChannel.getDBChannelInfo();
                        channelInfo.setIsEncodeAudio(state);
                        DBManager.getInstance().updateChannelInfo(channelInfo);

                        // update data
                        EncodeCurrentSel data = (EncodeCurrentSel)mChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();
                        // Replaces the cached encode selection with the clone taken on the line
                        // above.
                        mChannel.getChannelRemoteManager().setEncodeCurrentSel(data);

                        // Refreshes the channel's name and rebuilds the rows before the progress
                        // indicator stops.
                        mChannel.updateClearName();
                        mRecyclerAdapter.loadData(getItems());
                        mNav.stopProgress();
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        setFail();
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        setFail();
                    }
                }
        );
    }

    /**
     * Acts only once every outstanding request has succeeded; a partial success leaves the load
     * view as it is.
     */
    private void loadSuccess() {
        if (waitCount == 0) {
            mRecyclerAdapter.loadData(getItems());
            mLoadDataView.setVisibility(View.GONE);
        }
    }

    // 设置失败
    private void setFail() {
        // Rebuilding from the unchanged stored flag returns the toggle to its previous position
        // before the progress indicator stops and the failure toast appears.
        mRecyclerAdapter.loadData(getItems());
        mNav.stopProgress();
        Utility.showToast(R.string.common_setting_info_failed);
    }
}
