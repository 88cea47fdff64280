/*
 * Shows a single line of text. The item can optionally set a text size in dp; partial binds and
 * detach do nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.OneLineTextItem;

public class OneLineTextHolder extends AbsViewHolder<OneLineTextItem> {
    private final TextView mTv;

    public OneLineTextHolder(View view) {
        super(view);
        mTv = view.findViewById(R.id.tv);
    }

    @Override
    public void bindViewData(OneLineTextItem data) {
        mTv.setText(data.getText());
        // A size of 0 means the size is left unchanged, so a later bind with 0 keeps whatever size
        // an earlier bind set on this view.
        if (data.getSize() != 0) {
            mTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, data.getSize());
        }
    }

    @Override
    public void bindViewData(OneLineTextItem data, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(OneLineTextItem data) {

    }

}
