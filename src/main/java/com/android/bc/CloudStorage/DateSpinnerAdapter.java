/*
 * Shows integer values in a RecyclerView. One row can be highlighted as selected, and some values
 * can be greyed out and made unclickable. setModel supplies the values, and setDisableValueList
 * and enableAll decide which ones are disabled. A tap on an enabled row moves mSelectedIndex and
 * redraws every row. It then reports the position, the value and whether the selection changed to
 * the registered listener. The ALL value is drawn as a view-all label instead of a number.
 */
package com.android.bc.CloudStorage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class DateSpinnerAdapter extends RecyclerView.Adapter<DateSpinnerAdapter.ViewHolder> {
    /**
     * Sentinel value; a row holding it shows the view-all string rather than digits.
     */
    public static final int ALL = Integer.MAX_VALUE;
    public static final int ALL_INDEX = 0;
    private LayoutInflater inf;
    private List<Integer> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    private List<Integer> mDisableValueList = new ArrayList<>();
    /**
     * -1 means nothing is selected; getSelectedValue, isSelectNone and getIsHasSelectedPosition
     * all test for a negative index.
     */
    private int mSelectedIndex = -1;

    public DateSpinnerAdapter(Context context) {
        inf = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = inf.inflate(R.layout.video_date_spinner_item, viewGroup, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            return;
        }
        final int value = mList.get(position);

        viewHolder.itemView.setBackgroundResource(R.drawable.video_drawer_item_selector);
        // Disabled state is checked by value, not position. With list [ALL, 1, 2, 3] and disabled
        // [2], position 2 is grey and ignores taps. The listener is cleared because a recycled
        // holder may still carry one from an enabled row.
        if (mDisableValueList != null && mDisableValueList.contains(value)) {
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.itemName.setTextColor(Utility.getIsNightMode() ? 0xFF424242 : 0xFFE1E1E1);
        } else {
            // Re-attached on every bind, since the holder may come from a disabled row whose
            // listener was removed.
            itemOnClick(viewHolder);
            Log.d(getClass().getName(), "fortest (onBindViewHolder) --- mSelectedIndex = " + mSelectedIndex);
            // Only enabled rows can get the blue accent; a disabled row stays grey even when its
            // position matches.
            if (mSelectedIndex == position) {

                viewHolder.itemName.setTextColor(Utility.getResColor(R.color.common_blue_text));

            } else {
                viewHolder.itemName.setTextColor(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777);
            }
        }
        if (value == ALL) {
            viewHolder.itemName.setText(R.string.common_view_all_button);
        } else {
            viewHolder.itemName.setText("" + String.valueOf(mList.get(position)));
        }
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

    /**
     * Keeps the given list by reference, so enableAll later clears the caller's list itself;
     * passing null makes every row enabled.
     */
    public void setDisableValueList(List<Integer> disableValueList) {
        mDisableValueList = disableValueList;
        notifyDataSetChanged();
    }

    public void enableAll() {
        if (mDisableValueList != null) {
            mDisableValueList.clear();
            notifyDataSetChanged();
        }
    }

    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                Log.d(getClass().getName(), "fortest (onClick) ---position = " + position);

                // Computed before setSelectedPosition overwrites the index, so tapping the already
                // selected row reports false.
                boolean isDifferentFromCurrentValue = (position != mSelectedIndex);

                setSelectedPosition(position);

                if (mOnItemClickListener != null) {

                    mOnItemClickListener.onItemClickListener(holder.itemView, position,
                            mList.get(position), isDifferentFromCurrentValue);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;

    }

    /**
     * Swaps the backing list by reference without calling notifyDataSetChanged or touching
     * mSelectedIndex.
     */
    public void setModel(List<Integer> list) {
        mList = list;
    }

    public int getSelectedValue() {
        // A negative or out-of-range index yields -1, e.g. index 4 on a four-item list.
        if (mSelectedIndex >= 0 && mSelectedIndex < mList.size()) {
            return mList.get(mSelectedIndex);
        }
        return -1;
    }

    public void selectNone() {
        mSelectedIndex = -1;
        notifyDataSetChanged();
    }

    public boolean isSelectNone() {
        return mSelectedIndex < 0;
    }


    public interface OnItemClickListener {
        void onItemClickListener(View itemView, int position, int month, boolean isDifferentFromCurrentValue);
    }

    public List<Integer> getList() {
        return mList;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemName;

        public ViewHolder(View itemView) {
            super(itemView);
            itemName = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
