/*
 * Binds an AddDeviceItem1 to a row in which the whole item view is enabled or disabled by add
 * status, in place of a button listener. The switch in setAddButton only styles the add label for
 * enable, progress, added and upgrade. The lines after it derive the dot colour, label gravity,
 * spinner, label, error icon and mask visibility from the status. Those are therefore reset on
 * every bind, whichever case ran. An error container holding the error text is shown when the item
 * has error text.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.AddDeviceItem1;
import com.android.bc.util.Utility;

public class AddDeviceHolder1Base extends AbsViewHolder<AddDeviceItem1> {
    private ImageView mIconAddDevice;
    private TextView mTvName;
    private TextView mTvError;
    private TextView mTvAdd;
    private ImageView mImProgress;
    private View mMask;
    private View mVDot;
    private View mLlError;
    private View mImError;

    public AddDeviceHolder1Base(View itemView) {
        super(itemView);
        findViews(itemView);
    }

    @Override
    public void bindViewData(AddDeviceItem1 addDeviceItem) {
        setAddButton(addDeviceItem);

        mTvName.setText(addDeviceItem.getName());

        boolean error = !TextUtils.isEmpty(addDeviceItem.getError());
        // The whole error container is shown or hidden, not only the text view.
        mLlError.setVisibility(error?View.VISIBLE:View.GONE);
        if (error){
            mTvError.setText(addDeviceItem.getError());
        }
    }

    private void setAddButton(AddDeviceItem1 addDeviceItem) {
        // There is no disable case: a disabled row hides the label below and shows the error icon
        // instead.
        switch (addDeviceItem.getAddStatus()){
            case AddDeviceItem1.ADD_STATUS_ENABLE:
                mTvAdd.setBackgroundResource(R.drawable.home_pir_div);
                mTvAdd.setTextColor(Utility.getResColor(R.color.white));
                mTvAdd.setText(R.string.add_device_page_add_by_ip);
                mTvAdd.setText(Utility.getResString(R.string.common_add));
                break;
            case AddDeviceItem1.ADD_STATUS_PROGRESS:
                mTvAdd.setBackgroundResource(R.drawable.home_pir_div);
                mTvAdd.setText("");
                // The spinner's visibility is set after the switch, from the same status.
                RotateAnimation animation = Utility.getRotateProgressAnimation();
                mImProgress.startAnimation(animation);
                break;
            case AddDeviceItem1.ADD_STATUS_ADDED:
                mTvAdd.setBackgroundColor(Color.parseColor("#00000000"));
                mTvAdd.setTextColor(Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333);
                mTvAdd.setText(Utility.getResString(R.string.common_added));
                break;
            case AddDeviceItem1.ADD_STATUS_UPGADE:
                mTvAdd.setBackgroundColor(Color.parseColor("#00000000"));
                mTvAdd.setTextColor(Utility.getResColor(R.color.common_blue_text));
                mTvAdd.setText(R.string.common_view_upgrade_button);
                break;
        }


        // The dot is yellow for a disabled item and red for every other status.
        mVDot.setBackgroundResource(addDeviceItem.getAddStatus()== AddDeviceItem1.ADD_STATUS_DISABLE ? R.drawable.yellow_circle_small : R.drawable.red_circle_small);
        // Only the enable state centres the label; all others align it right.
        mTvAdd.setGravity(addDeviceItem.getAddStatus()== AddDeviceItem1.ADD_STATUS_ENABLE ? Gravity.CENTER : Gravity.RIGHT);
        mImProgress.setVisibility(addDeviceItem.getAddStatus() == AddDeviceItem1.ADD_STATUS_PROGRESS?View.VISIBLE:View.GONE);
        // For a disabled item the label is hidden while the error icon and mask are shown.
        mTvAdd.setVisibility(addDeviceItem.getAddStatus() == AddDeviceItem1.ADD_STATUS_DISABLE?View.GONE:View.VISIBLE);
        mImError.setVisibility(addDeviceItem.getAddStatus() == AddDeviceItem1.ADD_STATUS_DISABLE?View.VISIBLE:View.GONE);
        boolean actionEnable = addDeviceItem.getAddStatus() == AddDeviceItem1.ADD_STATUS_ENABLE
                || addDeviceItem.getAddStatus() == AddDeviceItem1.ADD_STATUS_UPGADE;
        mMask.setVisibility(AddDeviceItem1.ADD_STATUS_DISABLE == addDeviceItem.getAddStatus()?View.VISIBLE:View.GONE);
        // Enable and upgrade leave the item view enabled, and every other status disables it. No
        // click listener is set in this class.
        mItemView.setEnabled(actionEnable);
    }

    private void findViews(View itemView) {
        mVDot = itemView.findViewById(R.id.v_dot);
        mLlError = itemView.findViewById(R.id.ll_error);
        mIconAddDevice = ((ImageView) itemView.findViewById(R.id.icon_add_device));
        mTvName = ((TextView) itemView.findViewById(R.id.tv_name));
        mTvError = ((TextView) itemView.findViewById(R.id.tv_error));
        mTvAdd= ((TextView) itemView.findViewById(R.id.tv_add));
        mImError = itemView.findViewById(R.id.im_error);
        mImProgress = ((ImageView) itemView.findViewById(R.id.im_progress));
        mMask = itemView.findViewById(R.id.mask);
        mMask.setBackgroundColor(Utility.getIsNightMode() ? 0x08800000 : 0x88FFFFFF);
    }

    @Override
    public void bindViewData(AddDeviceItem1 addDeviceItem, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(AddDeviceItem1 addDeviceItem) {

    }
}
