/*
 * Network settings bean with a setter for each of its eight fields. Addresses are stored as the
 * strings given, with no parsing or format check. Equality is inherited from
 * BCCmpSerializableObject and compares all eight fields, so a clone can be edited and then
 * compared with the original to see whether anything changed.
 */
package com.android.bc.sdkdata.remoteConfig.Network;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * Network settings of a device: how it gets its address and DNS, and the values in use.
 */
public class NetworkStateInfo extends BCCmpSerializableObject implements Cloneable {
    private int mIpObtain;
    private int mAutodns;
    private String mIp;
    private String mMask;
    private String mGateway;
    private String mMac;
    private String mDns1;
    private String mDns2;

    public void setIpObtain(int ipObtain) {
        mIpObtain = ipObtain;
    }

    public void setAutodns(int autodns) {
        mAutodns = autodns;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public String getMask() {
        return mMask;
    }

    public void setMask(String mask) {
        mMask = mask;
    }

    public String getGateway() {
        return mGateway;
    }

    public void setGateway(String gateway) {
        mGateway = gateway;
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mac) {
        mMac = mac;
    }

    public String getDns1() {
        return mDns1;
    }

    public void setDns1(String dns1) {
        mDns1 = dns1;
    }

    public String getDns2() {
        return mDns2;
    }

    public void setDns2(String dns2) {
        mDns2 = dns2;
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
