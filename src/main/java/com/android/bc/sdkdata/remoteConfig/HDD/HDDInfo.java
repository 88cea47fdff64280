/*
 * Plain holder for one storage device reported by the device: its type, label, capacity, free
 * space, format and mount flags, a number, and a selection flag. Callers fill it through the
 * setters. getIsShouldFormat combines the two flags to decide whether the disk needs formatting.
 * clone gives an independent shallow copy.
 */
package com.android.bc.sdkdata.remoteConfig.HDD;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Device storage info
 */
public class HDDInfo implements Cloneable
{
    /**
     * Storage Type
     */
    public static final int BC_STORAGE_TYPE_UNKNOWN = 0;
    /**
     * Values for mStorageType; setStorageType stores any int without checking it against these
     * constants.
     */
    public static final int BC_STORAGE_TYPE_HDD = 1;
    public static final int BC_STORAGE_TYPE_SD_CARD = 2;

    @StorageType
    private int mStorageType;
    private String mHDDLabel;// Disk label
    private long mHDDCapacity;// Disk capacity
    private Boolean mHDDFormat;// Is the disk formatted? False - Not Formatted, True - Formatted
    private Boolean mHDDMount;// Is the disk attached? False - Not Attached, True - Attached
    private long mHDDFreeSpace;// unused capacity
    private int mINumber;// The serial number of data disk on the machine
    private Boolean mIsSel; // whether selected
    /**
     * A new object counts as formatted and mounted, so getIsShouldFormat returns false until a
     * setter changes either flag; the type starts as BC_STORAGE_TYPE_UNKNOWN.
     */
    public HDDInfo()
    {
        mHDDLabel = "";
        mHDDCapacity = 0;
        mHDDFormat = true;
        mHDDMount = true;
        mHDDFreeSpace = 0;
        mINumber = 0;
        mIsSel = false;
        mStorageType = BC_STORAGE_TYPE_UNKNOWN;
    }

    /**
     * Shallow copy of this object
     */
    @Override
    public Object clone()
    {
        HDDInfo cloneStupGenre = null;
        if (this != null)
        {
            try
            {
                // Shallow copy. Every field is a primitive or an immutable String or Boolean, so
                // the copy can be changed through its setters without touching the original. On
                // CloneNotSupportedException the trace is printed and null is returned.
                cloneStupGenre = (HDDInfo) super.clone();
            } catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            }
        }
        return cloneStupGenre;
    }

    public void setHDDLabel(String HDDLabel)
    {
        mHDDLabel = HDDLabel;
    }

    public String getHDDLabel()
    {
        return mHDDLabel;
    }

    public long getHDDCapacity()
    {
        return mHDDCapacity;
    }

    public void setHDDCapacity(long HDDCapacity)
    {
        mHDDCapacity = HDDCapacity;
    }

    public void setHDDFormat(Boolean HDDFormat)
    {
        mHDDFormat = HDDFormat;
    }

    public Boolean getHDDFormat()
    {
        return mHDDFormat;
    }

    public void setHDDMount(Boolean HDDMount)
    {
        mHDDMount = HDDMount;
    }

    public Boolean getHDDMount()
    {
        return mHDDMount;
    }

    public long getHDDFreeSpace()
    {
        return mHDDFreeSpace;
    }

    public void setHDDFreeSpace(long HDDFreeSpace)
    {
        mHDDFreeSpace = HDDFreeSpace;
    }

    public int getINumber()
    {
        return mINumber;
    }

    public void setINumber(int INumber)
    {
        mINumber = INumber;
    }

    public Boolean getIsSel()
    {
        return mIsSel;
    }

    public void setIsSel(Boolean isSel)
    {
        mIsSel = isSel;
    }

    public boolean getIsShouldFormat()
    {
        // True when the disk is unformatted or unattached. For example, format true and mount
        // false gives true. Both Booleans are unboxed, so a null passed to either setter makes
        // this throw NullPointerException.
        return (!mHDDFormat) || (!mHDDMount);
    }

    public int getStorageType()
    {
        return mStorageType;
    }

    public void setStorageType(int storageType)
    {
        mStorageType = storageType;
    }

    /**
     * Source-only marker that is dropped at compile time; it has no members and does not restrict
     * values by itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StorageType
    {
    }

}
