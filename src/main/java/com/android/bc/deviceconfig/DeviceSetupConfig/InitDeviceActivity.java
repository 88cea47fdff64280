/*
 * Hosts the device initialization flow. It reads the Device passed under "DEVICE_OBJ" and sets up
 * remote managers for the device and its channels. It then hands the same device, under the same
 * key, to an InitFragment placed in the fragment container. Back presses are ignored, and this
 * screen turns off the AP wizard dialog and setup.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;

/**
 * The main container for initialize device page.
 *
 */
public class InitDeviceActivity extends BaseActivity {
    private static final String TAG = "InitDeviceActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_init_activity_layout);
        findViews();
    }

    private void findViews() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            Log.e(TAG, "(findViews) --- is null");
            return;
        }
        // Exceptions from reading the extra, preparing the device or adding the fragment are
        // caught and dropped, so the activity stays on an empty container.
        try{
            Device device = getIntent().getParcelableExtra("DEVICE_OBJ");
            if(device == null){
                Log.e(getClass().getName(), "(findViews) ---device is null");
                return;
            }
            // Runs before the fragment is built, so the device it receives already has its remote
            // managers prepared.
            device.initRemoteManagerOfDeviceAndChannels();
            InitFragment ipcSetupWizardFragment = new InitFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("DEVICE_OBJ", device);
            ipcSetupWizardFragment.setArguments(bundle);
            BCFragment.addFragmentToContainer(fm, R.id.fragment_container, ipcSetupWizardFragment);
        }catch(Exception e){

        }
    }

    /**
     * The body is empty and super is not called, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean shouldShowApWizardDialog() {
        return false;
    }

    @Override
    protected boolean isAcceptApWizardSetup() {
        return false;
    }

}
