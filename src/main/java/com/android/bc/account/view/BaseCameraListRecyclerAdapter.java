/*
 * Lists a base's bound devices from a BaseBindInfoList, one row per entry. Each row shows a status
 * icon, the device name and a play icon. A row tap reports the tapped position to delegate through
 * gotoDeviceDetail, unless clicks have been switched off with setClickable(false). setBaseBindInfo
 * must be called before the RecyclerView asks for items, because getItemCount and binding read
 * that list directly.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

public class BaseCameraListRecyclerAdapter extends RecyclerView.Adapter<BaseCameraListRecyclerAdapter.ViewHolder> {

    private BaseBindInfoList baseBindInfo;
    private boolean clickable = true;

    //绑定或添加镜头
    interface BaseCameraListDelegate {
        void gotoDeviceDetail(int pos);

        void gotoAddDeviceFragment();
    }

    public BaseCameraListDelegate delegate;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.base_carmera_list_recyclerview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // A bind status of exactly 1 picks the connected icon; any other value shows the
        // disconnected one.
        if (baseBindInfo.getBindInfoList().get(position).getiBindStatus() == 1) {//在线状态
            holder.leftImageView.setImageResource(R.drawable.cloud_adddevice_deviceicon);
        } else {
            holder.leftImageView.setImageResource(R.drawable.base_adddevice_deviceicon_disconnect);
        }
        holder.rightImageView.setVisibility(View.VISIBLE);
        holder.title.setText(baseBindInfo.getBindInfoList().get(position).getcDevName());
        holder.rightImageView.setImageResource(R.drawable.base_device_play);
        if (clickable) {
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind, so it still
                    // matches after rows move.
                    delegate.gotoDeviceDetail(holder.getAdapterPosition());
                }
            });
        } else {
            // Holders are recycled, so the listener is cleared explicitly when clicks are
            // disabled.
            holder.layout.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return baseBindInfo.getBindInfoList().size();
    }

    /**
     * Affects rows bound after the call; rows already on screen keep their current listener until
     * rebound.
     */
    public void setClickable(boolean b) {
        this.clickable = b;
    }

    /**
     * Stores the list without notifying the adapter of the change.
     */
    public void setBaseBindInfo(BaseBindInfoList baseBindInfo) {
        this.baseBindInfo = baseBindInfo;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView leftImageView;
        TextView title;
        ImageView rightImageView;
        LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            leftImageView = (ImageView) itemView.findViewById(R.id.base_camera_list_item_left_image);
            title = (TextView) itemView.findViewById(R.id.base_carmera_list_item_tile);
            rightImageView = (ImageView) itemView.findViewById(R.id.base_carmera_list_item_right_image);
            layout = (LinearLayout) itemView.findViewById(R.id.base_camera_list_layout);
        }
    }
}
