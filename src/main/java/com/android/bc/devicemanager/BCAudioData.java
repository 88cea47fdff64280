package com.android.bc.devicemanager;

public class BCAudioData {
}
