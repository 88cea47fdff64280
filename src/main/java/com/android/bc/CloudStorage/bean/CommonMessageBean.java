package com.android.bc.CloudStorage.bean;

/**
 * A plain answer of the cloud: a code (0 is success) and its message.
 */
public class CommonMessageBean {
    public int code = -1;
    public String message;

    public boolean isSuccess() {
        return code == 0;
    }
}
