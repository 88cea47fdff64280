/*
 * Holds a single on/off flag for automatic upgrade. The flag is false until set, and the object
 * can be cloned as a settings value.
 */
package com.android.bc.sdkdata.remoteConfig.UpgradeInfo;

import com.android.bc.sdkdata.BCCmpSerializableObject;

public class AutoUpgradeInfo extends BCCmpSerializableObject implements Cloneable{

    private boolean mIsAutoUpgrade = false;

    public boolean getIsAutoUpgrade() {
        return mIsAutoUpgrade;
    }

    public void setIsAutoUpgrade(boolean mIsAutoUpgrade) {
        this.mIsAutoUpgrade = mIsAutoUpgrade;
    }

    /**
     * The copy comes from the superclass clone. If that throws CloneNotSupportedException, the
     * trace is printed and null is returned.
     */
    @Override
    public Object clone() {

        AutoUpgradeInfo cloneObi = null;
        try {
            cloneObi = (AutoUpgradeInfo) super.clone();
        } catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return cloneObi;
    }
}
