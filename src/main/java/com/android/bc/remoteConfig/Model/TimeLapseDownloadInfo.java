/*
 * Holds the progress of one file download: it ties a task id and a file id to the file's total
 * size and the number of bytes already fetched. A constructor sets all four values, and plain
 * getters and setters read or replace each one.
 */
package com.android.bc.remoteConfig.Model;

/**
 * TimeLapseDownloadInfo: this class is a pojo for download info
 */
public class TimeLapseDownloadInfo {
    /**
     * mFileIdentity: file identity
     */
    private String mFileIdentity;
    /**
     * mFileSize: file size
     */
    private long mFileSize;
    /**
     * mCurrentDownloadSize: the size of the file which is already downloaded
     */
    private long mCurrentDownloadSize;
    /**
     * mTaskIdentity: task identity
     */
    private String mTaskIdentity;

    /**
     * The task id comes first in this argument list, not the file id, so callers must pass the
     * arguments in this order. The sizes are stored as given.
     */
    public TimeLapseDownloadInfo(String taskIdentity, String fileIdentity, long fileSize, long currentDownloadSize) {
        this.mFileIdentity = fileIdentity;
        this.mFileSize = fileSize;
        this.mCurrentDownloadSize = currentDownloadSize;
        this.mTaskIdentity = taskIdentity;
    }

    public String getTaskIdentity() {
        return mTaskIdentity;
    }

    public void setTaskIdentity(String taskIdentity) {
        mTaskIdentity = taskIdentity;
    }

    public String getFileIdentity() {
        return mFileIdentity;
    }

    public void setFileIdentity(String fileIdentity) {
        this.mFileIdentity = fileIdentity;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    public long getCurrentDownloadSize() {
        return mCurrentDownloadSize;
    }

    public void setCurrentDownloadSize(long currentDownloadSize) {
        this.mCurrentDownloadSize = currentDownloadSize;
    }
}
