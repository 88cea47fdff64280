/*
 * Binds a RemoteSubItemWithLongContent row much like the plain sub-item row, with differences that
 * keep recycled rows consistent. The left icon is cleared instead of hidden. The row click
 * listener is removed when there is no listener or the next arrow is hidden. A red dot is shown or
 * hidden from the item. A long press on copyable right text copies it to the clipboard.
 */
package com.android.bc.deviceList.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteSubItemWithLongContent;
import com.android.bc.global.GlobalApplication;

public class RemoteSubHolderWithLongContent extends RemoteViewHolder<RemoteSubItemWithLongContent> {
  private TextView mTvRemoteSub;
  private TextView mTvSubRight;
  private View mVRemoteSubLine;
  private final View mImRight;
  private final TextView mTvExplain;
  private ImageView mTextLeftImageView;

  public RemoteSubHolderWithLongContent(View itemView) {
    super(itemView);
    mTvRemoteSub = (TextView)itemView.findViewById(R.id.tv_remote_sub);
    mTvSubRight = (TextView)itemView.findViewById(R.id.tv_sub_right);
    mVRemoteSubLine = itemView.findViewById(R.id.v_remote_sub_line);
    mImRight = itemView.findViewById(R.id.right_image_button);
    mTvExplain = (TextView) itemView.findViewById(R.id.tv_explain);
    mTextLeftImageView = (ImageView) itemView.findViewById(R.id.text_left_iamge_view);
  }

  @Override
  public void bindViewData(final RemoteSubItemWithLongContent data) {
    mVRemoteSubLine.setBackgroundResource(
            data.isBottomLineFill() ? R.color.card_color_background : R.drawable.divide_line_setting);
    mTvRemoteSub.setText(data.getTitle());
    mTvSubRight.setText(data.getRightText());
    mImRight.setVisibility(data.isHideNext() ? View.GONE : View.VISIBLE);
    mImRight.setVisibility(data.isHideNext() ? View.GONE : View.VISIBLE);
    // With no icon (-1) the image is cleared, but the view's visibility is not changed, so it
    // keeps whatever space it had.
    if (-1 != data.getTextLeftDrawable()) {
      mTextLeftImageView.setImageResource(data.getTextLeftDrawable());
    } else {
      mTextLeftImageView.setImageDrawable(null);
    }
    // A row with a hidden next arrow is not clickable; clearing the listener in the else branch
    // stops a recycled row from firing the previous item's tag.
    if (mListener != null && !data.isHideNext()) {
      itemView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          mListener.onItemEvent(data.getTag(), false, null);
        }
      });
    } else {
      itemView.setOnClickListener(null);
    }

    if (!TextUtils.isEmpty(data.getExplain())) {
      mTvExplain.setVisibility(View.VISIBLE);
      mTvExplain.setText(data.getExplain());
    } else {
      mTvExplain.setVisibility(View.GONE);
    }

    if (data.isCopy()) {
      mTvSubRight.setEnabled(true);
      mTvSubRight.setTextIsSelectable(true);
      mTvSubRight.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
          ClipboardManager cmb = (ClipboardManager)GlobalApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
          if (cmb != null) {
            cmb.setPrimaryClip(ClipData.newPlainText(null, mTvSubRight.getText()));
          }

          // Returning false lets the selectable text view also handle the long press after the
          // copy.
          return false;
        }
      });
    } else {
      mTvSubRight.setTextIsSelectable(false);
      mTvSubRight.setEnabled(false);
    }
    // INVISIBLE rather than GONE keeps the dot's space, so the layout does not shift when the dot
    // toggles.
    itemView.findViewById(R.id.v_red).setVisibility(data.isShowRedDot() ? View.VISIBLE : View.INVISIBLE);
  }
}
