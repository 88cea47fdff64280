/*
 * Holds one time-lapse task's state: its id, its property string, whether it is a picture or video
 * task, its files, per-day groups of files, a cover frame, and flags for generating, downloading
 * and deleted. The start time and name are not stored; each call parses them again from the
 * underscore-separated property string, and a failed parse returns 0 or an empty string. Per-day
 * CalenderInfo entries are added, cleared and looked up by Calendar equality. Cache and merge
 * paths combine the task id with global app and device state.
 */
package com.android.bc.remoteConfig.Model;

import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.aidl.FileInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class TimeLapseTaskData {

    /**
     * Only VIDEO_TYPE is tested, in isVideoType, so any other stored value counts as not video.
     */
    public static final int PICTURE_TYPE = 0x00;
    public static final int VIDEO_TYPE   = 0x01;
    private static final String TAG = "TimeLapseTaskData";

    private String mId;
    private String mProperty;
    private int mType;

    private boolean mIsGenerating = false;

    private String thumbnailImagePath;
    private boolean mIsDownloading;

    /**
     * the current task all  fileInfo
     */
    private ArrayList<FileInfo> mFileInfoList = new ArrayList<>();

    /**
     * contains all date has video
     */
    private ArrayList<CalenderInfo> mCalenderInfoList;
    private YUVFrameData mVideoCoverYUV;
    private boolean isHaveDeleted = false;

    /**
     * The type is stored unchecked. The file list comes from its field initializer and the per-day
     * list is created here, so neither is null until a setter replaces it.
     */
    public TimeLapseTaskData(String id, String property, int videoType) {
        mId = id;
        mProperty = property;
        mType = videoType;
        mCalenderInfoList = new ArrayList<>();
    }

    public boolean isIsDownloading() {
        return mIsDownloading;
    }

    public void setIsDownloading(boolean isDownloading) {
        mIsDownloading = isDownloading;
    }

    public String getId() {
        return mId;
    }

    /**
     * Sums each file's duration as an int, for video tasks only. A picture task or a null or empty
     * list gives 0. Example: files of 10, 20 and 30 give 60.
     */
    public int getVideoDuration() {

        int videoDuration = 0;
        if(isVideoType() && mFileInfoList != null  && mFileInfoList.size() > 0){
            for (FileInfo fileInfo : mFileInfoList) {
                videoDuration += fileInfo.getVideoDuration();
            }
        }
        return videoDuration;
    }

    public String getThumbnailImagePath() {
        return thumbnailImagePath;
    }

    public void setThumbnailImagePath(String thumbnailImagePath) {
        this.thumbnailImagePath = thumbnailImagePath;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getProperty() {
        return mProperty;
    }

    public void setProperty(String property) {
        mProperty = property;
    }

    public int getType() {
        return mType;
    }

    public boolean isVideoType() {
        return mType == VIDEO_TYPE;
    }

    public void setType(int type) {
        mType = type;
    }

    public boolean isGenerating() {
        return mIsGenerating;
    }

    public void setIsGenerating(boolean isGenerating) {
        mIsGenerating = isGenerating;
    }

    public ArrayList<FileInfo> getFileInfoList() {
        return mFileInfoList;
    }

    public void setFileInfoList(ArrayList<FileInfo> fileInfoList) {
        mFileInfoList = fileInfoList;
    }

    /**
     * 从任务中获取到开始时间
     */
    public String getStartTimeFormProperty(boolean convertNumToStr) {
        // The second underscore token is read as seconds and multiplied by 1000, so a_1600000000_b
        // gives 1600000000000 ms. If convertNumToStr is true only a short date is formatted;
        // otherwise the default date-and-time format is used. A null property, a missing token or
        // a non-numeric token prints the stack trace and yields an empty string.
        try {
            String s = mProperty.split("_")[1];
            long millis =  Long.parseLong(s) * 1000 ;
            DateFormat dateFormat = SimpleDateFormat.getInstance();
            if(convertNumToStr) {
                dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            }
            Date date = new Date();
            date.setTime(millis);
            return dateFormat.format(millis);
        }catch (Exception e){
            e.printStackTrace();

        }
        return "";
    }

    /**
     * Uses the same parse as getStartTimeFormProperty but returns the milliseconds, or 0 on any
     * failure.
     */
    public long getStartTime() {

        try {
            String s = mProperty.split("_")[1];
            long millis =  Long.parseLong(s) * 1000 ;
            return millis;
        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 从任务中获取到开始时间的毫秒
     */
    public long getStartTimeMillisFormProperty() {
        try {
            String s = mProperty.split("_")[1];
            return Long.parseLong(s) * 1000;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    public String getNameFormProperty() {
        try {
            // Takes the third token, so a property with fewer than three parts lands in the catch
            // and returns an empty string.
            String name = mProperty.split("_")[2];
            name = TimeLapse.reverseConvertName(name);
            return name;
        }catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    public void addDateInfo(CalenderInfo calenderInfo) {
        mCalenderInfoList.add(calenderInfo);
    }

    public void clearDateInfo() {
        mCalenderInfoList.clear();
    }

    public ArrayList<CalenderInfo> getCalenderInfoList() {
        return mCalenderInfoList;
    }

    public void setCalenderInfoList(ArrayList<CalenderInfo> calenderInfoList) {
        mCalenderInfoList = calenderInfoList;
    }

    /**
     * Returns the first entry in list order whose date equals the argument, or null if none does.
     * Calendar.equals compares the instant and the calendar settings, so the argument should be a
     * midnight with zero milliseconds, built the way CalenderInfo builds its dates.
     */
    public CalenderInfo getCalenderInfoByDate(Calendar calendar) {
        Iterator<CalenderInfo> iterator = mCalenderInfoList.iterator();
        while (iterator.hasNext()) {
            CalenderInfo item = iterator.next();
            if(item.mDate.equals(calendar)) {
                return item;
            }
        }
        return null;
    }

    public YUVFrameData getVideoCoverYUV() {
        return mVideoCoverYUV;
    }

    public void setVideoCoverYUV(YUVFrameData yuvFrameData) {
        mVideoCoverYUV = yuvFrameData;
    }

    public boolean isHaveDeleted() {
        return isHaveDeleted;
    }

    public void setHaveDeleted(boolean haveDeleted) {
        isHaveDeleted = haveDeleted;
    }

    public String getVideoPath(int position) {
        Device currentDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // Any position not below the list size gives an empty string. The path combines the file
        // entry with the current global device's sub path for this task id.
        if (mFileInfoList.size() > position) {
            return mFileInfoList.get(position)
                    .getVideoCacheFilePath(false, currentDevice.getSubTimeLapseSubPath(mId));
        } else {
            return "";
        }
    }

    /**
     * 时间延时队列数据合并保存的绝对路径
     */
    public String getVideoSavePath() {
        // Example: for task id 42 the result is the save directory followed by 42_merge.mp4; no
        // separator is added here.
        return GlobalAppManager.getInstance().getTimeLapseVideoSaveDir() + getId() + "_merge.mp4";
    }

    /**
     * Groups one calendar day's files with a total size. Its file list stays null until
     * setFileInfoList is called.
     */
    public static class CalenderInfo {
        Calendar mDate;
        ArrayList<FileInfo> mFileInfoList;
        int mFileTotalSize;

        /**
         * @param year
         * @param month 直接传给Calendar.set，不做转换
         * @param day
         */
        public CalenderInfo(int year, int month, int day) {
            final Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, so 0 is January. Hour, minute, second and
            // millisecond are zeroed so two entries for the same day compare equal.
            calendar.set(year, month, day, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            mDate = calendar;
        }

        public Calendar getDate() {
            return mDate;
        }

        public void setDate(Calendar date) {
            mDate = date;
        }

        public ArrayList<FileInfo> getFileInfoList() {
            return mFileInfoList;
        }

        public void setFileInfoList(ArrayList<FileInfo> fileInfoList) {
            mFileInfoList = fileInfoList;
        }

        public int getFileTotalSize() {
            return mFileTotalSize;
        }

        public void setFileTotalSize(int fileTotalSize) {
            mFileTotalSize = fileTotalSize;
        }
    }
}
