/*
 * Binds a settings-style row to a RemoteSubItem: title, right-hand text, optional left icon,
 * optional explanation line, next arrow and bottom divider. The adapter supplies the item, and the
 * event listener arrives through the base class. A row click forwards the item's tag to that
 * listener. When the item is copyable, a long press on the right text copies it to the clipboard.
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
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.global.GlobalApplication;

public class RemoteSubHolder extends RemoteViewHolder<RemoteSubItem> {
  private TextView mTvRemoteSub;
  private TextView mTvSubRight;
  private View mVRemoteSubLine;
  private final View mImRight;
  private final TextView mTvExplain;
  private ImageView mTextLeftImageView;

  public RemoteSubHolder(View itemView) {
    super(itemView);
    mTvRemoteSub = (TextView)itemView.findViewById(R.id.tv_remote_sub);
    mTvSubRight = (TextView)itemView.findViewById(R.id.tv_sub_right);
    mVRemoteSubLine = itemView.findViewById(R.id.v_remote_sub_line);
    mImRight = itemView.findViewById(R.id.right_image_button);
    mTvExplain = (TextView) itemView.findViewById(R.id.tv_explain);
    mTextLeftImageView = (ImageView) itemView.findViewById(R.id.text_left_iamge_view);
  }

  @Override
  public void bindViewData(final RemoteSubItem data) {
    // A filled bottom line paints the card background colour; otherwise the setting divider
    // drawable is used.
    mVRemoteSubLine.setBackgroundResource(
        data.isBottomLineFill() ? R.color.card_color_background : R.drawable.divide_line_setting);
    mTvRemoteSub.setText(data.getTitle());
    mTvSubRight.setText(data.getRightText());
    mImRight.setVisibility(data.isHideNext() ? View.GONE : View.VISIBLE);
    mImRight.setVisibility(data.isHideNext() ? View.GONE : View.VISIBLE);
    // A left drawable of -1 means no icon, so the image view is hidden and takes no space.
    if (-1 != data.getTextLeftDrawable()) {
      mTextLeftImageView.setVisibility(View.VISIBLE);
      mTextLeftImageView.setImageResource(data.getTextLeftDrawable());
    } else {
      mTextLeftImageView.setVisibility(View.GONE);
    }
    if (mListener != null) {
      itemView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Only the tag is reported here; the boolean is false and no extra data is passed.
          mListener.onItemEvent(data.getTag(), false, null);
        }
      });
    }

    // An empty or null explanation hides the line entirely.
    if (!TextUtils.isEmpty(data.getExplain())) {
      mTvExplain.setVisibility(View.VISIBLE);
      mTvExplain.setText(data.getExplain());
    } else {
      mTvExplain.setVisibility(View.GONE);
    }

    // Selectability and enabled state are set in both branches, so a recycled row does not keep
    // the selectable state of its previous item.
    if (data.isCopy()) {
      mTvSubRight.setTextIsSelectable(true);
      mTvSubRight.setEnabled(true);
      mTvSubRight.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
          ClipboardManager cmb = (ClipboardManager)GlobalApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
          if (cmb != null) {
            cmb.setPrimaryClip(ClipData.newPlainText(null, mTvSubRight.getText()));
          }

          // Returning false leaves the long press unconsumed, so the selectable text view's own
          // long-press handling still runs after the copy.
          return false;
        }
      });
    } else {
      mTvSubRight.setTextIsSelectable(false);
      mTvSubRight.setEnabled(false);
    }
  }
}
