/*
 * Blank row that acts as a tap target: each bind installs a click listener that forwards an event
 * to the holder's listener.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;

import com.android.bc.deviceList.bean.BlankItem2;

public class BlankItemHolder2 extends RemoteViewHolder<BlankItem2>
{
    public BlankItemHolder2(View view)
    {
        super(view);
    }

    @Override
    public void bindViewData(BlankItem2 data)
    {
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                {
                    // The event carries an empty string, false and null. Taps are dropped while no
                    // listener is set.
                    mListener.onItemEvent("", false, null);
                }
            }
        });
    }

}
