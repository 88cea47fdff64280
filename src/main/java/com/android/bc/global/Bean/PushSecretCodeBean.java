/*
 * Holds a push-secret reply: a list of uid/secret pairs and a status code with its detail.
 */
package com.android.bc.global.Bean;

import java.util.List;

public class PushSecretCodeBean {
    public List<Data> data;
    public Status status;

    public class Data {
        public String uid;
        public String secret;
    }

    public class Status {
        public int code;
        public String detail;
    }

    /**
     * Succeeds only with a non-null status whose code is 0.
     */
    public boolean getIsSuccess() {
        return status == null || status.code != 0 ? false : true;
    }
}
