package com.android.bc.sdkdata.remoteConfig.AlarmOut;

/**
 * Each value is a single bit, so several can be OR-ed into one int mask, as the timetables and
 * supported-type masks do.
 */
public enum BC_ALARM_IN_TYPE {
    // Public definitions
    BC_ALARM_IN_MD          (0x01), // Motion detection
    BC_ALARM_IN_VL          (0x02), // Video loss
    BC_ALARM_IN_IO          (0x04), // Sensor alarm
    BC_ALARM_IN_BLIND       (0x08), // Front cover detection
    BC_ALARM_IN_HDEXP       (0x10), // HD exception
    BC_ALARM_IN_HDFULL      (0x20), // HD full
    BC_ALARM_IN_IPCONFLICT  (0x40), // IP conflict
    BC_ALARM_IN_NETCONNECT  (0x80), // Disconnect net
    BC_ALARM_IN_RF          (0x100),
    BC_ALARM_IN_FD          (0x200),
    BC_ALARM_IN_VS          (0x400),
    BC_ALARM_IN_ID          (0x800), // Intelligent detection
    BC_ALARM_IN_RFLPWR      (0x1000),
    BC_ALARM_IN_RFTAMPER    (0x2000), // Anti dismantle
    BC_ALARM_IN_DONGLELOST  (0x4000), // Dongle lost

    /**
     * This group continues the bit sequence after 0x4000, so no two values overlap.
     */
    BC_ALARM_IN_PIR         (0x00008000), // PIR
    BC_ALARM_IN_TIMING      (0x00010000), // Timing recording
    BC_ALARM_IN_PEOPLE      (0x00020000), // People recognition
    BC_ALARM_IN_FACE        (0x00040000), // Face recognition
    BC_ALARM_IN_VEHICLE     (0x00080000), // Vehicle recognition
    ;

    private int mValue;

    BC_ALARM_IN_TYPE(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
