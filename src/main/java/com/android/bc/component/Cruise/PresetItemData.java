package com.android.bc.component.Cruise;

/**
 * A preset position that a cruise can go to: its id and name.
 */
public class PresetItemData {
    public int presetId;
    public String presetName;

    public PresetItemData(int presetId, String presetName) {
        this.presetId = presetId;
        this.presetName = presetName;
    }
}
