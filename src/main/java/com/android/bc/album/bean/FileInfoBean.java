/*
 * Holds one album entry: either a media file with path, name, id, add date, duration and type, or
 * a date header built from just a type and a date. The date-taking constructors split the add date
 * into year, one-based month and day for display. compareTo orders entries newest first.
 */
package com.android.bc.album.bean;

import android.support.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;

public class FileInfoBean implements Comparable<FileInfoBean> {

    /**
     * Values stored in mType. A bean whose type is never set keeps 0 and so reads as VIDEO.
     */
    public static final int VIDEO = 0;
    public static final int IMAGE = 1;
    public static final int INDEX_BEAN = 2;

    // 文件绝对路径 如：/sdcard/pictures/test.jpg
    private String mPath;
    // 文件名
    private String mDisplayName;
    // 添加时间
    private Date mAddDate;
    // 文件ID
    private String mId;
    // 时长
    private int mDuration;
    // 文件类型 0：视频 1：图片 2：日期索引
    private int mType;

    /**
     * Filled only by the two constructors that take a date. Later setAddDate calls do not update
     * these fields.
     */
    private int mAddYear;
    /**
     * One-based, 1 to 12, unlike Calendar.MONTH.
     */
    private int mAddMouth;
    private int mAddDay;
    /**
     * No constructor sets this, so it stays null until setAddDateCalendar is called.
     */
    private Calendar mAddDateCalendar;

    // 默认未选中
    private boolean mIsSelected = false;

    /**
     * Not read anywhere here; it holds whatever setPosition was given.
     */
    private int mPosition;

    /**
     * Leaves the add date null and the year, month and day at 0.
     */
    public FileInfoBean(int duration, String path) {
        this.mDuration = duration;
        this.mPath = path;
    }

    public FileInfoBean(int type, Date addDate) {
        this.mType = type;
        this.mAddDate = addDate;

        // Uses the default time zone, so the split day depends on the device's zone.
        Calendar addDateCalendar = Calendar.getInstance();
        addDateCalendar.setTime(addDate);
        // 日历的月份是从0开始的 因此需要加1
        mAddYear = addDateCalendar.get(Calendar.YEAR);
        // Example: a date in March has Calendar.MONTH 2 and is stored as 3.
        mAddMouth = addDateCalendar.get(Calendar.MONTH) + 1;
        mAddDay = addDateCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public FileInfoBean(String path, String displayName, Date addDate, String id) {
        this.mPath = path;
        this.mDisplayName = displayName;
        this.mAddDate = addDate;
        this.mId = id;

        Calendar addDateCalendar = Calendar.getInstance();
        addDateCalendar.setTime(addDate);
        // 日历的月份是从0开始的 因此需要加1
        mAddYear = addDateCalendar.get(Calendar.YEAR);
        mAddMouth = addDateCalendar.get(Calendar.MONTH) + 1;
        mAddDay = addDateCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }

    public Date getAddDate() {
        return mAddDate;
    }

    public void setAddDate(Date mAddDate) {
        this.mAddDate = mAddDate;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public Calendar getAddDateCalendar() {
        return mAddDateCalendar;
    }

    public void setAddDateCalendar(Calendar mAddDateCalendar) {
        this.mAddDateCalendar = mAddDateCalendar;
    }

    public int getAddYear() {
        return mAddYear;
    }

    public void setAddYear(int mAddYear) {
        this.mAddYear = mAddYear;
    }

    public int getAddMouth() {
        return mAddMouth;
    }

    public void setAddMouth(int mAddMouth) {
        this.mAddMouth = mAddMouth;
    }

    public int getAddDay() {
        return mAddDay;
    }

    public void setAddDay(int mAddDay) {
        this.mAddDay = mAddDay;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    @Override
    public int compareTo(@NonNull FileInfoBean o) {
        // Newer dates sort first. If this time is 2000 and the other is 1000, the difference is
        // positive and the result is -1, so this bean comes first. Equal times give 0. The
        // arithmetic is on long values, so the millisecond difference does not wrap.
        return mAddDate.getTime() - o.mAddDate.getTime() < 0 ?
                1 :mAddDate.getTime() - o.mAddDate.getTime() == 0 ? 0 : -1;
    }
}
