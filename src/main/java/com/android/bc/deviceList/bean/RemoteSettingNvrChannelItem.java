/*
 * Model for one channel row in a channel-picking list, holding the channel's name, a state code,
 * an index and a listener for clicks on the row. The state uses the three int constants declared
 * here. Setters let a caller update the name, state or listener on the same item, and
 * RemoteSettingNvrChannelItemViewHolder is supplied only for the remote_setting_channel_item
 * layout.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteSettingNvrChannelItemViewHolder;

public class RemoteSettingNvrChannelItem implements Viewable {

    /**
     * The state codes are plain ints; nothing here checks that mChannelState holds one of these
     * three values.
     */
    public static final int SELECTED_STATE = 1;
    public static final int UNSELECTED_STATE = 0;
    public static final int VIDEO_LOSS_STATE = 2;

    private String mChannelName;
    private int mChannelState;
    private ItemEventListener mListener;
    private int mIndex;

    public RemoteSettingNvrChannelItem(String channelName, int channelState, int index, ItemEventListener listener) {
        mChannelName = channelName;
        mChannelState = channelState;
        mListener = listener;
        mIndex = index;
    }

    @Override
    public int layoutID() {
        return R.layout.remote_setting_channel_item;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View v) {
        return layoutID() == layoutID ? new RemoteSettingNvrChannelItemViewHolder(v) : null;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String channelName) {
        mChannelName = channelName;
    }

    public int getChannelState() {
        return mChannelState;
    }

    public void setChannelState(int channelState) {
        mChannelState = channelState;
    }

    public ItemEventListener getListener() {
        return mListener;
    }

    public void setListener(ItemEventListener listener) {
        mListener = listener;
    }

    /**
     * The callback takes no arguments, so a handler gets no index or item from it and must be tied
     * to its row when created.
     */
    public interface ItemEventListener {
        void onItemClick();
    }

    public interface ItemClickListener {
        void onItemClicked(int index);
    }
}
