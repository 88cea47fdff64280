/*
 * Shows a list of cloud recording stream qualities (clear, balanced, fluent) for the current
 * device and saves the one the user taps. getItems builds the rows from the device's stream
 * abilities, the selection stored on the device and options passed in the intent. A tap is
 * identified by the row's label and turned into an index in the shared selected array by doSet.
 * That index is then sent either to a storage web API or to the device itself, depending on
 * whether the device supports server-controlled stream type. Both paths report to one shared
 * callback, which stores the selection and rebuilds the list.
 */
package com.android.bc.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PatchJsonRequest;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.ClearStreamDialog;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.SelDeviceItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud stream configuration activity.
 *
 */
public class ConfigCloudStreamActivity extends BaseActivity implements View.OnClickListener {
    private static final String SP                             = "NONE_BATTERY_SHOW_CLEAR_HINT";
    /**
     * The three labels are resolved once, when the class loads, and also identify the tapped row:
     * onClick and doSet compare the row text against them.
     */
    public static final  String CLEAR                          = Utility.getResString(R.string.common_clarity_stream_clear);
    public static final  String FLUENT                         = Utility.getResString(R.string.common_clarity_stream_fluent);
    public static final  String BALANCED                       = Utility.getResString(R.string.common_clarity_stream_balanced);
    private BCRecyclerAdapter   bcRecyclerAdapter;
    private ICallbackDelegate   mConfigStreamCallback;

    /**
     * A one-element array holding the chosen stream index: 0 clear/main, 1 balanced/ext, 2
     * fluent/sub. It is passed as is to setCloudCfgJni and cloned into selectedStreamList on
     * success, and it starts at 0.
     */
    private int[]               selected = new int[1];
    private BCNavigationBar     mNav;
    final Device glDevice    = GlobalAppManager.getInstance().getCurrentGlDevice();
    /**
     * Stays true only until setStreamTypeFromServer replaces it with the intent extra, whose
     * default there is false.
     */
    private boolean             extStreamEnabled = true;
    private boolean             serverDisallowClear;
    private boolean showLabTip;
    private String              mType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_cloud_stream);
        RecyclerView rcy = findViewById(R.id.rcy);
        rcy.setLayoutManager(new LinearLayoutManager(this));

        // This first build runs before the intent is read, so mType is null and the flags keep
        // their field defaults; setStreamTypeFromServer rebuilds the list right after.
        bcRecyclerAdapter = new BCRecyclerAdapter(getItems());

        rcy.setAdapter(bcRecyclerAdapter);

        mNav = findViewById(R.id.nav);
        mNav.setTitle(R.string.cloud_store_settings_page_record_clarity);

        mNav.hideSaveButton();
        mNav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button always returns result code 55 to the caller before closing.
                setResult(55);
                finish();
            }
        });
        setStreamTypeFromServer();
    }

    /**
     * Must run after bcRecyclerAdapter is created, because it ends by reloading the adapter with
     * items built from the extras it just read.
     */
    private void setStreamTypeFromServer() {
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        showLabTip = intent.getBooleanExtra("showLabTip", false);
        extStreamEnabled = intent.getBooleanExtra("extStreamEnabled", false);
        serverDisallowClear = intent.getBooleanExtra("serverDisallowClear", false);
        bcRecyclerAdapter.loadData(getItems());
    }

    private List<Viewable> getItems() {

        List<Viewable> list = new ArrayList<>();
        Device glDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // The default selection is the stream last stored on the device. A non-empty mType
        // overrides it, using the same main/ext/sub to 0/1/2 mapping as serverSetType; any other
        // non-empty value keeps the stored one.
        int selType = glDevice.getDeviceRemoteManager().cloudConfigInfo.selectedStreamList[0];
        if (!TextUtils.isEmpty(mType)) {
            if ("main".equals(mType)) {
                selType = 0;
            } else if ("ext".equals(mType)) {
                selType = 1;
            }else if ("sub".equals(mType)){
                selType = 2;
            }
        }

        // With server control, the selection moves off a stream that will not be listed. For
        // example, selType 0 with serverDisallowClear true and extStreamEnabled false becomes 2
        // (fluent).
        if (glDevice.getIsSupportServerControlStreamType()){
            if (selType == 0 && serverDisallowClear){
                if (extStreamEnabled){
                    selType = 1;
                } else {
                    selType = 2;
                }
            } else if (selType == 1 && !extStreamEnabled){
                selType = 2;
            }
        }

        // Rows follow the order of streamAbilityList, and a type other than 0, 1 or 2 gets no row.
        int[] cloudStreamLists = glDevice.getDeviceRemoteManager().cloudConfigInfo.streamAbilityList;
        for (int cloudStreamType : cloudStreamLists) {
            switch (cloudStreamType) {
                case 0:
                    // When the server disallows clear, no clear row is added. If clear was
                    // selected, the selection moves to 1, which only marks the balanced row if
                    // that row comes later in streamAbilityList.
                    if (serverDisallowClear){
                        if (cloudStreamType == selType){
                            selType = 1;
                        }
                    }else {
                        String title = String.format(Utility.getResString(R.string.lab_feature_label), AppClient.getAppName());
                        // The lab label is appended to the clear text, which is why clear is
                        // matched with contains rather than equals elsewhere.
                        String labInfo = showLabTip ? CLEAR + title : CLEAR;
                        // A row shows the selected marker only when its type equals selType; the
                        // clear row also carries the preferred-clear tip text.
                        list.add(new SelDeviceItem(this, labInfo, cloudStreamType == selType ? SelDeviceItem.SELECT_TYPE_SELECTED : SelDeviceItem.SELECT_TYPE_HIDE, false, true, SelDeviceItem.TEXTSTYLE_BOLD, Utility.getResString(R.string.cloud_upload_clear_perferred_tip)));
                    }
                    break;
                case 1:
                    // The balanced row exists only when the ext stream is enabled.
                    if (extStreamEnabled){
                        list.add(new SelDeviceItem(this, BALANCED, cloudStreamType == selType ? SelDeviceItem.SELECT_TYPE_SELECTED : SelDeviceItem.SELECT_TYPE_HIDE, false, true, SelDeviceItem.TEXTSTYLE_BOLD));
                    }
                    break;
                case 2:
                    list.add(new SelDeviceItem(this, FLUENT, cloudStreamType == selType ? SelDeviceItem.SELECT_TYPE_SELECTED : SelDeviceItem.SELECT_TYPE_HIDE, false, true, SelDeviceItem.TEXTSTYLE_BOLD));
                    break;
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        // The tapped row is recognised solely by the text of its name view.
        TextView nameTx = v.findViewById(R.id.sel_device_name);
        String streamType = nameTx.getText().toString();
        final Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // Built on the first tap and reused for every later set request on both the server and
        // device paths; it keeps the device fetched on that first tap.
        if (mConfigStreamCallback == null) {
            mConfigStreamCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    mNav.stopProgress();
                    // Stores a copy of the selected array, so later writes to selected[0] do not
                    // show through selectedStreamList.
                    mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo.selectedStreamList = selected.clone();
                    // Clearing mType makes the rebuilt list take its selection from the
                    // selectedStreamList just stored, not from the intent extra.
                    mType = null;
                    bcRecyclerAdapter.loadData(getItems());
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    mNav.stopProgress();
                    Utility.showToast(R.string.common_setting_info_failed);
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    mNav.stopProgress();
                    Utility.showToast(R.string.common_setting_info_failed);
                }
            };
        }
        boolean isSupportServerControlStreamType = mSelGlobalDevice.getIsSupportServerControlStreamType();
        // Reports which stream was chosen, with the clear event split between battery devices and
        // other devices.
        if (BALANCED.equals(streamType)) {
            reportEvent("Warranty", "cloudChooseBalanceStream");
        } else if (streamType.contains(CLEAR)) {
            reportEvent("Warranty", mSelGlobalDevice.isBatteryDevice() ? "batteryDeviceCloudChooseClearStream" : "adapterDeviceCloudChooseClearStream");
        } else if (FLUENT.equals(streamType)) {
            reportEvent("Warranty", "cloudChooseFluentStream");
        }
        // On a non-battery device, choosing clear first needs confirmation in ClearStreamDialog,
        // and the request and progress start only from its click listener. Any other choice is
        // sent at once.
        if (!mSelGlobalDevice.isBatteryDevice() && streamType.contains(CLEAR)) {
            ClearStreamDialog dialog = new ClearStreamDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSet(isSupportServerControlStreamType, streamType);
                    mNav.showProgress();
                }
            });
            dialog.show();
        }else {
            doSet(isSupportServerControlStreamType, streamType);
            mNav.showProgress();
        }
    }

    private void doSet(boolean isSupportServerControlStreamType, String streamType) {
        // The label is mapped to selected[0]. A label matching none of the three leaves the
        // previous value, for example 0 on first use, and an empty label sends nothing.
        if (!TextUtils.isEmpty(streamType)) {
            if (streamType.contains(BALANCED)) {
                selected[0] = 1;
            } else if (streamType.contains(CLEAR)) {
                selected[0] = 0;
            } else if (FLUENT.equals(streamType)) {
                selected[0] = 2;
            }
            // Both paths end in mConfigStreamCallback, so success and failure handling is shared.
            if (isSupportServerControlStreamType) {
                serverSetType(streamType);
            } else {
                deviceSetType(streamType);
            }

        }
    }

    private void deviceSetType(String streamType) {
        final Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // A request is posted only when the remote manager and its cloud config exist; otherwise
        // nothing is sent.
        if (mSelGlobalDevice.getDeviceRemoteManager() != null &&
            mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo != null) {
            mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    // Sends the whole selected array together with the device's current
                    // auto-upload flag, so that flag is kept unchanged.
                    return mSelGlobalDevice.setCloudCfgJni(selected, mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo.isAutoUpload);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                    Utility.showToast(R.string.common_setting_info_failed);
                }
            }, BC_CMD_E.E_BC_CMD_SET_CLOUD_CFG, mConfigStreamCallback);
        }
    }

    private void serverSetType(String streamType) {
        String s = "";
        // Reverses the getItems mapping; for example, selected[0] == 1 gives "ext".
        if (selected[0] == 1) {
            s = "ext";
        } else if (selected[0] == 0) {
            s = "main";
        }else if (selected[0] == 2){
            s = "sub";
        }
        final Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // Copied into a local that is never reassigned, so the anonymous request class can capture
        // it.
        String finalS = s;
        new PatchJsonRequest() {
            @Override
            protected String getUrl() {
                return String.format("https://apis.vendor.example/v1.0/storage/devices/%s/", mSelGlobalDevice.getDeviceUid());
            }

            @Override
            protected BaseRequest.Delegate getDelegate() {
                return new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String data) {
                        // Server results go through the device-path callback: confirm stores the
                        // selection and refreshes the list, and reject stops progress and shows
                        // the failure toast.
                        mConfigStreamCallback.successCallback(null, 0);
                    }

                    @Override
                    public void onReject(int rspCode, String detailCode) {
                        mConfigStreamCallback.failCallback(null, 0);
                    }
                };
            }

            @Override
            protected String getJson() {
                // For clear the body is {"stream":{"type":"main"}}. A JSONException only prints a
                // stack trace, and whatever was built is still sent.
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONObject stream = new JSONObject();
                    stream.put("type", finalS);
                    jsonObject.put("stream", stream);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString();
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                // The PATCH is authenticated with the token headers from getHeaderWithToken.
                return getHeaderWithToken();
            }
        }.sendRequestAsync();
    }
}
