package com.android.bc.devicemanager;

/**
 * Receive state that a Device keeps (Device.getReceiveInfo / setReceiveInfo).
 */
public class ReceiveInfo {
}
