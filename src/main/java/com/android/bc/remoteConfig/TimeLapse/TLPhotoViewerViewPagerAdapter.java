/*
 * A ViewPager adapter that shows a day's time lapse pictures, with page positions in reverse order
 * of the file list. Each page view is taken from a recycle list or inflated, then filled from the
 * cached original or thumbnail file. Missing pictures are queued on the shared download queue. A
 * page with no file info yet asks the search queue for files near that index, and refreshes every
 * page when the search succeeds. Because getItemPosition returns POSITION_NONE, each refresh
 * rebuilds all live pages, and destroyItem puts their views back for reuse.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.album.photoview.PhotoView;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Model.TimeLapsePhotoSearchQueue;
import com.android.bc.remoteConfig.Model.TimeLapsePictureDownLoadCommand;
import com.android.bc.remoteConfig.Model.TimeLapsePictureDownLoadCommandQueue;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * This Adapter is for using view pager to show time lapse files' image
 */
public class TLPhotoViewerViewPagerAdapter extends PagerAdapter {
    private TimeLapseTaskData.CalenderInfo mCalendarInfo; //记录这一天的TL日历信息，这里面记录着时间轴

    /**
     * Page views that were removed in destroyItem, reused first-in by instantiateItem to avoid
     * inflating new ones.
     */
    private LinkedList<View> mImageViewCache = new LinkedList<>();

    private TimeLapsePictureDownLoadCommandQueue mDownloadQueue;

    /**
     * May hold null entries for files not yet found, and must have at least getFileTotalSize()
     * entries or get throws.
     */
    private ArrayList<FileInfo> mFileInfoList;

    /**
     * A weak reference, so the adapter does not keep the delegate alive; the click handler may see
     * null.
     */
    private WeakReference<ViewPagerAdapterDelegate> mWeakDelegate;

    private TimeLapsePhotoSearchQueue mSearchFileQueue;

    /**
     * TLPhotoViewerViewPagerAdapter's Construct method.
     *
     * @param calenderInfo     calendar information.
     * @param fileInfoList     file information.
     * @param delegate         picture manager delegate.
     * @param searchFileQueue  search file queue.
     */
    TLPhotoViewerViewPagerAdapter(final TimeLapseTaskData.CalenderInfo calenderInfo,
                                  final ArrayList<FileInfo> fileInfoList,
                                  final ViewPagerAdapterDelegate delegate,
                                  TimeLapsePhotoSearchQueue searchFileQueue) {
        mCalendarInfo = calenderInfo;
        mFileInfoList = fileInfoList;
        mWeakDelegate = new WeakReference<ViewPagerAdapterDelegate>(delegate);
        mSearchFileQueue = searchFileQueue;
        // Shared singleton queue, so commands from this adapter run alongside any others added to
        // it.
        mDownloadQueue = TimeLapsePictureDownLoadCommandQueue.getInstance();
    }

    @Override
    public int getCount() {
        // The page count comes from the calendar info, not from the file list size.
        return mCalendarInfo.getFileTotalSize();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * Maps the page to a list index in reverse: with 100 files, position 0 reads index 99 and
     * position 99 reads index 0.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final FileInfo bean = mFileInfoList.get(mCalendarInfo.getFileTotalSize() - 1 - position);
        final ViewPagerAdapterDelegate delegate = mWeakDelegate.get();
        View view = null;
        ImageViewHolder holder;
        // Inflates a new view only when no destroyed page is free; the holder travels on the view
        // tag so reused views skip findViewById.
        if (mImageViewCache.size() == 0) {
            view = View.inflate(container.getContext(), R.layout.picture_viewer_adater_item_layout, null);
            holder = new ImageViewHolder(view);
            view.setTag(holder);
        } else {
            view = mImageViewCache.removeFirst();
            holder = (ImageViewHolder) view.getTag();
        }
        // Stores the page position on the holder; download commands below carry this holder and
        // seq.
        holder.seq = position;
        // A null entry means the file is not known yet: clear any running Glide load, blank the
        // image and drop the old click listener, since the view may be recycled.
        if (bean == null) {
            Glide.with(holder.mImageView).clear(holder.mImageView);
            holder.mImageView.setImageDrawable(null);
            holder.mImageView.setOnClickListener(null);
            // Searches from 15 below the reversed index, floored at 0; with 100 files, position 10
            // gives index 89 and id 74, and position 95 gives index 4 and id 0.
            int id = (mCalendarInfo.getFileTotalSize() - 1 - position - 15) < 0 ?
                    0 : (mCalendarInfo.getFileTotalSize() - 1 - position - 15);
            mSearchFileQueue.addCommand(id, new M2PCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    // Refreshes all pages; with POSITION_NONE this page is rebuilt and reads the
                    // list again.
                    notifyDataSetChanged();
                }

                @Override
                public void onFailed(int errorId) {

                }

                @Override
                public void onTimeout(int errorId) {

                }
            });
        } else {
            // Prefers the original image and falls back to the thumbnail; DiskCacheStrategy.NONE
            // keeps Glide from caching files that are already on local disk.
            if (TimeLapsePictureCacheHelper.isHaveCache(bean.getPictureOriginalCachePath())) {
                Glide.with(holder.mImageView).
                        load(new File(bean.getPictureOriginalCachePath())).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        into(holder.mImageView);
            } else if (TimeLapsePictureCacheHelper.isHaveCache(bean.getPictureThumbnailCachePath())) {
                Glide.with(holder.mImageView).
                        load(new File(bean.getPictureThumbnailCachePath())).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        into(holder.mImageView);
            }

            // Queues the thumbnail download (flag true) and, separately, the original download
            // (flag false) for each one not yet cached, so a page may queue two commands.
            if (!TimeLapsePictureCacheHelper.isHaveCache(bean.getPictureThumbnailCachePath())) {
                TimeLapsePictureDownLoadCommand downloadCommand =
                        new TimeLapsePictureDownLoadCommand(holder,
                                                            GlobalAppManager.getInstance().getCurrentGlobalChannel(),
                                                            holder.seq,
                                                            bean, true);
                mDownloadQueue.addCommandToTheQueue(downloadCommand);
            }
            if (!TimeLapsePictureCacheHelper.isHaveCache(bean.getPictureOriginalCachePath())) {
                TimeLapsePictureDownLoadCommand downloadCommand =
                        new TimeLapsePictureDownLoadCommand(holder,
                                                            GlobalAppManager.getInstance().getCurrentGlobalChannel(),
                                                            holder.seq,
                                                            bean, false);
                mDownloadQueue.addCommandToTheQueue(downloadCommand);
            }
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delegate was read once when the page was built, so it is null here if it
                    // had already been collected then.
                    if (delegate != null) {
                        delegate.onPhotoViewClicked(position);
                    }
                }
            });
        }

        container.addView(view);
        Log.d(getClass().toString(), "instantiateItem: position" + position);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The removed view goes to the recycle list; its holder and Glide target stay attached to
        // it.
        container.removeView((View) object);
        mImageViewCache.add((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes the ViewPager destroy and rebuild every page on notifyDataSetChanged instead of
        // keeping the old views.
        return POSITION_NONE;
    }

    /**
     * ViewHolder for ViewPager's each Item
     */
    private static class ImageViewHolder extends TimeLapseBaseImageHolder<PhotoView> {
        /**
         * Hides the play button from the shared layout and caps zoom at 6 times.
         */
        private ImageViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.picture_viewer_photo_view);
            view.findViewById(R.id.video_viewer_play_button).setVisibility(View.GONE);
            mImageView.setMaximumScale(6.0f);
        }
    }

    /**
     * Interface for Picture manager clicking operation
     */
    public interface ViewPagerAdapterDelegate {
        /**
         * Callback function when photo is clicked.
         *
         * @param positionInAdapter the item's position in the adapter.
         */
        void onPhotoViewClicked(int positionInAdapter);
    }
}
