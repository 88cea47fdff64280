package com.android.bc.devicemanager;

/**
 * Reply of the push server to a UDP push registration (Device.parserPushAddXMl).
 */
public class UDPRspInfo {
}
