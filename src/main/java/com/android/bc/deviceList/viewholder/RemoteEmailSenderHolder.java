/*
 * Shows an email sender row with a title and up to three subtitles. Each subtitle is hidden when
 * its text is null or empty; for example, an item with only the second subtitle shows the title
 * and that one line. A click sends the item's tag to the listener when one is set at bind time.
 */
package com.android.bc.deviceList.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteEmailSenderItem;

public class RemoteEmailSenderHolder extends RemoteViewHolder<RemoteEmailSenderItem> {
    private TextView mTitleTv;
    private TextView mSubTitleTv;
    private TextView mSubTitleTv2;
    private TextView mSubTitleTv3;

    public RemoteEmailSenderHolder(View itemView) {
        super(itemView);
        mTitleTv = (TextView) itemView.findViewById(R.id.remote_email_sender_item_title);
        mSubTitleTv = (TextView) itemView.findViewById(R.id.remote_email_sender_item_sub_title);
        mSubTitleTv2 = (TextView) itemView.findViewById(R.id.remote_email_sender_item_sub_title2);
        mSubTitleTv3 = (TextView) itemView.findViewById(R.id.remote_email_sender_item_sub_title3);
    }


    @Override
    public void bindViewData(final RemoteEmailSenderItem data) {
        // Every subtitle gets its text before its visibility is set, so a hidden line holds this
        // item's empty value and not an earlier item's text.
        mTitleTv.setText(data.getTitle());
        mSubTitleTv.setText(data.getSubTitle1());
        mSubTitleTv2.setText(data.getSubTitle2());
        mSubTitleTv3.setText(data.getSubtitle3());

        mSubTitleTv.setVisibility(TextUtils.isEmpty(data.getSubTitle1()) ? View.GONE : View.VISIBLE);
        mSubTitleTv2.setVisibility(TextUtils.isEmpty(data.getSubTitle2()) ? View.GONE : View.VISIBLE);
        mSubTitleTv3.setVisibility(TextUtils.isEmpty(data.getSubtitle3()) ? View.GONE : View.VISIBLE);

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
