package com.android.bc.sdkdata.remoteConfig.BatteryInfo;

/**
 * Answer of the battery statistics request (Channel.requestBatteryInfo), read with Gson: the
 * statistics sit under "data".
 */
public class BatteryAnalysisBean {
    private BatteryAnalysisInfo data;

    public BatteryAnalysisInfo getData() {
        return data;
    }
}
