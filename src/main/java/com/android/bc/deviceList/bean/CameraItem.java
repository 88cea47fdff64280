/*
 * Holds the display state of one camera row: title, snapshot path, online text, battery state, PIR
 * state, and whether a configuration button or configuration is shown. Most fields are public and
 * mutable, but batteryPercentage is final and fixed at construction. Clicks on the row's buttons
 * are reported through an EventListener, which DeviceItem installs per camera to add the camera's
 * position. getDefaultInstance gives a placeholder with everything hidden.
 */
package com.android.bc.deviceList.bean;

import android.support.annotation.IntDef;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.CameraItemHolder;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CameraItem implements Viewable {

    public static final int ONLINE_DISPLAY_ONLINE = 0;
    public static final int ONLINE_DISPLAY_VIDEO_LOSS = 1;


    /**
     * With SOURCE retention this annotation only guides lint checks and is gone at run time. It
     * lists the legal pirStatus values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PIR_DISPLAY_HIDE, PIR_DISPLAY_CLOSE, PIR_DISPLAY_OPEN, PIR_DISPLAY_PROGRESS})
    public @interface PirDisPlay {
    }

    public static final int PIR_DISPLAY_HIDE = 0;
    public static final int PIR_DISPLAY_CLOSE = 1;
    public static final int PIR_DISPLAY_OPEN = 2;
    public static final int PIR_DISPLAY_PROGRESS = 3;

    /**
     * The battery values are not contiguous (0, then 3 to 6), so code must compare against the
     * named constants rather than a range.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BATTERY_DISPLAY_HIDE, BATTERY_DISPLAY_ADAPTER_IDLE, BATTERY_DISPLAY_ADAPTER_CHARGING,
            BATTERY_DISPLAY_SOLAR_IDLE, BATTERY_DISPLAY_SOLAR_CHARGING})
    public @interface BatteryDisplay {
    }

    /** Do not show any battery related information.*/
    public static final int BATTERY_DISPLAY_HIDE = 0;
    /** The device is powered by adapter and not in charging. */
    public static final int BATTERY_DISPLAY_ADAPTER_IDLE = 3;
    /** The device is powered by adapter and is being charged. */
    public static final int BATTERY_DISPLAY_ADAPTER_CHARGING = 5;
    /** The device is powered by solar panel and not in charging. */
    public static final int BATTERY_DISPLAY_SOLAR_IDLE = 4;
    /** The device is powered by solar panel and is being charged. */
    public static final int BATTERY_DISPLAY_SOLAR_CHARGING = 6;

    public String title;
    public String onlineStatus;
    public String snapImagePath;

    public int batteryStatus;
    /**
     * Final and set only by the constructor; the default instance uses -1 for it.
     */
    public final int batteryPercentage;
    public boolean isChargeableBattery;
    public boolean isBatteryLowPower;

    /**
     * Null until setListener is called. DeviceItem.setEventListener fills it with a wrapper that
     * knows this camera's position.
     */
    private EventListener listener;

    public int pirStatus;

    public boolean showConfigButton;

    public boolean showConfig;

    /**
     * Each field is assigned from its argument unchanged, with no checking or clamping, so callers
     * must pass values from the constant sets above.
     */
    public CameraItem(String title, String snapImagePath, String onlineStatus,
                      int batteryStatus, int batteryPercentage,
                      boolean isChargeableBattery, boolean isBatteryLowPower, int pirStatus,
                      boolean showConfigButton, boolean showConfig) {

        this.title = title;
        this.snapImagePath = snapImagePath;
        this.onlineStatus = onlineStatus;
        this.batteryStatus = batteryStatus;
        this.pirStatus = pirStatus;
        this.showConfigButton = showConfigButton;
        this.batteryPercentage = batteryPercentage;
        this.isChargeableBattery = isChargeableBattery;
        this.isBatteryLowPower = isBatteryLowPower;
        this.showConfig = showConfig;
    }

    /**
     * Builds a placeholder row with the default device name string, no snapshot path and empty
     * online text. Battery is hidden with percentage -1, the chargeable and low-power flags are
     * false, PIR is hidden, and both config flags are false.
     */
    public static CameraItem getDefaultInstance() {
        return new CameraItem(Utility.getResString(R.string.common_default_device_name),
                null,
                "",
                 BATTERY_DISPLAY_HIDE,-1,
                false,
                false,
                CameraItem.PIR_DISPLAY_HIDE,false, false);
    }

    @Override
    public int layoutID() {
        return R.layout.recycler_camera;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new CameraItemHolder(view) : null;
    }

    public EventListener getListener() {
        return listener;
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Each method receives only the clicked view; DeviceItem's wrapper adds the camera index
     * before forwarding.
     */
    public interface EventListener {
        void onSettingClick(View v);

        void onPlayBtnClick(View v);

        void onPirButtonClick(View v);

        void onEditNameClick(View v);
    }
}
