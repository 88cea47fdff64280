/*
 * Holds a device's cloud upload settings. clone copies them deeply enough that editing a copy's
 * stream arrays leaves the original alone, so the field comparison in BCCmpSerializableObject can
 * still tell whether anything changed.
 */
package com.android.bc.sdkdata.remoteConfig.cloud;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * Cloud upload settings of a device: auto upload, the streams it can upload and the chosen ones.
 */
public class CloudConfigInfo extends BCCmpSerializableObject implements Cloneable {
    public boolean isAutoUpload;
    public int streamAbilitySize;
    public int[] streamAbilityList;
    public int selectedStreamSize;
    public int[] selectedStreamList;

    @Override
    public Object clone() {
        try {
            // super.clone copies only the array references, so each non-null array is cloned here,
            // and a null array stays null in the copy.
            CloudConfigInfo copy = (CloudConfigInfo) super.clone();
            if (streamAbilityList != null) {
                copy.streamAbilityList = streamAbilityList.clone();
            }
            if (selectedStreamList != null) {
                copy.selectedStreamList = selectedStreamList.clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
