/*
 * Drives an urgent firmware upgrade of the selected device from a firmware file already stored on
 * the phone, shown as one page whose widgets are reconfigured by setUiState. On entry, the stored
 * file path and the battery state choose between an up-to-date screen, a low-power screen or an
 * upload. The upload opens the device, hands the file to the native layer and listens through
 * UIHandler callbacks for progress and result. After the upload the device is closed and a
 * runnable polls once per second, reopening the device and reading its firmware version until it
 * matches the target, differs, or 180 polls pass. The host activity's dialog flags and a wake lock
 * are changed when the views are found and restored in removeCallbacksOnDestroy.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.WebViewActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.LoadingButton;
import com.android.bc.devicemanager.CheckUpgradeBoardManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.firmwareUpgrade.FirmwareUpgradeProgress;
import com.android.bc.util.DownloadFileTask;
import com.android.bc.util.Utility;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class UrgentUploadUpgradeFragment extends BaseRemoteLoadFragment {

    /**
     * Page states stored in mUiState and switched on in setUiState; DOWNLOADING, UPLOADING and
     * UPGRADING are the states in which back is blocked.
     */
    public static final int DOWNLOADING = 0;
    public static final int DOWNLOAD_FAILED = 1;
    public static final int UPLOADING = 2;
    public static final int UPLOAD_FAILED = 3;
    public static final int UPGRADING = 4;
    public static final int UPGRADE_SUCCESS = 5;
    public static final int LATEST_VERSION = 6;
    public static final int LOW_POWER = 7;
    public static final int UPGRADE_FAILED = 8;
    /**
     * Poll interval in milliseconds for the post-upload reconnect loop; TRY_TO_LOGIN_TIME /
     * LOOP_LOGIN_TIME = 180000 / 1000 gives the 180-poll limit used in onUploadSuccess.
     */
    public static final int LOOP_LOGIN_TIME = 1000;
    public static final int TRY_TO_LOGIN_TIME = 180000;
    private ImageView mUpgradeStateImg;
    private TextView mStateTv;
    private LoadingButton mRetryBtn;
    private ProgressBar mProgress;
    private TextView mStayForegroundTv;
    /**
     * Starts at -1, which matches no state, so the first setUiState call always applies its
     * layout.
     */
    private int mUiState = -1;
    /**
     * Version the device should report after the upgrade, copied from the device on entry;
     * compared with the version read back while polling.
     */
    private String mUrgentUpdateTargetVersion = "";
    /**
     * Firmware version before the upgrade, sent with the target version when success is reported
     * to CheckUpgradeBoardManager.
     */
    private String mOldFwVer = "";
    private DownloadFileTask mDownloadUtil;
    private ViewGroup mUpgradeCard;
    private View mTv3Minutes;
    private View mHolder;
    /**
     * When true, back(true) finishes the whole activity instead of returning to the previous
     * fragment; set from outside through setBackFinish.
     */
    private boolean backFinish;
    /**
     * Countdown shown after a finished upgrade; decremented by mThreeSecondsRunnable, so the page
     * shows 3 s, 2 s, 1 s and then leaves.
     */
    private int mSecondsLeft = 3;
    private TextView mPageTv;
    /**
     * Label of the current state; setProgressUi appends the percentage to it.
     */
    private String mTextState;
    private View mCardKeepPower;
    /**
     * Only dismissed here, in onWillGoToPlayerForAlarmLive, so no dialog is left over when the
     * page gives way to live view.
     */
    private AlertDialog mExitDialog;
    private Runnable mThreeSecondsRunnable;

    /**
     * Result and progress listeners are created once and reused, so a retried upload registers the
     * same objects that removeCallbacksOnDestroy later removes.
     */
    private ICallbackDelegate mUploadResultCallback;
    private ICallbackDelegate mUploadProgressCallback;
    /**
     * Counts reconnect polls; drives the every-tenth-poll openDevice call, the dot animation and
     * the 180-poll limit.
     */
    private int mLoopCount;
    private ICallbackDelegate mGetVerCallback;
    /**
     * Reconnect poll built on the first upload success and reposted to itself every
     * LOOP_LOGIN_TIME until a decision is made.
     */
    Runnable mOpenDeviceRunnable;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.firmware_upgrade_layout;
    }

    @Override
    protected void findContainerChildViews() {
        // Stops the host activity from showing its own urgent-update dialog over this page;
        // removeCallbacksOnDestroy turns it back on.
        final FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseActivity) {
            ((BaseActivity) fragmentActivity).setAllowShowUrgentUpdateDialog(false);
        }
        final View view = getView();
        mTv3Minutes = view.findViewById(R.id.current_3_minutes);
        mHolder = view.findViewById(R.id.v_holder);
        mStateTv = view.findViewById(R.id.current_state);
        mRetryBtn = view.findViewById(R.id.btn_retry);
        mProgress = view.findViewById(R.id.progress_bar);
        mRetryBtn.setText(R.string.common_dialog_retry_button);
        mUpgradeStateImg = view.findViewById(R.id.upgrade_state_img);
        mStayForegroundTv = view.findViewById(R.id.user_tip_tv);
        mUpgradeCard = view.findViewById(R.id.upgrade_card);
        mPageTv = view.findViewById(R.id.tv_page);
        mCardKeepPower = view.findViewById(R.id.card_keep_power);
        // The icon is hidden for battery devices and shown otherwise.
        if (mSelGlobalDevice != null) {
            view.findViewById(R.id.im_icon).setVisibility(mSelGlobalDevice.isBatteryDevice() ? View.GONE : View.VISIBLE);
        }

        // keep the device awake while the upgrade page is shown
        GlobalApplication.getInstance().acquireWakeLock();
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.common_view_upgrade_button;
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The navigation back arrow goes through onBackPressed so it obeys the same state guard as
        // the system back key.
        mBCNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Leaving is ignored while a transfer or upgrade is running; in every other state,
        // including the initial -1, back(false) finishes the activity. Returning true always
        // consumes the key.
        if (mUiState != DOWNLOADING && mUiState != UPLOADING && mUiState != UPGRADING) {
            back(false);
        }
        return true;
    }

    @Override
    public void onWillGoToPlayerForAlarmLive() {
        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
        super.onWillGoToPlayerForAlarmLive();
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Leaves mUiState unchanged when there is no selected device, so the page keeps its
        // initial layout.
        setLoadMode(1);
        if (mSelGlobalDevice != null) {
            mUrgentUpdateTargetVersion = mSelGlobalDevice.urgentUpdateTargetVersion;
            mOldFwVer = mSelGlobalDevice.getFirmwareVer();
            String urgentUploadUpdateFileName = mSelGlobalDevice.getUrgentUploadUpdateFilePath();
            Log.d(getClass().getName(), "fortest (callGetDataOnEnterPage) --- urgentUploadUpdateFileName " + urgentUploadUpdateFileName + "; mOldFwVer = "
                    + mOldFwVer + "; mUrgentUpdateTargetVersion = " + mUrgentUpdateTargetVersion);
            // An empty stored path means no urgent file is waiting, so the up-to-date screen is
            // shown; otherwise the first sorted channel is checked for low power without charging
            // before any upload starts.
            if (TextUtils.isEmpty(urgentUploadUpdateFileName)) {
                setUiState(LATEST_VERSION);
            } else if (mSelGlobalDevice.getChannelCount() > 0 &&
                    mSelGlobalDevice.getChannelAtIndexSorted(0).isLowPowerNotCharging()) {
                setUiState(LOW_POWER);
            } else {
                uploadFileToBoard(urgentUploadUpdateFileName);
            }
        }
    }

    protected void setUiState(int uiState) {
        // Runs only on a state change, so repeated calls with the same state, such as each
        // progress update calling setUiState(UPLOADING), leave the views alone.
        if (mUiState != uiState) {
            mUiState = uiState;
            //设置状态文本居中显示
            if(uiState != UrgentUploadUpgradeFragment.UPGRADING){
                mStayForegroundTv.setGravity(Gravity.START);
            }else{
                mStayForegroundTv.setGravity(Gravity.CENTER);
            }
            mTv3Minutes.setVisibility(uiState == UrgentUploadUpgradeFragment.UPGRADING ? View.VISIBLE : View.GONE);
            // The spacer view is shown for the three failure states and for upgrading, and hidden
            // for the rest.
            mHolder.setVisibility((uiState == DOWNLOAD_FAILED || uiState == UPGRADE_FAILED
                    || uiState == UPLOAD_FAILED || uiState == UPGRADING) ? View.VISIBLE : View.GONE);
            switch (mUiState) {
                case DOWNLOADING:
                    // Each case hides the back arrow for running stages and shows it for finished
                    // or failed ones, and picks a day or night image through
                    // Utility.getIsNightMode.
                    setIsCanBack(false);
                    mStateTv.setText(R.string.common_view_downloading);
                    mPageTv.setText("1/3");
                    mStateTv.setVisibility(View.VISIBLE);
                    mTextState = Utility.getResString(R.string.common_view_downloading);
                    mProgress.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.GONE);
                    mUpgradeStateImg.setImageResource(!Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_downloads :
                            R.drawable.upgrade_file_upgrade_downloads_d);
                    mStayForegroundTv.setVisibility(View.VISIBLE);
                    mCardKeepPower.setVisibility(View.VISIBLE);
                    break;
                case DOWNLOAD_FAILED:
                    setIsCanBack(true);
                    mStateTv.setText(R.string.common_view_download_failed);
                    mPageTv.setText("1/3");
                    mStateTv.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    mTextState = Utility.getResString(R.string.common_view_download_failed);
                    mProgress.setVisibility(View.GONE);
                    mUpgradeStateImg.setImageResource(!Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_fail :
                            R.drawable.upgrade_file_upgrade_fail_d);
                    mStayForegroundTv.setVisibility(View.GONE);
                    mCardKeepPower.setVisibility(View.GONE);
                    break;
                case UPLOADING:
                    setIsCanBack(false);
                    mStateTv.setText(R.string.common_view_uploading);
                    mPageTv.setText("1/2");
                    mStateTv.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.GONE);
                    mTextState = Utility.getResString(R.string.common_view_uploading);
                    mProgress.setVisibility(View.VISIBLE);
                    mUpgradeStateImg.setImageResource(!Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_upload
                            : R.drawable.upgrade_file_upgrade_upload_d);
                    mStayForegroundTv.setVisibility(View.VISIBLE);
                    mCardKeepPower.setVisibility(View.VISIBLE);
                    break;
                // No page text is set here, so the "1/2" from the uploading state stays visible.
                // The retry listener is attached afterwards by onUploadFailed.
                case UPLOAD_FAILED:
                    setIsCanBack(true);
                    mStateTv.setText(R.string.common_view_upload_failed);
                    mStateTv.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    mTextState = Utility.getResString(R.string.common_view_upload_failed);
                    mProgress.setVisibility(View.GONE);
                    mUpgradeStateImg.setImageResource(Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_fail_d
                            : R.drawable.upgrade_file_upgrade_fail);
                    mStayForegroundTv.setVisibility(View.GONE);
                    mCardKeepPower.setVisibility(View.GONE);
                    break;
                case UPGRADING:
                    setIsCanBack(false);
                    mStateTv.setText(R.string.common_view_upgrading);
                    mPageTv.setText("2/2");
                    mStateTv.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.GONE);
                    mTextState = Utility.getResString(R.string.common_view_upgrading);
                    mProgress.setVisibility(View.GONE);
                    mUpgradeStateImg.setImageResource(!Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade
                            : R.drawable.upgrade_file_upgrade_d);
                    mStayForegroundTv.setVisibility(View.VISIBLE);
                    mCardKeepPower.setVisibility(View.VISIBLE);
                    break;
                // The retry button is reused as a Done button: its text and listener are replaced
                // so a tap calls back(true).
                case UPGRADE_SUCCESS:
                    setIsCanBack(true);
                    mStateTv.setText(R.string.common_view_upgrade_complete);
                    mStateTv.setVisibility(View.VISIBLE);
                    mStateTv.setGravity(Gravity.CENTER);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    mRetryBtn.setText(R.string.common_dialog_done_button);
                    mRetryBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            back(true);
                        }
                    });
                    mProgress.setVisibility(View.GONE);
                    mTextState = Utility.getResString(R.string.common_view_upgrade_complete);
                    mUpgradeStateImg.setImageResource(!Utility.getIsNightMode() ? R.drawable.fw_upgrade_img
                            : R.drawable.fw_upgrade_img_d);
                    mStayForegroundTv.setVisibility(View.VISIBLE);
                    mCardKeepPower.setVisibility(View.GONE);
                    break;
                case LATEST_VERSION:
                    setIsCanBack(true);
                    mStateTv.setText(R.string.update_config_page_newest_version);
                    mStateTv.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.GONE);
                    mTextState = Utility.getResString(R.string.update_config_page_newest_version);
                    mProgress.setVisibility(View.GONE);
                    mUpgradeStateImg.setImageResource(!Utility.getIsNightMode() ? R.drawable.fw_upgrade_img
                            : R.drawable.fw_upgrade_img_d);
                    mStayForegroundTv.setVisibility(View.GONE);
                    mCardKeepPower.setVisibility(View.GONE);
                    // The LATEST_VERSION and LOW_POWER cases hide the page counter, and no case in
                    // this switch makes it visible again.
                    mPageTv.setVisibility(View.GONE);
                    break;
                case LOW_POWER:
                    setIsCanBack(true);
                    mStateTv.setText(R.string.update_config_page_low_battery_upgrade_dialog_message);
                    mStateTv.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.GONE);
                    mTextState = Utility.getResString(R.string.update_config_page_low_battery_upgrade_dialog_message);
                    mProgress.setVisibility(View.GONE);
                    mUpgradeStateImg.setImageResource(!Utility.getIsNightMode() ? R.drawable.upgrade_file_low_power
                            : R.drawable.upgrade_file_low_power_d);
                    mStayForegroundTv.setVisibility(View.GONE);
                    mCardKeepPower.setVisibility(View.GONE);
                    mPageTv.setVisibility(View.GONE);
                    break;
                case UPGRADE_FAILED:
                    setIsCanBack(true);
                    mStateTv.setText(R.string.common_operate_failed);
                    mStateTv.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.GONE);
                    mTextState = Utility.getResString(R.string.common_operate_failed);
                    mProgress.setVisibility(View.GONE);
                    mUpgradeStateImg.setImageResource(Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_fail_d
                            : R.drawable.upgrade_file_upgrade_fail);
                    mStayForegroundTv.setVisibility(View.GONE);
                    mCardKeepPower.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    private void setIsCanBack(boolean isCanBack) {
        // Hides or shows the navigation bar's left button, so the user has no on-screen way back
        // during a running stage.
        mBCNavigationBar.getLeftButton().setVisibility(isCanBack ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        setIsAllowShowUpgradeFailedDialog(true);
        final FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseActivity) {
            ((BaseActivity) fragmentActivity).setAllowShowUrgentUpdateDialog(true);
        }
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mUploadProgressCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mUploadResultCallback);
        cancelDownloadTask();
        GlobalApplication.getInstance().releaseWakeLock();

    }

    private void cancelDownloadTask() {
        if (mDownloadUtil != null) {
            mDownloadUtil.cancelTask();
        }
    }

    private void uploadFileToBoard(final String fileName) {
        // Resets the bar to 0% before switching state, so a retry after a failure starts from an
        // empty bar.
        setProgressUi(0);
        setUiState(UPLOADING);
        mProgress.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar));
        // The firmware is only sent after the device opens; open errors and a wrong password both
        // lead to the upload-failed screen.
        mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // Skips everything if the fragment has already been detached from its activity by
                // the time the open finishes.
                if (UrgentUploadUpgradeFragment.this.isAdded()) {
                    File localFile = new File(fileName);
                    // Passes the path and the file's byte length to the native layer; a code that
                    // isFailedNoCallback treats as failure means no result callback will follow,
                    // so the failure screen is shown directly.
                    int ret = mSelGlobalDevice.firmwareUpdateJni(fileName, localFile.length());
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        onUploadFailed();
                    } else {
                        if (mUploadResultCallback == null) {
                            mUploadResultCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object o, int i) {
                                    Log.d(getClass().getName(), "fortest (successCallback) --- mUploadResultCallback");
                                    onUploadSuccess();
                                }

                                @Override
                                public void failCallback(Object o, int i) {
                                    Log.d(getClass().getName(), "fortest (failCallback) ---mUploadResultCallback ");
                                    onUploadFailed();
                                }

                                @Override
                                public void timeoutCallback(Object o, int i) {
                                    Log.d(getClass().getName(), "fortest (timeoutCallback) --- mUploadResultCallback");
                                    onUploadFailed();
                                }
                            };
                        }
                        // The result listener for the upgrade command moves the page to the
                        // upgrading stage on success, and to upload failed on failure or timeout.
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_UPGRADE,
                                mSelGlobalDevice, mUploadResultCallback,
                                true, -1);

                        if (mUploadProgressCallback == null) {
                            mUploadProgressCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object o, int i) {
                                    Log.d(getClass().getName(), "fortest (successCallback) --- mUploadProgressCallback");
                                    // Progress is only taken from the device object this page is
                                    // upgrading, and only when that device holds a progress
                                    // record.
                                    if (o == mSelGlobalDevice && mSelGlobalDevice.firmwareUpgradeProgress != null) {
                                        onUploadProgressUpdated(mSelGlobalDevice.firmwareUpgradeProgress);
                                    }
                                }

                                @Override
                                public void failCallback(Object o, int i) {

                                }

                                @Override
                                public void timeoutCallback(Object o, int i) {

                                }
                            };
                        }
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_UPGRADE_PROGRESS, mSelGlobalDevice,
                                mUploadProgressCallback, false, -1);
                    }
                }
            }

            @Override
            public void onError(int errorType) {
                onUploadFailed();
            }

            @Override
            public void onWrongPassword() {
                onUploadFailed();
                // Besides the failure screen, a password error message is shown.
                showFailed(R.string.common_password_error);
            }
        });
    }

    private void onUploadFailed() {
        // State changes are posted through mUIHandler, so this can be called from the device open
        // callbacks as well as from the listeners.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                setUiState(UPLOAD_FAILED);
                mRetryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry reads the stored path again from the device instead of keeping the
                        // earlier argument.
                        uploadFileToBoard(mSelGlobalDevice.getUrgentUploadUpdateFilePath());
                    }
                });
            }
        });
    }

    private void onUpgradeFailed() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                setUiState(UPGRADE_FAILED);
                // The link text is inserted into the detail message by String.format, and
                // buildLinkTextView makes that part clickable; the tap opens an in-app web page
                // with the help title.
                String link = Utility.getResString(R.string.update_config_page_upgrade_failed_detail);
                String qrFailedStateString = String.format(Utility.getResString(R.string.update_config_page_upgrade_failed_check_detail),
                        link);
                Utility.buildLinkTextView(mStateTv, qrFailedStateString, link, R.color.common_blue_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("WebViewActivity_URL_KEY", "https://support.camera-vendor.example/hc/en-us/articles/360024986193");
                        intent.putExtra("WebViewActivity_TITLE_KEY", Utility.getResString(R.string.common_view_help));
                        startActivity(intent);
                    }
                });
            }
        });
    }

    private void onUploadProgressUpdated(FirmwareUpgradeProgress firmwareUpgradeProgress) {
        if (firmwareUpgradeProgress == null) {
            Log.e(getClass().getName(), "(onUploadProgressUpdated) ---firmwareUpgradeProgress is null");
        } else {
            // Updates are used only while uploading and when totalSize is positive, which avoids a
            // division by zero, and currentSize does not exceed it. Example: currentSize 512 and
            // totalSize 2048 give (512 * 100) / 2048.0 = 25, so the label shows "Uploading 25%".
            if (mUiState == UPLOADING && firmwareUpgradeProgress.totalSize > 0 && firmwareUpgradeProgress.currentSize <= firmwareUpgradeProgress.totalSize) {
                int percent = (int) ((firmwareUpgradeProgress.currentSize * 100) / (firmwareUpgradeProgress.totalSize * 1.0f));
                Log.d(getClass().getName(), "fortest (onUploadProgressUpdated) --- percent = " + percent + "; " +
                        "firmwareUpgradeProgress.currentSize = " + firmwareUpgradeProgress.currentSize + ";  " +
                        "firmwareUpgradeProgress.totalSize = " + firmwareUpgradeProgress.totalSize);
                setUiState(UPLOADING);
                setProgressUi(percent);
            }
        }
    }

    private void setProgressUi(int per) {
        // The label is rebuilt from mTextState, so it must be called after setUiState has stored
        // the current state's text.
        mStateTv.setText(mTextState + " " + per + "%");
        mProgress.setProgress(per);
    }

    private void onUploadSuccess() {
        // The 0% label is written with the uploading text and is then replaced by setUiState,
        // which sets the upgrading text.
        setProgressUi(0);
        setUiState(UPGRADING);
        setIsAllowShowUpgradeFailedDialog(false);
        // Saves the pre-upgrade version on the device and then blanks the cached system-info
        // version, so the poll below takes an empty value as "not known yet" and only compares a
        // version read after reconnecting.
        mSelGlobalDevice.saveFwVersionBeforeUpgradeForCompare(mSelGlobalDevice.getFirmwareVer());

        if (mSelGlobalDevice.getDeviceRemoteManager() != null && mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo() != null) {
            mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo().setFwVer("");
        }
        // The device is closed so the poll reconnects and reads the version the device reports
        // after the upgrade.
        mSelGlobalDevice.closeDeviceAsync();

        if (mOpenDeviceRunnable == null) {
            mOpenDeviceRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mSelGlobalDevice == null) {
                        Log.e(this.getClass().getName(), "(run) --- mSelGlobalDevice is null");
                    } else {
                        // While the device is open, a fresh version query is posted to the device
                        // and the cached version is read at once, so the value checked may come
                        // from an earlier poll's query.
                        if (mSelGlobalDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                            mSelGlobalDevice.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSelGlobalDevice.remoteGetSystemVersionJni();
                                }
                            });
                            String newFw = "";
                            if (mSelGlobalDevice.getDeviceRemoteManager() != null && mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo() != null) {
                                newFw = mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo().getFwVer();
                                Log.d(this.getClass().getName(), "fortest11 (uploadFileToBoard) --- mUrgentUpdateTargetVersion = " + mUrgentUpdateTargetVersion + "; newFw = " + newFw);
                            }
                            // A decision is made only when both the read version and the target
                            // are non-empty; otherwise the poll carries on below.
                            if (TextUtils.isEmpty(newFw) || TextUtils.isEmpty(mUrgentUpdateTargetVersion)) {

                            } else {
                                // A match reports success to the server when the old version is
                                // known and leaves with finish true; any other version shows the
                                // upgrade-failed screen. Either way the method returns without
                                // reposting, which ends the loop.
                                if (newFw.equals(mUrgentUpdateTargetVersion)) {
                                    if (!TextUtils.isEmpty(mOldFwVer) && !TextUtils.isEmpty(mUrgentUpdateTargetVersion)) {
                                        CheckUpgradeBoardManager.getInstance().reportToServerUpgradeSuccess(mSelGlobalDevice.getDeviceUid(),
                                                mOldFwVer, mUrgentUpdateTargetVersion, Calendar.getInstance().getTimeInMillis());
                                    }
                                    onUpgradeSuccess(true);
                                } else {
                                    onUpgradeFailed();
                                }
                                return;
                            }
                        }
                        // A reconnect is requested on polls 0, 10, 20 and so on, so the device is
                        // asked to open roughly every ten seconds.
                        if (mLoopCount % 10 == 0) {
                            mSelGlobalDevice.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(this.getClass().getName(), "fortest (run) ---openDevice " + mLoopCount % 10);
                                    mSelGlobalDevice.openDevice();
                                }
                            });
                        }
                        ++mLoopCount;
                        // keep refreshing, getSystemInfo may time out for a long time
                        int progressPer = (mLoopCount * 100) / (TRY_TO_LOGIN_TIME / LOOP_LOGIN_TIME);
                        String point;
                        if ((progressPer % 3) == 0) {
                            point = "...";
                        }else if ((progressPer % 3) == 1) {
                            point = ".";
                        } else {
                            point = "..";
                        }
                        mStateTv.setText(String.format("%s%s", Utility.getResString(R.string.common_view_upgrading), point));
                        // After 180 polls with no version decision, the success screen is shown
                        // with finish false, which closes the activity and shows a login-failed
                        // toast.
                        if (mLoopCount >= (TRY_TO_LOGIN_TIME / LOOP_LOGIN_TIME)) {
                            onUpgradeSuccess(false);
                        } else {
                            mUIHandler.postDelayed(this, LOOP_LOGIN_TIME);
                        }
                    }
                }
            };
        }
        mUIHandler.post(mOpenDeviceRunnable);
    }

    private void onUpgradeSuccess(boolean finish) {
        setUiState(UPGRADE_SUCCESS);
        if (mSelGlobalDevice != null) {
            // Clears the stored upgrade path, marks no urgent update as available, and records the
            // used file as ignored so it is not offered again; the manager then decides whether
            // the file itself can be deleted.
            String fileName = mSelGlobalDevice.getUrgentUploadUpdateFilePath();
            mSelGlobalDevice.saveUrgentUploadUpdateFilePath("", true);
            mSelGlobalDevice.isUrgentUpdateAvailable = false;
            Log.d(this.getClass().getName(), "fortestupgrade (onUpgradeSuccess) --- mSelGlobalDevice.saveIgnoreUrgentUploadUpdateFilePathDb(fileName); check fileName repeat");
            mSelGlobalDevice.saveIgnoreUrgentUploadUpdateFilePathDb(fileName);
            CheckUpgradeBoardManager.getInstance().deleteUrgentUploadFileIfUseless(fileName);
        }
        mThreeSecondsRunnable = new Runnable() {
            @Override
            public void run() {
                // Shows the current count and then decrements it; when the count reaches 0 after
                // the "1 s" display, the page leaves, about two seconds after the first run.
                mStayForegroundTv.setText(String.format(Locale.US, "%d s", mSecondsLeft--));
                if (mSecondsLeft != 0) {
                    mUIHandler.postDelayed(mThreeSecondsRunnable, 1000);
                } else {
                    back(finish);
                    // A toast is shown only when the version was never confirmed.
                    if (!finish) {
                        Utility.showToast(R.string.common_login_failed_dialog_detail_message, 1);
                    }
                }
            }
        };
        mUIHandler.post(mThreeSecondsRunnable);
    }

    private void back(boolean allbackFinish) {
        // Returns to the previous fragment only when asked to and backFinish is false; in every
        // other case the host activity is finished, if it is still attached.
        if (!backFinish && allbackFinish) {
            backToLastFragment();
        } else {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }

        }
    }

    private void setIsAllowShowUpgradeFailedDialog(boolean isAllow) {
        // Tells the host activity whether it may show its upgrade-failed dialog; it is turned off
        // while upgrading so the expected disconnect does not raise one.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setAllowShowUpgradeFailed(isAllow);
        }
    }

    public void setBackFinish(boolean backFinish) {
        this.backFinish = backFinish;
    }

    public boolean getBackFinish() {
        return backFinish;
    }
}
