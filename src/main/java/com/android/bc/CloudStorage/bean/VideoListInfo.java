/*
 * Pairs a list of cloud videos with a total count that is held separately.
 */
package com.android.bc.CloudStorage.bean;

import java.util.List;

public class VideoListInfo {

    public long total;
    public List<CloudVideoInfo> videos;

}
