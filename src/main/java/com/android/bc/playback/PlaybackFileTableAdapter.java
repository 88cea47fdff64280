/*
 * Feeds a RecyclerView of recording items in one of two modes, chosen at construction. In grid
 * mode the view type is a layout id, and the holder comes from the first data item that can build
 * one for it. In list mode every item uses a single cover-list layout and holder. On full binds,
 * when not scrolling, it queues thumbnail commands for the next mPreloadCount files that have no
 * cached image. Attach and detach events are passed on to the holders with their items.
 */
package com.android.bc.playback;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.PlaybackFileListModeWithCoverHolder;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.util.PlaybackGifCacheHelper;

import java.util.List;

public class PlaybackFileTableAdapter extends BCRecyclerAdapter {

    private static final String TAG = "PlaybackFileTableAdapter";
    /**
     * 0 turns preloading off.
     */
    private int mPreloadCount = 0;
    private boolean mIsListMode;
    private boolean mIsScrolling = false;

    public PlaybackFileTableAdapter(List mData, boolean mIsListMode) {
        super(mData);
        this.mIsListMode = mIsListMode;
    }

    @Override
    public AbsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbsViewHolder viewHolder = null;
        // Returns null when there is no data or the view type is -1.
        if (mData != null && viewType != -1) {
            if (!mIsListMode) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(viewType, parent, false);

                // The view is inflated before a match is found; the first bean whose
                // ObtainViewHolderIfMatch returns a holder wins, and if none match, null is
                // returned.
                for (Viewable bean : mData) {
                    viewHolder = (AbsViewHolder) bean.ObtainViewHolderIfMatch(viewType, itemView);
                    if (viewHolder != null) {
                        break;
                    }
                }
            } else {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.playback_file_with_cover_list_mode_layout, parent, false);

                viewHolder = new PlaybackFileListModeWithCoverHolder(itemView);
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AbsViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // For example, with mPreloadCount 3 and position 10, items 11 to 13 are checked. Indexes
        // past the end and items that are not RemoteFileInfo are skipped, and a command is queued
        // only for files whose cache name has no cached image.
        if (!mIsScrolling) {
            // Preloading
            for (int i = 1; i <= mPreloadCount; i++) {
                if (position + i > 0 && position + i < mData.size()) {
                    if (mData.get(position + i) instanceof RemoteFileInfo) {
                        RemoteFileInfo remoteFileInfo = (RemoteFileInfo) mData.get(position + i);

                        if (!PlaybackGifCacheHelper.isHaveCache(remoteFileInfo.getCacheFileName())) {
                            remoteFileInfo.addCommandToTheQueue();
                            Log.d(this.getClass().toString(), "onBindViewHolder:  add command");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(AbsViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind, which includes preloading. A payload bind skips
        // preloading and uses only the first payload.
        if(payloads.size() == 0){
            onBindViewHolder(holder, position);
        } else {
            if(payloads.get(0) instanceof Payload){
                // Payload is a kind of special object. Use its own function to modify views to prevent onBindViewHolder() called too many times
                // and some fields in the item card are not displayed.
                holder.bindViewData(mData.get(position), (Payload) payloads.get(0));
            }
            else {
                holder.bindViewData(mData.get(position), payloads.get(0));
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull AbsViewHolder holder) {
        Log.d(TAG, "onViewDetachedFromWindow: " + holder.getAdapterPosition());
        super.onViewDetachedFromWindow(holder);
        // The adapter position is -1 when the holder is no longer bound to an item, so the range
        // check skips the callback instead of indexing out of bounds.
        if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < mData.size()) {
            holder.onViewDetachedFromWindow(mData.get(holder.getAdapterPosition()));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull AbsViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < mData.size()) {
            holder.onViewAttachedToWindow(mData.get(holder.getAdapterPosition()));
        }
    }

    public int getPreloadCount() {
        return mPreloadCount;
    }

    public void setPreloadCount(int preloadCount) {
        this.mPreloadCount = preloadCount;
    }

    public boolean isIsScrolling() {
        return mIsScrolling;
    }

    /**
     * The caller sets this while the list scrolls, so preloading pauses until it is cleared.
     */
    public void setIsScrolling(boolean mIsScrolling) {
        this.mIsScrolling = mIsScrolling;
    }
}
