/*
 * Placeholder row for a BlankItem; binding does nothing, so the row shows only its inflated
 * layout.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;

import com.android.bc.deviceList.bean.BlankItem;

public class BlankItemHolder extends RemoteViewHolder<BlankItem>
{
    public BlankItemHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void bindViewData(BlankItem data)
    {

    }

}
