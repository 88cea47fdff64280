/*
 * Holds one channel's entry in a mode. It carries the device and channel identity, a state code
 * for each of four actions (push, record, sound and email), a setting-progress code, and
 * selection, permission and video-loss flags. ModeInfo builds, compares and updates lists of these
 * entries, and writes the setting state while a mode is applied. An optional nested list of child
 * entries is created only on demand. clone copies the entry shallowly, so a copy shares that
 * nested list.
 */
package com.android.bc.mode.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;

public class ChannelModeInfo implements Cloneable {
    /**
     * Progress codes kept in settingState; ModeInfo.getChannelLoadState also returns SETTING_FAIL
     * when it finds no matching entry.
     */
    public static final int SET_DEFAULT = 0;
    public static final int SETTING = 1;
    public static final int SETTING_SUCCESS = 2;
    public static final int SETTING_FAIL = 3;

    /**
     * Action codes for the push, record, sound and email state fields. NO_ABILITY_STATE (0) marks
     * an action the channel cannot perform, and ACTION_NOT_SET (3) is the starting value for a
     * supported one. ACTION_NOT_SET shares the number 3 with SETTING_FAIL, so each set of codes
     * only has meaning in its own fields.
     */
    public static final int ACTION_NOT_SET = 3;
    public static final int ACTION_ON = 1;
    public static final int ACTION_OFF = 2;
    public static final int VIDEO_LOSS = 4; //视频丢失
    /**
     * Written by ModeInfo.getCurrentEditModeInfo into the push state when a saved entry had no
     * push ability but the device now offers push.
     */
    public static final int ACTION_OLD_MODE_NEED_TO_REFRESH = 4;
    public static final int NO_ABILITY_STATE = 0; // no push alarm ability

    private String deviceName;

    private int deviceID;

    private String channelName;

    private Integer channelID;

    private int pushState;

    private int recordState;

    private int soundState;

    private int emailState;

    private boolean isNVRChannel; //是否是nvr通道

    /**
     * Holds one of SET_DEFAULT through SETTING_FAIL and is written through
     * ModeInfo.setChannelLoadState.
     */
    private int settingState = 0; // 设置模式状态

    private boolean isDeviceInfo = false;

    /**
     * Stays null until addNvrChannelInfo or clearNvrChannelInfo runs, so getNvrChannelList can
     * return null.
     */
    private LinkedList<ChannelModeInfo> mNvrChannelList;

    /**
     * Set on its own; nothing here keeps it equal to the number of entries in mNvrChannelList.
     */
    private int mNvrChannelSize = 0;

    private boolean isVideoLoss = false; // 是否视频丢失

    private boolean isHavePermission = true; //是否有权限

    private boolean isChannelSelected = false;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SetState {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionState {
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public Integer getChannelID() {
        return channelID;
    }

    public void setChannelID(Integer channelID) {
        this.channelID = channelID;
    }

    public int getPushState() {
        return pushState;
    }

    public void setPushState(int pushState) {
        this.pushState = pushState;
    }

    public int getRecordState() {
        return recordState;
    }

    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    public int getSoundState() {
        return soundState;
    }

    public void setSoundState(int soundState) {
        this.soundState = soundState;
    }

    public int getEmailState() {
        return emailState;
    }

    public void setEmailState(int emailState) {
        this.emailState = emailState;
    }

    public boolean isNVRChannel() {
        return isNVRChannel;
    }

    public void setIsNVRChannel(boolean NVRChannel) {
        isNVRChannel = NVRChannel;
    }

    public int getSettingState() {
        return settingState;
    }

    public void setSettingState(int setting) {
        settingState = setting;
    }

    /**
     * Returns false only when all four action states are ACTION_NOT_SET. NO_ABILITY_STATE counts
     * as a change, so push at 0 with the other three at 3 gives true.
     */
    public boolean isAnyChanged() {
        boolean isAllClosed = false;
        if (ACTION_NOT_SET == emailState &&
                ACTION_NOT_SET == pushState &&
                ACTION_NOT_SET == soundState &&
                ACTION_NOT_SET == recordState) {
            isAllClosed = true;
        }
        return !isAllClosed;
    }

    public boolean isVideoLoss() {
        return isVideoLoss;
    }

    public void setVideoLoss(boolean videoLoss) {
        isVideoLoss = videoLoss;
    }

    public boolean isHavePermission() {
        return isHavePermission;
    }

    public void setHavePermission(boolean havePermission) {
        isHavePermission = havePermission;
    }

    public boolean isChannelSelected() {
        return isChannelSelected;
    }

    public void setChannelSelected(boolean channelSelected) {
        isChannelSelected = channelSelected;
    }

    /**
     * Overloads rather than overrides Object.equals, so collections and hash lookups ignore it; it
     * is chosen only where the argument's static type is ChannelModeInfo, as in ModeInfo.equals.
     * isDeviceInfo, the nested list and its size are not compared.
     */
    public boolean equals(ChannelModeInfo channelModeInfo) {
        return this.isNVRChannel == channelModeInfo.isNVRChannel
                && this.isVideoLoss == channelModeInfo.isVideoLoss
                && this.isHavePermission == channelModeInfo.isHavePermission
                && this.isChannelSelected == channelModeInfo.isChannelSelected
                && this.settingState == channelModeInfo.settingState
                && this.deviceName.equals(channelModeInfo.deviceName)
                && this.deviceID == channelModeInfo.deviceID
                && this.channelName.equals(channelModeInfo.channelName)
                && this.channelID.equals(channelModeInfo.channelID)
                && this.pushState == channelModeInfo.pushState
                && this.recordState == channelModeInfo.recordState
                && this.soundState == channelModeInfo.soundState
                && this.emailState == channelModeInfo.emailState;
    }

    public boolean isDeviceInfo() {
        return isDeviceInfo;
    }

    public void setIsDeviceInfo(boolean nvrTopInfo) {
        isDeviceInfo = nvrTopInfo;
    }

    public int getNvrChannelSize() {
        return mNvrChannelSize;
    }

    public void setNvrChannelSize(int mNvrChannelSize) {
        this.mNvrChannelSize = mNvrChannelSize;
    }

    public LinkedList<ChannelModeInfo> getNvrChannelList() {
        return mNvrChannelList;
    }

    /**
     * Creates the nested list on first use, so entries can be added without a prior clear.
     */
    public void addNvrChannelInfo(ChannelModeInfo info) {
        if (mNvrChannelList == null) {
            mNvrChannelList = new LinkedList<>();
        }
        mNvrChannelList.add(info);
    }

    /**
     * Either way the nested list ends up empty and non-null.
     */
    public void clearNvrChannelInfo() {
        if (mNvrChannelList == null) {
            mNvrChannelList = new LinkedList<>();
        } else {
            mNvrChannelList.clear();
        }
    }

    /**
     * Shallow copy through Object.clone: the copy shares mNvrChannelList with the original. The
     * class implements Cloneable, so the catch branch, which would return null, is not reached.
     */
    @Override
    public Object clone() {
        // 浅复制
        ChannelModeInfo newChannelModeInfo = null;
        try {
            newChannelModeInfo = (ChannelModeInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return newChannelModeInfo;
    }
}
