/*
 * Holds one channel's recording search: its time range, stream type, status and the found
 * RemoteFileInfo list, which is re-sorted on every add. After a successful search, cache stores a
 * detached copy in GlobalAppManager under a device, channel, year and day-of-year key, and
 * clearCache removes the entry by the same key. The count methods and
 * getRemoteFilesOfSelectedTypes filter the list by people, vehicle and motion flags and by
 * file-type bits. A static sequence counter, shared by every instance, tags searches, and values
 * of 1024 and up mark appended searches.
 */
package com.android.bc.devicemanager;

import android.util.Log;

import com.android.bc.global.GlobalAppManager;
import com.android.bc.playback.SelectedMotionTypeModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/***
 * 存放一个Channel的录像查询信息
 *
 */
public class PlaybackSearchInfo implements Cloneable, Serializable {

    private static final String TAG = "PlaybackFilesSearchInfo";
    /**
     * The list is wrapped with Collections.synchronizedList, but setRemoteFiles can replace it
     * with whatever list the caller passes.
     */
    private List<RemoteFileInfo> mRemoteFiles = Collections.synchronizedList(new ArrayList<RemoteFileInfo>());
    private Calendar mStartCalendar = Calendar.getInstance();
    private Calendar mEndCalendar = Calendar.getInstance();
    private int mStreamType;

    /**
     * Because the counter is static, it advances for all channels together and is not part of the
     * serialized state.
     */
    private static int mSearchSequence = 0;

    /**
     * The status starts at NO_FILE, and cache acts only once it is SUCCEED.
     */
    private SEARCH_STATUS mStatus = SEARCH_STATUS.NO_FILE;


    @Override
    public Object clone() {
        PlaybackSearchInfo searchInfo = null;
        try {
            searchInfo = (PlaybackSearchInfo) super.clone();
            // The calendars and the list are copied so the clone's range and list can change
            // independently, but the RemoteFileInfo objects themselves are shared.
            searchInfo.mStartCalendar = (Calendar) mStartCalendar.clone();
            searchInfo.mEndCalendar = (Calendar) mEndCalendar.clone();

            searchInfo.mRemoteFiles = Collections.synchronizedList(new ArrayList<RemoteFileInfo>());
            searchInfo.mRemoteFiles.addAll(mRemoteFiles);

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return searchInfo;
    }

    public static void clearCache(Device device, Channel channel, Calendar startTime) {
        // The key is built the same way as in cache, so passing the search's start time clears
        // that day's entry.
        String key = getCacheKey(device, channel, startTime);
        GlobalAppManager.getInstance().removeCacheByKey(key);
    }

    public void cache(Device device, Channel channel) {
        String key = getCacheKey(device, channel);

        PlaybackSearchInfo cacheSearchInfo = null;

        // Only a successful search with at least one file is cached; otherwise nothing is put and
        // any older entry under the key stays.
        if (mStatus == SEARCH_STATUS.SUCCEED && mRemoteFiles.size() > 0){
            synchronized (PlaybackSearchInfo.class){
                cacheSearchInfo = new PlaybackSearchInfo();
                Calendar newStartCalendar = Calendar.getInstance();
                Calendar newEndCalendar = Calendar.getInstance();
                newStartCalendar.setTime(mStartCalendar.getTime());
                newEndCalendar.setTime(mEndCalendar.getTime());
                cacheSearchInfo.setStartCalendar(newStartCalendar);
                cacheSearchInfo.setStreamType(mStreamType);
                cacheSearchInfo.setEndCalendar(newEndCalendar);
                // The copy is marked CACHE so it can be told apart from a live result, and its
                // list is a plain ArrayList snapshot.
                cacheSearchInfo.setStatus(SEARCH_STATUS.CACHE);
                cacheSearchInfo.mRemoteFiles = new ArrayList<RemoteFileInfo>(mRemoteFiles);
            }
        }

        if (cacheSearchInfo != null) {
            GlobalAppManager.getInstance().putCacheByKey(key, cacheSearchInfo);
        }
    }

    private String getCacheKey(Device device, Channel channel) {
        return getCacheKey(device, channel, mStartCalendar);
    }

    public static String getCacheKey(Device device, Channel channel, Calendar startTime) {
        // For device 5, channel 2 and a start on day 34 of year Y, the key is 5_2_Y_34; the time
        // of day is ignored, so all searches on the same day share one entry.
        final String key = device.getDeviceId() + "_" + channel.getChannelId()
                + "_" + startTime.get(Calendar.YEAR)
                + "_" + startTime.get(Calendar.DAY_OF_YEAR);
        return key;
    }

    public void setRemoteFiles(List<RemoteFileInfo> remoteFiles) {
        this.mRemoteFiles = remoteFiles;
    }

    public synchronized void clearFiles() {
        mRemoteFiles.clear();
    }

    public void addRemoteFile(RemoteFileInfo remoteFileInfo) {
        mRemoteFiles.add(remoteFileInfo);
        // Sorting after each add keeps RemoteFileInfo's natural order at all times, at the cost of
        // one full sort per file.
        Collections.sort(mRemoteFiles);
    }

    public List<RemoteFileInfo> getRemoteFiles() {
        return mRemoteFiles;
    }

    /**
     * Returns a new list, which is empty when selectedFileTypes is 0 or there are no files. A
     * selected people, vehicle or motion type adds a file at once if its matching flag is set. An
     * unselected type instead clears bit 0x10, 0x40 or 4 from the mask, and a file is then kept
     * only if fileTypeIsContain accepts the reduced mask. For example, mask 0x54 with only people
     * selected becomes 0x10 for files that are not people alarms.
     */
    public List<RemoteFileInfo> getRemoteFilesOfSelectedTypes(int selectedFileTypes, SelectedMotionTypeModel selectedMotionTypeModel) {
        List<RemoteFileInfo> remoteFileList = new ArrayList<RemoteFileInfo>();
        if(selectedFileTypes != 0 && mRemoteFiles != null && mRemoteFiles.size() != 0) {
            // The loop works on a snapshot, so files added meanwhile are not included in this
            // result.
            ArrayList<RemoteFileInfo> tempList = new ArrayList<RemoteFileInfo>(mRemoteFiles);
            for (int i = 0; i < tempList.size(); i++) {
                RemoteFileInfo remoteFileInfo = tempList.get(i);
                Log.d(TAG, "getRemoteFilesOfSelectedTypes: fileInfo.getFileType() = " + remoteFileInfo.getFileType()
                + " remoteFilesCopy.size() = " + tempList.size() + " startTime = " + remoteFileInfo.getFileStartTime().getTimeInMillis());
                if (selectedMotionTypeModel.isSelectedPeopleType()) {
                    if (remoteFileInfo.isPeopleAlarm()) {
                        remoteFileList.add(remoteFileInfo);
                        continue;
                    }
                } else {
                    // drop the human detection bit
                    selectedFileTypes = selectedFileTypes & (~0x10);
                }

                if (selectedMotionTypeModel.isSelectedVehicleType()) {
                    if (remoteFileInfo.isVehicleAlarm()) {
                        remoteFileList.add(remoteFileInfo);
                        continue;
                    }
                } else {
                    // drop the vehicle detection bit
                    selectedFileTypes = selectedFileTypes & (~0x40);
                }

                if (selectedMotionTypeModel.isSelectedMdType()) {
                    if (remoteFileInfo.isMdAlarm()) {
                        remoteFileList.add(remoteFileInfo);
                        continue;
                    }
                } else {
                    // drop the motion detection bit
                    selectedFileTypes = selectedFileTypes & (~4);
                }

                if (remoteFileInfo.fileTypeIsContain(selectedFileTypes)) {
                    remoteFileList.add(remoteFileInfo);
                }
            }
        }

        return remoteFileList;
    }

    public boolean hasRemoteFile() {
        return mRemoteFiles.size() > 0;
    }

    public void refreshSearchSequence() {
        // The counter wraps within 0 to 1023, so 1023 becomes 0.
        mSearchSequence = (mSearchSequence + 1) % 1024;
    }

    public int getSearchAppendSequence() {
        refreshSearchSequence();
        // The shared counter is bumped and returned offset by 1024, so append searches get 1024 to
        // 2047 while getSearchSequence stays below 1024; getIsAppendSequence tells the two apart
        // by that threshold.
        return mSearchSequence + 1024;
    }

    public static boolean getIsAppendSequence(int seq) {
        return (seq >= 1024);
    }

    public int getSearchSequence() {
        return mSearchSequence;
    }

    public Calendar getStartCalendar() {
        return mStartCalendar;
    }

    public synchronized void setStartCalendar(Calendar startCalendar) {
        // The time is copied into the existing Calendar, so later changes to the caller's object
        // have no effect here, though the getter hands out the stored object itself.
        mStartCalendar.setTime(startCalendar.getTime());
    }

    public Calendar getEndCalendar() {
        return mEndCalendar;
    }

    public synchronized void setEndCalendar(Calendar endCalendar) {
        mEndCalendar.setTime(endCalendar.getTime());
    }

    public int getStreamType() {
        return mStreamType;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }
    public enum SEARCH_STATUS{
        NO_FILE,
        SEARCHING,
        FAILED,
        SUCCEED,
        CACHE,
    }

    public boolean isSearching(){
        return SEARCH_STATUS.SEARCHING == mStatus;
    }

    public SEARCH_STATUS getStatus() {
        return mStatus;
    }

    public synchronized void setStatus(SEARCH_STATUS status) {
        mStatus = status;
    }

    public int getAllVideoNumber() {
        return mRemoteFiles == null ? 0 : mRemoteFiles.size();
    }

    public int getAllAlarmVideoNumber() {
        if (mRemoteFiles == null) {
            return 0;
        }
        int count = 0;
        // A file counts as an alarm video if fileTypeIsContain accepts either the motion bit 4 or
        // the combined mask 16|32|64.
        int alarmType = 4;
        for (RemoteFileInfo remoteFileInfo : mRemoteFiles) {
            if (remoteFileInfo.fileTypeIsContain(alarmType)
                    || remoteFileInfo.fileTypeIsContain(16 | 32 | 64)) {
                ++count;
            }
        }
        return count;
    }

    /**
     * This counts every file with the people flag, whether or not it also has the vehicle flag.
     */
    public int getOnlyHumanVideoNumber() {
        if (mRemoteFiles == null) {
            return 0;
        }
        int count = 0;
        for (RemoteFileInfo remoteFileInfo : mRemoteFiles) {
            if (remoteFileInfo.isPeopleAlarm()) {
                ++count;
            }
        }
        return count;
    }

    public int getOnlyVehicleVideoNumber() {
        if (mRemoteFiles == null) {
            return 0;
        }
        int count = 0;
        for (RemoteFileInfo remoteFileInfo : mRemoteFiles) {
            if (remoteFileInfo.isVehicleAlarm()) {
                ++count;
            }
        }
        return count;
    }

    public int getHumanAndVehicleVideoNumber() {
        if (mRemoteFiles == null) {
            return 0;
        }
        int count = 0;
        for (RemoteFileInfo remoteFileInfo : mRemoteFiles) {
            if (remoteFileInfo.isPeopleAlarm() || remoteFileInfo.isVehicleAlarm()) {
                ++count;
            }
        }
        return count;
    }

    public int getOtherVideoNumber() {
        if (mRemoteFiles == null) {
            return 0;
        }
        int count = 0;
        for (RemoteFileInfo remoteFileInfo : mRemoteFiles) {
            // These are files with neither the people nor the vehicle flag, so this count plus
            // getHumanAndVehicleVideoNumber equals getAllVideoNumber when the list does not change
            // between calls.
            if (!remoteFileInfo.isPeopleAlarm() && !remoteFileInfo.isVehicleAlarm()) {
                ++count;
            }
        }
        return count;
    }
}
