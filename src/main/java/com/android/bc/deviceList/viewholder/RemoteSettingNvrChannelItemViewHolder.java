/*
 * Shows one NVR channel as a card with its name and styles it by channel state. Video loss dims
 * the whole row to half opacity. A selected channel gets a blue 5-pixel border, and an unselected
 * one a white border. Clicks reach the item's own listener, except in the video-loss state, where
 * they are ignored.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteSettingNvrChannelItem;

/**
 * *  显示通道名称和状态
 */
public class RemoteSettingNvrChannelItemViewHolder extends RemoteViewHolder<RemoteSettingNvrChannelItem> {

    private TextView mChannelNameTv;
    private LinearLayout mChannelCardViewLayout;

    public RemoteSettingNvrChannelItemViewHolder(View itemView) {
        super(itemView);

        mChannelNameTv = itemView.findViewById(R.id.channel_name);
        mChannelCardViewLayout = itemView.findViewById(R.id.channel_card);

    }

    @Override
    public void bindViewData(final RemoteSettingNvrChannelItem data) {
        mChannelNameTv.setText(data.getChannelName());
        // The card background must be a GradientDrawable or this cast throws. It is mutated
        // first, so its stroke changes on this card alone.
        GradientDrawable mGroupDrawable = (GradientDrawable) mChannelCardViewLayout.getBackground().mutate();

        // 0: selectable, not selected; 1: selected; 2: not selectable
        switch (data.getChannelState()) {
            // Video loss and unselected share the white border, so only the opacity tells them
            // apart. The other states set alpha back to 1 so that a recycled row does not stay
            // dimmed. A state that matches no case keeps the alpha and stroke it last had.
            case RemoteSettingNvrChannelItem.VIDEO_LOSS_STATE:
                itemView.setAlpha(0.5f);
                mGroupDrawable.setStroke(5, itemView.getContext().getResources().getColor(R.color.white));
                break;
            case RemoteSettingNvrChannelItem.UNSELECTED_STATE:
                itemView.setAlpha(1.0f);
                mGroupDrawable.setStroke(5, itemView.getContext().getResources().getColor(R.color.white));
                break;
            case RemoteSettingNvrChannelItem.SELECTED_STATE:
                itemView.setAlpha(1.0f);
                mGroupDrawable.setStroke(5, itemView.getContext().getResources().getColor(R.color.common_blue));
                break;
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read from the item at click time, not at bind time. The click does
                // nothing when the item has no listener.
                if (data.getListener() != null) {
                    if (data.getChannelState() != RemoteSettingNvrChannelItem.VIDEO_LOSS_STATE) {
                        data.getListener().onItemClick();
                    }
                }
            }
        });

    }
}
