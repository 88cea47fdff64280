/*
 * Footer row that shows the BottomDescriptionItem's text in one TextView, found once in the
 * constructor and reused on each bind.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.BottomDescriptionItem;

public class BottomDescriptionHolder extends RemoteViewHolder<BottomDescriptionItem>
{
    private TextView mTvGroupTitle;

    public BottomDescriptionHolder(View itemView)
    {
        super(itemView);
        mTvGroupTitle = (TextView) itemView.findViewById(R.id.tv_group_title);
    }

    @Override
    public void bindViewData(BottomDescriptionItem data)
    {
        mTvGroupTitle.setText(data.getText());
    }
}
