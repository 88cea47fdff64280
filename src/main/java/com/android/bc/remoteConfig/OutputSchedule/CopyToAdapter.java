/*
 * Adapter for a grid of day labels used to pick the days an edited day's schedule is copied to.
 * The row at the edited day's index is drawn disabled and takes no taps. Every other row toggles
 * its position in mCopytoDayList, reports the list to the listener and redraws all rows.
 */
package com.android.bc.remoteConfig.OutputSchedule;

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

public class CopyToAdapter  extends RecyclerView.Adapter<CopyToAdapter.ViewHolder> {
    private Context mContext;
    private List<String> data;
    private int mCurrentDayIndex;
    /**
     * Selected target days, stored as adapter positions. The same list object is handed to the
     * listener and returned by getCopytoDayList.
     */
    private List<Integer> mCopytoDayList = new ArrayList<>();
    private OnCopyToChangeListener mOnCopyToChangeListener;
    private LayoutInflater inf;


    public CopyToAdapter(Context context, List<String> data , int day) {
        this.mContext = context;
        this.data = data;
        this.mCurrentDayIndex = day;
        inf = LayoutInflater.from(mContext);
    }

    public void setOnCopyToChangeListener(OnCopyToChangeListener listener){
        mOnCopyToChangeListener = listener;
    }

    @Override
    public CopyToAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inf.inflate(R.layout.copyto_item_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (null != holder){
            boolean isDisable = position == mCurrentDayIndex ? true : false;
            // Rows only become clickable when a listener is set. The disabled row, and any row
            // bound while no listener was set, gets its click listener cleared.
            if (null != mOnCopyToChangeListener && !isDisable){
                itemOnClick(holder);
            } else {
                holder.itemView.setOnClickListener(null);
            }

            boolean isSel = mCopytoDayList.contains(position);
            holder.copytoTv.setText(data.get(position));
            // The text color uses a dim pair for the disabled row and a strong pair for the rest,
            // each with a night-mode variant.
            holder.copytoTv.setTextColor(isDisable ?
                    (Utility.getIsNightMode() ? 0xFF424242 :0xFFCCCCCC) : (Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333));
            holder.copytoTv.setBackgroundResource(
                    isDisable ? R.drawable.tv_border_disable : isSel ? R.drawable.tv_border_rect_sel : R.drawable.tv_border_rect);
        }
    }

    @Override
    public int getItemCount() {
        return  data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView copytoTv;
        public ViewHolder(View itemView) {
            super(itemView);
            copytoTv = itemView.findViewById(R.id.tv);
        }
    }

    private void itemOnClick(ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because the holder can be rebound to another
                // row after this listener was attached.
                int position = holder.getLayoutPosition();
                if (mCopytoDayList.contains(position)){
                    // Removes by the index of the value. Calling remove(position) with an int
                    // would drop the element at that index instead of the day itself.
                    mCopytoDayList.remove(mCopytoDayList.indexOf(position));
                } else {
                    mCopytoDayList.add(position);
                }
                mOnCopyToChangeListener.onCopyToChange(mCopytoDayList);
                // Full rebind, so the tapped row's border switches between selected and plain.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Does not notify the adapter, so rows only change at the next rebind.
     */
    public void setData(List<String> data, int currentDayIndex) {
        this.data = data;
        this.mCurrentDayIndex = currentDayIndex;
    }

    public List<Integer> getCopytoDayList(){
        return mCopytoDayList;
    }

    public interface OnCopyToChangeListener {
        void onCopyToChange(List<Integer> copytoDayList);
    }
}
