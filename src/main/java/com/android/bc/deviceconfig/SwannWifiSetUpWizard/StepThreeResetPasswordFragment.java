/*
 * Runs the third wizard step, where the user names the camera and sets its new password. After the
 * layout is inflated, onActivityCreated binds the views and then attaches the listeners. Next
 * checks the three fields, then opens the device through its post, writes the name and calls
 * remoteModifyDevicePassword. A zero return registers a delegate for the force-password command:
 * success or timeout closes the device, saves the password and name, and moves to the done step,
 * while failure restores the buttons for a retry. Skip goes straight to the done step, and
 * onDestroy unregisters the delegate.
 */
package com.android.bc.deviceconfig.SwannWifiSetUpWizard;

import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCClearEditView;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.component.ProgressBar;
import com.android.bc.component.SwannWifiSetUpWizardIndicator;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

public class StepThreeResetPasswordFragment extends BCFragment
{
    /* Views */
    private RelativeLayout mLoadingLayout;
    /**
     * Both password fields are masked and capped at 31 characters in findViews, and the eye toggle
     * switches both of them together.
     */
    private BCClearEditView mNewPasswordEditText;
    private BCClearEditView mConfirmPasswordEditText;
    /**
     * Capped at 16 characters, and its trimmed text must be non-empty before any device call is
     * made.
     */
    private BCClearEditView mNameCameraEditText;
    /**
     * Shows the creating-password message while the device request is pending; it is hidden on
     * success, failure, timeout and failed open.
     */
    protected ProgressBar mDescriptionProgressBar;
    /**
     * Hidden together with the Next button while a request runs; showFailButtons makes both
     * visible again.
     */
    private Button mSkipButton;
    /**
     * Bound to the same view id as mShowPasswordImage; its selected state decides whether the
     * passwords are shown as plain text.
     */
    private ImageView mPasswordEye;

    private ImageView mShowPasswordImage;
    private SwannWifiSetUpWizardIndicator mSetUpWizardComponent;
    private Button mNextButton;
    /**
     * The current device from GlobalAppManager, read when the views are found; when it is null,
     * Next only logs and returns.
     */
    private Device mSelGlobalDevice;
    /**
     * Built on the first request whose remoteModifyDevicePassword returns 0 and reused after that;
     * it stays registered with UIHandler until onDestroy removes it.
     */
    private ICallbackDelegate mChangePWCallback;

    private static final String TAG = "StepThreeResetPasswordFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view;
        view = inflater.inflate(R.layout.wizard_change_password_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // findViews must run before setListener, because the listeners dereference the buttons and
        // image that it assigns. getView() is usable here because onCreateView has already
        // returned the inflated layout.
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListener();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes the delegate added in changePasswordClick so it is no longer registered for this
        // device once the fragment is destroyed.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mChangePWCallback);
    }

    private void setListener()
    {
        // done button click
        mNextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changePasswordClick();
            }
        });

        mSkipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skipping leaves the device's password and name as they were and goes straight to
                // the done step.
                StepFourDoneFragment stepFourDoneFragment = new StepFourDoneFragment();
                goToSubFragment(stepFourDoneFragment);
            }
        });

        mPasswordEye.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The selected state is flipped first, so the branch below reads the new state;
                // going from unselected to selected shows the plain text.
                mPasswordEye.setSelected(!mPasswordEye.isSelected());
                if (mPasswordEye.isSelected())
                {
                    /* show the password */
                    mConfirmPasswordEditText.setTransformationMethod(null);
                    mNewPasswordEditText.setTransformationMethod(null);
                }
                else
                {
                    // Restores the mask. Alignment is then reset to view start on API 17 and
                    // later, the first level where setTextAlignment exists.
                    mConfirmPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mNewPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        mConfirmPasswordEditText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                        mNewPasswordEditText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    }
                }
                // Changing the transformation method can move the cursor, so both fields put it
                // back at the end of their text.
                mConfirmPasswordEditText.setSelection(mConfirmPasswordEditText.getText().length());
                mNewPasswordEditText.setSelection(mNewPasswordEditText.getText().length());
            }
        });
    }

    private void findViews()
    {
        mNextButton = (Button) getView().findViewById(R.id.change_password_next_button);

        mSetUpWizardComponent = (SwannWifiSetUpWizardIndicator) getView()
                .findViewById(R.id.change_password_indicator_layout);
        // Marks step 3 as the current step in the wizard indicator.
        mSetUpWizardComponent.showStep(3);

        mNewPasswordEditText = (BCClearEditView) getView().findViewById(R.id.new_password);
        mConfirmPasswordEditText = (BCClearEditView) getView().findViewById(R.id.confirm_password);

        mNameCameraEditText = (BCClearEditView) getView().findViewById(R.id.name_your_camera);

        // Sixteen characters is the longest name the field accepts while typing.
        mNameCameraEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        mConfirmPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mNewPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            mConfirmPasswordEditText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            mNewPasswordEditText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        // These filters stop typing past 31 characters, the same upper bound that
        // changePasswordClick checks.
        mNewPasswordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(31)});
        mConfirmPasswordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(31)});

        mShowPasswordImage = (ImageView) getView().findViewById(R.id.show_password_image);
        // Read once here, so the click handler and the delegate both work on this one device
        // object.
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

        mSkipButton = (Button) getView().findViewById(R.id.skip_button);
        mPasswordEye = (ImageView) getView().findViewById(R.id.show_password_image);

        /* loading password bar */
        mDescriptionProgressBar = (ProgressBar) getView().findViewById(R.id.description_bar);
    }

    /**
     * Checks the inputs in a fixed order and shows a toast only for the first rule that fails; the
     * device request starts only when all the checks pass.
     */
    private void changePasswordClick()
    {
        // fetch all parameters from UI and check them
        if(mSelGlobalDevice == null)
        {
            Log.e(TAG, "(changePasswordClick) --- mSelGlobalDevice == glDevice");
            return;
        }

        final String newPassword = mNewPasswordEditText.getText().toString();
        final String confirmPassword = mConfirmPasswordEditText.getText().toString();
        // Only the name is trimmed. The passwords are compared and measured exactly as typed, so a
        // trailing space counts. A name of three spaces trims to empty and triggers the first
        // toast.
        final String name = mNameCameraEditText.getText().toString().trim();

        // 1. Check if cameraName is empty
        if (TextUtils.isEmpty(name))
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    BCToast.showToast(getContext(), R.string.setup_wizard_create_password_page_name_camera_not_blank);
                }
            });
        }
        // 2. Check if new password and confirm password is the same
        else if (!newPassword.equals(confirmPassword))
        {
            // For example, "abcdef" and "abcdeg" stop here, before any length rule is tried.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    BCToast.showToast(getContext(), R.string.remote_config_modify_password_page_password_same_error);
                }
            });
        }
        // 3. Check if new password length is at least 6
        else if (newPassword.length() < 6)
        {
            // A matching pair such as "abc12" (5 characters) stops here; lengths 6 through 31
            // pass.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    BCToast.showToast(getContext(), R.string.device_password_dialog_err_at_least_6);
                }
            });
        }
        // 4. Check if new password length is no more than 31
        else if (newPassword.length() > 31)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    BCToast.showToast(getContext(), R.string.device_password_dialog_err_no_more_than_31);
                }
            });
        }
        else
        {
            // Hiding both buttons keeps a second request from starting while this one runs;
            // showFailButtons brings them back on any failure.
            mSkipButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
            // show loading
            mDescriptionProgressBar.showWithContent(R.string.remote_config_create_password_page_creating_password);

            // The open, rename and password calls run inside the device's post rather than
            // directly in the click handler, and UI changes from there go back through mUIHandler.
            mSelGlobalDevice.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mSelGlobalDevice.openDevice();
                    // Only BC_DEVICE_STATE_OPEN_SUCCEED goes on; any other state after openDevice
                    // is reported as a login failure.
                    if (mSelGlobalDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)
                    {
                        // if device SDK open succeed
                        // save cameraName and password
                        if(!TextUtils.isEmpty(name))
                        {
                            // The name is written to the device before the password, and the check
                            // above already guarantees it is non-empty.
                            mSelGlobalDevice.setGeneralConfigDeviceNameJni(name);
                        }
                        int ret = mSelGlobalDevice.remoteModifyDevicePassword(newPassword);
                        // A non-zero return fails at once, so no delegate is registered and the
                        // retry buttons come back.
                        if (ret != 0)
                        {
                            mUIHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            BCToast.showToast(getContext(), R.string.remote_config_create_password_page_create_password_failed);
                                        }
                                    });
                                    mDescriptionProgressBar.hideImmediately();
                                    // re-enable input and show input ui
                                    showFailButtons();
                                }
                            });
                        }
                        else
                        {
                            // Creating the delegate only when it is null means retries register
                            // the same instance again instead of a new one.
                            if(mChangePWCallback == null)
                            {
                                mChangePWCallback = new ICallbackDelegate()
                                {
                                    @Override
                                    public void successCallback(Object callbackObj, int ret)
                                    {
                                        // Results that carry a different callback object are
                                        // ignored.
                                        if(callbackObj == mSelGlobalDevice)
                                        {
                                            if( (null == mSelGlobalDevice))
                                            {
                                                Log.e(TAG, "(initChannelViews) --- null == editDevice || null == glDevice");
                                                return;
                                            }
                                            // On success the device is closed and marked to be
                                            // located in the device list. The new password and
                                            // name are then set on it before
                                            // modifyDeviceInDBAndSDK saves them.
                                            mSelGlobalDevice.closeDeviceAsync();
                                            GlobalApplication.getInstance().setDeviceIDToLocateInListView(mSelGlobalDevice.getDeviceId());
                                            mDescriptionProgressBar.hideImmediately();

                                            mSelGlobalDevice.setPassword(newPassword);
                                            mSelGlobalDevice.setDeviceName(name);
                                            GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelGlobalDevice);

                                            // go to done page
                                            StepFourDoneFragment stepFourDoneFragment = new StepFourDoneFragment();
                                            goToSubFragment(stepFourDoneFragment);
                                        }
                                    }

                                    @Override
                                    public void failCallback(Object callbackObj, int ret)
                                    {
                                        // Failure shows a toast, hides the progress bar and offers
                                        // a retry without clearing the typed fields.
                                        if(callbackObj == mSelGlobalDevice)
                                        {
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    BCToast.showToast(getContext(), R.string.remote_config_create_password_page_create_password_failed);
                                                }
                                            });
                                            mDescriptionProgressBar.hideImmediately();

                                            // re-enable input and show input ui
                                            showFailButtons();
                                        }
                                    }

                                    @Override
                                    public void timeoutCallback(Object callbackObj, int ret)
                                    {
                                        // a timeout is treated as success
                                        successCallback(callbackObj, ret);
                                    }
                                };
                            }
                            // This is registered only after remoteModifyDevicePassword returned 0,
                            // so the delegate waits for the force-password command's result for
                            // this device.
                            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_FORCE_PASSWORD, mSelGlobalDevice, mChangePWCallback);
                        }
                    }
                    else
                    {
                        // When the open fails, the login-failed toast, hiding the progress bar and
                        // the retry buttons are all posted through mUIHandler.
                        mUIHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        BCToast.showToast(getContext(), R.string.devices_page_device_status_login_failed);
                                    }
                                });
                                mDescriptionProgressBar.hideImmediately();

                                showFailButtons();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Posts through mUIHandler so the device post and the callbacks can call it. It relabels Next
     * as retry and shows both buttons again.
     */
    private void showFailButtons()
    {
        mUIHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mNextButton.setText(R.string.setup_wizard_retry);
                mSkipButton.setVisibility(View.VISIBLE);
                mNextButton.setVisibility(View.VISIBLE);
            }
        });
    }

}
