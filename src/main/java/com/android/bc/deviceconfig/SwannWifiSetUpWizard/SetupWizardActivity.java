package com.android.bc.deviceconfig.SwannWifiSetUpWizard;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;

/**
 * Wi-Fi setup wizard for a camera found on its own hotspot (started by BaseActivity with the
 * camera as the edit device): choose the Wi-Fi network, switch the phone back to it, set the
 * password, done.
 */
public class SetupWizardActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_wizard_activity);
        if (savedInstanceState == null) {
            BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.setup_wizard_container, new StepTwoChooseWifiFragment());
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the wizard's pages; on the first page it leaves the wizard.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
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
