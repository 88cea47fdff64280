package com.android.bc.account.bean;

import java.util.List;

/**
 * The devices bound to the signed-in cloud account.
 */
public class CloudDeviceList {
    public List<UserDeviceListItemInfo> devices;
}
