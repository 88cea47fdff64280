/*
 * Shows one row for an older product: name, model, uid and a device picture. The picture is set to
 * half opacity once in the constructor, and no bind changes that. Partial binds and detach do
 * nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.OldProductItem;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OldProductHolder extends AbsViewHolder<OldProductItem> {
    private ImageView imDevice;
    private TextView tvName;
    private TextView tvModel;
    private TextView tvUid;

    public OldProductHolder(View v) {
        super(v);
        imDevice = v.findViewById(R.id.im_device);
        tvName = v.findViewById(R.id.tv_name);
        tvModel = v.findViewById(R.id.tv_model);
        tvUid = v.findViewById(R.id.tv_uid);
        imDevice.setAlpha(0.5f);
    }

    @Override
    public void bindViewData(OldProductItem data) {
        tvName.setText(data.getName());
        tvModel.setText(data.getModel());
        tvUid.setText(data.getUid());
        // The image string from the item is passed as the image address. The display options are
        // borrowed from ProductHolder, with the NVR set or the IPC set chosen by the item's NVR
        // flag.
        ImageLoader.getInstance().displayImage(data.getImDevice(), imDevice, data.isNvr() ?
                ProductHolder.DISPLAY_IMAGE_OPTION_NVR : ProductHolder.DISPLAY_IMAGE_OPTION_IPC, null);
    }

    @Override
    public void bindViewData(OldProductItem data, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(OldProductItem data) {

    }
}
