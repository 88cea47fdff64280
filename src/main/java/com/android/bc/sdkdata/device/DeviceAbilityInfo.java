/*
 * Holds one device's ability flags and values. Each field has its own setter, and most have a
 * getter, with no logic between them except that getPushAlarm reads the push type. The boolean
 * flags start false. The RF version and push type start at -1, so a value never stored shows as -1
 * rather than 0. mIsEverHaveAbility stays false until setIsEverHaveAbility(true) is called, which
 * lets readers tell default values from abilities that were actually stored.
 */
package com.android.bc.sdkdata.device;

/**
 * The abilities of one device as read from the SDK after login (Device.abilityCallback).
 * getIsEverHaveAbility tells whether they have been read at least once.
 */
public class DeviceAbilityInfo implements Cloneable {
    private boolean mHasSubStreamRecord;
    private boolean mRfAlarmAbility;
    /**
     * Stays -1 until setRfVersion runs, so a reader sees -1 for a device whose version was never
     * stored.
     */
    private int mRfVersion = -1;
    private boolean mIsSupportWifi;
    private boolean mIsSupportPush;
    /**
     * Stays -1 until setPushType runs. getPushType and getPushAlarm both return it.
     */
    private int mPushType = -1;
    private boolean mIsSupportAutoUpdate;
    private boolean mIsSupportEmailTask;
    private boolean mIsSupportPushTask;
    private boolean mIsSupportPlaybackCover;
    private boolean mIsSupportSDCard;
    private boolean mIsIPCDevice;
    private boolean mIsWifiIPC;
    private boolean mIsHasAdminPermission;
    /**
     * This is not an ability of the device itself. It only records whether the other fields have
     * been filled, and it starts false on a new instance.
     */
    private boolean mIsEverHaveAbility;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setHasSubStreamRecord(boolean hasSubStreamRecord) {
        mHasSubStreamRecord = hasSubStreamRecord;
    }

    public boolean getRfAlarmAbility() {
        return mRfAlarmAbility;
    }

    public void setRfAlarmAbility(boolean rfAlarmAbility) {
        mRfAlarmAbility = rfAlarmAbility;
    }

    public int getRfVersion() {
        return mRfVersion;
    }

    public void setRfVersion(int rfVersion) {
        mRfVersion = rfVersion;
    }

    public boolean isSupportWifi() {
        return mIsSupportWifi;
    }

    public void setIsSupportWifi(boolean isSupportWifi) {
        mIsSupportWifi = isSupportWifi;
    }

    public boolean isSupportPush() {
        return mIsSupportPush;
    }

    public void setIsSupportPush(boolean isSupportPush) {
        mIsSupportPush = isSupportPush;
    }

    public int getPushType() {
        return mPushType;
    }

    public void setPushType(int pushType) {
        mPushType = pushType;
    }

    /**
     * The push alarm kind of the device is its push type.
     */
    public int getPushAlarm() {
        // This reads the same field as getPushType, so a call to setPushType changes the result of
        // both methods.
        return mPushType;
    }

    public boolean isSupportAutoUpdate() {
        return mIsSupportAutoUpdate;
    }

    public void setIsSupportAutoUpdate(boolean isSupportAutoUpdate) {
        mIsSupportAutoUpdate = isSupportAutoUpdate;
    }

    public boolean isSupportEmailTask() {
        return mIsSupportEmailTask;
    }

    public void setIsSupportEmailTask(boolean isSupportEmailTask) {
        mIsSupportEmailTask = isSupportEmailTask;
    }

    public boolean isSupportPushTask() {
        return mIsSupportPushTask;
    }

    public void setIsSupportPushTask(boolean isSupportPushTask) {
        mIsSupportPushTask = isSupportPushTask;
    }

    public boolean isIsSupportPlaybackCover() {
        return mIsSupportPlaybackCover;
    }

    public void setIsSupportPlaybackCover(boolean isSupportPlaybackCover) {
        mIsSupportPlaybackCover = isSupportPlaybackCover;
    }

    public boolean isSupportSDCard() {
        return mIsSupportSDCard;
    }

    public void setIsSupportSDCard(boolean isSupportSDCard) {
        mIsSupportSDCard = isSupportSDCard;
    }

    public boolean isIPCDevice() {
        return mIsIPCDevice;
    }

    public void setIsIPCDevice(boolean isIPCDevice) {
        mIsIPCDevice = isIPCDevice;
    }

    public boolean isWifiIPC() {
        return mIsWifiIPC;
    }

    public void setIsWifiIPC(boolean isWifiIPC) {
        mIsWifiIPC = isWifiIPC;
    }

    public boolean isHasAdminPermission() {
        return mIsHasAdminPermission;
    }

    public void setIsHasAdminPermission(boolean isHasAdminPermission) {
        mIsHasAdminPermission = isHasAdminPermission;
    }

    public boolean getIsEverHaveAbility() {
        return mIsEverHaveAbility;
    }

    /**
     * The caller must set this to true after filling the abilities; none of the other setters does
     * it.
     */
    public void setIsEverHaveAbility(boolean isEverHaveAbility) {
        mIsEverHaveAbility = isEverHaveAbility;
    }
}
