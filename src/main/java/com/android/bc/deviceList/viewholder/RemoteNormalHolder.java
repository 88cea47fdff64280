/*
 * Binds a RemoteNormalItem to a row with a text, a bottom line and a check mark. The check shows
 * only when the item supports picking and is checked. A click reports the item's index as a
 * string, then toggles the mark on the view.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteNormalItem;

public class RemoteNormalHolder extends RemoteViewHolder<RemoteNormalItem> {
    private TextView mTvRemoteNormal;

    private View mVRemoteNormalLine;
    private final View mImCheck;

    public RemoteNormalHolder(View itemView) {
        super(itemView);

        mTvRemoteNormal = (TextView) itemView.findViewById(R.id.tv_remote_normal);
        mVRemoteNormalLine = itemView.findViewById(R.id.v_remote_normal_line);
        mImCheck = itemView.findViewById(R.id.im_check);
    }

    @Override
    public void bindViewData(final RemoteNormalItem data) {
        mVRemoteNormalLine.setBackgroundResource(data.isBottomLineFill() ? R.drawable.shadow_shape : R.drawable.shape_line_remote);
        mTvRemoteNormal.setText(data.getText());
        mTvRemoteNormal.setTextColor(data.getTextColor());
        mImCheck.setVisibility(data.isSupportPick() && data.isChecked() ? View.VISIBLE : View.GONE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at click time, not at bind time. An index of 3 is sent
                // as "3".
                if(mListener != null) {
                    mListener.onItemEvent(""+data.getIndex(), false, null);
                }
                // The toggle only touches the view. Pickable rows flip the mark, and other rows
                // always hide it. The item's checked flag is not changed here, so the next bind
                // shows isChecked again.
                mImCheck.setVisibility(!data.isSupportPick() || mImCheck.getVisibility() == View.VISIBLE? View.GONE : View.VISIBLE);
            }
        });
    }
}
