/*
 * A fragment with two toggles for a channel's floodlight: automatic on alarm and automatic on
 * preview. Changes are saved through a presenter. Once the view is created, it binds the views and
 * builds the presenter for the current global device and channel, then starts a load. The
 * presenter reports back through loadFloodlightTaskFinish and setFloodlightFinish. Each tap flips
 * a toggle's selected state at once, records which view changed, and sends both states; if the
 * save fails, that view is flipped back. The preview row is hidden when the channel lacks
 * preview-triggered auto support. Presenter callbacks are removed when the fragment becomes
 * invisible, and the presenter is released in onDestroy.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.Contract.RemoteFloodlightContract;
import com.android.bc.remoteConfig.Presenter.RemoteFloodlightPresenterImpl;

public class RemoteFloodlightSettingFragment extends BCFragment implements RemoteFloodlightContract.View, View.OnClickListener {

    private BCNavigationBar nav;
    private LoadDataView mLoadDateView;

    private ImageView imAlarmAuto;
    private ImageView imPreviewAuto;
    private View mOpView;
    private RemoteFloodlightContract.Presenter mPresenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flood_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        initView();
        // The presenter must exist before loadData, which calls into it, and after findView, whose
        // views the callbacks update.
        mPresenter = new RemoteFloodlightPresenterImpl(this,
                GlobalAppManager.getInstance().getCurrentGlDevice(), GlobalAppManager.getInstance().getCurrentGlobalChannel());
        loadData();
        reportEvent("RemoteConfig", "remoteFlashlight");
    }

    /**
     * Also used by the retry listener, so a failed load can be repeated. The loading state is set
     * before the request so it is visible until loadFloodlightTaskFinish.
     */
    private void loadData() {
        mLoadDateView.setLoading();
        mPresenter.loadDate();
    }

    /**
     * Both toggle states are always sent together, so a single tap sends the full pair. The
     * progress shown here is stopped in setFloodlightFinish.
     */
    private void setFloodlightTask() {
       nav.showProgress();
       mPresenter.setFloodlightTask(imAlarmAuto.isSelected(),imPreviewAuto.isSelected());
    }


    private void initView() {
        nav.setTitle(R.string.common_spotlight);
        nav.hideSaveButton();
        nav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoteFloodlightSettingFragment.this.onBackPressed();
            }
        });
        mLoadDateView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    private void findView(View view) {
        // This is the same global channel that is passed to the presenter. Its support flag alone
        // decides whether the preview row is shown.
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        View previewAutoView = view.findViewById(R.id.ll_preview);
        previewAutoView.setVisibility(channel.getIsSupportFloodlightAutoByPreview()
                ? View.VISIBLE : View.GONE);
        mLoadDateView = (LoadDataView) view.findViewById(R.id.remote_floodlight_load_data_view);
        nav = (BCNavigationBar) view.findViewById(R.id.nav);
        imAlarmAuto = (ImageView) view.findViewById(R.id.im_alarm_auto);
        imPreviewAuto = (ImageView) view.findViewById(R.id.im_preview_auto);
        imAlarmAuto.setOnClickListener(this);
        imPreviewAuto.setOnClickListener(this);
    }

    @Override
    public void setPresenter(RemoteFloodlightContract.Presenter presenter) {
        // Replaces the presenter built in onViewCreated.
        this.mPresenter = presenter;
    }

    @Override
    public void loadFloodlightTaskFinish(boolean isSuccess, boolean alarmOn, boolean previewOn) {
        // On success, the load view is hidden and the toggles take the device's values. On
        // failure, the load view stays in its failed state so the retry listener can reload.
        if (isSuccess) {
            mLoadDateView.setVisibility(View.GONE);
            mLoadDateView.loadSuccess();
            imPreviewAuto.setSelected(previewOn);
            imAlarmAuto.setSelected(alarmOn);
        } else {
            mLoadDateView.setLoadFailedState(R.string.nothing);
            BCToast.showToast(getContext(), R.string.common_failed_to_get_info);
        }
    }

    @Override
    public void setFloodlightFinish(boolean isSuccess) {
        nav.stopProgress();
        if (!isSuccess) {
            // mOpView is null until the first tap, hence the guard. Only the last tapped view is
            // reverted. For example, if alarm goes from off to on and the save fails, alarm
            // returns to off.
            if (mOpView != null) mOpView.setSelected(!mOpView.isSelected());
            BCToast.showToast(getContext(), R.string.common_operate_failed);
        }
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Drops presenter callbacks so results arriving while the fragment is hidden do not touch
        // its views.
        mPresenter.removeCallback();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.removePresenter();
    }

    @Override
    public void onClick(View v) {
        // The toggle is flipped before the event is reported, so the report names the new state; a
        // tap from off to on reports the Enable event.
        v.setSelected(!v.isSelected());
        mOpView = v;
        if (v == imAlarmAuto) {
            reportEvent("RemoteConfig", v.isSelected()
                    ? "remoteFlashlightAlarmEnable"
                    : "remoteFlashlightAlarmDisable");
        } else if (v == imPreviewAuto) {
            reportEvent("RemoteConfig", v.isSelected()
                    ? "remoteFlashlightLiveEnable"
                    : "remoteFlashlightLiveDisable");
        }
        setFloodlightTask();
    }
}
