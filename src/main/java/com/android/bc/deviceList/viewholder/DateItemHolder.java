/*
 * Date picker cell that shows the DateItem's text, greyed when disabled, with an optional
 * underline. Taps reach the item's listener only while the item is enabled.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.DateItem;
import com.android.bc.util.Utility;

public class DateItemHolder extends AbsViewHolder<DateItem>
{
    /**
     * Both colours are fixed when the holder is constructed, so a night-mode change shows only in
     * holders created afterwards.
     */
    private final int COLOR_DISABLE = Utility.getIsNightMode() ? Color.rgb(66, 66, 66) : Utility
            .getResColor(R.color.shape_line_e1);
    private final int COLOR_NORMAL = Utility.getIsNightMode() ? Color.WHITE : Color.BLACK;
    private final TextView mTv;
    private final View mUnderline;

    public DateItemHolder(View itemView)
    {
        super(itemView);
        mTv = (TextView) getView(R.id.date_item_text);
        mUnderline = getView(R.id.date_underline);
    }

    @Override
    public void bindViewData(final DateItem data)
    {
        mTv.setText(data.getText());
        mTv.setTextColor(data.isDisable() ? COLOR_DISABLE : COLOR_NORMAL);
        // INVISIBLE, unlike GONE, keeps the underline's space in the layout.
        mUnderline.setVisibility(data.isUnderline() ? View.VISIBLE : View.INVISIBLE);
        mItemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The check runs at tap time against the item captured at bind, so a disabled date
                // swallows the click.
                if (!data.isDisable())
                {
                    data.getListener().onClick(v);
                }
            }
        });
    }

    @Override
    public void bindViewData(DateItem data, Payload payload)
    {
    }

    @Override
    public void onViewDetachedFromWindow(DateItem data)
    {

    }
}
