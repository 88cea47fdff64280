/*
 * Shared base for the app's screens. It listens for alarm pushes, app updates, battery faults, new
 * access-point devices, urgent firmware uploads, low-battery notices and failed upgrades while the
 * activity is started. It registers its broadcast receiver and UIHandler callbacks in onStart and
 * removes them in onStop. When a subclass filter (shouldHandlePush, shouldShowUpdateDialog and the
 * rest) turns an event away, the event is parked in static queues shared by every instance, and
 * each instance's onResume replays them. The class also offers the player navigation helpers,
 * analytics reporting through reportEvent, and back-key routing to the top BCFragment. Static
 * state such as the visibility and agreement flags, the queues, the listener lists and the
 * urgent-upload dialog is shared across all instances.
 */
package com.android.bc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.bc.CloudStorage.UrgentUploadUpdateDialog;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCSnackbar;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.component.PushLowPowerDialog;
import com.android.bc.component.StatementDialog;
import com.android.bc.database.DBManager;
import com.android.bc.deviceconfig.BatteryDeviceHelp.BatteryVoltageUnusualActivity;
import com.android.bc.deviceconfig.ShareVideoFragment;
import com.android.bc.deviceconfig.SwannWifiSetUpWizard.SetupWizardActivity;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.BaseCallbackDelegateBundle;
import com.android.bc.global.BaseStateChangeCallback;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.player.PushLiveActivity;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.android.bc.util.VersionChecker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Subclasses change behaviour mainly by overriding the protected filters near the end
 * (shouldHandlePush, shouldFinishAfterHandlePush, shouldShowUpdateDialog,
 * shouldShowBatteryErrorDialog, shouldShowApWizardDialog, isAcceptApWizardSetup) and the
 * onBottomPageBackPressed and goPlayerToHandlePushOnEnter hooks.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    /**
     * Created once per instance so the same reference is passed to UIHandler in
     * registerCallbackDelegates and again in unregisterCallbackDelegates.
     */
    private BaseStateChangeCallback mNotifyBatteryMessageListener = new NotifyBatteryMessageListener();
    protected boolean mBackKeyPressed = false;

    //Handle push state.
    private static ArrayList<Bundle> mNotHandlePushEvents = new ArrayList<>();
    /**
     * Acts only as a pending flag: non-null means an update notice was refused and must be
     * retried; its contents are never read.
     */
    private static Bundle mNotHandleUpdateEvent;
    /**
     * Each entry holds the Channel as a parcelable under "CHANNEL_OBJ"; the list is static, so a
     * fault refused by one screen is shown by the next screen that accepts it.
     */
    private static ArrayList<Bundle> mNotHandleBatteryEvent = new ArrayList<>();
    /**
     * Entries store only "DEVICE_ID"; containsApWizardDevice keeps one entry per device id.
     */
    private static ArrayList<Bundle> mNotHandleApWizardEvent = new ArrayList<>();

    //Other data
    protected FirebaseAnalytics mTracker;
    /**
     * A fresh receiver is built on every onStart and unregistered on the matching onStop.
     */
    private AlarmPushReceiver mAlarmPushReceiver;
    /**
     * The delegates are built lazily on first registration and reused across start/stop cycles, so
     * removal in onStop always passes the same object that was added.
     */
    ICallbackDelegate mDeviceBatteryAbnormalDelegate;
    BaseStateChangeCallback mAPPUpdateDelegate;
    private ICallbackDelegate mApDeviceDetectListener;
    private ICallbackDelegate mUrgentUploadUpdateListener;

    /**
     * Kept so the battery-fault and update dialogs can check whether a push dialog is on screen
     * and step aside.
     */
    private AlertDialog mPushDialog;
    /**
     * Built once per activity in handleUpdateDialog and reused; handlePushBundle hides it so a
     * push dialog can take over.
     */
    private AlertDialog mForceUpdateDialog;
    /**
     * Static, so listeners added from any instance are told before any instance jumps to the
     * player for an alarm.
     */
    private static List<GoToAlarmLiveListener> mGoToAlarmLiveListenerList = new ArrayList<>();
    private BaseCallbackDelegateBundle mNotifyUpgradeFailedCallback;

    protected static List<OnBackToDeviceListPageListener> mOnBackToDeviceListPageListenerList = new ArrayList<>();
    private ShareVideoFragment.ResultHandler resultHandler;
    /**
     * While this dialog is showing, further access-point detections are ignored; clickToSeePush
     * dismisses it.
     */
    private Dialog mFindApWifiDeviceDialog;
    /**
     * One urgent-upload dialog shared by all instances; it is built with the Context of the
     * activity that first asks for it.
     */
    private static UrgentUploadUpdateDialog mUrgentUploadUpdateDialog;
    /**
     * True only in the instance that built mUrgentUploadUpdateDialog, so only that instance clears
     * the shared reference in onDestroy.
     */
    private boolean mIsUrgentUploadUpdateDialogOwner;
    private ICallbackDelegate mUploadResultCallback;
    private ICallbackDelegate mUploadProgressCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(getClass().getName(), " (onCreate) --- fortest");
        super.onCreate(savedInstanceState);
        // Runs before the agreement check so the statement dialog opens on a window that already
        // has the immersive setup.
        initImmersive();

        /**
         * Check users agree the policy or not
         */
        checkAgreeStatement();

        // mTracker stays null when the client does not support tracking, and reportEvent then
        // returns without logging.
        if (GlobalApplication.getInstance().isCurrentClientSupportTrack()) {
            mTracker = FirebaseAnalytics.getInstance(this);
        }
    }


    /**
     * Set true only after the stored agreement flag has been read as true; while it is false,
     * every BaseActivity onCreate re-checks the flag.
     */
    public static boolean sAgreed;

    /**
     * Static and shared by all instances: set true in onResume and false in onPause, so it
     * describes whichever screen last changed state.
     */
    private static boolean isVisible = false;
    public static boolean isAppInBackground() {
        return !isVisible;
    }


    /**
     * Preference key that is set to true the first time the night-time tip is shown, so the tip
     * appears only once.
     */
    public static final String DISALLOW_SHOW_DARK_HINT = "DISALLOW_SHOW_DARK_HINT";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10501 is forwarded to the share-video handler; other results, and all
        // results when no handler is set, stop at the superclass.
        if (resultHandler != null) {
            switch (requestCode) {
                case 10501:
                    resultHandler.onActivityResultInternal(resultCode, data);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Set before the queued events are replayed below, so code run during the replay already
        // sees the app as in the foreground.
        isVisible = true;

        showDarkToast();

        // Called on every resume, not only once, with the application context so the push SDK does
        // not hold this activity.
        PushManager.getPushAdapter().initPushSdk(getApplicationContext());

         // The launch intent's push is handled or queued first; older queued pushes are then
         // drained by handleUnhandledPushs.
         parseActivityStartIntent();
        handleUnhandledPushs();

        // Handle update event if necessary.
        handleUnhandledUpdateDialog();

        // Handle battery exception event if necessary.
        handleUnhandledBatteryErrorDialog();

        // Handle new ap device mode event if necessary
        handleUnhandledApWizardDialog();

        // The superclass resume runs only after all pending dialogs have been attempted.
        super.onResume();
    }

    protected void showDarkToast () {
        // The window runs from 22:00 to 05:59. Hour 23 and hour 5 both pass; hour 6 and hour 21 do
        // not. The preference flag is written before the snackbar is built, so the tip never
        // repeats, even if it is not clicked.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if ((hour >= 22 || hour < 6) && !Utility.getShareFileData(this, DISALLOW_SHOW_DARK_HINT, false)) {
            Utility.setShareFileData(this, DISALLOW_SHOW_DARK_HINT, true);
            BCSnackbar.showSnackBarWithButton(this, 5.0F, R.string.live_page_dark_mode_tip, new BCSnackbar.onToastClickedDelegate() {
                        @Override
                        public void onClicked() {
                            // The click is counted for analytics only when the host screen is the
                            // player, matching the show event counted below.
                            if (BaseActivity.this instanceof PlayerActivity) {
                                reportEvent("DarkMode", "clickEnterDarkModeFromLive");
                            }
                            Intent intent = new Intent(BaseActivity.this, SettingsActivity.class);
                            startActivityForResult(intent, 100);
                        }
                    }, R.string.live_page_record_audio_off_go_enable);

            if (this instanceof PlayerActivity) {
                reportEvent("DarkMode", "showDarkModeEnableTip");
            }
        }
    }

    /**
     * True until sAgreed has been set, that is, until a stored agreement has been read in
     * checkAgreeStatement.
     */
    public static boolean needCheckIn() {
        return !sAgreed;
    }

    /**
     * Reads the stored agreement flag. If it is true, sAgreed is cached. If it is false, a
     * StatementDialog is shown and sAgreed stays false, so each later activity creation checks
     * again. WebViewActivity is exempt.
     */
    private void checkAgreeStatement() {
        if (needCheckIn()) {
            if (!(this instanceof WebViewActivity)) {
                boolean agree = Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(),
                        "SHARE_FILE_KEY_IS_AGREE_STATEMENT", false);
                if (agree) {
                    sAgreed = true;
                } else {
                    StatementDialog dialog = new StatementDialog(this);
                    dialog.show();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart: once stopped, this instance no longer receives pushes or UIHandler
        // callbacks. Events that arrive then reach only other started instances.
        unregisterPushReceiver();
        unregisterCallbackDelegates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver and callbacks are live from onStart, so events that arrive before onResume
        // still pass through the subclass filters and may be queued.
        registerPushReceiver();
        // Re-shows low-power warnings still flagged on channels, in case they arrived while no
        // screen was listening.
        showUnShowLowPowerTip();
        registerCallbackDelegates();
    }

    private void showUnShowLowPowerTip() {
        if (shouldHandlePush()) {
            // Posted to the UI handler, so the scan runs after onStart returns. Only battery or
            // base-station devices are checked. showLowPowerSnackBar clears each channel's flag,
            // so each warning appears once.
            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    List<Device> deviceList = GlobalAppManager.getInstance().getDeviceListWithoutBase();
                    for (Device device : deviceList) {
                        if (device.isBatteryDevice() || device.getIsBaseStationDevice()) {
                            ArrayList<Channel> availableChannelList = device.getAvailableChannelListSorted();
                            for (Channel channel : availableChannelList) {
                                if (channel.getIsNotifyLowPower()) {
                                    showLowPowerSnackBar(channel);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        Log.d(getClass().getName(), " (onPause) --- fortest");
        // Cleared here, so isAppInBackground reports true from this point until some instance
        // resumes.
        isVisible = false;

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(getClass().getName(), " (onDestroy) --- fortest");
        // Only the creating instance drops the shared dialog, so the next request builds a new one
        // with a live activity Context instead of reusing one tied to this destroyed activity.
        if (mIsUrgentUploadUpdateDialogOwner) {
            mUrgentUploadUpdateDialog = null;
            mIsUrgentUploadUpdateDialogOwner = false;
        }
        super.onDestroy();
    }

    /**
     * With preview channels already chosen, the player starts with no ACTION extra. With none
     * chosen but some selectable, ACTION 2 is added. With neither, a dialog asks first, and OK
     * still starts the player without ACTION.
     */
    public void gotoPlayerActivity() {
        Intent intent = new Intent(this, PlayerActivity.class);

        List<Channel> previewSelChannels = GlobalAppManager.getInstance().getPreviewSelChannels();
        if (previewSelChannels.size() == 0) {
            List<Channel> avilableChannels =
                    GlobalAppManager.getInstance().getAllSelectableChannels();
            if (avilableChannels.size() == 0) {
                String noChannelString =
                        getResources().getString(R.string.config_views_no_available_devices_dialog_message);

                BCDialogBuilder builder = new BCDialogBuilder(this);
                builder.setTitle(R.string.config_views_no_available_devices_dialog_title);
                builder.setMessage(noChannelString);
                builder.setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The OK button still opens the player, using the same intent, which
                        // carries no ACTION extra.
                        startPlayerActivityWithAnimation(intent);
                    }
                });
                builder.setNegativeButton(R.string.common_dialog_cancel_button, null);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                // Returns so the player is not started here as well as from the dialog button.
                return;
            } else {
                intent.putExtra("ACTION", 2);
            }
        }

        startPlayerActivityWithAnimation(intent);
    }

    public void gotoPlayerActivity(Device device) {
        if (device == null) {
            gotoPlayerActivity();
        } else {
            Intent intent = new Intent(this, PlayerActivity.class);

            // ACTION 1 with a DEVICE_ID and no CHANNELS extra opens the whole device.
            intent.putExtra("ACTION", 1);
            intent.putExtra("DEVICE_ID", device.getDeviceId());

            startPlayerActivityWithAnimation(intent);
        }
    }

    /**
     * Same extras as gotoPlayerActivity(Channel) plus "playbackBase" set to true; a null channel
     * falls back to the default player entry.
     */
    public void gotoBasePlayback(Channel channel) {
        if (channel == null) {
            gotoPlayerActivity();
        } else {
            // The player reads CHANNELS as an int array even for one channel.
            int[] channelIds = new int[1];
            channelIds[0] = channel.getChannelId();

            Intent intent = new Intent(this, PlayerActivity.class);

            intent.putExtra("playbackBase", true);
            intent.putExtra("ACTION", 1);
            intent.putExtra("DEVICE_ID", channel.getDeviceId());
            intent.putExtra("CHANNELS", channelIds);

            startPlayerActivityWithAnimation(intent);
        }
    }

    public void gotoPlayerActivity(Channel channel) {
        if (channel == null) {
            gotoPlayerActivity();
        } else {
            int[] channelIds = new int[1];
            channelIds[0] = channel.getChannelId();

            Intent intent = new Intent(this, PlayerActivity.class);

            intent.putExtra("ACTION", 1);
            intent.putExtra("DEVICE_ID", channel.getDeviceId());
            intent.putExtra("CHANNELS", channelIds);

            startPlayerActivityWithAnimation(intent);
        }
    }

    /**
     * Opens the player with ACTION 4 and OPEN_PLAYBACK_RIGHT_NOW. THE_TIME_TO_SEEK carries
     * pushTime in epoch milliseconds and is left out when pushTime is null.
     */
    public void gotoPlayerPbToHandlePushOnEnter(Channel channel, Date pushTime) {
        if (channel == null) {
            gotoPlayerActivity();
        } else {
            int[] channelIds = new int[1];
            channelIds[0] = channel.getChannelId();

            Intent intent = new Intent(this, PlayerActivity.class);

            intent.putExtra("OPEN_PLAYBACK_RIGHT_NOW", true);
            intent.putExtra("ACTION", 4);
            intent.putExtra("DEVICE_ID", channel.getDeviceId());
            intent.putExtra("CHANNELS", channelIds);
            if (pushTime != null) {
                intent.putExtra("THE_TIME_TO_SEEK", pushTime.getTime());
            }

            startPlayerActivityWithAnimation(intent);
        }
    }

    /**
     * Every player launch in this class goes through here so the same enter and exit animations
     * are used; overridePendingTransition must follow startActivity to take effect.
     */
    private void startPlayerActivityWithAnimation(Intent intent) {
        Log.d(getClass().getName(), "fortest (startPlayerActivityWithAnimation)"
                + " --- TO_PLAYER_REQUEST_CODE");
         startActivity(intent);
        overridePendingTransition(R.anim.player_activity_in, R.anim.main_out);
    }

    protected void initImmersive() {
        ImmersiveEffectUtil.transparentStatusAndLiftContent(getWindow());
    }

    /**
     * Returns null when the back stack is empty or no fragment carries the top entry's name as its
     * tag, because the top fragment is looked up by the back-stack entry name used as a tag.
     */
    public Fragment getCurrentTopFragment() {
        Fragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        int num = fragmentManager.getBackStackEntryCount();
        if (0 < num) {
            FragmentManager.BackStackEntry backStack = fragmentManager.getBackStackEntryAt(num - 1);
            if (null == backStack) {
                Log.e(getClass().getName(), "(getCurrentTopFragment) --- null == backStack");
                return fragment;
            }
            Log.d(getClass().getName(), "getCurrentTopFragment: current fragment = " +
                    backStack.getName());
            fragment = fragmentManager.findFragmentByTag(backStack.getName());
        }

        return fragment;
    }

    /**
     * Register push receiver.
     */
    private void registerPushReceiver() {
        mAlarmPushReceiver = new AlarmPushReceiver();

        IntentFilter alarmFilter = new IntentFilter(AppClient.getBroadcastName());
        // From API 33 the receiver is registered as not exported, so it receives only broadcasts
        // sent from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mAlarmPushReceiver, alarmFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mAlarmPushReceiver, alarmFilter);
        }
    }

    /**
     * Unregister push receiver.
     */
    private void unregisterPushReceiver() {
        // Pairs with registerPushReceiver in onStart; onStop always follows a successful onStart,
        // so the field is set here.
        unregisterReceiver(mAlarmPushReceiver);
    }

    private void registerCallbackDelegates() {
        if (mDeviceBatteryAbnormalDelegate == null) {
            mDeviceBatteryAbnormalDelegate = new ICallbackDelegate() {

                @Override
                public void successCallback(Object callbackObj, int ret) {
                    // Non-Channel payloads are ignored. When the screen refuses battery dialogs,
                    // the channel is parked and shown by the next instance to resume that accepts
                    // them.
                    if (callbackObj instanceof Channel) {
                        final Channel channel = (Channel) callbackObj;
                        if (shouldShowBatteryErrorDialog()) {
                            handleBatteryExceptionDialog(channel);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("CHANNEL_OBJ", channel);
                            mNotHandleBatteryEvent.add(bundle);
                        }
                    }
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {

                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {

                }
            };
        }

        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.BATTERY_ABNORMAL_STATE_CHANGE, mDeviceBatteryAbnormalDelegate);

        if (mAPPUpdateDelegate == null) {
            mAPPUpdateDelegate = new BaseStateChangeCallback() {
                @Override
                public void onStateChange(Object callbackObj) {
                    // The event is parked when the screen refuses update dialogs or when
                    // handleUpdateDialog returns false because a push dialog is showing. For
                    // example, a refusing subclass leaves the flag set until an accepting screen
                    // resumes.
                    if (!shouldShowUpdateDialog() || !handleUpdateDialog()) {
                        mNotHandleUpdateEvent = new Bundle();
                    }
                }
            };
        }

        UIHandler.getInstance().addStateChangeCallback(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE, mAPPUpdateDelegate);

        if (mApDeviceDetectListener == null) {
            mApDeviceDetectListener = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    Log.d(getClass().getName(), "fortest (successCallback) --- mApDeviceDetectListener");
                    if (callbackObj instanceof Device) {
                        // When this returns false the detection is dropped outright and never
                        // queued, unlike a false shouldShowApWizardDialog, which parks it.
                        if (isAcceptApWizardSetup() == false) {
                            return;
                        }

                        // A finishing screen neither shows nor queues the event.
                        if (isFinishing()) {
                            Log.d(getClass().getName(), "fortest (successCallback) --- current activity is finishing do not handle the msg");
                            return;
                        }

                        if (shouldShowApWizardDialog()) {
                            handleApDeviceDetected(callbackObj);
                        } else {
                            Device device = (Device)callbackObj;
                            int deviceId = device.getDeviceId();
                            // Avoids parking the same device twice while waiting for a screen that
                            // accepts the wizard dialog.
                            if (containsApWizardDevice(deviceId) == false) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("DEVICE_ID", deviceId);
                                mNotHandleApWizardEvent.add(bundle);
                            }
                        }
                    }
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {

                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {

                }
            };
        }

        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_GET_AP_MODE_INFO, mApDeviceDetectListener);

        if (mUrgentUploadUpdateListener == null) {
            mUrgentUploadUpdateListener = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    // Per-instance switch set through setAllowShowUrgentUpdateDialog; while it is
                    // false the event is dropped, not queued.
                    if (!isAllowShowUrgentUpdateDialog) {
                        Log.d(getClass().getName(), "fortest (successCallback) --- ");
                        return;
                    }
                    if (callbackObj instanceof Device) {
                        final Device device = (Device)callbackObj;

                        // Both an upload file path and the availability flag are required before
                        // offering the urgent update.
                        if (TextUtils.isEmpty(device.getUrgentUploadUpdateFilePath())
                                || device.isUrgentUpdateAvailable == false) {
                            return;
                        }

                        // The dialog is shared across instances; if another screen already shows
                        // it, this event is skipped. The operation listener is attached only when
                        // show reports success.
                        UrgentUploadUpdateDialog urgentUploadUpdateDialog = getUrgentUploadUpdateDialog();
                        if (urgentUploadUpdateDialog.isShowing() == false) {
                            urgentUploadUpdateDialog.setDeviceName(device.getDeviceName());
                            boolean isSucess = urgentUploadUpdateDialog.show(4);
                            if (isSucess) {
                                urgentUploadUpdateDialog.setOperationListener(new UrgentUploadUpdateDialog.OperationListener() {
                                    @Override
                                    public void onStart() {
                                        reportEvent("RemoteConfig", "urgentUpgradeAllowUpgrade");
                                        GlobalAppManager.getInstance().setEditDevice(device);
                                        BaseActivity.this.startActivity(new Intent(BaseActivity.this, UrgentUploadActivity.class));
                                    }

                                    @Override
                                    public void onIgnore() {
                                        reportEvent("RemoteConfig", "urgentUpgradeSkipUpgrade");

                                        if (device == null) {
                                            Log.e(getClass().getName(), "(onIgnore) --- device is null");
                                            return;
                                        }

                                        // Saving the ignored path to the database records the skip
                                        // for that file path.
                                        device.saveIgnoreUrgentUploadUpdateFilePathDb(device.getUrgentUploadUpdateFilePath());
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {

                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {

                }
            };
        }

        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.NEED_URGENT_UPLOAD_UPDATE, mUrgentUploadUpdateListener);
        // Low-battery notices arrive as state changes and are shown as snackbars through
        // NotifyBatteryMessageListener.
        UIHandler.getInstance().addStateChangeCallback(BC_CMD_E.NOTIFY_BATTERY_MSG_STATE_CHANGE, mNotifyBatteryMessageListener);

        if (mNotifyUpgradeFailedCallback == null) {
            mNotifyUpgradeFailedCallback = new BaseCallbackDelegateBundle() {
                @Override
                public void successCallback(Object callbackObj, int ret, Bundle bundle) {
                    // Per-instance switch from setAllowShowUpgradeFailed; it is checked on both
                    // the success and the fail path.
                    if (mIsAllowShowUpgradeFailed == false) {
                        return;
                    }

                    if (callbackObj instanceof Device) {
                        Device device = (Device)callbackObj;

                        String title = String.format(Utility.getResString(R.string.common_view_upgrade_failed_with_obj),
                                device.getDeviceName());

                        String linkStr = Utility.getResString(R.string.update_config_page_upgrade_failed_detail);
                        // The message embeds linkStr, which buildLinkTextView below turns into a
                        // clickable span.
                        final String qrFailedStateString = String.format(Utility.getResString(
                                R.string.update_config_page_upgrade_failed_check_detail), linkStr);

                        final BCDialogBuilder builder = new BCDialogBuilder(BaseActivity.this);
                        builder.setTitle(title).setMessage(qrFailedStateString).setPositiveButton(R.string.common_dialog_ok_button, null);

                        final AlertDialog alertDialog =  builder.create();
                        alertDialog.show();

                        // Styles the builder's message view after the dialog is shown. Tapping the
                        // link opens a help page in WebViewActivity and dismisses this dialog.
                        Utility.buildLinkTextView(builder.getMessageTv(), qrFailedStateString, linkStr, R.color.common_blue_text, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(BaseActivity.this, WebViewActivity.class);
                                intent.putExtra("WebViewActivity_URL_KEY", "https://support.camvendor.example/hc/en-us/articles/360024986193");
                                intent.putExtra("WebViewActivity_TITLE_KEY", Utility.getResString(R.string.common_view_help));
                                startActivity(intent);

                                alertDialog.dismiss();
                            }
                        });
                    }
                }

                @Override
                public void failCallback(Object callbackObj, int ret, Bundle bundle) {
                    if (mIsAllowShowUpgradeFailed == false) {
                        return;
                    }

                    Device device = (Device)callbackObj;
                    String title = String.format(Utility.getResString(R.string.common_view_upgrade_succeed_with_obj),
                            device.getDeviceName());

                    // Shows a message-only dialog built from the device name.
                    new BCDialogBuilder(BaseActivity.this).setMessage(title).show();
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret, Bundle bundle) {

                }
            };
        }

        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.UPGRADE_FAILED_AFTER_DEVICE_DOWNLOAD_SUCCEED, mNotifyUpgradeFailedCallback);
    }

    /**
     * Created with the context of the first activity that asks for it, then reused by later
     * BaseActivity instances until that activity is destroyed.
     */
    private UrgentUploadUpdateDialog getUrgentUploadUpdateDialog() {
        // Lazily created and marked as owned by this instance; later callers in any instance reuse
        // it until the owner is destroyed.
        if (mUrgentUploadUpdateDialog == null) {
            mUrgentUploadUpdateDialog = new UrgentUploadUpdateDialog(this);
            mIsUrgentUploadUpdateDialogOwner = true;
        }

        return mUrgentUploadUpdateDialog;
    }

    private void unregisterCallbackDelegates() {
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.BATTERY_ABNORMAL_STATE_CHANGE, mDeviceBatteryAbnormalDelegate);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE, mAPPUpdateDelegate);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_GET_AP_MODE_INFO, mApDeviceDetectListener);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.NEED_URGENT_UPLOAD_UPDATE, mUrgentUploadUpdateListener);
        // The battery-message listener is removed by reference alone, without a command key.
        UIHandler.getInstance().removeCallbackToAll(mNotifyBatteryMessageListener);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.UPGRADE_FAILED_AFTER_DEVICE_DOWNLOAD_SUCCEED, mNotifyUpgradeFailedCallback);
    }

    protected boolean isActivityNotExist() {
        // True once the activity is finishing or destroyed; subclasses can use it to skip UI work
        // after teardown starts.
        return isDestroyed() || isFinishing();
    }

    private void releaseWakeLockIfNeeded(boolean isWakeLockOnBeforeAcquire) {
        if (!isWakeLockOnBeforeAcquire) {
            GlobalApplication.getInstance().releaseWakeLock();
        }
    }

    /**
     * Defaults to true; a subclass or caller turns it off to suppress the urgent-update offer on
     * this screen only.
     */
    private boolean isAllowShowUrgentUpdateDialog = true;
    public void setAllowShowUrgentUpdateDialog(boolean allowShowUrgentUpdateDialog) {
        this.isAllowShowUrgentUpdateDialog = allowShowUrgentUpdateDialog;
    }

    private boolean mIsAllowShowUpgradeFailed = true;
    public void setAllowShowUpgradeFailed(boolean isAllow) {
        mIsAllowShowUpgradeFailed = isAllow;
    }

    /**
     * Always returns true, even when the bundle is dropped, so callers clear their queues after
     * replay. ALMTYPE selects the path: "CM" offers a device update, "LP" warns of low battery,
     * and any other value is treated as an alarm.
     */
    private boolean handlePushBundle(final Bundle bundle) {
        if (bundle == null) {
            Log.e(getClass().getName(), "fortest (handlePushBundle) --- null == bundle");
            return true;
        }

        //Test
        if (GlobalApplication.isDebugVersion(GlobalApplication.getInstance().getApplicationContext())) {
            Log.d(getClass().getName(), "printCalendar fortest (handlePushBundle) --- push:" + bundle.toString());
        }

        //handle the push info.
        final String UID = bundle.getString("UID");
        String ALARMODE = bundle.getString("sound");
        String ALMTYPE = bundle.getString("ALMTYPE");
        final String ALMCHN = bundle.getString("ALMCHN");
        String alarmName = bundle.getString("ALMNAME");
        String devName = bundle.getString("DEVNAME");
        String alertMess = bundle.getString("alert");
        String alarmTime = bundle.getString("ALMTIME", "");
        String serverTime = bundle.getString("SRVTIME", "");
        // A push missing UID, ALMTYPE, ALMNAME or DEVNAME is discarded.
        if (null == UID || null == ALMTYPE || null == alarmName || null == devName) {
            return true;
        }

        // The push UID must match a known device; otherwise the push is discarded.
        final Device device = GlobalAppManager.getInstance().getDeviceByPushUID(UID);
        if (device == null) {
            return true;
        }

        // The channel list is derived from the ALMCHN field by the device.
        final ArrayList<Channel> pushChannels = device.getPushChannels(ALMCHN);

        if (ALMTYPE.equals("CM")) {
            String title = getResources().getString(R.string.update_push_dialog_title);
            String message = alarmName;

            int okButtonStringId = R.string.common_dialog_apply_button;
            // Only users with admin permission on the device are offered the update; others get
            // nothing.
            if (!device.getHasAdminPermission()) {
                return true;
            }

            final AlertDialog pushDialog = new AlertDialog.Builder(this).setTitle(title)
                    .setMessage(message).setPositiveButton(okButtonStringId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The open is asynchronous, so the posted task checks the device state
                            // when it runs and starts the remote update only if the open had
                            // succeeded by then.
                            device.openDeviceAsync();
                            device.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                                        device.remoteOnlineUpdateJni(false);
                                    }
                                }
                            });
                        }
                    }).setNegativeButton(R.string.common_dialog_cancel_button, null).create();
            pushDialog.show();
            // Stored so the battery and update dialogs can detect that a push dialog is up.
            mPushDialog = pushDialog;
        } else if ("LP".equals(ALMTYPE)) {
            // No need to handle low power scenario if push channel list is empty.
            if (pushChannels == null || pushChannels.size() == 0) {
                return true;
            }

            // A push received in the foreground shows one short snackbar per channel; otherwise a
            // low-power dialog per channel is shown.
            boolean isReceiveOnForeground = bundle.getBoolean("RECEIVE_PUSH_ON_FOREGROUND", false);
            for (Channel channel : pushChannels) {
                String message;
                // Chargeable cameras get the message asking the user to charge; other cameras get
                // the plain low-battery message.
                if (channel.getIsChargeableCamera()) {
                    message = String.format(Utility.getResString(R.string.low_battery_to_charge_push_dialog_message), devName);
                } else {
                    message = String.format(Utility.getResString(R.string.low_battery_push_dialog_message), devName);
                }
                if (isReceiveOnForeground) {
                    BCSnackbar.showSnackBarWithoutButton(this, 3.0F, message);
                } else {
                    new PushLowPowerDialog(this, devName, message).show();
                }
            }
        } else {
            // With no matching channel, the device's first camera channel is used so the alarm can
            // still open a view; if there is none, the list stays empty.
            if (pushChannels.size() == 0) {
                Channel firstChannelWithCamera = device.getFirstChannelWithCamera();
                if (firstChannelWithCamera != null) {
                    pushChannels.add(firstChannelWithCamera);
                }
            }

            boolean isReceiveOnForeground = bundle.getBoolean("RECEIVE_PUSH_ON_FOREGROUND", false);

            // The alarm time carries its own zone; the server time is in UTC.
            Date pushTime = null;
            if (!TextUtils.isEmpty(alarmTime)) {
                try {
                    // The 'Z' pattern reads a numeric offset such as +0800 at the end. A parse
                    // failure leaves pushTime null, which later counts as a recent alarm.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    pushTime = sdf.parse(alarmTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(serverTime)) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    pushTime = sdf.parse(serverTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * show the push dialog
             */
            if (isReceiveOnForeground) {
                String title = getResources().getString(R.string.alarm_push_dialog_title);
                // The push's own alert text wins; the formatted alarm and device names are used
                // only when it is empty.
                String message = TextUtils.isEmpty(alertMess) ?
                        String.format(getResources().getString(R.string.alarm_push_dialog_message), alarmName, devName) : alertMess;

                Log.d(TAG, "handlePushBundle: showPushSnackBar");
                showPushSnackBar(device, pushChannels, message);
            } else {
                final Date finalPushTime = pushTime;
                UIHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Multi-channel needs the device to have more than one channel and more
                        // than one alarming channel.
                        boolean isMultiChannel = device != null && device.getChannelCount() > 1 &&
                                pushChannels != null && pushChannels.size() > 1;

                        // Worked values: an alarm 90 seconds old gives 90000 ms, under 120000, so
                        // it opens live view; one 150 seconds old gives 150000 and opens playback.
                        // An unknown time leaves -1, and a time in the future gives a negative
                        // value, so both count as live.
                        long timeDiff = -1;
                        if (finalPushTime != null) {
                            timeDiff = Calendar.getInstance().getTimeInMillis() - finalPushTime.getTime();
                        }
                        boolean isSeeLive = timeDiff < (2 * 60 * 1000);
                        // Recent multi-channel alarms open the push live page; everything else
                        // opens one channel in the player.
                        if (isMultiChannel && isSeeLive) {
                            Log.d(getClass().getName(), "fortest11 (run) --- ");
                            clickToSeePush(device, pushChannels);
                        } else {
                            Channel selChannel = null;
                            if (pushChannels != null && pushChannels.size() > 0) {
                                selChannel = pushChannels.get(0);
                            }
                            if (selChannel != null) {
                                // The channel is marked selected and persisted before navigating,
                                // so the player includes it.
                                if (selChannel.getIsSelected() != 1) {
                                    selChannel.setIsSelected(1);
                                    DBManager.getInstance().updateChannelInfo(selChannel.getDBChannelInfo());
                                }

                                // A listener that throws stops the remaining listeners but not the
                                // navigation that follows.
                                try {
                                    for (GoToAlarmLiveListener goToAlarmLiveListener : mGoToAlarmLiveListenerList) {
                                        goToAlarmLiveListener.onWillGoToPlayerForAlarmLive();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Recent alarms open the channel live; older ones open playback,
                                // seeking to the alarm time when it is known.
                                if (isSeeLive) {
                                    goPlayerToHandlePushOnEnter(selChannel);
                                } else {
                                    gotoPlayerPbToHandlePushOnEnter(selChannel, finalPushTime);
                                }
                            }
                        }
                    }
                }, 400);
            }
        }

        //Hide force update dialog to handle push dialog
        if ((mForceUpdateDialog != null) && mForceUpdateDialog.isShowing()) {
            mForceUpdateDialog.hide();
        }

        return true;
    }

    protected void showPushSnackBar(final Device device, final ArrayList<Channel> pushChannels, String message) {
        BCSnackbar.showSnackBarWithButton(this, 5.0F, message, new BCSnackbar.onToastClickedDelegate() {
                    @Override
                    public void onClicked() {
                        // Clicking does nothing when there are no channels to show.
                        if (pushChannels != null && pushChannels.size() != 0) {
                            try {
                                for (GoToAlarmLiveListener goToAlarmLiveListener : mGoToAlarmLiveListenerList) {
                                    goToAlarmLiveListener.onWillGoToPlayerForAlarmLive();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            clickToSeePush(device, pushChannels);

                            // Subclasses can close themselves after sending the user to the push
                            // live page.
                            if (shouldFinishAfterHandlePush()) {
                                finish();
                            }
                        }
                    }
                }, R.string.common_view_button);
    }

    /**
     * Hook so subclasses can change how a recent single-channel alarm is opened; by default it
     * opens that channel live.
     */
    protected void goPlayerToHandlePushOnEnter(Channel selChannel) {
        gotoPlayerActivity(selChannel);
    }

    private void handlePushIntent(Intent intent) {
        // Pushes for devices that no longer exist are closed by PushManager and go no further.
        if (intent == null || PushManager.closePushIfDeviceNotExisted(intent)) {
            return;
        }

        if (shouldHandlePush()) {
            handlePushBundle(intent.getExtras());
        } else {
            // Parked extras are replayed by handleUnhandledPushs when a screen that accepts pushes
            // resumes.
            mNotHandlePushEvents.add(intent.getExtras());
        }
    }

    /**
     * Always returns true. The dialog is skipped when the channel or device is missing, the device
     * is no longer listed, the battery is normal, the device has neither ability data nor an open
     * connection, or a force-update or push dialog is showing. Skipped faults are not re-queued.
     */
    private boolean handleBatteryExceptionDialog(Channel channel) {
        if (channel == null) {
            Log.e(getClass().getName(), "(handleBatteryExceptionDialog) --- channel is null");
            return true;
        }

        final Device device = channel.getDevice();
        if (device == null) {
            return true;
        }

        //Check the device is exist or not in device list
        if (!GlobalAppManager.getInstance().isDeviceExist(device)) {
            return true;
        }

        boolean isBatteryAbnormal = channel.isBatteryAbnormal();
        if (!isBatteryAbnormal) {
            return true;
        }

        if (!device.isHasAbilityData() && device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            return true;
        }

        if ((mForceUpdateDialog != null) && mForceUpdateDialog.isShowing()) {
            return true;
        }

        if ((mPushDialog != null) && mPushDialog.isShowing()) {
            return true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(BaseActivity.this).inflate(R.layout.battery_unusual_dialog_layout, null);
        final AlertDialog batteryVoltageUnusualDialog = builder.setView(view).create();
        batteryVoltageUnusualDialog.show();
        // Set after show, so only a button press can close it.
        batteryVoltageUnusualDialog.setCanceledOnTouchOutside(false);

        String cameraName;
        // IPC devices are named by device name; other devices name the specific channel.
        if (device.getIsIPCDevice()) {
            cameraName = device.getDeviceName();
        } else {
            cameraName = channel.getChannelName();
        }
        final String contentString = String.format(Utility.getResString(R.string.devices_battery_unusal_dialog_message), cameraName);
        TextView unusualText = (TextView) view.findViewById(R.id.unusual_text);
        unusualText.setText(contentString);
        view.findViewById(R.id.go_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to the battery voltage unusual page
                Intent intent = new Intent(BaseActivity.this, BatteryVoltageUnusualActivity.class);
                startActivityForResult(intent, -1);
                batteryVoltageUnusualDialog.dismiss();
            }
        });

        return true;
    }

    /**
     * @return Return true if it is handled, else return false.
     */
    private boolean handleUpdateDialog() {
        /**
         * check the new version
         */
        if (GlobalApplication.getInstance().getIsHasNewVersionInSettings()) {
            //In case of conflict with this dialog, don't show this dialog when push dialog show
            if ((mPushDialog != null) && mPushDialog.isShowing()) {
                // Returns false only in this case, which leaves the update queued for a later
                // resume; every other path, including having no new version, returns true.
                return false;
            }

            // The forced path builds a dialog that cannot be cancelled, by back key or outside
            // touch, and whose only button leads to the app store page.
            if (ProductRelatedInfo.IS_SUPPORT_BULLETIN_AND_FORCE_UPDATE &&
                    GlobalApplication.getInstance().isShouldForceUpdate()) {
                if (mForceUpdateDialog == null) {
                    mForceUpdateDialog = new BCDialogBuilder(this).setTitle(R.string.update_app_dialog_title)
                            .setMessage(R.string.update_app_dialog_message).setPositiveButton(
                                    R.string.update_app_dialog_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            VersionChecker.goToGooglePlay(BaseActivity.this);
                                        }
                                    }).setCancelable(false).create();
                    mForceUpdateDialog.setCanceledOnTouchOutside(false);
                }

                if (mPushDialog == null || mPushDialog.isShowing() == false) {
                    mForceUpdateDialog.show();
                }
            } else {
                // Without a forced update, VersionChecker shows the optional update prompt.
                VersionChecker.showWhetherUpdateAppDialog(BaseActivity.this);
            }
        }

        return true;
    }

    /**
     * Does nothing while a wizard dialog is already showing. Pressing OK initialises the device's
     * and channels' remote managers, stores a clone as the edit device, and opens the setup
     * wizard.
     */
    private void handleApDeviceDetected(Object callbackObj) {
        if (callbackObj == null) {
            Log.e(TAG, "(onStateChange) --- obj is null");
            return;
        }

        if (callbackObj instanceof Device) {
            if (mFindApWifiDeviceDialog != null && mFindApWifiDeviceDialog.isShowing()) {
                return;
            }
            final Device device = (Device) callbackObj;

            String message = String.format(Utility.getResString(R.string.setup_wizard_dialog_message),
                    device.getDBDeviceInfo().getDeviceName());
            BCDialogBuilder builder = new BCDialogBuilder(this);
            builder.setTitle(R.string.setup_wizard_dialog_titile).setMessage(message).setCancelable(false).setPositiveButton(
                    R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            device.initRemoteManagerOfDeviceAndChannels();
                            // A clone is stored, so the wizard edits a copy rather than the listed
                            // device.
                            GlobalAppManager.getInstance().setEditDevice((Device)device.clone());
                            Intent setupWizardActivityIntent =
                                    new Intent(BaseActivity.this, SetupWizardActivity.class);
                            startActivity(setupWizardActivityIntent);
                        }
                    });

            mFindApWifiDeviceDialog = builder.create();
            mFindApWifiDeviceDialog.setCanceledOnTouchOutside(false);
            mFindApWifiDeviceDialog.show();
        }
    }

    /**
     * Opens the push live page for the given device and channels.
     */
    protected void clickToSeePush(Device device, ArrayList<Channel> channels) {
        if (device == null) {
            Log.e(TAG, "(clickToSeePush) --- not found UID device");
            return;
        }
        if (channels == null) {
            Log.e(TAG, "(clickToSeePush) --- channels is null");
            return;
        }

        // Channel ids are copied in list order into ALARM_CHANNELS_IDS; an empty list yields an
        // empty array.
        int channelSize = channels.size();

        int[] channelIdList = new int[channelSize];
        for (int i = 0; i < channelSize; i++) {
            channelIdList[i] = channels.get(i).getChannelId();
        }

        Intent pushLiveIntent = new Intent(this, PushLiveActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("DEVICE_ID", device.getDeviceId());
        bundle.putIntArray("ALARM_CHANNELS_IDS", channelIdList);

        pushLiveIntent.putExtras(bundle);

        startActivity(pushLiveIntent);

        // The wizard dialog is closed because the user is leaving this screen for the live view.
        if (mFindApWifiDeviceDialog != null && mFindApWifiDeviceDialog.isShowing()) {
            mFindApWifiDeviceDialog.dismiss();
        }
    }

    /**
     * Interface of going to player activity.
     */
    public interface GoToAlarmLiveListener {
        void onWillGoToPlayerForAlarmLive();
    }

    public void addGoToAlarmLiveListener(GoToAlarmLiveListener goToAlarmLiveListener) {
        // Static list with no duplicates; adding the same listener twice has no effect.
        if (!mGoToAlarmLiveListenerList.contains(goToAlarmLiveListener)) {
            mGoToAlarmLiveListenerList.add(goToAlarmLiveListener);
        }
    }

    public void removeGoToAlarmLiveListener(GoToAlarmLiveListener goToAlarmLiveListener) {
        if (mGoToAlarmLiveListenerList.contains(goToAlarmLiveListener)) {
            mGoToAlarmLiveListenerList.remove(goToAlarmLiveListener);
        }
    }

    /***************************************** Push receiver ****************************************/
    /**
     * Receive push message in a global environment.
     */
    public class AlarmPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Declared as an inner class, so each receiver routes into the activity that
            // registered it.
            Log.d(getClass().getName(), "fortest (onReceive) --- AlarmPushReceiver");

            handlePushIntent(intent);
        }
    }

    public void setResultHandler(ShareVideoFragment.ResultHandler resultHandler) {
        this.resultHandler = resultHandler;

    }
    /***************************************** The events handle filter *****************************************************/
    protected boolean shouldHandlePush() {
        // The defaults here accept every event; a subclass returning false makes its events queue
        // until a screen that accepts them resumes.
        return true;
    }

    protected boolean shouldFinishAfterHandlePush() {
        return false;
    }

    protected boolean shouldShowUpdateDialog() {
        return true;
    }

    protected boolean shouldShowBatteryErrorDialog() {
        return true;
    }

    protected boolean shouldShowApWizardDialog() {
        return true;
    }

    protected boolean isAcceptApWizardSetup() {
        return true;
    }

    /*********************************************查漏补缺 **********************************************************/
    private void handleUnhandledPushs() {
        //Handle unhandled push if should
        if (shouldHandlePush()) {
            // Safe to clear after the loop because handlePushBundle never asks for a retry.
            for (Bundle bundle : mNotHandlePushEvents) {
                handlePushBundle(bundle);
            }

            mNotHandlePushEvents.clear();
        }
    }

    private void handleUnhandledUpdateDialog() {
        //Handle unhandled update event if should
        if (shouldShowUpdateDialog() && mNotHandleUpdateEvent != null) {
            // The pending flag is cleared only when handleUpdateDialog reports success, so a
            // showing push dialog keeps it for the next resume.
            if (handleUpdateDialog()) {
                mNotHandleUpdateEvent = null;
            }
        }
    }

    public void gotoWebViewActivity(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WebViewActivity_URL_KEY", url);
        intent.putExtra("WebViewActivity_TITLE_KEY", title);
        startActivity(intent);
    }

    private void handleUnhandledBatteryErrorDialog() {
        //Handle unhandled battery error push event if necessary.
        if (shouldShowBatteryErrorDialog()) {
            for (Bundle bundle : mNotHandleBatteryEvent) {
                // The channel comes back from the parcelable saved when the fault was parked.
                Channel channel = bundle.getParcelable("CHANNEL_OBJ");
                handleBatteryExceptionDialog(channel);
            }

            mNotHandleBatteryEvent.clear();
        }
    }

    private void handleUnhandledApWizardDialog() {
        //Handle unhandled ap wizard event if necessary.
        if (shouldShowApWizardDialog()) {
            for (Bundle bundle : mNotHandleApWizardEvent) {
                int deviceId = bundle.getInt("DEVICE_ID");
                // Devices are looked up again by id; any device removed since the event was parked
                // is skipped.
                Device deviceByDeviceID = GlobalAppManager.getInstance().getDeviceByDeviceID(deviceId);
                if (deviceByDeviceID == null) {
                    Log.e(getClass().getName(), "(handleUnhandledApWizardDialog) ---"
                            + "deviceByDeviceID is null");
                    continue;
                }

                handleApDeviceDetected(deviceByDeviceID);
            }

            mNotHandleApWizardEvent.clear();
        }
    }

    private static boolean containsApWizardDevice(int deviceId) {
        // Linear scan by device id; the queue stays small because duplicates are never added.
        for (Bundle bundle : mNotHandleApWizardEvent) {
            if (bundle.getInt("DEVICE_ID") == deviceId) {
                return true;
            }
        }
        return false;
    }

    private void parseActivityStartIntent() {
        Intent intent = getIntent();
        // Only a launch intent whose extras carry a non-empty ALMTYPE is treated as a push.
        boolean isIntentParsed = intent != null && getIntent().getExtras() != null &&
                !TextUtils.isEmpty(getIntent().getExtras().getString("ALMTYPE"));
        if (isIntentParsed) {
            // The activity's intent is cleared so later resumes do not handle the same push again;
            // the local reference still holds it for handling.
            setIntent(null);
            handlePushIntent(intent);
        }
    }

    public interface OnBackToDeviceListPageListener {
        void onBackToDeviceListPage();
    }

    class NotifyBatteryMessageListener extends BaseStateChangeCallback {
        @Override
        public void onStateChange(Object callbackObj) {
            Log.d(getClass().getName(), "fortestupgrade (onStateChange) --- ");

            // Only Channel payloads are shown; other objects are ignored.
            if (callbackObj instanceof Channel){
                final Channel channel = (Channel)callbackObj;
                showLowPowerSnackBar(channel);
            }
        }
    }

    private void showLowPowerSnackBar(Channel channel) {
        // Shows nothing unless the channel's flag is set, then clears it, so repeated calls for
        // the same channel show one snackbar.
        if (channel.getIsNotifyLowPower()) {
            String devName = channel.getName();
            String message;
            if (channel.getIsChargeableCamera()) {
                message = String.format(
                        Utility.getResString(R.string.low_battery_to_charge_push_dialog_message), devName);
            } else {
                message = String.format(Utility.getResString(R.string.low_battery_push_dialog_message),
                        devName);
            }
            BCSnackbar.showSnackBarWithoutButton(this, 5.0F, message);

            channel.setIsShowLowPower(false);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isHandleEvent = false;
        // For back, the top BCFragment handles the key first, then onBottomPageBackPressed; only
        // if both decline does the superclass handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            int num = fragmentManager.getBackStackEntryCount();
            if (0 < num) {
                Fragment fragment = getCurrentTopFragment();
                // With a back stack present but no BCFragment on top, the key is consumed and
                // nothing else happens.
                if (fragment == null || !(fragment instanceof BCFragment)) {
                    Log.e(getClass().getName(), "(onKeyUp) --- topFragment is null");
                    return true;
                }

                if (((BCFragment) fragment).onBackPressed()) {
                    return true;
                }
            }

            // Reached when the back stack is empty or the top fragment declines the key.
            isHandleEvent = onBottomPageBackPressed();
            if (!isHandleEvent) {
                Log.d(getClass().getName(), "onKeyUp: super.onKeyUp(keyCode, event)");
                return super.onKeyUp(keyCode, event);
            }

        } else {
            return super.onKeyUp(keyCode, event);
        }

        return isHandleEvent;
    }

    /**
     * Defaults to false, so the superclass handles back on bottom pages unless a subclass
     * overrides this.
     */
    protected boolean onBottomPageBackPressed() {
        return false;
    }


    public void reportEvent(String pageName, String eventName) {
        reportEvent(pageName, eventName, null);
    }

    /**
     * Events are dropped when tracking is off, the tracker is missing, or either name is empty.
     * The caller's bundle is modified in place.
     */
    public void reportEvent(String pageName, String eventName, Bundle otherProperties) {
        if (!GlobalApplication.getInstance().isCurrentClientSupportTrack()) {
            return;
        }
        if (mTracker == null) {
            return;
        }

        if (eventName == null || TextUtils.isEmpty(eventName)) {
            Log.e(getClass().getName(), "(reportEvent) ---null == eventName || TextUtils.isEmpty(eventName)");
            return;
        }
        if (pageName == null || TextUtils.isEmpty(pageName)) {
            Log.e(getClass().getName(), "(reportEvent) --- pageName is null || TextUtils.isEmpty(eventName)");
            return;
        }

        //properties
        if (otherProperties == null) {
            otherProperties = new Bundle();
        }

        // For example, page "DarkMode" and event "showDarkModeEnableTip" give item id
        // "id_showDarkModeEnableTip", item name "showDarkModeEnableTip" and content type
        // "DarkMode".
        otherProperties.putString(FirebaseAnalytics.Param.ITEM_ID, "id_" +eventName);
        otherProperties.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
        otherProperties.putString(FirebaseAnalytics.Param.CONTENT_TYPE, pageName);

        Log.d(getClass().getName(), "fortest (reportEvent) --- mTracker.logEvent");
        mTracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, otherProperties);
    }

    public static void addOnBackToDeviceListPageListener(OnBackToDeviceListPageListener onPlayerPageDestroyedListener) {
        if (mOnBackToDeviceListPageListenerList != null) {
            // Static list with no duplicates; the null check covers the list reference itself.
            if (!mOnBackToDeviceListPageListenerList.contains(onPlayerPageDestroyedListener)) {
                mOnBackToDeviceListPageListenerList.add(onPlayerPageDestroyedListener);
            }
        }
    }

    public static void removeOnBackToDeviceListPageListener(OnBackToDeviceListPageListener onPlayerPageDestroyedListener) {
        if (mOnBackToDeviceListPageListenerList != null) {
            if (mOnBackToDeviceListPageListenerList.contains(onPlayerPageDestroyedListener)) {
                mOnBackToDeviceListPageListenerList.remove(onPlayerPageDestroyedListener);
            }
        }
    }
}
