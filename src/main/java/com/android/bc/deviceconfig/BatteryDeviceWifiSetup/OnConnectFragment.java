/*
 * Asks the user to confirm a test step before setup completes. The confirm button starts disabled
 * and follows the selected state of a toggle view. Confirming either returns straight to the
 * bottom fragment for the base type, or finishes device setup. A device that already exists is
 * opened. A new device is logged in, and if its login does not succeed it is removed and
 * ConnectFailFragment is shown. The "not heard" button opens WifiTestHelpDialog, whose more-help
 * delegate pushes a web help page.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BaseWebViewFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.WifiHelpUrlUtil;
import com.android.bc.deviceconfig.LoginDeviceProcessor;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

public class OnConnectFragment extends BCFragment implements View.OnClickListener {
    private BCNavigationBar mNav;
    private View mHaveHeardButton;
    private BCLoadButton mBtnHear;
    private TextView mBtnNotHear;

    /**
     * Argument key for the setup type. connectSuccess only tests for TYPE_BASE, so TYPE_WIFI and a
     * missing argument (Bundle.getInt returns 0) both take the device path.
     */
    public static final String TYPE = "TYPE";
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_BASE = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.on_connect_layout,container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
        initEvent();
    }

    private void initView(){
        mBtnHear = ((BCLoadButton)getView().findViewById(R.id.btn_hear));
        mBtnNotHear = ((TextView)getView().findViewById(R.id.btn_not_hear));
        mNav = ((BCNavigationBar)getView().findViewById(R.id.nav));
        mHaveHeardButton = getView().findViewById(R.id.i_heard_tips_button);

        mNav.getRightButton().setVisibility(View.GONE);

        // Disabled until the toggle view is selected; see onClick.
        mBtnHear.setEnabled(false);
        getArguments().getInt(TYPE);
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
    }

    private void initEvent(){
        mNav.getLeftButton().setOnClickListener(this);
        mNav.setDividerVisible(false);
        // The confirm button has its own listener, so the shared onClick never sees it.
        mBtnHear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectSuccess();
            }
        });
        mBtnNotHear.setOnClickListener(this);
        mHaveHeardButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == mNav.getLeftButton()){
            backToLastFragment();
        }
        if(v == mBtnNotHear){
            // The dialog needs a Context, so nothing opens while the fragment is detached.
            if(getContext() != null){
                WifiTestHelpDialog.WifiTestHelpDialogDelegate goToMoreHelpFragmentDelegate = new WifiTestHelpDialog.WifiTestHelpDialogDelegate() {
                    @Override
                    public void onMoreHelpButtonClick() {
                        goToMoreHelpFragment();
                    }
                };

                WifiTestHelpDialog dialog = new WifiTestHelpDialog(getContext(),this, goToMoreHelpFragmentDelegate);
                dialog.show();
            }

        } else if (v == mHaveHeardButton) {
            // Each tap flips the selection and mirrors it onto the confirm button. The first tap
            // goes from false to true and enables it; a second tap goes back to false and disables
            // it again.
            mHaveHeardButton.setSelected(!mHaveHeardButton.isSelected());
            mBtnHear.setEnabled(mHaveHeardButton.isSelected());
        }
    }

    private void goToMoreHelpFragment() {
        BaseWebViewFragment webViewFragment = new BaseWebViewFragment();
        // The web fragment is pushed first and then configured with confirm text, text size, URL
        // and a close listener.
        goToSubFragment(webViewFragment);
        webViewFragment.setNavigationConfirmText(Utility.getResString(R.string.scan_setup_wifi_connect_camera_fail_start_over), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToMoreFragment(4);
            }
        });
        webViewFragment.setNavigationBarRightTextSize(Utility.getResDimention(R.dimen.dp_13));
        // This page loads the router-failure help URL for the current edit device, unlike the
        // camera-failure URL used in ConnectFailFragment.
        webViewFragment.loadWebViewWithURL
                (WifiHelpUrlUtil.getConnectRouterFailedHelpWebUrl(GlobalAppManager.getInstance().getEditDevice()));

        webViewFragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
            @Override
            public void onWebViewClose() {
                // Closing the web view returns from it to the previous fragment.
                backToLastFragment();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // The keyboard is hidden before leaving, and returning true marks the back press as
        // handled.
        hideSoftInput();
        backToLastFragment();
        return true;
    }

    private void connectSuccess() {
        int type = getArguments().getInt(TYPE);

        if(type == TYPE_BASE) {
            backToBottomFragment();
        }else {
            // Declared final so the login callback below can read it after this method returns.
            final Device editDevice = GlobalAppManager.getInstance().getEditDevice();
            if(editDevice != null) {
                boolean isDeviceExist = GlobalAppManager.getInstance().isDeviceExist(editDevice);
                // The static Wi-Fi credentials are cleared before the device is opened or logged
                // in.
                WifiSettingsFragment.setWifiSettingSSID("");
                WifiSettingsFragment.setWifiSettingSSIDPassword("");

                hideSoftInput();

                // device already exist
                if(isDeviceExist) {
                    // An existing device is opened only if it is not already open. Navigation to
                    // the bottom fragment follows at once, without waiting for the open to finish.
                    if (!editDevice.isDeviceOpen()) {
                        editDevice.setLoginType(Device.LOGIN_TYPE_UID);
                        editDevice.openDeviceAsync();
                    }

                    backToBottomFragment();
                }else{
                    new LoginDeviceProcessor(this, editDevice)
                            .setShowRetryDialogWhenFailed(false)
                            .start(new LoginDeviceProcessor.Callback() {
                                @Override
                                public void onFinished() {
                                    // login failed: drop the new device and show the failure page
                                    if (editDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                                        GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(editDevice.getDeviceId());
                                        goToSubFragment(new ConnectFailFragment());
                                    }
                                }
                            }, 3);
                }
            }
        }
    }
}
