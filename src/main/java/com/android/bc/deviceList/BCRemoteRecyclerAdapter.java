/*
 * Adapts a list of Viewable items to a RecyclerView of RemoteViewHolder rows. The item's layout id
 * is the view type, and the first item that recognises the inflated layout creates its holder.
 * Instead of a click listener, each bound holder gets the adapter's OnItemEventListener, whose
 * callback reports an item string, a selection flag and a Bundle. Items can be appended, inserted,
 * replaced and removed, each with the matching notification.
 */
package com.android.bc.deviceList;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceList.viewholder.RemoteViewHolder;

import java.util.List;

public class BCRemoteRecyclerAdapter extends RecyclerView.Adapter<RemoteViewHolder> {
    private List<Viewable> mData;
    private OnItemEventListener mListener;

    public BCRemoteRecyclerAdapter(List<Viewable> listItems) {
        this.mData = listItems;
    }

    public List<Viewable> getData() {
        return mData;
    }

    @Override
    public RemoteViewHolder onCreateViewHolder(ViewGroup parent, int layoutID) {
        if (mData == null || layoutID == -1) {
            return null;
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutID, parent, false);
        // The first item that recognizes the layout creates the holder
        for (Viewable item : mData) {
            RemoteViewHolder holder = (RemoteViewHolder) item.ObtainViewHolderIfMatch(layoutID, v);
            if (holder != null) {
                return holder;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RemoteViewHolder holder, int position) {
        if (mListener != null) {
            // The listener is handed on at each bind, so a listener set after rows are bound
            // reaches those rows only when they are bound again.
            holder.setOnItemEventListener(mListener);
        }

        holder.bindViewData(mData.get(position));
    }

    public void setOnItemEventListener(OnItemEventListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mData == null ? -1 : mData.get(position).layoutID();
    }

    @Override
    public int getItemCount() {
        return (mData != null) ? mData.size() : 0;
    }

    public void addItem(Viewable item) {
        if (mData != null) {
            mData.add(item);
            // Once the item has been added, its index is size - 1; e.g. adding to 4 items reports
            // index 4.
            notifyItemInserted(mData.size() - 1);
        }
    }

    /**
     * mData must be non-null here; a position at or past the end appends instead of replacing.
     */
    public void setItem(int position, Viewable item, Object payload) {
        if (position >= mData.size()) {
            addItem(item);
        } else {
            mData.set(position, item);
            notifyItemChanged(position, payload);
        }
    }

    public void setItem(int position, Viewable item) {
        if (mData != null) {
            if (position >= mData.size()) {
                addItem(item);
            } else {
                mData.set(position, item);
                notifyItemChanged(position);
            }
        }
    }

    public void removeItem(int position) {
        // Positions at or beyond the end do nothing.
        if (position < mData.size()) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void addItem(int position, Viewable item) {
        // Inserting at or past the end appends; e.g. with 4 items, position 4 and position 9 both
        // land at index 4.
        if (position >= mData.size()) {
            addItem(item);
        } else {
            mData.add(position, item);
            notifyItemInserted(position);
        }
    }

    public void loadData(List listItems) {
        mData = listItems;
        notifyDataSetChanged();
    }

    /**
     * Swaps the list without any notification; loadData is the variant that also triggers a full
     * refresh.
     */
    public void setData(List<Viewable> listItems) {
        mData = listItems;
    }

    public interface OnItemEventListener {
        void onItemEvent(String item, boolean isSelect, Bundle response);
    }
}
