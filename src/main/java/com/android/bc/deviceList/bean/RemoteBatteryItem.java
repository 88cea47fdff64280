/*
 * Snapshots a device's battery state for one row drawn with the remote_battery_item layout and a
 * RemoteBatteryItemHolder. One constructor reads the values from a Device and Channel at creation
 * time, so later changes on those objects do not reach the item; the other takes every value
 * directly and always enables detail display. Apart from bottomLineFill, every field is fixed once
 * constructed and exposed only through getters.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.deviceList.viewholder.RemoteBatteryItemHolder;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;

public class RemoteBatteryItem implements Viewable {

    /**
     * When false, the battery fields keep their defaults: false for the flags and 0 for
     * batteryPercent and batteryPluginType.
     */
    private boolean isShowDetailInfo;
    private boolean isGoDevice;
    private boolean isGoPtDevice;
    private boolean isBatteryDevice;
    private boolean isHasAbilityData;
    private int batteryPercent;
    private boolean isChargeableCamera;
    private boolean isCharging;
    private int batteryPluginType;
    private boolean isLowPowerNotCharging;
    private boolean isArgus2Device;
    private boolean isArgusProDevice;

    /**
     * The true default never survives, since both constructors assign the argument.
     */
    private boolean bottomLineFill = true;
    private String tag;
    private String title;

    public RemoteBatteryItem(boolean isBottomLineFill, String tag, String title, Device device,
                             Channel channel) {
        this.bottomLineFill = isBottomLineFill;
        this.tag = tag;
        this.title = title;
        // A missing device or channel still yields a usable row with tag, title and line style,
        // but with detail display off.
        if (device == null || channel == null) {
            isShowDetailInfo = false;
            return;
        }

        isShowDetailInfo = true;
        // The four type flags all compare the same getSongP2PType result against different enum
        // values, so at most one of them is true, and a device of any other type leaves all four
        // false.
        isGoDevice = device.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO;
        isGoPtDevice = device.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO_PT;
        isBatteryDevice = device.isBatteryDevice();
        isHasAbilityData = device.isHasAbilityData();
        // Percentage, charging and plug-in values come from the channel, while the type, battery
        // and ability flags come from the device.
        batteryPercent = channel.getBatteryPercent();
        isChargeableCamera = channel.getIsChargeableCamera();
        isCharging = channel.mIsCharging;
        batteryPluginType = channel.getBatteryPluginType();
        isLowPowerNotCharging = channel.isLowPowerNotCharging();
        isArgus2Device = device.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_ARGUS_2;
        isArgusProDevice = device.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_ARGUS_PRO;
    }

    public RemoteBatteryItem(boolean isBottomLineFill, String tag, String title,
                             boolean isGoDevice, boolean isGoPtDevice, boolean isBatteryDevice,
                             boolean isHasAbilityData, int batteryPercent, boolean isChargeableCamera,
                             boolean isCharging, int batteryPluginType, boolean isLowPowerNotCharging,
                             boolean isArgus2Device, boolean isArgusProDevice) {
        // Unlike the first constructor, this one never turns detail display off.
        isShowDetailInfo = true;
        this.bottomLineFill = isBottomLineFill;
        this.tag = tag;
        this.title = title;
        this.isGoDevice = isGoDevice;
        this.isGoPtDevice = isGoPtDevice;
        this.isBatteryDevice = isBatteryDevice;
        this.isHasAbilityData = isHasAbilityData;
        this.batteryPercent = batteryPercent;
        this.isChargeableCamera = isChargeableCamera;
        this.isCharging = isCharging;
        this.batteryPluginType = batteryPluginType;
        this.isLowPowerNotCharging = isLowPowerNotCharging;
        this.isArgus2Device = isArgus2Device;
        this.isArgusProDevice = isArgusProDevice;
    }

    @Override
    public int layoutID() {
        return R.layout.remote_battery_item;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        // Null for any other layout id, letting the adapter try other item types.
        return layoutID == layoutID() ? new RemoteBatteryItemHolder(view) : null;
    }

    public boolean isShowDetailInfo() {
        return isShowDetailInfo;
    }

    public boolean isGoDevice() {
        return isGoDevice;
    }

    public boolean isGoPtDevice() {
        return isGoPtDevice;
    }

    public boolean isBatteryDevice() {
        return isBatteryDevice;
    }

    public boolean isHasAbilityData() {
        return isHasAbilityData;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public boolean getIsChargeableCamera() {
        return isChargeableCamera;
    }

    public boolean isCharging() {
        return isCharging;
    }

    public int getBatteryPluginType() {
        return batteryPluginType;
    }

    public boolean isLowPowerNotCharging() {
        return isLowPowerNotCharging;
    }

    public boolean isArgus2Device() {
        return isArgus2Device;
    }

    public boolean isArgusProDevice() {
        return isArgusProDevice;
    }

    public String getTag() {
        return tag;
    }

    public boolean isBottomLineFill() {
        return bottomLineFill;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The only setter, so the bottom line style is the one value that can change after
     * construction.
     */
    public void setBottomLineFill(boolean fill) {
        bottomLineFill = fill;
    }
}
