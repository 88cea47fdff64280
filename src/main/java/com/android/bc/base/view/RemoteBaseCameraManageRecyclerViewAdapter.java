/*
 * Renders one row per entry of a BaseBindInfoList, showing each entry's device name and passing
 * taps to an optional delegate. The list is stored by reference through setBaseBindInfoList and
 * read on every bind. The caller must call notifyDataSetChanged itself after setting it. Until a
 * list is set, getItemCount reports zero rows, so nothing is bound.
 */
package com.android.bc.base.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

import java.util.List;

public class RemoteBaseCameraManageRecyclerViewAdapter
    extends RecyclerView.Adapter<RemoteBaseCameraManageRecyclerViewAdapter.ViewHolder> {

    public interface RemoteBaseCameraManageRecyclerViewAdapterDelegate
    {
        void onItemClick(int position);
    }

    private BaseBindInfoList mBaseBindInfoList;
    private RemoteBaseCameraManageRecyclerViewAdapterDelegate mDelegate;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        final View view = LayoutInflater.from(context).inflate(R.layout.remote_base_camera_manage_recycler_holder, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // The list object is not null-checked, because a bind only happens when getItemCount is
        // above zero, which needs a list.
        List<BaseBindInfo> list = mBaseBindInfoList.getBindingList();

        if (list != null)
        {
            holder.title.setText(list.get(position).getcDevName());
            // A new listener is set on each bind, so a recycled holder drops the one from its
            // earlier row.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until setItemOnClickListener has supplied a delegate.
                    if (RemoteBaseCameraManageRecyclerViewAdapter.this.mDelegate != null)
                    {
                        // The position is read at click time, not taken from the bind, so a row
                        // that has moved reports its current index; RecyclerView gives NO_POSITION
                        // (-1) when that is unknown.
                        RemoteBaseCameraManageRecyclerViewAdapter.this.mDelegate.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // For example, a binding list of 3 entries gives 3 rows; no list set gives 0.
        return mBaseBindInfoList == null ? 0 : mBaseBindInfoList.getBindingList().size();
    }

    /**
     * Looks up the title and the clickable layout once when the row view is created, so binding
     * only sets text and a listener.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.base_carmera_list_item_tile);
            layout = (LinearLayout) itemView.findViewById(R.id.base_camera_list_layout);
        }
    }

    public BaseBindInfoList getBaseBindInfoList() {
        return mBaseBindInfoList;
    }

    public void setBaseBindInfoList(BaseBindInfoList mBaseBindInfoList) {
        // Only stores the reference; the fragment calls notifyDataSetChanged right after setting
        // it.
        this.mBaseBindInfoList = mBaseBindInfoList;
    }


    public void setItemOnClickListener(RemoteBaseCameraManageRecyclerViewAdapterDelegate delegate)
    {
        mDelegate = delegate;
    }
}
