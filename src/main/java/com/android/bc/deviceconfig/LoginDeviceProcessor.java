/*
 * Runs one login of a Device for a fragment and routes the user to the matching screen. If the
 * device is not yet known, it is first registered in the SDK and the database. Then, on the
 * device's own thread, it closes and reopens the device until the open succeeds or the tries run
 * out, while an optional connecting dialog is shown. The final device state picks success (cloud
 * registration, then the setup wizard or the player), a password error (the relogin screen) or
 * failure (a dialog whose retry button calls start again). Chained setters choose these outcomes
 * and are refused while a run is active, and finishedCallback closes most paths by posting
 * Callback.onFinished.
 */
package com.android.bc.deviceconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.ConnectingDialog;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.CloudDeviceManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

public class LoginDeviceProcessor {

    /**
     * Dialogs and navigation are posted here because the login loop runs on the device's thread,
     * not the UI thread.
     */
    private Handler mUIHandler = UIHandler.getInstance();
    private BCFragment mFragment;
    private Device mDevice;
    private ConnectingDialog mConnectingDialog;

    /**
     * Set by start and cleared by the worker loop when it ends; while it is true, the setters and
     * a second start are refused.
     */
    private boolean mRunning;
    private boolean mSucceed;
    /**
     * Open attempts left in the current run; the loop decrements it, and a saved switch to default
     * credentials gives one attempt back.
     */
    private int mRetryCount;
    /**
     * True only when start itself added the device; then finishedCallback removes a device that
     * did not open, and the relogin screen is told the device is new.
     */
    private boolean mIsDeviceAddedByMe;

    private Callback mCallback;

    private boolean mShowConnectingDialog = true;
    private boolean mGotoInitProcessWhenNeed = true;
    private boolean mGotoReloginWhenNeed = true;
    private boolean mShowRetryDialogWhenFailed = true;
    private boolean mGotoPlayerActivityWhenSucceed = true;

    public interface Callback {
        void onFinished();
    }

    public LoginDeviceProcessor(BCFragment fragment, Device device) {
        mFragment = fragment;
        mDevice = device;
    }

    /**
     * Every setter follows the same rule: during an active run it only raises an error tag and
     * keeps the old value, and it returns this for chaining.
     */
    public LoginDeviceProcessor setShowConnectingDialog(boolean show) {
        if (mRunning) {
            Utility.showErrorTag();
        } else {
            mShowConnectingDialog = show;
        }
        return this;
    }

    public LoginDeviceProcessor setShowInitProcessWhenNeed(boolean show) {
        if (mRunning) {
            Utility.showErrorTag();
        } else {
            mGotoInitProcessWhenNeed = show;
        }
        return this;
    }

    public LoginDeviceProcessor setGotoReloginWhenNeed(boolean show) {
        if (mRunning) {
            Utility.showErrorTag();
        } else {
            mGotoReloginWhenNeed = show;
        }
        return this;
    }

    public LoginDeviceProcessor setShowRetryDialogWhenFailed(boolean show) {
        if (mRunning) {
            Utility.showErrorTag();
        } else {
            mShowRetryDialogWhenFailed = show;
        }
        return this;
    }

    public LoginDeviceProcessor setGotoPlayerActivityWhenSucceed(boolean show) {
        if (mRunning) {
            Utility.showErrorTag();
        } else {
            mGotoPlayerActivityWhenSucceed = show;
        }
        return this;
    }

    /**
     * Cleanup touches only a device this processor added, so a device the user already had is kept
     * even when login fails.
     */
    private void finishedCallback() {
        if (mDevice != null) {
            if (mIsDeviceAddedByMe) {
                BC_DEVICE_STATE_E state = mDevice.getDeviceState();
                if (state != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    // Remove device from SDK and DB.
                    GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(
                            mDevice.getDeviceId());
                }
            }
        }
        if (mCallback != null) {
            // Make sure the callback happen in next UI loop.
            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onFinished();
                }
            });
        }
    }

    /**
     * Posted so it can be called from any thread; the null check means no second dialog is created
     * while one is still held.
     */
    private void showConnectDialogWhenNeed() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mShowConnectingDialog) {
                    if (mConnectingDialog == null && mFragment != null) {
                        Context context = mFragment.getContext();
                        if (context != null) {
                            mConnectingDialog = new ConnectingDialog(context);
                            mConnectingDialog.show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Dismisses one second later on the UI thread, then clears the field so a later run can create
     * a fresh dialog.
     */
    private void dismissConnectDialog() {
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mConnectingDialog != null) {
                    mConnectingDialog.dismiss();
                    mConnectingDialog = null;
                }
            }
        }, 1000);
    }

    /**
     * Makes one open attempt; both retry dialogs call this, so each retry is a single attempt.
     */
    public void start(Callback callback) {
        start(callback, 1);
    }

    /**
     * With tryCount 0 or less the loop body never runs, and the outcome is read from whatever
     * state the device already has.
     */
    public void start(final Callback callback, int tryCount) {
        if (mDevice == null) {
            Utility.showErrorTag();
            return;
        }
        if (mRunning) {
            Utility.showErrorTag();
            return;
        }

        mCallback = callback;

        // If the SDK or database step fails, the partial registration is undone and the callback
        // fires without any connection attempt.
        if (!GlobalAppManager.getInstance().isDeviceExist(mDevice)) {

            if (!DeviceManager.getInstance().addDeviceToSdk(mDevice)
                    || !GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(mDevice)) {
                Utility.showErrorTag();
                // Remove device from SDK and DB.
                GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(
                        mDevice.getDeviceId());
                finishedCallback();
                return;
            }
            mIsDeviceAddedByMe = true;
        }
        // A retry finds the device that this processor's first start added, and keeps
        // mIsDeviceAddedByMe, so a failed device is still removed at the end.

        mRunning = true;
        // Reset so that a retry run does not inherit the flag from an earlier run.
        mSucceed = false;
        mRetryCount = tryCount;

        showConnectDialogWhenNeed();

        mDevice.post(new Runnable() {
            @Override
            public void run() {
                // Example: tryCount 2 gives two attempts. The post-decrement tests the old value,
                // so the count is 1 during the first pass and 0 during the second, and the
                // 2-second pause runs only between attempts, not after the last.
                while (!mSucceed && mRetryCount-- > 0) {
                    // Closing first, with a short pause, makes every pass a fresh open even when
                    // the device was left open or half-open.
                    mDevice.closeDevice();
                    Utility.threadSleep(100);
                    mDevice.openDevice();

                    BC_DEVICE_STATE_E state = mDevice.getDeviceState();
                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == state) {
                        mSucceed = true;
                        break;
                    }

                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == state) {
                        // If the default credentials are already set, the loop ends with mSucceed
                        // true, but the device still reports the password error, so
                        // onConnectFinished routes to onPasswordError.
                        if (mDevice.isDeviceUsernamePasswordDefault()) {
                            mSucceed = true;
                            break;
                        } else {
                            // Otherwise it falls back to the admin user with the device's default
                            // password; if that change is saved, the attempt is refunded so the
                            // defaults get a try of their own, and continue skips the pause.
                            mDevice.setUserName("admin");
                            mDevice.setPassword(mDevice.getDefaultPassword());
                            if (GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mDevice)) {
                                mRetryCount++;
                            }
                            continue;
                        }
                    }

                    if (mRetryCount > 0) {
                        Utility.threadSleep(2000);
                    }
                }

                // Cleared before the dialog is dismissed and the result is handled, so a retry
                // button pressed later can start a new run.
                mRunning = false;

                dismissConnectDialog();

                onConnectFinished();
            }
        });
    }

    /**
     * Reads the device state again instead of mSucceed, because mSucceed is also true when the
     * default credentials were rejected.
     */
    private void onConnectFinished() {
        if (mDevice == null) {
            return;
        }
        BC_DEVICE_STATE_E state = mDevice.getDeviceState();

        if (state == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            onSucceed();
        } else if (state == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
            onPasswordError();
        } else {
            onFailed();
        }
    }


    /**
     * Runs on the device thread: cloud registration happens here, and navigation is posted to the
     * UI thread, with the setup wizard taking priority over the player.
     */
    private void onSucceed() {
        CloudDeviceManager.addLocalDeviceToCloud(mDevice);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDevice != null) {
                    if (mGotoInitProcessWhenNeed && mDevice.getIsShowSetupWizard()) {
                        goInitProcess();

                    } else if (mGotoPlayerActivityWhenSucceed) {
                        gotoPlayerActivity();
                    }
                }

            }
        });
        // Both posts go to the same UI handler, so the deferred onFinished is queued behind the
        // navigation runnable.
        finishedCallback();
    }

    /**
     * With relogin enabled, finishedCallback is not called here; navigating to the relogin screen
     * ends the flow.
     */
    private void onPasswordError() {
        if (mFragment == null) {
            Utility.showErrorTag();
            return;
        }
        if (!mGotoReloginWhenNeed) {
            finishedCallback();
            return;
        }
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                gotoReloginFragment();
            }
        });
    }

    private void onFailed() {
        if (mDevice == null || mFragment == null) {
            Utility.showErrorTag();
            return;
        }
        // Uses the same one-second delay as the connecting dialog's dismissal.
        if (mShowRetryDialogWhenFailed) {
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The UID type chooses the dialog: SONG-type UIDs get only retry and cancel,
                    // and every other type also gets an enter-password button.
                    int iUIDType = JniAPI.nativeGetDeviceUIDType(mDevice.getDeviceUid());
                    BC_P2P_TYPE_E eUIDType = BC_P2P_TYPE_E.getEnumByValue(iUIDType);
                    if (BC_P2P_TYPE_E.SONG != eUIDType) {
                        showThreeOptionDialog();
                    } else {
                        showTwoOptionDialog();
                    }

                }
            }, 1000);

        } else {
            finishedCallback();
        }
    }

    private void goInitProcess() {
        if (mDevice == null || mFragment == null) {
            return;
        }
        // Passing the device as an intent extra requires Device to be Serializable or Parcelable;
        // afterwards the fragment stack is reset behind the new activity.
        Intent intent = new Intent(mFragment.getActivity(), InitDeviceActivity.class);
        intent.putExtra("DEVICE_OBJ", mDevice);
        mFragment.startActivity(intent);
        mFragment.backToBottomFragment();
    }

    private void gotoReloginFragment() {
        if (mDevice == null || mFragment == null) {
            return;
        }
        Activity activity = mFragment.getActivity();
        // Under MainActivity, the stack is reset and MainActivity shows relogin, told whether the
        // device existed before this processor's first start. Any other host pushes a
        // ReLoginFragment.
        if (activity != null && activity instanceof MainActivity) {
            mFragment.backToBottomFragment();
            ((MainActivity) activity).showReloginAfterAdd(!mIsDeviceAddedByMe);
        } else {
            mFragment.goToSubFragment(new ReLoginFragment());
        }
    }

    private void gotoPlayerActivity() {
        if (mDevice == null || mFragment == null) {
            return;
        }
        Activity activity = mFragment.getActivity();
        // Only a MainActivity host navigates at all, and a base station device goes back to the
        // bottom fragment without opening the player.
        if (activity != null && activity instanceof MainActivity) {
            mFragment.backToBottomFragment();
            if (!mDevice.getIsBaseStationDevice()) {
                ((MainActivity) activity).gotoPlayerActivity(mDevice);
            }
        }
    }

    /**
     * Closing this dialog with back or an outside touch calls finishedCallback; enter password
     * goes to relogin without calling it, and retry runs start again with the device still
     * registered.
     */
    private void showThreeOptionDialog() {
        if (mFragment != null && mFragment.getContext() != null) {
            Dialog dialog = (new BCDialogBuilder(mFragment.getContext()))
                    .setCancelable(true)
                    .setTitle(R.string.common_login_failed_dialog_title)
                    .setMessage(R.string.common_login_failed_dialog_detail_message)
                    .setPositiveButton(R.string.common_dialog_retry_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    start(mCallback);
                                }
                            })
                    .setNegativeButton(R.string.common_password_enter_password_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    gotoReloginFragment();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            finishedCallback();
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Here the cancel button and cancelling the dialog both call finishedCallback, and retry runs
     * start again.
     */
    private void showTwoOptionDialog() {
        if (mFragment != null && mFragment.getContext() != null) {
            (new BCDialogBuilder(mFragment.getContext()))
                    .setTitle(R.string.common_login_failed_dialog_title)
                    .setMessage(R.string.device_login_page_connect_failed_msg)
                    .setPositiveButton(R.string.common_dialog_retry_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    start(mCallback);
                                }
                            })
                    .setNegativeButton(R.string.common_dialog_cancel_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finishedCallback();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            finishedCallback();
                        }
                    })
                    .show();
        }
    }
}
