/*
 * Binds a row with an optional left, end and right icon, a title, and a bottom divider whose look
 * depends on isBottomLineFill.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.IconItem;

/**
 * Icon and text type item-view holder. A click reports whether the item has no end icon.
 */
public class IconItemHolder extends RemoteViewHolder<IconItem> implements View.OnClickListener {
    private ImageView mImLeft;
    private ImageView mImEnd;
    private ImageView mImRight;
    private final View mVRemoteSubLine;
    private TextView mTvTitle;
    private IconItem data;

    public IconItemHolder(View view) {
        super(view);
        mImLeft = (ImageView) view.findViewById(R.id.im_left);
        mTvTitle = (TextView) view.findViewById(R.id.im_title);
        mImRight = (ImageView) view.findViewById(R.id.im_right);
        mImEnd = (ImageView) view.findViewById(R.id.im_end);
        mVRemoteSubLine = itemView.findViewById(R.id.v_remote_sub_line);
    }

    @Override
    public void bindViewData(final IconItem data) {
        this.data = data;
        // A resource id of 0 means no icon, and the view is set to GONE so that it takes no space.
        if (0 != data.getLeftIconRes()) {
            mImLeft.setVisibility(View.VISIBLE);
            mImLeft.setImageResource(data.getLeftIconRes());
        } else {
            mImLeft.setVisibility(View.GONE);
        }

        if (0 != data.getEndIconRes()) {
            mImEnd.setVisibility(View.VISIBLE);
            mImEnd.setImageResource(data.getEndIconRes());
        } else {
            mImEnd.setVisibility(View.GONE);
        }

        if (0 != data.getRightIconRes()) {
            mImRight.setVisibility(View.VISIBLE);
            mImRight.setImageResource(data.getRightIconRes());
        } else {
            mImRight.setVisibility(View.GONE);
        }

        // A filled bottom line uses the card background color; otherwise the divider drawable is
        // used.
        mVRemoteSubLine.setBackgroundResource(data.isBottomLineFill() ? R.color.card_color_background : R.drawable.divide_line_setting);
        mTvTitle.setText(data.getTitle());

        // Clicks are wired only when a listener is present at bind time.
        if (mListener != null) {
            itemView.setOnClickListener(this);
        }
    }

    /**
     * Sends the tag with a null Bundle; for example, an item with an endIconRes of 0 sends true as
     * the second argument.
     */
    @Override
    public void onClick(View view) {
        mListener.onItemEvent(data.getTag(), data.getEndIconRes() == 0, null);
    }
}
