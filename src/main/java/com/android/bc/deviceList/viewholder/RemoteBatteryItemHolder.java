/*
 * Shows a battery row in a remote device list: a title, a bottom line and, when detail is
 * requested, a percentage, a gauge and a charging-source icon. Each bind first hides every battery
 * view and stops the charge animation. It then shows only the parts the item's data supports, so a
 * recycled row keeps nothing from an earlier item. Rechargeable cameras get the animated gauge and
 * a percentage text. Other devices get a static dry-battery image, either full or empty.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BatteryView;
import com.android.bc.deviceList.bean.RemoteBatteryItem;

public class RemoteBatteryItemHolder extends RemoteViewHolder<RemoteBatteryItem> {
    private final TextView mLeftTitleTv;
    private final View mBottomLineView;
    private TextView batteryTv;
    private final ImageView batteryStateImage;
    private BatteryView batteryView;
    private final ImageView dryBatteryView;

    public RemoteBatteryItemHolder(View itemView) {
        super(itemView);
        mLeftTitleTv = (TextView)itemView.findViewById(R.id.tv_remote_sub);
        batteryTv = (TextView)itemView.findViewById(R.id.barttery_textview);
        batteryStateImage = (ImageView)itemView.findViewById(R.id.battery_status);
        batteryView = (BatteryView)itemView.findViewById(R.id.battery_view);
        dryBatteryView = (ImageView) itemView.findViewById(R.id.dry_battery_imgView);
        mBottomLineView = itemView.findViewById(R.id.bottom_line_view);

    }

    @Override
    public void bindViewData(final RemoteBatteryItem data) {
        // Reset first. Without it, a recycled row could keep gauge or icon views visible or an
        // animation running.
        batteryStateImage.setVisibility(View.GONE);
        batteryTv.setVisibility(View.GONE);
        batteryView.setVisibility(View.GONE);
        dryBatteryView.setVisibility(View.GONE);
        batteryView.stopChargingAnimation();

        if(mListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemEvent(data.getTag(), false, null);
                }
            });
        }

        mBottomLineView.setBackgroundResource(data.isBottomLineFill() ? R.drawable.shadow_shape : R.drawable.shape_line_remote);

        mLeftTitleTv.setText(data.getTitle());
        // When detail is off, only the title and the line show, since every battery view stays
        // hidden from the reset.
        if(data.isShowDetailInfo()) {
            batteryTv.setVisibility(View.VISIBLE);
            batteryView.setVisibility(View.VISIBLE);
            batteryStateImage.setVisibility(View.VISIBLE);

            // The percent to draw. It is -1 when the item is not a battery device or has no
            // ability data, and then the battery views are hidden below.
            int percentToDraw;
            if(data.isBatteryDevice() && data.isHasAbilityData()) {
                percentToDraw = data.getBatteryPercent();
            } else {
                // no valid battery reading
                percentToDraw = -1;
            }


            if (percentToDraw >= 0) {
                int batteryPluginTypeInChargingRes = 0;
                boolean isCharging = false;
                String desc;


                // Plug-in types 2 and 1 each pick an icon. Any other type leaves the resource at
                // 0, which hides the state icon further down.
                if (data.getIsChargeableCamera()) {
                    isCharging = data.isCharging();
                    // 2: solar panel, 1: power adapter
                    if (data.getBatteryPluginType() == 2) {
                        batteryPluginTypeInChargingRes = R.drawable.go_devicelist_solar_dark;
                    } else if (data.getBatteryPluginType() == 1) {
                        batteryPluginTypeInChargingRes = R.drawable.go_devicelist_adapter_dark;
                    }
                    desc = percentToDraw + "%";
                } else {

                    // Non-chargeable devices: the gauge is replaced by a dry-battery image, empty
                    // when isLowPowerNotCharging holds and full otherwise, with no percent text
                    // and no charging.
                    boolean isLowBattery = data.isLowPowerNotCharging();
                    dryBatteryView.setVisibility(View.VISIBLE);
                    batteryView.setVisibility(View.GONE);
                    dryBatteryView.setImageResource(isLowBattery
                            ? R.drawable.devices_battery_cr123aemtry_gray
                            : R.drawable.devices_battery_cr123afull_gray);
                    desc = "";

                }

                // When isArgus2Device or isArgusProDevice holds, readings of 5 or less are drawn
                // as an empty gauge; for example, 4 becomes 0. The text keeps the real reading
                // because desc was built earlier.
                if (percentToDraw <= 5 && (data.isArgus2Device() || data.isArgusProDevice())) {
                    percentToDraw = 0;
                }
                batteryTv.setText(desc);
                batteryView.setBatteryPercentage(percentToDraw);
                if (batteryPluginTypeInChargingRes == 0) {
                    batteryStateImage.setVisibility(View.GONE);
                } else {
                    batteryStateImage.setVisibility(View.VISIBLE);
                    batteryStateImage.setImageResource(batteryPluginTypeInChargingRes);
                }

                if (isCharging) {
                    batteryView.startChargeAnimation();
                } else {
                    batteryView.stopChargingAnimation();
                }
            } else {
                // With no valid reading, the text, gauge and state icon are hidden again even
                // though detail was asked for.
                batteryTv.setVisibility(View.GONE);
                batteryView.setVisibility(View.GONE);
                batteryStateImage.setVisibility(View.GONE);
            }
        }
    }

}
