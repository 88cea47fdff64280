/*
 * Binds a ToggleItem to a row with a title, a switch image, a loading indicator and an optional
 * explanation. Tapping the switch flips the item's toggled flag, redraws the switch and reports
 * the tag with the new state to the adapter listener. While the item is processing, the switch is
 * disabled and the loading animation runs.
 */
package com.android.bc.deviceList.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.LoadingImage;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.util.Utility;

public class ToggleItemHolder extends RemoteViewHolder<ToggleItem> {
  private ImageView mImRemoteToggle;
  private TextView mTvRemoteToggle;
  private View mVRemoteToggleLine;
  private LoadingImage mLoadView;
  private TextView mTvExplain;

  public ToggleItemHolder(View itemView) {
    super(itemView);
    findViews(itemView);
  }

  private void findViews(View view) {
    mTvRemoteToggle = (TextView)view.findViewById(R.id.tv_remote_toggle);
    mImRemoteToggle = (ImageView)view.findViewById(R.id.im_remote_toggle);
    mVRemoteToggleLine = view.findViewById(R.id.v_remote_toggle_line);
    mLoadView = (LoadingImage)view.findViewById(R.id.load_view);
    mTvExplain = (TextView) view.findViewById(R.id.tv_explain);
  }

  @Override
  public void bindViewData(final ToggleItem data) {
    // The title is dimmed for disabled items, with a separate colour pair for night mode.
    if (Utility.getIsNightMode()) {
      mTvRemoteToggle.setTextColor(data.isDisabled() ? 0xFF424242 : 0xFFE1E1E1);
    } else {
      mTvRemoteToggle.setTextColor(data.isDisabled() ? 0xFF7F7F7F : 0xFF333333);
    }
    mTvRemoteToggle.setText(data.getTitle());
    setToggle(data.isToggled());
    mVRemoteToggleLine.setBackgroundResource(
        data.isBottomLineFill() ? R.color.card_color_background : R.drawable.divide_line_setting);
    // Disabling the switch while processing blocks taps, since a disabled view does not fire its
    // click listener even when one is set below.
    if (data.isProcessing()) {
      mLoadView.setVisibility(View.VISIBLE);
      mLoadView.startAnimation();
      mImRemoteToggle.setEnabled(false);
    } else {
      mLoadView.setVisibility(View.GONE);
      mLoadView.stopAnimation();
      mImRemoteToggle.setEnabled(true);
    }

    if (!data.isDisabled()) {
      mImRemoteToggle.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The state is flipped and drawn before the listener is told, so the listener receives
          // the new value.
          data.setIsToggled(!data.isToggled());
          setToggle(data.isToggled());
          if (mListener != null) {
            mListener.onItemEvent(data.getTag(), data.isToggled(), null);
          }
        }
      });
    } else {
      // Removing the listener keeps a recycled row from toggling a disabled item.
      mImRemoteToggle.setOnClickListener(null);
    }

    // An empty or null explanation hides the line.
    if (!TextUtils.isEmpty(data.getExplain())) {
      mTvExplain.setVisibility(View.VISIBLE);
      mTvExplain.setText(data.getExplain());
    } else {
      mTvExplain.setVisibility(View.GONE);
    }
  }

  private void setToggle(boolean b) {
    mImRemoteToggle.setImageResource(b ? R.drawable.switch_on : R.drawable.switch_off);
  }
}
