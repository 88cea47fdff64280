/*
 * Lets the user reorder devices by long-press dragging rows, and saves the new order when the
 * navigation bar's back button is pressed. Each move swaps the same two positions in listItems and
 * mSortedDevices, so the rows and the device order change together. A blank row follows the device
 * rows and is kept out of every drop. On save, the order is encoded as a string, stored in shared
 * preferences and passed to DeviceManager.buildDeviceOrder.
 */
package com.android.bc.sysconfig.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.android.bc.InjectUtil.BCInjectFragment;
import com.android.bc.InjectUtil.ContentView;
import com.android.bc.InjectUtil.FindView;
import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.BCItemDecor;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem1;
import com.android.bc.deviceList.bean.ReorderItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ContentView(R.layout.reorder_device_fragment)
public class ReorderDevicesFragment extends BCInjectFragment {

    @FindView(R.id.nav)
    BCNavigationBar mNav;
    @FindView(R.id.rcy)
    RecyclerView mRcy;

    private BCRecyclerAdapter adapter;

    List listItems;
    LinearLayoutManager mLayoutManager;
    /**
     * Device order that each drag changes; its positions line up with the device rows in
     * listItems.
     */
    private List<Device> mSortedDevices;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNav.setTitle(Utility.getResString(R.string.sidebar_settings_page_device_order));
        mNav.getLeftButton().setVisibility(View.VISIBLE);
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
                // Saving happens only on this path; onBackPressed leaves without calling
                // saveIndexMap.
                saveIndexMap();
            }
        });

        mSortedDevices = DeviceManager.getInstance().getDeviceList();
        listItems = getListItems();
        adapter = new BCRecyclerAdapter(listItems);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRcy.setLayoutManager(mLayoutManager);
        mRcy.setAdapter(adapter);
        mRcy.addItemDecoration(new BCItemDecor(10, BCItemDecor.TYPE_VERTICAL));
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRcy);
    }

    // Stored as the device count followed by each original device's position in the sorted list
    private void saveIndexMap() {
        // Example: sorted [B, C, A] and origin [A, B, C] give "3-2-0-1". indexOf relies on Device
        // equality and yields -1 for an origin device that is missing from mSortedDevices.
        List<Device> origin = DeviceManager.getInstance().getOriginDeviceList();
        StringBuilder sb = new StringBuilder();
        sb.append(mSortedDevices.size());
        for (Device d: origin) {
            sb.append("-").append(mSortedDevices.indexOf(d));
        }
        Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(),
                "SHARE_FILE_KEY_DEVICE_ORDER", sb.toString());
        DeviceManager.getInstance().buildDeviceOrder(sb.toString());
    }

    /**
     * Allows dragging up and down only; swipe flags are 0, so onSwiped has nothing to do, and a
     * long press starts the drag.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPos = viewHolder.getAdapterPosition();
        int targetPos = target.getAdapterPosition();
        // Both lists are swapped at the same two positions so that they stay aligned;
        // notifyItemMoved then animates the row without rebinding it.
        Collections.swap(listItems, fromPos, targetPos);
        Collections.swap(mSortedDevices, fromPos, targetPos);
        adapter.notifyItemMoved(fromPos, targetPos);

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Any position at or past the device count, which is only the trailing blank row, is
        // excluded as either side of a drop. With 3 devices, the blank row sits at position 3, so
        // 3 < 3 fails.
        return current.getAdapterPosition() < mSortedDevices.size()
                && target.getAdapterPosition() < mSortedDevices.size();
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }
};

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    /**
     * Gives one row per device name plus a final blank row, so the row count is the device count +
     * 1.
     */
    private List getListItems () {
        List<Viewable> list = new ArrayList<>();
        for (Device d: GlobalAppManager.getInstance().getDeviceList()) {
            list.add(new ReorderItem(d.getDeviceName()));
        }
        list.add(new BlankItem1());
        return list;
    }
}
