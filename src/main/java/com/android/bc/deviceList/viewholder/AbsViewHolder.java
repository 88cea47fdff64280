/*
 * Base RecyclerView holder that binds an item of type T into its row view. getView looks up child
 * views by id and caches them. Subclasses must supply full binding, payload binding and detach
 * handling. Binding with an Object and the attach hook do nothing unless overridden.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public abstract class AbsViewHolder<T> extends RecyclerView.ViewHolder{
    /**
     * Shared image-loader options. Empty URIs and failed loads show the black background. Images
     * are cached in memory and on disk. RGB_565 uses two bytes per pixel.
     */
    public static DisplayImageOptions DISPLAY_IMAGE_OPTION = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.black_bg)
            .showImageOnFail(R.drawable.black_bg)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    View mItemView;
    SparseArray<View> mViews;

    public AbsViewHolder(View itemView) {
        super(itemView);

        mItemView = itemView;
        mViews = new SparseArray<View>();
    }

    /**
     * The first call for an id runs findViewById and stores the result, and later calls read the
     * SparseArray. An id that is not found stores null, so it is searched again on every call.
     */
    public View getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mItemView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    public abstract void bindViewData(T t);

    public abstract void bindViewData(T t, Payload payload);

    public void bindViewData(T t, Object o){

    }

    public abstract void onViewDetachedFromWindow(T t);

    public void onViewAttachedToWindow(T t){

    }
}
