/*
 * Binds a selectable option row: a title, an optional description and a check mark. The colour and
 * check mark come from the item's clickable and selected flags. A click is reported to the shared
 * item listener with the item's tag, but only while the item is clickable.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.NormalSelectItem;
import com.android.bc.util.Utility;

/**
 * Normal select item viewholder
 */
public class NormalSelectItemHolder extends RemoteViewHolder<NormalSelectItem> {

    private TextView mItemTitleTv;
    private TextView mItemDescriptionTv;
    private ImageView mItemSelectedImageView;
    private View mContentView;

    public NormalSelectItemHolder(View itemView) {
        super(itemView);
        mContentView = itemView;
        mItemTitleTv = itemView.findViewById(R.id.item_text_view);
        mItemDescriptionTv = itemView.findViewById(R.id.item_description_text_view);
        mItemSelectedImageView = itemView.findViewById(R.id.item_selected_image_view);
    }

    @Override
    public void bindViewData(final NormalSelectItem data) {
        mItemTitleTv.setText(data.getTitle());
        mItemDescriptionTv.setText(data.getDescription());

        // TextUtils.isEmpty treats both null and "" as empty, so either value removes the
        // description line from the layout.
        if (TextUtils.isEmpty(data.getDescription())) {
            mItemDescriptionTv.setVisibility(View.GONE);
        } else {
            mItemDescriptionTv.setVisibility(View.VISIBLE);
        }

        // The clickable check wins over the selected check. Example: an item that is selected but
        // not clickable gets the pale title colour and no check mark.
        if (!data.isIsClickable()) {
            mItemTitleTv.setTextColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
            mItemSelectedImageView.setVisibility(View.INVISIBLE);
        } else if (data.isIsSelected()) {
            mItemSelectedImageView.setVisibility(View.VISIBLE);
            mItemTitleTv.setTextColor(Utility.getResColor(R.color.mode_normal_color));
        } else {
            mItemSelectedImageView.setVisibility(View.INVISIBLE);
            // An unselected, clickable title is white in night mode and a fixed dark colour
            // otherwise.
            mItemTitleTv.setTextColor(Utility.getIsNightMode() ?
                    Color.WHITE: 0xFF333333);
        }

        // A new handler replaces the previous one on each bind. It checks clickability and
        // mListener when the click happens, not when the row is bound, and reports the tag with
        // false and null.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.isIsClickable() && mListener != null) {
                    mListener.onItemEvent(data.getTag(), false, null);
                }
            }
        });
    }
}
