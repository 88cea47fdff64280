/*
 * Binds the add-camera cell: the item's click listener goes on the add_camera view and its label
 * on add_camera_text. Payload binding falls back to a full bind, and detach and endAnimation do
 * nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.AddCameraItem;

public class AddCameraHolder extends AbsViewHolder<AddCameraItem> implements AnimateHolder {

    public AddCameraHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViewData(AddCameraItem addCameraItem) {
        View addDevice = getView(R.id.add_camera);
        addDevice.setOnClickListener(addCameraItem.getListener());
        TextView addCameraText = (TextView) getView(R.id.add_camera_text);
        addCameraText.setText(addCameraItem.addCameraText);
    }

    @Override
    public void bindViewData(AddCameraItem addCameraItem, Payload payload) {
        // The payload is ignored and the whole cell is rebound.
        bindViewData(addCameraItem);
    }

    @Override
    public void onViewDetachedFromWindow(AddCameraItem addCameraItem) {

    }

    @Override
    public void endAnimation() {

    }
}
