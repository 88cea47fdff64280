package com.android.bc.component.Cruise;

/**
 * One point of a cruise: the preset to go to, its name, the speed to move at (1-64) and the
 * time to stay there (1-300).
 */
public class CruiseItemData {
    public int presetId;
    public String presetName;
    public int speed;
    public int time;

    public CruiseItemData(int presetId, String presetName, int speed, int time) {
        this.presetId = presetId;
        this.presetName = presetName;
        this.speed = speed;
        this.time = time;
    }
}
