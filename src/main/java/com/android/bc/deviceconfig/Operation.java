/*
 * Bundles a device, a channel index, an int operation code and an optional Viewable item into one
 * value passed between device-list code. The codes 0 to 10 cover PIR on/off for devices and
 * cameras, review of a channel or device, RF modes, and adding a camera.
 */
package com.android.bc.deviceconfig;

import android.support.annotation.IntDef;

import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * DeviceOperation
 *
 */
public class Operation {

    public static final int OPERATION_PIR_OPEN_DEVICE = 0;

    public static final int OPERATION_PIR_CLOSE_DEVICE = 1;

    public static final int OPERATION_REVIEW_CHANNEL = 2;

    public static final int OPERATION_REVIEW_DEVICE = 3;

    public static final int OPERATION_RF_HOME = 4;

    /** 点击out菜单 */
    public static final int OPERATION_RF_OUT = 5;

    /** 点击Sleep菜单 */
    public static final int OPERATION_RF_SLEEP = 6;

    public static final int OPERATION_RF_ARM= 7;

    /** 点击添加Ipc */
    public static final int OPERATION_ADD_CAMERA = 8;

    /** 开启Pir Camera*/
    public static final int OPERATION_PIR_OPEN_CAMERA = 9;

    /** 关闭Pir Camera*/
    public static final int OPERATION_PIR_CLOSE_CAMERA = 10;

    /**
     * Lint checks any int annotated with OperationInt against these eleven codes. With SOURCE
     * retention the annotation is dropped at compile time and costs nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({OPERATION_PIR_OPEN_DEVICE, OPERATION_PIR_CLOSE_DEVICE, OPERATION_REVIEW_CHANNEL,
    OPERATION_REVIEW_DEVICE, OPERATION_RF_HOME, OPERATION_RF_OUT, OPERATION_RF_SLEEP,
    OPERATION_RF_ARM, OPERATION_ADD_CAMERA, OPERATION_PIR_OPEN_CAMERA, OPERATION_PIR_CLOSE_CAMERA})
    public static @interface OperationInt {}

    private Device device;
    private int channelIndex;
    private int operation;
    private Viewable item;

    /**
     * Leaves item null; use the four-argument constructor when a list item must travel with the
     * operation.
     */
    public Operation(Device device, int channelIndex, int opt) {
        this.device = device;
        this.channelIndex = channelIndex;
        this.operation = opt;
    }

    public Operation(Device dev, int chI, int opt, Viewable it) {
        device = dev;
        channelIndex = chI;
        operation = opt;
        item = it;
    }

    /**
     * Dereferences device, so it throws for an Operation built with a null device.
     */
    public String toString() {
        return "deviceName =" + device.getDeviceName() + "&channelIndex = " + channelIndex + "&operation" + operation;
    }

    public Device getDevice() {
        return device;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public int getOperation() {
        return operation;
    }

    public Viewable getItem() {
        return item;
    }
}
