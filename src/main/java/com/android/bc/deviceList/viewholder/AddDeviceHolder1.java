/*
 * Binds an AddDeviceItem1 to a row with a name, an optional error line and an add button whose
 * look and clickability follow the item's add status. setAddButton maps each status (enable,
 * progress, disable, added, upgrade) to a background, text colour, label and progress spinner. It
 * then decides whether the button gets the item's listener and tag. A translucent mask covers the
 * row only when adding is disabled.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.AddDeviceItem1;
import com.android.bc.util.Utility;

public class AddDeviceHolder1 extends AbsViewHolder<AddDeviceItem1> {
    private ImageView mIconAddDevice;
    private TextView mTvName;
    private TextView mTvError;
    private TextView mTvAdd;
    private ImageView mImProgress;
    private View mMask;

    public AddDeviceHolder1(View itemView) {
        super(itemView);
        findViews(itemView);
    }

    @Override
    public void bindViewData(AddDeviceItem1 addDeviceItem) {
        setAddButton(addDeviceItem);

        mTvName.setText(addDeviceItem.getName());

        // TextUtils.isEmpty counts null as empty, so a null error hides the line the same way ""
        // does.
        boolean error = !TextUtils.isEmpty(addDeviceItem.getError());
        mTvError.setVisibility(error?View.VISIBLE:View.GONE);
        if (error){
            mTvError.setText(addDeviceItem.getError());
        }
    }

    private void setAddButton(AddDeviceItem1 addDeviceItem) {
        switch (addDeviceItem.getAddStatus()){
            case AddDeviceItem1.ADD_STATUS_ENABLE:
                mTvAdd.setBackgroundResource(R.drawable.home_pir_div);
                mTvAdd.setTextColor(Utility.getResColor(R.color.white));
                mTvAdd.setText(R.string.add_device_page_add_by_ip);
                mTvAdd.setText(Utility.getResString(R.string.common_add));
                mImProgress.setVisibility(View.GONE);
                break;
            case AddDeviceItem1.ADD_STATUS_PROGRESS:
                mTvAdd.setBackgroundResource(R.drawable.home_pir_div);
                // While in progress the label is cleared and the spinner shown and rotated. The
                // text colour stays whatever the previous bind set.
                mTvAdd.setText("");
                mImProgress.setVisibility(View.VISIBLE);
                RotateAnimation animation = Utility.getRotateProgressAnimation();
                mImProgress.startAnimation(animation);
                break;
            case AddDeviceItem1.ADD_STATUS_DISABLE:
                mTvAdd.setBackgroundResource(R.drawable.home_pir_boder);
                mTvAdd.setTextColor(Utility.getResColor(R.color.preset_number_bg_color));
                mTvAdd.setText(Utility.getResString(R.string.common_add));
                mImProgress.setVisibility(View.GONE);
                break;
            case AddDeviceItem1.ADD_STATUS_ADDED:
                // "#00000000" has zero alpha, so the added and upgrade states show plain text with
                // no button background.
                mTvAdd.setBackgroundColor(Color.parseColor("#00000000"));
                mTvAdd.setTextColor(Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333);
                mTvAdd.setText(Utility.getResString(R.string.common_added));
                mImProgress.setVisibility(View.GONE);
                break;
            case AddDeviceItem1.ADD_STATUS_UPGADE:
                mTvAdd.setBackgroundColor(Color.parseColor("#00000000"));
                mTvAdd.setTextColor(Utility.getResColor(R.color.common_blue_text));
                mTvAdd.setText(R.string.common_view_upgrade_button);
                mImProgress.setVisibility(View.GONE);
                break;
        }

        // The mask shows only for the disabled status and is hidden for every other.
        mMask.setVisibility(AddDeviceItem1.ADD_STATUS_DISABLE == addDeviceItem.getAddStatus()?View.VISIBLE:View.GONE);
        // Only enable and upgrade are actionable. Other statuses set the listener and tag to null,
        // so a recycled row cannot fire a listener or carry an item from its previous bind.
        boolean actionEnable = addDeviceItem.getAddStatus() == AddDeviceItem1.ADD_STATUS_ENABLE
                || addDeviceItem.getAddStatus() == AddDeviceItem1.ADD_STATUS_UPGADE;
        mTvAdd.setOnClickListener(actionEnable?addDeviceItem.getLisenter():null);
        mTvAdd.setTag(actionEnable?addDeviceItem:null);
    }

    private void findViews(View itemView) {
        mIconAddDevice = ((ImageView) itemView.findViewById(R.id.icon_add_device));
        mTvName = ((TextView) itemView.findViewById(R.id.tv_name));
        mTvError = ((TextView) itemView.findViewById(R.id.tv_error));
        mTvAdd= ((TextView) itemView.findViewById(R.id.tv_add));
        mImProgress = ((ImageView) itemView.findViewById(R.id.im_progress));
        mMask = itemView.findViewById(R.id.mask);
        // The mask colour is chosen once, when the holder is created, from the night-mode flag:
        // 0x08800000 at night, otherwise 0x88FFFFFF (white at alpha 0x88, about 53%).
        mMask.setBackgroundColor(Utility.getIsNightMode() ? 0x08800000 : 0x88FFFFFF);
    }

    @Override
    public void bindViewData(AddDeviceItem1 addDeviceItem, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(AddDeviceItem1 addDeviceItem) {

    }
}
