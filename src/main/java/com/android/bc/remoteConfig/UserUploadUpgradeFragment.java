/*
 * Runs a firmware upgrade whose package URL and target version arrive in the fragment arguments,
 * saving the package in the app's temp directory under the last path segment of that URL. The
 * firmware version read in initData is the baseline, and the upgrade counts as successful only
 * once the device is open again and reports a different version. After the upload succeeds, the
 * activity's upgrade-failed dialog is turned off, and onDestroy turns it back on.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;

import com.android.bc.BaseActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

/**
 * UpgradeFragment user call it to upgrade device.
 */
public class UserUploadUpgradeFragment extends UploadUpgradeFragment {
    public static final String DOWNLOAD_PKG_URL_KEY = "DOWNLOAD_PKG_URL";
    public static final String TARGET_VER_KEY = "TARGET_VER";
    private String oldVer = "";
    private String newVer = "";
    private int requestTime = 0;

    @Override
    protected void initData() {
        super.initData();
        // Baseline version for isDeviceUpgradeSuccess, so it has to be read before the device
        // restarts with new firmware.
        oldVer = mSelGlobalDevice.getFirmwareVer();
    }

    @Override
    protected String getUrlToDownload(Device device) {
        String value = "";
        Bundle bd = getArguments();
        if(bd != null) {
            value = bd.getString(DOWNLOAD_PKG_URL_KEY, "");
            // Reading the URL also records the target version as a side effect, each time this
            // method is called.
            newVer = bd.getString(TARGET_VER_KEY, "");
        }
        return value;
    }

    @Override
    protected String getFileDir(Device selGlobalDevice) {
        return GlobalApplication.getInstance().getTempPath();
    }

    @Override
    protected String getFileNameOnly(Device selGlobalDevice) {
        String url = getUrlToDownload(selGlobalDevice);
        // The name is whatever follows the last slash, e.g. "a/b/fw.pak" gives "fw.pak"; a URL
        // with no slash stays whole, and an empty URL gives "".
        String fileNameOnly = url.substring(url.lastIndexOf("/") + 1);
        return fileNameOnly;
    }

    @Override
    protected boolean isDeviceUpgradeSuccess(Device mSelGlobalDevice) {
        // An open device that still reports the old version does not count as upgraded.
        return mSelGlobalDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED
                && !oldVer.equals(mSelGlobalDevice.getFirmwareVer());
    }

    @Override
    protected void updateDataOnUploadSuccess(Device selGlobalDevice) {
        // Stays off until onDestroy sets it back to true.
        setIsAllowShowUpgradeFailedDialog(false);
    }

    @Override
    protected void onTaskFinish(boolean isUpdate) {
        if(isUpdate) {
            backToLastFragment();
        } else {
            // With no update, the whole activity is closed instead of popping one fragment.
            getActivity().finish();
        }
    }

    @Override
    protected void onExitPage(Device selGlobalDevice) {
        // Two pops leave both this page and the page beneath it.
        backToLastFragment();
        backToLastFragment();
    }

    @Override
    protected int getTitleTextRes() {
        return 0;
    }

    private void setIsAllowShowUpgradeFailedDialog(boolean showIt){
        if(getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).setAllowShowUpgradeFailed(showIt);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setIsAllowShowUpgradeFailedDialog(true);
    }

}
