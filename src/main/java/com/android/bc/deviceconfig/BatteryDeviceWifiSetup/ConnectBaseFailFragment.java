/*
 * Shows a help page after a base connection attempt has failed. The page fills three tip texts
 * from format strings, passing the literal "Base" as each one's argument. The left navigation
 * button, the reconfigure button and the system back key all return to the previous fragment.
 * onViewCreated runs initView and then initEvent, which relies on the fields initView assigns.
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
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;

/**
 * The fragment is its own click listener, so one onClick tells the two buttons apart by comparing
 * view references.
 */
public class ConnectBaseFailFragment extends BCFragment implements View.OnClickListener{
    private BCNavigationBar mNav;
    private View mBtnFinish;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.connect_base_fail_layout, container,false );
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initEvent, or mNav and mBtnFinish are still null when listeners are
        // attached.
        initView();
        initEvent();


    }

    private void initView() {
        mNav = ((BCNavigationBar)getView().findViewById(R.id.nav));
        mNav.setTitle(Utility.getResString(R.string.base_add_camera_connection_help_page_title));

        mBtnFinish = getView().findViewById(R.id.btn_reconfigure);

        TextView baseFailedTip = getView().findViewById(R.id.base_failed_tip);
        // The placeholder in each of these format strings receives the literal "Base", not a value
        // read from the device.
        baseFailedTip.setText(String.format(Utility.getResString(R.string.base_add_camera_connection_help_page_connection_failed_tip),"Base"));

        TextView cameraNotTooFarTip = getView().findViewById(R.id.camera_not_too_far_tip);
        cameraNotTooFarTip.setText(String.format(Utility.getResString(R.string.base_add_camera_connection_help_page_too_far_tip),"Base"));

        TextView cameraNotInBatteryTip = getView().findViewById(R.id.only_battery_tip);
        cameraNotInBatteryTip.setText(String.format(Utility.getResString(R.string.base_add_camera_connection_help_page_not_support_tip),"Base"));
    }

    private void initEvent() {
        // Only the left button is used on this page, so the right one is hidden.
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.getLeftButton().setOnClickListener(this);
        mBtnFinish.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Returning true reports the back press as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        // The left navigation button and the reconfigure button both return to the previous page.
        if(v == mNav.getLeftButton() || v == mBtnFinish){
            backToLastFragment();
        }
    }
}
