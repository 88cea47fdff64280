/*
 * Models one encoding ability of a channel as three stream profiles and copies it deeply.
 * EncodeProfile.clone clones each non-null ResolutionProfile, and ResolutionProfile.clone gives
 * its copy new frame-rate and bit-rate lists, so a copy can be edited without touching the stored
 * ability. Equality comes from BCCmpSerializableObject and compares the declared fields: two
 * profiles are equal when their three stream profiles are, and two resolution profiles when their
 * ID, name, defaults, sizes and list items match.
 */
package com.android.bc.sdkdata.remoteConfig.encode;

import com.android.bc.sdkdata.BCCmpSerializableObject;

import java.util.ArrayList;

/**
 * One encoding ability of a channel (Channel.channelAbilityCallback): the resolution a main, a
 * sub and an extended stream can take together, each with its frame rates and bit rates.
 */
public class EncodeProfile extends BCCmpSerializableObject implements Cloneable {

    private ResolutionProfile mMainProfile;
    private ResolutionProfile mSubProfile;
    /**
     * Any of the three may be null, and clone keeps a null as null.
     */
    private ResolutionProfile mExtendsProfile;

    /**
     * Stores the given profiles as they are, without copying, so they stay shared with the caller
     * until this object is cloned.
     */
    public EncodeProfile(ResolutionProfile mainProfile, ResolutionProfile subProfile, ResolutionProfile extendsProfile) {
        mMainProfile = mainProfile;
        mSubProfile = subProfile;
        mExtendsProfile = extendsProfile;
    }

    public ResolutionProfile getMainProfile() {
        return mMainProfile;
    }

    public ResolutionProfile getSubProfile() {
        return mSubProfile;
    }

    public ResolutionProfile getExtendsProfile() {
        return mExtendsProfile;
    }

    /**
     * The copy gets its own resolution profiles.
     */
    @Override
    public Object clone() {
        EncodeProfile profile = null;
        try {
            profile = (EncodeProfile) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
        // super.clone copied only the references. Without these clones, the copy and the original
        // would share profiles, and editing one would change the other.
        profile.mMainProfile = mMainProfile == null ? null : (ResolutionProfile) mMainProfile.clone();
        profile.mSubProfile = mSubProfile == null ? null : (ResolutionProfile) mSubProfile.clone();
        profile.mExtendsProfile = mExtendsProfile == null ? null : (ResolutionProfile) mExtendsProfile.clone();
        return profile;
    }

    /**
     * One stream's resolution with the frame rates and bit rates it allows and their defaults.
     */
    public static class ResolutionProfile extends BCCmpSerializableObject implements Cloneable {
        private int mResolutionID;
        private String mResolutionName;
        private long mDefFrameRate;
        private long mDefBitRate;
        /**
         * The constructor keeps these lists as passed, and the getters hand them out without
         * copying, so a change made through a getter reaches this profile.
         */
        private ArrayList<Long> mFrameRateArrayList;
        private ArrayList<Long> mBitRateArrayList;
        private int mWidth;
        private int mHeight;

        public ResolutionProfile(int resolutionID, String resolutionName, long defFrameRate, long defBitRate,
                                 ArrayList<Long> frameRateArrayList, ArrayList<Long> bitRateArrayList, int width, int height) {
            mResolutionID = resolutionID;
            mResolutionName = resolutionName;
            mDefFrameRate = defFrameRate;
            mDefBitRate = defBitRate;
            mFrameRateArrayList = frameRateArrayList;
            mBitRateArrayList = bitRateArrayList;
            mWidth = width;
            mHeight = height;
        }

        public int getResolutionID() {
            return mResolutionID;
        }

        public String getResolutionName() {
            return mResolutionName;
        }

        public long getDefFrameRate() {
            return mDefFrameRate;
        }

        public long getDefBitRate() {
            return mDefBitRate;
        }

        public ArrayList<Long> getFrameRateArrayList() {
            return mFrameRateArrayList;
        }

        public ArrayList<Long> getBitRateArrayList() {
            return mBitRateArrayList;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        @Override
        public Object clone() {
            ResolutionProfile profile = null;
            try {
                profile = (ResolutionProfile) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
            // Long values are immutable, so a new list holding the same items is a full copy of
            // the rates.
            profile.mFrameRateArrayList = mFrameRateArrayList == null ? null : new ArrayList<>(mFrameRateArrayList);
            profile.mBitRateArrayList = mBitRateArrayList == null ? null : new ArrayList<>(mBitRateArrayList);
            return profile;
        }
    }
}
