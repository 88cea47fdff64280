/*
 * Binds an AddingBaseItem to a row view that shows the device name and a check mark whose
 * visibility and selected state follow the item's status.
 */
package com.android.bc.deviceList.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.viewholder.AbsViewHolder;

public class AddingBaseHolder extends AbsViewHolder<AddingBaseItem> {
    private TextView mTvDeviceName;
    private View mImCheck;

    public AddingBaseHolder(View view) {
        super(view);
        mTvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
        mImCheck = (ImageView) view.findViewById(R.id.im_check);
    }

    @Override
    public void bindViewData(AddingBaseItem itemView) {
        mTvDeviceName.setText(itemView.deviceName);
        // HIDE removes the check from layout with GONE. SELECTED and UNSELECTED both show it; for
        // example, status 2 shows an unselected check.
        mImCheck.setVisibility(itemView.status == AddingBaseItem.HIDE ? View.GONE : View.VISIBLE);
        // Selection is only updated while the check is shown, so a hidden check keeps whatever
        // selected state it had before.
        if (itemView.status != AddingBaseItem.HIDE) {
            mImCheck.setSelected(itemView.status == AddingBaseItem.SELECTED);
        }
    }

    /**
     * Payload updates do nothing here, so a partial rebind leaves the row unchanged.
     */
    @Override
    public void bindViewData(AddingBaseItem itemView, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(AddingBaseItem itemView) {

    }
}
