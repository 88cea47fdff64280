/*
 * Holds a channel's on-screen display settings: whether and where the channel name and date
 * appear, the channel name text, language, text size, watermark and background options, and a
 * copy-to flag. Two OSDChannelInfo objects for time and name are created in the constructor and
 * replaced only through their setters. clone copies those two objects as well, so an edited copy
 * leaves the original untouched. The message keys are string names that callers can use to pass
 * individual values.
 */
package com.android.bc.sdkdata.remoteConfig.OSD;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * OSD settings
 */
public class OSDData extends BCCmpSerializableObject implements Cloneable
{
    private static final String TAG = "OSDData";
    /**
     * Message key
     */
    public static final String MSG_VALUE_KEY_CAMERA_MODE = "MSG_VALUE_KEY_CAMERA_MODE";
    public static final String MSG_VALUE_KEY_CHANNEL_NAME = "MSG_VALUE_KEY_CHANNEL_NAME";
    public static final String MSG_VALUE_KEY_DATE_DISPLAY = "MSG_VALUE_KEY_DATE_DISPLAY";
    public static final String MSG_VALUE_KEY_DATE_POS = "MSG_VALUE_KEY_DATE_POS";
    public static final String MSG_VALUE_KEY_NAME_DISPLAY = "MSG_VALUE_KEY_NAME_DISPLAY";
    public static final String MSG_VALUE_KEY_NAME_POS = "MSG_VALUE_KEY_NAME_POS";

    // Channel Name
    private Boolean mIsDisplayName;
    private int mNamePosition;

    /**
     * Date
     */
    private Boolean mIsDisPlayDate;
    private int mDatePosition;

    /**
     * Channel
     */
    private String mChannelName;
    /**
     * Starts false and changes only through setCopyTo.
     */
    private boolean isCopyTo;
    /**
     * Language support enum
     * BC_LANGUAGE_CHINESE:0;
     * BC_LANGUAGE_ENGLISH:1;
     * BC_LANGUAGE_JAPANESE:2;
     */
    public enum LanguageEnum
    {
        /**
         * Ordinals follow declaration order, CHINESE 0 through THAI 17 and BUTT 18, so inserting
         * or reordering entries shifts every later ordinal.
         */
        E_BC_LANGUAGE_CHINESE,
        E_BC_LANGUAGE_ENGLISH,
        E_BC_LANGUAGE_JAPANESE,
        E_BC_LANGUAGE_RUSSIAN,
        E_BC_LANGUAGE_ITALIAN,
        E_BC_LANGUAGE_CZECH,
        E_BC_LANGUAGE_ROMANIA,
        E_BC_LANGUAGE_HUNGRARY,
        E_BC_LANGUAGE_FRANCE,
        E_BC_LANGUAGE_SPANISH,
        E_BC_LANGUAGE_PORTUGAL,
        E_BC_LANGUAGE_KOREAN,
        E_BC_LANGUAGE_BIGCHN,
        E_BC_LANGUAGE_POLISH,
        E_BC_LANGUAGE_BULGARIAN,
        E_BC_LANGUAGE_GERMAN,
        E_BC_LANGUAGE_PERSIAN,
        E_BC_LANGUAGE_THAI,
        E_BC_LANGUAGE_BUTT;
    }
    // Language
    private LanguageEnum mLanguageEnum;

    /**
     * OSD size
     */
    public enum OsdSizeEnum
    {
        /**
         * Ordinals: SIZE_16 is 0, SIZE_32 is 1, BUTT is 2.
         */
        E_BC_OSD_SIZE_16, E_BC_OSD_SIZE_32, E_BC_OSD_SIZE_BUTT;
    }

    // Sizes of OSD
    private OsdSizeEnum mOsdSizeEnum;
    /**
     * Non-null after construction; the setters below may replace them with other objects or null.
     */
    private OSDChannelInfo osdChannelTime;
    private OSDChannelInfo osdChannelName;

    /**
     * Not set in the constructor, so both start as Java defaults: false and 0.
     */
    private boolean mIsWaterMask;
    private boolean mIsUseBackground;
    private int waterMaskPosition;

    /**
     * Defaults: name shown at position 1, date shown at position 5, empty channel name, size 16
     * and language BIGCHN.
     */
    public OSDData()
    {
        mIsDisplayName = true;
        mNamePosition = 1;
        mIsDisPlayDate = true;
        mDatePosition = 5;
        mChannelName = "";
        mOsdSizeEnum = OsdSizeEnum.E_BC_OSD_SIZE_16;
        mLanguageEnum = LanguageEnum.E_BC_LANGUAGE_BIGCHN;
        this.isCopyTo = false;
        osdChannelTime = new OSDChannelInfo();
        osdChannelName = new OSDChannelInfo();
        mIsUseBackground = false;
    }

    /**
     *
     * Copies this object, including copies of the OSD channel info
     */
    @Override
    public Object clone()
    {
        OSDData cloneDisPlay = null;
        try
        {
            // super.clone copies only the references, so the two channel info objects are cloned
            // separately below. The String and Boolean fields can stay shared because they are
            // immutable. The null checks skip any channel info cleared through the setters.
            cloneDisPlay = (OSDData) super.clone();
            if (this.getOsdChannelName() != null)

            {
                cloneDisPlay.osdChannelName = (OSDChannelInfo) (this.getOsdChannelName()).clone();
            }
            if (this.getOsdChannelTime() != null)

            {
                cloneDisPlay.osdChannelTime = (OSDChannelInfo) (this.getOsdChannelTime()).clone();
            }
        } catch (CloneNotSupportedException e)
        {
            // If super.clone fails, the trace is printed and null is returned.
            e.printStackTrace();
        }
        return cloneDisPlay;
    }

    public void setIsDisplayName(Boolean isDisplayName)
    {
        mIsDisplayName = isDisplayName;
    }

    public Boolean getIsDisplayName()
    {
        return mIsDisplayName;
    }

    /**
     * Getter paired with setNamePosition.
     */
    public int getNamePos()
    {
        return mNamePosition;
    }


    public void setNamePosition(int namePosition)
    {
        mNamePosition = namePosition;
    }


    public void setIsDisPlayDate(Boolean isDisPlayDate)
    {
        mIsDisPlayDate = isDisPlayDate;
    }

    public Boolean getIsDisPlayDate()
    {
        return mIsDisPlayDate;
    }

    public void setDatePosition(int datePosition)
    {
        mDatePosition = datePosition;
    }

    public int getDatePosition()
    {

        return mDatePosition;
    }

    public void setChannelName(String channelName)
    {
        mChannelName = channelName;
    }

    public String getChannelName()
    {
        return mChannelName;
    }

    public boolean isCopyTo()
    {
        return isCopyTo;
    }

    public void setCopyTo(boolean isCopyTo)
    {
        this.isCopyTo = isCopyTo;
    }

    public OSDChannelInfo getOsdChannelName()
    {
        return osdChannelName;
    }

    public void setOsdChannelName(OSDChannelInfo osdChannelName)
    {
        // Stores the caller's object itself, so later changes the caller makes to it show up here;
        // null is accepted, and clone then leaves the copy's field null as well.
        this.osdChannelName = osdChannelName;
    }

    public OSDChannelInfo getOsdChannelTime()
    {
        return osdChannelTime;
    }

    public void setOsdChannelTime(OSDChannelInfo osdChannelTime)
    {
        this.osdChannelTime = osdChannelTime;
    }

    public boolean isWaterMask() {
        return mIsWaterMask;
    }

    public void setIsWaterMask(boolean isWaterMask) {
        this.mIsWaterMask = isWaterMask;
    }

    public boolean isUseBackground()
    {
        return mIsUseBackground;
    }

    public void setIsUseBackground(boolean isUseBackground)
    {
        this.mIsUseBackground = isUseBackground;
    }

    public void setWaterMaskPosition(int waterMaskPosition) {
        this.waterMaskPosition = waterMaskPosition;
    }

    public int getWaterMaskPosition() {
        return waterMaskPosition;
    }
}
