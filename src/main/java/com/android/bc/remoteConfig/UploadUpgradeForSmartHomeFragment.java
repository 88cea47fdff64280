/*
 * Drives a smart-home firmware upgrade through the shared upload flow of UploadUpgradeFragment,
 * taking the device, package URL and target version from the fragment arguments. The firmware
 * version read at view setup is kept as the old version. After upload success the device is saved
 * and success is reported to a server with both versions, retrying on failure. A listener for the
 * upgrade-failed-after-download command is then registered on UIHandler. onDestroy removes it and
 * turns the activity's upgrade-failed dialog back on.
 */
package com.android.bc.remoteConfig;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.CommonRespondBean;
import com.android.bc.URLRequest.EmergencyUpdateBoard.ReportSmartUpgradeSuccessRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.WebViewActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.BaseCallbackDelegateBundle;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.Calendar;

/**
 * 上传升级包到设备的容器界面（for smart home）
 */
public class UploadUpgradeForSmartHomeFragment extends UploadUpgradeFragment {
    public static final String DOWNLOAD_PKG_URL_KEY  = "DOWNLOAD_PKG_URL";
    public static final String TARGET_VER_KEY  = "TARGET_VER";
    /**
     * Created on the first upload success and reused, so each registration adds the same object
     * that onDestroy removes.
     */
    private BaseCallbackDelegateBundle mNotifyUpgradeFailedCallback;//升级失败的回调
    private String oldVer = "";//升级前的版本
    private String newVer = "";//目标升级版本
    /**
     * Counts report requests sent so far; reportToServer uses it to bound retries.
     */
    private int requestTime = 0;

    @Override
    protected void findContainerChildViews() {
        super.findContainerChildViews();

        if (getArguments() != null) {//get current using device
            // Replaces the device with the one passed in the arguments; its firmware version is
            // read here, before any upgrade, to serve as the old version in the report.
            mSelGlobalDevice = getArguments().getParcelable("DEVICE_OBJ");
            //获取当前的版本信息
            if(mSelGlobalDevice != null){
                oldVer = mSelGlobalDevice.getFirmwareVer();
            }
        }
    }

    @Override
    protected String getUrlToDownload(Device mSelGlobalDevice) {
        String downloadPkgUrl = "";
        if(getArguments() != null){
            downloadPkgUrl = getArguments().getString(DOWNLOAD_PKG_URL_KEY,"");
            // newVer is set only here, as a side effect, so the server report carries the target
            // version read by the latest call; getFileNameOnly also calls this method.
            newVer = getArguments().getString(TARGET_VER_KEY,"");//获取目标升级版本
            Log.d(getClass().getName(),"fortest (getUrlToDownload) --- " + newVer + "; " + downloadPkgUrl);
        }

        return downloadPkgUrl;
    }

    @Override
    protected String getFileDir(Device mSelGlobalDevice) {
        //文件下载临时存放的目录
        return GlobalApplication.getInstance().getTempPath();
    }

    @Override
    protected String getFileNameOnly(Device mSelGlobalDevice) {
        String fileNameWithSuffix = getUrlToDownload(mSelGlobalDevice);
        // Uses the same last-segment rule, so "x/y/pkg.bin" gives "pkg.bin" and an empty URL gives
        // an empty name.
        return fileNameWithSuffix.substring(fileNameWithSuffix.lastIndexOf("/") + 1);
    }

    @Override
    protected boolean isDeviceUpgradeSuccess(Device mSelGlobalDevice) {
        // Success requires the device to reopen and to report smart-home support.
        boolean isSuccess = mSelGlobalDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED &&
                mSelGlobalDevice.getIsSupportSmartHome();
        Log.d(getClass().getName(),"fortest (isDeviceUpgradeSuccess) --- isSuccess =" + isSuccess);
        return isSuccess;
    }

    @Override
    protected void updateDataOnUploadSuccess(Device mSelGlobalDevice) {
        // The activity's own upgrade-failed dialog is turned off while this page handles that
        // command itself.
        setIsAllowShowUpgradeFailedDialog(false);
        GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);

        //上报服务器
        reportToServer(mSelGlobalDevice);

        if (mNotifyUpgradeFailedCallback == null) {
            mNotifyUpgradeFailedCallback = new BaseCallbackDelegateBundle() {
                @Override
                public void timeoutCallback(Object callbackObj, int paramInt, Bundle bundle) {

                }

                @Override
                public void successCallback(Object callbackObj, int paramInt, Bundle bundle) {
                    // When the command succeeds for a Device, the page switches to its failed
                    // state and the status text gets a link that opens a help page in
                    // WebViewActivity.
                    if (callbackObj instanceof Device) {
                        onUpgradeFailed();

                        String linkStr = Utility.getResString(R.string.update_config_page_upgrade_failed_detail);
                        String qrFailedStateString = String.format(Utility.getResString(R.string.update_config_page_upgrade_failed_check_detail),
                                linkStr);
                        Utility.buildLinkTextView(mStateTv, qrFailedStateString, linkStr, R.color.common_blue_text, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("WebViewActivity_URL_KEY",
                                        "https://support.vendor.example/hc/en-us/articles/360024986193");
                                intent.putExtra("WebViewActivity_TITLE_KEY", Utility.getResString(R.string.common_view_help));
                                startActivity(intent);
                            }
                        });

                    }
                }

                @Override
                public void failCallback(Object callbackObj, int paramInt, Bundle bundle) {
                    //Assert result type here
                    Device device = (Device) callbackObj;

                    // This path shows a dialog stating that the upgrade succeeded, with the
                    // device's name filled into the message.
                    String alertStr = String.format(Utility.getResString(R.string.common_view_upgrade_succeed_with_obj),
                            device.getDeviceName());

                    BCDialogBuilder dialogBuilder = new BCDialogBuilder(getContext());

                    dialogBuilder.setTitle(alertStr)
                            .show();
                }
            };
        }
        // Registered again on every upload success; onDestroy is where it is removed.
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.UPGRADE_FAILED_AFTER_DEVICE_DOWNLOAD_SUCCEED, mNotifyUpgradeFailedCallback);
    }

    @Override
    protected void onTaskFinish(boolean finish) {
        // true leaves through onExitPage, which goes back to the previous fragment; false returns
        // to the bottom fragment.
        if (finish) {
            //退出升级上传界面
            onExitPage(null);
        } else {
            backToBottomFragment();
        }
    }

    //向服务器请求上报升级成功
    private void reportToServer(Device device){
        // The report carries the device uid, old and new versions, the current time in
        // milliseconds, a success flag and the "smarthome" type.
        ReportSmartUpgradeSuccessRequest reportSmartUpgradeSuccessRequest =
                new ReportSmartUpgradeSuccessRequest(
                device.getDeviceUid(),
                oldVer,
                newVer,
                Calendar.getInstance().getTimeInMillis(),
                true,
                "smarthome",
                new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String s) {
                        Gson gson = new Gson();
                        CommonRespondBean commonRespondBean = gson.fromJson(s, CommonRespondBean.class);

                        // Only a status with code 0 counts as success; any other response is
                        // handled as a rejection with code -1, so it takes the retry path.
                        if(commonRespondBean.getStatus() != null && commonRespondBean.getStatus().getCode() == 0){
                            Log.d(getClass().getName(),"fortest (onConfirm) --- success");
                        }else {
                            onReject(-1,"failed");
                        }

                        Log.d(getClass().getName(),"fortest (onConfirm) --- s = " + s);
                    }

                    @Override
                    public void onReject(int code, String msg) {
                        Log.d(getClass().getName(),"fortest (onReject) --- " + code + msg);
                        // requestTime is incremented before each send, so starting from zero the
                        // first send makes it 1. Failures at 1 and 2 resend, and a failure at 3
                        // stops, giving at most three requests.
                        if(requestTime <=2){
                            reportToServer(device);
                        }
                    }
                }
        );

        requestTime++;

        reportSmartUpgradeSuccessRequest.sendRequestAsync();

    }

    @Override
    protected void onExitPage(Device mSelGlobalDevice) {
        backToLastFragment();
    }

    @Override
    public void onDestroy() {
        // Undoes the dialog suppression set on upload success and unregisters the listener so
        // UIHandler no longer calls it.
        setIsAllowShowUpgradeFailedDialog(true);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.UPGRADE_FAILED_AFTER_DEVICE_DOWNLOAD_SUCCEED, mNotifyUpgradeFailedCallback);
        super.onDestroy();
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.common_view_upgrade_button;
    }

    private void setIsAllowShowUpgradeFailedDialog(boolean isAllow) {
        // Only a BaseActivity host carries this flag; any other host is left unchanged.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setAllowShowUpgradeFailed(isAllow);
        }
    }

}
