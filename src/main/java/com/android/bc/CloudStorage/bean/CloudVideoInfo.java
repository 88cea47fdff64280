/*
 * Holds one cloud recording's fields and picks a display name from them. Both getters return the
 * title when it is non-empty; otherwise they pass createdAt through Utility.getLocalTime and
 * format it with the default time style for the default locale, so an untitled clip shows a
 * time-of-day string.
 */
package com.android.bc.CloudStorage.bean;

import android.text.TextUtils;

import com.android.bc.util.Utility;

import java.text.DateFormat;
import java.util.Calendar;

public class CloudVideoInfo {

    public Long id;
    public Long createdAt;
    public String uid;
    public long duration;
    public String title;
    public Long channel;
    public String type;
    public int size;
    public String coverUrl;
    public long   expiredAt;
    public String stream;



    /**
     * Both name getters follow the same path and give the same result; getFileNameWithTime only
     * builds the DateFormat inline.
     */
    public String getFileNameNotEmpty() {
        String title;
        if (!TextUtils.isEmpty(this.title)) {
            title = this.title;
        } else {
            DateFormat df = DateFormat.getTimeInstance();
            Calendar localTime = Utility.getLocalTime(this.createdAt);
            title = df.format(localTime.getTime());
        }
        return title;
    }

    public String getFileNameWithTime() {
        String title;
        if (!TextUtils.isEmpty(this.title)) {
            title = this.title;
        }else{
            Calendar localTime = Utility.getLocalTime(this.createdAt);
            title = DateFormat.getTimeInstance().format(localTime.getTime());

        }
        return title;
    }

}
