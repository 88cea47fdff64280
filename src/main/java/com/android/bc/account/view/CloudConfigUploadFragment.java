/*
 * Shows and edits the cloud storage settings of the app's current device: an auto-upload switch, a
 * recording stream label that opens a chooser, an upgrade entry and an unbind action. Up to three
 * loads run in parallel: the device's cloud config over the device command channel, the user's
 * storage subscription, and the server's ability and lab-feature data for this device. Each load
 * sets its own wait flag. setViewOnFinish draws the items only after all three flags are clear.
 * Any failure puts the header bar into its retry mode, and the retry handler starts all three
 * loads again.
 */
package com.android.bc.account.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.CloudStorage.bean.CommonMessageBean;
import com.android.bc.R;
import com.android.bc.URLRequest.VideoCloud.RemoveDeviceFromVideoPlanRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.account.BasicPlan.BasicPlanFragment;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.CloudUpdateDeviceActivity;
import com.android.bc.remoteConfig.RemoteLoadStateHeaderBar;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sysconfig.SettingsItemLayout;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud storage settings of the current device: auto upload, recording stream, upgrade and unbind.
 */
public class CloudConfigUploadFragment extends BCFragment implements View.OnClickListener, BaseRequest.Delegate {
    private SettingsItemLayout mSilUpload;
    private SettingsItemLayout mSilUpgrade;
    private SettingsItemLayout mSilChooseStream;
    private View mVDivideUpload;
    private View mVDivideStream;
    private View mVDivideUpgrade;
    private RemoteLoadStateHeaderBar mLoadingView;
    private BCNavigationBar mNav;
    /**
     * Captured once when the fragment is constructed. Every device command, callback registration
     * and uid comparison in this class uses this instance.
     */
    private Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
    /**
     * Read from the "DEVICE_UID" argument and used only by the unbind request, not by the uid
     * comparisons, which use the device's own uid.
     */
    private String mSelUid;
    private RemoveDeviceFromVideoPlanRequest mRemoveDeviceFromPlanRequest;
    private BaseRequest.Delegate mRemoveDeviceFromPlanCallback;
    /**
     * Stream type string read from this device's entry in the subscription's devices list, such as
     * "main", "ext", "sub" or "auto". It is passed unchanged to the stream chooser.
     */
    private String mType;
    /**
     * Raw JSON array text taken from the subscription reply's "devicesList" field.
     * setStreamTypeFromServer searches it for this device.
     */
    private String deviceListJson;
    /**
     * Only ever set to true, when the server type is "auto". In that case setStreamItem uses the
     * device's own selection instead of the server type.
     */
    private boolean mServerStreamAuto;
    /**
     * Request code used when the stream chooser activity is started.
     */
    public static final int CONFIG_STREAM = 0x14d;
    private TextView mTvUnbind;
    /**
     * This flag and the two after it mark outstanding loads: subscription, server ability and
     * device cloud config. Each is set before its request is sent and cleared by its reply.
     */
    private boolean mWaitforceUnbindCheck;
    private boolean mWaitServerAbility;
    private boolean mWaitForDevice;
    /**
     * Set when the server has main stream turned off for this device, or when the lab feature for
     * its model is active but not enabled. It remaps a main-stream selection to ext or sub in
     * setStreamItem.
     */
    private boolean serverDisallowClear;
    private TextView mTv;
    /**
     * Starts true and keeps that value until the bound-device list reports otherwise. When false,
     * an ext selection is shown as sub.
     */
    private boolean extStreamEnabled = true;
    /**
     * True only when the lab feature lists this model, its status is "active" and it is enabled.
     * It is passed to the stream chooser.
     */
    private boolean showLabTip;
    /**
     * True when the subscription's device uid list lacks this device. showOnSuccess then keeps the
     * stream item hidden on every redraw.
     */
    private boolean mDeviceNotIncluded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloud_config_upload_fragment, container, false);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        Device selectDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (selectDevice != null) {
            // The header is put into mode 0 before the loads start. setViewOnFinish later sets
            // mode -1, and onLoadFail sets mode 6.
            mLoadingView.setMode(0);
            getCloudCfg();
            // The subscription is checked only for devices that support server-controlled stream
            // type. Otherwise its wait flag keeps its previous value, false at first, so the draw
            // does not wait for it.
            if (mSelGlobalDevice.getIsSupportServerControlStreamType()) {
                forceUnbindCheck();
            }
        } else {
            // With no current device, every settings item, divider and the header bar are hidden.
            // The unbind text and the mTv text are left as they are.
            mLoadingView.setVisibility(View.GONE);
            mSilUpgrade.setVisibility(View.GONE);
            mSilUpload.setVisibility(View.GONE);
            mSilChooseStream.setVisibility(View.GONE);
            mVDivideUpload.setVisibility(View.GONE);
            mVDivideStream.setVisibility(View.GONE);
            mVDivideUpgrade.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the upload item and its divider. Shows the stream item and its divider only when the
     * device is in the subscription. The upgrade item is not changed here.
     */
    private void showOnSuccess() {
        mSilUpload.setVisibility(View.GONE);
        mSilChooseStream.setVisibility(mDeviceNotIncluded ? View.GONE : View.VISIBLE);
        mVDivideUpload.setVisibility(View.GONE);
        mVDivideStream.setVisibility(mDeviceNotIncluded ? View.GONE : View.VISIBLE);
    }

    /**
     * Looks up this device's entry in deviceListJson by a case-insensitive uid match and reads
     * stream.type into mType. For example, [{"uid":"ABC","stream":{"type":"auto"}}] with device
     * uid "abc" gives mType "auto" and mServerStreamAuto true. A missing key throws JSONException,
     * which is only printed, so mType keeps its earlier value.
     */
    private void setStreamTypeFromServer() {
        boolean isSupportServer = mSelGlobalDevice.getIsSupportServerControlStreamType();
        if (isSupportServer) {
            try {
                JSONArray jsonArray = new JSONArray(deviceListJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject device = jsonArray.getJSONObject(i);
                    if (mSelGlobalDevice.getDeviceUid().equalsIgnoreCase(device.getString
                            ("uid"))) {
                        mType = device.getJSONObject("stream").getString("type");
                        if (!TextUtils.isEmpty(mType)) {
                            if ("auto".equals(mType)) {
                                mServerStreamAuto = true;
                            }
                        }
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters both device callbacks from UIHandler so that device replies arriving later
        // are not delivered to this fragment. It also cancels an unbind request still in flight.
        super.onDestroy();
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mConfigAutoUploadCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetCallbackDelegate);

        if (mRemoveDeviceFromPlanRequest != null) {
            mRemoveDeviceFromPlanRequest.cancelTask();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingView = (RemoteLoadStateHeaderBar) view.findViewById(R.id.page_header);
        mLoadingView.setRemoteHeaderViewListener(new RemoteLoadStateHeaderBar
                .RemoteHeaderViewListener() {
            @Override
            public void onRetryClick(View view) {
                // Retry restarts all three loads and resets their wait flags. Unlike
                // onFragmentVisible, it calls forceUnbindCheck without checking for server stream
                // control.
                mLoadingView.setMode(0);
                getCloudCfg();
                getServerAbilityInfo();
                forceUnbindCheck();
            }

            @Override
            public void onPasswordErrorClick(View view) {
            }

            @Override
            public void onGoSetupWizardClick(View view) {
            }

            @Override
            public void onGoConfigBatteryDeviceWifiClick(View view) {
            }

            @Override
            public Device getSelectedDevice() {
                // The header bar is given no device.
                return null;
            }
        });
        mSilUpload = (SettingsItemLayout) view.findViewById(R.id.sil_upload);
        mSilUpgrade = (SettingsItemLayout) view.findViewById(R.id.sil_upgrade);
        mSilChooseStream = (SettingsItemLayout) view.findViewById(R.id
                .sil_choose_stream);
        mVDivideUpload = view.findViewById(R.id.v_divide_upload);
        mVDivideStream = view.findViewById(R.id.v_divide_stream);
        mVDivideUpgrade = view.findViewById(R.id.v_divide_upgrade);
        mSilUpload.hideBottomLine();
        mSilUpgrade.hideBottomLine();
        mSilChooseStream.hideBottomLine();

        mSilUpload.setText(R.string.cloud_store_settings_page_auto_upload);
        mSilChooseStream.setText(R.string.cloud_store_settings_page_record_clarity);
        mSilUpgrade.setText(R.string.common_view_upgrade_button);

        mTvUnbind = (TextView) view.findViewById(R.id.tv_unbind);
        mTv = ((TextView) view.findViewById(R.id.tv));
        mTvUnbind.setOnClickListener(this);

        mSilUpgrade.setOnClickListener(this);
        mSilChooseStream.setOnClickListener(this);
        mSilUpload.setOnClickListener(this);

        mNav = (BCNavigationBar) view.findViewById(R.id.nav);
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Arguments supply the navigation title and the uid used by the unbind request.
        if (getArguments() != null) {
            mNav.setTitle(getArguments().getString("TITLE"));
            mSelUid = getArguments().getString("DEVICE_UID");
        }

        // The server ability query starts here, once per view. Its wait flag is set synchronously,
        // so a device reply that arrives earlier cannot draw the page on its own.
        getServerAbilityInfo();
    }

    private void forceUnbindCheck() {
        // The flag is set before the request is sent. onConfirm or onLoadFail clears it.
        mWaitforceUnbindCheck = true;
        // GET of the user's storage subscription, sent with the token headers and no query
        // parameters. Because getDelegate returns this fragment, the reply goes to this class's
        // onConfirm and onReject.
        new GetRequest() {

            @Override
            protected String getUrl() {
                return "https://apis.vendor.example/v1.0/users/@me/storage-subscription";
            }

            @Override
            protected Delegate getDelegate() {
                return CloudConfigUploadFragment.this;
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return getHeaderWithToken();
            }
        }.sendRequestAsync();
    }

    @Override
    public void onConfirm(String message) {
        mWaitforceUnbindCheck = false;
        try {
            boolean include = false;
            final JSONObject jsonObject = new JSONObject(message);
            JSONArray jsonArray = jsonObject.getJSONArray("devices");
            deviceListJson = jsonObject.getString("devicesList");
            setStreamTypeFromServer();
            // Case-insensitive search: devices ["ABC"] with device uid "abc" sets include to true
            // and stops at the first match.
            for (int i = 0; i < jsonArray.length(); i++) {
                String uid = jsonArray.getString(i);
                if (uid.equalsIgnoreCase(mSelGlobalDevice.getDeviceUid())) {
                    include = true;
                    break;
                }
            }
            mDeviceNotIncluded = !include;
            // A device missing from the subscription gets every settings item and divider hidden
            // and the mTv text shown instead.
            if (!include) {
                mTv.setVisibility(View.VISIBLE);
                mSilUpload.setVisibility(View.GONE);
                mSilChooseStream.setVisibility(View.GONE);
                mSilUpgrade.setVisibility(View.GONE);
                mVDivideUpload.setVisibility(View.GONE);
                mVDivideStream.setVisibility(View.GONE);
                mVDivideUpgrade.setVisibility(View.GONE);
            }
            setViewOnFinish();
        } catch (JSONException e) {
            Utility.showToast("unknown parse json error");
        }
    }

    @Override
    public void onReject(int errorCode, String error) {
        // Any subscription request failure leads to the retry state.
        onLoadFail();
    }

    private void getCloudCfg() {
        // Cleared only by mGetCallbackDelegate's success. That reply also fills the device's
        // cloudConfigInfo, which setViewOnFinish reads.
        mWaitForDevice = true;
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.getCloudCfgJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceStateE, int responseCode) {
                // Called when the device command cannot be posted. It shows the same retry state
                // as a failed or timed-out reply.
                onLoadFail();
            }
        }, BC_CMD_E.E_BC_CMD_GET_CLOUD_CFG, mGetCallbackDelegate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sil_upload:
                toggleAutoUpload();
                break;
            case R.id.sil_choose_stream:
                // The chooser opens only when a context exists, the device's cloudConfigInfo is
                // loaded and it lists at least one stream ability. Otherwise the click does
                // nothing.
                if (getContext() != null && (mSelGlobalDevice.getDeviceRemoteManager() != null
                        && mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo !=
                        null)) {
                    int[] streamAbilityList = mSelGlobalDevice
                            .getDeviceRemoteManager().cloudConfigInfo.streamAbilityList;
                    if (streamAbilityList != null && streamAbilityList.length > 0) {
                        Intent intent = new Intent(getActivity(), ConfigCloudStreamActivity
                                .class);
                        // The server-side state is handed over so the chooser can apply the same
                        // type, lab-tip and stream restrictions as this page.
                        intent.putExtra("type", mType);
                        intent.putExtra("showLabTip", showLabTip);
                        intent.putExtra("serverDisallowClear", serverDisallowClear);
                        intent.putExtra("extStreamEnabled", extStreamEnabled);
                        startActivityForResult(intent, CONFIG_STREAM);
                    }
                }
                break;
            case R.id.sil_upgrade:
                doUpgrade();
                break;
            case R.id.tv_unbind:
                // Unbinding needs confirmation. "Yes" sends the request, and "No" only dismisses
                // the dialog.
                new BCDialogBuilder(getContext()).setTitle(Utility.getResString(R.string
                        .cloud_store_settings_page_unbind_cloud_dialog_title)).setMessage(R
                        .string.cloud_store_settings_page_unbind_cloud_dialog_msg)
                        .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDeviceFromPlan();
                            }
                        })
                        .setNegativeButton(R.string.common_dialog_no_button, new
                                DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
        }
    }

    /**
     * Cancels any earlier unbind request so that at most one is in flight. The reply delegate is
     * created once and reused for later attempts.
     */
    private void removeDeviceFromPlan() {
        if (mRemoveDeviceFromPlanRequest != null) {
            mRemoveDeviceFromPlanRequest.cancelTask();
        }

        if (mRemoveDeviceFromPlanCallback == null) {
            mRemoveDeviceFromPlanCallback = new BaseRequest.Delegate() {

                @Override
                public void onConfirm(String message) {
                    // The reply body is parsed with Gson. A null or unsuccessful bean is handled
                    // the same as a rejected request, with error code -1.
                    CommonMessageBean messageBean = new Gson().fromJson(message,
                            CommonMessageBean.class);
                    if (messageBean != null && messageBean.isSuccess()) {
                        // Once the fragment is detached, the reply no longer touches its UI.
                        if (isDetached()) {
                            return;
                        }

                        stopUnbindProgress();
                        // Success tells BasicPlanFragment to refresh when shown again, then leaves
                        // this page.
                        BasicPlanFragment.setWillRefreshOnBack
                                (CloudConfigUploadFragment.this,
                                true);
                        backToLastFragment();
                    } else {
                        onReject(-1, "");
                    }

                }

                @Override
                public void onReject(int errorCode, String error) {
                    if (isDetached()) {
                        return;
                    }

                    Utility.showToast(R.string.common_unbind_failed);
                    stopUnbindProgress();
                }
            };
        }

        // Uses the uid from the arguments.
        mRemoveDeviceFromPlanRequest = new RemoveDeviceFromVideoPlanRequest
                (mRemoveDeviceFromPlanCallback, mSelUid);
        mRemoveDeviceFromPlanRequest.sendRequestAsync();
    }

    /**
     * Sets this device and its first unsorted channel as the edit targets for the upgrade
     * activity.
     */
    private void doUpgrade() {
        GlobalAppManager.getInstance().setEditDevice(mSelGlobalDevice);
        GlobalAppManager.getInstance().setEditChannel(mSelGlobalDevice
                .getChannelAtIndexUnsorted(0));

        // The low-power check reads the global current channel. If that channel is low-power, a
        // dialog is shown instead of opening the upgrade activity.
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        if (channel != null && channel.mIsLowPower) {
            new BCDialogBuilder(getContext())
                    .setTitle(R.string
                            .update_config_page_low_battery_upgrade_dialog_title)
                    .setMessage(R.string
                            .update_config_page_low_battery_upgrade_dialog_message)
                    .setPositiveButton(R.string.common_dialog_ok_button, null)
                    .create().show();
        } else {
            startActivity(new Intent(getActivity(), CloudUpdateDeviceActivity.class));
        }
    }

    @Override
    public boolean onBackPressed() {
        // A plain back tells BasicPlanFragment not to refresh. Returning true consumes the press.
        BasicPlanFragment.setWillRefreshOnBack(this, false);
        backToLastFragment();
        return true;
    }

    private void stopUnbindProgress() {
    }

    private void showUnbindProgress() {
    }

    /**
     * Reply handler for SET_CLOUD_CFG commands. realToggleUpload flips the switch before sending,
     * so a failure or timeout flips it back and shows a toast. Success needs no action.
     */
    private ICallbackDelegate mConfigAutoUploadCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object o, int i) {
        }

        @Override
        public void failCallback(Object o, int i) {
            mSilUpload.setSelected(!mSilUpload.isSelected());
            Utility.showToast(R.string.common_setting_info_failed);
        }

        @Override
        public void timeoutCallback(Object o, int i) {
            mSilUpload.setSelected(!mSilUpload.isSelected());
            Utility.showToast(R.string.common_setting_info_failed);
        }
    };

    private void toggleAutoUpload() {
        // Turning auto upload off needs confirmation in a dialog. Turning it on goes straight to
        // the device.
        if (mSilUpload.isSelected()) {
            new BCDialogBuilder(getContext()).setTitle(Utility.getResString
                    (R
                            .string
                            .cloud_store_settings_page_turn_off_dialog_title))
                    .setMessage(R.string.cloud_store_settings_page_turn_off_dialog_msg)
                    .setPositiveButton(R.string
                            .common_dialog_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            realToggleUpload();
                        }
                    })
                    .setNegativeButton(R.string
                            .common_dialog_cancel_button,
                            new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        } else {
            realToggleUpload();
        }
    }

    /**
     * Requires the device's cloudConfigInfo to be loaded, or it only shows a toast. The switch is
     * flipped first, and the new state is what gets sent along with the current
     * selectedStreamList. For example, an unselected switch becomes selected and true is sent. If
     * posting fails, onFail flips it back to unselected.
     */
    private void realToggleUpload() {
        if (mSelGlobalDevice.getDeviceRemoteManager() == null || mSelGlobalDevice
                .getDeviceRemoteManager().cloudConfigInfo == null) {
            Utility.showToast(R.string.common_setting_info_failed);
            return;
        }
        mSilUpload.setSelected(!mSilUpload.isSelected());

        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The command reads the switch when it runs. It therefore sends the state flipped
                // above, unless something changes the switch before then.
                return mSelGlobalDevice.setCloudCfgJni(mSelGlobalDevice
                                .getDeviceRemoteManager()
                                .cloudConfigInfo.selectedStreamList,
                        mSilUpload
                                .isSelected());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceStateE, int responseCode) {
                mSilUpload.setSelected(!mSilUpload.isSelected());
                onModifyAutoUploadFail();
            }
        }, BC_CMD_E.E_BC_CMD_SET_CLOUD_CFG, mConfigAutoUploadCallback);
    }

    private void onModifyAutoUploadFail() {
        Utility.showToast(R.string.common_setting_info_failed);
    }

    private void setViewOnFinish() {
        // Each load calls this method after clearing its flag, so only the last reply to arrive
        // draws the page. For example, if the device reply comes first but the ability query is
        // still pending, the method returns, and the ability reply then draws. The device's
        // cloudConfigInfo must already be filled by the time all flags are clear.
        if (!mWaitforceUnbindCheck && !mWaitServerAbility && !mWaitForDevice) {
            mLoadingView.setMode(-1);
            showOnSuccess();
            boolean isAutoUpload = mSelGlobalDevice.getDeviceRemoteManager()
                    .cloudConfigInfo.isAutoUpload;
            mSilUpload.setSelected(isAutoUpload);

            setStreamItem();

            // The "openUpgrade" argument turns auto upload on once. Resetting the argument to
            // false keeps later redraws, after a retry or a return to the page, from sending it
            // again.
            if (getArguments() != null && getArguments().getBoolean
                    ("openUpgrade")) {
                mSilUpload.setSelected(true);
                getArguments().putBoolean("openUpgrade", false);
                // Failure or timeout of this command goes through mConfigAutoUploadCallback, which
                // flips the switch back. A posting failure is ignored.
                mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        return mSelGlobalDevice.setCloudCfgJni(mSelGlobalDevice
                                        .getDeviceRemoteManager()
                                        .cloudConfigInfo.selectedStreamList,
                                true);
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E deviceStateE, int responseCode) {
                    }
                }, BC_CMD_E.E_BC_CMD_SET_CLOUD_CFG, mConfigAutoUploadCallback);
            }
        }
    }

    private void setStreamItem() {
        // With server control and a type other than "auto", the label follows the server type:
        // main gives 0, ext gives 1, sub gives 2. An empty or unknown type gives -1, which leaves
        // the label blank.
        if (mSelGlobalDevice.getIsSupportServerControlStreamType() && !mServerStreamAuto) {
            // stream type chosen on the server: main, ext or sub
            int i = -1;
            if (!TextUtils.isEmpty(mType)) {
                if ("main".equals(mType)) {
                    i = 0;
                } else if ("ext".equals(mType)) {
                    i = 1;
                } else if ("sub".equals(mType)) {
                    i = 2;
                }
            }

            setUpStream(i);
        } else {
            // Otherwise the device's first selected stream is used, so selectedStreamList must not
            // be empty.
            int i = mSelGlobalDevice.getDeviceRemoteManager()
                    .cloudConfigInfo.selectedStreamList[0];

            //if server disallow mainStream upload, then set it to ext or sub
            if (mSelGlobalDevice.getIsSupportServerControlStreamType()) {
                // Example: device index 0 with serverDisallowClear true and extStreamEnabled false
                // becomes 2, shown as FLUENT. Index 1 with ext disabled also becomes 2. Without
                // server control the device index is shown unchanged.
                if (i == 0) {
                    if (serverDisallowClear) {
                        if (extStreamEnabled) {
                            i = 1;
                        } else {
                            i = 2;
                        }
                    }
                } else if (i == 1) {
                    if (!extStreamEnabled) {
                        i = 2;
                    }
                }
            }

            setUpStream(i);
        }
    }

    /**
     * Index 0 maps to CLEAR, 1 to BALANCED and 2 to FLUENT. Any other value leaves the end text
     * empty.
     */
    private void setUpStream(int i) {
        String upload = "";
        switch (i) {
            case 0:
                upload = ConfigCloudStreamActivity.CLEAR;
                break;
            case 1:
                upload = ConfigCloudStreamActivity.BALANCED;
                break;
            case 2:
                upload = ConfigCloudStreamActivity.FLUENT;
                break;
        }
        mSilChooseStream.setEndText(upload);
    }

    /**
     * Reply handler for GET_CLOUD_CFG. Success clears the device wait flag and tries to draw.
     * Failure and timeout lead to the retry state.
     */
    private ICallbackDelegate mGetCallbackDelegate = new ICallbackDelegate() {
        @Override
        public void successCallback(Object o, int i) {
            mWaitForDevice = false;
            setViewOnFinish();
        }

        @Override
        public void failCallback(Object o, int i) {
            onLoadFail();
        }

        @Override
        public void timeoutCallback(Object o, int i) {
            onLoadFail();
        }
    };

    /**
     * Without server stream control nothing is waited for and main stream stays allowed. With it,
     * the bound-device list is queried and the first associated entry whose uid matches is used.
     * extStreamEnabled is copied from that entry. If main stream is disabled, serverDisallowClear
     * is set at once; otherwise the lab feature check decides, and the wait flag stays set until
     * that check replies.
     */
    private void getServerAbilityInfo() {
        boolean isSupportServer = mSelGlobalDevice.getIsSupportServerControlStreamType();
        if (!isSupportServer) {
            serverDisallowClear = false;
            mWaitServerAbility = false;
        } else {
            mWaitServerAbility = true;
            BindDeviceListManager bindDeviceListManager = new BindDeviceListManager();
            bindDeviceListManager.queryBindDeviceList(new BindDeviceListManager
                    .QueryCallback() {
                @Override
                public void onSuccess(List<UserDeviceListItemInfo> userDeviceList) {
                    for (UserDeviceListItemInfo deviceListItemInfo : userDeviceList) {
                        if (mSelGlobalDevice.getDeviceUid().equalsIgnoreCase
                                (deviceListItemInfo.uid)) {
                            if (deviceListItemInfo.getIsAssociated()) {
                                boolean isMainStreamEnabled = deviceListItemInfo.featureSet
                                        .mainStreamEnabled;
                                extStreamEnabled = deviceListItemInfo
                                        .featureSet.extStreamEnabled;
                                if (!isMainStreamEnabled) {
                                    serverDisallowClear = true;
                                    mWaitServerAbility = false;
                                    setViewOnFinish();
                                } else {
                                    checkLabInfo(deviceListItemInfo);
                                }
                                return;
                            }
                        }
                    }
                    // Reached when no associated entry matches. The wait flag is cleared and the
                    // page is drawn if the other replies have already arrived.
                    mWaitServerAbility = false;
                    setViewOnFinish();
                }

                @Override
                public void onFailed(int errCode, String message) {
                    // A failed device-list query leads to the retry state, leaving the ability
                    // wait flag for onLoadFail to clear.
                    onLoadFail();
                }
            });
        }
    }

    /**
     * Clears the subscription and ability wait flags and puts the header into mode 6. Its retry
     * handler then calls onRetryClick.
     */
    private void onLoadFail() {
        mWaitforceUnbindCheck = false;
        mWaitServerAbility = false;
        mWaitforceUnbindCheck = false;
        mLoadingView.setMode(6);
    }

    /**
     * Fetches the lab feature list and parses only its first element into LabBean with Gson. An
     * empty array makes getString(0) throw JSONException, which leads to the retry state.
     */
    private void checkLabInfo(final UserDeviceListItemInfo deviceListItemInfo) {
        new GetRequest() {

            @Override
            protected String getUrl() {
                return "https://apis.vendor.example/v1.0/lab/features/";
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String message) {
                        try {
                            JSONArray jsonArray = new JSONArray(message);
                            String element = jsonArray.getString(0);
                            LabBean labBean = new Gson().fromJson(element, LabBean.class);
                            // Both flags need the device model in the feature's model list and
                            // status "active"; they differ only on enabled. Example: model listed,
                            // active and not enabled gives serverDisallowClear true and showLabTip
                            // false. Enabled gives the reverse. Any other status gives both false.
                            serverDisallowClear = labBean.metadata.models.contains
                                    (deviceListItemInfo.model) && labBean
                                    .status.equals("active") && !labBean.enabled;
                            showLabTip = labBean.metadata.models.contains
                                    (deviceListItemInfo.model) && labBean
                                    .status.equals("active") && labBean.enabled;
                            mWaitServerAbility = false;
                            setViewOnFinish();
                        } catch (JSONException e) {
                            onLoadFail();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReject(int errorCode, String error) {
                        onLoadFail();
                    }
                };
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return getHeaderWithToken();
            }
        }.sendRequestAsync();
    }

    /**
     * Gson target for one lab feature entry. Gson fills its fields by name. This class reads only
     * status, enabled and metadata.models.
     */
    private static class LabBean {
        private int id;
        private String name;
        private String description;
        private String status;
        private MetadataBean metadata;
        private boolean enabled;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public MetadataBean getMetadata() {
            return metadata;
        }

        public void setMetadata(MetadataBean metadata) {
            this.metadata = metadata;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Holds the model names the lab feature applies to. checkLabInfo compares the device's
         * model against this list with contains.
         */
        public static class MetadataBean {
            private List<String> models;

            public List<String> getModels() {
                return models;
            }

            public void setModels(List<String> models) {
                this.models = models;
            }
        }
    }
}
