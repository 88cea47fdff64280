/*
 * Shows a ReorderItem's name in a reorder list; the payload bind and detach callbacks do nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.ReorderItem;

public class ReorderHolder extends AbsViewHolder<ReorderItem> {
  private final TextView mTv;

  public ReorderHolder(View itemView) {
    super(itemView);
    mTv = (TextView)itemView.findViewById(R.id.tv_name);
  }

  @Override
  public void bindViewData(ReorderItem data) {
    mTv.setText(data.getName());

    // An item named BLANK_ITEM_HOLDER stays in the list but is drawn invisible, keeping its slot;
    // the else branch restores visibility on recycled views.
    if ("BLANK_ITEM_HOLDER".equals(data.getName())) {
      itemView.setVisibility(View.INVISIBLE);
    } else {
      itemView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void bindViewData(ReorderItem data, Payload payload) {

  }

  @Override
  public void onViewDetachedFromWindow(ReorderItem data) {

  }
}
