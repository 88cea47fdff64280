/*
 * Adapts the upload-upgrade flow to a base station's firmware: the URL comes from
 * getSupportBaseNewFirmwareUrl and the file goes to the app's temp directory. The upgrade counts
 * as done once the device is open and supports NAS bind. After upload it clears the URL and blocks
 * the activity's upgrade-failed dialog until onDestroy allows it again. Finishing or leaving
 * returns one fragment back.
 */
package com.android.bc.remoteConfig;

import com.android.bc.BaseActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

public class UploadUpgradeForBaseFragment extends UploadUpgradeFragment
{
    @Override
    protected String getUrlToDownload(Device mSelGlobalDevice)
    {
        return mSelGlobalDevice.getSupportBaseNewFirmwareUrl();
    }

    @Override
    protected String getFileDir(Device mSelGlobalDevice)
    {
        return GlobalApplication.getInstance().getTempPath();
    }

    @Override
    protected String getFileNameOnly(Device mSelGlobalDevice)
    {
        String url = mSelGlobalDevice.getSupportBaseNewFirmwareUrl();
        // Takes the text after the last "/", e.g. "a/b/fw.bin" gives "fw.bin"; with no "/" the
        // whole URL is used.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        return fileName;
    }

    @Override
    protected boolean isDeviceUpgradeSuccess(Device mSelGlobalDevice)
    {
        return (mSelGlobalDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) &&
               (mSelGlobalDevice.isSupportNasBind());
    }

    @Override
    protected void updateDataOnUploadSuccess(Device mSelGlobalDevice)
    {
        mSelGlobalDevice.setSupportBaseNewFirmwareUrl("");
        setIsAllowShowUpgradeFailedDialog(false);
    }

    @Override
    protected void findContainerChildViews()
    {
        super.findContainerChildViews();
    }

    @Override
    protected void onTaskFinish(boolean success)
    {
        onExitPage(null);
    }

    @Override
    protected void onExitPage(Device mSelGlobalDevice)
    {
        backToLastFragment();
    }

    @Override
    public void onDestroy()
    {
        setIsAllowShowUpgradeFailedDialog(true);
        super.onDestroy();
    }

    @Override
    protected int getTitleTextRes()
    {
        // Returns 0 as the title resource.
        return 0;
    }

    /**
     * Sets whether the activity may show the upgrade failed dialog.
     *
     * @param isAllow true to allow, false to suppress
     */
    private void setIsAllowShowUpgradeFailedDialog(boolean isAllow)
    {
        // Has no effect unless the host activity is a BaseActivity.
        if (getActivity() instanceof BaseActivity)
        {
            ((BaseActivity) getActivity()).setAllowShowUpgradeFailed(isAllow);
        }
    }
}
