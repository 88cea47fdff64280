/*
 * Builds a mode's per-channel entries from the devices held by DeviceManager and offers filtered
 * views and merges over them. The two static builders walk every device and channel. They give
 * each of the four actions ACTION_NOT_SET where it is supported and NO_ABILITY_STATE where it is
 * not, and they keep one entry per new NVR. getNotVideoLossModeInfo and getWasSetModeInfo prune
 * the stored list in place. getCurrentEditModeInfo overlays a saved mode onto a freshly built list
 * for editing. setChannelLoadState and getChannelLoadState track progress per channel by device ID
 * and channel ID, and clone gives a copy whose list and entries are separate from the original's.
 */
package com.android.bc.mode.bean;

import android.util.Log;

import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;

import java.util.ArrayList;
import java.util.Iterator;

public class ModeInfo implements Cloneable {
    /**
     * Mode-level progress value, separate from each entry's settingState and ignored by equals.
     */
    private int loadState = 0;
    private String modeName;
    private int imageResourceIndex;
    private ArrayList<ChannelModeInfo> channelModeInfoList;

    public ModeInfo(ArrayList<ChannelModeInfo> arrayList, int index, String name) {
        // Keeps the caller's list itself, not a copy, so later changes made through either
        // reference show up in both.
        this.channelModeInfoList = arrayList;
        this.imageResourceIndex = index;
        this.modeName = name;
    }

    // 获取创建模式时的ModeInfo对象
    public static ModeInfo getCreateModeInfo() {
        ArrayList<Device> devices = DeviceManager.getInstance().getDeviceListWithoutBase();
        ArrayList<ChannelModeInfo> channelModeInfoList = new ArrayList<>();

        for (Device device : devices) {
            // Devices without loaded ability data or without admin permission get no entries, so
            // the result can be an empty list.
            if (!device.isHasAbilityData() || !device.getHasAdminPermission()) {
                continue;
            }
            for (Channel channel : device.getChannelListUnsorted()) {
                // Skipped channels leave no entry, so for a new NVR the single entry kept is its
                // first channel without video loss.
                if (channel.getIsVideoLossDb()) {
                    continue;
                }
                ChannelModeInfo channelModeInfo = new ChannelModeInfo();
                // Marks entries of a multi-channel device that is not a new NVR; a new NVR or a
                // single-channel device is marked false.
                if (device.getChannelCount() > 1 && !device.isNewNvr()) {
                    channelModeInfo.setIsNVRChannel(true);
                } else {
                    channelModeInfo.setIsNVRChannel(false);
                }
                channelModeInfo.setChannelSelected(false);
                channelModeInfo.setDeviceName(device.getDeviceName());
                channelModeInfo.setDeviceID(device.getDeviceId());
                channelModeInfo.setChannelName(channel.getChannelName());
                channelModeInfo.setChannelID(channel.getChannelId());
                //======================================================================================//
                //                                         push 模式
                //======================================================================================//
                if (device.getIsSupportPush() || device.isSupportPushEnable()) {
                    // Push counts as supported if either the push flag or the push-enable flag is
                    // set. Unlike getAllModeInfoWithoutAnyLimit, this builder does not also
                    // require an IPC device.
                    channelModeInfo.setPushState(ChannelModeInfo.ACTION_NOT_SET);
                } else {
                    channelModeInfo.setPushState(ChannelModeInfo.NO_ABILITY_STATE);
                }

                //======================================================================================//
                //                                         sound 模式
                //======================================================================================//
                if (channel.isSupportAudioAlarmToggle() || device.isSupportBuzzerEnable()) {
                    channelModeInfo.setSoundState(ChannelModeInfo.ACTION_NOT_SET);
                } else {
                    channelModeInfo.setSoundState(ChannelModeInfo.NO_ABILITY_STATE);
                }

                //======================================================================================//
                //                                        recode 模式
                //======================================================================================//
                if (getIsRecordUsable(device) || device.isSupportRecordEnable()) {
                    // Record is offered when record schedule config or PIR config is supported
                    // (getIsRecordUsable), or when the device reports record enable.
                    channelModeInfo.setRecordState(ChannelModeInfo.ACTION_NOT_SET);
                } else {
                    channelModeInfo.setRecordState(ChannelModeInfo.NO_ABILITY_STATE);
                }

                //======================================================================================//
                //                                          Email 模式
                //======================================================================================//
                if (getIsEmailUsable(device, channel) || device.isSupportEmailEnable()) {
                    // See getIsEmailUsable: any channel with motion support qualifies here.
                    channelModeInfo.setEmailState(ChannelModeInfo.ACTION_NOT_SET);
                } else {
                    channelModeInfo.setEmailState(ChannelModeInfo.NO_ABILITY_STATE);
                }

                channelModeInfoList.add(channelModeInfo);
                // a new NVR gets a single entry for the whole device
                if (device.isNewNvr()) {
                    break;
                }
            }
        }

        // Image index 0 and an empty name: the result is a blank template for a new mode.
        return new ModeInfo(channelModeInfoList, 0, "");
    }

    // 获取列设置界面的modeInfo
    public static ModeInfo getAllModeInfoWithoutAnyLimit() {
        ArrayList<Device> devices = DeviceManager.getInstance().getDeviceListWithoutBase();
        ArrayList<ChannelModeInfo> channelModeInfoList = new ArrayList<ChannelModeInfo>();

        // Unlike getCreateModeInfo, no device is skipped for missing ability data or permission,
        // and video-loss channels are kept; only the new-NVR single-entry rule still limits the
        // list.
        for (Device device : devices) {
            for (Channel channel : device.getChannelListUnsorted()) {
                ChannelModeInfo channelModeInfo = new ChannelModeInfo();
                if (device.getChannelCount() > 1 && !device.isNewNvr()) {
                    channelModeInfo.setIsNVRChannel(true);
                } else {
                    channelModeInfo.setIsNVRChannel(false);
                }

                channelModeInfo.setChannelSelected(false);
                channelModeInfo.setDeviceName(device.getDeviceName());
                channelModeInfo.setDeviceID(device.getDeviceId());
                channelModeInfo.setChannelName(channel.getChannelName());
                channelModeInfo.setChannelID(channel.getChannelId());

                //======================================================================================//
                //                                         push 模式
                //======================================================================================//
                if ((device.getIsSupportPush() && device.getIsIPCDevice())
                        || device.isSupportPushEnable()) {
                    // Push here needs the push flag together with an IPC device, or else the
                    // push-enable flag. A non-IPC device with only the push flag gets
                    // NO_ABILITY_STATE.
                    channelModeInfo.setPushState(ChannelModeInfo.ACTION_NOT_SET);
                } else {
                    channelModeInfo.setPushState(ChannelModeInfo.NO_ABILITY_STATE);
                }

                //======================================================================================//
                //                                         sound 模式
                //======================================================================================//
                if (channel.isSupportAudioAlarmToggle() || device.isSupportBuzzerEnable()) {
                    channelModeInfo.setSoundState(ChannelModeInfo.ACTION_NOT_SET);
                } else {
                    channelModeInfo.setSoundState(ChannelModeInfo.NO_ABILITY_STATE);
                }

                //======================================================================================//
                //                                        recode 模式
                //======================================================================================//
                if (getIsRecordUsable(device) || device.isSupportRecordEnable()) {
                    channelModeInfo.setRecordState(ChannelModeInfo.ACTION_NOT_SET);
                } else {
                    channelModeInfo.setRecordState(ChannelModeInfo.NO_ABILITY_STATE);
                }

                //======================================================================================//
                //                                          Email 模式
                //======================================================================================//
                if (getIsEmailUsable(device, channel) || device.isSupportEmailEnable()) {
                    channelModeInfo.setEmailState(ChannelModeInfo.ACTION_NOT_SET);
                } else {
                    channelModeInfo.setEmailState(ChannelModeInfo.NO_ABILITY_STATE);
                }

                channelModeInfoList.add(channelModeInfo);
                if (device.isNewNvr()) {
                    // Nothing is skipped in this loop, so a new NVR's single entry is always its
                    // first channel.
                    break;
                }
            }
        }

        return new ModeInfo(channelModeInfoList, 0, "");
    }

    private static boolean getIsRecordUsable(Device device) {
        // True when the device supports either record schedule config or PIR config.
        boolean isShowRecordToggle;
        boolean isSupportRecordSchedule = device.getIsSupportRecordScheduleConfig();
        boolean isSupportPirRecord = device.getIsSupportPirCfg();
        isShowRecordToggle = isSupportRecordSchedule || isSupportPirRecord;
        return isShowRecordToggle;
    }

    private static boolean getIsEmailUsable(Device device, Channel channel) {
        // Together with isMdDevice, any channel with motion support makes this true. An IPC device
        // with email task support fails isMdDevice but passes the last clause, and every other
        // device passes isMdDevice. Without motion support, email needs PIR config, or email task
        // support on an IPC device.
        return device.getIsSupportPirCfg() || isMdDevice(device, channel) ||
                (device.isSupportEmailTask() && device.getIsIPCDevice());
    }

    private static boolean isMdDevice(Device device, Channel channel) {
        // True only for a motion-capable channel whose device is not an IPC device or lacks email
        // task support.
        boolean isShowMDSettings = false;
        if (channel.getIsSupportMotion()) {
            if (!device.getIsIPCDevice() || !device.isSupportEmailTask()) {
                isShowMDSettings = true;
            }
        }
        return isShowMDSettings;

    }

    //如果通道视频丢失则不添加
    public ModeInfo getNotVideoLossModeInfo() {
        // Removes entries through the iterator, which avoids a ConcurrentModificationException. It
        // returns this object, not a copy, so anyone holding this list sees the entries disappear.
        Iterator<ChannelModeInfo> iterator = channelModeInfoList.iterator();
        while (iterator.hasNext()) {
            ChannelModeInfo channelModeInfo = iterator.next();
            Device device = DeviceManager.getInstance().getDeviceByDeviceID(channelModeInfo.getDeviceID());
            Log.d(getClass().toString(), "getNotVideoLossModeInfo: + id = " + channelModeInfo.getDeviceID());
            // The stored channel ID is passed as the index into the device's unsorted channel
            // list.
            Channel channel = device.getChannelAtIndexUnsorted(channelModeInfo.getChannelID());
            if (channel.getIsVideoLossDb()) {
                iterator.remove();
            }
        }
        return this;
    }

    public ArrayList<ChannelModeInfo> getChannelModeInfoList() {
        return channelModeInfoList;
    }

    public int getImageResIndex() {
        return imageResourceIndex;
    }

    public void setImageResIndex(int imageRes) {
        this.imageResourceIndex = imageRes;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    // 获取大图列表界面的modeInfo
    public ModeInfo getWasSetModeInfo() {
        // Drops, in place, each entry whose four actions are all NO_ABILITY_STATE or
        // ACTION_NOT_SET. For example, an entry with push ACTION_ON and the rest ACTION_NOT_SET
        // stays, and so does one holding ACTION_OLD_MODE_NEED_TO_REFRESH.
        Iterator<ChannelModeInfo> iterator = channelModeInfoList.iterator();
        while (iterator.hasNext()) {
            ChannelModeInfo channelModeInfo = iterator.next();
            boolean isPushNotBeSet = (channelModeInfo.getPushState() == ChannelModeInfo.NO_ABILITY_STATE || channelModeInfo.getPushState() == ChannelModeInfo.ACTION_NOT_SET);
            boolean isRecordNotBeSet = (channelModeInfo.getRecordState() == ChannelModeInfo.NO_ABILITY_STATE || channelModeInfo.getRecordState() == ChannelModeInfo.ACTION_NOT_SET);
            boolean isSoundNotBeSet = (channelModeInfo.getSoundState() == ChannelModeInfo.NO_ABILITY_STATE || channelModeInfo.getSoundState() == ChannelModeInfo.ACTION_NOT_SET);
            boolean isEmailNotBeSet = (channelModeInfo.getEmailState() == ChannelModeInfo.NO_ABILITY_STATE || channelModeInfo.getEmailState() == ChannelModeInfo.ACTION_NOT_SET);
            if (isPushNotBeSet && isRecordNotBeSet && isSoundNotBeSet && isEmailNotBeSet) {
                iterator.remove();
            }
        }
        return this;
    }

    // 获取编辑模式时的ModeInfo对象
    public ModeInfo getCurrentEditModeInfo() {
        // Starts from a freshly built create list. Saved channels that no longer pass its filters
        // are dropped, and channels added since keep their default states and stay unselected.
        ModeInfo modeInfo = ModeInfo.getCreateModeInfo();
        modeInfo.setImageResIndex(this.getImageResIndex());
        modeInfo.setModeName(this.getModeName());
        for (ChannelModeInfo channelModeInfoFromCurrentMode : this.getChannelModeInfoList()) {
            // Scans every pair, matching on device ID and channel ID. Channel IDs are Integer, so
            // they are compared with equals, because == on boxed values outside the small cached
            // range compares references.
            for (ChannelModeInfo channelModeInfoFromAllDevice : modeInfo.getChannelModeInfoList()) {
                if (channelModeInfoFromCurrentMode.getDeviceID() == channelModeInfoFromAllDevice.getDeviceID()
                        && channelModeInfoFromCurrentMode.getChannelID()
                        .equals(channelModeInfoFromAllDevice.getChannelID())) {
                    // push is available now but was saved without the ability
                    if (channelModeInfoFromAllDevice.getPushState() == ChannelModeInfo.ACTION_NOT_SET
                            && channelModeInfoFromCurrentMode.getPushState() == ChannelModeInfo.NO_ABILITY_STATE) {
                        channelModeInfoFromAllDevice.setPushState(ChannelModeInfo.ACTION_OLD_MODE_NEED_TO_REFRESH);
                        Log.d(getClass().toString(), "getCurrentEditModeInfo:  refresh");
                    } else {
                        // Otherwise the saved push state replaces the fresh one as is.
                        channelModeInfoFromAllDevice.setPushState(channelModeInfoFromCurrentMode.getPushState());
                    }

                    // Record, sound and email are copied as saved, with no ability check, so a
                    // saved NO_ABILITY_STATE stays even if the device now supports that action.
                    channelModeInfoFromAllDevice.setRecordState(channelModeInfoFromCurrentMode.getRecordState());
                    channelModeInfoFromAllDevice.setSoundState(channelModeInfoFromCurrentMode.getSoundState());
                    channelModeInfoFromAllDevice.setEmailState(channelModeInfoFromCurrentMode.getEmailState());
                    // create 和 edit都用这个变量进行逻辑处理
                    channelModeInfoFromAllDevice.setChannelSelected(channelModeInfoFromCurrentMode.isChannelSelected());
                }
            }
        }
        return modeInfo;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public void setChannelLoadState(Channel ch, int loadState) {
        // Updates only the first entry with the channel's device ID and channel ID, then returns;
        // if nothing matches, the list is left unchanged.
        if (channelModeInfoList != null) {
            for (ChannelModeInfo channelModeInfo : channelModeInfoList) {
                if (channelModeInfo.getDeviceID() == ch.getDeviceId()
                        && channelModeInfo.getChannelID().intValue() == ch.getChannelId()) {
                    channelModeInfo.setSettingState(loadState);
                    return;
                }
            }
        } else {
            Log.e(getClass().getName(), "(setChannelLoadState) --- channelModeInfoList is null");
        }
    }

    public int getChannelLoadState(Channel ch) {
        // Returns SETTING_FAIL when the list or channel is null or no entry matches, so a missing
        // channel reads the same as a failed setting.
        if (channelModeInfoList != null && ch != null) {
            for (ChannelModeInfo channelModeInfo : channelModeInfoList) {
                if (channelModeInfo.getDeviceID() == ch.getDeviceId()
                        && channelModeInfo.getChannelID().intValue() == ch.getChannelId()) {
                    return channelModeInfo.getSettingState();
                }
            }
        } else {
            Log.e(getClass().getName(), "(getChannelLoadState) --- channelModeInfoList is null");
        }
        return ChannelModeInfo.SETTING_FAIL;
    }

    public boolean isEmailSet() {
        // True as soon as any entry's email state is ACTION_ON; an empty list gives false.
        for (ChannelModeInfo channelModeInfo : channelModeInfoList) {
            if (ChannelModeInfo.ACTION_ON == channelModeInfo.getEmailState()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object clone() {
        // 浅复制
        ModeInfo newModeInfo = null;
        try {
            // The list is rebuilt from a clone of each entry, so changes to the copy's entries
            // don't reach the original. Each entry's nested list is still shared, because
            // ChannelModeInfo.clone is shallow. A null clone is left out rather than added.
            newModeInfo = (ModeInfo) super.clone();
            // 深复制
            newModeInfo.channelModeInfoList = new ArrayList<ChannelModeInfo>();
            for (ChannelModeInfo channelModeInfo : this.channelModeInfoList) {
                ChannelModeInfo copy = ((ChannelModeInfo) channelModeInfo.clone());
                if (copy != null)
                    newModeInfo.channelModeInfoList.add(copy);
            }

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return newModeInfo;
    }

    public boolean equals(ModeInfo compareResult) {
        // Overload, not an override of Object.equals. It compares image index, then name, then the
        // lists position by position with ChannelModeInfo.equals, so the same entries in a
        // different order compare unequal. loadState is ignored.
        if (this.imageResourceIndex != compareResult.imageResourceIndex) {
            return false;
        }
        if (!this.modeName.equals(compareResult.modeName)) {
            return false;
        }

        if (this.channelModeInfoList.size() == compareResult.channelModeInfoList.size()) {
            for (int i = 0; i < this.channelModeInfoList.size(); i++) {
                if (!this.channelModeInfoList.get(i).equals(compareResult.channelModeInfoList.get(i))) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    public boolean isSelectAnyChannel() {
        // True if at least one entry is selected; an empty list gives false.
        for (ChannelModeInfo channelModeInfo : channelModeInfoList) {
            if (channelModeInfo.isChannelSelected()) {
                return true;
            }
        }
        return false;
    }
}
