/*
 * Shows an NVR buzzer switch plus a channel name and a schedule entry beneath it. initData creates
 * the presenter and requests data; the retry button repeats that request after a failed load. The
 * presenter reports which abilities exist through updateViewByAbility and the current switch state
 * through getBuzzerEnableInfoSuccess or getBuzzerEnableInfoFailed. Tapping the switch sends the
 * new value right away and holds the toggle in a loading state until setBuzzerSuccess or
 * setBuzzerFailed. The schedule row and channel label are always shown or hidden together, based
 * on the abilities, the reported state and the value just tapped.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteSubItemView;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.remoteConfig.Contract.RemoteNewNvrBuzzerContract;
import com.android.bc.remoteConfig.OutputSchedule.NewVersionBaseScheduleFragment;
import com.android.bc.remoteConfig.Presenter.RemoteNewNvrBuzzerHomePresenterImpl;
import com.android.bc.util.Utility;

public class RemoteNewNvrBuzzerHomeFragment extends BaseLoadingFragment implements RemoteNewNvrBuzzerContract.View {
    private RemoteToggleView mToggleView;
    private TextView mChannelTv;
    private RemoteSubItemView mScheduleItem;

    private TextView mExplainTv;

    private RemoteNewNvrBuzzerContract.Presenter mPresenter;

    @Override
    public int getLayoutRes() {
        return R.layout.remote_new_nvr_buzzer_home_fragment_layout;
    }

    @Override public void initView(View view) {
        mToggleView = view.findViewById(R.id.remote_new_buzzer_toggle_view);
        mChannelTv = view.findViewById(R.id.remote_new_buzzer_channel_tv);
        mScheduleItem = view.findViewById(R.id.remote_new_buzzer_schedule_item);
        mExplainTv = view.findViewById(R.id.explain_tv);

        mNavigationBar.hideSaveButton();
        mNavigationBar.setTitle(Utility.getResString(R.string.remote_config_page_notification_section_alarm_sound_buzzer_item_label));
        // Fills the description's single format placeholder with the literal "NVR".
        mExplainTv.setText(String.format(Utility.getResString(R.string.remote_config_page_notification_section_alarm_sound_buzzer_item_label_describe), "NVR"));
    }

    @Override public void initListener() {
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onBackPressed();
            }
        });
        mToggleView.setOnToggleItemClickListener(new RemoteToggleView.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                // Loading stays on until setBuzzerSuccess or setBuzzerFailed clears it.
                mToggleView.setIsLoading(true);
                mPresenter.setBuzzerEnable(isToggleOnAfterClick);
                // The schedule row and channel label follow the requested value at once rather
                // than the device reply: they appear only when turning on and the device supports
                // buzzer tasks, so turning on without task support still hides them.
                if (isToggleOnAfterClick && mPresenter.getIsSupportBuzzerTask()) {
                    mScheduleItem.setVisibility(View.VISIBLE);
                    mChannelTv.setVisibility(View.VISIBLE);
                } else {
                    mScheduleItem.setVisibility(View.GONE);
                    mChannelTv.setVisibility(View.GONE);
                }

            }
        });
        mScheduleItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Open the buzzer schedule page (task type 5).
                goToSubFragment(NewVersionBaseScheduleFragment.newInstance(Utility.getResString(R.string.common_view_schedule),
                        5));
            }
        });
        // Retry restarts the same load as initData, putting the loading view back before asking
        // the presenter again.
        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mLoadDataView.setLoading();
                mPresenter.getData();
            }
        });
    }

    @Override
    public void removeAllCallback() {
        mPresenter.removeAllCallback();
    }

    @Override
    public void initData(Bundle argument) {
        mPresenter = new RemoteNewNvrBuzzerHomePresenterImpl(this);
        mLoadDataView.setLoading();
        mPresenter.getData();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void updateViewByAbility(boolean supportBuzzerEnable, final boolean supportBuzzerTask) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (supportBuzzerEnable) {
                    mToggleView.setVisibility(View.VISIBLE);
                } else {
                    mToggleView.setVisibility(View.GONE);
                }
                if (supportBuzzerTask) {
                    mScheduleItem.setVisibility(View.VISIBLE);
                    mChannelTv.setVisibility(View.VISIBLE);
                } else {
                    mScheduleItem.setVisibility(View.GONE);
                    mChannelTv.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Changes views directly without runOnUiThread, so it has to be called on the UI thread, as
     * getBuzzerEnableInfoSuccess does inside its posted runnable.
     */
    @Override
    public void stopLoading() {
        mLoadDataView.stopLoading();
        mLoadDataView.setVisibility(View.GONE);
    }

    @Override
    public void getBuzzerEnableInfoSuccess(final boolean buzzerEnable) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                stopLoading();
                // The channel name comes from the presenter once data has loaded, so it is filled
                // here rather than in initView.
                mChannelTv.setText(mPresenter.getChannelName());
                mToggleView.setData(Utility.getResString(R.string.remote_config_page_notification_section_alarm_sound_buzzer_item_label),
                        buzzerEnable,
                        true,
                        Utility.getResString(R.string.remote_config_page_nvr_action_toggle));
                // Devices that report AI support get an extra tip line under the schedule label;
                // others get an empty tip.
                if (mPresenter.isSupportAi()) {
                    mScheduleItem.setData(Utility.getResString(R.string.common_view_schedule), "", true,
                            Utility.getResString(R.string.remote_config_page_schedule_lable_tip));
                } else {
                    mScheduleItem.setData(Utility.getResString(R.string.common_view_schedule), "", true, "");
                }
                // Here visibility follows only the reported enable state; the buzzer-task ability
                // is not checked in this method.
                if (buzzerEnable) {
                    mScheduleItem.setVisibility(View.VISIBLE);
                    mChannelTv.setVisibility(View.VISIBLE);
                } else {
                    mScheduleItem.setVisibility(View.GONE);
                    mChannelTv.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void getBuzzerEnableInfoFailed() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // Replaces the loading spinner with the failed state, which shows the retry button
                // set up in initListener.
                mLoadDataView.setLoadFailedState(R.string.nothing);
            }
        });
    }

    @Override
    public void setBuzzerSuccess() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mToggleView.setIsLoading(false);
            }
        });
    }

    @Override
    public void setBuzzerFailed(final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mToggleView.setIsLoading(false);
                // Sets the toggle to the value the presenter passes back, so it no longer shows
                // the state that was tapped but rejected.
                mToggleView.setIsToggleOn(enable);
                BCToast.showToast(getContext(),Utility.getResString(R.string.common_operate_failed));
            }
        });
    }
}
