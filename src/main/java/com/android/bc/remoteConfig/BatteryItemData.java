/*
 * Holds the values for one battery row: name, left icon and charging-plugin image resources,
 * description, percent, charging flag and click listener. All are set once in the constructor and
 * match the arguments of BatteryItemLayout.show.
 */
package com.android.bc.remoteConfig;

import android.view.View;

public class BatteryItemData extends BaseAdapterItemData {

    public String itemName;
    public int leftImgRes;
    public String descText;
    public int pluginTypeInChargingRes;
    public int percent;
    public boolean isCharging;
    public View.OnClickListener onClickListener;

    /**
     * Parameter order differs from field order. The fourth argument is the plugin image resource
     * and the fifth is the percent.
     */
    public BatteryItemData(
            String itemName, int leftImgRes, String itemDescText, int pluginTypeRes,int battryPercent,
            boolean isInCharge,
            View.OnClickListener onClickListener) {
        this.percent = battryPercent;
        this.leftImgRes = leftImgRes;
        this.itemName = itemName;
        this.descText = itemDescText;
        this.onClickListener = onClickListener;
        this.pluginTypeInChargingRes = pluginTypeRes;
        this.isCharging = isInCharge;
    }
}
