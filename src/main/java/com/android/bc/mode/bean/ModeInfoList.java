/*
 * Keeps the saved modes as one object that Gson turns into JSON and back, stored as a string
 * through Utility under the key SHARE_FILE_KEY_MODE_INFO. getModeInfoListFromSp returns a new
 * empty list when nothing is stored or the text cannot be parsed. saveObjectToSp serializes the
 * current modes and stores them under the same key.
 */
package com.android.bc.mode.bean;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ModeInfoList {
    /**
     * Cap of ten modes; nothing in this class checks it.
     */
    public static final int MAX_MODE_NUMBER = 10;
    private ArrayList<ModeInfo> modeInfoList = new ArrayList<>();

    /**
     * Serializes every field by reflection, nested ModeInfo and ChannelModeInfo entries included,
     * and also stores the result. If serialization throws, the empty string is stored, and the
     * loader reads that back as an empty list.
     */
    private String getJsonFromObject() {
        String json = "";
        try {
            Type collectionType = new TypeToken<ModeInfoList>() {
            }.getType();
            GsonBuilder builder = new GsonBuilder();

            Gson gson = builder.create();
            json = gson.toJson(this, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_MODE_INFO", json);
        return json;
    }

    public static ModeInfoList getModeInfoListFromSp() {
        ModeInfoList modeInfoListObj = null;
        String jsonData = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_MODE_INFO", "");
        if (TextUtils.isEmpty(jsonData)) {
            return new ModeInfoList();
        }
        try {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<ModeInfoList>() {
            }.getType();
            // A parse error is caught and yields a new empty list rather than a partial one.
            modeInfoListObj = gson.fromJson(jsonData, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
            return new ModeInfoList();
        }

        return modeInfoListObj;
    }

    public ArrayList<ModeInfo> getModeInfoList() {
        return modeInfoList;
    }

    public void saveObjectToSp() {
        String json = this.getJsonFromObject();

        Log.d(getClass().toString(), "saveObjectToSp: json = " + json);
        Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_MODE_INFO", json);
    }

}
