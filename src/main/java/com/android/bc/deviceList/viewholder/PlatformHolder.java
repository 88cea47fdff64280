/*
 * Shows the item's text in a label that is looked up again on each full bind. Partial payload
 * binds and detach do nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.PlatformItem;

public class PlatformHolder extends AbsViewHolder<PlatformItem> {
    public PlatformHolder(View view) {
        super(view);
    }

    @Override
    public void bindViewData(PlatformItem data) {
        TextView view = (TextView) getView(R.id.tv_plat);
        view.setText(data.text);
    }

    @Override
    public void bindViewData(PlatformItem data, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(PlatformItem data) {

    }
}
