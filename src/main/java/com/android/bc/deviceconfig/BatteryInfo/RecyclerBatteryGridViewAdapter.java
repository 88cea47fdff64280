/*
 * Shows a list of strings in a RecyclerView, one text cell per entry, using the battery alarm item
 * layout. The adapter reads the list given to its constructor directly, so item count and row text
 * follow that list as it stands. A click listener set before binding is attached to each row as it
 * binds. It reports the row's current layout position, which can differ from the position the row
 * was bound with.
 */
package com.android.bc.deviceconfig.BatteryInfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;

import java.util.List;

public class RecyclerBatteryGridViewAdapter extends RecyclerView.Adapter<RecyclerBatteryGridViewAdapter.ViewHolder> {
    private LayoutInflater inf;
    private Context mContext;
    private List<String> data;
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;
    private boolean isCompleteFill = false;

    public RecyclerBatteryGridViewAdapter(Context context, List<String> data) {
        this.mContext = context;
        this.data = data;
        inf = LayoutInflater.from(mContext);
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        TextView cameraName;

        public ViewHolder(View itemView) {
            super(itemView);
            cameraName = (TextView) itemView.findViewById(R.id.camera_name);

        }
    }


    @Override
    public RecyclerBatteryGridViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inf.inflate(R.layout.camera_battery_alarm_item, viewGroup, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerBatteryGridViewAdapter.ViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            return;
        }

        // The listener is checked at bind time, so a listener set after rows have bound only
        // reaches them once they rebind.
        if (mOnRecyclerViewItemListener != null) {
            itemOnClick(viewHolder);
        }

        viewHolder.cameraName.setText(data.get(position));

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it matches where the row is shown now
                // even if the holder was recycled since binding.
                int position = holder.getLayoutPosition();
                mOnRecyclerViewItemListener.onItemClickListener(((ViewHolder) holder).itemView, position);
            }
        });
    }


    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener onRecyclerViewItemListener) {
        this.mOnRecyclerViewItemListener = onRecyclerViewItemListener;
    }


    public interface OnRecyclerViewItemListener {
        public void onItemClickListener(View view, int position);
    }

}
