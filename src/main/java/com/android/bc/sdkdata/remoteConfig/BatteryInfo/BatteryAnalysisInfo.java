/*
 * Groups the results of a battery diagnosis: two integer-keyed count maps, an integer-keyed map of
 * IrcutData lists, a MaxBatteryLife record and a Battery reading. Every field stays null until its
 * setter runs. Getters return the stored map references themselves, so a caller that modifies a
 * returned map changes this object's state.
 */
package com.android.bc.sdkdata.remoteConfig.BatteryInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 电池诊断的数据结构
 */
public class BatteryAnalysisInfo {

    /**
     * Threshold held as 75; nothing in this class compares against it.
     */
    public static final int ALARM_TOO_MUCH_VALUE = 75;

    private HashMap<Integer, Integer> heartBeats;
    private HashMap<Integer, Integer> rfAlarm;
    private HashMap<Integer, List<IrcutData>> ircut;
    private MaxBatteryLife maxBatteryLife;
    private Battery battery;

    public HashMap<Integer, Integer> getHeartBeats() {
        return heartBeats;
    }

    public void setHeartBeats(HashMap<Integer, Integer> heartBeats) {
        this.heartBeats = heartBeats;
    }

    public HashMap<Integer, Integer> getRfAlarm() {
        return rfAlarm;
    }

    public void setRfAlarm(HashMap<Integer, Integer> rfAlarm) {
        this.rfAlarm = rfAlarm;
    }

    public HashMap<Integer, List<IrcutData>> getIrcut() {
        return ircut;
    }

    public void setIrcut(HashMap<Integer, List<IrcutData>> ircut) {
        this.ircut = ircut;
    }

    public MaxBatteryLife getMaxBatteryLife() {
        return maxBatteryLife;
    }

    public void setMaxBatteryLife(MaxBatteryLife maxBatteryLife) {
        this.maxBatteryLife = maxBatteryLife;
    }

    public Battery getBattery() {
        return battery;
    }

    public void setBattery(Battery battery) {
        this.battery = battery;
    }
}
