/*
 * Supplies the cloud-upgrade specifics to the shared upload flow of UploadUpgradeFragment. The
 * firmware URL is stored on the device, the package goes to the app's temp directory and is named
 * after the URL's last path segment. After upload success it clears the stored URL, saves the
 * device and turns off the activity's upgrade-failed dialog until the fragment is destroyed.
 */
package com.android.bc.remoteConfig;

import com.android.bc.BaseActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

/**
 * 上传升级包到设备的容器界面（for cloud）
 */
public class UploadUpgradeForCloudFragment extends UploadUpgradeFragment {
    @Override
    protected String getUrlToDownload(Device mSelGlobalDevice) {
        return mSelGlobalDevice.getSupportCloudNewFirmwareUrl();
    }

    @Override
    protected String getFileDir(Device mSelGlobalDevice) {
        return GlobalApplication.getInstance().getTempPath();
    }

    @Override
    protected String getFileNameOnly(Device mSelGlobalDevice) {
        String fileNameWithSuffix = mSelGlobalDevice.getSupportCloudNewFirmwareUrl();
        // Takes the text after the last slash, e.g. "a/fw/v2.pak" gives "v2.pak"; with no slash
        // lastIndexOf returns -1, so the whole URL is used.
        return fileNameWithSuffix.substring(fileNameWithSuffix.lastIndexOf("/") + 1);
    }

    @Override
    protected boolean isDeviceUpgradeSuccess(Device mSelGlobalDevice) {
        // The upgrade counts as done only once the device has reopened successfully and also
        // reports cloud support.
        return mSelGlobalDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED && mSelGlobalDevice.getIsSupportCloud();
    }

    @Override
    protected void updateDataOnUploadSuccess(Device mSelGlobalDevice) {
        // The URL is cleared and the device written to the database, so the stored device no
        // longer holds the firmware link that was just uploaded.
        mSelGlobalDevice.setSupportCloudNewFirmwareUrl("");
        GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
        setIsAllowShowUpgradeFailedDialog(false);
    }

    @Override
    protected void onTaskFinish(boolean finish) {
        // The finish flag is ignored, so both outcomes close the hosting activity.
        onExitPage(null);
    }

    @Override
    protected void onExitPage(Device mSelGlobalDevice) {
        getActivity().finish();
    }

    @Override
    protected void findContainerChildViews() {
        super.findContainerChildViews();
    }

    @Override
    public void onDestroy() {
        // Turns the activity's upgrade-failed dialog back on after it was switched off on upload
        // success.
        setIsAllowShowUpgradeFailedDialog(true);
        super.onDestroy();
    }

    @Override
    protected int getTitleTextRes() {
        return 0;
    }

    private void setIsAllowShowUpgradeFailedDialog(boolean isAllow) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setAllowShowUpgradeFailed(isAllow);
        }
    }
}
