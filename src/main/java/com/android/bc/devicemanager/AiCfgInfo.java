/*
 * Holds a smart-track value, a valid-field string and three target-type flags (all, people,
 * vehicle). The setTypeTo methods write all three flags together, while the single-flag setters
 * can leave any mix.
 */
package com.android.bc.devicemanager;

public class AiCfgInfo {
    private int mSmartTrack;
    private boolean mIsAllType;
    private boolean mIsPeopleType;
    private boolean mIsVehicleType;
    private String mValidField;

    public int getSmartTrack() {
        return mSmartTrack;
    }

    public void setSmartTrack(int mSmartTrack) {
        this.mSmartTrack = mSmartTrack;
    }

    public boolean isAllType() {
        return mIsAllType;
    }

    public void setIsAllType(boolean mIsAllType) {
        this.mIsAllType = mIsAllType;
    }

    public boolean isPeopleType() {
        return mIsPeopleType;
    }

    public void setIsPeopleType(boolean mIsPeopleType) {
        this.mIsPeopleType = mIsPeopleType;
    }

    public boolean isVehicleType() {
        return mIsVehicleType;
    }

    public void setIsVehicleType(boolean mIsVehicleType) {
        this.mIsVehicleType = mIsVehicleType;
    }

    /**
     * Here the all flag excludes the other two: afterwards isPeopleType and isVehicleType read
     * false.
     */
    public void setTypeToAll() {
        mIsAllType = true;
        mIsPeopleType = false;
        mIsVehicleType = false;
    }

    /**
     * Turns people and vehicle both on with the all flag off, unlike setTypeToAll, which turns
     * those two off.
     */
    public void setTypeToPeopleOrVehicle() {
        mIsAllType = false;
        mIsPeopleType = true;
        mIsVehicleType = true;
    }

    public void setTypeToVehicle() {
        mIsAllType = false;
        mIsPeopleType = false;
        mIsVehicleType = true;
    }

    public void setTypeToPeople() {
        mIsAllType = false;
        mIsPeopleType = true;
        mIsVehicleType = false;
    }

    public void setValidField(String validField) {
        mValidField = validField;
    }

    public String getValidField() {
        return mValidField;
    }
}
