package com.android.bc.global;

import java.util.Map;

/**
 * The slider advertisement of the drawer (ad.json, RequestDataOnLaunchManager): its page URL by
 * language key ("en-us"), its version, whether it shows, and the time it shows from and to.
 */
public class SliderAdvertiseBean {
    private Map<String, String> url;
    private String version;
    private boolean isShow;
    private Long startTime;
    private Long endTime;

    public Map<String, String> getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public boolean isShow() {
        return isShow;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }
}
