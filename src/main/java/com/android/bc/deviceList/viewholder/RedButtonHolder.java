/*
 * Binds a RemoteButtonItem to a row with one text label and a divider line. Text, gravity, color
 * and boldness come from the item. A click reports the item's text to the holder's listener. The
 * divider switches between a line drawable and the background it had in the layout.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteButtonItem;

public class RedButtonHolder extends RemoteViewHolder<RemoteButtonItem> {
    private TextView mTv;
    private final View mDivide;
    /**
     * The divider's background from inflation, kept so that a recycled row can get it back after
     * the line drawable has been set.
     */
    private final Drawable mDivideDefaultBg;

    public RedButtonHolder(View itemView) {
        super(itemView);
        mTv = (TextView)itemView.findViewById(R.id.tv);
        mDivide = itemView.findViewById(R.id.v_remote_sub_line);
        mDivideDefaultBg = mDivide.getBackground();
    }

    @Override
    public void bindViewData(final RemoteButtonItem data) {
        mTv.setText(data.getText());
        mTv.setGravity(data.getGravity());
        mTv.setTextColor(data.getColor());

        // Bold is drawn with fake-bold paint below, so for non-bold items the typeface is reset to
        // normal and the label does not keep a bold typeface.
        if(!data.isBold()) {
            mTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        mTv.getPaint().setFakeBoldText(data.isBold());

        // The click handler is attached only when a listener exists at bind time, and the item
        // text is the event key.
        if(mListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemEvent(data.getText(), false, null);
                }
            });
        }

        if(data.isNotFill()) {
            mDivide.setBackgroundResource(R.drawable.shape_line_remote);
        } else {
            mDivide.setBackgroundDrawable(mDivideDefaultBg);
        }
    }
}
