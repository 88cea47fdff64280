/*
 * Binds a SceneItem to a tile by setting its icon resource and title text; only the full bind does
 * work, while the payload bind and detach callbacks are empty.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.SceneItem;

public class SceneHolder extends AbsViewHolder<SceneItem> {
  private ImageView imIcon;
  private TextView tvTitle;

  public SceneHolder(View itemView) {
    super(itemView);
    imIcon = (ImageView)itemView.findViewById(R.id.im_icon);
    tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
  }

  @Override
  public void bindViewData(SceneItem data) {
    // The icon is set by resource id, so each bind replaces any icon left by a recycled item.
    imIcon.setImageResource(data.getIconRes());
    tvTitle.setText(data.getTitle());
  }

  @Override
  public void bindViewData(SceneItem data, Payload payload) {

  }

  @Override
  public void onViewDetachedFromWindow(SceneItem data) {

  }
}
