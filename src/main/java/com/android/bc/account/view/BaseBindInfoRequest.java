/*
 * Fetches a device's base bind info and reduces the outcome to a success or failure call on
 * delegate. remoteGetBindInfo opens the device asynchronously. It then posts the
 * remoteGetBaseBindInfo request through the device and, unless that send fails at once, registers
 * bindInfoCallbackDelegate with UIHandler for the get-bind-info command. The registered callback
 * turns success into onGetBaseBindInfoSuccess and both failure and timeout into
 * onGetBaseBindInfoFailed; the received object is not passed on. delegate must be set before
 * remoteGetBindInfo runs, because every path except a null device calls it. removeCallBack
 * unregisters the callback from UIHandler.
 */
package com.android.bc.account.view;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

public class BaseBindInfoRequest {
    public interface BaseBindInfoRequestDelegate {
        void onGetBaseBindInfoSuccess();

        void onGetBaseBindInfoFailed();
    }

    public BaseBindInfoRequestDelegate delegate;
    private BaseBindInfoList baseBindInfo;
    private ICallbackDelegate bindInfoCallbackDelegate;
    private Device mSelDevice;

    /**
     * Builds the UIHandler callback here, so the same instance is later registered and removed.
     */
    public BaseBindInfoRequest(Device mSelDevice) {

        this.mSelDevice = mSelDevice;

        if (bindInfoCallbackDelegate == null) {
            bindInfoCallbackDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int requestType) {
                    Log.d(getClass().toString(), "BaseBindInfoRequest successCallback: ");
                    delegate.onGetBaseBindInfoSuccess();

                }

                @Override
                public void failCallback(Object callbackObj, int errorCode) {
                    Log.d(getClass().toString(), "BaseBindInfoRequest failCallback: ");
                    delegate.onGetBaseBindInfoFailed();
                }

                @Override
                public void timeoutCallback(Object callbackObj, int requestType) {
                    Log.d(getClass().toString(), "BaseBindInfoRequest timeoutCallback: ");
                    delegate.onGetBaseBindInfoFailed();
                }
            };
        }
    }

    public void remoteGetBindInfo() {
        // With no device, only a log line is written and delegate is never notified.
        if (mSelDevice == null) {
            Log.d(getClass().toString(), "mSelDevice is null: ");
        } else {
            // Supplies a remote manager before opening if the device has none.
            if (mSelDevice.getDeviceRemoteManager() == null) {
                mSelDevice.setDeviceRemoteManager(new DeviceRemoteManager());
            }
            mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
                @Override
                public void onSuccess() {
                    Log.d(getClass().toString(), "onSuccess: ");
                    mSelDevice.post(new Runnable() {
                        @Override
                        public void run() {
                            int rsp = mSelDevice.remoteGetBaseBindInfo();
                            Log.d(getClass().toString(), "send remoteGetBaseBindInfo ");
                            // When the send result says no callback will follow, failure is
                            // reported right away and nothing is registered.
                            if (BC_RSP_CODE.isFailedNoCallback(rsp)) {
                                delegate.onGetBaseBindInfoFailed();
                                Log.d(getClass().toString(), "send error remoteGetBaseBindInfo ");
                            } else {
                                // Registered only after a successful send, so the response for
                                // this command and device reaches the callback.
                                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, mSelDevice, bindInfoCallbackDelegate);

                            }
                        }
                    });

                }

                @Override
                public void onError(int i) {
                    Log.d(getClass().toString(), "onError: ");
                    delegate.onGetBaseBindInfoFailed();
                }

                @Override
                public void onWrongPassword() {
                    Log.d(getClass().toString(), "onWrongPassword: ");
                    delegate.onGetBaseBindInfoFailed();
                }
            });
        }
    }

    public void removeCallBack() {//移除回掉
        UIHandler.getInstance().removeCallback(mSelDevice, bindInfoCallbackDelegate);
    }
}
