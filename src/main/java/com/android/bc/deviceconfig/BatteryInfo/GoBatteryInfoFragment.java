/*
 * Shows battery details for the current global channel: a usage chart, a battery gauge, charging
 * and charge-source icons, and a low-power banner. initViewData posts work to the device that
 * opens it and, only if the open succeeds, sends two requests: one for the remaining-time
 * timetable and one for battery info. For each request that will produce a callback, a delegate is
 * registered with UIHandler under that command and channel, and its success callback fills the
 * views. mDelegateLock and mViewDestroyed tie registration to the view's lifetime. onDestroyView
 * sets the flag and removes both delegates under the lock, so a delegate is never added after the
 * view is gone.
 */
package com.android.bc.deviceconfig.BatteryInfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BatteryUseChart;
import com.android.bc.component.GoBatteryView;
import com.android.bc.deviceconfig.ExtendBatteryLifeFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryInfo;
import com.android.bc.util.Utility;

import java.util.Calendar;
import java.util.HashMap;

public class GoBatteryInfoFragment extends BCFragment{


    private View mImCharging;
    private ImageView mImChargeMode;
    private GoBatteryView mImBattery;
    private TextView mTvHeadPercentage;
    private TextView mTvHeadCharging;
    private ImageView mImHead;
    private View mRlLowPower;

    private BCNavigationBar mNav;
    private BatteryUseChart mChart;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.go_battery_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is reset on every view creation, so a fragment whose view is rebuilt, for
        // example when returning from the back stack, can register callbacks again.
        synchronized (mDelegateLock) {
            mViewDestroyed = false;
        }
        findViews();
        initViewData();
    }


    /**
     * Must run before initViewData, because the delegates created there write into these view
     * fields.
     */
    private void findViews() {
        View view = getView();
        mImCharging = view.findViewById(R.id.im_charging);
        mImChargeMode = (ImageView) view.findViewById(R.id.im_charge_mode);
        mImBattery = (GoBatteryView) view.findViewById(R.id.im_battery);
        mTvHeadPercentage = (TextView) view.findViewById(R.id.tv_head_go);
        mTvHeadCharging = (TextView) view.findViewById(R.id.tv_head_go_charging);
        mImHead = (ImageView) view.findViewById(R.id.im_head_go);
        mRlLowPower = view.findViewById(R.id.rl_low_power);

        mNav = (BCNavigationBar) view.findViewById(R.id.nav_go);
        mNav.hideSaveButton();
        mNav.setTitle(R.string.battery_page_titile);
        mNav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoBatteryInfoFragment.this.backToLastFragment();
            }
        });

        mChart = (BatteryUseChart) view.findViewById(R.id.chart_go);
        view.findViewById(R.id.tv_how_extend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                howToExtendBatteryClicked();
            }
        });
    }

    /**
     * Opens the battery-life tips page as a sub-fragment of this one.
     */
    private void howToExtendBatteryClicked() {
        BCFragment f = new ExtendBatteryLifeFragment();
        goToSubFragment(f);
    }

    /**
     * Returns true after navigating back, which consumes the key instead of deferring to the base
     * class.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    /**
     * Because this block holds the same lock as registration, a delegate is either added before
     * this removal and removed by it, or sees the flag and is never added.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        synchronized (mDelegateLock) {
            mViewDestroyed = true;
            UIHandler.getInstance().removeCallbackToAll(mChartDelegate);
            UIHandler.getInstance().removeCallbackToAll(mInfoDelegate);
        }
    }

    /**
     * The lock guards only mViewDestroyed and delegate registration and removal, not the view
     * updates inside the callbacks.
     */
    private final Object mDelegateLock = new Object();
    private boolean mViewDestroyed;

    /**
     * The delegates are reassigned on each initViewData run and are removed by reference in
     * onDestroyView.
     */
    private ICallbackDelegate mChartDelegate;
    private ICallbackDelegate mInfoDelegate;

    /**
     * Without a current global channel nothing is requested, and the views keep their layout
     * defaults.
     */
    private void initViewData() {
        final Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        if (channel != null) {
            final Device device = channel.getDevice();
            // The open and both requests run through the device's post queue; if the device state
            // is not OPEN_SUCCEED afterwards, neither request is sent.
            device.post(new Runnable() {
                @Override
                public void run() {
                    device.openDevice();
                    BC_DEVICE_STATE_E stateE = device.getDeviceState();
                    if (stateE == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                        int ret = channel.getBatteryRemainTimetableJni();
                        // A failed-no-callback code means no reply will arrive, so no delegate is
                        // registered; the info request below is still attempted either way.
                        if (!BC_RSP_CODE.isFailedNoCallback(ret)) {
                            mChartDelegate = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int deviceResultCode) {
                                    int[] timeTable = channel.getBatRemainTimetable();
                                    HashMap<Calendar, Integer> dates = new HashMap<>();
                                    // The last array element is today, and element i is placed i −
                                    // length + 1 days back. With 7 entries, i=6 maps to today and
                                    // i=0 to six days ago. Each key keeps the current time of day.
                                    for (int i = timeTable.length - 1; i >= 0; i--) {
                                        Calendar cal = Calendar.getInstance();
                                        cal.add(Calendar.DATE, i - timeTable.length + 1);
                                        dates.put(cal, timeTable[i]);
                                    }
                                    mChart.setDates(dates);
                                }
                                @Override
                                public void failCallback(Object callbackObj, int deviceResultCode) {
                                }
                                @Override
                                public void timeoutCallback(Object callbackObj, int deviceResultCode) {
                                }
                            };
                            // The delegate is built outside the lock, but it is only added if the
                            // view still exists at that moment.
                            synchronized (mDelegateLock) {
                                if (!mViewDestroyed) {
                                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_BATTERY_ANALYSIS, channel, mChartDelegate);
                                }
                            }
                        }
                        int ret1 = channel.getBatteryInfoCfgJni();
                        if (!BC_RSP_CODE.isFailedNoCallback(ret1)) {
                            mInfoDelegate = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int deviceResultCode) {
                                    final BatteryInfo info = channel.getBatteryInfo();

                                    // The plain adapter background is set first, then replaced
                                    // where the status pair matches. Charge status 1 with adapter
                                    // status 1 or 2 picks the adapter or solar charging image.
                                    // Adapter status 2 while not charging picks the solar idle
                                    // image. Any other combination keeps the default.
                                    mImHead.setImageResource(R.drawable.battery_analysis_adapter_common_bg);
                                    if (info.eChargeStatus == 1) {
                                        if (info.eAdapterStatus == 1) {
                                            mImHead.setImageResource(R.drawable.battery_analysis_adapter_charge_bg);
                                        } else if (info.eAdapterStatus == 2) {
                                            mImHead.setImageResource(R.drawable.battery_analysis_solar_charge_bg);
                                        }
                                    } else {
                                        if (info.eAdapterStatus == 2) {
                                            mImHead.setImageResource(R.drawable.battery_analysis_solar_common_bg);
                                        }
                                    }

                                    mImCharging.setVisibility(info.eChargeStatus == 1 ? View.VISIBLE : View.INVISIBLE);
                                    // Any non-zero adapter status shows the mode icon; 1 selects
                                    // the adapter icon, and every other non-zero value selects the
                                    // solar icon.
                                    mImChargeMode.setVisibility(info.eAdapterStatus != 0 ? View.VISIBLE : View.INVISIBLE);
                                    if (info.eAdapterStatus != 0) {
                                        mImChargeMode.setImageResource(info.eAdapterStatus == 1 ? R.drawable.battery_analysis_adapter_icon : R.drawable.battery_analysis_solar_icon);
                                    }

                                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) (mImBattery.getLayoutParams());
                                    // Reads the visibilities just set: the gauge is shifted to
                                    // 45dp when either icon is visible and sits at 37.5dp
                                    // otherwise.
                                    params.leftMargin = mImCharging.getVisibility() == View.VISIBLE || mImChargeMode.getVisibility() == View.VISIBLE
                                            ? Utility.dip2px(45) : Utility.dip2px(37.5f);
                                    mImBattery.setLayoutParams(params);
                                    mImBattery.setBatteryPercentage(info.iBatteryPercent);

                                    String curStatus = "";
                                    if (info.eChargeStatus == 1) {
                                        curStatus = Utility.getResString(R.string.battery_for_go_page_charging);
                                    }
                                    // The banner shows only when not charging and at 10 percent or
                                    // less. At 10 percent and not charging, the banner replaces
                                    // both header texts. At 10 percent while charging, the
                                    // percentage and charging label stay visible.
                                    if (info.eChargeStatus != 1 && info.iBatteryPercent <= 10) {
                                        mRlLowPower.setVisibility(View.VISIBLE);
                                        mTvHeadCharging.setVisibility(View.GONE);
                                        mTvHeadPercentage.setVisibility(View.GONE);
                                    } else {
                                        mRlLowPower.setVisibility(View.GONE);
                                        mTvHeadCharging.setVisibility(View.VISIBLE);
                                        mTvHeadPercentage.setVisibility(View.VISIBLE);
                                    }
                                    // The texts are set even when hidden, so they are already
                                    // correct if a later update shows them.
                                    mTvHeadCharging.setText(curStatus);
                                    mTvHeadPercentage.setText(info.iBatteryPercent + "%");
                                }

                                @Override
                                public void failCallback(Object callbackObj, int deviceResultCode) {
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int deviceResultCode) {
                                }
                            };
                            // Same guarded registration as the chart delegate, here under the
                            // battery info command.
                            synchronized (mDelegateLock) {
                                if (!mViewDestroyed) {
                                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_BATTERY_INFO, channel, mInfoDelegate);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
