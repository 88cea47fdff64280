/*
 * Binds an AddDeviceItem to a selectable device row. The item's background status (normal,
 * success, selected, selected loading) sets the row background, the check icon and the update
 * label. Its bind status sets the icon, the text colours and the bind-status line. Views are found
 * once in the constructor and reused by every bind. Because a recycled holder keeps earlier
 * visibility and images, each bind first clears the animation and sets defaults, then the two
 * switches override them.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.AddDeviceItem;
import com.android.bc.util.Utility;

public class AddDeviceHolder extends AbsViewHolder<AddDeviceItem> {
    private final View mContainer;
    private TextView mTvDeviceName;
    private TextView mTvBindStatus;
    private TextView mTvUpdate;
    private ImageView mImCheck;
    private ImageView mImIcon;
    private TextView mTVChosen;
    private View mImCheked;

    public AddDeviceHolder(View itemView) {
        super(itemView);
        mContainer = itemView;
        findViews(itemView);
    }

    private void findViews(View itemView) {
        mTvDeviceName = (TextView) itemView.findViewById(R.id.tv_device_name);
        mTvBindStatus = (TextView) itemView.findViewById(R.id.tv_bind_status);
        mImCheck = (ImageView) itemView.findViewById(R.id.im_check);
        mTvUpdate = (TextView) itemView.findViewById(R.id.tv_update);
        mImIcon = ((ImageView) itemView.findViewById(R.id.icon_add_device));
        mTVChosen = (TextView) itemView.findViewById(R.id.tv_chosen);
        mImCheked = itemView.findViewById(R.id.im_checked);
    }

    @Override
    public void bindViewData(AddDeviceItem addDeviceItem) {
        mTvDeviceName.setText(addDeviceItem.getDeviceName());
        // Stops a rotation left by an earlier bind in the selected-loading state, which starts it
        // on mImCheck.
        mImCheck.clearAnimation();

        // The checked mark stays hidden unless the status is success; the success case below turns
        // it on.
        if (addDeviceItem.getBgStatus()!=AddDeviceItem.BG_STATUS_SUCCESS) {
            mImCheked.setVisibility(View.GONE);
        }

        // Default icon and text colours for rows that are not bound: 0xFFE1E1E1 in night mode,
        // otherwise 0xFF333333. The bound case under the normal background swaps in the error icon
        // and a colour resource.
        if (addDeviceItem.getBindStatus() != AddDeviceItem.BIND_STATUS_BINDED) {
            mImIcon.setImageResource(R.drawable.cloud_adddevice_deviceicon);
            mTvBindStatus.setTextColor(Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333);
            mTvDeviceName.setTextColor(Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333);
        }

        switch (addDeviceItem.getBgStatus()) {
            case AddDeviceItem.BG_STATUS_NORMAL:
                mContainer.setBackgroundResource(R.drawable.cloud_adddevice_cell);
                // Normal background: upgrade shows the update label in place of the check, bound
                // shows the linked icon, and any other bind status shows an empty checkbox.
                if (addDeviceItem.getBindStatus() == AddDeviceItem.BIND_STATUS_UPGRADE) {
                    mTvUpdate.setVisibility(View.VISIBLE);
                    mImCheck.setVisibility(View.GONE);

                } else if (addDeviceItem.getBindStatus() == AddDeviceItem.BIND_STATUS_BINDED) {
                    mTvUpdate.setVisibility(View.GONE);
                    mImCheck.setVisibility(View.VISIBLE);
                    mImCheck.setImageResource(R.drawable.cloud_adddevice_linked);

                    mImIcon.setImageResource(R.drawable.cloud_adddevice_deviceicon_error);
                    mTvBindStatus.setTextColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
                    mTvDeviceName.setTextColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
                } else {
                    mTvUpdate.setVisibility(View.GONE);
                    mImCheck.setVisibility(View.VISIBLE);
                    mImCheck.setImageResource(R.drawable.common_unselected);
                }
                break;
            case AddDeviceItem.BG_STATUS_SUCCESS:
                mContainer.setBackgroundResource(R.drawable.cloud_adddevice_cell);
                mTvUpdate.setVisibility(View.GONE);
                mImCheck.setVisibility(View.GONE);
                mImCheked.setVisibility(View.VISIBLE);
                // The bind-status switch that follows runs afterwards, so for fail, upgrade or
                // bound it makes this text visible again.
                mTvBindStatus.setVisibility(View.GONE);
                break;
            case AddDeviceItem.BG_STATUS_SELECTED:
                mContainer.setBackgroundResource(R.drawable.cloud_adddevice_cell_click);
                mTvUpdate.setVisibility(View.GONE);
                mImCheck.setVisibility(View.VISIBLE);
                mImCheck.setImageResource(R.drawable.select_video_sel);
                break;
            case AddDeviceItem.BG_STATUS_SELECTED_LOADING:
                mContainer.setBackgroundResource(R.drawable.cloud_adddevice_cell_click);
                mTvUpdate.setVisibility(View.GONE);
                mImCheck.setVisibility(View.VISIBLE);
                mImCheck.setImageResource(R.drawable.progress_black);
                // The shared rotate animation keeps spinning until the next bind clears it.
                mImCheck.startAnimation(Utility.getRotateProgressAnimation());
                break;
        }

        // Bind status values outside these four cases leave the status line's visibility and text
        // as the previous bind left them.
        switch (addDeviceItem.getBindStatus()) {
            case AddDeviceItem.BIND_STATUS_NONE:
                mTvBindStatus.setVisibility(View.GONE);
                break;
            case AddDeviceItem.BIND_STATUS_FAIL:
                mTvBindStatus.setVisibility(View.VISIBLE);
                mTvBindStatus.setText(Utility.getResString(R.string.cloud_store_settings_page_bind_failed));
                break;
            case AddDeviceItem.BIND_STATUS_UPGRADE:
                mTvBindStatus.setVisibility(View.VISIBLE);
                mTvBindStatus.setText(Utility.getResString(R.string.common_view_upgrade_button));
                break;
            case AddDeviceItem.BIND_STATUS_BINDED:
                mTvBindStatus.setVisibility(View.VISIBLE);
                mTvBindStatus.setText(Utility.getResString(R.string.cloud_store_settings_page_current_bind_account));
                break;
        }

        // The chosen text is set on every bind, whatever the statuses are.
        mTVChosen.setText(addDeviceItem.getChosenText());
    }

    /**
     * Payload updates leave the row unchanged.
     */
    @Override
    public void bindViewData(AddDeviceItem addDeviceItem, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(AddDeviceItem addDeviceItem) {

    }
}
