package com.android.bc.deviceList.bean;

import android.text.TextUtils;
import android.view.View;

import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.IpcItemHolder;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Model for one device row in the device list, drawn with recycle_item_ipc. Most fields are public
 * and set directly by callers after construction.
 */
public class IPCItem implements Viewable {
    public String snapImagePath;
    public int isLoginSuccess;
    public String connectStatus;
    public String title;
    public int batteryStatus;
    public boolean isAccount;
    public boolean isCloud;
    public int pirStatus;

    /**
     * Battery percentage, network type and signal strength are final, so they can only be set
     * through the constructor. A new item is needed to change them.
     */
    public final int batteryPercentage;
    public boolean isChargeableBattery;
    public boolean isBatteryLowPower;
    public final int networkType;
    public final int signalStrength;

    public boolean isBase;
    public boolean isSmartHome;
    public boolean needMarkExist;

    public IPCItem(String snapImagePath, int isLoginSuccess, int batteryStatus, int batteryPercentage, boolean isChargeableBattery,
                   boolean isBatteryLowPower, String title, String connectStatus, int pirStatus,
                   int networkType, int signalStrength) {
        this.snapImagePath = snapImagePath;
        this.isLoginSuccess = isLoginSuccess;
        this.batteryStatus = batteryStatus;
        this.title = title;
        this.connectStatus = connectStatus;
        this.pirStatus = pirStatus;

        this.batteryPercentage = batteryPercentage;
        this.isChargeableBattery = isChargeableBattery;
        this.isBatteryLowPower = isBatteryLowPower;
        this.networkType = networkType;
        this.signalStrength = signalStrength;
    }

    /**
     * ViewType of this item
     */
    @Override
    public int layoutID() {
        return R.layout.recycle_item_ipc;
    }

    /**
     * Create or obtain a relative ViewHolder for RecyclerView
     *
     * @param layoutID
     * @param view
     */
    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        // Returns null when the requested layout is not this item's, so the caller can try another
        // item type.
        return layoutID() == layoutID ? new IpcItemHolder(view) : null;
    }

    /**
     * Builds a placeholder row for a device that has no live data yet. Snapshot is null and the
     * login flag is 0. Battery and PIR status are 0 (the HIDE constants). Battery percentage,
     * network type and signal are -1, and the state is the closed-state string. An empty or null
     * device name falls back to the default device name.
     */
    public static IPCItem getDefaultInstance(Device device) {
        IPCItem ipcItem = new IPCItem(null, 0, BATTERY_DISPLAY_HIDE, -1, false, false,
                TextUtils.isEmpty(device.getDeviceName()) ? Device.getDefaultDeviceName() : device.getDeviceName(),
                BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED.getStateString(), PIR_DISPLAY_HIDE, -1, -1);
        // A null bound list counts as "not bound".
        List<String> boundDeviceList = BindDeviceListManager.getCloudBoundDeviceList();
        // isAccount is true only when cloud is enabled, the bound list exists and it contains this
        // device's UID.
        if (AccountManager.getInstance().isCloudEnabled() && boundDeviceList != null && boundDeviceList.contains(device.getDeviceUid())) {
            ipcItem.isAccount = true;
        } else {
            ipcItem.isAccount = false;
        }

        return ipcItem;
    }

    public interface ItemClickListener {
        void onEitClick(View v);

        void onPirClick(View v);

        void onSettingButtonClick(View v);

        void onPlayButtonClick(View v);
    }

    /**
     * Null until a caller assigns it.
     */
    public ItemClickListener listener;

    /**
     * SOURCE retention drops this annotation at compile time. It only groups the BATTERY_DISPLAY_*
     * values for readers and tools.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BatteryDisplay {
    }

    /**
     * Constants for display the value of {@link #batteryStatus}, indicate that display nothing
     */
    public static final int BATTERY_DISPLAY_HIDE = 0;
    /**
     * Constants for display the value of {@link #batteryStatus}, indicate that display a battery-icon image
     */
    public static final int BATTERY_DISPLAY_SOLAR_IDLE = 4;
    /**
     * Constants for display the value of {@link #batteryStatus}, indicate that display a battery-idle image
     */
    public static final int BATTERY_DISPLAY_ADAPTER_IDLE = 3;
    /**
     * Constants for display the value of {@link #batteryStatus}, indicate that display a battery-icon image
     */
    public static final int BATTERY_DISPLAY_SOLAR_CHARGING = 6;
    /**
     * Constants for display the value of {@link #batteryStatus}, indicate that display a battery-charging image
     */
    public static final int BATTERY_DISPLAY_ADAPTER_CHARGING = 5;

    /**
     * SOURCE retention as well. It groups the PIR_DISPLAY_* values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PirDisPlay {
    }

    /**
     * Constants for display the value of {@link #pirStatus}, indicate that display nothing
     */
    public static final int PIR_DISPLAY_HIDE = 0;
    /**
     * Constants for display the value of {@link #pirStatus}, indicate that display the PIR-icon
     * with close PIR icon
     */
    public static final int PIR_DISPLAY_CLOSE = 1;
    /**
     * Constants for display the value of {@link #pirStatus}, indicate that display the PIR-icon
     * with open PIR icon
     */
    public static final int PIR_DISPLAY_OPEN = 2;
    /**
     * Constants for display the value of {@link #pirStatus}, indicate that display the progressbar
     */
    public static final int PIR_DISPLAY_PROGRESS = 3;
}
