/*
 * Presents the choice of how to connect the device being edited: the Wi-Fi card opens
 * ResetDeviceFragment, the cable card opens ConnectNewE1Fragment, and the connect card tries to
 * reach the device directly. The connect card returns to the bottom fragment if the device is
 * already in the list, or otherwise starts a LoginDeviceProcessor. onViewCreated must run before
 * any tap, because onClick compares against the stored navigation bar. The left button and system
 * back both leave through backToBottomFragment.
 */
package com.android.bc.deviceconfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

public class ConfigNewE1CameraFragment extends BCFragment implements View.OnClickListener {

    /**
     * Kept so onClick can recognise the left button by identity.
     */
    private BCNavigationBar mNavigationBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cfg_new_e1_camera_layout, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNavigationBar = (BCNavigationBar) view.findViewById(R.id.navigation_bar);

        // All three cards share this fragment as listener and are told apart in onClick by view
        // id.
        view.findViewById(R.id.card_wifi).setOnClickListener(this);
        view.findViewById(R.id.card_wire).setOnClickListener(this);
        view.findViewById(R.id.card_connect).setOnClickListener(this);

        // titlebar
        mNavigationBar.setDividerVisible(false);
        // Only the left button is shown and wired, so the right button never reaches onClick.
        mNavigationBar.getRightButton().setVisibility(View.GONE);
        mNavigationBar.getLeftButton().setVisibility(View.VISIBLE);
        mNavigationBar.getLeftButton().setOnClickListener(this);
    }

    @Override
    public String getModuleName() {
        return "QRCodeConfigWiFi";
    }

    @Override
    public void onClick(View view) {
        // The left button is checked by identity before the id switch; a view with any other
        // unmatched id does nothing.
        if (view == mNavigationBar.getLeftButton()) {
            onBackPressed();
        } else {
            switch (view.getId()) {
                case R.id.card_wifi: {
                    // The event is reported before navigating, so it is logged even if the next
                    // screen fails to open.
                    reportEvent("connectNetwordChooseWifiConnection");
                    onConnectWifiClick();
                    break;
                }
                case R.id.card_wire: {
                    reportEvent("connectNetwordChooseCableConnection");
                    onSetUpWireClick();
                    break;
                }
                case R.id.card_connect: {
                    onConnectClick();
                    break;
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Unwinds to the bottom of the stack rather than one step back, then defers to the base
        // class for the return value.
        backToBottomFragment();
        return super.onBackPressed();
    }

    private void onConnectClick() {
        // With no device being edited, the tap is ignored.
        Device device = GlobalAppManager.getInstance().getEditDevice();
        if (device != null) {
            boolean isDeviceExist = GlobalAppManager.getInstance().isDeviceExist(device);
            if (isDeviceExist) {
                backToBottomFragment();
            }
            else {
                // No callback is passed, so this screen does not react to the login result itself.
                new LoginDeviceProcessor(this, device).start(null, 3);
            }
        }
    }

    private void onSetUpWireClick() {
        this.goToSubFragment(new ConnectNewE1Fragment());
    }

    private void onConnectWifiClick() {
        goToSubFragment(new ResetDeviceFragment());
    }
}
