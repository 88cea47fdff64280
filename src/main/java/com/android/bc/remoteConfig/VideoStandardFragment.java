/*
 * Lets the user switch a device's TV video standard between NTSC and PAL. On entry, the global
 * device's general system config is cloned onto the edit device, fetched from the device first if
 * none is cached, and the two rows are marked from the global device's value. Tapping the row that
 * already matches the edit copy just goes back. Otherwise NVR devices send the change straight
 * away, and every other type first confirms a warning dialog. setToBoard records the chosen value
 * and posts the set command on the edit device, and mCallback writes that value into the edit copy
 * and returns only when the device accepts it. A failure to post, a failure reply or a timeout
 * each stops the progress bar and shows a toast. Both callbacks are unregistered on destroy.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.util.Utility;

public class VideoStandardFragment extends BaseRemoteLoadFragment {
    private static final String TAG = "VideoStandardFragment";

    private RemoteItemLayout mNTSCItem;
    private RemoteItemLayout mPalItem;

    /**
     * The value in flight; it reaches the edit device's config only from mCallback's success path.
     */
    private BCSYSGeneral.BC_TVSYSTEM_E mSettingValue;

    /**
     * Kept so that removeCallbacksOnDestroy can unregister it; it stays null until
     * configVideoStandard has posted the fetch.
     */
    private ICallbackDelegate mGetCallback;

    /**
     * Registered with the edit device by setToBoard. On success it updates only the edit device's
     * copy, not the global device's config, and then leaves the page.
     */
    ICallbackDelegate mCallback = new ICallbackDelegate() {

        @Override
        public void successCallback(Object obj, int requestId) {
            mEditDevice.getDeviceRemoteManager().getSysGeneral().mVideStandard = mSettingValue;
            mBCNavigationBar.stopProgress();
            backToLastFragment();
        }

        @Override
        public void failCallback(Object obj, int errorId) {
            setFailed();
        }

        @Override
        public void timeoutCallback(Object obj, int requestId) {
            setFailed();
        }
    };

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.video_standard_layout;
    }

    @Override
    protected void findContainerChildViews(){
        mNTSCItem = (RemoteItemLayout) getView().findViewById(R.id.ntsc_item);
        mPalItem = (RemoteItemLayout) getView().findViewById(R.id.pal_item);

        mNTSCItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_TOP);
        mPalItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_BOTTOM);

        reportEvent("RemoteConfig    ", "enterVideoStandardPage");
    }

    @Override
    protected int getTitleTextRes(){
        return R.string.video_standard_page_title;
    }

    @Override
    protected void callGetDataOnEnterPage(){
        // Mode 1 is the value the fetch path sets after a successful load; -1 means failure and 0
        // is set while a request is pending.
        setLoadMode(1);

        if(mEditDevice == null || mSelGlobalDevice == null){
            Log.e(TAG, "(refreshDataAndItems) --- " +
                    "null == mEditDevice || null == mSelGlobalDevice");
            return;
        }

        BCSYSGeneral bcsysGeneral = mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral();
        if (bcsysGeneral == null) {
            Log.e(TAG, "(iniData) --- bcsysGeneral is null");
            // With no cached config, the fetch's success callback does the cloning and refreshing
            // that the else branch does here.
            configVideoStandard();
        }else{
            // The click handlers compare against this edit-device copy, not the global device's
            // object.
            mEditDevice.getDeviceRemoteManager()
                    .setSysGeneral((BCSYSGeneral) bcsysGeneral.clone());
            refreshDataAndItems();
        }
    }

    @Override
    protected void refreshDataAndItems(){
        if(mEditDevice == null || mSelGlobalDevice == null){
            Log.e(TAG, "(refreshDataAndItems) --- " +
                    "null == mEditDevice || null == mSelGlobalDevice");
            return;
        }

        // The rows reflect the global device's value, which is only non-null on the paths that
        // call this method.
        BCSYSGeneral bcsysGeneral = mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral();

        // A row is selected when its enum value equals the stored one; e.g. a stored PAL marks PAL
        // selected and NTSC unselected.
        mNTSCItem.setSelModeWithParams(BCSYSGeneral.getVideoStandardString(
                BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC.getValue()),
                (BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC.getValue() == bcsysGeneral.mVideStandard.getValue()));

        mPalItem.setSelModeWithParams(BCSYSGeneral.getVideoStandardString(
                BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_PAL.getValue()),
                (BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_PAL.getValue() == bcsysGeneral.mVideStandard.getValue()));
    }

    private void configVideoStandard(){
        setLoadMode(0);

        // The fetch goes through the global device; onFail covers a command that could not be
        // posted, and the callback covers the device's reply.
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.remoteGetSysGeneralCfgJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E errorState, int errorNumber) {
                setLoadMode(-1);
            }
        }, BC_CMD_E.E_BC_CMD_GET_SYS, mGetCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object obj, int requestId) {
                // Reads the config that the reply just filled on the global device and gives the
                // edit device a clone of it, as on a cached entry.
                BCSYSGeneral bcsysGeneral = mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral();
                mEditDevice.getDeviceRemoteManager().setSysGeneral((BCSYSGeneral) bcsysGeneral.clone());
                refreshDataAndItems();

                setLoadMode(1);
            }

            @Override
            public void failCallback(Object obj, int errorId) {
                setLoadMode(-1);
            }

            @Override
            public void timeoutCallback(Object obj, int requestId) {
                setLoadMode(-1);
            }
        });
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void setListener(){
        super.setListener();

        if(mEditDevice == null){
            Log.e(TAG, "(refreshDataAndItems) --- null == mEditDevice ");
            return;
        }

        mNTSCItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("RemoteConfig    ", "remoteStandardNTSC");
                // Choosing the current standard sends nothing and just returns to the previous
                // page.
                if(mEditDevice.getDeviceRemoteManager().getSysGeneral().mVideStandard
                        == BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC){
                    backToLastFragment();
                    return;
                }

                // NVR devices skip the confirmation; all other device types must accept the
                // warning before setToBoard runs.
                if (mSelGlobalDevice.getDeviceTypeFromSDK() == BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_NVR.getValue()) {
                    setToBoard(BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC);
                } else {
                    String message = Utility.getResString(R.string.video_standard_page_warning);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.config_views_no_available_devices_dialog_title);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setToBoard(BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC);
                        }
                    });
                    // Cancel only dismisses the dialog, so nothing is sent and the standard stays
                    // as it was.
                    builder.setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });
        // Same flow as the NTSC row, with PAL as the target value.
        mPalItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("RemoteConfig    ", "remoteStandardPAL");
                if(mEditDevice.getDeviceRemoteManager().getSysGeneral().mVideStandard
                        == BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_PAL){
                    backToLastFragment();
                    return;
                }

                if (mSelGlobalDevice.getDeviceTypeFromSDK() == BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_NVR.getValue()) {
                    setToBoard(BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_PAL);
                } else {
                    String message = Utility.getResString(R.string.video_standard_page_warning);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.config_views_no_available_devices_dialog_title);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setToBoard(BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_PAL);
                        }
                    });
                    builder.setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });
    }

    private void setToBoard(final BCSYSGeneral.BC_TVSYSTEM_E value){
        // Saved before sending because mCallback's success path writes this field, not the
        // argument.
        mSettingValue = value;

        mBCNavigationBar.showProgress();

        final BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_SET_SYS;

        // Posted on the edit device with the shared mCallback, which is why
        // removeCallbacksOnDestroy unregisters mCallback from mEditDevice.
        mEditDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mEditDevice.setStandard(value.getValue());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int errorNumber) {
                // A command that could not be posted gets the same handling as a failure reply or
                // a timeout.
                setFailed();
            }
        }, cmd, mCallback);
    }

    /**
     * Stops the progress started in setToBoard and stays on the page so the user can try again.
     */
    private void setFailed(){
        mBCNavigationBar.stopProgress();
        Utility.showToast(R.string.common_setting_info_failed);
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Unregisters the shared set callback from the edit device and the load callback from the
        // global device, so a late reply does not act on this fragment after destroy.
        UIHandler.getInstance().removeCallback(mEditDevice, mCallback);
        // Null when the config was cached and no fetch was ever posted.
        if (mGetCallback != null) {
            UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetCallback);
        }
    }
}
