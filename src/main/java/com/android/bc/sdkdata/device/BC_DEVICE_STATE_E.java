package com.android.bc.sdkdata.device;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Connection state of a device as the SDK reports it (JniAPI.nativeGetDeviceState and the
 * connection-state callback). Each state carries the text the device list shows for it.
 */
public enum BC_DEVICE_STATE_E {
    BC_DEVICE_STATE_CLOSED(0, R.string.devices_page_device_status_closed),
    BC_DEVICE_STATE_OPENING(1, R.string.devices_page_device_status_logining),
    BC_DEVICE_STATE_OPEN_SUCCEED(2, R.string.devices_page_device_status_login_succeeded),
    BC_DEVICE_STATE_OPEN_FAILED(3, R.string.devices_page_device_status_login_failed),
    BC_DEVICE_STATE_PASSWORD_ERROR(4, R.string.devices_page_device_status_username_psw_error),
    BC_DEVICE_STATE_OPEN_TIME_OUT(5, R.string.devices_page_device_status_time_out),
    BC_DEVICE_STATE_NOT_ONLINE(6, R.string.devices_page_device_status_not_online),
    BC_DEVICE_STATE_CLOSING(7, R.string.devices_page_device_status_closing);

    private int mValue;
    private int mStateStringRes;

    BC_DEVICE_STATE_E(int value, int stateStringRes) {
        mValue = value;
        mStateStringRes = stateStringRes;
    }

    /**
     * Returns null when no state carries the value.
     */
    public static BC_DEVICE_STATE_E getEnumByValue(int value) {
        for (BC_DEVICE_STATE_E state : values()) {
            if (value == state.getValue()) {
                return state;
            }
        }
        return null;
    }

    public int getValue() {
        return mValue;
    }

    public String getStateString() {
        return Utility.getResString(mStateStringRes);
    }
}
