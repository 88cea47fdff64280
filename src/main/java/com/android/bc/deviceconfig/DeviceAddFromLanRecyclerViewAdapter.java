/*
 * Turns each found device into a row showing its name, its UID or IP, and an add button whose
 * label and state depend on whether the app already holds the device. It reads the activity's own
 * list directly, so the activity must call notifyDataSetChanged after each change. Clicks on a
 * row's button pass that row's UID and IP to the AddDeviceDelegate.
 */
package com.android.bc.deviceconfig;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * use to display search devices
 */
public class DeviceAddFromLanRecyclerViewAdapter extends RecyclerView.Adapter<DeviceAddFromLanRecyclerViewAdapter.DeviceAddFromLanViewHolder> {
    /**
     * The activity fills this list, and the adapter reads it on every count and bind.
     */
    private ArrayList<Device> mDeviceArray;
    private AddDeviceDelegate mAddDeviceDelegate;

    //use when click on the recycler view item, implement in Activity
    interface AddDeviceDelegate {
        /**
         * Receives the UID and IP of the row whose add button was tapped; either may be empty.
         */
        void addDevice(String deviceUid, String deviceIp);
    }

    public DeviceAddFromLanRecyclerViewAdapter(ArrayList<Device> deviceArray, AddDeviceDelegate delegate) {
        this.mDeviceArray = deviceArray;
        this.mAddDeviceDelegate = delegate;
    }

    @NonNull
    @Override
    public DeviceAddFromLanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_add_from_lan_item_layout, parent, false);
        return new DeviceAddFromLanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceAddFromLanViewHolder holder, int position) {
        final Device device = mDeviceArray.get(position);
        // A device with no name hides the name view instead of showing a blank line.
        if (TextUtils.isEmpty(device.getDeviceName())) {
            holder.mDeviceNameTv.setVisibility(View.GONE);
        } else {
            holder.mDeviceNameTv.setVisibility(View.VISIBLE);
            holder.mDeviceNameTv.setText(device.getDeviceName());
        }
        // A device without a UID shows its IP in the UID view, so the row always has an
        // identifier.
        if (TextUtils.isEmpty(device.getDeviceUid())) {
            holder.mDeviceUidTv.setText(device.getDeviceIp());
        } else {
            holder.mDeviceUidTv.setText(device.getDeviceUid());
        }

        // The added state comes from GlobalAppManager on every bind, not from the item's place in
        // the list.
        boolean isDeviceExist = GlobalAppManager.getInstance().isDeviceHostExist(device);
        if (isDeviceExist) {
            holder.mDeviceStateTv.setEnabled(false);
            holder.mDeviceStateTv.setText(R.string.common_added);
            // The disabled label uses one fixed colour in night mode and another in day mode.
            holder.mDeviceStateTv.setTextColor(Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF424242);
        } else {
            holder.mDeviceStateTv.setEnabled(true);
            holder.mDeviceStateTv.setText(R.string.common_add);
            holder.mDeviceStateTv.setTextColor(Utility.getResColor(R.color.blur_color));
        }

        // The listener is set again on each bind, so it captures this row's device even when views
        // are recycled; since the button is disabled for added devices, taps only reach it for new
        // ones.
        holder.mDeviceStateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a delegate, taps do nothing.
                if (mAddDeviceDelegate != null) {
                    mAddDeviceDelegate.addDevice(device.getDeviceUid(), device.getDeviceIp());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDeviceArray.size();
    }

    /**
     * Keeps the row's three text views so each bind avoids looking them up again.
     */
    class DeviceAddFromLanViewHolder extends RecyclerView.ViewHolder {
        private TextView mDeviceNameTv;
        private TextView mDeviceUidTv;
        private TextView mDeviceStateTv;

        DeviceAddFromLanViewHolder(View itemView) {
            super(itemView);
            mDeviceNameTv = itemView.findViewById(R.id.device_name_text_view);
            mDeviceUidTv = itemView.findViewById(R.id.device_uid_tv);
            mDeviceStateTv = itemView.findViewById(R.id.device_add_state_tv);
        }
    }
}
