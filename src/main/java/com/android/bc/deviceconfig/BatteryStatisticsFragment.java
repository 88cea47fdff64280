/*
 * Shows a camera's battery state and, when the user has allowed it, a 28-day bar graph of battery
 * statistics. Fragment arguments seed the header first. checkPermitted then asks the server
 * whether statistics are allowed for the current device, and an allowed answer leads to
 * getBatteryInfo, which requests data from the channel and fills the header and graph from its
 * callback. switchPermitToShow sends the user's choice to the same server path and moves the page
 * to the matching state. setViewMode swaps between the permitted, not-permitted, loading and
 * failed states as these requests finish.
 */
package com.android.bc.deviceconfig;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.URLRequest.base.PutJsonRequest;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.barGraph.BarGraph;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.GoBatteryView;
import com.android.bc.component.LoadingDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryAnalysisBean;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.IrcutData;
import com.android.bc.util.Utility;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryStatisticsFragment extends BCFragment {

    /**
     * Page states understood by setViewMode; a value outside these four falls through its switch
     * and changes nothing.
     */
    private static final int MODE_NOT_PERMITTED = 0;

    private static final int MODE_PERMITTED = 1;

    /**
     * Base address for both statistics-flag requests; each appends "/devices/", the device uid and
     * "/statistics/flag".
     */
    private static final String URL_API_OLD = "https://api.vendor.example/v9.9";

    private static final int MODE_LOAD_FAIL = 2;

    private static final int MODE_LOADING = 3;

    private TextView mTvHeadCharging;

    private TextView mTvHeadPercentage;

    private ImageView mImChargeMode;

    private GoBatteryView mImBattery;

    private View mImCharging;

    private View mRlLowPower;

    private TextView mTvTitle;

    private TextView mTvContent;

    private BarGraph mGraph;

    private BCLoadButton mBtnPermit;

    private View mImClose;

    private LoadDataView mLoadView;

    private ImageView mImHead;

    /**
     * Created only when the user confirms turning statistics off. The switch request dismisses it
     * on success or failure, and it stays null if that path was never taken.
     */
    private LoadingDialog loadingDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.battery_statistics_layout, container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRlLowPower = view.findViewById(R.id.rl_low_power);
        View tvExtendLife = view.findViewById(R.id.tv_how_extend);
        tvExtendLife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                howToExtendBatteryClicked();
            }
        });
        // Retry from the failed state restarts the whole check, beginning again with the flag
        // request.
        mLoadView = view.findViewById(R.id.load_view);
        mLoadView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermitted();
            }
        });
        // The close icon is visible only in permitted mode, and tapping it opens the turn-off
        // popup rather than closing the page.
        mImClose = view.findViewById(R.id.im_close);
        mImClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
        mGraph = view.findViewById(R.id.bar_graph);
        mBtnPermit = view.findViewById(R.id.btn_permit);
        // The permit button sends flag true at once, with no confirm dialog and no loading dialog,
        // unlike the turn-off path.
        mBtnPermit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPermitToShow(true);
            }
        });
        mImCharging = view.findViewById(R.id.im_charging);
        mImChargeMode = view.findViewById(R.id.im_charge_mode);
        mImBattery = view.findViewById(R.id.im_battery);
        mTvHeadPercentage = view.findViewById(R.id.tv_head_go);
        mTvHeadCharging = view.findViewById(R.id.tv_head_go_charging);
        mImHead = view.findViewById(R.id.im_head_go);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvContent = view.findViewById(R.id.tv_content);

        mNav = view.findViewById(R.id.nav_go);
        mNav.hideSaveButton();
        mNav.setTitle(R.string.battery_page_titile);
        mNav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });


        // Arguments seed the header before any request returns. Chargeable cameras pass charging
        // state, plug type and percentage, others only a low-power flag; with no arguments the
        // header keeps its layout defaults.
        if (getArguments() != null) {
            Bundle bundle = getArguments();

            boolean chargeable = bundle.getBoolean("CHARGEABLE");
            if (chargeable) {
                int pluginType = bundle.getInt("PLUGIN_TYPE");
                int percentage = bundle.getInt("PERCENTAGE");
                boolean isCharging = bundle.getBoolean("IS_CHARGING");
                setData(isCharging, pluginType, percentage);
            } else {
                boolean low = bundle.getBoolean("LOW_POWER");
                setData(low);
            }
        }
        // Runs last because setViewMode touches the views looked up above.
        checkPermitted();
    }

    private void howToExtendBatteryClicked() {
        BCFragment fragment = new ExtendBatteryLifeFragment();
        goToSubFragment(fragment);
    }

    private void setData(boolean low) {
        // Maps the flag to a percentage for the shared setData. Low gives 5, which is at or below
        // 10 while not charging, so the low-power panel shows and the header texts hide; normal
        // gives 100. The percentage text is then replaced by a low or normal label.
        setData(false, 0, low ? 5 : 100);
        mTvHeadPercentage.setText(low ? R.string.common_low_battery : R.string.common_battery_normal);

    }

    private void showPopup() {
        // Inflated with no parent because it is placed inside a PopupWindow.
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.popup_not_allow, null, false);

        // The last argument makes the popup focusable; with a background drawable set and outside
        // touches enabled, a tap outside dismisses it.
        final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        // Tapping the popup content closes it and asks for confirmation. Only the positive button
        // starts the turn-off request, after showing a loading dialog that the request callback
        // dismisses.
        window.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();

                new BCDialogBuilder(getContext())
                        .setTitle(R.string.battery_page_statistics_allow_dialog_title)
                        .setMessage(R.string.battery_page_statistics_close_dialog_message)
                        .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                loadingDialog = new LoadingDialog(getContext());
                                loadingDialog.show();
                                switchPermitToShow(false);
                            }
                        })
                        .show();
            }
        });
        // The popup drops down under the close icon with no offset.
        window.showAsDropDown(getView().findViewById(R.id.im_close), 0, 0);
    }

    /**
     * @param permit switch state
     */
    private void switchPermitToShow(final boolean permit) {
        // Logs the toggle as an analytics event, then PUTs {"flag": permit} to the device's
        // statistics flag path. On success, true moves to permitted mode and loads battery data,
        // and false moves to not-permitted. On rejection the mode is left as it was and the
        // server's message is toasted.
        reportEvent("RemoteConfig    ", permit ? "remoteBatteryStatisticsTurnOn" : "remoteBatteryStatisticsTurnOff");
        PutJsonRequest request = new PutJsonRequest() {

            @Override
            protected String getUrl() {
                // The uid is read when the request builds its URL, so it comes from whichever
                // device is current at that moment.
                String uid = GlobalAppManager.getInstance().getCurrentGlDevice().getDeviceUid();
                String url = URL_API_OLD + "/devices/" + uid + "/statistics/flag";
                return url;
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String responseStr) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (permit) {
                            setViewMode(MODE_PERMITTED);
                            getBatteryInfo();
                        } else {
                            setViewMode(MODE_NOT_PERMITTED);
                        }
                    }

                    @Override
                    public void onReject(int errorCode, String errorMsg) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        Utility.showToast(errorMsg);
                    }
                };
            }

            @Override
            protected String getJson() {
                JSONObject object = new JSONObject();
                // If building the JSON throws, null is returned as the request body.
                String jsonStr = null;
                try {
                    object.put("flag", permit);
                    jsonStr = object.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonStr;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return null;
            }
        };
        request.sendRequestAsync();
    }


    /*
    Used to check whether user has allowed battery statistics.
     */
    private void checkPermitted() {
        // The loading state shows first. It stays until a later mode either hides the load view
        // (permitted or not permitted) or switches it to the failed state.
        setViewMode(MODE_LOADING);

        GetRequest request = new GetRequest() {
            @Override
            protected String getUrl() {
                String uid = GlobalAppManager.getInstance().getCurrentGlDevice().getDeviceUid();
                String url = URL_API_OLD + "/devices/" + uid + "/statistics/flag";
                return url;
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String responseStr) {
                        try {
                            // Expects a body shaped like {"data": {"flag": true}}. A missing data
                            // object or flag throws JSONException, which toasts the parser's
                            // message and shows the retry state.
                            JSONObject object = new JSONObject(responseStr);
                            JSONObject data = object.getJSONObject("data");
                            boolean permitted = data.getBoolean("flag");
                            if (!permitted) {
                                setViewMode(MODE_NOT_PERMITTED);
                            } else {
                                // When allowed, the page stays in the loading state until
                                // getBatteryInfo's callback sets permitted or failed.
                                getBatteryInfo();
                            }
                        } catch (JSONException e) {
                            Utility.showToast(e.getMessage());
                            setViewMode(MODE_LOAD_FAIL);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReject(int errorCode, String errorMsg) {
                        // A rejected request only shows the retry state; no message is toasted
                        // here.
                        setViewMode(MODE_LOAD_FAIL);
                    }
                };
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return null;
            }
        };
        request.sendRequestAsync();
    }

    /**
     * Found and set up in onViewCreated along with the other views.
     */
    private BCNavigationBar mNav;

    private void getBatteryInfo() {
        // Asks the current channel for battery data and listens for the HTTP battery-info command
        // on that channel. The success callback still checks that the reported object is this same
        // channel and treats any other object as a failure.
        final Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        channel.requestBatteryInfo();
        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_GET_BATTERY_INFO_HTTP, channel, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int errorCode) {
                if (callbackObj == channel) {
                    setViewMode(MODE_PERMITTED);
                    // Chargeable cameras use full charging data and others only the low-power
                    // flag, the same split used for the fragment arguments.
                    if (channel.getIsChargeableCamera()) {
                        setData(channel.mIsCharging, channel.getBatteryPluginType(), channel.getBatteryPercent());
                    } else {
                        setData(channel.isLowPowerNotCharging());
                    }
                    BatteryAnalysisBean batteryAnalysisBean = channel.getBatteryAnalysisBean();
                    // The graph is drawn only when the analysis bean, its data and a non-empty
                    // ircut map all exist; otherwise it shows its no-data state.
                    if (batteryAnalysisBean != null
                            && batteryAnalysisBean.getData() != null && batteryAnalysisBean.getData().getIrcut() != null
                            && batteryAnalysisBean.getData().getIrcut().keySet().size() != 0) {
                        // One slot per day over 28 days; a day with no map entry stays at zero.
                        int[] datas = new int[28];
                        for (int i = 0; i < datas.length; i++) {
                            datas[i] = 0;
                        }
                        int maxData = 0;
                        HashMap<Integer, List<IrcutData>> irLists = batteryAnalysisBean.getData().getIrcut();
                        // Each key is used as a 1-based day slot, so day 3 fills datas[2]. A day's
                        // value is the sum of its entries' durations, and maxData tracks the
                        // largest daily sum before scaling. Example: durations 1500 and 2600 on
                        // day 3 give 4100, stored as 4100 / 1000 = 4 by integer division.
                        for (Integer date : irLists.keySet()) {
                            int dayDuration = 0;
                            for (IrcutData ircut : irLists.get(date)) {
                                dayDuration += ircut.getDuration();
                            }
                            maxData = Math.max(maxData, dayDuration);
                            datas[date - 1] = dayDuration / 1000;
                        }
                        // The first bar is 27 days before today, so the 28 bars end on the current
                        // day. The maximum is divided by 1000 like the bars, so a largest sum of
                        // 4100 becomes 4.
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_YEAR, -27);
                        mGraph.setData(28, datas, maxData / 1000, calendar);
                    } else {
                        mGraph.setNoData();
                    }
                } else {
                    setViewMode(MODE_LOAD_FAIL);
                }
            }

            @Override
            public void failCallback(Object callbackObj, int errorCode) {
                // Failure and timeout both end in the retry state, as does a success reported for
                // another object.
                setViewMode(MODE_LOAD_FAIL);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int errorCode) {
                setViewMode(MODE_LOAD_FAIL);
            }
        });
    }

    private void setViewMode(int mode) {
        // The two result modes rewrite the title and content and hide the load view. The two load
        // modes change only the load view, leaving whatever sits beneath it as it was.
        switch (mode) {
            case MODE_NOT_PERMITTED:
                mTvContent.setText(R.string.battery_page_statistics_allow_dialog_message);
                mTvTitle.setText(R.string.battery_page_statistics_allow_dialog_question);
                mImClose.setVisibility(View.GONE);
                mLoadView.setVisibility(View.GONE);
                mBtnPermit.setVisibility(View.VISIBLE);
                mGraph.setVisibility(View.GONE);
                break;
            case MODE_PERMITTED:
                mTvTitle.setText(R.string.battery_page_statistics_title);
                mTvContent.setText(R.string.battery_page_statistics_title_des);
                mImClose.setVisibility(View.VISIBLE);
                mLoadView.setVisibility(View.GONE);
                mBtnPermit.setVisibility(View.GONE);
                mGraph.setVisibility(View.VISIBLE);
                break;
            case MODE_LOAD_FAIL:
                mLoadView.setVisibility(View.VISIBLE);
                mLoadView.setLoadFailedState(R.string.common_failed_to_get_info);
                break;
            case MODE_LOADING:
                mLoadView.setVisibility(View.VISIBLE);
                mLoadView.setLoading(R.string.common_loading_info);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    // eAdapterStatus: 0 = no charger, 1 = power adapter, 2 = solar panel
    private void setData(final boolean isCharging, int eAdapterStatus, int iBatteryPercent) {
        // top
        if (isCharging || iBatteryPercent > 10) {
            // The header texts show when charging or when above 10%; at 10% or less without
            // charging, the low-power panel replaces them. Example: 8% not charging shows the
            // panel, while 8% charging shows the texts.
            mRlLowPower.setVisibility(View.GONE);
            mTvHeadCharging.setVisibility(View.VISIBLE);
            mTvHeadPercentage.setVisibility(View.VISIBLE);
        } else {
            mRlLowPower.setVisibility(View.VISIBLE);
            mTvHeadCharging.setVisibility(View.GONE);
            mTvHeadPercentage.setVisibility(View.GONE);
        }

        // Starts from the common adapter image and overrides it. Charging with status 1 or 2 picks
        // the matching charge image, and not charging with status 2 picks the solar image; any
        // other case keeps the default.
        mImHead.setImageResource(R.drawable.battery_analysis_adapter_common_bg);
        if (isCharging) {
            if (eAdapterStatus == 1) {
                mImHead.setImageResource(R.drawable.battery_analysis_adapter_charge_bg);
            } else if (eAdapterStatus == 2) {
                mImHead.setImageResource(R.drawable.battery_analysis_solar_charge_bg);
            }
        } else {
            if (eAdapterStatus == 2) {
                mImHead.setImageResource(R.drawable.battery_analysis_solar_common_bg);
            }
        }


        mImCharging.setVisibility(isCharging ? View.VISIBLE : View.INVISIBLE);
        // The mode icon is hidden for status 0. It shows the adapter icon for 1 and the solar icon
        // for any other non-zero value.
        mImChargeMode.setVisibility(eAdapterStatus == 0 ? View.INVISIBLE : View.VISIBLE);
        if (eAdapterStatus != 0) {
            mImChargeMode.setImageResource(eAdapterStatus == 1 ?
                    R.drawable.battery_analysis_adapter_icon : R.drawable.battery_analysis_solar_icon);
        }
        // The margin is computed after both icons' visibility has been set, because it reads them:
        // dp_45 when either icon shows, dp_37 otherwise.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mImBattery.getLayoutParams();
        lp.leftMargin = (int) ((mImCharging.getVisibility() == View.VISIBLE || mImChargeMode.getVisibility() == View.VISIBLE) ?
                Utility.getResDimention(R.dimen.dp_45) : Utility.getResDimention(R.dimen.dp_37));
        mImBattery.setLayoutParams(lp);
        mImBattery.setBatteryPercentage(iBatteryPercent);
        // When not charging, the charging label is blanked rather than hidden.
        String chargingPart = isCharging ? Utility.getResString(R.string.battery_for_go_page_charging) : "";
        mTvHeadCharging.setText(chargingPart);
        mTvHeadPercentage.setText(iBatteryPercent + "%");

    }

}
