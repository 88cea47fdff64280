/*
 * Runs a user action on a device only after checking the device's login state. Both
 * processOperation overloads read the device state first. On a password error they hand the
 * operation back through the delegate and open a relogin screen; otherwise they open the device
 * asynchronously and report the result through the caller's interface. The CallbackEvent overload
 * also checks admin permission, sends the command on the device after opening, and registers a
 * UIHandler callback whose success asks the delegate to refresh. All relogin navigation shares
 * mLastReloginTime, which suppresses bursts of relogin screens.
 */
package com.android.bc.deviceconfig;

import android.content.Context;
import android.os.Bundle;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.deviceList.Payload;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

/**
 * It handles basic situation after user click any view:
 *   * Login device automatically if device is not logged in.
 *   * Goto {@link ReLoginFragment} if the user name or password is wrong.
 */
public class OperationProcessor
{
    private static final String TAG = "OperationProcessor";

    private Context mContext;
    /**
     * Gets handed-back operations, relogin fragment navigation and refresh requests. It is never
     * replaced after construction, so every callback created here reports to the same delegate.
     */
    private ProcessDelegate mDelegate;

    /**
     * Time in milliseconds of the latest gotoReloginFragment call. It starts at 0, so the first
     * call is always far more than 200 ms past it and always navigates.
     */
    private long mLastReloginTime;

    /**
     * Implemented by the owner of this processor, which receives every outcome that needs
     * navigation or a redraw.
     */
    public interface ProcessDelegate
    {
        void sendBackUnhandledOperation(Operation operation);
        void gotoFragmentForDevice(BCFragment f, Device device);
        void notifyRefreshForDevice(Device device, Payload payload);
    }

    /**
     * The events returned to caller to do extra process if necessary.
     */
    public interface Event
    {
        void onLoginProcessing();

        void onLoginSuccess();

        void onLoginFail();

        void onRelogin();
    }

    /**
     * Supplies the command, its callback key and payload, and receives progress and result
     * notifications for the command path of processOperation.
     */
    public interface CallbackEvent
    {
        boolean needPermission();

        void onBeforeRelogin();

        // return the error code of sending command.
        int onSendCommand();

        void onProgressing();

        void onCommandSetSuccess();

        void onCommandSetFail();

        Payload getPayload();

        BC_CMD_E getCommand();

        Object getCallbackObject();
    }

    public OperationProcessor(Context context, ProcessDelegate delegate)
    {
        mContext = context;
        mDelegate = delegate;
    }

    /**
     * Login-only path. Here Event callbacks are the whole result; no command is sent.
     */
    public void processOperation(final Event event, final Operation operation)
    {
        final Device device = operation.getDevice();

        // An already opened device skips the async open, so onLoginSuccess fires synchronously on
        // the calling thread.
        if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)
        {
            event.onLoginSuccess();
        }
        else if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR)
        {
            // A stored password error is handled without trying to open the device. The operation
            // goes back unhandled before the relogin screen is requested.
            mDelegate.sendBackUnhandledOperation(operation);

            String wrongTip = device.isBatteryDevice() ? ReLoginFragment
                    .getPasswordWrongTip() :
                    ReLoginFragment.getPasswordUsernameWrongTip();
            gotoReloginFragment(device, wrongTip);
        }
        else
        {
            // Any other state, such as offline or not yet opened, reaches here. onLoginProcessing
            // fires before the async open so the caller can show progress first.
            event.onLoginProcessing();

            operation.getDevice().openDeviceAsync(new Device.OpenResultCallback()
            {
                @Override
                public void onSuccess()
                {
                    event.onLoginSuccess();
                }

                @Override
                public void onError(int errorCode)
                {
                    event.onLoginFail();
                }

                @Override
                public void onWrongPassword()
                {
                    // The async wrong-password case notifies the event, navigates, and only then
                    // hands the operation back. This is the reverse of the synchronous branch
                    // above.
                    event.onRelogin();

                    String wrongTip = device.isBatteryDevice() ? ReLoginFragment
                            .getPasswordWrongTip() :
                            ReLoginFragment.getPasswordUsernameWrongTip();
                    gotoReloginFragment(device, wrongTip);
                    mDelegate.sendBackUnhandledOperation(operation);
                }
            });
        }
    }


    /**
     * Command path. Unlike the Event overload, it opens the device asynchronously even when the
     * device state is already OPEN_SUCCEED.
     */
    public void processOperation(final CallbackEvent callbackEvent, final Operation operation)
    {
        final Device device = operation.getDevice();

        // Check if the password has been changed
        if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR)
        {
            callbackEvent.onBeforeRelogin();
            mDelegate.sendBackUnhandledOperation(operation);

            String wrongTip = device.isBatteryDevice() ? ReLoginFragment
                    .getPasswordWrongTip() :
                    ReLoginFragment.getPasswordUsernameWrongTip();
            gotoReloginFragment(device, wrongTip);
        }
        // For those operations which can only be manipulated by administrator
        // users
        else if (callbackEvent.needPermission() && !device.getHasAdminPermission())
        {
            // Without admin permission only a toast is shown. No CallbackEvent method is called,
            // so the caller gets no fail notification.
            Utility.showToast(R.string.common_no_admin_permission_message);
        }
        else
        {
            // onProgressing always comes before the open attempt, and exactly one of success, fail
            // or relogin follows later.
            callbackEvent.onProgressing();

            // Open device
            operation.getDevice().openDeviceAsync(new Device.OpenResultCallback()
            {
                @Override
                public void onSuccess()
                {
                    // Open succeeded, send the command on the device
                    operation.getDevice().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // First, send the SDK command.
                            int ret = callbackEvent.onSendCommand();
                            // A nonzero return from onSendCommand means the send itself failed. No
                            // UIHandler callback is registered then, so onCommandSetFail here is
                            // the only result.
                            if (ret != 0)
                            {
                                Utility.showToast(ReLoginFragment.getErrorTip());
                                callbackEvent.onCommandSetFail();
                            }
                            else
                            {
                                // Second, add a callback of this command.

                                UIHandler.getInstance().addCallback(
                                        callbackEvent.getCommand(),
                                        callbackEvent.getCallbackObject(),
                                        new ICallbackDelegate()
                                        {
                                            @Override
                                            public void successCallback(Object o, int i)
                                            {
                                                callbackEvent.onCommandSetSuccess();

                                                // The refresh runs only after the device confirms
                                                // the command, and it uses the payload the caller
                                                // supplied.
                                                mDelegate.notifyRefreshForDevice(
                                                        device,
                                                        callbackEvent.getPayload());
                                            }

                                            @Override
                                            public void failCallback(Object o, int i)
                                            {
                                                callbackEvent.onCommandSetFail();
                                            }

                                            @Override
                                            public void timeoutCallback(Object o, int i)
                                            {
                                                // A timeout is reported exactly like an explicit
                                                // failure; callers cannot tell the two apart.
                                                callbackEvent.onCommandSetFail();
                                            }
                                        }
                                );
                            }
                        }
                    });
                }

                @Override
                public void onError(int errorCode)
                {
                    callbackEvent.onCommandSetFail();

                    // The open error code is mapped to a device state. Only NOT_ONLINE gets an
                    // offline message, worded for battery or regular devices; every other code
                    // shows the generic error tip.
                    if (BC_DEVICE_STATE_E.getEnumByValue(errorCode) == BC_DEVICE_STATE_E.BC_DEVICE_STATE_NOT_ONLINE)
                    {
                        // If device is offline, show a tip for user.

                        Utility.showToast(device.isBatteryDevice() ?
                                getOfflineTipBattery() :
                                getOfflineTipDevice());
                    }
                    else
                    {
                        Utility.showToast(ReLoginFragment.getErrorTip());
                    }
                }

                @Override
                public void onWrongPassword()
                {
                    // Reuses onBeforeRelogin so the caller can clear progress before the relogin
                    // screen opens.
                    callbackEvent.onBeforeRelogin();

                    String wrongTip = device.isBatteryDevice() ? ReLoginFragment
                            .getPasswordWrongTip() :
                            ReLoginFragment.getPasswordUsernameWrongTip();
                    gotoReloginFragment(device, wrongTip);
                    mDelegate.sendBackUnhandledOperation(operation);
                }
            });
        }
    }

    /**
     * Opens ReLoginFragment for the device with the given tip. Calls closer than 200 ms to the
     * previous one are dropped.
     */
    private void gotoReloginFragment(Device currentDevice, String tip)
    {
        // Add this filter in case that many devices return wrong password operation
        // and call this method in very short time.
        long nowTime = System.currentTimeMillis();
        // The timestamp is updated even when the call is dropped. For example, calls at 1000, 1150
        // and 1300 ms give gaps of 1000, 150 and 150 (assuming 1000 ms since the prior call), so
        // only the first navigates; a steady burst stays suppressed until a 200 ms gap appears.
        long statisticTime = nowTime - mLastReloginTime;
        mLastReloginTime = nowTime;

        if (statisticTime >= 200)
        {
            mLastReloginTime = System.currentTimeMillis();
            // The device is stored as the global edit device before the fragment is created and
            // handed to the delegate.
            GlobalAppManager.getInstance().setEditDevice(currentDevice);
            ReLoginFragment f = new ReLoginFragment();

            Bundle bundle = new Bundle();
            // The tip travels as a fragment argument under the key ARGUMENT_KEY_REASON.
            bundle.putString("ARGUMENT_KEY_REASON", tip);
            f.setArguments(bundle);
            this.mDelegate.gotoFragmentForDevice(f, currentDevice);
        }
    }

    /**
     * Get error message string of a camera device when it is off-line.
     *
     * @return error message string.
     */
    private static String getOfflineTipDevice()
    {
        return Utility.getResString(R.string.devices_page_not_online_dialog_message);
    }

    /**
     * Get error message string of a battery device when it is off-line.
     *
     * @return error message string.
     */
    private static String getOfflineTipBattery()
    {
        return Utility.getResString(R.string.devices_page_battery_device_not_online_dialog_message);
    }
}
