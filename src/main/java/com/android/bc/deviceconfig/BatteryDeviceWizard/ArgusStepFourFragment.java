/*
 * Shows the fourth wizard page: a PIR sensor tip whose string resource is filled with a fixed
 * product name, and an auto-fitted sensitivity chart image. The navigation bar appears only when
 * the fragment was added as the top fragment, and then without its right button. Both the bar's
 * left button and the system back key return to the previous fragment.
 */
package com.android.bc.deviceconfig.BatteryDeviceWizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.AutoFitImageView;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;

/**
 * 新设备提示页面第四步
 */
public class ArgusStepFourFragment extends BCFragment{

    private BCNavigationBar mNavigator;
    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
        // The layout is inflated without attaching it, so the fragment manager can add it to the
        // container itself.
        return _inflater.inflate(R.layout.argus_battery_wizard_step_four, _container, false);
    }

    @Override
    public void onViewCreated(View _view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(_view, savedInstanceState);

        TextView textView = (TextView)_view.findViewById(R.id.argus_pir_tip);
        // The resource string must contain one format placeholder, and that placeholder receives
        // the fixed product name.
        String tip = String.format(Utility.getResString(R.string.argus_device_battery_setup_wizard_pir_sensor_page_sensor_tip), "Acme Cam");
        textView.setText(tip);

        mNavigator = (BCNavigationBar)_view.findViewById(R.id.step_four_navigator);

        AutoFitImageView imageView = (AutoFitImageView)_view.findViewById(R.id.battery_sensitivity_chart);
        imageView.setImageResourceAutoFit(R.drawable.battery_sensitivity_chart);

        mNavigator.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });

        // mIsAddedAsTopFragment comes from BCFragment. When it is false the whole bar is hidden,
        // which also hides the left back button registered above.
        if (mIsAddedAsTopFragment) {
            mNavigator.setVisibility(View.VISIBLE);
            mNavigator.getRightButton().setVisibility(View.GONE);
        } else {
            mNavigator.setVisibility(View.GONE);
        }
    }

    /**
     * Navigates back first and then still returns the base class result, unlike a handler that
     * returns true to consume the key.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }
}
