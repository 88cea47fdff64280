/*
 * Adapts a list of Viewable items to a RecyclerView, using each item's layout resource id as the
 * view type. getItemViewType hands that id to RecyclerView, which passes it back to
 * onCreateViewHolder. There the inflated view is offered to the items until one returns a holder,
 * and onBindViewHolder then lets the holder fill itself from the item at that position. Partial
 * rebinds carry a Payload that names the part of the row that changed.
 */
package com.android.bc.deviceList;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceList.viewholder.AbsViewHolder;

import java.util.List;

public class BCRecyclerAdapter extends RecyclerView.Adapter<AbsViewHolder> {

    private static final String TAG = "BCRecyclerAdapter";

    protected List<Viewable> mData;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Takes a raw List, so the compiler does not check that the elements are Viewable. The list is
     * kept, not copied, so addItem and setItem change the caller's list too.
     */
    public BCRecyclerAdapter(List listItems) {
        this.mData = listItems;
    }

    public List<Viewable> getData() {
        return mData;
    }

    @Override
    public AbsViewHolder onCreateViewHolder(ViewGroup parent, int layoutID) {
        // -1 is the view type that getItemViewType reports when mData is null; returning null here
        // leaves no holder for it.
        if (mData == null || layoutID == -1) {
            return null;
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutID, parent, false);
        // The first item that recognizes the layout creates the holder
        for (Viewable item : mData) {
            AbsViewHolder holder = (AbsViewHolder) item.ObtainViewHolderIfMatch(layoutID, v);
            if (holder != null) {
                return holder;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final AbsViewHolder holder, int position) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so the index stays current after rows above it are inserted or
                    // removed.
                    mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            });
        }

        holder.bindViewData(mData.get(position));
    }

    @Override
    public void onBindViewHolder(final AbsViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is used, and it must be a Payload; with no payloads the full bind
        // runs, which also sets the click listener again.
        if (payloads.size() == 0) {
            this.onBindViewHolder(holder, position);
        } else {
            holder.bindViewData(mData.get(position), (Payload) payloads.get(0));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's layout resource id doubles as the view type, and onCreateViewHolder receives
        // it back as layoutID.
        return mData == null ? -1 : mData.get(position).layoutID();
    }

    @Override
    public int getItemCount() {
        return (mData != null) ? mData.size() : 0;
    }

    public void addItem(Viewable item) {
        if (mData != null) {
            mData.add(item);
            notifyItemInserted(mData.size());
        }
    }

    /**
     * mData must be non-null here. A position at or past the end appends instead; e.g. with 3
     * items, position 5 ends up at index 3.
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

    public void loadData(List listItems) {
        mData = listItems;
        notifyDataSetChanged();
    }

    /**
     * Unlike loadData, this swaps the list without notifying, so the caller must refresh the view
     * itself.
     */
    public void setData(List<Viewable> listItems) {
        mData = listItems;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
