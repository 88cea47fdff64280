/*
 * Lets the user pick which camera stream (clear, balanced or fluent) is used for uploads, then
 * applies the choice to the device. newInstance stores a BaseBindInfo in the arguments, and
 * initData builds the presenter from it. The presenter fetches the current stream settings and
 * answers through refreshInfo, or through remoteGetStreamTypeFailed if the fetch fails. Each
 * supported stream becomes one row in a list. Tapping a row posts an asynchronous set command to
 * the device; on success the list is rebuilt from the device's cached upload config with the new
 * stream marked as selected.
 */
package com.android.bc.base.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.RemoteBaseUploadStreamType;
import com.android.bc.base.presenter.RemoteBaseUploadStreamTypePresenterImpl;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.SelDeviceItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class RemoteBaseUploadStreamTypeFragment extends BaseLoadingFragment
        implements RemoteBaseUploadStreamType.View
        , View.OnClickListener {

    private RemoteBaseUploadStreamType.Presenter mPresenter;

    /**
     * Resolved once when the class loads. Each one serves both as a row title and as the text
     * onClick matches against, so the two uses must stay the same string.
     */
    public static final String CLEAR = Utility.getResString(R.string.common_clarity_stream_clear);
    public static final String FLUENT = Utility.getResString(R.string.common_clarity_stream_fluent);
    public static final String BALANCED = Utility.getResString(R.string.common_clarity_stream_balanced);

    private RecyclerView mRecycler;
    private BCRecyclerAdapter mAdapter;
    /**
     * Stream type sent by the latest set command. It is written inside sendCommand and read back
     * by the success callback to patch the cached config.
     */
    private int mLastStream;
    /**
     * Created on the first row tap and reused for every later tap.
     */
    private ICallbackDelegate mConfigStreamCallback;

    /**
     * The key "baseBindInfo" must match the reads in initData and onClick.
     */
    public static RemoteBaseUploadStreamTypeFragment newInstance(BaseBindInfo baseBindPage) {

        RemoteBaseUploadStreamTypeFragment fragment = new RemoteBaseUploadStreamTypeFragment();
        Bundle args = new Bundle();
        args.putSerializable("baseBindInfo", baseBindPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.remote_base_upload_stream_type_fragment_layout;
    }

    @Override
    public void initView(View rootView) {

        mRecycler = (RecyclerView) rootView.findViewById(R.id.remote_base_upload_stream_type_recycler_view);
        List<Viewable> list = new ArrayList<>();
        mAdapter = new BCRecyclerAdapter(list);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(mAdapter);

    }

    @Override
    public void initListener() {

        // Save stays hidden because a row tap applies the choice at once, so back is the only
        // navigation action.
        mNavigationBar.hideSaveButton();
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    @Override
    public void removeAllCallback() {

        mPresenter.removeAllCallback();
    }

    /**
     * The presenter has to exist before getData runs, because getData calls it directly; the retry
     * button takes the same path.
     */
    @Override
    public void initData(Bundle extras) {

        BaseBindInfo baseBindInfo = (BaseBindInfo) extras.getSerializable("baseBindInfo");
        mPresenter = new RemoteBaseUploadStreamTypePresenterImpl(this, baseBindInfo);
        getData();
    }

    /**
     * Shows the loading view until the presenter calls refreshInfo or remoteGetStreamTypeFailed.
     */
    private void getData() {

        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading();
        mPresenter.getStreamTypeInfo();
    }

    @Override
    public boolean onBackPressed() {

        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * Replaces the whole row list rather than updating rows, then hides the loading view.
     */
    @Override
    public void refreshInfo(Device.NasConfig info) {

        mAdapter.loadData(getItems(info));
        mLoadDataView.loadSuccess();
        mLoadDataView.setVisibility(View.GONE);
    }

    /**
     * Builds rows in the order clear, balanced, fluent, adding only the streams the config
     * supports; an empty list results if none are supported. The row whose stream equals
     * streamType gets state 1 and the others get 2. For example, with streamType EXT and all three
     * streams supported, the states are 2, 1, 2. Only the clear row carries a tip text. The
     * fragment is passed as each row's click listener, so taps arrive in onClick.
     */
    private List getItems(Device.NasConfig info) {

        ArrayList<Viewable> items = new ArrayList<>();
        if (info.isSupportMain()) {
            items.add(new SelDeviceItem(this, CLEAR,
                    info.streamType == Device.NasConfig.BC_NAS_CFG_STREAM_MAIN ? 1 : 2, false, true, 0,
                    Utility.getResString(R.string.cloud_upload_clear_perferred_tip)));
        }
        if (info.isSupportExt()) {
            items.add(new SelDeviceItem(this, BALANCED,
                    info.streamType == Device.NasConfig.BC_NAS_CFG_STREAM_EXT ? 1 : 2, false, true, 0));
        }
        if (info.isSupportSub()) {
            items.add(new SelDeviceItem(this, FLUENT,
                    info.streamType == Device.NasConfig.BC_NAS_CFG_STREAM_SUB ? 1 : 2, false, true, 0));
        }
        return items;
    }

    @Override
    public void remoteGetStreamTypeFailed() {

        // show a default configuration so the list is still selectable
        refreshInfo(new Device.NasConfig(7, 2));
    }

    @Override
    public void onClick(View v) {

        // The row's displayed label is the only input that decides which stream gets sent.
        TextView textView = (TextView) v.findViewById(R.id.sel_device_name);
        final String text = textView.getText().toString();
        // the camera the page shows (its stream type is read from it: RemoteBaseUploadStreamModel), not the hub
        final Device mSelGlobalDevice = GlobalAppManager.getInstance().getDeviceByUID(
                ((BaseBindInfo) getArguments().getSerializable("baseBindInfo")).getcUID());
        if (mConfigStreamCallback == null) {
            mConfigStreamCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int n) {

                    mNavigationBar.stopProgress();
                    // Takes the device's cached upload config and overwrites its streamType with
                    // the stream just sent, so the rebuilt list marks the tapped row.
                    Device.NasConfig cfg = mSelGlobalDevice.getIpcUploadBaseStreamInfo();
                    cfg.streamType = mLastStream;
                    refreshInfo(cfg);
                }

                @Override
                public void failCallback(Object callbackObj, int n) {

                    mNavigationBar.stopProgress();
                    Utility.showToast(R.string.common_setting_info_failed);
                }

                @Override
                public void timeoutCallback(Object callbackObj, int n) {

                    mNavigationBar.stopProgress();
                    Utility.showToast(R.string.common_setting_info_failed);
                }
            };
        }
        // Runs on the device's async path under E_BC_CMD_SET_NAS_CFG. onFail covers a command that
        // could not be sent, and the shared callback covers the device's reply or a timeout.
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {

                // Checks run in this order: label contains BALANCED, label contains CLEAR, label
                // equals FLUENT exactly. A label matching none of them falls back to EXT. For
                // example, the exact fluent label resolves to SUB.
                int streamType = Device.NasConfig.BC_NAS_CFG_STREAM_EXT;
                if (text.contains(BALANCED)) {
                    streamType = Device.NasConfig.BC_NAS_CFG_STREAM_EXT;
                } else if (text.contains(CLEAR)) {
                    streamType = Device.NasConfig.BC_NAS_CFG_STREAM_MAIN;
                } else if (FLUENT.equals(text)) {
                    streamType = Device.NasConfig.BC_NAS_CFG_STREAM_SUB;
                }
                // Stored before sending so the success callback can apply the same value.
                mLastStream = streamType;
                return mSelGlobalDevice.remoteSetIpcUploadBaseStreamType(streamType);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int n) {

                mNavigationBar.stopProgress();
                Utility.showToast(R.string.common_setting_info_failed);
            }
        }, BC_CMD_E.E_BC_CMD_SET_NAS_CFG, mConfigStreamCallback);
        // Every result path (onFail, success, failure and timeout) stops this progress indicator.
        mNavigationBar.showProgress();
    }
}
