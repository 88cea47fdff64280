/*
 * Reads and changes FTP settings of the device that is current in GlobalAppManager when the model
 * is built. It can read whether FTP is enabled, switch it, and run a test. Each async call follows
 * the same steps: it unregisters the previous delegate from UIHandler, builds a fresh
 * ICallbackDelegate that passes success, failure and timeout codes to the caller's M2PCallback,
 * then queues a Device.DeviceCommand through postAsync tagged with a BC_CMD_E value. The getters
 * read state already held on the device and send nothing. Call removeAllCallback when the screen
 * is done so no stored delegate fires into a callback that is no longer in use.
 */
package com.android.bc.remoteConfig.Model;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.RemoteNewFtpHomeContract;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

public class RemoteNewNvrFtpHomeModel implements RemoteNewFtpHomeContract.Model {
    private static final String TAG = "RemoteNewNvrFtpHomeModel";
    private Device mDevice;
    private Channel mChannel;

    /**
     * Delegates live in fields so a repeated request, or removeAllCallback, can unregister the
     * exact instance that was posted.
     */
    private ICallbackDelegate mGetFtpEnableInfoCallback;
    private ICallbackDelegate mSetFtpEnableCallback;
    private ICallbackDelegate mTestCallback;

    /**
     * The device and channel are taken once here; with a null device every async method does
     * nothing and every getter returns false.
     */
    public RemoteNewNvrFtpHomeModel() {
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    @Override
    public boolean getIsSupportTest() {
        boolean bSupportTest = false;
        // Any exception, including a null device or a null FTP config bean, is caught and the
        // default false is returned.
        try {
            bSupportTest = mDevice.getFtpConfigBean().bSupportTest;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bSupportTest;
    }

    @Override
    public void testConfig(final M2PCallback<Integer> m2PCallback) {
        if (mDevice != null) {
            // Drops the delegate from an earlier test so an old reply cannot also reach this
            // caller.
            UIHandler.getInstance().removeCallbackToAll(mTestCallback);
            mTestCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object o, int i) {
                    if (m2PCallback != null) {
                        m2PCallback.onSuccess(i);
                    }
                }

                @Override
                public void failCallback(Object o, int i) {
                    if (m2PCallback != null) {
                        m2PCallback.onFailed(i);
                    }
                }

                @Override
                public void timeoutCallback(Object o, int i) {
                    if (m2PCallback != null) {
                        m2PCallback.onTimeout(i);
                    }
                }
            };
            // Two paths reach the caller: onFail with the error code postAsync supplies, and the
            // delegate with the code from the reply to E_BC_CMD_FTP_TEST.
            mDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return mDevice.testFtpConfig();
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E device_state_e, int err) {
                    if (m2PCallback != null) {
                        m2PCallback.onFailed(err);
                    }
                }
            }, BC_CMD_E.E_BC_CMD_FTP_TEST, mTestCallback);
        }
    }

    @Override
    public void removeAllCallback() {
        UIHandler.getInstance().removeCallbackToAll(mTestCallback);
        UIHandler.getInstance().removeCallbackToAll(mGetFtpEnableInfoCallback);
        UIHandler.getInstance().removeCallbackToAll(mSetFtpEnableCallback);
    }

    @Override
    public void getData(final M2PCallback<Integer> m2PCallback) {
        if (mDevice != null) {
            // Without enable support no request is sent and onSuccess(0) fires at once, so the
            // caller goes on as if the load had finished.
            if (mDevice.isSupportFtpEnable()) {
                UIHandler.getInstance().removeCallbackToAll(mGetFtpEnableInfoCallback);
                mGetFtpEnableInfoCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object o, int i) {
                        Log.d(TAG, "successCallback: remoteGetFtpEnableInfo");
                        if (m2PCallback != null) {
                            m2PCallback.onSuccess(i);
                        }
                    }

                    @Override
                    public void failCallback(Object o, int i) {
                        Log.d(TAG, "failCallback: remoteGetFtpEnableInfo");
                        if (m2PCallback != null) {
                            m2PCallback.onFailed(i);
                        }
                    }

                    @Override
                    public void timeoutCallback(Object o, int i) {
                        Log.d(TAG, "timeoutCallback: remoteGetFtpEnableInfo");
                        if (m2PCallback != null) {
                            m2PCallback.onTimeout(i);
                        }
                    }
                };
                mDevice.postAsync(new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        // The return value of getFtpConfig is ignored; only the enable-info call's
                        // return code goes back to postAsync.
                        mDevice.getFtpConfig();
                        return mDevice.remoteGetFtpEnableInfo();
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E device_state_e, int err) {
                        Log.d(TAG, "onFail: remoteGetFtpEnableInfo");
                        if (m2PCallback != null) {
                            m2PCallback.onFailed(err);
                        }
                    }
                }, BC_CMD_E.E_BC_CMD_GET_FTP_ENABLE, mGetFtpEnableInfoCallback);
            } else {
                m2PCallback.onSuccess(0);
            }
        }
    }

    @Override
    public boolean getFtpEnable() {
        // Reads the flag held on the device without sending any request.
        return null == mDevice ? false : mDevice.isFtpEnable();
    }

    @Override
    public boolean getIsSupportFtpEnable() {
        return null == mDevice ? false : mDevice.isSupportFtpEnable();
    }

    @Override
    public void setFtpEnable(final boolean isChecked, final M2PCallback<Integer> m2PCallback) {
        if (mDevice != null) {
            UIHandler.getInstance().removeCallbackToAll(mSetFtpEnableCallback);
            mSetFtpEnableCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object o, int i) {
                    // The local flag changes only after a successful reply, so after a failure or
                    // timeout getFtpEnable still returns the previous value.
                    mDevice.setIsFtpEnable(isChecked);
                    if (m2PCallback != null) {
                        m2PCallback.onSuccess(i);
                    }
                }

                @Override
                public void failCallback(Object o, int i) {
                    if (m2PCallback != null) {
                        m2PCallback.onFailed(i);
                    }
                }

                @Override
                public void timeoutCallback(Object o, int i) {
                    if (m2PCallback != null) {
                        m2PCallback.onTimeout(i);
                    }
                }
            };
            mDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    // The requested value is sent as is; the delegate above applies it locally
                    // once the device confirms it.
                    return mDevice.remoteSetFtpEnableJni(isChecked);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E device_state_e, int err) {
                    if (m2PCallback != null) {
                        m2PCallback.onFailed(err);
                    }
                }
            }, BC_CMD_E.E_BC_CMD_SET_FTP_ENABLE, mSetFtpEnableCallback);
        }
    }
}
