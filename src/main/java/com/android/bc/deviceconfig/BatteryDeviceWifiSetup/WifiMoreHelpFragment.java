/*
 * Shows a Wi-Fi help page whose navigation bar offers two exits: a labelled confirm button that
 * goes to the "more" fragment with argument 4, and the back button, which returns to the previous
 * fragment. All setup happens in onViewCreated via initView.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;

public class WifiMoreHelpFragment extends BCFragment
{

    private BCNavigationBar mNavigationBar;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.wifi_more_help_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view)
    {

        mNavigationBar = (BCNavigationBar) view.findViewById(R.id.wifi_more_help_navigation_bar);
        mNavigationBar.showLeftButton();
        // The title is set to the empty string so the bar shows no title text.
        mNavigationBar.setTitle("");
        // The text size is applied before showConfirmTv creates the right-hand text button.
        mNavigationBar.setRightTextSize(Utility.getResDimention(R.dimen.dp_13));
        mNavigationBar.showConfirmTv(Utility.getResString(R.string.smart_config_wifi_test_help_page_reconfigure_wifi_button), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Instead of stepping back one screen, this jumps straight to the "more" fragment
                // with the fixed argument 4.
                backToMoreFragment(4);
            }
        });

        mNavigationBar.setOnBackClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Routing through onBackPressed lets the bar's back arrow act exactly like the
                // system back key.
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed()
    {
        backToLastFragment();

        return super.onBackPressed();
    }
}
