/*
 * Describes one remote media file (a picture or a video) and its optional thumbnail. It travels
 * between processes as a Parcelable and can be turned into local paths. The Parcel constructor and
 * writeToParcel must keep one field order, and CREATOR rebuilds instances through that
 * constructor. The boolean-argument getters and getPictureCacheFilePath share one rule: thumbnail
 * fields are used only when thumbnail-first is requested and the thumbnail id is non-empty. Path
 * helpers append a name to a directory string obtained from GlobalAppManager, and equals and
 * hashCode use only the identity string.
 */
package com.android.bc.remoteConfig.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;

// APP需要实现文件信息的实现类
public class FileInfo implements Parcelable {

    /**
     * Used by Parcel.createTypedArrayList in IDownloadDelegate.Stub to rebuild each list entry
     * through the protected Parcel constructor.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };


    /**
     * The public constructor does not set this, so it stays 0 until setSeq is called, yet it is
     * still parceled as the first field.
     */
    private int mSeq;// 序号
    private int mVideoDuration;// 视频时长
    private String mFileName;// 预览图的文件名
    private String mIdentity;// 预览图的唯一标识
    private long mFileSize;// 预览图文件大小
    private boolean mIsHaveThumbnail;// 是否拥有视频可以显示缩略图
    private String mThumbnailId;// 视频缩略图对应的标识
    private String mThumbnailName;// 视频缩略图对应的文件名
    private long mThumbnailFileSize;// 视频缩略图文件大小
    private int mSearchIndex;// 视频查询的索引
    private int mSearchHandle;// 视频查询的句柄

    /**
     * The argument order differs from the parcel layout: searchIndex and searchHandle come before
     * thumbnailFileSize, which is last, so same-typed int and long arguments are easy to misplace.
     */
    public FileInfo(int videoDuration, String fileName, String identity,
                    long fileSize, boolean isHaveThumbnail, String thumbnailId,
                    String thumbnailName, int searchIndex, int searchHandle,
                    long thumbnailFileSize) {
        this.mVideoDuration = videoDuration;
        this.mFileName = fileName;
        this.mIdentity = identity;
        this.mFileSize = fileSize;
        this.mIsHaveThumbnail = isHaveThumbnail;
        this.mThumbnailId = thumbnailId;
        this.mThumbnailName = thumbnailName;
        this.mSearchIndex = searchIndex;
        this.mSearchHandle = searchHandle;
        this.mThumbnailFileSize = thumbnailFileSize;
    }

    public int getSearchHandle() {
        return mSearchHandle;
    }

    public void setSearchHandle(int mSearchHandle) {
        this.mSearchHandle = mSearchHandle;
    }

    public int getSeq() {
        return mSeq;
    }

    public void setSeq(int mSeq) {
        this.mSeq = mSeq;
    }

    public int getVideoDuration() {
        return mVideoDuration;
    }

    public void setVideoDuration(int mVideoDuration) {
        this.mVideoDuration = mVideoDuration;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getIdentity() {
        return mIdentity;
    }

    public void setIdentity(String mIdentity) {
        this.mIdentity = mIdentity;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long mFileSize) {
        this.mFileSize = mFileSize;
    }

    public boolean isIsHaveThumbnail() {
        return mIsHaveThumbnail;
    }

    public void setIsHaveThumbnail(boolean mIsHaveThumbnail) {
        this.mIsHaveThumbnail = mIsHaveThumbnail;
    }

    public String getThumbnailId() {
        return mThumbnailId;
    }

    public void setThumbnailId(String mThumbnailId) {
        this.mThumbnailId = mThumbnailId;
    }

    public String getThumbnailName() {
        return mThumbnailName;
    }

    public void setThumbnailName(String mThumbnailName) {
        this.mThumbnailName = mThumbnailName;
    }

    public int getSearchIndex() {
        return mSearchIndex;
    }

    public void setSearchIndex(int mSearchIndex) {
        this.mSearchIndex = mSearchIndex;
    }

    public long getThumbnailFileSize() {
        return mThumbnailFileSize;
    }

    public void setThumbnailFileSize(long mThumbnailFileSize) {
        this.mThumbnailFileSize = mThumbnailFileSize;
    }

    /**
     * Returns the thumbnail name only when isThumbnailFirst is true and the thumbnail id is
     * neither null nor empty; mIsHaveThumbnail is not consulted. With id "t1" and true it gives
     * the thumbnail name, and with a null id it falls back to the file name.
     */
    public String getFileName(boolean isThumbnailFirst) {
        return isThumbnailFirst && !TextUtils.isEmpty(getThumbnailId()) ? getThumbnailName() : getFileName();
    }

    /**
     * Uses the same selection rule as getFileName(boolean), so for a given flag the name, identity
     * and size always come from the same side.
     */
    public String getIdentity(boolean isThumbnailFirst) {
        return isThumbnailFirst && !TextUtils.isEmpty(getThumbnailId()) ? getThumbnailId() : getIdentity();
    }

    /**
     * For example, with a thumbnail id set and true, this returns mThumbnailFileSize rather than
     * mFileSize; with false it always returns mFileSize.
     */
    public long getFileSize(boolean isThumbnailFirst) {
        return isThumbnailFirst && !TextUtils.isEmpty(getThumbnailId()) ? getThumbnailFileSize() : getFileSize();
    }

    /**
     * Repeats the selection rule of getFileName(boolean) inline. The directory string and the name
     * are concatenated directly, with no separator added here.
     */
    public String getPictureCacheFilePath(boolean isThumbnailFirst) {
        String fileName;
        if (isThumbnailFirst && !TextUtils.isEmpty(getThumbnailId())) {
            fileName = getThumbnailName();
        } else {
            fileName = getFileName();
        }
        return GlobalAppManager.getInstance().getTimeLapsePictureCacheDir(GlobalApplication.getInstance()) + fileName;
    }

    /**
     * Always uses the original file name, ignoring any thumbnail, and places it under the save
     * directory rather than the cache directory.
     */
    public String getPictureSavePath() {
        return GlobalAppManager.getInstance().getTimeLapsePictureSaveDir() + getFileName();
    }

    /**
     * isThumbnail and path only affect the directory lookup; the appended name is always the
     * original file name, never the thumbnail name.
     */
    public String getVideoCacheFilePath(boolean isThumbnail, String path) {
        return GlobalAppManager.getInstance().getTimeLapseVideoCacheDir(GlobalApplication.getInstance(),
                isThumbnail, path) + getFileName();
    }

    /**
     * Unlike getPictureCacheFilePath, this does not check the thumbnail id, so a null thumbnail
     * name is appended as the text "null" by string concatenation.
     */
    public String getPictureThumbnailCachePath() {
        return GlobalAppManager.getInstance().getTimeLapsePictureCacheDir(GlobalApplication.getInstance()) + getThumbnailName();
    }

    public String getPictureOriginalCachePath() {
        return GlobalAppManager.getInstance().getTimeLapsePictureCacheDir(GlobalApplication.getInstance()) + getFileName();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field on
     * one side without the other shifts every later read.
     */
    protected FileInfo(Parcel in) {
        mSeq = in.readInt();
        mVideoDuration = in.readInt();
        mFileName = in.readString();
        mIdentity = in.readString();
        mFileSize = in.readLong();
        // The boolean travels as an int, and only the value 1 reads back as true, matching the 1
        // or 0 written in writeToParcel.
        mIsHaveThumbnail = in.readInt() == 1;
        mThumbnailId = in.readString();
        mThumbnailName = in.readString();
        mSearchIndex = in.readInt();
        mSearchHandle = in.readInt();
        mThumbnailFileSize = in.readLong();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSeq);
        dest.writeInt(mVideoDuration);
        dest.writeString(mFileName);
        dest.writeString(mIdentity);
        dest.writeLong(mFileSize);
        dest.writeInt(mIsHaveThumbnail ? 1 : 0);
        dest.writeString(mThumbnailId);
        dest.writeString(mThumbnailName);
        dest.writeInt(mSearchIndex);
        dest.writeInt(mSearchHandle);
        dest.writeLong(mThumbnailFileSize);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileInfo)) {
            return false;
        } else {
            FileInfo fileInfo = (FileInfo) obj;
            // Equality depends only on identity. A null identity equals only another null identity.
            return TextUtils.equals(fileInfo.getIdentity(), this.mIdentity);
        }
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals: equal identities give equal hashes, and a null identity
        // hashes to 0.
        return mIdentity == null ? 0 : mIdentity.hashCode();
    }
}
