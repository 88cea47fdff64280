/*
 * Pages full-screen photo and video items for a ViewPager, reusing page views that were taken off
 * screen. instantiateItem takes a cached view when one exists, or else inflates the layout and
 * tags it with an ImageViewHolder. destroyItem detaches the view and pushes it back into the
 * cache. Taps on the photo or the play button are passed, with the page position, to a delegate
 * held only through a weak reference.
 */
package com.android.bc.album;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.album.bean.FileInfoBean;
import com.android.bc.album.photoview.PhotoView;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class PictureViewerViewPagerAdapter extends PagerAdapter {
    /**
     * Stored by reference, so getCount follows any later change the caller makes to this same
     * list.
     */
    private ArrayList<FileInfoBean> mFileInfoBeanList;
    private WeakReference<ViewPagerAdapterDelegate> mWeakDelegate;
    /**
     * Views detached by destroyItem, each tagged with its ImageViewHolder, waiting to be reused by
     * instantiateItem.
     */
    private LinkedList<View> mImageViewCache;

    PictureViewerViewPagerAdapter(ArrayList<FileInfoBean> fileInfoBeanList,
                                  ViewPagerAdapterDelegate delegate) {
        mImageViewCache = new LinkedList<>();
        mFileInfoBeanList = fileInfoBeanList;
        mWeakDelegate = new WeakReference<>(delegate);
    }

    @Override
    public int getCount() {
        return mFileInfoBeanList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        FileInfoBean bean = mFileInfoBeanList.get(position);
        // Read once per page. The listeners below capture this value and do nothing if the
        // delegate was already collected when the page was bound.
        final ViewPagerAdapterDelegate delegate = mWeakDelegate.get();
        View view;
        ImageViewHolder holder;
        // 先查看缓存是否有
        if(mImageViewCache.size() == 0) {
            // 新加载
            view = View.inflate(container.getContext(), R.layout.picture_viewer_adater_item_layout, null);
            holder = new ImageViewHolder(view);
            view.setTag(holder);
        } else {
            // A recycled view keeps its holder in the tag, so its child views are rebound below
            // rather than looked up again.
            view = mImageViewCache.removeFirst();
            holder = (ImageViewHolder) view.getTag();
        }
        Glide.with(container).load(bean.getPath()).placeholder(R.color.black).into(holder.mPhotoView);
        // 判断是否是视频
        if(1 == bean.getType()) {
            holder.mPlayButton.setVisibility(View.GONE);
        } else {
            holder.mPlayButton.setVisibility(View.VISIBLE);
            holder.mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(delegate != null) {
                        delegate.goToVideoPlayerFragment(position);
                    }
                }
            });
        }

        // Replaced on every bind for the same reason: the captured position must belong to this
        // page.
        holder.mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(delegate != null) {
                    delegate.onPhotoViewClicked(position);
                }
            }
        });
        container.addView(view);
        Log.d(getClass().toString(), "instantiateItem: position" + position);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        mImageViewCache.add((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and re-create every page after notifyDataSetChanged,
        // so removals from the list show up at once.
        return POSITION_NONE;
    }

    private static class ImageViewHolder {
        private PhotoView mPhotoView;
        private ImageView mPlayButton;

        private ImageViewHolder(View view) {
            mPhotoView = (PhotoView) view.findViewById(R.id.picture_viewer_photo_view);
            mPlayButton = (ImageView) view.findViewById(R.id.video_viewer_play_button);
            // Allows zooming the photo up to six times its base scale.
            mPhotoView.setMaximumScale(6.0f);
        }
    }

    public interface ViewPagerAdapterDelegate {
        void goToVideoPlayerFragment(int position);

        void onPhotoViewClicked(int position);
    }
}
