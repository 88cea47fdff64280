/*
 * Shows a device's auto-upgrade switch and a link to manual upgrade. On entering the page it opens
 * the current device, asks it for the auto-upgrade state and sets the toggle when the result
 * callback arrives. Flipping the toggle sends the new value to the device and flips the toggle
 * back if opening, sending or the callback fails. Device calls run through mSelDevice.post,
 * results come back through UIHandler callbacks keyed by command and device, and
 * removeCallbacksOnDestroy unregisters both callbacks.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.AutoUpgradeInfo;
import com.android.bc.util.Utility;

import java.io.File;

public class NasAutoUpgradeFragment extends TempBaseLoadingFragment {
    private RemoteItemLayout mAutoUpgradeItem;
    private RemoteItemLayout mManualUpgradeItem;
    /**
     * Mirrors the toggle; setIsSel changes it on the UI thread together with the toggle view.
     */
    private boolean mIsSel;
    /**
     * Set in callGetDataOnEnterPage; the click listeners and callbacks read it from there.
     */
    private Device mSelDevice;

    /**
     * Each is created once on first use and registered again for every request.
     */
    private ICallbackDelegate mGetCallback;
    private ICallbackDelegate mSetAutoUpdateCallback;

    @Override
    protected boolean onFragmentHiddenChanged(boolean isHidden) {
        return false;
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.nas_auto_upgrade_layout;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews() {
        mAutoUpgradeItem = (RemoteItemLayout) getView().findViewById(R.id.auto_upgrade_item);
        mManualUpgradeItem = (RemoteItemLayout) getView().findViewById(R.id.manual_upgrade_item);

        // The toggle starts off until the device's state arrives.
        mAutoUpgradeItem.setCheckModeWithParams(Utility.getResString(R.string.update_config_page_auto_update_tip), false);
        mManualUpgradeItem.setHasSubModeWithParams(Utility.getResString(R.string.update_config_page_manual_update_tip), null);
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.update_config_page_titile;
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void setListener() {
        super.setListener();
        // The toggle is shown in its new state before the device confirms it; setAutoUpgrade
        // reverts it on failure.
        mAutoUpgradeItem.setOnToggleItemClickListener(new RemoteItemLayout.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                setIsSel(isToggleOnAfterClick);
                setAutoUpgrade();
            }
        });

        mManualUpgradeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewUpgradeFragment fragment = new NewUpgradeFragment();
                // The upgrade page is flagged URGENT only when the device has both an urgent file
                // path and a target version and the file exists; otherwise it gets no arguments.
                if (!TextUtils.isEmpty(mSelDevice.getUrgentUploadUpdateFilePath()) && !TextUtils.isEmpty(mSelDevice.urgentUpdateTargetVersion)){
                    String filePath = mSelDevice.getUrgentUploadUpdateFilePath();
                    File file = new File(filePath);
                    if (file.exists()){
                        Bundle bundle = new Bundle(); //for urgent
                        bundle.putBoolean("URGENT", true);
                        fragment.setArguments(bundle);
                    }
                }
                goToSubFragment(fragment);
            }
        });
    }

    /**
     * Shows the saving indicator, then on the device's thread opens the device and sends mIsSel;
     * the indicator is dismissed on success, while each failure shows an error and flips the
     * toggle back.
     */
    private void setAutoUpgrade() {
        getProgressBar().show(R.string.common_setting_info);

        mSelDevice.post(new Runnable() {
            @Override
            public void run() {
                BC_CMD_E e = BC_CMD_E.E_BC_CMD_SET_AUTO_UPDATE;

                mSelDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed open shows the login-failed title instead of the generic
                        // failure.
                        if (!mSelDevice.openDevice()) {
                            showFailed(R.string.common_login_failed_dialog_title);
                            // Reverts the optimistic change: if the user switched on, mIsSel is
                            // true and this sets it and the toggle back to false.
                            setIsSel(mIsSel ? false : true);
                        } else {

                            int ret = mSelDevice.remoteSetAutoUpdateStateJni(mIsSel);

                            // A failure flagged here is handled at once; any other return waits
                            // for the callback registered below.
                            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                                showFailed();
                                setIsSel(mIsSel ? false : true);
                            } else {
                                if (mSetAutoUpdateCallback == null) {
                                    mSetAutoUpdateCallback = new ICallbackDelegate() {

                                        @Override
                                        public void successCallback(Object o, int ret) {

                                            // Responses for another device are ignored, so only
                                            // this page's request dismisses the indicator or
                                            // reverts the toggle.
                                            if (o == mSelDevice) {
                                                getProgressBar().dismiss();
                                            }
                                        }

                                        @Override
                                        public void failCallback(Object o, int ret) {

                                            if (o == mSelDevice) {
                                                showFailed();
                                                setIsSel(!mIsSel);
                                            }
                                        }

                                        @Override
                                        public void timeoutCallback(Object o, int ret) {

                                            if (o == mSelDevice) {
                                                showFailed();
                                                setIsSel(!mIsSel);
                                            }
                                        }
                                    };
                                }

                                UIHandler.getInstance().addCallback(e, mSelDevice, mSetAutoUpdateCallback);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // loading
        setLoadMode(0);

        // The device open is asynchronous, and the state request is posted only after it succeeds.
        mSelDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                mSelDevice.post(new Runnable() {
                    @Override
                    public void run() {

                        int ret = mSelDevice.remoteGetAutoUpdateStateJni();

                        // A failure flagged here goes to onGetError on the UI thread without
                        // waiting for a callback.
                        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    onGetError();
                                }
                            });

                        } else {
                            if (mGetCallback == null) {
                                mGetCallback = new ICallbackDelegate() {

                                    @Override
                                    public void successCallback(Object o, int ret) {

                                        // content
                                        setLoadMode(1);

                                        // Both the remote manager and its auto-upgrade info are
                                        // checked, so the toggle keeps its current state when
                                        // either is missing.
                                        if (mSelDevice.getDeviceRemoteManager() != null && mSelDevice.getDeviceRemoteManager().getAutoUpgradeInfo() != null) {

                                            AutoUpgradeInfo autoUpdate = mSelDevice.getDeviceRemoteManager().getAutoUpgradeInfo();

                                            setIsSel(autoUpdate.getIsAutoUpgrade());
                                        }
                                    }

                                    @Override
                                    public void failCallback(Object o, int ret) {

                                        // Only a failure or timeout for this page's device counts
                                        // as a load error.
                                        if (mSelDevice == o) onGetError();
                                    }

                                    @Override
                                    public void timeoutCallback(Object o, int ret) {

                                        if (mSelDevice == o) onGetError();
                                    }
                                };
                            }

                            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_AUTO_UPDATE, mSelDevice, mGetCallback);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                onGetError();
            }

            @Override
            public void onWrongPassword() {
                onGetError();
            }
        });
    }

    /**
     * Both the field and the view are written inside one UI-thread runnable, so they change
     * together.
     */
    private void setIsSel(boolean isSel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mIsSel = isSel;
                mAutoUpgradeItem.setIsToggleOn(mIsSel);
            }
        });
    }

    private void onGetError() {
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Unregisters from every device, since each request registered the same callback again.
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_GET_AUTO_UPDATE, mGetCallback);

        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_SET_AUTO_UPDATE, mSetAutoUpdateCallback);
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }
}
