/*
 * Shows up to six thumbnail cells for an album entry. setData copies at most the first six
 * FileInfo entries, and the grid always reports six items. Images are resolved when a holder is
 * attached to the window, not at bind. A cached picture file is loaded with Glide; otherwise a
 * download command goes onto the shared TimeLapsePictureDownLoadCommandQueue singleton. Detaching
 * a holder removes that file's pending command, and cells past the end of the list show the
 * default square photo.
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
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

public class TimeLapsePhotoAlbumItemImageAdapter extends RecyclerView.Adapter<TimeLapsePhotoAlbumItemImageAdapter.ImageHolder> {

    private static final String TAG = "TimeLapsePhotoAlbumItemImageAdapter";

    /**
     * Holds at most six entries and is cleared and refilled by setData.
     */
    private ArrayList<FileInfo> mFileInfoList;

    private TimeLapsePictureDownLoadCommandQueue mDownLoadPictureQueue;

    public TimeLapsePhotoAlbumItemImageAdapter()
    {
        mFileInfoList = new ArrayList<>();
        mDownLoadPictureQueue = TimeLapsePictureDownLoadCommandQueue.getInstance();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_photo_album_item_image_layout, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position)
    {
        // Only records the position; image loading waits for onViewAttachedToWindow, and the
        // queued command carries this seq value.
        holder.seq = position;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ImageHolder holder)
    {
        super.onViewAttachedToWindow(holder);

        int seq = holder.getAdapterPosition();
        // With three files, positions 3 to 5 fall outside the list and get the placeholder image
        // instead of a load or a download.
        if (seq < 0 || seq > mFileInfoList.size() - 1)
        {
            holder.mImageView.setImageResource(R.drawable.timelapsealbum_defaultphoto_square);
            return;
        }
        if (TimeLapsePictureCacheHelper.isHaveCache(mFileInfoList.get(seq).getPictureCacheFilePath(true)))
        {
            Log.d(TAG, "onBindViewHolder: glide path = " + mFileInfoList.get(seq).getPictureCacheFilePath(true));
            // Disk caching is turned off because the source is already a local cache file.
            Glide.with(holder.mImageView).load(new File(mFileInfoList.get(seq).getPictureCacheFilePath(true))).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.mImageView);
            return;
        }
        // The command receives the holder and its seq so the queue can deliver the downloaded
        // picture into this cell.
        TimeLapsePictureDownLoadCommand command = new TimeLapsePictureDownLoadCommand(
                holder,
                GlobalAppManager.getInstance().getCurrentGlobalChannel(),
                holder.seq,
                mFileInfoList.get(seq),
                true);
        mDownLoadPictureQueue.addCommandToTheQueue(command);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ImageHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        // A pending command is removed only when the position is non-negative and below the
        // list size.
        if (holder.getAdapterPosition() < 0
                || mFileInfoList.size() - 1 < holder.getAdapterPosition())
        {
            return;
        }
        // Cancels the queued download for this file so cells that scroll away do not keep
        // fetching.
        mDownLoadPictureQueue.removeCommand(mFileInfoList.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount()
    {
        // Fixed at six to match the cap in setData, even when fewer files exist; the surplus cells
        // are handled by the range check on attach.
        return 6;
    }

    public void setData(ArrayList<FileInfo> fileInfoArrayList)
    {
        if (mFileInfoList != null)
        {
            mFileInfoList.clear();
        }
        if (fileInfoArrayList != null)
        {
            int currentCount = 0;
            for (FileInfo info : fileInfoArrayList)
            {
                // Stops after six entries; with ten input files only indexes 0 to 5 are kept.
                if (currentCount >= 6)
                {
                    break;
                }
                mFileInfoList.add(info);
                currentCount++;
            }
            // Runs only for non-null input; passing null clears the list without a notify call.
            notifyDataSetChanged();
        }
    }

    public static class ImageHolder extends TimeLapseBaseImageHolder<ImageView>
    {
        public ImageHolder(View itemView)
        {
            super(itemView);
            mImageView = itemView.findViewById(R.id.tp_photo_album_image_view);
        }
    }

}
