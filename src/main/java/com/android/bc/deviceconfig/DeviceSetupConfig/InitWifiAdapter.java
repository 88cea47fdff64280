/*
 * Adapts a list of ItemContent entries (SSID, signal mode, lock flag) to RemoteWifiItemLayout rows
 * that are created in code. The highlight is stored only as an index into that list, so
 * setWifiList does not clear it. Neither setWifiList nor setSelectItem without isRefresh redraws
 * anything; the caller must notify the adapter. A tap goes to the listener with the row's
 * position, and the adapter never moves the highlight on its own.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.remoteConfig.RemoteWifiItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks the device found, one row each with the signal icon and a lock for networks
 * that need a password; the selected network is highlighted. A tap reports the row's index.
 */
public class InitWifiAdapter extends RecyclerView.Adapter<InitWifiAdapter.WifiHolder> {

    private Context mContext;
    /**
     * Replaced by reference in setWifiList, which may set it to null; getItemCount treats null as
     * zero rows.
     */
    private List<ItemContent> mWifiList = new ArrayList<>();
    /**
     * -1 matches no position, so no row is highlighted.
     */
    private int mSelectedIndex = -1;
    private OnItemClickListener mOnItemClickListener;

    public InitWifiAdapter(Context context) {
        mContext = context;
    }

    public void setWifiList(List<ItemContent> wifiList) {
        // Keeps the caller's list object itself, so later changes to it appear at the next bind.
        mWifiList = wifiList;
    }

    /**
     * Highlights the row at index (-1 for none); isRefresh redraws the list at once.
     */
    public void setSelectItem(int index, boolean isRefresh) {
        mSelectedIndex = index;
        if (isRefresh) {
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public WifiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RemoteWifiItemLayout itemLayout = new RemoteWifiItemLayout(mContext);
        // RecyclerView layout params are set here because the row is created in code rather than
        // inflated into the parent; it takes the full width and the height of its content.
        itemLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new WifiHolder(itemLayout);
    }

    @Override
    public void onBindViewHolder(WifiHolder holder, final int position) {
        ItemContent item = mWifiList.get(position);
        // The last argument is true only for the row at mSelectedIndex, which draws the highlight.
        holder.mItemLayout.setParmas(item.mSsid, getSignalIcon(item.mSignalMode), item.mIsLocked, position == mSelectedIndex);
        // A new listener is set on every bind and reports the position the row had at that bind.
        holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClickListener(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mWifiList == null ? 0 : mWifiList.size();
    }

    /**
     * Signal modes of BCUdid: 0 is the strongest, 3 and weaker share the weakest icon.
     */
    private int getSignalIcon(int signalMode) {
        // For example, mode 1 maps to wifiicon_3. Any value outside 0 to 2, negative values
        // included, falls through to the weakest icon, wifiicon_1.
        switch (signalMode) {
            case 0:
                return R.drawable.setting_netword_wifiicon_4;
            case 1:
                return R.drawable.setting_netword_wifiicon_3;
            case 2:
                return R.drawable.setting_netword_wifiicon_2;
            default:
                return R.drawable.setting_netword_wifiicon_1;
        }
    }

    static class WifiHolder extends RecyclerView.ViewHolder {
        RemoteWifiItemLayout mItemLayout;

        WifiHolder(RemoteWifiItemLayout itemView) {
            super(itemView);
            mItemLayout = itemView;
        }
    }

    /**
     * A non-static inner class, so code outside the adapter needs an adapter instance to create
     * one, as in adapter.new ItemContent(ssid, mode, locked).
     */
    public class ItemContent {
        String mSsid;
        int mSignalMode;
        boolean mIsLocked;

        public ItemContent(String ssid, int signalMode, boolean isLocked) {
            mSsid = ssid;
            mSignalMode = signalMode;
            mIsLocked = isLocked;
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(View v, int wifiIndex);
    }
}
