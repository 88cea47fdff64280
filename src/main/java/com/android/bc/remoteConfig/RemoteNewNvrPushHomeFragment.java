/*
 * Shows an NVR's push notification page, with a push enable toggle, the current channel's name and
 * an entry into the schedule editor. A presenter created in initData loads the state. It reports
 * back through getPushEnableInfoSuccess or getPushEnableInfoFailed, through updateViewByAbility
 * for capabilities, and through setPushSuccess or setPushFailed after a toggle change, and each of
 * these posts its view changes with runOnUiThread. The schedule row and the channel label are
 * always shown or hidden together. After a toggle change, they are shown only when push ends up on
 * and the presenter reports push task support.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteSubItemView;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Contract.RemoteNewNvrPushContract;
import com.android.bc.remoteConfig.OutputSchedule.NewVersionBaseScheduleFragment;
import com.android.bc.remoteConfig.Presenter.RemoteNewNvrPushHomePresenterImpl;
import com.android.bc.util.Utility;

public class RemoteNewNvrPushHomeFragment extends BaseLoadingFragment implements RemoteNewNvrPushContract.View {

    private RemoteNewNvrPushContract.Presenter mPresenter;

    private RemoteToggleView mToggleView;

    private TextView mChannelTv;

    private RemoteSubItemView mScheduleItem;

    @Override
    public int getLayoutRes() {
        return R.layout.remote_new_nvr_push_home_fragment_layout;
    }

    @Override
    public void initView(View view) {
        mToggleView = view.findViewById(R.id.remote_new_buzzer_toggle_view);
        mChannelTv = view.findViewById(R.id.remote_new_buzzer_channel_tv);
        mScheduleItem = view.findViewById(R.id.remote_new_buzzer_schedule_item);
        mNavigationBar.hideSaveButton();
        mNavigationBar.setTitle(Utility.getResString(R.string.remote_config_page_ipc_push_label));
        // Any exception thrown while reading the current channel's name is caught and printed, and
        // the label keeps the text from its layout.
        try {
            mChannelTv.setText(GlobalAppManager.getInstance().getCurrentGlobalChannel().getChannelName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mToggleView.setOnToggleItemClickListener(new RemoteToggleView.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View v, boolean isToggleOn) {
                // This only marks the toggle as busy. The schedule row and the channel label
                // change only when setPushSuccess or setPushFailed arrives.
                mToggleView.setIsLoading(true);
                mPresenter.setPushEnable(isToggleOn);
            }
        });
        mScheduleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the schedule fragment with the schedule title and 0 as its second
                // argument.
                goToSubFragment(NewVersionBaseScheduleFragment.newInstance(Utility.getResString(R.string.common_view_schedule), 0));
            }
        });
        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        mPresenter = new RemoteNewNvrPushHomePresenterImpl(this);
        mLoadDataView.setLoading();
        mPresenter.getData();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void updateViewByAbility(boolean isSupportForChange, boolean isSupportTask) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToggleView.setVisibility(View.VISIBLE);
                if (isSupportTask) {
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
    public void stopLoading() {
        mLoadDataView.stopLoading();
        mLoadDataView.setVisibility(View.GONE);
    }

    @Override
    public void getPushEnableInfoSuccess(boolean isEnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLoading();
                mToggleView.setData(Utility.getResString(R.string.remote_config_page_ipc_push_label),
                        isEnable, true, Utility.getResString(R.string.remote_config_page_nvr_action_toggle));
                // With AI support, the schedule row also shows a hint text; otherwise its hint is
                // empty.
                if (mPresenter.getIsSupportAi()) {
                    mScheduleItem.setData(Utility.getResString(R.string.common_view_schedule), "", true, Utility.getResString(R.string.remote_config_page_schedule_lable_tip));
                } else {
                    mScheduleItem.setData(Utility.getResString(R.string.common_view_schedule), "", true, "");
                }
                mToggleView.setVisibility(View.VISIBLE);
                // This only hides the rows when push is off. When push is on, their visibility
                // stays as updateViewByAbility or the layout left it.
                if (!isEnable) {
                    mScheduleItem.setVisibility(View.GONE);
                    mChannelTv.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void getPushEnableInfoFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadDataView.setLoadFailedState(R.string.nothing);
            }
        });
    }

    @Override
    public void setPushSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToggleView.setIsLoading(false);
                // Reads the toggle's current state. For example, on with task support shows both
                // rows, while off, or no task support, hides both.
                if (mToggleView.getIsToggleOn() && mPresenter.isSupportPushTask()) {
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
    public void setPushFailed(boolean old) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToggleView.setIsLoading(false);
                // Puts the toggle back to old, as passed by the presenter, and sets the rows to
                // match that value with the same rule as setPushSuccess.
                mToggleView.setIsToggleOn(old);
                if (old && mPresenter.isSupportPushTask()) {
                    mScheduleItem.setVisibility(View.VISIBLE);
                    mChannelTv.setVisibility(View.VISIBLE);
                } else {
                    mScheduleItem.setVisibility(View.GONE);
                    mChannelTv.setVisibility(View.GONE);
                }
                BCToast.showToast(getContext(), Utility.getResString(R.string.common_operate_failed));
            }
        });
    }
}
