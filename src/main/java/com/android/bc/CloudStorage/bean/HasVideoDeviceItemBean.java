/*
 * Carries one device uid, which starts as an empty string rather than null.
 */
package com.android.bc.CloudStorage.bean;

public class HasVideoDeviceItemBean {
    public String uid = "";
}
