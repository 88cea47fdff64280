/*
 * Drives a device's online firmware upgrade page. On entry it sends two queries, one asking
 * whether new firmware exists and one asking for the current update status, and tracks each in
 * mCmdStates; loading finishes only when both succeed. The page has three modes held in
 * mCurrentUIUpgradeMode (before, during and result), and refreshDataAndItems draws the status copy
 * in mEditDevice according to that mode. The upgrade button checks admin rights, and on battery
 * devices the battery level, before it sends the update. Once the device accepts the update, a
 * 3000 ms poll asks for status, and each reply can switch the mode; meanwhile a counter thread
 * watches for a device that stays unopened, and removeCallbacksOnDestroy stops all of this.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.WebViewActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.LoadingButton;
import com.android.bc.component.ProgressBar;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryAnalysisBean;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.SoloUpdateStatusInfo;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpgradeFragment extends BaseRemoteLoadFragment {

    private static final String TAG = "UpgradeFragment";
    /**
     * Opened in WebViewActivity, under its URL extra key, when the help link inside the
     * failed-upgrade tip text is tapped.
     */
    public static final String ERROR_DETAIL_PAGE_URL = "https://support.camera-vendor.example/hc/en-us/articles/360024986193";

    /**
     * Per-request states kept in mCmdStates. checkIfAllCmdFinishGetting treats waiting, fail and
     * timeout all as unfinished, so only CMD_SUCCESS_MODE lets the load complete.
     */
    public static final int CMD_WAITING_MODE = 0;
    public static final int CMD_FAIL_MODE = -1;
    public static final int CMD_SUCCESS_MODE = 1;
    public static final int CMD_TIMEOUT_MODE = -2;
    public static final int CMD_DEVICE_OPEN_FAILED_MODE = -3;

    /**
     * Kept in a field so onWillGoToPlayerForAlarmLive can dismiss the low-battery warning if it is
     * still showing.
     */
    private AlertDialog mLowPowerDialog;

    @Retention(value = RetentionPolicy.SOURCE)
    public @interface TaskMode { }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }


    /**
     * Keys of mCmdStates, one for each of the two queries sent on page entry.
     */
    public static final String HAS_NEW_FIRMWARE_KEY = "HAS_NEW_FIRMWARE_KEY";
    public static final String UPGRADE_PROGRESS_KEY = "UPGRADE_PROGRESS_KEY";

    /**
     * Values of mCurrentUIUpgradeMode that choose the branch refreshDataAndItems draws;
     * setCurrentUIUpgradeMode is the only place that assigns the field.
     */
    public static final int PAGE_BEFORE_UPGRADE_MODE = 1;
    public static final int PAGE_UPGRADE_MODE = 2;
    public static final int PAGE_UPGRADE_RESULT_MODE = 3;

    @Retention(value = RetentionPolicy.SOURCE)
    public @interface UiUpdateMode { }

    /**
     * Outcome of each entry query, keyed by HAS_NEW_FIRMWARE_KEY and UPGRADE_PROGRESS_KEY; it is
     * cleared and both keys are reseeded as waiting on every entry load.
     */
    private HashMap<String, Integer> mCmdStates;
    /**
     * Built lazily on the first poll tick and then reused; posted to the device's queue on each
     * tick to open the device and request update status.
     */
    private Runnable mRequestUpgradeStatusRunnable;
    /**
     * Self-rescheduling poll tick on mUIHandler; kept so stopCheckUpgradeStatusRunnable can remove
     * its pending posts.
     */
    private CheckUpgradeStatusRunnable mGetUpgradeStatusRunnable;
    /**
     * Replaced on each startCountLoginFailTimeoutRunnable call; its stop flag tells the poll
     * whether a counter is still live.
     */
    private CountLoginFailTimeoutRunnable mCountLoginFailTimeoutRunnable;

    private LoadingButton mDownloadBtn;
    private TextView mStateTv;
    protected ProgressBar mDescriptionProgressBar;
    private android.widget.ProgressBar mProgress;
    private ImageView mUpgradeStateImg;
    private TextView mUserTipTv;
    /**
     * Each delegate below is created on first use and then reused, so removeCallbacksOnDestroy can
     * unregister it by the same reference.
     */
    private ICallbackDelegate mGetHasNewFWCallback;
    private ICallbackDelegate mStartUpdateCallback;
    private ICallbackDelegate mGetHasNewFWAfterUpdateStopCallback;
    private int mCurrentUIUpgradeMode;
    /**
     * Set only when the result view shows the latest version after a finished upgrade; from then
     * on the button's listener navigates back instead of starting another upgrade.
     */
    private boolean mIsUpgradeSuccess;
    private ICallbackDelegate mGetUpdateStatusAtFirst;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.device_upgrade_layout;
    }

    @Override
    protected void findContainerChildViews() {
        // mCurrentUIUpgradeMode is still 0 here, so this first call never takes the setter's
        // PAGE_UPGRADE_MODE branch that changes the activity flag.
        setCurrentUIUpgradeMode(PAGE_BEFORE_UPGRADE_MODE);
        // Created here, so this must run before callGetDataOnEnterPage's posted runnable uses the
        // map.
        mCmdStates = new HashMap<>();
        mBCNavigationBar.hideSaveButton();
        mStateTv = (TextView) getView().findViewById(R.id.current_state);
        mDownloadBtn = (LoadingButton) getView().findViewById(R.id.btn_retry);
        mProgress = (android.widget.ProgressBar) getView().findViewById(R.id.progress_bar);
        mDownloadBtn.setText(R.string.common_view_upgrade_button);
        mUpgradeStateImg = (ImageView) getView().findViewById(R.id.upgrade_state_img);
        mUserTipTv = (TextView) getView().findViewById(R.id.user_tip_tv);
        mDescriptionProgressBar = (ProgressBar) getView().findViewById(R.id.description_bar);
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.update_config_page_titile;
    }

    /**
     * 进入界面获取数据
     */
    @Override
    protected void callGetDataOnEnterPage() {

        // Enters loading state 0; checkIfAllCmdFinishGetting sets 1 once both queries succeed, and
        // each failure path sets -1.
        setLoadMode(0);

        // The device work runs through the device's post queue; if the open helper returns false,
        // neither query is sent and mCmdStates is left unchanged.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                boolean openDeviceRet = openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice);

                if (!openDeviceRet) {
                    return;
                }

                // Both keys are seeded before either request goes out. Otherwise, if one reply
                // came back while the other key was still absent, the completion check would find
                // nothing unfinished and finish early.
                mCmdStates.clear();
                // 固件是否有更新
                mCmdStates.put(HAS_NEW_FIRMWARE_KEY, CMD_WAITING_MODE);
                // 升级进度
                mCmdStates.put(UPGRADE_PROGRESS_KEY, CMD_WAITING_MODE);

                // The two requests are sent back to back and their replies can come back in either
                // order; whichever reply completes the pair finishes the load.
                getHasNewFirmware();

                getUpgradeStatus();

            }
        });
    }

    private void getUpgradeStatus() {
        BC_CMD_E fwUpdateCode = BC_CMD_E.E_BC_CMD_GET_ONLINE_UPDATE_STATUS;
        //Get current firmware update status
        int ret = mSelGlobalDevice.remoteGetOnlineUpdateStatusJni();

        // A nonzero return means the request was not sent, so the key is failed and loading fails
        // at once instead of waiting for a callback.
        if (ret != 0) {
            mCmdStates.put(UPGRADE_PROGRESS_KEY, CMD_FAIL_MODE);
            setLoadMode(-1);
        } else {

            if (mGetUpdateStatusAtFirst == null) {
                mGetUpdateStatusAtFirst = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object obj, int msgWhat) {
                        // Only a reply for this device that carries status info counts; in the
                        // other case the method only logs, so the key stays waiting and the load
                        // does not complete from this reply.
                        if (obj == mSelGlobalDevice && null != mSelGlobalDevice.getSoloUpdateStatusInfo()) {
                            // refreshDataAndItems reads from mEditDevice, so the clone of the live
                            // info is stored there before the completion check.
                            mEditDevice.setSoloUpdateStatusInfo((SoloUpdateStatusInfo) mSelGlobalDevice.getSoloUpdateStatusInfo().clone());
                            mCmdStates.put(UPGRADE_PROGRESS_KEY, CMD_SUCCESS_MODE);
                            checkIfAllCmdFinishGetting();
                        } else {
                            Log.e(TAG, "(successCallback) --- obj != mSelGlobalDevice || null == mSelGlobalDevice.getSoloUpdateStatusInfo()");
                        }
                    }

                    @Override
                    public void failCallback(Object obj, int msgWhat) {
                        // Failure and timeout each record their own state and set loading to -1;
                        // checkIfAllCmdFinishGetting is not called, so the page stays unloaded.
                        mCmdStates.put(UPGRADE_PROGRESS_KEY, CMD_FAIL_MODE);
                        setLoadMode(-1);
                    }

                    @Override
                    public void timeoutCallback(Object obj, int msgWhat) {
                        mCmdStates.put(UPGRADE_PROGRESS_KEY, CMD_TIMEOUT_MODE);
                        setLoadMode(-1);
                    }
                };
            }

            UIHandler.getInstance().addCallback(fwUpdateCode, mSelGlobalDevice, mGetUpdateStatusAtFirst);

        }

    }

    private void getHasNewFirmware() {
        /*Only after device open successed, then get device config.*/

        BC_CMD_E getNewFweCode = BC_CMD_E.E_BC_CMD_GET_ONLINE_NEW_FIRMWARE;
        int ret = mSelGlobalDevice.remoteGetOnlineNewFwInfoJni();

        // Same pattern as getUpgradeStatus: a nonzero return from the send fails this key
        // immediately.
        if (ret != 0) {
            mCmdStates.put(HAS_NEW_FIRMWARE_KEY, CMD_FAIL_MODE);
            setLoadMode(-1);
        } else {


            if (mGetHasNewFWCallback == null) {
                mGetHasNewFWCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object obj, int msgWhat) {
                        // The reply's flag is copied into mEditDevice; refreshDataAndItems uses it
                        // to choose between the upgrade button and the latest-version view.
                        mEditDevice.setIsHasNewFirmware(mSelGlobalDevice.isHasNewFirmware());
                        mCmdStates.put(HAS_NEW_FIRMWARE_KEY, CMD_SUCCESS_MODE);
                        checkIfAllCmdFinishGetting();
                    }

                    @Override
                    public void failCallback(Object obj, int msgWhat) {
                        mCmdStates.put(HAS_NEW_FIRMWARE_KEY, CMD_FAIL_MODE);
                        setLoadMode(-1);
                    }

                    @Override
                    public void timeoutCallback(Object obj, int msgWhat) {
                        mCmdStates.put(HAS_NEW_FIRMWARE_KEY, CMD_TIMEOUT_MODE);
                        setLoadMode(-1);
                    }
                };
            }

            UIHandler.getInstance().addCallback(getNewFweCode, mSelGlobalDevice, mGetHasNewFWCallback, true, 20);
        }
    }

    @Override
    protected void refreshDataAndItems() {
        // Rendering is posted to mUIHandler so callers on the device queue or on callback threads
        // can call this method; the isAdded check drops renders after the fragment detaches.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }

                if (null == mEditDevice) {
                    Log.e(TAG, "(refreshDataAndItems) --- mEditDevice is null");
                    return;
                }
                // Both values come from mEditDevice, which the callbacks update before they call
                // this method.
                SoloUpdateStatusInfo onlineUpgradingStatusInfo = mEditDevice.getSoloUpdateStatusInfo();
                boolean isHasNewRF = mEditDevice.isHasNewFirmware();

                // In upgrade mode, status 3 is drawn as a download with a percentage and status 4
                // as installing with the bar full; any other status leaves the views as they were.
                if (mCurrentUIUpgradeMode == PAGE_UPGRADE_MODE) {

                    if (onlineUpgradingStatusInfo.getUpgradeStatus() == 3) {

                        if (onlineUpgradingStatusInfo.getPacketSize() > 0) {
                            // Multiplying by 100L makes the product a long, so a download size
                            // above 21,474,836 does not overflow int before the division. For
                            // example, 3,000,000 of 12,000,000 gives 300,000,000 / 12,000,000 =
                            // 25.
                            int updatePercent = (int) ((onlineUpgradingStatusInfo.getDownloadSize() * 100L) / onlineUpgradingStatusInfo.getPacketSize());
                            setProgressUi(Utility.getResString(R.string.common_view_downloading), updatePercent);
                        } else {
                            // A packet size of zero or less skips the percentage update, which
                            // also avoids dividing by zero, but the rest of the download view is
                            // still drawn.
                            Log.e(TAG, "(refreshItems) --- upgradeInfo.getPacketSize() < 0");
                        }
                        mStateTv.setVisibility(View.VISIBLE);
                        mProgress.setVisibility(View.VISIBLE);
                        mDownloadBtn.setVisibility(View.GONE);
                        mUpgradeStateImg.setImageResource(R.drawable.upgrade_file_upgrade_downloads);
                        mUserTipTv.setVisibility(View.GONE);
                    } else if (onlineUpgradingStatusInfo.getUpgradeStatus() == 4) {
                        mStateTv.setText(R.string.common_view_upgrading);
                        mStateTv.setVisibility(View.VISIBLE);
                        mDownloadBtn.setVisibility(View.GONE);
                        mProgress.setVisibility(View.VISIBLE);
                        mUpgradeStateImg.setImageResource(R.drawable.upgrade_file_upgrade);
                        mUserTipTv.setVisibility(View.VISIBLE);
                        mUserTipTv.setText(R.string.common_view_upgrade_tip);
                        // The bar is held at 100 while installing, since no install progress is
                        // reported.
                        mProgress.setProgress(100);
                    }
                } else if (mCurrentUIUpgradeMode == PAGE_BEFORE_UPGRADE_MODE) {
                    // Before an upgrade, the button is shown only when new firmware is reported;
                    // otherwise the latest-version view is used.
                    if (isHasNewRF) {
                        mStateTv.setVisibility(View.GONE);
                        mDownloadBtn.setVisibility(View.VISIBLE);
                        mDownloadBtn.setText(R.string.common_view_upgrade_button);
                        mProgress.setVisibility(View.GONE);
                        mUpgradeStateImg.setVisibility(View.VISIBLE);
                        mUpgradeStateImg.setImageResource(R.drawable.upgrade_icon);
                        mUserTipTv.setVisibility(View.VISIBLE);
                        mUserTipTv.setText(R.string.update_config_page_has_new_version_tip);
                    } else {
                        showLatestVersion();
                    }
                } else {

                    // Result mode handles statuses 6, 9 and 5; any other status leaves the views
                    // unchanged.
                    int upgradeStatus = onlineUpgradingStatusInfo.getUpgradeStatus();
                    // 6 is download timeout, 9 is download file error
                    if (upgradeStatus == 6 || upgradeStatus == 9) {
                        mStateTv.setVisibility(View.VISIBLE);
                        mStateTv.setText(R.string.common_view_download_failed);
                        mDownloadBtn.setVisibility(View.VISIBLE);
                        mDownloadBtn.setText(R.string.common_view_upgrade_button);
                        mProgress.setVisibility(View.VISIBLE);
                        mUpgradeStateImg.setVisibility(View.VISIBLE);
                        mUpgradeStateImg.setImageResource(R.drawable.upgrade_file_upgrade_fail);
                        mUserTipTv.setVisibility(View.VISIBLE);
                        mUserTipTv.setText(upgradeStatus == 6 ? R.string.update_config_page_download_time_out : R.string.update_config_page_download_file_error);
                    } else if (upgradeStatus == 5) {
                        // 5 means the upgrade has finished
                        if (isHasNewRF) {
                            mStateTv.setVisibility(View.VISIBLE);
                            mStateTv.setText(R.string.update_config_page_upgrade_failed);
                            mDownloadBtn.setVisibility(View.GONE);
                            mProgress.setVisibility(View.GONE);
                            mUpgradeStateImg.setVisibility(View.VISIBLE);
                            mUpgradeStateImg.setImageResource(R.drawable.upgrade_file_upgrade_fail);
                            mUserTipTv.setVisibility(View.VISIBLE);

                            // One client build gets a tappable help link inside the tip text;
                            // other builds get a generic failure message.
                            if (AppClient.getIsReolinkClient()) {
                                String linkStr = Utility.getResString(R.string.update_config_page_upgrade_failed_detail);
                                // linkStr is formatted into the sentence, so buildLinkTextView can
                                // find that same text inside it and make it clickable.
                                String qrFailedStateString = String.format(Utility.getResString(R.string.update_config_page_upgrade_failed_check_detail), linkStr);
                                Utility.buildLinkTextView(mUserTipTv,
                                        qrFailedStateString,
                                        linkStr,
                                        R.color.common_blue_text,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                                intent.putExtra("WebViewActivity_URL_KEY", ERROR_DETAIL_PAGE_URL);
                                                intent.putExtra("WebViewActivity_TITLE_KEY", Utility.getResString(R.string.common_view_help));
                                                startActivity(intent);
                                            }
                                        });
                            } else {
                                mUserTipTv.setText(R.string.common_operate_failed);
                            }

                        } else {
                            showLatestVersion();
                            // Set after the view is drawn; the next button click then calls
                            // backToMoreFragment(2) instead of onlineUpgradeDevice.
                            mIsUpgradeSuccess = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * 已经是最新版了
     */
    private void showLatestVersion() {
        // Shared by before mode when there is no new firmware and by result mode after a
        // successful upgrade.
        mStateTv.setVisibility(View.GONE);
        mDownloadBtn.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mUpgradeStateImg.setVisibility(View.VISIBLE);
        mUpgradeStateImg.setImageResource(R.drawable.upgrade_icon);
        mUserTipTv.setVisibility(View.VISIBLE);
        mUserTipTv.setText(R.string.update_config_page_newest_version);
    }

    /**
     * 加载升级进度
     */
    private void setProgressUi(String stateStr, int percent) {
        // The text is stateStr, a space, the percent and a percent sign; for example, a percent of
        // 25 ends in " 25%".
        mStateTv.setText(stateStr + " " + percent + "%");
        mProgress.setProgress(percent);
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Every delegate this page may register is removed for its device or channel, including
        // the battery listener registered on mSelGlobalChannel.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mUpgradeStatusCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mBatteryListener);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetUpdateStatusAtFirst);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetHasNewFWCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mStartUpdateCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetHasNewFWAfterUpdateStopCallback);
        // Allows the activity's upgrade-failed dialog again; setCurrentUIUpgradeMode turns it off
        // when the page enters upgrade mode.
        setIsAllowShowUpgradeFailedDialog(true);
        // Also stops the poll, its queued device request and any login-failure counter thread.
        stopCheckUpgradeStatusRunnable();
    }

    public boolean isFragmentDismiss() {
        // Checked by the device-queue request before and after its blocking openDevice call.
        return !isAdded();
    }


    public void setCurrentUIUpgradeMode(@UiUpdateMode int pageMode) {
        // The activity flag is cleared only on a change into PAGE_UPGRADE_MODE; setting the same
        // mode again does not touch it.
        if (mCurrentUIUpgradeMode != pageMode && pageMode == PAGE_UPGRADE_MODE) {
            setIsAllowShowUpgradeFailedDialog(false);
        }
        mCurrentUIUpgradeMode = pageMode;
    }

    private void setIsAllowShowUpgradeFailedDialog(boolean isAllow) {
        // Only has an effect when the host is a BaseActivity; other hosts ignore the flag.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setAllowShowUpgradeFailed(isAllow);
        }
    }

    public void onlineUpgradeDevice() {

        // The null and admin checks run on the calling thread before anything is queued, so a user
        // without permission gets the failure message and no device work starts.
        if (mEditDevice == null || mSelGlobalDevice == null) {
            Log.e(TAG, "null == mEditDevice || null == mSelGlobalDevice");
            return;
        }

        if (!mSelGlobalDevice.getHasAdminPermission()) {
            showFailed(R.string.common_no_admin_permission_message);
        } else {

            final BC_CMD_E fwUpdateCode = BC_CMD_E.E_BC_CMD_ONLINE_UPDATE;
            // The wait indicator stays up until the start callback, a send failure or the
            // low-battery dialog hides it.
            mDescriptionProgressBar.showWithContent(fwUpdateCode.getWaitString());

            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {

                    // The device is opened on its own queue; if the open fails, nothing is sent.
                    if (!openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice)) {
                        return;
                    }


                    // Battery devices wait for mBatteryListener, which starts the update only when
                    // the battery is not reported low.
                    if (mSelGlobalDevice.isBatteryDevice()) {
                        mSelGlobalChannel.requestBatteryInfo();
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_GET_BATTERY_INFO_HTTP,
                                mSelGlobalChannel,
                                mBatteryListener, true, -1);
                    } else {
                        onlineUpdateProcess(fwUpdateCode);
                    }
                }
            });
        }


    }

    private void onlineUpdateProcess(final BC_CMD_E fwUpdateCode) {
        /*Start the online update*/
        int ret = mSelGlobalDevice.remoteOnlineUpdateJni(false);
        // When isFailedNoCallback reports the return, no reply will come, so the failure is shown
        // right away on mUIHandler instead of waiting.
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {

            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    showFailed(fwUpdateCode.getFailedString());
                    mDescriptionProgressBar.hideImmediately();
                }
            });

        } else {

            // Built once, it keeps the fwUpdateCode from its first creation; both callers pass
            // E_BC_CMD_ONLINE_UPDATE.
            if (mStartUpdateCallback == null) {
                mStartUpdateCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object obj, int msgWhat) {
                        mDescriptionProgressBar.hideImmediately();
                        // Polling starts first, then the mode is set to PAGE_UPGRADE_MODE before
                        // the render, so the render draws the upgrade branch.
                        startCheckUpgradeStatusRunnable();
                        setCurrentUIUpgradeMode(PAGE_UPGRADE_MODE);
                        refreshDataAndItems();

                    }

                    @Override
                    public void failCallback(Object obj, int msgWhat) {
                        // Failure and timeout only show the message and hide the indicator; the
                        // mode stays unchanged, so the button is still there for a retry.
                        showFailed(fwUpdateCode.getFailedString());
                        mDescriptionProgressBar.hideImmediately();
                    }

                    @Override
                    public void timeoutCallback(Object obj, int msgWhat) {
                        showFailed(fwUpdateCode.getFailedString());
                        mDescriptionProgressBar.hideImmediately();
                    }
                };
            }

            UIHandler.getInstance().addCallback(fwUpdateCode, mSelGlobalDevice, mStartUpdateCallback);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button either retries the upgrade or, after a success has been drawn,
                // leaves the page.
                if (mIsUpgradeSuccess) {
                    backToMoreFragment(2);
                } else {
                    onlineUpgradeDevice();
                }
            }
        });
    }

    private void startCheckUpgradeStatusRunnable() {
        // The tick object is created once, so removeCallbacks in stopCheckUpgradeStatusRunnable
        // can find every pending post of it.
        if (mGetUpgradeStatusRunnable == null) {
            mGetUpgradeStatusRunnable = new CheckUpgradeStatusRunnable();
        }

        // Each call posts the tick once more, and every posted tick reposts itself, so each call
        // must be matched by stopCheckUpgradeStatusRunnable.
        mUIHandler.post(mGetUpgradeStatusRunnable);

        // mUpgradeStatusCallback handles each status reply the poll triggers; it stays registered
        // until stopCheckUpgradeStatusRunnable removes it.
        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_ONLINE_UPDATE_STATUS, mSelGlobalDevice, mUpgradeStatusCallback, false, -1);
    }

    /**
     * On mUIHandler, each tick hands one status request to the device queue while the app is in
     * the foreground, then reschedules itself 3000 ms later. If the device is null, it logs and
     * stops rescheduling.
     */
    private class CheckUpgradeStatusRunnable implements Runnable {
        @Override
        public void run() {
            if (null == mSelGlobalDevice) {
                Log.e(TAG, "device is null!");
            } else {
                if (!GlobalApplication.getInstance().isAppInBackground()) {
                    if (mRequestUpgradeStatusRunnable == null) {
                        mRequestUpgradeStatusRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The request may run after the fragment has gone, so it returns
                                // without touching the device.
                                if (isFragmentDismiss()) {
                                    Log.e(getClass().getName(), "(run) --- fortest current fragment is gone");
                                    return;
                                }

                                // Maybe the device is not open.
                                mSelGlobalDevice.openDevice();

                                // Open device time consuming operation, it may result in destroy fragment
                                if (isFragmentDismiss()) {
                                    Log.e(getClass().getName(), "(run) --- fortest current fragment is gone !isAdded() || isHidden()");
                                    return;
                                }


                                // An open device cancels the login-failure counter. When the
                                // device is not open, a counter starts only if none is live, so
                                // repeated failed ticks do not reset the count to zero.
                                if (mSelGlobalDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                                    stopCountLoginFailTimeoutRunnable();

                                } else if (mCountLoginFailTimeoutRunnable == null
                                        || mCountLoginFailTimeoutRunnable.isStopRunnable()) {
                                    startCountLoginFailTimeoutRunnable();
                                }

                                // The return is not checked; any reply arrives through
                                // mUpgradeStatusCallback.
                                mSelGlobalDevice.remoteGetOnlineUpdateStatusJni();
                            }
                        };
                    }

                    mSelGlobalDevice.post(mRequestUpgradeStatusRunnable);
                } else {
                    Log.d(TAG, "(run) --- isAppInBackground");
                }

                // Rescheduled even while the app is in the background, so polling resumes on the
                // first tick after it returns to the foreground.
                mUIHandler.postDelayed(this, 3000);
            }
        }
    }

    private void stopCheckUpgradeStatusRunnable() {
        if (mGetUpgradeStatusRunnable != null) {
            Log.d(TAG, "(stopCheckUpgradeStatusRunnable) --- ");
            // Removes every pending post of the tick, so all chains started by
            // startCheckUpgradeStatusRunnable stop.
            mUIHandler.removeCallbacks(mGetUpgradeStatusRunnable);
        }
        if (mRequestUpgradeStatusRunnable != null) {
            // Also drops a status request still queued on the device, so no request is sent after
            // the stop.
            mSelGlobalDevice.removeCallbacks(mRequestUpgradeStatusRunnable);
        }
        // 退出就不要管连接失败的事了
        stopCountLoginFailTimeoutRunnable();
        // Once unregistered, replies to requests already sent no longer reach
        // mUpgradeStatusCallback.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mUpgradeStatusCallback);
    }

    private void stopCountLoginFailTimeoutRunnable() {
        // Stopping only sets the flag; the thread notices it after its current sleep, up to 3000
        // ms later, since the sleep is not interrupted.
        if (mCountLoginFailTimeoutRunnable != null && !mCountLoginFailTimeoutRunnable.isStopRunnable()) {
            mCountLoginFailTimeoutRunnable.stopRunnable();
        }
    }

    private void startCountLoginFailTimeoutRunnable() {
        // Any live counter is flagged to stop first, then a fresh counter with count 0 runs on a
        // new thread.
        stopCountLoginFailTimeoutRunnable();
        mCountLoginFailTimeoutRunnable = new CountLoginFailTimeoutRunnable();
        Thread countLoginFailTimeoutThread = new Thread(mCountLoginFailTimeoutRunnable);
        countLoginFailTimeoutThread.start();
    }


    /**
     * Counts 3000 ms sleeps that ended while the app was in the foreground. Once count exceeds
     * MAX_COUNT, after the 61st counted sleep (about 183 s of foreground time), it posts a modal
     * dialog and the loop ends.
     */
    private class CountLoginFailTimeoutRunnable implements Runnable {
        public static final int MAX_COUNT = 60;
        int circleTime = 3000;
        int count = 0;
        /**
         * Volatile because it is set from other threads, by stopRunnable and by the dialog button,
         * and read by the counter loop.
         */
        private volatile boolean isStopRunnable = false;

        @Override
        public void run() {

            if (null == mSelGlobalDevice) {
                Log.e(TAG, "device is null!");

                return;
            }

            do {

                // The limit is checked before each sleep, so the 61st counted sleep leads to the
                // dialog on the next pass.
                if (count > MAX_COUNT) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // getContext() is read when the post runs on mUIHandler. The dialog
                            // cannot be dismissed by back or an outside touch, so OK is the only
                            // way out.
                            AlertDialog alertDialog = new BCDialogBuilder(getContext())
                                    .setTitle(R.string.update_config_page_reconnect_failed_dialog_title)
                                    .setMessage(R.string.update_config_page_reconnect_failed_dialog_message)
                                    .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Until OK is pressed the flag stays false, so the
                                            // counter still reads as live and the poll does not
                                            // start another one.
                                            isStopRunnable = true;
                                            backToMoreFragment(2);
                                        }
                                    })
                                    .setCancelable(false)
                                    .create();
                            alertDialog.show();
                            alertDialog.setCanceledOnTouchOutside(false);
                        }
                    });

                    // The break ends the thread without setting the stop flag.
                    break;
                }

                try {
                    Thread.sleep(circleTime);
                    // Sleeps that end while the app is in the background are not counted, so time
                    // spent in the background does not move toward the limit.
                    if (!GlobalApplication.getInstance().isAppInBackground()) {
                        count++;
                    }

                    Log.d(TAG, "(run) fortest--- count = " + count);
                } catch (InterruptedException e) {
                    // An interrupt is only logged and the loop goes on; only the stop flag or the
                    // limit ends it.
                    e.printStackTrace();
                }
            } while (!isStopRunnable);
        }

        public boolean isStopRunnable() {
            return isStopRunnable;
        }

        public void stopRunnable() {
            isStopRunnable = true;
        }
    }

    /**
     * Called from each entry query's success callback. It returns at the first entry that is
     * waiting, failed or timed out, so only the reply that completes the pair goes on.
     */
    private void checkIfAllCmdFinishGetting() {

        Iterator<Map.Entry<String, Integer>> iterator = mCmdStates.entrySet().iterator();
        if (null != iterator) {

            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();

                // For example, if the firmware reply arrives first, UPGRADE_PROGRESS_KEY is still
                // waiting and this returns; when the status reply follows, both are successes and
                // loading finishes.
                if (entry.getValue() == CMD_FAIL_MODE
                        || entry.getValue() == CMD_WAITING_MODE
                        || entry.getValue() == CMD_TIMEOUT_MODE) {
                    String key = entry.getKey();
                    Log.d(TAG, "(checkIfAllCmdFinishGetting) --- key = " + key);
                    return;
                }
            }

            setLoadMode(1);

            // Reads the live device info rather than the mEditDevice clone; the status callback
            // has just set both from the same reply.
            SoloUpdateStatusInfo soloUpdateStatusInfo = mSelGlobalDevice.getSoloUpdateStatusInfo();

            if (soloUpdateStatusInfo.getUpgradeStatus() != 5) {
                // An update already in status 3, 4 or 7 when the page opens resumes polling and
                // switches to upgrade mode before the first render.
                if (soloUpdateStatusInfo.getUpgradeStatus() == 3
                        || soloUpdateStatusInfo.getUpgradeStatus() == 4
                        || soloUpdateStatusInfo.getUpgradeStatus() == 7) {
                    startCheckUpgradeStatusRunnable();
                    setCurrentUIUpgradeMode(PAGE_UPGRADE_MODE);
                }
            }

            refreshDataAndItems();

        } else {
            Log.e(TAG, "(checkIfAllCmdFinishGetting) ---iterator is null");
        }

    }

    /**
     * Handles each polled status reply: it stores a clone in mEditDevice, changes the mode from
     * the status and the current mode, then renders. Failure and timeout are ignored, and the poll
     * keeps asking.
     */
    ICallbackDelegate mUpgradeStatusCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object obj, int msgWhat) {

            if (mSelGlobalDevice == null) {
                Log.e(TAG, "(successCallback) --- is null");
                return;
            }

            SoloUpdateStatusInfo onlineUpgradeStatusInfo = mSelGlobalDevice.getSoloUpdateStatusInfo();

            if (onlineUpgradeStatusInfo == null) {
                Log.e(TAG, "(successCallback) --- onlineUpgradeStatusInfo is null");
                return;
            }

            // Cloned into mEditDevice before the mode logic, so the render at the end draws this
            // reply.
            mEditDevice.setSoloUpdateStatusInfo((SoloUpdateStatusInfo) onlineUpgradeStatusInfo.clone());

            int currentUpgradeStatus = onlineUpgradeStatusInfo.getUpgradeStatus();

            if (currentUpgradeStatus == 5) {
                // Status 5 in upgrade mode stops the poll and re-checks for new firmware to decide
                // success; the mode stays PAGE_UPGRADE_MODE until that reply, and the render below
                // draws nothing for status 5.
                if (mCurrentUIUpgradeMode == PAGE_UPGRADE_MODE) {
                    stopCheckUpgradeStatusRunnable();
                    getIsNewFirmwareAfterUpgradeStop();
                }
            } else if (currentUpgradeStatus == 6 || currentUpgradeStatus == 9) {
                // Status 6 or 9 in upgrade mode stops polling and moves to the result view, which
                // shows the download failure and the retry button.
                if (mCurrentUIUpgradeMode == PAGE_UPGRADE_MODE) {
                    stopCheckUpgradeStatusRunnable();
                    setCurrentUIUpgradeMode(PAGE_UPGRADE_RESULT_MODE);
                }
            } else if (currentUpgradeStatus == 3 || currentUpgradeStatus == 7 || currentUpgradeStatus == 4) {
                // A running update seen while on the before or result view moves the page back to
                // the upgrade view.
                if (mCurrentUIUpgradeMode == PAGE_BEFORE_UPGRADE_MODE || mCurrentUIUpgradeMode == PAGE_UPGRADE_RESULT_MODE) {
                    setCurrentUIUpgradeMode(PAGE_UPGRADE_MODE);
                }
            }

            refreshDataAndItems();
        }

        @Override
        public void failCallback(Object obj, int msgWhat) {
        }

        @Override
        public void timeoutCallback(Object obj, int msgWhat) {
        }
    };

    /**
     * 在升级失败的时候，可能会更新固件
     */
    private void getIsNewFirmwareAfterUpgradeStop() {

        // After status 5, success or failure is decided by asking again whether new firmware
        // exists. Every path ends in PAGE_UPGRADE_RESULT_MODE and a render; only a successful
        // reply updates mEditDevice's flag, so on failure or timeout the flag from the entry query
        // decides.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {

                int isHasNewFirmware = mSelGlobalDevice.remoteGetOnlineNewFwInfoJni();

                // A busy return is handled like a sent request and the reply is awaited; any other
                // nonzero return goes straight to the result view with the flag it already has.
                if (isHasNewFirmware == 0 || isHasNewFirmware == BC_RSP_CODE.E_BC_SDK_BUSY.getValue()) {
                    if (mGetHasNewFWAfterUpdateStopCallback == null) {
                        mGetHasNewFWAfterUpdateStopCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object obj, int msgWhat) {
                                boolean isHasNewFr = mSelGlobalDevice.isHasNewFirmware();
                                mEditDevice.setIsHasNewFirmware(isHasNewFr);
                                setCurrentUIUpgradeMode(PAGE_UPGRADE_RESULT_MODE);
                                refreshDataAndItems();
                            }

                            @Override
                            public void failCallback(Object obj, int msgWhat) {
                                // Without a new answer, the result view uses the earlier flag,
                                // which shows a failed upgrade if new firmware was reported
                                // before.
                                setCurrentUIUpgradeMode(PAGE_UPGRADE_RESULT_MODE);
                                refreshDataAndItems();
                            }

                            @Override
                            public void timeoutCallback(Object obj, int msgWhat) {
                                setCurrentUIUpgradeMode(PAGE_UPGRADE_RESULT_MODE);
                                refreshDataAndItems();
                            }
                        };
                    }

                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_ONLINE_NEW_FIRMWARE,
                            mSelGlobalDevice,
                            mGetHasNewFWAfterUpdateStopCallback,
                            true,
                            20);
                } else {
                    setCurrentUIUpgradeMode(PAGE_UPGRADE_RESULT_MODE);
                    refreshDataAndItems();
                }

            }
        });


    }

    @Override
    public void onWillGoToPlayerForAlarmLive() {
        super.onWillGoToPlayerForAlarmLive();
        // Dismissed only if it was created and is still showing.
        if (mLowPowerDialog != null && mLowPowerDialog.isShowing()) {
            mLowPowerDialog.dismiss();
        }
    }

    ICallbackDelegate mBatteryListener = new ICallbackDelegate() {
        @Override
        public void successCallback(Object obj, int msgWhat) {
            // Replies for other channels are ignored, so a stale or foreign reply cannot start an
            // update.
            if (mSelGlobalChannel == obj) {
                BatteryAnalysisBean bean = mSelGlobalChannel.getBatteryAnalysisBean();
                // The battery counts as low only when every level of the bean is present and
                // getLow() is neither 0 nor -1. For example, 1 shows the dialog, while 0, -1 or a
                // missing part starts the update.
                boolean isLowPower = bean != null && bean.getData() != null && bean.getData().getBattery() != null
                        && bean.getData().getBattery().getLow() != 0
                        && bean.getData().getBattery().getLow() != -1;

                if (isLowPower) {
                    mDescriptionProgressBar.hideImmediately();
                    // The dialog's OK only closes it; the update is not sent, so the user must
                    // press the button again.
                    mLowPowerDialog = new BCDialogBuilder(getContext())
                            .setTitle(R.string.update_config_page_low_battery_upgrade_dialog_title)
                            .setMessage(R.string.update_config_page_low_battery_upgrade_dialog_message)
                            .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else {
                    // The update is sent through the device queue, as onlineUpgradeDevice does for
                    // devices without a battery.
                    mSelGlobalDevice.post(new Runnable() {
                        @Override
                        public void run() {
                            onlineUpdateProcess(BC_CMD_E.E_BC_CMD_ONLINE_UPDATE);
                        }
                    });
                }
            }
        }

        @Override
        public void failCallback(Object obj, int msgWhat) {
            // Failure and timeout are handled as success, so the decision uses whatever battery
            // bean the channel holds; with no bean the battery does not count as low and the
            // update starts.
            successCallback(obj, msgWhat);
        }

        @Override
        public void timeoutCallback(Object obj, int msgWhat) {
            successCallback(obj, msgWhat);
        }
    };
}
