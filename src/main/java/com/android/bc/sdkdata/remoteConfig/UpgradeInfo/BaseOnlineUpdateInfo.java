package com.android.bc.sdkdata.remoteConfig.UpgradeInfo;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * Base of the online firmware update states (a single device, or a station with its cameras).
 */
public class BaseOnlineUpdateInfo extends BCCmpSerializableObject implements Cloneable {
}
