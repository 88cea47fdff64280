/*
 * Reports, for devices on the user's storage plan, whether each one has an SD card.
 * collectInformation runs only for a logged-in account with account data. It marks a shared
 * setting as collected, fetches the bound device list and then the user storage plan. For each
 * plan device that matches an associated bound device known locally, it calls
 * getDeviceSdOrHddInfo. That method opens the device, asks for its disk list and, in the matching
 * callback, reports one statistics event per IPC device, depending on whether any disk was listed.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.Log;

import com.android.bc.account.AccountManager;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Collect user device is has sd card or not information
 */
public class RemoteCollectSdCardAndCloudRelationshipHelper extends ReportEventHelper {
    private final static String TAG = "RemoteCollectSdCardAndCloudRelationshipHelper";

    private Context mContext;
    public RemoteCollectSdCardAndCloudRelationshipHelper(Context context){
        super(context);
        this.mContext = context;
    }

    public void collectInformation(){
        try {
            if (AccountManager.getInstance().isLogin() && AccountManager.getInstance().getIsHasAccountData()) {

                // The flag is written before any request is sent, so it is set even when the later
                // queries fail.
                Utility.setShareFileData(mContext,"SHARE_FILE_KEY_IS_HAVE_COLLECTED_CLOUD_AND_SDCARD_RELATION_INFO",true);

                BindDeviceListManager mBindDeviceListManager = new BindDeviceListManager();
                mBindDeviceListManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
                    @Override
                    public void onSuccess(final List<UserDeviceListItemInfo> userDeviceList) {
                        // Created only after the bound device list arrives, because the loop in
                        // onConfirm matches plan devices against that list.
                        UserStoragePlanRequest mGetDevicesInformationRequest = new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
                            @Override
                            public void onConfirm(UserStoragePlanRequest.Bean bean) {
                                Log.d(TAG, "onConfirm: mGetDevicesInformationRequest");
                                // UIDs are compared ignoring case, and the bound device must be
                                // associated and found by getDeviceByUID. A UID listed twice in
                                // the plan is handled twice and can report twice.
                                for (String planDevice : bean.getDevices()) {
                                    for (UserDeviceListItemInfo deviceDetail : userDeviceList) {
                                        if (deviceDetail.uid != null && deviceDetail.uid.equalsIgnoreCase(planDevice) && deviceDetail.getIsAssociated()) {
                                            Device device;
                                            device = GlobalAppManager.getInstance().getDeviceByUID(deviceDetail.uid);
                                            if (device != null) {
                                                Log.d(TAG, "onConfirm: getDevice = " + device.getDeviceName());

                                                getDeviceSdOrHddInfo(device);

                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onReject(int code, String msg) {

                            }
                        });
                        mGetDevicesInformationRequest.cancelTask();
                        mGetDevicesInformationRequest.sendRequestAsync();
                    }

                    @Override
                    public void onFailed(int code, String msg) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getDeviceSdOrHddInfo(final Device device){
        // Devices without SD card support are skipped and report nothing.
        if (device.getIsSupportSDCard()){
            Log.d(TAG, "getDeviceSdOrHddInfo: ");
            // The disk query runs only after a successful open. onError and onWrongPassword only
            // log.
            device.openDeviceAsync(new Device.OpenResultCallback() {
                @Override
                public void onSuccess() {
                    device.post(new Runnable() {
                        @Override
                        public void run() {
                            int ret = device.remoteGetHddJni();
                            // When the call reports a failure for which no callback will follow,
                            // no callback is registered and nothing is reported.
                            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                                Log.d(TAG, "run: getHddData " + "isFailedNoCallback" + " device = " + device.getDeviceName());
                            } else {
                                // The callback is keyed by command and device, so it answers only
                                // this device's HDD query.
                                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_HDD_CFG, device, new ICallbackDelegate() {
                                    @Override
                                    public void successCallback(Object callbackObj, int ret) {
                                        Log.d(TAG, "successCallback: getHddData " + device.getDeviceName());
                                        // A null disk list reports nothing, and non-IPC devices
                                        // also report nothing.
                                        if (device.getHDDList() != null) {
                                            ArrayList<HDDInfo> hdds = device.getHDDList();
                                            if (device.getIsIPCDevice()) {
                                                // An IPC device with one or more disks counts as
                                                // having an SD card, and an empty list counts as
                                                // without one.
                                                if (hdds.size() > 0) {
                                                    reportEvent("FunctionAccurateStatistics",
                                                            "cloudDeviceWithSDCard");
                                                } else {
                                                    reportEvent("FunctionAccurateStatistics",
                                                            "cloudDeviceWithOutSdCard");
                                                }
                                            }

                                        }
                                    }

                                    @Override
                                    public void failCallback(Object callbackObj, int ret) {
                                        Log.d(TAG, "failCallback: getHddData " + device.getDeviceName());
                                    }

                                    @Override
                                    public void timeoutCallback(Object callbackObj, int ret) {
                                        Log.d(TAG, "timeoutCallback: getHddData " + device.getDeviceName());
                                    }
                                });
                            }
                        }
                    });

                }

                @Override
                public void onError(int reason) {
                    Log.d(TAG, "open device onError: " + device.getDeviceName());
                }

                @Override
                public void onWrongPassword() {
                    Log.d(TAG, "open device wrong password: " + device.getDeviceName());
                }
            });
        }
    }

    private void getHddInfo(){

    }

}
