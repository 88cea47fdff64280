/*
 * Feeds a RecyclerView with a list of named positions, each row showing a name and either a marker
 * image or a running loading animation. Callers push data through setModel, which takes the names,
 * the selected index and the indices still loading, and change the highlight with
 * setSelectedPosition, which rebinds every row. onBindViewHolder then chooses, row by row, between
 * the loading view and the marker, whose selected state marks the chosen index. A click listener
 * set on the adapter is attached to each row as it binds and reports the row's layout position at
 * click time.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class PositionPickAdapter extends RecyclerView.Adapter<PositionPickAdapter.ViewHolder> {
    private Context mContext;
    private List<String> mPositionNameList = new ArrayList<>();
    /**
     * -1 means no row is selected; getIsHasSelectedPosition only tests for a value of 0 or more.
     */
    private int mSelectedIndex = -1;
    /**
     * Indices of rows that show the loading animation instead of the marker; setModel may replace
     * this with null, which onBindViewHolder tolerates.
     */
    private List<Integer> mLoadingPositions = new ArrayList<>();
    /**
     * The marker drawable is chosen once, when the adapter is built, from the night-mode flag at
     * that moment; setItemImgRes overrides it.
     */
    private int mItemImgRes = Utility.getIsNightMode() ? R.drawable.cruise_mark_d : R.drawable.mark_position_selector;

    private LayoutInflater inf;

    public PositionPickAdapter(Context c) {
        inf = LayoutInflater.from(c);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inf.inflate(R.layout.preset_position_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (holder != null) {
            // The click handler is attached only if a listener exists when this row binds; a
            // listener set later reaches a row only once it is bound again.
            if (mOnItemClickListener != null) {
                itemOnClick(holder);
            }
            holder.positionName.setText(mPositionNameList.get(position));
            // A row whose index is in the loading list hides its marker and animates; for example,
            // a loading list of [2] makes row 2 spin while rows 0 and 1 show markers.
            if (mLoadingPositions != null && mLoadingPositions.size() > 0 && mLoadingPositions.contains(position)) {
                holder.positionImg.setVisibility(View.GONE);
                holder.loadingImg.setVisibility(View.VISIBLE);
                holder.loadingImg.startAnimation();
            } else {
                // Holders are recycled, so a view that showed loading for an earlier row must have
                // its animation hidden when it is rebound to a row that is not loading.
                if (holder.loadingImg.getVisibility() == View.VISIBLE) {
                    holder.loadingImg.setVisibility(View.GONE);
                }
                holder.positionImg.setVisibility(View.VISIBLE);
                holder.positionImg.setImageResource(mItemImgRes);
                // With mSelectedIndex at -1, no row matches and no marker is shown as selected.
                holder.positionImg.setSelected(position == mSelectedIndex);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mPositionNameList.size();
    }

    public void setSelectedPosition(int position) {
        mSelectedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * Does not rebind, so rows already on screen keep their old image until they are bound again.
     */
    public void setItemImgRes(int imgRes) {
        this.mItemImgRes = imgRes;
    }
    public boolean getIsHasSelectedPosition () {
            return mSelectedIndex>=0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView positionName;
        ImageView positionImg;
        LoadingImage loadingImg;

        public ViewHolder(View itemView) {
            super(itemView);
            positionName = (TextView) itemView.findViewById(R.id.position_txt);
            positionImg = (ImageView) itemView.findViewById(R.id.position_img);
            loadingImg = (LoadingImage) itemView.findViewById(R.id.loading_img);
        }
    }

    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so the reported index is the row's
                // current place in the layout.
                int position = holder.getLayoutPosition();
                mOnItemClickListener.onItemClickListener(holder.itemView, position);
            }
        });
    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Stores the caller's lists as given and does not notify the RecyclerView, so the caller must
     * trigger a refresh before rows change; the name list must not be null because getItemCount
     * reads its size.
     */
    public void setModel(List<String> mPositionNameList, int selectedIndex, List<Integer> loadingPositions) {
        this.mSelectedIndex = selectedIndex;
        this.mPositionNameList = mPositionNameList;
        this.mLoadingPositions = loadingPositions;
    }
}
