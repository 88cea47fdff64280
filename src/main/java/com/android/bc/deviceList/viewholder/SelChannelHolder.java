/*
 * Binds a SelChannelItem to a channel row with a selection button and a name; a click anywhere on
 * the row is forwarded to the listener carried by the item.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.SelChannelItem;

public class SelChannelHolder extends AbsViewHolder<SelChannelItem> implements View.OnClickListener {
  private SelChannelItem data;
  private View selBtn;

  public SelChannelHolder(View itemView) {
    super(itemView);
  }

  @Override
  public void bindViewData(SelChannelItem data) {
    // The item is kept so that onClick forwards to the listener of whichever item was bound last.
    this.data = data;
    selBtn = getView(R.id.sel_channel_btn);
    itemView.setOnClickListener(this);
    // The button's selected state is refreshed on every bind from the item's flag.
    selBtn.setSelected(data.getIsSelected());
    TextView text = (TextView) getView(R.id.sel_channel_name);
    text.setText(data.name);
  }

  @Override
  public void bindViewData(SelChannelItem data, Payload payload) {

  }

  @Override
  public void onViewDetachedFromWindow(SelChannelItem data) {

  }

  @Override
  public void onClick(View v) {
    data.getListener().onClick(v);
  }
}
