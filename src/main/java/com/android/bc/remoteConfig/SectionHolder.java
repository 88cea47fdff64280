/*
 * Binds one sensitivity-period row: its time range or an "other periods" label, the sensitivity
 * text converted from the device value, and a dimmed or normal color chosen by enabled state and
 * night mode.
 */
package com.android.bc.remoteConfig;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.util.Utility;

import java.util.Locale;

class SectionHolder extends AbsViewHolder<SectionItem> {
    private TextView tvTime;
    private TextView tvValue;

    public SectionHolder(View itemView) {
        super(itemView);
        tvTime = itemView.findViewById(R.id.tv_time);
        tvValue = itemView.findViewById(R.id.tv_value);
    }

    @Override
    public void bindViewData(SectionItem data) {
        // A negative start hour marks the catch-all row, which shows a fixed label instead of a
        // time range.
        if(data.getStartHour()<0){
            //Other periods
            tvTime.setText(R.string.device_pir_settings_sensitivity_settings_page_add_sensitivity_frame_other_periods);
        }else{
            String time = String.format(Locale.US,"%02d:%02d-%02d:%02d", data.getStartHour(), data.getStartMin(), data.getEndHour(), data.getEndMin());
            tvTime.setText(time);
        }

        tvValue.setText(getStringByValue(data.getSensitivity()));

        //Set the enable color.
        if(!data.isEnable()){
            // Disabled rows take the dimmer color of each night/day pair.
            tvValue.setTextColor(Utility.getIsNightMode() ? 0xFF424242 : 0xFF7F7F7F);
        }else{
            tvValue.setTextColor(Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333);
        }
    }

    @Override
    public void bindViewData(SectionItem data, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(SectionItem data) {

    }

    //On the UI, PIR sensitivity values are reverse-processed
    public static String getStringByValue(int sen){
        // The device value runs opposite to the shown one, so it is converted by 51 - sen. A
        // device value of 10 shows 41, which is above 34 and so high; 17 to 34 is mid. The result
        // is the level, the title and the number in brackets.
        String str;
        int sensitivity = 51 - sen;
        if(sensitivity<17){
            str = Utility.getResString(R.string.alarm_settings_page_sensitivity_low);
        }else if(sensitivity>34){
            str = Utility.getResString(R.string.alarm_settings_page_sensitivity_high);
        }else{
            str = Utility.getResString(R.string.alarm_settings_page_sensitivity_mid);
        }
        return str+" "+Utility.getResString(R.string.motion_sensitivity_page_titile)+"("+sensitivity+")";
    }
}
