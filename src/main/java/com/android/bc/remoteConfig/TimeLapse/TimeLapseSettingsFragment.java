/*
 * Shows a settings screen for one time-lapse task with a single toggle for its overwrite flag, and
 * sends each change to the current channel. The task object is set only by getInstance and read in
 * onViewCreated, so the fragment must be created through getInstance. A tap flips the toggle and
 * the flag at once, posts the configuration and shows a spinner. Success hides the spinner, while
 * onFail, failCallback and timeoutCallback each call setFail to flip the flag back.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.LoadingImage;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

public class TimeLapseSettingsFragment extends BCFragment implements View.OnClickListener {

    /**
     * Assigned only by getInstance; its overwrite field is both the toggle's state and the value
     * sent to the device.
     */
    private TimeLapse timeLapse;

    private BCNavigationBar nav;
    private ImageView toggle;
    private LoadingImage progress;



    public static TimeLapseSettingsFragment getInstance(TimeLapse tl) {
        TimeLapseSettingsFragment fragment = new TimeLapseSettingsFragment();
        fragment.timeLapse = tl;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tl_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toggle = (ImageView) view.findViewById(R.id.im_remote_toggle);
        progress = (LoadingImage) view.findViewById(R.id.load_view);

        toggle.setSelected(timeLapse.overwrite);
        toggle.setOnClickListener(this);

        nav = (BCNavigationBar) view.findViewById(R.id.nav);
        // The right button is hidden because each tap applies the setting right away, with no
        // separate save step.
        nav.getRightButton().setVisibility(View.GONE);
        nav.setTitle(Utility.getResString(R.string.common_view_settings));
        nav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Returns true so the back press counts as handled after navigating back.
        return true;
    }

    @Override
    public void onClick(View view) {

        // While the spinner is visible a request is in flight, so further taps are ignored until a
        // callback hides it.
        if (progress.getVisibility() == View.VISIBLE) {
            return;
        }
        // The toggle and the flag change before the device answers; setFail undoes both if the
        // request fails.
        boolean isSelected = !view.isSelected();
        view.setSelected(isSelected);
        final Channel glChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        timeLapse.overwrite = isSelected;

        glChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Sends the whole task, which already carries the new overwrite value, under its
                // own name.
                return glChannel.setTimeLapse(timeLapse, timeLapse.getName());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                setFail();
            }
        }, BC_CMD_E.E_BC_CMD_SET_TIMELAPSE_CFG, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                setFail();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                setFail();
            }
        });

        // Shown only after posting; the guard at the top of onClick relies on it staying visible
        // until a callback hides it.
        progress.setVisibility(View.VISIBLE);
        progress.startAnimation();
    }

    private void setFail() {
        // Flips the flag back, so a failed request to set true returns it to false, then resyncs
        // the toggle so the screen matches the stored value.
        timeLapse.overwrite = !timeLapse.overwrite;
        progress.setVisibility(View.GONE);
        toggle.setSelected(timeLapse.overwrite);
        Utility.showToast(R.string.common_setting_info_failed);
    }
}
