package com.android.bc.sdkdata.remoteConfig.Push;

/**
 * Answer of the push server to removing a phone from a device's listeners, read with Gson:
 * status.code 0 means push is closed.
 */
public class PushCloseBean {
    private Status status;

    public Status getStatus() {
        return status;
    }

    public static class Status {
        private int code;

        public int getCode() {
            return code;
        }
    }
}
