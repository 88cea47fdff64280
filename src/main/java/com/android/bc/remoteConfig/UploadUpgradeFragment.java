/*
 * Runs a three-step firmware upgrade screen: it downloads a firmware file, uploads it to the
 * selected device through the device SDK, then polls until the device reports the new firmware or
 * three minutes pass. Subclasses supply the download URL, the local file location, the success
 * test and the exit behaviour. Control runs from callGetDataOnEnterPage to startDownloading,
 * uploadFileToBoard, onUploadSuccess, OpenDeviceRunnable and finally onUpgradeSuccess. Each step
 * reports through setUiState, which keeps mUiState and decides which views show and whether back
 * is allowed. From view setup until destroy, the page holds a wake lock and blocks the
 * urgent-update dialog.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.LoadingButton;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.firmwareUpgrade.FirmwareUpgradeProgress;
import com.android.bc.util.DownloadFileTask;
import com.android.bc.util.Utility;

import java.io.File;
import java.util.Locale;

/**
 * This android device should be connected with internet to download firmware.
 * 1. Data Flow
 * 1.1 Download firmware.
 * 1.2 Open Device.
 * 1.3 Upload Firmware to Device and get progress.
 * 1.4 Wait for the device to come back after upgrading, then exit page.
 */
public abstract class UploadUpgradeFragment extends BaseRemoteLoadFragment {
    /**
     * Page states handled by setUiState and checked by onBackPressed; DOWNLOADING, UPLOADING and
     * UPGRADING are the busy states in which back is ignored.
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
     * Polling interval of OpenDeviceRunnable in milliseconds; together with TRY_TO_LOGIN_TIME it
     * gives 180000 / 1000 = 180 polls before the wait gives up.
     */
    public static final int LOOP_LOGIN_TIME = 1000; // 1s
    public static final int TRY_TO_LOGIN_TIME = 180000; // 3min

    private LoadingButton mRetryBtn;
    private ProgressBar mProgress;
    protected TextView mStateTv;
    private ImageView mUpgradeStateImg;
    private TextView mStayForegroundTv;
    private View mTv3Minutes;
    private View mHolder;
    private ViewGroup mUpgradeCard;
    private View mCardKeepPower;
    private AlertDialog mExitDialog;
    private DownloadFileTask mDownloadUtil;

    /**
     * Created once on the first successful upload start and reused on retries, so
     * removeCallbacksOnDestroy can unregister the same instances.
     */
    private ICallbackDelegate mUploadResultCallback;
    private ICallbackDelegate mUploadProgressCallback;

    /**
     * -1 matches no state, so the first setUiState call always applies its view changes.
     */
    private int mUiState = -1;

    private TextView mPageTv;

    /**
     * Label of the current state; setProgressUi appends the percentage to it, so it must be set by
     * setUiState before progress is shown.
     */
    private String mTextState;

    private Runnable mThreeSecondsRunnable;

    /**
     * Countdown value shown after the upgrade ends; the countdown runnable decrements it on each
     * tick.
     */
    private int mSecondsLeft = 3;

    @Override
    protected boolean onFragmentHiddenChanged(boolean isHidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.fm_upgrade_layout;
    }

    @Override
    protected void findContainerChildViews() {
        // urgent upgrade dialog lock
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setAllowShowUrgentUpdateDialog(false);
        }

        View view = getView();
        mTv3Minutes = view.findViewById(R.id.current_3_minutes);
        mHolder = view.findViewById(R.id.v_holder);
        mStateTv = (TextView) view.findViewById(R.id.current_state);
        mRetryBtn = (LoadingButton) view.findViewById(R.id.btn_retry);
        mProgress = (ProgressBar) view.findViewById(R.id.progress_bar);
        mRetryBtn.setText(R.string.common_dialog_retry_button);
        mUpgradeStateImg = (ImageView) view.findViewById(R.id.upgrade_state_img);
        mStayForegroundTv = (TextView) view.findViewById(R.id.user_tip_tv);
        mUpgradeCard = (ViewGroup) view.findViewById(R.id.upgrade_card);
        mBCNavigationBar.setTitle(R.string.update_config_page_titile);
        mPageTv = (TextView) view.findViewById(R.id.tv_page);
        mCardKeepPower = view.findViewById(R.id.card_keep_power);

        // Without a selected device the icon keeps its layout visibility; battery devices get it
        // hidden.
        if (null != mSelGlobalDevice) {
            view.findViewById(R.id.im_icon).setVisibility(mSelGlobalDevice.isBatteryDevice() ? View.GONE : View.VISIBLE);
        }

        // Keeps the phone awake through download, upload and the reboot wait; it is released in
        // removeCallbacksOnDestroy.
        GlobalApplication.getInstance().acquireWakeLock();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Routes the bar's back arrow through onBackPressed so it follows the same state rules as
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
        // Back does nothing while downloading, uploading or upgrading, but still returns true so
        // the event is consumed. Any other state, including the initial -1, leaves the page.
        if (mUiState != DOWNLOADING && mUiState != UPLOADING && mUiState != UPGRADING) {
            // Only the two retryable failures ask for confirmation; UPGRADE_FAILED, success,
            // latest-version and low-power states exit directly.
            if (mUiState == DOWNLOAD_FAILED || mUiState == UPLOAD_FAILED) {
                mExitDialog = new BCDialogBuilder(getContext())
                        .setTitle(R.string.cloud_store_settings_page_upgrade_exit_dialog_title)
                        .setMessage(R.string.cloud_store_settings_page_upgrade_exit_dialog_msg)
                        .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onExitPage(mSelGlobalDevice);
                            }
                        })
                        .setNegativeButton(R.string.common_dialog_no_button, null)
                        .create();
                mExitDialog.show();
            } else {
                onExitPage(mSelGlobalDevice);
            }
        }
        return true;
    }

    @Override
    public void onWillGoToPlayerForAlarmLive() {
        // Closes the exit confirmation before leaving, so it does not stay open over the player.
        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
        super.onWillGoToPlayerForAlarmLive();
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Also serves as the retry action after a download failure, so the URL and battery checks
        // run again before each new download.
        setLoadMode(1);

        String urlToDownload = getUrlToDownload(mSelGlobalDevice);
        // A null device or a null or empty URL means there is nothing to fetch, and the page shows
        // the up-to-date message instead.
        if (mSelGlobalDevice == null || TextUtils.isEmpty(urlToDownload)) {
            setUiState(LATEST_VERSION);
            return;
        }

        // Only the first channel in sorted order is checked; a device with no channels counts as
        // not low-power.
        boolean isLowPower = mSelGlobalDevice.getChannelCount() > 0 && mSelGlobalDevice.getChannelAtIndexSorted(0).isLowPowerNotCharging();
        if (isLowPower) {
            setUiState(LOW_POWER);
            return;
        }

        startDownloading();
    }

    private void startDownloading() {
        // The state is set before the progress text, so the "0%" is appended to the downloading
        // label.
        showStartDownloadingUi();
        final String fileName = getFileNameOnly(mSelGlobalDevice);
        String urlToDownload = getUrlToDownload(mSelGlobalDevice);
        final String filePath = getFileDir(mSelGlobalDevice);

        // Any leftover file of the same name at the target path is removed before the download
        // begins.
        File filePathFile = new File(filePath, fileName);
        if (filePathFile.exists()) {
            filePathFile.delete();
        }

        getDownloadUtil().download(urlToDownload, filePath, fileName,
                new DownloadFileTask.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(String path) {
                        Log.d(getClass().getName(), "fortest (onDownloadSuccess) --- path = " + path);
                        // The downloaded file's path is handed straight to the upload step; the
                        // download is not repeated if the upload is retried.
                        uploadFileToBoard(path);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        setProgressUi(progress);
                    }

                    @Override
                    public void onDownloadFailed(String path) {
                        handleDownloadFailed();
                    }
                });
    }

    /**
     * Created lazily and kept, so retries reuse the same task object and cancelDownloadTask
     * reaches it on destroy.
     */
    private DownloadFileTask getDownloadUtil() {
        if (mDownloadUtil == null) {
            mDownloadUtil = new DownloadFileTask();
        }
        return mDownloadUtil;
    }

    private void handleDownloadFailed() {
        // The retry button is rewired here because later states replace its listener; a tap
        // restarts from callGetDataOnEnterPage.
        setUiState(UploadUpgradeFragment.DOWNLOAD_FAILED);
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callGetDataOnEnterPage();
            }
        });
    }

    private void showStartDownloadingUi() {
        setUiState(UploadUpgradeFragment.DOWNLOADING);
        setProgressUi(0);
    }

    @Override
    public String getModuleName() {
        return "RemoteConfig";
    }

    protected void setUiState(int state) {
        // Repeated calls with the same state return early, so progress updates can call it freely
        // without re-applying every view change.
        if (mUiState == state) {
            return;
        }
        mUiState = state;
        // Views shared by several states are set before the switch; the holder shows for the three
        // failure states and while upgrading.
        mStayForegroundTv.setGravity(state == UPGRADING ? Gravity.CENTER : Gravity.START);
        mTv3Minutes.setVisibility(state == UPGRADING ? View.VISIBLE : View.GONE);
        mHolder
                .setVisibility(state == DOWNLOAD_FAILED || state == UPGRADE_FAILED || state == UPLOAD_FAILED || state == UPGRADING ? View.VISIBLE : View.GONE);
        switch (mUiState) {
            case DOWNLOADING:
                setIsCanBack(false);
                mStateTv.setText(R.string.common_view_downloading);
                // The page counter shows "1/3" for download, "2/3" for upload and "3/3" for
                // upgrade; the failure states keep whatever step text was shown last.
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
                mPageTv.setText("2/3");
                mStateTv.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.GONE);
                mTextState = Utility.getResString(R.string.common_view_uploading);
                mProgress.setVisibility(View.VISIBLE);
                mUpgradeStateImg.setImageResource(!Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_upload :
                        R.drawable.upgrade_file_upgrade_upload_d);
                mStayForegroundTv.setVisibility(View.VISIBLE);
                mCardKeepPower.setVisibility(View.VISIBLE);
                break;
            case UPLOAD_FAILED:
                setIsCanBack(true);
                // Upload failure and success are reported as events when the state is entered, not
                // in the upload callbacks.
                reportEvent("remote_upgrade_upload_pak_failed");
                mStateTv.setText(R.string.common_view_upload_failed);
                mStateTv.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.VISIBLE);
                mTextState = Utility.getResString(R.string.common_view_upload_failed);
                mProgress.setVisibility(View.GONE);
                mUpgradeStateImg.setImageResource(!Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_fail :
                        R.drawable.upgrade_file_upgrade_fail_d);
                mStayForegroundTv.setVisibility(View.GONE);
                mCardKeepPower.setVisibility(View.GONE);
                break;
            case UPGRADING:
                reportEvent("remote_upgrade_upload_pak_success");
                setIsCanBack(false);
                mStateTv.setText(R.string.common_view_upgrading);
                mPageTv.setText("3/3");
                mStateTv.setVisibility(View.VISIBLE);
                mStateTv.setGravity(Gravity.CENTER);
                mRetryBtn.setVisibility(View.GONE);
                mTextState = Utility.getResString(R.string.common_view_upgrading);
                mProgress.setVisibility(View.GONE);
                mUpgradeStateImg.setImageResource(!Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade :
                        R.drawable.upgrade_file_upgrade_d);
                mStayForegroundTv.setVisibility(View.VISIBLE);
                mCardKeepPower.setVisibility(View.VISIBLE);
                break;
            case UPGRADE_SUCCESS:
                setIsCanBack(true);
                mStateTv.setText(R.string.common_view_upgrade_complete);
                mStateTv.setVisibility(View.VISIBLE);
                mStateTv.setGravity(Gravity.CENTER);
                // In the success state the retry button becomes the done button, and it finishes
                // the task with true.
                mRetryBtn.setVisibility(View.VISIBLE);
                mRetryBtn.setText(R.string.common_dialog_done_button);
                mRetryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTaskFinish(true);
                    }
                });
                mProgress.setVisibility(View.GONE);
                mTextState = Utility.getResString(R.string.common_view_upgrade_complete);
                mUpgradeStateImg.setImageResource(!Utility.getIsNightMode() ? R.drawable.fw_upgrade_img :
                        R.drawable.fw_upgrade_img_d);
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
                mUpgradeStateImg.setImageResource(!Utility.getIsNightMode() ? R.drawable.fw_upgrade_img :
                        R.drawable.fw_upgrade_img_d);
                mStayForegroundTv.setVisibility(View.GONE);
                mCardKeepPower.setVisibility(View.GONE);
                // Latest-version and low-power states are not steps of the flow, so the step
                // counter is hidden.
                mPageTv.setVisibility(View.GONE);
                break;
            case LOW_POWER:
                setIsCanBack(true);
                mStateTv.setText(R.string.update_config_page_low_battery_upgrade_dialog_message);
                mStateTv.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.GONE);
                mTextState = Utility.getResString(R.string.update_config_page_low_battery_upgrade_dialog_message);
                mProgress.setVisibility(View.GONE);
                mUpgradeStateImg.setImageResource(!Utility.getIsNightMode() ? R.drawable.upgrade_file_low_power :
                        R.drawable.upgrade_file_low_power_d);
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
                mUpgradeStateImg.setImageResource(!Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_fail :
                        R.drawable.upgrade_file_upgrade_fail_d);
                mStayForegroundTv.setVisibility(View.GONE);
                // Unlike the other failure states, this one keeps the keep-power card visible and
                // shows no retry button.
                mCardKeepPower.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    /**
     * Hides the bar's back arrow in busy states; the back key is separately ignored in those
     * states by onBackPressed.
     */
    private void setIsCanBack(boolean b) {
        mBCNavigationBar.getLeftButton().setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void uploadFileToBoard(final String fileName) {
        // The progress bar is reset first; setUiState then replaces the text with the plain
        // uploading label.
        setProgressUi(0);
        setUiState(UPLOADING);
        // The device must be opened before the firmware can be pushed; every open failure path
        // ends in the upload-failed state with a retry.
        mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // If the fragment is no longer attached when the open finishes, the upload is not
                // started at all.
                if (UploadUpgradeFragment.this.isAdded()) {
                    File file = new File(fileName);
                    // The file length is passed with the path; a return code that counts as failed
                    // with no callback means no result will arrive, so failure is shown at once.
                    int ret = mSelGlobalDevice.firmwareUpdateJni(fileName, file.length());
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        onUploadFailed();
                    } else {
                        // Add upload result callback
                        if (mUploadResultCallback == null) {
                            // The final upload result: success moves on to the reboot wait, while
                            // failure and timeout both give the retry state.
                            mUploadResultCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().getName(), "fortest (successCallback) --- mUploadResultCallback");

                                    onUploadSuccess();
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().getName(), "fortest (failCallback) ---mUploadResultCallback ");

                                    onUploadFailed();
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().getName(), "fortest (timeoutCallback) --- mUploadResultCallback");

                                    onUploadFailed();
                                }
                            };
                        }
                        // The result listener is registered with true and the progress listener
                        // below with false for the fourth argument, for the upgrade and
                        // upgrade-progress commands respectively.
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_UPGRADE,
                                mSelGlobalDevice,
                                mUploadResultCallback,
                                true,
                                -1);

                        // Add update progress callback
                        if (mUploadProgressCallback == null) {
                            mUploadProgressCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().getName(), "fortest (successCallback) --- mUploadProgressCallback");
                                    // Progress events for other devices are ignored; the values
                                    // are read from the device's firmwareUpgradeProgress field,
                                    // not from the callback argument.
                                    if (callbackObj == mSelGlobalDevice && mSelGlobalDevice.firmwareUpgradeProgress != null) {
                                        onUploadProgressUpdated(mSelGlobalDevice.firmwareUpgradeProgress);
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
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_UPGRADE_PROGRESS,
                                mSelGlobalDevice,
                                mUploadProgressCallback,
                                false,
                                -1);
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                onUploadFailed();
            }

            @Override
            public void onWrongPassword() {
                // A wrong password shows both the upload-failed state and a password error
                // message.
                onUploadFailed();
                showFailed(R.string.common_password_error);
            }

            private void onUploadFailed() {
                // Posted to mUIHandler because these callbacks may come from outside it, and the
                // views must be changed from that handler.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setUiState(UPLOAD_FAILED);
                        mRetryBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reportEvent("remote_upgrade_retry_when_upload_pak_failed");

                                // Retry repeats only the upload with the already downloaded file,
                                // and it opens the device again.
                                uploadFileToBoard(fileName);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Called back when {@linkplain Device#firmwareUpgradeProgress} update.
     */
    private void onUploadProgressUpdated(FirmwareUpgradeProgress firmwareUpgradeProgress) {
        if (firmwareUpgradeProgress == null) {
            Log.e(getClass().getName(), "(onUploadProgressUpdated) ---firmwareUpgradeProgress is null");
        } else if (mUiState == UPLOADING && firmwareUpgradeProgress.totalSize > 0
                && firmwareUpgradeProgress.currentSize <= firmwareUpgradeProgress.totalSize) {
            // Example: currentSize 512 of totalSize 2048 gives 100 * 512 / 2048.0 = 25, truncated
            // to an int.
            int percent = (int) (100 * firmwareUpgradeProgress.currentSize / (firmwareUpgradeProgress.totalSize * 1.0f));
            Log.d(getClass().getName(), "fortest (onUploadProgressUpdated) --- percent = " + percent + "; firmwareUpgradeProgress.currentSize = " + firmwareUpgradeProgress.currentSize + ";  firmwareUpgradeProgress.totalSize = " + firmwareUpgradeProgress.totalSize);
            setUiState(UPLOADING);
            setProgressUi(percent);
        }
    }

    private void setProgressUi(int progress) {
        // A negative value shows the bare label; otherwise it becomes, for example, "Uploading
        // 25%" and moves the bar.
        if (progress < 0) {
            mStateTv.setText(mTextState);
        } else {
            mStateTv.setText(mTextState + " " + progress + "%");
            mProgress.setProgress(progress);
        }
    }

    private void onUploadSuccess() {
        setProgressUi(0);
        setUiState(UPGRADING);
        // The firmware version is recorded before the device reboots, so isDeviceUpgradeSuccess
        // can compare it with the version reported afterwards.
        mSelGlobalDevice.saveFwVersionBeforeUpgradeForCompare(mSelGlobalDevice.getFirmwareVer());
        updateDataOnUploadSuccess(mSelGlobalDevice);

        // The connection is closed because the device restarts to apply the firmware; the runnable
        // then polls and reopens it.
        mSelGlobalDevice.closeDeviceAsync();
        // One runnable instance is kept so onUpgradeFailed can stop the same loop through setStop.
        if (mOpenDeviceRunnable == null) {
            mOpenDeviceRunnable = new OpenDeviceRunnable();
        }
        mUIHandler.post(mOpenDeviceRunnable);
    }

    class OpenDeviceRunnable implements Runnable {
        private boolean isStop;

        public void setStop(boolean stop) {
            isStop = stop;
        }

        @Override
        public void run() {
            // Each run either finishes, gives up, or reposts itself one second later; once isStop
            // is set, it never reposts.
            if (mSelGlobalDevice == null) {
                Log.e(getClass().getName(), "(run) --- mSelGlobalDevice is null");
            } else if (!isStop) {
                if (isDeviceUpgradeSuccess(mSelGlobalDevice)) {
                    // Clearing the saved version once the upgrade is confirmed ends the comparison
                    // for later checks.
                    mSelGlobalDevice.saveFwVersionBeforeUpgradeForCompare("");
                    onUpgradeSuccess(true);
                    isStop = true;
                } else {
                    // A reopen is attempted at loop counts 0, 10, 20 and so on, which is roughly
                    // every ten seconds, on the device's own post queue rather than on mUIHandler.
                    if (mLoopCount % 10 == 0) {
                        // Try to reopen the device every 10 loops
                        mSelGlobalDevice.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(getClass().getName(), "fortest (run) ---openDevice " + mLoopCount % 10);
                                mSelGlobalDevice.openDevice();
                            }
                        });
                    }
                    mLoopCount++;
                    // The dot animation follows the percent of the 180-loop budget. For example, 5
                    // loops gives 5 * 100 / 180 = 2, and 2 % 3 = 2 shows "..".
                    int percent = mLoopCount * 100 / (TRY_TO_LOGIN_TIME / LOOP_LOGIN_TIME);
                    String pointStr;
                    if (percent % 3 == 0) {
                        pointStr = "...";
                    } else if (percent % 3 == 1) {
                        pointStr = ".  ";
                    } else {
                        pointStr = ".. ";
                    }
                    mStateTv.setText(String.format("%s%s", Utility.getResString(R.string.common_view_upgrading), pointStr));

                    // After 180 loops (three minutes) without confirmation, the countdown still
                    // starts, but with finish false, which leads to the login-failed toast.
                    if (mLoopCount >= TRY_TO_LOGIN_TIME / LOOP_LOGIN_TIME) {
                        onUpgradeSuccess(false);
                        isStop = true;
                    } else {
                        mUIHandler.postDelayed(this, LOOP_LOGIN_TIME);
                    }
                }
            }
        }
    }

    /**
     * Shared between onUploadSuccess, which starts it, and onUpgradeFailed, which stops it.
     */
    OpenDeviceRunnable mOpenDeviceRunnable;
    /**
     * Loop counter used by the runnable for the reopen cadence, the dot animation and the
     * three-minute limit.
     */
    private int mLoopCount;

    /**
     * Polled once a second during the reboot wait; returning true ends the wait as a confirmed
     * upgrade.
     */
    protected abstract boolean isDeviceUpgradeSuccess(Device device);

    @Override
    protected void refreshDataAndItems() {
    }

    /**
     * Called once after the upload result arrives: after the old version is saved and before the
     * device connection is closed.
     */
    protected abstract void updateDataOnUploadSuccess(Device device);

    /**
     * Called when you want to exit the page, like by clicking "done"
     */
    protected abstract void onTaskFinish(boolean isSuccess);

    /**
     * Called when back is pressed in a non-busy state, directly or after the user confirms the
     * exit dialog.
     */
    protected abstract void onExitPage(Device device);

    /**
     * Read both on page entry and at download start; a null or empty value leads to the
     * latest-version state.
     */
    protected abstract String getUrlToDownload(Device device);

    /**
     * Combined with getFileNameOnly to form the download target; an existing file there is deleted
     * first.
     */
    protected abstract String getFileDir(Device device);

    protected abstract String getFileNameOnly(Device device);

    @Override
    protected void onTitleRightButtonClick() {
    }

    /**
     * Stops the polling loop so no further reopen or timeout happens, then shows the failed state
     * without a retry button.
     */
    protected void onUpgradeFailed() {
        if (mOpenDeviceRunnable != null) {
            mOpenDeviceRunnable.setStop(true);
        }

        setUiState(UPGRADE_FAILED);
    }

    private void onUpgradeSuccess(final boolean finish) {
        // Shows the finished state, then counts down before leaving the page through onTaskFinish.
        setUiState(UPGRADE_SUCCESS);
        mThreeSecondsRunnable = new Runnable() {
            @Override
            public void run() {
                mStayForegroundTv.setGravity(Gravity.CENTER);
                // With mSecondsLeft starting at 3, the ticks show "3 s", "2 s" and "1 s" one
                // second apart; the third tick drops it to 0 and finishes right away, about two
                // seconds after the start.
                mStayForegroundTv.setText(String.format(Locale.US, "%d s", mSecondsLeft--));
                if (mSecondsLeft != 0) {
                    mUIHandler.postDelayed(mThreeSecondsRunnable, 1000);
                } else {
                    onTaskFinish(finish);

                    // A timed-out wait still leaves the page, but it adds a long toast with the
                    // login-failed message.
                    if (!finish) {
                        Utility.showToast(R.string.common_login_failed_dialog_detail_message, Toast.LENGTH_LONG);
                    }
                }
            }
        };
        mUIHandler.post(mThreeSecondsRunnable);
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        FragmentActivity activity = getActivity();
        // Undoes the lock set in findContainerChildViews, so the activity may show the
        // urgent-update dialog again.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setAllowShowUrgentUpdateDialog(true);
        }

        // Both SDK listeners are removed so that late upgrade events do not reach a destroyed
        // fragment.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mUploadProgressCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mUploadResultCallback);

        cancelDownloadTask();

        // Releases the wake lock taken in findContainerChildViews.
        GlobalApplication.getInstance().releaseWakeLock();
    }

    private void cancelDownloadTask() {
        // Nothing to cancel if no download was ever started.
        if (mDownloadUtil != null) {
            mDownloadUtil.cancelTask();
        }
    }
}
