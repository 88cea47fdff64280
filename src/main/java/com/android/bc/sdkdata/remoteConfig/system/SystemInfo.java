package com.android.bc.sdkdata.remoteConfig.system;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * Version information of a device (Device.systemCallback): model, hardware and firmware versions.
 */
public class SystemInfo extends BCCmpSerializableObject implements Cloneable {
    private String mDeviceName;
    private String mModel;
    private String mBuildNo;
    private String mHwNo;
    private String mCfgVer;
    private String mFwVer;
    private String mDetails;
    private String mCC3200Ver;
    private String mCSpVer;

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getBuildNo() {
        return mBuildNo;
    }

    public void setBuildNo(String buildNo) {
        mBuildNo = buildNo;
    }

    public String getHwNo() {
        return mHwNo;
    }

    public void setHwNo(String hwNo) {
        mHwNo = hwNo;
    }

    public String getCfgVer() {
        return mCfgVer;
    }

    public void setCfgVer(String cfgVer) {
        mCfgVer = cfgVer;
    }

    public String getFwVer() {
        return mFwVer;
    }

    public void setFwVer(String fwVer) {
        mFwVer = fwVer;
    }

    public String getDetails() {
        return mDetails;
    }

    public void setDetails(String details) {
        mDetails = details;
    }

    public String getCC3200Ver() {
        return mCC3200Ver;
    }

    public void setCC3200Ver(String CC3200Ver) {
        mCC3200Ver = CC3200Ver;
    }

    public String getCSpVer() {
        return mCSpVer;
    }

    public void setCSpVer(String CSpVer) {
        mCSpVer = CSpVer;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
