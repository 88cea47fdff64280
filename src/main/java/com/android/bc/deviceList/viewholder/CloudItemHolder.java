/*
 * Grid cell for a cloud file. Each bind loads the item's image URL through Universal Image Loader,
 * shows its time, and marks the image selected or not. Both partial-bind overloads, with a Payload
 * or with any Object, simply repeat the full bind.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.CloudSnapImageView;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.CloudFileItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class CloudItemHolder extends AbsViewHolder<CloudFileItem>
{
    /**
     * These options are shared by all cells. The rewind icon stands in for an empty or failed URL.
     * Images are downsampled by powers of two, cached in memory and on disk, and decoded as
     * RGB_565, which uses 2 bytes per pixel and no alpha. A reused view keeps its old bitmap until
     * the new one loads.
     */
    private static DisplayImageOptions DISPLAY_IMAGE_OPTION1 = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.rewind_file_icon)
            .showImageOnFail(R.drawable.rewind_file_icon)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    private CloudSnapImageView mIm;
    private TextView mTv;

    public CloudItemHolder(View view)
    {
        super(view);
        initView();
    }

    private void initView()
    {
        mIm = (CloudSnapImageView) getView(R.id.im_snap);
        mTv = (TextView) getView(R.id.tv_time);
    }

    @Override
    public void bindViewData(CloudFileItem data)
    {
        ImageLoader.getInstance().displayImage(data.getImgUrl(), mIm, DISPLAY_IMAGE_OPTION1, null);
        mTv.setText(data.getTime());
        mIm.setSelected(data.isSelected());
    }

    @Override
    public void bindViewData(CloudFileItem data, Payload payload)
    {
        bindViewData(data);
    }

    @Override
    public void onViewDetachedFromWindow(CloudFileItem data)
    {

    }

    @Override
    public void bindViewData(CloudFileItem data, Object payload)
    {
        bindViewData(data);
    }
}
