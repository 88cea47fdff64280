package com.android.bc.URLRequest;

/**
 * The common answer of the cloud and push servers, read with Gson: status.code 0 means success.
 */
public class CommonRespondBean {
    private Status status;

    public Status getStatus() {
        return status;
    }

    public static class Status {
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
