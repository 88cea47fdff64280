/*
 * Feeds a RecyclerView a fixed list of six OSD position choices, top left through bottom right,
 * with one row preselected and one disabled. Binding sets the title for the position. It then
 * either disables and fades the row, or shows the check mark for the preselected row and installs
 * a click listener. A click flips that row's selected state and check mark locally, then reports
 * the position to the delegate. The selectIndex field is never changed by clicks.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

public class RemoteDisplayDialogRecyclerAdapter
        extends RecyclerView.Adapter<RemoteDisplayDialogRecyclerAdapter.ViewHolder> {
    private RemoteDisplayDialogDelegate delegate;
    /**
     * Row whose check mark is shown at bind time; a value outside 0 to 5 marks no row.
     */
    private int selectIndex;
    /**
     * Row drawn at half opacity with no listener; a value outside 0 to 5 leaves every row
     * clickable.
     */
    private int unClickableIndex;

    public RemoteDisplayDialogRecyclerAdapter(RemoteDisplayDialogDelegate delegate,
            int selectIndex, int unClickableIndex) {
        this.delegate = delegate;
        this.selectIndex = selectIndex;
        this.unClickableIndex = unClickableIndex;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout containLayout;
        private TextView leftTv;
        private ImageView rightImageView;

        public ViewHolder(View view) {
            super(view);
            containLayout = view.findViewById(R.id.remote_display_dialog_recycler_item_layout);
            leftTv = view.findViewById(R.id.remote_display_dialog_recycler_item_text_view);
            rightImageView = view.findViewById(R.id.remote_display_dialog_recycler_item_image_view);
        }
    }

    /**
     * Row count; setTitle has a case for each position from 0 to 5, so changing this needs
     * matching cases there.
     */
    private final static int ItemsNumber = 6;

    @Override
    public RemoteDisplayDialogRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        Context context = parent.getContext();
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view =
                LayoutInflater.from(context).inflate(R.layout.remote_display_dialog_recyclerview_item, parent,
                        false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RemoteDisplayDialogRecyclerAdapter.ViewHolder holder,
            final int position) {
        setTitle(holder, position);

        // unClickableIndex is checked first, so if it equals selectIndex the row is disabled and
        // gets no check mark.
        if (unClickableIndex == position) {
            holder.containLayout.setEnabled(false);
            holder.containLayout.setAlpha(0.5f);
        } else {
            if (selectIndex == position) {
                holder.rightImageView.setVisibility(View.VISIBLE);
            }
            holder.containLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the row's own selected flag and shows or hides the check mark
                    // to match; other rows are not changed here.
                    if (holder.containLayout.isSelected()) {
                        holder.containLayout.setSelected(false);
                        holder.rightImageView.setVisibility(View.GONE);
                    } else {
                        holder.containLayout.setSelected(true);
                        holder.rightImageView.setVisibility(View.VISIBLE);
                    }
                    if (delegate != null) {
                        // Reports the bound position captured by the listener, 0 to 5.
                        delegate.onItemClick(position);
                    }
                }
            });
        }
    }

    /**
     * Maps positions 0 to 5 to the six position strings; any other position leaves the text as
     * laid out.
     */
    private void setTitle(ViewHolder holder, int position) {
        switch (position) {
            case 0:
                holder.leftTv.setText(R.string.osd_position_page_top_left);
                break;
            case 1:
                holder.leftTv.setText(R.string.osd_position_page_top_center);
                break;
            case 2:
                holder.leftTv.setText(R.string.osd_position_page_top_right);
                break;
            case 3:
                holder.leftTv.setText(R.string.osd_position_page_bottom_left);
                break;
            case 4:
                holder.leftTv.setText(R.string.osd_position_page_bottom_center);
                break;
            case 5:
                holder.leftTv.setText(R.string.osd_position_page_bottom_right);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return ItemsNumber;
    }

    public interface RemoteDisplayDialogDelegate {
        public void onItemClick(int position);
    }
}
