/*
 * Lists the channels that need battery attention, in two sections: excess alarm and low power.
 * Every device known to GlobalAppManager is scanned, but only battery devices and base stations
 * are kept. Their sorted available channels go into one or both lists, depending on each channel's
 * flags. Each non-empty list is shown as a grid of names, and an empty list hides its section.
 * Showing the lists also updates the channels: excess-alarm channels get a last-read time of now,
 * and low-power channels have their show flag cleared. initViews runs in onActivityCreated, after
 * the view exists, and setListener must follow it because it uses the title bar found there.
 */
package com.android.bc.deviceconfig.BatteryInfo;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BatteryMessageFragment extends BCFragment {

    private LinearLayout mExcessAlarmLayout;
    private LinearLayout mLowPowerLayout;
     private BCNavigationBar mTitleBar;
    private RecyclerView mExcessAlarmRecyclerView;
    private RecyclerView mLowPowerRecyclerView;
    /**
     * The two lists are rebuilt from scratch each time initViews runs; one channel can appear in
     * both.
     */
    private List<Channel> mExcessAlarmList;
    private List<Channel> mLowPowerList;
    private RecyclerBatteryGridViewAdapter mExcessAlarmRecyclerAdapter;
    private RecyclerBatteryGridViewAdapter mLowPowerRecyclerAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.battery_message_layout, container, false);
    }

    @Override
    public void onCreate(Bundle mBundle){
        super.onCreate(mBundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setListener();
    }

    private void setListener(){
        mTitleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });
    }

    /**
     * getView is non-null here because onActivityCreated runs after onCreateView has returned the
     * inflated layout.
     */
    private void initViews(){
        View view = getView();
        this.mExcessAlarmLayout = (LinearLayout) view.findViewById(R.id.excess_alarm_layout);
        this.mLowPowerLayout = (LinearLayout) view.findViewById(R.id.low_power_layout);
        this.mExcessAlarmRecyclerView = (RecyclerView)view.findViewById(R.id.excess_alarm_recycler_view);
        this.mLowPowerRecyclerView = (RecyclerView)view.findViewById(R.id.low_power_recycler_view);

        this.mTitleBar = (BCNavigationBar) view.findViewById(R.id.title_bar);
        this.mTitleBar.setTitle(R.string.device_battery_warning_page_title);
        this.mTitleBar.hideSaveButton();
        this.mExcessAlarmList = new ArrayList<>();
        this.mLowPowerList = new ArrayList<>();
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (Device device : deviceList){
            // Skips a device only when it is neither a battery device nor a base station.
            if (! device.isBatteryDevice() && ! device.getIsBaseStationDevice()){
                continue;
            }
            ArrayList<Channel> channels = device.getAvailableChannelListSorted();
            for (Channel channel : channels){
                if (channel.isNotifyExcessAlarm()){
                    this.mExcessAlarmList.add(channel);
                }
                if (channel.getIsNotifyLowPower()){
                    this.mLowPowerList.add(channel);
                }
            }
        }

        // The list was just created, so the null test never holds; only emptiness decides whether
        // the section is shown.
        if (this.mExcessAlarmList == null || this.mExcessAlarmList.size() == 0){
            this.mExcessAlarmLayout.setVisibility(View.GONE);
        }else{
            this.mExcessAlarmLayout.setVisibility(View.VISIBLE);
            RecyclerView.LayoutManager mLayoutManager = null;
            // One item gets a single column so it fills the width; two or more get two columns, so
            // five channels fill three rows.
            if (mExcessAlarmList.size() == 1){
                mLayoutManager = new GridLayoutManager(getContext(), 1);
            }else{
                mLayoutManager =  new GridLayoutManager(getContext(), 2);
            }
            this.mExcessAlarmRecyclerView.setLayoutManager(mLayoutManager);
            List<String> list = new ArrayList<>();
            for (Channel channel : mExcessAlarmList){
                // Each listed channel is stamped with the current time as it is displayed, so
                // simply opening this page records the alarms as read.
                channel.setExcessPIRLastReadTimeDB(Calendar.getInstance().getTimeInMillis());
                String text = "";
                // Battery devices are labelled by device name; other kept devices, here base
                // stations, are labelled by channel name, so their channels can be told apart.
                if (channel.getDevice().isBatteryDevice()){
                    text = channel.getDevice().getDeviceName();
                }else{
                    text = channel.getChannelName();
                }
                list.add(text);
            }
            this.mExcessAlarmRecyclerAdapter = new RecyclerBatteryGridViewAdapter(getContext(), list);
            this.mExcessAlarmRecyclerView.setAdapter(mExcessAlarmRecyclerAdapter);
        }

        // Unlike the check above, the emptiness test reads the field directly; both behave the
        // same.
        if (this.mLowPowerList == null || mLowPowerList.size() == 0){
            this.mLowPowerLayout.setVisibility(View.GONE);
        }else{
            this.mLowPowerLayout.setVisibility(View.VISIBLE);
            RecyclerView.LayoutManager mLowPowerLayoutManager = null;
            if (mLowPowerList.size() == 1){
                mLowPowerLayoutManager = new GridLayoutManager(getContext(), 1);
            }else{
                mLowPowerLayoutManager =  new GridLayoutManager(getContext(), 2);
            }
            this.mLowPowerRecyclerView.setLayoutManager(mLowPowerLayoutManager);
            List<String> list = new ArrayList<>();
            for (Channel channel : mLowPowerList){
                // Clears each channel's low-power show flag as it is listed; the flag is not
                // restored when leaving the page.
                channel.setIsShowLowPower(false);
                String text = "";
                if (channel.getDevice().isBatteryDevice()){
                    text = channel.getDevice().getDeviceName();
                }else{
                    text = channel.getChannelName();
                }
                list.add(text);
            }
            this.mLowPowerRecyclerAdapter = new RecyclerBatteryGridViewAdapter(getContext(), list);
            this.mLowPowerRecyclerView.setAdapter(mLowPowerRecyclerAdapter);
        }

    }

    /**
     * Leaves the page and still returns the base class result.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

}
