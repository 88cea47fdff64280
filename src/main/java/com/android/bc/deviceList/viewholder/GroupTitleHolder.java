/*
 * Binds a GroupTitleItem to its row. It sets the title text and alignment, shows the refresh
 * button only when the item asks for it, and passes a tap on that button to the holder's listener
 * with the title as the event item.
 */
package com.android.bc.deviceList.viewholder;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.GroupTitleItem;

public class GroupTitleHolder extends RemoteViewHolder<GroupTitleItem> {
    private TextView mTvGroupTitle;
    private ImageView mRefreshButton;

    public GroupTitleHolder(View itemView) {
        super(itemView);
        mTvGroupTitle = (TextView) itemView.findViewById(R.id.tv_group_title);
        mRefreshButton = (ImageView) itemView.findViewById(R.id.group_title_refresh_button);
    }

    @Override
    public void bindViewData(final GroupTitleItem data) {
        mTvGroupTitle.setText(data.getTitle());
        // START is OR-ed into the item's gravity; with the default BOTTOM the title sits at the
        // bottom-start.
        mTvGroupTitle.setGravity(data.getGravity() | Gravity.START);
        mRefreshButton.setVisibility(data.isShowRefresh() ? View.VISIBLE : View.GONE);
        // The click listener is replaced on every bind and captures this bind's data, so a
        // recycled row reports the title it currently shows. A null mListener makes the tap do
        // nothing.
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemEvent(data.getTitle(), true, null);
                }
            }
        });
    }
}
