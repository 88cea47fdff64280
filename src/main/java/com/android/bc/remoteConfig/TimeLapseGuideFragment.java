/*
 * Decides which time-lapse screen the current channel should show, and acts as the intro page when
 * no task exists. On view creation it checks the device's storage state. If storage is usable, it
 * fetches the channel's time-lapse configuration, then searches past tasks. Only after both
 * succeed does it pick the running-task page, the history-only page, or this page's own intro with
 * settings and album buttons. Any send failure, failure callback or timeout shows the same retry
 * state, and retry restarts the whole chain from the storage check.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.TimeLapse.TimeLapseAlbumFragment;
import com.android.bc.remoteConfig.TimeLapse.TimeLapseOnlyHistoryTaskFragment;
import com.android.bc.remoteConfig.TimeLapse.TimeLapseSettingsFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.Calendar;

public class TimeLapseGuideFragment extends BCFragment implements View.OnClickListener
{
    private BCNavigationBar mNav;

    private Channel mChannel;

    private Device mSelGlobalDevice;

    private LinearLayout llError;

    private LinearLayout llUse;

    private TextView tvClickInfo;

    private BCLoadButton btnUse;

    private TextView tvError;

    private LoadDataView loadDataView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.advanced_settings_guide_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Read once here. Every later command and every sub-screen opened from this page uses this
        // channel.
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        llError = (LinearLayout) view.findViewById(R.id.ll_error);
        tvError = (TextView) view.findViewById(R.id.tv_error);
        tvClickInfo = (TextView) view.findViewById(R.id.tv_click_info);
        llUse = (LinearLayout) view.findViewById(R.id.ll_use);
        btnUse = (BCLoadButton) view.findViewById(R.id.btn_use);
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

        mNav = (BCNavigationBar) view.findViewById(R.id.nav);
        mNav.setTitle(Utility.getResString(R.string.timelapse_name));
        mNav.getLeftButton().setOnClickListener(this);
        // The nav bar's channel-select area is reused as the album entry; loadData gives it the
        // album icon and shows it.
        mNav.setChannelSelectClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goToAlbum();
            }
        });
        mNav.setRightButtonBackground(R.drawable.timelapse_setting_selector);
        mNav.getRightButton().setText(R.string.common_view_settings);
        mNav.getRightButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goToTimeLapseSettings();
            }
        });
        // Kept invisible until loadData runs, so settings open only after the config fetch and
        // task search have both succeeded with no task found.
        mNav.getRightButton().setVisibility(View.INVISIBLE);

        tvClickInfo.setOnClickListener(this);
        btnUse.setOnClickListener(this);
        btnUse.setText(Utility.getResString(R.string.common_try_now));

        loadDataView = (LoadDataView) view.findViewById(R.id.load_data_view);
        // Retry reruns getData from the start, including the storage check, rather than only the
        // step that failed.
        loadDataView.setRetryListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getData();
            }
        });

        getData();
    }


    /**
     * First step of the load chain. A storage problem ends it at once with the loader hidden,
     * leaving the error block set up by isSDCardProblem. Otherwise the config request runs
     * asynchronously and hands off to searchPastTask only from its success callback. A send
     * failure, a failure callback and a timeout all land in the same failed state.
     */
    private void getData()
    {

        if (isSDCardProblem())
        {
            loadDataView.setVisibility(View.GONE);
            return;
        }

        loadDataView.setLoading();

        mChannel.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
                return mChannel.getTimeLapseConfig();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep)
            {
                loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }, BC_CMD_E.E_BC_CMD_GET_TIMELAPSE_CFG, new ICallbackDelegate()
        {
            @Override
            public void successCallback(Object callbackObj, int ret)
            {
                searchPastTask();
            }

            @Override
            public void failCallback(Object callbackObj, int ret)
            {
                loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret)
            {
                loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });

    }


    /**
     * Toggles the error and use blocks in one pass, so it changes the UI even when it returns
     * false: the use block shows and the error block hides. State 1 selects the no-card message
     * and state 2 the unformatted message. Any other state counts as no problem and leaves the
     * error text untouched.
     */
    private boolean isSDCardProblem()
    {
        boolean noSDcard = 1 == mSelGlobalDevice.getPlaybackHddState();

        // check HDD error
        boolean needHDDFormat = 2 == mSelGlobalDevice.getPlaybackHddState();
        boolean haverHDDError = noSDcard || needHDDFormat;

        llError.setVisibility(haverHDDError ? View.VISIBLE : View.GONE);
        llUse.setVisibility(haverHDDError ? View.GONE : View.VISIBLE);

        if (noSDcard)
        {
            tvError.setText(R.string.common_no_sdcard_no_function);
        }
        else
        {
            if (needHDDFormat)
            {
                tvError.setText(R.string.common_sdcard_unformat_no_function);
            }
        }

        return noSDcard || needHDDFormat;

    }

    /**
     * Second step, started only from the config request's success callback. Its outcome decides
     * which screen the user lands on.
     */
    private void searchPastTask()
    {
        mChannel.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
                return mChannel.remoteTimelapseTaskSearch();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep)
            {
                loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }, BC_CMD_E.E_BC_CMD_TIMELAPSE_TASK_SEARCH, new ICallbackDelegate()
        {
            @Override
            public void successCallback(Object callbackObj, int ret)
            {
                TimeLapse timeLapse = mChannel.mTimeLapse;
                // A task is active when it is enabled and either never ends or ends after the
                // current time. Example: enabled, not never-ending, end time yesterday gives
                // false, so the history list decides the screen.
                boolean hasTask = timeLapse.isEnable && (timeLapse.isNeverEnd || timeLapse.to.after(Calendar.getInstance()));
                if (!hasTask)
                {
                    // With no active task, any stored past task sends the user to the history-only
                    // page. With none, the intro stays visible and loadData enables its nav
                    // buttons.
                    if (mChannel.getTimeLapseData().getTimeLapseTaskDataList().size() > 0)
                    {
                        goToSubFragment(TimeLapseOnlyHistoryTaskFragment.newInstance(mChannel.mTimeLapse));
                    }
                    else
                    {
                        loadDataView.setVisibility(View.GONE);
                        loadData();
                    }
                }
                else
                {
                    goToSubFragment(TimeLapseTaskFragment.newInstance(timeLapse, false));
                }

            }

            @Override
            public void failCallback(Object callbackObj, int ret)
            {
                loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret)
            {
                loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });
    }

    /**
     * Reached only when there is neither an active nor a past task. It reveals the settings button
     * and the album selector on the nav bar.
     */
    private void loadData()
    {
        mNav.getRightButton().setVisibility(View.VISIBLE);
        mNav.showChannelSelView(R.drawable.timelapse_album_selector);
    }

    private void goToTimeLapseSettings()
    {
        TimeLapseSettingsFragment fragment = TimeLapseSettingsFragment.getInstance(mChannel.mTimeLapse);
        goToSubFragment(fragment);
    }

    private void goToAlbum()
    {
        goToSubFragment(new TimeLapseAlbumFragment());
    }

    /**
     * Returns to the bottom of the fragment stack, not just one level back.
     */
    @Override
    public boolean onBackPressed()
    {
        backToBottomFragment();
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        // The left nav button, btnUse's inner bottom button and the click-info text share this
        // listener. Any other view is ignored.
        if (v == mNav.getLeftButton())
        {
            onBackPressed();
        }
        // btnUse hands its listener to its inner button, whose id is bottom_button.
        else if (v.getId() == R.id.bottom_button || v == tvClickInfo)
        {
            goToSubFragment(new TimeLapseSceneFragment());
        }
    }

}
