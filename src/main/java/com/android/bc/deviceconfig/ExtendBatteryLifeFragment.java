/*
 * Shows a battery help screen whose only action is going back; the battery installation tips are
 * hidden when the current device's first channel reports a chargeable camera. The layout is
 * inflated in onCreateView and wired in onActivityCreated, once the view exists.
 */
package com.android.bc.deviceconfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

public class ExtendBatteryLifeFragment extends BCFragment implements View.OnClickListener
{

    private View mBatteryInstallLl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.battery_device_help, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        findViews();
    }

    private void findViews()
    {
        View view = getView();
        BCNavigationBar nav = (BCNavigationBar) view.findViewById(R.id.navigation_bar);
        // Only the left back button is used on this screen.
        nav.getRightButton().setVisibility(View.GONE);
        nav.getLeftButton().setOnClickListener(this);
        nav.setTitle(R.string.common_view_help);

        mBatteryInstallLl = view.findViewById(R.id.battery_install_ll);
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        // With no current device, or a device with no channels, the section keeps its
        // layout-defined visibility.
        if (device != null && device.getChannelCount() > 0)
        {
            // Hide the installation tips if it is a Chargeable camera
            boolean isChargeable = device.getChannelAtIndexUnsorted(0).getIsChargeableCamera();
            mBatteryInstallLl.setVisibility(isChargeable ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The back press and the left navigation button, the only registered click target, both return
     * to the previous fragment.
     */
    @Override
    public boolean onBackPressed()
    {
        backToLastFragment();
        return true;
    }

    @Override
    public void onClick(View v)
    {
        backToLastFragment();
    }
}
