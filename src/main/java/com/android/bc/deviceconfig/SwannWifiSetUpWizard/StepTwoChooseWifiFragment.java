/*
 * Runs the wifi step of a setup wizard: it fetches the camera's wifi info, shows the networks in a
 * list and sends the chosen SSID and password back to the camera. getWifiData and setWifiInfo each
 * post a JNI request on the global device, then register a callback with UIHandler that reports
 * the answer. A fetch clones the global device's wifi info into the edit device, and a successful
 * set clones the edit device's info back before moving on to StepTwoWifiConnectFragment. Failures
 * and timeouts re-check that the phone is still joined to the camera's access point, and
 * setLoadMode switches the bottom buttons and tip to match each load state.
 */
package com.android.bc.deviceconfig.SwannWifiSetUpWizard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.SwannWifiSetUpWizardIndicator;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.RemoteBaseAdapter;
import com.android.bc.remoteConfig.WifiAdapter;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;
import com.android.bc.util.smartConfig.NetworkUtil;

public class StepTwoChooseWifiFragment extends TempBaseLoadingFragment {

    private static final String TAG = "StepTwoChooseWifiFragment";
    
    private Button mNextButton;
    private Button mLastButton;
    private TextView mTip;
    private ViewGroup mBottomLayout;

    /**
     * Holds the values being edited; mGlobalDevice below is the device the requests go to. Both
     * are read from GlobalAppManager in findContainerChildViews.
     */
    private Device mEditDevice;
    private Device mGlobalDevice;

    private WifiAdapter mWifiAdapter;
    private ListView mListView;
    private SwannWifiSetUpWizardIndicator mSetUpWizardComponent;

    /**
     * Kept in fields so removeCallbacksOnDestroy can unregister them from UIHandler.
     */
    private ICallbackDelegate mGetWifiCallback;
    private ICallbackDelegate mSetWifiCallback;

    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.step_two_set_wifi_layout;
    }

    @Override
    protected boolean isShowNavigationBar() {
        return false;
    }

    @Override
    protected int getTitleTextRes() {
        return 0;
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected Rect getLoadingLayoutPosition() {
        // Before layout the measured heights are 0, so null is returned until both views are
        // measured. Otherwise the area runs from under the indicator to above the bottom bar.
        // Example: a 1080x1920 screen, a 200px indicator and a 150px bottom bar give Rect(0, 200,
        // 1080, 1770).
        if(mSetUpWizardComponent == null || mBottomLayout == null
         || mSetUpWizardComponent.getMeasuredHeight() == 0 
         || mBottomLayout.getMeasuredHeight() == 0) {
            return null;
        }

        return new Rect(0, mSetUpWizardComponent.getMeasuredHeight(),
                        GlobalApplication.getInstance().getScreenWidth()
                        , GlobalApplication.getInstance().getScreenHeight() - mBottomLayout.getMeasuredHeight());
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        // Each time the page becomes visible again, the tip changes to the connect-error text and
        // the access point connection is checked again.
        if(!hidden) {
            String tipToFormat = Utility.getResString(R.string.setup_wizard_wifi_settings_connect_error_page_tip);
            String boldString = Utility.getResString(R.string.setup_wizard_complete_next);
            // The tip resource is a format string; the "next" label is put into it and then bolded
            // inside the full text.
            String wholeString = String.format(tipToFormat, boldString);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(wholeString);
            Utility.boldPartOfTextView(spannableStringBuilder, wholeString, boldString);

            mTip.setText(spannableStringBuilder);
            checkIfConnectedToAPAndShowDialogIfNot();
        }
        return false;
    }

    @Override
    protected void findContainerChildViews() {
        View view = getView();

        mListView = view.findViewById(R.id.wifi_list);

        // The adapter reports the refresh button through WifiImplement and focus changes through
        // RequestFocusAfterDescendantsImplement.
        mWifiAdapter = new WifiAdapter(view.getContext());

        mWifiAdapter.setWifiDelegate(new WifiImplement());
        mWifiAdapter.setIsShowFirstSection(false);
        mWifiAdapter.setRemoteBaseDelegate(new RequestFocusAfterDescendantsImplement());
        mListView.setAdapter(mWifiAdapter);
        mListView.setDivider(null);


        // Both devices must be read here, before the indicator setup, because the step-three check
        // below depends on mGlobalDevice.
        mEditDevice = GlobalAppManager.getInstance().getEditDevice();
        mGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

        mLastButton = view.findViewById(R.id.last_button);
        mNextButton = view.findViewById(R.id.set_wifi_next_button);
        mTip = view.findViewById(R.id.set_wifi_tip);

        String boldString = Utility.getResString(R.string.setup_wizard_complete_next);
        String tipToFormat = Utility.getResString(R.string.setup_wizard_wifi_settings_input_tip);
        String wholeString = String.format(tipToFormat, boldString);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(wholeString);
        Utility.boldPartOfTextView(spannableStringBuilder, wholeString, boldString);

        mTip.setText(spannableStringBuilder);

        mSetUpWizardComponent = view.findViewById(R.id.indicator_layout);

        mSetUpWizardComponent.showStep(2);
        mBottomLayout = view.findViewById(R.id.bottom_layout);

        // A device whose username and password are no longer the defaults skips step three.
        if(mGlobalDevice != null && (!mGlobalDevice.isDeviceUsernamePasswordDefault())) {
            mSetUpWizardComponent.hideStepThree();
        }

    }

    @Override
    protected void callGetDataOnEnterPage() {
        // With no device nothing is requested, and the page stays in its current load state.
        if (null == mGlobalDevice) {
            Log.e(TAG, "(initChannelViews) ---  null == mGlobalDevice");
            return;
        }

        // false means the SSID and password reported by the camera replace anything being edited.
        getWifiData(BC_CMD_E.E_BC_CMD_GET_WIFI_INFO, false);
    }

    @Override
    protected void refreshDataAndItems() {

        // Only redraws the list; the get callback has already placed the new wifi info on the edit
        // device.
        mWifiAdapter.notifyDataSetChanged();

    }


    @Override
    protected void removeCallbacksOnDestroy() {

        // Unregisters both requests so UIHandler cannot call back into this fragment after it is
        // destroyed.
        UIHandler.getInstance().removeCallback(mGlobalDevice, mGetWifiCallback);
        UIHandler.getInstance().removeCallback(mGlobalDevice, mSetWifiCallback);

    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

    @Override
    protected void setListener() {
        super.setListener();
        mLastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back also drops the wifi info cached on the global device's remote
                // manager.
                backToLastFragment();
                if(mGlobalDevice != null && mGlobalDevice.getDeviceRemoteManager() != null) {
                    mGlobalDevice.getDeviceRemoteManager().setWifiInfo(null);
                }
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWifiInfo();
            }
        });
    }

    /**
     * isOnlyRefreshWifiList is true only for the refresh button, which keeps the user's SSID and
     * password. Mode 0 hides the bottom controls while the request runs. The JNI call returns 0
     * when the request is accepted, and the actual answer arrives through the UIHandler callback
     * registered for cmd.
     */
    private void getWifiData(BC_CMD_E cmd, final boolean isOnlyRefreshWifiList) {

        if (null == mGlobalDevice) {
            Log.e(TAG, "(initChannelViews) ---  null == mGlobalDevice");
            return;
        }
        setLoadMode(0);
        mGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (!openDeviceAndRefreshUIBeforeGet(mGlobalDevice)) {
                    checkIfConnectedToAPAndShowDialogIfNot();
                    return;
                }

                int errorCode = mGlobalDevice.remoteGetWifiInfoJni();
                if (errorCode != 0) {
                    // View changes must happen on the UI thread, so the error state is posted to
                    // mUIHandler rather than applied from the device's runnable.
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setLoadMode(-1);
                            checkIfConnectedToAPAndShowDialogIfNot();
                        }
                    });
                } else {
                    // Removes the listener from any earlier fetch, so two refreshes in a row do
                    // not both write the wifi info.
                    if (null != mGetWifiCallback) {
                        UIHandler.getInstance().removeCallback(mGlobalDevice, mGetWifiCallback);
                    }
                    mGetWifiCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int bcCMD) {
                            // Answers for other devices are ignored. The timeout handler below has
                            // no such check.
                            if (callbackObj == mGlobalDevice) {
                                setLoadMode(1);
                                if (null == mEditDevice || null == mGlobalDevice) {
                                    Log.e(TAG, "(successCallback) --- null == editChanel || null == mGlobalDevice");
                                }

                                if(isOnlyRefreshWifiList) {
                                    // Keep the SSID and password being edited when only the wifi list is refreshed.
                                    mGlobalDevice.getDeviceRemoteManager().getWifiInfo().setSSid(mEditDevice.getDeviceRemoteManager().getWifiInfo().getSSid());
                                    mGlobalDevice.getDeviceRemoteManager().getWifiInfo().setPassword(mEditDevice.getDeviceRemoteManager().getWifiInfo().getPassword());
                                }

                                // The clone, not the global object, goes to the edit device. The
                                // global copy is replaced from the edit device only after a
                                // successful set.
                                BCWifiInfo bcWifiInfo = (BCWifiInfo) mGlobalDevice.getDeviceRemoteManager().getWifiInfo().clone();

                                mEditDevice.getDeviceRemoteManager().setWifiInfo(bcWifiInfo);

                                // Runs on the object already stored in the edit device, so the
                                // reordered list is what the adapter redraw shows.
                                bcWifiInfo.putSelectedSSIDToFirst();
                                refreshDataAndItems();
                            }
                        }

                        @Override
                        public void failCallback(Object callbackObj, int bcCMD) {
                            if (callbackObj == mGlobalDevice) {
                                setLoadMode(-1);
                                checkIfConnectedToAPAndShowDialogIfNot();
                            }
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int bcCMD) {
                            setLoadMode(-1);
                            checkIfConnectedToAPAndShowDialogIfNot();
                        }
                    };

                    UIHandler.getInstance().addCallback(cmd, mGlobalDevice,
                            mGetWifiCallback, true, 20);
                }
            }})
            ;
    }

    /**
     * The adapter's refresh button reloads the list but keeps the SSID and password being edited.
     */
    private class WifiImplement implements WifiAdapter.WifiDelegate {
        @Override
        public void refreshClick() {
            getWifiData(BC_CMD_E.E_BC_CMD_GET_WIFI_INFO, true);
        }
    }


    private void setWifiInfo() {
        final BC_CMD_E bcCmd = BC_CMD_E.E_BC_CMD_SET_WIFI_INFO;
        if (mEditDevice == null || mGlobalDevice == null) {
            Log.e(TAG, "(initChannelViews) --- null == editDevice || null == mGlobalDevice");
            return;
        }

        Utility.getResString(R.string.common_setting_info);

        // The nav progress is turned off by the success, fail and timeout callbacks, or when the
        // request is rejected outright.
        setNavProgress(true);

        mGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // If the device cannot be opened, only the access point check runs and no request
                // is sent.
                if (!openDeviceAndRefreshUIBeforeSet(mGlobalDevice, false)) {
                    checkIfConnectedToAPAndShowDialogIfNot();
                    return;
                }
                // Sends whatever the user edited; the global device is not touched until the set
                // succeeds.
                BCWifiInfo bcWifiInfo = mEditDevice.getDeviceRemoteManager().getWifiInfo();

                int errorCode = mGlobalDevice.remoteSetWifiInfoJni(bcWifiInfo.getSSid(), bcWifiInfo.getPassword());

                // A non-zero code means the request was rejected. The progress is cleared on the
                // UI thread, and checkIfConnectedToAPAndShowDialogIfNot posts its own dialog, so
                // it can be called from this device runnable.
                if (errorCode != 0) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setNavProgress(false);
                        }
                    });
                    showFailed(R.string.common_setting_info_failed);
                    checkIfConnectedToAPAndShowDialogIfNot();
                } else {
                    // Built once and reused on every tap. It reads only fields, so the same
                    // instance serves each request; it is registered again on every tap.
                    if (mSetWifiCallback == null) {
                        mSetWifiCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int bcCMD) {
                                if (callbackObj == mGlobalDevice) {
                                    setNavProgress(false);

                                    if (null == mEditDevice || null == mGlobalDevice) {
                                        Log.e(TAG, "(initChannelViews) --- null == editDevice || null == glDevice");
                                        return;
                                    }

                                    // On success the edited info is cloned back into the global
                                    // device, so the next step works from the values just applied.
                                    BCWifiInfo wifiInfo = (BCWifiInfo) mEditDevice.getDeviceRemoteManager().getWifiInfo().clone();
                                    mGlobalDevice.getDeviceRemoteManager().setWifiInfo(wifiInfo);

                                    StepTwoWifiConnectFragment stepTwoWifiConnectFragment = new StepTwoWifiConnectFragment();
                                    goToSubFragment(stepTwoWifiConnectFragment);
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int bcCMD) {
                                if (callbackObj == mGlobalDevice) {
                                    setNavProgress(false);
                                    // The "setting failed" message appears only while the phone is
                                    // still on the camera's access point. Otherwise the
                                    // switch-wifi dialog from the check is shown instead.
                                    boolean isConnectedToCameraAP = checkIfConnectedToAPAndShowDialogIfNot();
                                    if (isConnectedToCameraAP) {
                                        showFailed(R.string.common_setting_info_failed);
                                    }

                                }
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int bcCMD) {
                                if (callbackObj == mGlobalDevice) {
                                    setNavProgress(false);
                                    // On a timeout the user may still go on to the connect step or
                                    // cancel and stay on this page.
                                    showTimeoutDialog();
                                }
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(bcCmd, mGlobalDevice, mSetWifiCallback, true, 30);
                }
            }
        });
    }

    /**
     * Positive goes to StepTwoWifiConnectFragment as a success would; negative only closes the
     * dialog.
     */
    private void showTimeoutDialog() {
        BCDialogBuilder builder = new BCDialogBuilder(getContext());
        builder.setTitle(R.string.setup_wizard_wifi_settings_page_dialog_titile)
                .setMessage(R.string.setup_wizard_wifi_settings_time_out_dialog_message)
                .setPositiveButton(R.string.setup_wizard_i_heard_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        StepTwoWifiConnectFragment stepTwoWifiConnectFragment = new StepTwoWifiConnectFragment();
                        goToSubFragment(stepTwoWifiConnectFragment);
                    }
                })
                .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        Dialog dialog = builder.create();
        // A touch outside cannot dismiss it, so the user must choose one of the buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /* @return true for connected to camera ap (normally)*/
    private boolean checkIfConnectedToAPAndShowDialogIfNot() {
        // Compares the phone's current wifi name with the device's access point SSID. Example: the
        // phone is on "HomeNet" and the AP is "Cam_AP", so false is returned and the switch-wifi
        // dialog is posted. A null device also returns false, but shows no dialog.
        boolean isConnected2CameraAP = false;
        if (mGlobalDevice == null) {
            Log.e(TAG, "(checkIfConnectedToAPAndShowDialogIfNot) --- mGlobalDevice is null");
        } else {
            String wifiSSID = NetworkUtil.getWifiName();
            if (wifiSSID != null && wifiSSID.equals(mGlobalDevice.getApDeviceSSID())) {
                isConnected2CameraAP =  true;
            } else {
                // Posted because callers run on the device's thread as well as on the UI thread.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String deviceAp = mGlobalDevice.getApDeviceSSID();
                        String message = String.format(Utility.getResString(R.string.setup_wizard_wifi_settings_page_switch_wifi_dialog_message_go_to_settings), deviceAp);
                        // The dialog text is the go-to-settings sentence with the AP name filled
                        // in, then a blank line, then the return-to-app sentence.
                        message += "\n\n" + Utility.getResString(R.string.setup_wizard_wifi_settings_page_switch_wifi_dialog_message_return_app);

                        BCDialogBuilder builder = new BCDialogBuilder(getContext());

                        builder.setTitle(R.string.setup_wizard_wifi_settings_page_dialog_titile)
                                .setMessage(message)
                                .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });

                        Dialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                });
            }
        }

        return isConnected2CameraAP;
    }


    @Override
    protected void setLoadMode(int bottomMode) {
        super.setLoadMode(bottomMode);

        // -1 and -2 are error states: only the back button remains, so the user can go back.
        if (bottomMode == -1
            || bottomMode == -2) {
            mNextButton.setVisibility(View.GONE);
            mLastButton.setVisibility(View.VISIBLE);
            mTip.setVisibility(View.GONE);
        } else if (bottomMode == 1) {
            mNextButton.setVisibility(View.VISIBLE);
            mLastButton.setVisibility(View.VISIBLE);
            mTip.setVisibility(View.VISIBLE);
        } else if (bottomMode == 0) {
            mNextButton.setVisibility(View.GONE);
            mLastButton.setVisibility(View.GONE);
            mTip.setVisibility(View.GONE);
        }
    }


    /**
     * The adapter calls these to move focus. With FOCUS_AFTER_DESCENDANTS a focusable child inside
     * a row takes focus before the list. With FOCUS_BEFORE_DESCENDANTS the list takes focus first.
     */
    public class RequestFocusAfterDescendantsImplement implements RemoteBaseAdapter.RemoteBaseDelegate {
        @Override
        public void requestFocusAfterDescendants() {
            // Does nothing until findContainerChildViews has assigned the list.
            if (mListView == null) {
                Log.e(TAG, "(requestFocusAfterDescendants) --- is null");
                return;
            }
            mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }

        @Override
        public void requestFocusBeforeDescendants() {
            if (mListView == null) {
                Log.e(TAG, "(requestFocusAfterDescendants) --- is null");
                return;
            }
            mListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }
    }
}
