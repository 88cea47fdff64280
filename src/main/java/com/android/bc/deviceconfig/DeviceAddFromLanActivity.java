/*
 * Lists cameras found by a LAN search and hands the one the user picks back as an activity result.
 * Each time the page starts or the network changes, loadData clears the shared list, shows the
 * empty-state tip, registers a search callback and asks for a forced search. Results stream in
 * through that callback, which drops duplicates, orders them and refreshes the adapter that reads
 * the same list. While the page is started, the app-wide auto-add flag is switched off, and onStop
 * turns it back on only if it was on at onStart. Tapping a row's add button calls addDevice, which
 * returns the UID and IP and finishes.
 */
package com.android.bc.deviceconfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * This class shows devices in the same LAN and able to quickly add these devices by clicking on
 */
public class DeviceAddFromLanActivity extends BaseActivity implements DeviceAddFromLanRecyclerViewAdapter.AddDeviceDelegate,
    NetworkChangeReceiver.NetworkObserver {
    private BCNavigationBar mNavigationBar;
    private RecyclerView mRecyclerView;
    private DeviceAddFromLanRecyclerViewAdapter mRecyclerViewAdapter;
    private LinearLayout mAbnormalLayout;
    private LinearLayout mDeviceListLayout;
    /**
     * The adapter gets this same list instance in initView, so it must be cleared and filled in
     * place, never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<Device> mDeviceArray = new ArrayList<>();
    private TextView mAbnormalTv;
    private LoadDataView mLoadDataView;
    /**
     * Records whether auto-add was on when the page started; it stays false when it was already
     * off, so onStop then leaves the flag alone.
     */
    private boolean mIsAutoAddDeviceOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_from_lan_layout);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GlobalApplication.getInstance().addNetworkObserver(this);
        // Auto-add is switched off for as long as this page is started, and onStop restores it.
        mIsAutoAddDeviceOpen = GlobalApplication.getInstance().getIsDevicesAutoAdd();
        if (mIsAutoAddDeviceOpen) {
            GlobalApplication.getInstance().setIsDevicesAutoAdd(false);
        }
        // The search runs on every onStart, so coming back to the page rebuilds the list from
        // scratch.
        loadData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mIsAutoAddDeviceOpen) {
            GlobalApplication.getInstance().setIsDevicesAutoAdd(true);
            // The flag is restored and the forced search stopped only when onStart found auto-add
            // on.
            GlobalApplication.getInstance().stopDeviceForceSearch();
        }
        // Pairs with the registration in onStart, so network changes are handled only while the
        // page is started.
        GlobalApplication.getInstance().removeNetworkObserver(this);
        Log.d(getClass().toString(), "onStop: ");
    }

    private void loadData() {
        showAbnormalLayout(Utility.getResString(R.string.scan_lan_device_page_no_camera_tip));
        mDeviceListLayout.setVisibility(View.GONE);
        // Cleared in place because the adapter holds this same list.
        if (mDeviceArray != null && mDeviceArray.size() > 0) {
            mDeviceArray.clear();
        }
        BC_NET_TYPE netType = Utility.getNetworkType(this);
        // Only Wi-Fi starts a search; any other network type leaves the list empty and shows the
        // not-on-Wi-Fi tip instead.
        if (netType == BC_NET_TYPE.BCSDK_NET_TYPE_WIFI) {
            // A new callback is registered on every call to loadData.
            GlobalAppManager.getInstance().setDeviceSearchDelegate(new GlobalAppManager.deviceSearchDelegate() {
                @Override
                public void onDeviceSearched(Device newSearchDevice) {

                    //check if the device is already in the search device list
                    for (Device device : mDeviceArray) {
                        if (!TextUtils.isEmpty(newSearchDevice.getDeviceUid())
                            && TextUtils.equals(device.getDeviceUid(), newSearchDevice.getDeviceUid())
                            || !TextUtils.isEmpty(newSearchDevice.getDeviceIp())
                            && TextUtils.equals(device.getDeviceIp(), newSearchDevice.getDeviceIp())) {
                            return;
                        }
                    }

                    //check if the device is already added
                    boolean isDeviceExist = false;
                    for (Device device : GlobalAppManager.getInstance().getDeviceList()) {
                        // UIDs are matched case-insensitively against devices already saved in the
                        // app; a match marks the result as added and gives it the saved name when
                        // the search returned none.
                        if (device.getDeviceUid().equalsIgnoreCase(newSearchDevice.getDeviceUid())) {
                            isDeviceExist = true;
                            //use local device name when searched device has no name
                            if (TextUtils.isEmpty(newSearchDevice.getDeviceName())) {
                                newSearchDevice.setDeviceName(device.getDeviceName());
                            }
                        }
                    }
                    //put the already added device to the last item, put the device that hasn't been added to the first item
                    if (isDeviceExist) {
                        // Added devices go to the end and new ones to the front, so if saved
                        // device A is found first and new device B second, the list reads [B, A].
                        mDeviceArray.add(newSearchDevice);
                    } else {
                        mDeviceArray.add(0, newSearchDevice);
                    }

                    if (mDeviceListLayout.getVisibility() != View.VISIBLE) {
                        mDeviceListLayout.setVisibility(View.VISIBLE);
                    }
                    // The whole list is refreshed because an item may have been inserted at index
                    // 0.
                    mRecyclerViewAdapter.notifyDataSetChanged();

                    Log.d(getClass().toString(),
                        "onDeviceSearched: uid " + newSearchDevice.getDeviceUid() + " ip " + newSearchDevice.getDeviceIp());
                }
            });
            // A false return is only logged, and the empty-state tip stays on screen.
            boolean ret = GlobalApplication.getInstance().deviceForceSearch();
            if (!ret) {
                Log.d(getClass().toString(), "send search failed  ");
            }
        } else {
            showAbnormalLayout(Utility.getResString(R.string.scan_lan_device_page_not_connected_to_wifi_tip));
        }
    }

    private void initView() {
        mNavigationBar = findViewById(R.id.add_lan_device_navigation_bar);
        mRecyclerView = findViewById(R.id.add_lan_device_recycler_view);
        mAbnormalLayout = findViewById(R.id.add_lan_device_abnormal_layout);
        mDeviceListLayout = findViewById(R.id.device_add_recycler_view_layout);
        mAbnormalTv = findViewById(R.id.add_device_lan_abnormal_tv);
        mLoadDataView = findViewById(R.id.add_device_from_lan_load_data_view);
        mNavigationBar.setTitle(R.string.scan_lan_device_page_title);
        mNavigationBar.hideSaveButton();
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mRecyclerViewAdapter = new DeviceAddFromLanRecyclerViewAdapter(mDeviceArray, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        // The load view starts hidden, and nothing in this class shows it again.
        mLoadDataView.setVisibility(View.GONE);
    }

    private void showAbnormalLayout(String text) {
        mDeviceListLayout.setVisibility(View.GONE);
        mAbnormalLayout.setVisibility(View.VISIBLE);
        mAbnormalTv.setText(text);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, MainActivity is started as well.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void addDevice(String deviceUid, String deviceIp) {
        Intent intent = new Intent();
        // The chosen UID and IP go back under these two keys with RESULT_OK; either may be empty,
        // since found devices can lack a UID or an IP.
        intent.putExtra("ADD_DEVICE_UID", deviceUid);
        intent.putExtra("ADD_DEVICE_IP", deviceIp);
        setResult(Activity.RESULT_OK, intent);
        finish();
        // The event is reported after finish(), which does not stop the rest of this method from
        // running.
        reportEvent("DeviceList", "lanAddDevice");
    }

    @Override
    public void onNetworkChanged(BC_NET_TYPE type) {
        Log.d(getClass().toString(), "onNetworkChanged: ");
        // A network change reruns the whole load: the list is cleared, and a new search starts
        // only if the device is now on Wi-Fi.
        loadData();
    }
}
