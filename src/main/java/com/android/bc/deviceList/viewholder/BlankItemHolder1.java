/*
 * Spacer row whose height is taken from the BlankItem1 on each full bind; payload binds and detach
 * do nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.BlankItem1;

public class BlankItemHolder1 extends AbsViewHolder<BlankItem1>
{
    public BlankItemHolder1(View itemView)
    {
        super(itemView);
    }

    @Override
    public void bindViewData(BlankItem1 data)
    {
        // The existing params are edited and set back so the view is laid out again with the new
        // height. If height is fractional, the int cast truncates it, e.g. 24.9 becomes 24.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.height = (int) data.height;
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public void bindViewData(BlankItem1 data, Payload payload)
    {

    }

    @Override
    public void onViewDetachedFromWindow(BlankItem1 data)
    {

    }
}
