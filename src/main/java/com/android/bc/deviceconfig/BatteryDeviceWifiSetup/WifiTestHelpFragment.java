/*
 * Shows a help page of tips for a failed Wi-Fi test: a wrong password, a device too far away and
 * no 5 GHz support, each in a LeftSpotLayout row. onActivityCreated first finds and styles the
 * views, then attaches listeners that use them. The back arrow follows the same path as the system
 * back key, and the reconfigure button calls backToLastFragment three times.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.LeftSpotLayout;
import com.android.bc.util.Utility;

public class WifiTestHelpFragment extends BCFragment {
    private static final String        TAG     = "WifiTestHelpFragment";
    protected BCNavigationBar          mNavigationBar;
    private Button                     mReConfigButton;
    private ImageView                  mLeftButton;
    private LeftSpotLayout             mStepTwo;
    private LeftSpotLayout             mStepThree;
    private LeftSpotLayout             mStepFour;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wifi_test_help_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViews();

        setListener();
    }

    private void findViews() {
        // Needs the view inflated in onCreateView. It is called from onActivityCreated, after that
        // view exists.
        mNavigationBar = getView().findViewById(R.id.help_navigation);
        mNavigationBar.getRightButton().setVisibility(View.GONE);
        mNavigationBar.setTitle(R.string.smart_config_wifi_test_help_page_titile);
        mLeftButton = mNavigationBar.getLeftButton();

        mReConfigButton = getView().findViewById(R.id.reconfigure_wifi_setting_button);

        // Step two.
        mStepTwo = getView().findViewById(R.id.wifi_test_help_step_two);
        // Each row gets its tip text, a text size of 16, a black circle bullet and one of two ARGB
        // text colours chosen by night mode.
        mStepTwo.setTextContent(R.string.smart_config_wifi_test_help_page_password_error_tip);
        mStepTwo.setTextSize(16);
        mStepTwo.getLeftSpot().setBackgroundResource(R.drawable.black_circle);
        mStepTwo.getText().setTextColor(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777);

        // Step three.
        mStepThree = getView().findViewById(R.id.wifi_test_help_step_three);
        mStepThree.setTextContent(R.string.smart_config_wifi_test_help_page_too_far_tip);
        mStepThree.setTextSize(16);
        mStepThree.getLeftSpot().setBackgroundResource(R.drawable.black_circle);
        mStepThree.getText().setTextColor(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777);

        // Step four.
        mStepFour = getView().findViewById(R.id.wifi_test_help_step_four);
        mStepFour.setTextContent(R.string.smart_config_wifi_test_help_page_not_support_5g_tip);
        mStepFour.setTextSize(16);
        mStepFour.getLeftSpot().setBackgroundResource(R.drawable.black_circle);
        mStepFour.getText().setTextColor(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777);
    }

    @Override
    public boolean onBackPressed() {
        this.backToLastFragment();
        return super.onBackPressed();
    }

    private void setListener() {
        // Routes through onBackPressed so that the arrow and the system back key behave the same.
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mReConfigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before leaving, then makes three consecutive
                // backToLastFragment calls rather than one.
                hideSoftInput();
                backToLastFragment();
                backToLastFragment();
                backToLastFragment();
            }
        });
    }

    /**
     * Returns TAG as it stands, without needing an instance.
     */
    public static String getClassName() {
        return TAG;
    }
}
