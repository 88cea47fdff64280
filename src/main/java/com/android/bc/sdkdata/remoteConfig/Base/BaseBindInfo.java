/*
 * Holds one bound-entry record: a device name, a UID and an int bind status, and is Serializable.
 * getIsBind is true only when the status equals BINDING, so UNBIND and any other value read as not
 * bound.
 */
package com.android.bc.sdkdata.remoteConfig.Base;

import java.io.Serializable;

public class BaseBindInfo implements Serializable {
    public static final int UNBIND = 0;
    public static final int BINDING = 1;

    String cDevName;
    String cUID;
    int iBindStatus;

    public String getcDevName() {
        return cDevName;
    }

    public void setcDevName(String cDevName) {
        this.cDevName = cDevName;
    }

    public String getcUID() {
        return cUID;
    }

    public void setcUID(String cUID) {
        this.cUID = cUID;
    }

    public int getiBindStatus() {
        return iBindStatus;
    }

    public void setiBindStatus(int iBindStatus) {
        this.iBindStatus = iBindStatus;
    }

    public boolean getIsBind() {
        return iBindStatus == BINDING;
    }

}
