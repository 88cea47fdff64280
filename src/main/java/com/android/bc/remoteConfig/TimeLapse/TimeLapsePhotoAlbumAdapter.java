/*
 * Adapter for one card per calendar day of a timelapse photo task; each card shows the date and a
 * three-column grid fed by its own image adapter. setData builds one model per CalenderInfo. The
 * delegate is told when a card for a day not yet searched is attached, when a card is detached,
 * and when a card is tapped. After a day's files arrive, the host calls notifyItem with that
 * position, which marks the day searched and rebinds the card so its grid shows the new file list.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TimeLapsePhotoAlbumAdapter extends RecyclerView.Adapter<TimeLapsePhotoAlbumAdapter.TimeLapsePhotoAlbumHolder> {

    /**
     * One entry per day, with the list index equal to the adapter position that notifyItem and the
     * delegate calls use.
     */
    private ArrayList<TimeLapsePhotoAlbumAdapterModel> mModelList = new ArrayList<>();
    /**
     * May be null; every delegate call checks it first.
     */
    private TimeLapsePhotoAlbumAdapterDelegate mDelegate;

    public void setDelegate(TimeLapsePhotoAlbumAdapterDelegate delegate) {
        this.mDelegate = delegate;
    }

    @NonNull
    @Override
    public TimeLapsePhotoAlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_lapse_photo_album_item, parent, false);
        TimeLapsePhotoAlbumHolder holder = new TimeLapsePhotoAlbumHolder(view);
        return new TimeLapsePhotoAlbumHolder(view);
    }

    @Override
    public int getItemCount() {
        return mModelList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final TimeLapsePhotoAlbumHolder holder, int position) {
        // SHORT date style of the default locale, a compact numeric date.
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
        holder.mDateTv.setText(formatter.format(mModelList.get(position).mCalenderInfo.getDate().getTime()));
        // The grid gets the day's current file list, which the host fills in later; notifyItem
        // then rebinds the card so the grid picks it up.
        holder.mAdapter.setData(mModelList.get(position).mCalenderInfo.getFileInfoList());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so a card that moved reports its current day
                // and a removed one reports nothing.
                if (mDelegate != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mDelegate.onItemClick(mModelList.get(holder.getAdapterPosition()).mCalenderInfo);
                }
            }
        });
        // Forward touches on the inner grid to the item so the whole card stays clickable
        holder.mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return holder.itemView.onTouchEvent(event);
            }
        });
    }

    /**
     * Replaces every model, so every day starts again as not searched.
     */
    public void setData(TimeLapseTaskData data) {
        mModelList.clear();
        for (TimeLapseTaskData.CalenderInfo calenderInfo : data.getCalenderInfoList()) {
            mModelList.add(new TimeLapsePhotoAlbumAdapterModel(calenderInfo));
        }
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull TimeLapsePhotoAlbumHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only days not yet searched are reported, with the position that the host later hands
        // back to notifyItem.
        if (mDelegate != null && !mModelList.get(holder.getAdapterPosition()).isHaveSearchFileInfo) {
            mDelegate.onItemBound(mModelList.get(holder.getAdapterPosition()).mCalenderInfo.getDate(),holder.getAdapterPosition());
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull TimeLapsePhotoAlbumHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Every detach is reported, whether that day was searched or not. A card taken away while
        // the list is reset (setData) has no position, and no day, any more.
        if (mDelegate != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            mDelegate.onItemHided(mModelList.get(holder.getAdapterPosition()).mCalenderInfo.getDate());
        }
    }

    /**
     * Each holder owns its grid adapter for its whole life and refills it on every bind.
     */
    public static class TimeLapsePhotoAlbumHolder extends RecyclerView.ViewHolder {
        private TextView mDateTv;
        private final RecyclerView mRecyclerView;
        private final View mContainer;
        private TimeLapsePhotoAlbumItemImageAdapter mAdapter;

        public TimeLapsePhotoAlbumHolder(View itemView) {
            super(itemView);
            mDateTv = (TextView) itemView.findViewById(R.id.time_lapse_photo_album_date_tv);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.time_lapse_photo_album_recyeler_view);
            mContainer = itemView.findViewById(R.id.time_lapse_photo_album_card_item);
            mAdapter = new TimeLapsePhotoAlbumItemImageAdapter();
            mRecyclerView.setAdapter(mAdapter);
            GridLayoutManager manager = new GridLayoutManager(itemView.getContext(), 3);
            mRecyclerView.setLayoutManager(manager);
        }

    }

    /**
     * The position must be valid in mModelList. Marking it searched stops later attaches from
     * asking again, and the rebind shows the files.
     */
    public void notifyItem(Integer data) {
        mModelList.get(data).isHaveSearchFileInfo=true;
        notifyItemChanged(data);
    }

    /**
     * Callbacks the hosting fragment uses to start and stop searches for a day and to open it.
     */
    interface TimeLapsePhotoAlbumAdapterDelegate {
        void onItemBound(Calendar date,int position);
        void onItemHided(Calendar date);
        void onItemClick(TimeLapseTaskData.CalenderInfo calenderInfo);
    }

    /**
     * Pairs a day with whether its file search has already finished.
     */
    public static class TimeLapsePhotoAlbumAdapterModel {
        boolean isHaveSearchFileInfo=false;
        TimeLapseTaskData.CalenderInfo mCalenderInfo;

        public TimeLapsePhotoAlbumAdapterModel(TimeLapseTaskData.CalenderInfo calenderInfo) {
            mCalenderInfo = calenderInfo;
        }
    }
}
