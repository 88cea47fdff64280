/*
 * Describes one cloud recording row: a display time string and an image URL, plus start and end
 * times passed to the inherited RemoteFileInfo setters. It overrides the layout and holder choice
 * so the row uses a CloudItemHolder.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.CloudItemHolder;
import com.android.bc.devicemanager.RemoteFileInfo;

import java.util.Calendar;

public class CloudFileItem extends RemoteFileInfo{


    private String time;
    private String imgUrl;

    public CloudFileItem(String time, String imgUrl, Calendar start, Calendar end){
        this.time = time;
        this.imgUrl = imgUrl;
        // The time string and the calendars are stored separately, and nothing here keeps them
        // consistent.
        setFileStartTime(start);
        setFileEndTime(end);
    }

    @Override
    public int layoutID() {
        return R.layout.cloud_item_layout;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new CloudItemHolder(view) : null;
    }

    public String getTime() {
        return time;
    }

    public String getImgUrl() {
        return imgUrl;
    }



}
