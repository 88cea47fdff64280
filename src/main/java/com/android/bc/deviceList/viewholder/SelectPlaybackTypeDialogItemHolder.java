/*
 * Binds one option in the playback type selection dialog: left icon, content text and a checkmark
 * shown when the item is selected. Tapping the container reports the item's tag to the adapter
 * listener, then flips the item's selected flag and the checkmark.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.SelectPlaybackTypeDialogItem;

public class SelectPlaybackTypeDialogItemHolder extends RemoteViewHolder<SelectPlaybackTypeDialogItem> {
  public interface SelectPlaybackTypeDialogItemHolderDelegate {
    void onItemSelected();
  }

  private ImageView mLeftImageView;
  private TextView mContentTv;
  private ImageView mSelectedButton;
  private View mContainer;

  private SelectPlaybackTypeDialogItemHolderDelegate mDelegate;

  public SelectPlaybackTypeDialogItemHolder(View itemView, SelectPlaybackTypeDialogItemHolderDelegate delegate) {
    super(itemView);
    mLeftImageView = (ImageView) itemView.findViewById(R.id.select_alarm_type_dialog_item_left_iamge);
    mContentTv = (TextView) itemView.findViewById(R.id.select_alarm_type_dialog_item_content_text_view);
    mSelectedButton = (ImageView) itemView.findViewById(R.id.select_alarm_type_dialog_item_type_selected_image_view);
    mContainer = itemView.findViewById(R.id.elect_alarm_type_dialog_item_container);
  }

  @Override
  public void bindViewData(final SelectPlaybackTypeDialogItem data) {
    mLeftImageView.setImageResource(data.getLeftImageRes());
    mContentTv.setText(data.getContent());
    mSelectedButton.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);
    mContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener runs before the flag flips, so it sees the item's previous selection state.
        if (mListener != null) {
          mListener.onItemEvent(data.getTag(), false, null);
        }
        // The change is made on the item itself, so the state survives a rebind of the same item.
        data.setIsSelected(!data.isSelected());
        mSelectedButton.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);
      }
    });
  }
}
