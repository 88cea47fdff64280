/*
 * Activity that hosts an UploadUpgradeForCloudFragment in its container and sends back presses to
 * that fragment.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;

public class CloudUpdateDeviceActivity extends BaseActivity {
    private UploadUpgradeForCloudFragment uploadUpgradeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_upgrade_device_activity);
        initFragment();
    }

    private void initFragment() {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        // The fragment reference is kept so back handling can reach it.
        if (null != mFragmentManager) {
            uploadUpgradeFragment = new UploadUpgradeForCloudFragment();
            BCFragment.addFragmentToContainer(mFragmentManager, R.id.fr_container, uploadUpgradeFragment);
        }
    }

    @Override
    protected boolean onBottomPageBackPressed() {
        // Falls back to the base class handling when no fragment was created.
        return uploadUpgradeFragment != null ? uploadUpgradeFragment.onBackPressed() : super.onBottomPageBackPressed();
    }
}
