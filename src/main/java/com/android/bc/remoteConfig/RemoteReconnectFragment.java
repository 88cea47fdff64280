/*
 * Offers ways to reach the current device again: retry, a Wi-Fi switch (for battery devices only)
 * and back. Retry reopens the device asynchronously while the navigation bar shows progress. On
 * success, this fragment's back-stack entry is popped and a NetworkStatsFragment is added in the
 * same container. The device is read from GlobalAppManager once in onViewCreated, and onClick uses
 * that reference.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.util.Utility;

public class RemoteReconnectFragment extends BCFragment implements View.OnClickListener {

    private BCNavigationBar mNav;
    private TextView mTvSwitch;
    private TextView mTvOr;
    private TextView mTvRetry;

    private Device mDevice;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.remote_reconnect_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNav = view.findViewById(R.id.nav);
        mNav.setTitle(R.string.wifi_config_page_titile);
        mNav.getRightButton().setVisibility(View.GONE);

        // The left button shares onClick with the text views; its id matches neither branch, so it
        // falls through to the back case.
        mNav.getLeftButton().setOnClickListener(this);

        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

        mTvSwitch = (TextView) view.findViewById(R.id.tv_switch);
        mTvOr     = (TextView) view.findViewById(R.id.tv_or);
        mTvRetry  = (TextView)view.findViewById(R.id.tv_retry);

        // The "or" text and the switch option appear only for battery devices; the retry option is
        // always shown.
        mTvOr.setVisibility(mDevice.isBatteryDevice()?View.VISIBLE : View.GONE);
        mTvSwitch.setVisibility(mDevice.isBatteryDevice()?View.VISIBLE : View.GONE);

        mTvRetry.setOnClickListener(this);
        mTvSwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Retry starts the progress spinner and opens the device asynchronously; each callback
        // below stops the spinner.
        if (v.getId() == R.id.tv_retry){
            mNav.showProgress();
            mDevice.openDeviceAsync(new Device.OpenResultCallback() {
                @Override
                public void onSuccess() {
                    mNav.stopProgress();
                    FragmentManager fragmentManager = getFragmentManager();
                    // By the time the open succeeds, the fragment may no longer be attached, so
                    // there may be no manager; the method then returns without navigating.
                    if (fragmentManager == null) {
                        return;
                    }
                    final NetworkStatsFragment fragment = new NetworkStatsFragment();
                    // The stats fragment reuses this fragment's container id, so it appears in the
                    // same place.
                    fragment.setContainerId(getContainerId());

                    // Pops the top back-stack entry, then posts the add to the UI handler as a
                    // separate message instead of committing it inside this callback.
                    fragmentManager.popBackStack();
                    UIHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            // The class name serves as both tag and back-stack name, so pressing
                            // back from the stats page pops only that entry.
                            transaction.add(getContainerId(), fragment, fragment
                                    .getClass().getName());
                            transaction.addToBackStack(fragment.getClass().getName());

                            transaction.commit();
                        }
                    });

                }

                @Override
                public void onError(int errorType) {
                    // The error type is not examined; every open error shows the same login-failed
                    // toast as a wrong password.
                    mNav.stopProgress();
                    Utility.showToast(Utility.getResString(R.string.devices_page_device_status_login_failed));
                }

                @Override
                public void onWrongPassword() {
                    // A wrong password gives the same toast as a general error, so the user cannot
                    // tell them apart here.
                    mNav.stopProgress();
                    Utility.showToast(Utility.getResString(R.string.devices_page_device_status_login_failed));

                }
            });


        }else if (v.getId() == R.id.tv_switch){
            // switch wifi
            goToSubFragment(new ResetDeviceFragment());
        }else {
            // back
            backToLastFragment();
        }
    }
}
