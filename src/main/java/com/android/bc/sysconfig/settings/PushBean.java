package com.android.bc.sysconfig.settings;

import java.util.List;

/**
 * The push server's answer for this phone's listener: its default sound and the devices whose
 * alarms it receives.
 */
public class PushBean {
    private Status status;
    private boolean isSuccess;
    private DataBean data;

    public Status getStatus() {
        return status;
    }

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public DataBean getData() {
        return data;
    }

    public static class Status {
        private int code;
        private String detail;

        public int getCode() {
            return code;
        }
    }

    public static class DataBean {
        private String defaultSound;
        private List<Data> devices;

        public String getDefaultSound() {
            return defaultSound;
        }

        public List<Data> getDevices() {
            return devices;
        }

        public static class Data {
            public String uid;
            public String secret;
        }
    }
}
