/*
 * Drives a device-binding screen in which the adapter's first mDevices.size() rows are
 * AddDeviceItem device rows and the row at index mDevices.size() is a BindItem button. Taps on a
 * device row toggle its selection, capped at mSeatsLeft chosen rows. Taps on the button either
 * leave the screen, once every seat is bound, or hand off to the subclass's doBindDevices.
 * Subclasses fill the list in refreshUi and report progress back through bindLoading, bindFail and
 * setButtonItem. While unhandledRequestCount is above zero, every tap is ignored.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.account.DeviceAuthRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.BCItemDecor;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.AddDeviceItem;
import com.android.bc.deviceList.bean.BindItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.realplay.LoadDataView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBindDeviceFragment extends BCFragment
        implements BCRecyclerAdapter.OnItemClickListener {

    protected RecyclerView mRecyclerView;
    protected BCRecyclerAdapter mRecyclerAdapter;

    /**
     * Its size marks where device rows end and the button row begins, so it must match the
     * adapter's data layout.
     */
    final ArrayList<Device> mDevices = new ArrayList<>();
    protected TextView mTvDeviceChosen;

    /**
     * Upper bound on how many rows may be selected at once.
     */
    protected int mSeatsLeft;
    protected BindDeviceListManager mBindDeviceListManager = new BindDeviceListManager();

    protected boolean changed;
    /**
     * Pending bind requests. A nonzero value blocks onItemClick, and setButtonItem counts it down.
     */
    protected int unhandledRequestCount;
    protected BCNavigationBar mNav;
    protected LoadDataView mLoadDataView;
    protected DeviceAuthRequest deviceAuthRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.add_cloud_device_fragment, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadDataView = view.findViewById(R.id.load_data_view);
        // A retry on the load view reruns the subclass's full refresh.
        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUi();
            }
        });
        // Init nav
        mNav = view.findViewById(R.id.nav);
        mNav.setTitle(R.string.cloud_settings_bind_devices_page_title);
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseBindDeviceFragment.this.onBackPressed();
            }
        });

        mTvDeviceChosen = view.findViewById(R.id.tv_device_chosen);

        BaseBindDeviceFragment.this.mRecyclerView = view.findViewById(R.id.rcy);
        // Init list data
        mRecyclerView = getView().findViewById(R.id.rcy);
        // set LayoutManager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Spacing of 10 between vertically stacked rows.
        mRecyclerView.addItemDecoration(new BCItemDecor(10, BCItemDecor.TYPE_VERTICAL));
        // set adapter
        mRecyclerAdapter = new BCRecyclerAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // set click listener
        mRecyclerAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Taps are dropped while bind requests are still outstanding, so selections can't change
        // mid-bind.
        if (unhandledRequestCount > 0) {
            return;
        }

        // Any position past the last device index is the button row.
        if (position > mDevices.size() - 1) {
            // Click on text item
            if (isAllSuccess()) {
                // Do jump
                if (getArguments() != null && getArguments().getBoolean("backToBottom", false)) {
                    backToBottomFragment();
                } else {
                    setWillRefreshOnBack(changed);
                    backToLastFragment();
                }
            } else {
                doBindDevices();
            }
        } else {
            // Click on device item
            Viewable viewable = mRecyclerAdapter.getData().get(position);
            AddDeviceItem item = (AddDeviceItem) viewable;
            switch (item.getBgStatus()) {
                case AddDeviceItem.BG_STATUS_NORMAL: {
                    if (item.getBindStatus() == AddDeviceItem.BIND_STATUS_UPGRADE) {
                        // The adapter index of the item is passed, which here equals position.
                        doUpgrade(mRecyclerAdapter.getData().indexOf(item));
                    } else if (item.getBindStatus() != AddDeviceItem.BIND_STATUS_BINDED) {
                        int count = getChosenCount();
                        // Select for bind
                        if (count != mSeatsLeft) {
                            item.setBgStatus(AddDeviceItem.BG_STATUS_SELECTED);
                            // Refresh data
                            mRecyclerAdapter.setItem(position, item);
                        }
                    }
                    break;
                }
                // Unselecting is always allowed, regardless of the seat limit.
                case AddDeviceItem.BG_STATUS_SELECTED: {
                    // Unselect for bind
                    item.setBgStatus(AddDeviceItem.BG_STATUS_NORMAL);
                    // Refresh data
                    mRecyclerAdapter.setItem(position, item);
                    break;
                }
            }
        }
        // Runs after every accepted tap, so the counter follows each selection change.
        refreshCountText();
    }

    /**
     * Counts device rows in BG_STATUS_SUCCESS and compares that count with the smaller of seats
     * and devices. With three seats and two devices, two successes are enough.
     */
    protected boolean isAllSuccess() {
        boolean allSuccess = true;
        List<Viewable> data = mRecyclerAdapter.getData();
        int successNum = 0;
        for (int i = 0; i < mDevices.size(); i++) {
            AddDeviceItem item = (AddDeviceItem) data.get(i);
            int bgStatus = item.getBgStatus();
            if (bgStatus == AddDeviceItem.BG_STATUS_SUCCESS) {
                successNum++;
            }
        }
        return successNum == Math.min(mSeatsLeft, mDevices.size());
    }

    /**
     * Scans only the device rows and counts those whose background status is 1 or higher. Rows
     * that are not AddDeviceItem are skipped.
     */
    protected int getChosenCount() {
        int chosen = 0;
        int totalCount = mDevices.size();
        for (int i = 0; i < totalCount; i++) {
            Viewable viewable = mRecyclerAdapter.getData().get(i);
            if (!(viewable instanceof AddDeviceItem)) {
                continue;
            }
            AddDeviceItem item = (AddDeviceItem) viewable;
            if (item.getBgStatus() >= 1) {
                chosen++;
            }
        }
        return chosen;
    }

    /**
     * STYLE_FINISHED clears the pending count. Each STYLE_BIND call lowers it by one, never below
     * zero. For STYLE_BIND, the button is restyled only once the count reaches zero: from 3 it
     * drops to 2 and the button keeps its old style, while from 1 it drops to 0 and the button is
     * updated.
     */
    protected void setButtonItem(int style) {
        if (style == BindItem.STYLE_FINISHED) {
            unhandledRequestCount = 0;
        }
        if (style == BindItem.STYLE_BIND) {
            unhandledRequestCount -= 1;
            unhandledRequestCount = Math.max(0, unhandledRequestCount);
        }
        if (style != BindItem.STYLE_BIND || unhandledRequestCount <= 0) {
            int position = mDevices.size();
            BindItem item = (BindItem) mRecyclerAdapter.getData().get(position);
            item.setStyle(style);
            mRecyclerAdapter.setItem(position, item);
        }
    }

    /**
     * Invoked when the button is tapped before all seats are bound.
     */
    protected abstract void doBindDevices();

    /**
     * Receives the adapter index of a device row whose bind status is BIND_STATUS_UPGRADE.
     */
    protected abstract void doUpgrade(int position);

    /**
     * Receives the changed flag just before returning to the previous fragment.
     */
    protected abstract void setWillRefreshOnBack(boolean changed);

    /**
     * Called when the fragment becomes visible and when the load view's retry is tapped.
     */
    protected abstract void refreshUi();

    /**
     * Uses the same routing as the button row when all binds succeed. Returning true marks the
     * back press as handled.
     */
    @Override
    public boolean onBackPressed() {
        if (getArguments() != null && getArguments().getBoolean("backToBottom", false)) {
            backToBottomFragment();
        } else {
            setWillRefreshOnBack(changed);
            backToLastFragment();
        }
        return true;
    }

    /**
     * The row drops back to normal so it can be selected again, and the error code is stored as
     * its bind status.
     */
    protected void bindFail(int errorCode, int pos) {
        AddDeviceItem item = (AddDeviceItem) mRecyclerAdapter.getData().get(pos);
        item.setBgStatus(AddDeviceItem.BG_STATUS_NORMAL);
        item.setBindStatus(errorCode);
        mRecyclerAdapter.setItem(pos, item);
        refreshCountText();
    }

    protected void bindLoading(int pos) {
        AddDeviceItem item = (AddDeviceItem) mRecyclerAdapter.getData().get(pos);
        item.setBgStatus(AddDeviceItem.BG_STATUS_SELECTED_LOADING);
        mRecyclerAdapter.setItem(pos, item);
        refreshCountText();
    }

    /**
     * Reloads the list each time the fragment is shown.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        refreshUi();
    }

    /**
     * Shows chosen over the selection limit. One row chosen with two seats and five devices reads
     * "1/2".
     */
    protected void refreshCountText() {
        mTvDeviceChosen.setText(getChosenCount() + "/" + Math.min(mSeatsLeft, mDevices.size()));
    }
}
