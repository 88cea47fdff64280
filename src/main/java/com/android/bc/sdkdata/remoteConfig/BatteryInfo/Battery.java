/*
 * Plain holder for one battery reading: low value, level percentage, exception flag, plug-in type
 * and charge status, each stored as an int. Matching constants are declared alongside for the
 * state, plug-in and charge codes.
 */
package com.android.bc.sdkdata.remoteConfig.BatteryInfo;

public class Battery {
    public static final int UNPLUG = 0;
    public static final int ADAPTER_PLUGIN = 1;
    public static final int SOLAR_PLUGIN = 2;
    /**
     * Marks a device that reports no plug-in type. It sits outside the 0 to 2 range used by the
     * other plug-in constants.
     */
    public static final int DEFAULT_NOT_SUPPORT_PLUGIN = -1;

    public static final int BATTERY_NORMAL_STATE = 0;
    public static final int BATTERY_EXCEPTION_STATE = 1;

    public static final int NOT_CHARGE = 0;
    public static final int CHARGING = 1;
    public static final int CHARGE_FULL = 2;

    private int low;
    /**
     * 电量百分比数值
     */
    private int percent;
    /**
     * 是否异常，1 为异常
     */
    private int state;
    /**
     * 插线类型，0 为未插，1 为适配器，2 为太阳能
     */
    private int pluginType;
    /**
     * 充电状态，0 为未充电，1 为充电中，2 为已充满
     */
    private int chargeStatus;

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * Setters do no range checks, so a percent or a code outside the declared constants is stored
     * and returned unchanged.
     */
    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPluginType() {
        return pluginType;
    }

    public void setPluginType(int pluginType) {
        this.pluginType = pluginType;
    }

    public int getChargeStatus() {
        return chargeStatus;
    }

    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }
}
