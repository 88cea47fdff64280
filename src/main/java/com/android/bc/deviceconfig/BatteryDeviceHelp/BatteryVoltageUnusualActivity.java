package com.android.bc.deviceconfig.BatteryDeviceHelp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;

/**
 * Help page opened from the "battery voltage unusual" dialog: what the abnormal voltage means
 * and what to do about it.
 */
public class BatteryVoltageUnusualActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_voltage_unusual_activity);

        BCNavigationBar navigationBar = (BCNavigationBar) findViewById(R.id.battery_voltage_unusual_navigation_bar);
        navigationBar.getTitleTextView().setText(R.string.battery_voltage_unusual_page_title);
        navigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected boolean shouldShowBatteryErrorDialog() {
        // This page already tells of the abnormal battery.
        return false;
    }
}
