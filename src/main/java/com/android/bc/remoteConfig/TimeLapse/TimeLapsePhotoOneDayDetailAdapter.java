/*
 * Grid adapter for one day's pictures that lists them newest first by mirroring each view position
 * onto the CalenderInfo file list through getModelIndex. Binding first shows the default square
 * photo. It then either loads the cached picture file with Glide or queues a download command on
 * the shared TimeLapsePictureDownLoadCommandQueue singleton. Detaching a holder removes that
 * file's pending command. File entries that are null keep the placeholder and queue nothing, and
 * taps are reported to the delegate as view positions.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Model.TimeLapsePictureDownLoadCommand;
import com.android.bc.remoteConfig.Model.TimeLapsePictureDownLoadCommandQueue;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class TimeLapsePhotoOneDayDetailAdapter extends RecyclerView.Adapter<TimeLapsePhotoOneDayDetailAdapter.TimeLapsePhotoOneDayDetailAdapterHolder>
{

    private static final String TAG = "TimeLapsePhotoFOneDayDetailAdapter";

    public interface TimeLapsePhotoOneDayDetailAdapterDelegate
    {
        void onItemClick(int viewPosition);
    }

    private TimeLapsePhotoOneDayDetailAdapterDelegate mDelegate;

    /**
     * Item count comes from getFileTotalSize, so the file list is indexed from zero to that size
     * minus one and may hold null entries that are skipped on bind and detach.
     */
    private TimeLapseTaskData.CalenderInfo mCalenderInfo;

    private TimeLapsePictureDownLoadCommandQueue mCommandQueue;

    public TimeLapsePhotoOneDayDetailAdapter(TimeLapsePhotoOneDayDetailAdapterDelegate delegate)
    {
        mDelegate = delegate;
        mCommandQueue = TimeLapsePictureDownLoadCommandQueue.getInstance();
    }

    @NonNull
    @Override
    public TimeLapsePhotoOneDayDetailAdapterHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.time_lapse_photo_one_day_detail_item_layout, viewGroup, false);
        return new TimeLapsePhotoOneDayDetailAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeLapsePhotoOneDayDetailAdapterHolder holder, final int position)
    {
        Log.d(TAG, "onBindViewHolder: dev postion = " + position);
        // Resets the recycled holder to the placeholder first, so an earlier picture is not shown
        // while the right one is loaded or downloaded.
        Glide.with(holder.mImageView).load(R.drawable.timelapsealbum_defaultphoto_square).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.mImageView);
        holder.seq = position;
        holder.mImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mDelegate != null)
                {
                    // Reads the adapter position at click time, so the reported position matches
                    // the item's current place in the grid.
                    mDelegate.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        // Null entries are skipped here; they are bound again when the fragment notifies the
        // visible items after a search succeeds.
        if (holder.getAdapterPosition() >= 0 && mCalenderInfo.getFileInfoList().get(getModelIndex(holder.getAdapterPosition())) != null)
        {
            if (TimeLapsePictureCacheHelper.isHaveCache(mCalenderInfo.getFileInfoList().get(getModelIndex(holder.getAdapterPosition())).getPictureCacheFilePath(true)))
            {
                Log.d(TAG, "onBindViewHolder: Glide index = " + position);
                // Disk caching is off because the source is already a local cache file.
                Glide.with(holder.mImageView).load(new File(mCalenderInfo.getFileInfoList().get(getModelIndex(holder.getAdapterPosition())).getPictureCacheFilePath(true))).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.mImageView);
            }
            else
            {
                Log.d(TAG, "onBindViewHolder: command index = " + position);
                // The holder and its view position travel with the command so the queue can
                // deliver the downloaded picture to this cell.
                TimeLapsePictureDownLoadCommand command = new TimeLapsePictureDownLoadCommand(
                        holder,
                        GlobalAppManager.getInstance().getCurrentGlobalChannel(),
                        holder.seq,
                        mCalenderInfo.getFileInfoList().get(getModelIndex(holder.getAdapterPosition())),
                        true);
                mCommandQueue.addCommandToTheQueue(command);
            }
        }
    }

    /**
     * Items are shown newest first, so the view position is mirrored onto the model list.
     */
    public int getModelIndex(int holderPosition)
    {
        // With 10 files, view position 0 maps to model index 9 and view position 9 maps to model
        // index 0.
        return mCalenderInfo.getFileTotalSize() - 1 - holderPosition;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull TimeLapsePhotoOneDayDetailAdapterHolder holder)
    {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull TimeLapsePhotoOneDayDetailAdapterHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        // Skips holders with no position, positions that map below zero and files whose info is
        // still null; nothing is removed from the queue in those cases.
        if (holder.getAdapterPosition() < 0 || getModelIndex(holder.getAdapterPosition()) < 0 ||mCalenderInfo.getFileInfoList().get(getModelIndex(holder.getAdapterPosition())) == null)
        {
            return;
        }
        // Cancels the queued download so off-screen cells stop fetching.
        mCommandQueue.removeCommand(mCalenderInfo.getFileInfoList().get(getModelIndex(holder.getAdapterPosition())));
    }

    @Override
    public int getItemCount()
    {
        return mCalenderInfo.getFileTotalSize();
    }

    public void setData(TimeLapseTaskData.CalenderInfo calenderInfo)
    {
        // The reference is stored as passed, so later changes to that object appear on the next
        // rebind.
        mCalenderInfo = calenderInfo;
        notifyDataSetChanged();
    }

    public static class TimeLapsePhotoOneDayDetailAdapterHolder extends TimeLapseBaseImageHolder<ImageView>
    {
        public TimeLapsePhotoOneDayDetailAdapterHolder(View itemView)
        {
            super(itemView);
            mImageView = itemView.findViewById(R.id.time_lapse_photo_one_day_detail_image_view);
        }
    }
}
