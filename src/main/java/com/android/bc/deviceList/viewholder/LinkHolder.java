/*
 * Binds a link row whose only data-driven change is the colour of its add label: enabled items get
 * the blue text colour and disabled ones the disabled colour. Partial payload binds and detach do
 * nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.LinkItem;
import com.android.bc.util.Utility;

public class LinkHolder extends AbsViewHolder<LinkItem> {
    public LinkHolder(View view) {
        super(view);
    }

    @Override
    public void bindViewData(LinkItem data) {
        TextView tvAdd = (TextView) getView(R.id.tv_add);
        tvAdd.setTextColor(data.isEnable() ? Utility.getResColor(R.color.common_blue_text) : Utility.getResColor(R.color.text_disable));
    }

    @Override
    public void bindViewData(LinkItem data, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(LinkItem data) {

    }
}
