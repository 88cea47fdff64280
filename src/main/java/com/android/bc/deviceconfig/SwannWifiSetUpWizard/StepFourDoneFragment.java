/*
 * Shows the wizard's final page. The step indicator is marked at its fourth step, and the Done
 * button finishes the hosting activity, which ends the wizard.
 */
package com.android.bc.deviceconfig.SwannWifiSetUpWizard;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.SwannWifiSetUpWizardIndicator;

/**
 * Last step of the Wi-Fi setup wizard: the camera is set up; Done closes the wizard.
 */
public class StepFourDoneFragment extends BCFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wizard_step_four_done_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast needs done_indicator_layout in the layout to be that indicator view. getView is
        // non-null here because onCreateView returned the inflated layout.
        SwannWifiSetUpWizardIndicator indicator = (SwannWifiSetUpWizardIndicator) getView().findViewById(R.id.done_indicator_layout);
        // every step is done
        indicator.showStep(4);
        getView().findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // getActivity can be null once the fragment is detached, for example on a late
                // click after leaving the page; the click then does nothing.
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }
}
