/*
 * Binds a RemoteCardItem to a card row with a title and optional left and right images. The left
 * image and its placeholder show and hide together. A click reports the item's tag to the holder's
 * listener when one is set at bind time.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteCardItem;

public class RemoteCardHolder extends RemoteViewHolder<RemoteCardItem> {
    private TextView mTitleTv;
    private ImageView mLeftImageView;
    private ImageView mRightImageView;
    private View mPlaceholderView;

    public RemoteCardHolder(View itemView) {
        super(itemView);
        mTitleTv = (TextView) itemView.findViewById(R.id.remote_card_item_title_tv);
        mLeftImageView = (ImageView) itemView.findViewById(R.id.remote_card_item_left_image_view);
        mRightImageView = (ImageView) itemView.findViewById(R.id.remote_card_item_right_image_view);
        mPlaceholderView = itemView.findViewById(R.id.remote_card_item_left_placeholder);
    }


    @Override
    public void bindViewData(final RemoteCardItem data) {
        mLeftImageView.setVisibility(data.isShowLeftImage() ? View.VISIBLE : View.GONE);
        mPlaceholderView.setVisibility(data.isShowLeftImage() ? View.VISIBLE : View.GONE);

        // Image resources and the title color are set from the item even when an image is hidden.
        mLeftImageView.setImageResource(data.getLeftImageRes());
        mTitleTv.setText(data.getTitleString());
        mTitleTv.setTextColor(data.getLeftTvColorRes());
        mRightImageView.setImageResource(data.getRightImageRes());
        mRightImageView.setVisibility(data.isShowRightImage() ? View.VISIBLE : View.GONE);

        // With no listener at bind time, this bind sets no click handler.
        if(mListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemEvent(data.getTag(), false, null);
                }
            });
        }
    }
}
