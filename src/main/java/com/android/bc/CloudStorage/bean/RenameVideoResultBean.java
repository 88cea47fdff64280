package com.android.bc.CloudStorage.bean;

/**
 * The answer to renaming a cloud video: the video with its new title.
 */
public class RenameVideoResultBean {
    public long id;
    public String title;
}
