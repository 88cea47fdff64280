/*
 * Binds a SelDeviceItem to a device row: selection button state, name text colour, optional
 * divider and optional message line. The bound item is kept so that row clicks reach the item's
 * listener, but only when the item reports itself selectable.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.SelDeviceItem;
import com.android.bc.util.Utility;

public class SelDeviceHolder extends AbsViewHolder<SelDeviceItem> implements View.OnClickListener {
    private SelDeviceItem data;
    private View selBtn;

    public SelDeviceHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViewData(SelDeviceItem data) {
        this.data = data;
        selBtn = getView(R.id.sel_device_btn);
        getView(R.id.item_divide).setVisibility(data.isHasDivide() ? View.VISIBLE : View.GONE);
        itemView.setOnClickListener(this);
        setSelBtnView(data);
        TextView text = (TextView) getView(R.id.sel_device_name);

        setTextViewStyle(data, text);

        text.setText(data.name);

        TextView view = (TextView) getView(R.id.tv_item_msg);
        // An empty or null message hides the line.
        if (TextUtils.isEmpty(data.getMsg())) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(data.getMsg());
        }
    }

    private void setSelBtnView(SelDeviceItem data) {
        // A hidden selector uses INVISIBLE, so the button keeps its space in the layout; every
        // other type shows the button and picks its background.
        if (data.getSelectType() == SelDeviceItem.SELECT_TYPE_HIDE) {
            selBtn.setVisibility(View.INVISIBLE);
        } else {
            selBtn.setVisibility(View.VISIBLE);
            // A select type not matched here leaves the background from the previous bind.
            switch (data.getSelectType()) {
            case SelDeviceItem.SELECT_TYPE_DISABLE:
                selBtn.setBackgroundResource(R.drawable.sel_device_disabled);
                break;
            case SelDeviceItem.SELECT_TYPE_UNSELECTED:
                selBtn.setBackgroundResource(R.drawable.hdd_disselected);
                break;
            case SelDeviceItem.SELECT_TYPE_SELECTED:
                selBtn.setBackgroundResource(R.drawable.hdd_selected);
                break;
            }
        }
    }

    private void setTextViewStyle(SelDeviceItem data, TextView text) {
        // Colours depend on night mode. For example, TEXTSTYLE_LIGHT_BLACK gives 0xff999999 at
        // night and Color.argb(0xff, 0x77, 0x77, 0x77), which is 0xff777777, by day. An unmatched
        // style leaves the current colour.
        switch (data.getTextStyle()) {
        case SelDeviceItem.TEXTSTYLE_BOLD:
            text.setTextColor(Utility.getIsNightMode() ? 0xffffffff : 0xff000000);
            break;
        case SelDeviceItem.TEXTSTYLE_LIGHT_BLACK:
            text.setTextColor(Utility.getIsNightMode() ? 0xff999999 : Color.argb(0xff, 0x77, 0x77, 0x77));
            break;
        case SelDeviceItem.TEXTSTYLE_GRAY:
            text.setTextColor(Utility.getIsNightMode() ? 0xff4d4d4d : Color.argb(0xff, 0xcc, 0xcc, 0xcc));
            break;
        }
    }

    @Override
    public void bindViewData(SelDeviceItem data, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(SelDeviceItem data) {

    }

    @Override
    public void onClick(View v) {
        // Non-selectable items ignore clicks silently, even though the row listener is attached on
        // every bind.
        if (data.isSelectable()) {
            data.getListener().onClick(v);
        }

    }
}
