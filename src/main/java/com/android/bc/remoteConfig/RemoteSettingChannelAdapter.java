/*
 * Binds a horizontal RecyclerView of channel cards and outlines the card at selectedIndex. Binding
 * dims channels whose video is lost and gives them a click listener that does nothing. Other cards
 * report a click to the delegate, store the clicked position as selectedIndex and rebind every
 * card, which moves the highlight. The inner item decoration adds wider spacing before the first
 * card and after the last.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Adapter for the channel list in remote settings; highlights the selected channel.
 */

public class RemoteSettingChannelAdapter extends RecyclerView.Adapter<RemoteSettingChannelAdapter.ViewHolder> {

    private ArrayList<Channel> mChannelList;
    public ChannelListDelegate delegate;

    public SpaceItemDecoration mSpaceItemDecoration = new SpaceItemDecoration();

    private RecyclerView recyclerView;
    private int lastSelectedIndex = -1;

    /**
     * A value of -1 means no card is highlighted. It is set by the constructor, by
     * setSelectedIndex and by clicks.
     */
    private int selectedIndex = -1;

    private Context context;

    public RemoteSettingChannelAdapter(ArrayList<Channel> ChannelList, ChannelListDelegate delegate, int selectedIndex, Context context) {
        mChannelList = ChannelList;
        this.delegate = delegate;
        this.selectedIndex = selectedIndex;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.remote_setting_device_item, parent, false);
        recyclerView = (RecyclerView)parent;
        final ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.channelNameTv.setText(mChannelList.get(position).getName());
        // Video-lost cards get half alpha, a neutral stroke and a listener that does nothing. That
        // listener replaces any listener left on a recycled holder, so the delegate is not called.
        if (mChannelList.get(position).getIsVideoLostFromSDK()) {
            GradientDrawable mGroupDrawable;
            holder.itemView.setAlpha(0.5f);
            // mutate() gives this card its own drawable state, so changing its stroke does not
            // recolor other cards that share the same background.
            mGroupDrawable = (GradientDrawable) holder.mCardView.getBackground().mutate();
            mGroupDrawable.setStroke(5,Utility.getIsNightMode()?Color.parseColor("#2A2A2B") : Color.WHITE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }

            });
        } else {
            // Alpha is reset because a holder may be recycled from a dimmed card.
            holder.itemView.setAlpha(1f);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The delegate is told first, then the index moves and every card is rebound,
                    // so the old highlight clears and the new one appears.
                    delegate.onSelectChannelClick(mChannelList.get(position));
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });
            GradientDrawable mGroupDrawable;
            // The stroke is 5 px wide: blue for the selected card, otherwise a night-mode dark
            // gray or white.
            if (selectedIndex == position) {
                mGroupDrawable = (GradientDrawable) holder.mCardView.getBackground().mutate();
                mGroupDrawable.setStroke(5, context.getResources().getColor(R.color.common_blue));
                Log.d(this.getClass().toString(), "onBindViewHolder: ");
            } else {
                mGroupDrawable = (GradientDrawable) holder.mCardView.getBackground().mutate();
                mGroupDrawable.setStroke(5,Utility.getIsNightMode()?Color.parseColor("#2A2A2B"):
                        Color.WHITE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mChannelList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView channelNameTv;
        private LinearLayout mCardView;

        public ViewHolder(View itemView) {
            super(itemView);
            channelNameTv = itemView.findViewById(R.id.channel_name);
            mCardView = itemView.findViewById(R.id.card_view_layout);
        }
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Setting the index does not rebind anything; the caller must notify the adapter for the
     * highlight to change.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The first card gets a dp_15 left inset. Every card gets a dp_8 right inset, except
            // the last, which gets dp_15.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = (int) Utility.getResDimention(R.dimen.dp_15);
            }
            outRect.right = (int) Utility.getResDimention(R.dimen.dp_8);
            if (parent.getChildLayoutPosition(view) == mChannelList.size() - 1) {
                outRect.right = (int) Utility.getResDimention(R.dimen.dp_15);
            }
        }
    }

    /**
     * This callback is implemented by the screen that hosts the list, which receives the clicked
     * Channel.
     */
    interface ChannelListDelegate {
        void onSelectChannelClick(Channel channel);
    }
}
