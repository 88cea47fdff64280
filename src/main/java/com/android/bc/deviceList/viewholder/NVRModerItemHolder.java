/*
 * Shows a product name together with a remote product image whose address is built from that name.
 * A shared set of display options governs loading and caching; partial binds and detach do
 * nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.NVRModelItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class NVRModerItemHolder extends AbsViewHolder<NVRModelItem> {

    private ImageView im;
    private TextView tv;

    /**
     * The same drawable stands in for an empty address, a failed load and a load in progress.
     * Images are cached both in memory and on disk. RGB_565 uses 2 bytes per pixel instead of
     * ARGB_8888's 4, and IN_SAMPLE_POWER_OF_2 decodes the image downscaled by powers of two.
     */
    public static DisplayImageOptions DISPLAY_IMAGE_OPTION = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.nvr_dvr_common_device_pic)
            .showImageOnFail(R.drawable.nvr_dvr_common_device_pic)
            .showImageOnLoading(R.drawable.nvr_dvr_common_device_pic)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public NVRModerItemHolder(View view) {
        super(view);
        im = view.findViewById(R.id.im);
        tv = view.findViewById(R.id.tv);
    }

    @Override
    public void bindViewData(NVRModelItem data) {
        tv.setText(data.getProduct());
        // The product string is substituted for %s in the path, so each product maps to its own
        // image file.
        String url = String.format("https://cdn.vendor.example/wp-content/assets/app/nvr-product-images/%s/light_off.png", data.getProduct());
        ImageLoader.getInstance().displayImage(url, im, DISPLAY_IMAGE_OPTION, null);
    }

    @Override
    public void bindViewData(NVRModelItem data, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(NVRModelItem data) {

    }
}
