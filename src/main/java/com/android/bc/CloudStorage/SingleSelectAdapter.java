/*
 * Lists strings in a RecyclerView with at most one highlighted row. setModel supplies the strings
 * and the starting selection together. A tap moves the selection, redraws all rows and tells the
 * listener the index and whether it changed.
 */
package com.android.bc.CloudStorage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectAdapter extends RecyclerView.Adapter<SingleSelectAdapter.ViewHolder> {
    private LayoutInflater inf;
    private List<String> mList = new ArrayList<String>();
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    /**
     * -1 means no row is highlighted; getIsHasSelectedPosition tests for a negative value.
     */
    private int mSelectedIndex = -1;

    public SingleSelectAdapter(Context context) {
        inf = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = inf.inflate(R.layout.single_select_item, viewGroup, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        if(viewHolder == null){
            return;
        }
        // The click handler is attached only when a listener exists at bind time. A listener set
        // after rows are bound takes effect once those rows are rebound.
        if(mOnItemClickListener != null){
            itemOnClick(viewHolder);
        }
        viewHolder.itemName.setText(mList.get(position));
        // Selection is matched by position, so setModel(list, 2) colours the third row blue and
        // the rest grey.
        if(mSelectedIndex == position){

            viewHolder.itemName.setTextColor(Utility.getResColor(R.color.common_blue_text));

        }else{
            viewHolder.itemName.setTextColor(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777);
        }
        viewHolder.itemView.setBackgroundResource(R.drawable.video_drawer_item_selector);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setSelectedPosition(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public boolean getIsHasSelectedPosition() {
        return !(mSelectedIndex < 0);
    }

    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is picked by its layout position at tap time, not by the position it
                // had when bound.
                int position = holder.getLayoutPosition();

                // Taken before setSelectedPosition overwrites the index, so tapping the selected
                // row reports false.
                boolean isDifferentFromCurrentValue = (position != mSelectedIndex);

                setSelectedPosition(position);

                mOnItemClickListener.onItemClickListener(holder.itemView, position, isDifferentFromCurrentValue);

            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;

    }

    /**
     * The index is set before the refresh, so the first bind already shows it; an index past the
     * end of the list highlights nothing.
     */
    public void setModel(List<String> list, int selectedIndex){
        mSelectedIndex = selectedIndex;
        mList = list;
        notifyDataSetChanged();
    }



    public interface OnItemClickListener {
        void onItemClickListener(View itemView, int index, boolean isDifferentFromCurrentValue);
    }



    class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemName;
        public ViewHolder(View itemView) {
            super(itemView);
            itemName = (TextView) itemView.findViewById(R.id.item_name);
        }
    }
}
