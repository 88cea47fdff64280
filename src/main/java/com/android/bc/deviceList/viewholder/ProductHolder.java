/*
 * Shows one product row in a selectable device list and lets the user pick a model for NVR
 * entries. bindViewData stores the item in a field, fills the name, model, UID and selection, and
 * loads the device image with NVR or IPC options. onClick reads that stored item, so clicks act on
 * the last bound item. A row click toggles selection, except for an NVR that lacks a model but has
 * a product list, which opens NVRModelDialog instead; the dialog callback writes the chosen model
 * and id back and updates the row in place.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.NVRModelDialog;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.ProductItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ProductHolder extends AbsViewHolder<ProductItem> implements View.OnClickListener {

    /**
     * NVR images show a common device picture for empty or failed URIs and a loading picture in
     * the meantime. They are cached in memory and on disk, decoded at power-of-two sample sizes
     * and stored as RGB_565 at two bytes per pixel.
     */
    public static DisplayImageOptions DISPLAY_IMAGE_OPTION_NVR = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.nvr_dvr_common_device_pic)
            .showImageOnFail(R.drawable.nvr_dvr_common_device_pic)
            .showImageOnLoading(R.drawable.nvr_loading_img)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * IPC images use one drawable for the empty, failed and loading states; the other settings
     * match the NVR options.
     */
    public static DisplayImageOptions DISPLAY_IMAGE_OPTION_IPC = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ipc_loading_img)
            .showImageOnFail(R.drawable.ipc_loading_img)
            .showImageOnLoading(R.drawable.ipc_loading_img)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private ImageView imDevice;
    private TextView tvName;
    private TextView tvInOtherOrder;
    private TextView tvModel;
    private TextView tvUid;
    private ImageView imSelect;
    private final View imSubModel;

    /**
     * Holds the last bound item; onClick and the dialog callback read and change it, so selection
     * changes persist in the item and not only in the views.
     */
    private ProductItem data;

    public ProductHolder(View v) {
        super(v);
        imDevice = v.findViewById(R.id.im_device);
        tvName = v.findViewById(R.id.tv_name);
        tvInOtherOrder = v.findViewById(R.id.tv_in_other_order);
        tvModel = v.findViewById(R.id.tv_model);
        tvUid = v.findViewById(R.id.tv_uid);
        imSelect = v.findViewById(R.id.im_select);
        imSubModel = v.findViewById(R.id.im_sub_model);
        // All three click sources share this listener, and onClick tells them apart by identity or
        // id.
        imSubModel.setOnClickListener(this);
        tvModel.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindViewData(ProductItem data) {
        this.data = data;
        tvName.setText(data.getName());
        tvInOtherOrder.setVisibility(data.isInOtherOrder() ? View.VISIBLE : View.GONE);
        // There are three cases: NVR with a model shows it; non-NVR shows its model;
        // NVR without a model hides the label.
        if(data.getNVR() && !TextUtils.isEmpty(data.getNVRModel())){
            tvModel.setVisibility(View.VISIBLE);
            tvModel.setText(data.getNVRModel());
        }else if(!data.getNVR()){
            tvModel.setVisibility(View.VISIBLE);
            tvModel.setText(data.getModel());
        }else{
            tvModel.setVisibility(View.GONE);
        }
        tvUid.setText(data.getUid());
        imSelect.setSelected(data.isSelect());
        // The sub-model icon appears only for an NVR that has both a product list and a chosen
        // model; clicking it reopens the model dialog.
        imSubModel.setVisibility(data.getNVR() && data.getProducts() != null
                && !TextUtils.isEmpty(data.getNVRModel()) ? View.VISIBLE : View.GONE);
        // NVR items use the NVR options, so a failed or empty image address falls back to the
        // common device picture; others use the IPC options.
        ImageLoader.getInstance().displayImage(data.getImDevice(), imDevice,
                data.getNVR() ? DISPLAY_IMAGE_OPTION_NVR : DISPLAY_IMAGE_OPTION_IPC, null);
    }

    @Override
    public void bindViewData(ProductItem data, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(ProductItem data) {

    }

    @Override
    public void onClick(View v) {
        if(v == itemView){
            // An NVR with products but no chosen model opens the dialog instead of toggling.
            // Otherwise the select view's state is flipped and copied into the item.
            if(data.getNVR() && TextUtils.isEmpty(data.getNVRModel()) && data.getProducts() != null){
                goToSelectNvrModelPage(v);
            }else{
                imSelect.setSelected(!imSelect.isSelected());
                data.setSelect(imSelect.isSelected());
            }
        }else if(v == imSubModel){
            goToSelectNvrModelPage(v);
        }else if(v.getId() == R.id.tv_model && imSubModel.getVisibility() == View.VISIBLE){
            goToSelectNvrModelPage(v);
        }
    }

    private void goToSelectNvrModelPage(final View v) {
        new NVRModelDialog(v.getContext(), data.getProducts(), new NVRModelDialog.Callback() {
            @Override
            public void onNvrModelSelected(String product, String id) {
                // Choosing a model also selects the item; an empty product name hides both the
                // model label and the sub-model icon.
                data.setNVRModel(product);
                data.setID(id);
                data.setSelect(true);
                imSubModel.setVisibility(!TextUtils.isEmpty(product) ? View.VISIBLE : View.GONE);
                tvModel.setVisibility(!TextUtils.isEmpty(product) ? View.VISIBLE : View.GONE);
                imSelect.setSelected(data.isSelect());
                tvModel.setText(product);
                // Builds the image address by inserting the product name into a fixed remote path
                // template, then loads it with the NVR options.
                final String uri = String.format("https://cdn.vendor.example/wp-content/assets/app/nvr-product-images/%s/light_off.png", product);
                ImageLoader.getInstance().displayImage(uri, imDevice, DISPLAY_IMAGE_OPTION_NVR, null);
            }
        }).show();
    }
}
