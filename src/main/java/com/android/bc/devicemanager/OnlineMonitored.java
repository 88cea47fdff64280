/*
 * Something whose online state can be read, named and closed.
 */
package com.android.bc.devicemanager;

public interface OnlineMonitored {

    void close();

    String getName();

    DeviceOnlineInfo getOnlineInfo();
}
