/*
 * Wraps a list of BaseBindInfo records together with a size stored separately, and filters that
 * list down to the bound entries.
 */
package com.android.bc.sdkdata.remoteConfig.Base;

import java.util.ArrayList;
import java.util.List;

public class BaseBindInfoList {

    private ArrayList<BaseBindInfo> bindInfoList = new ArrayList<>();
    /**
     * Set on its own through setiSize and never derived from bindInfoList, so it can disagree with
     * the list's real length.
     */
    private int iSize;

    public ArrayList<BaseBindInfo> getBindInfoList() {
        return bindInfoList;
    }

    public void setBindInfoList(ArrayList<BaseBindInfo> bindInfoList) {
        this.bindInfoList = bindInfoList;
    }

    public int getiSize() {
        return iSize;
    }

    public void setiSize(int iSize) {
        this.iSize = iSize;
    }

    /**
     * Builds a new list of the entries whose getIsBind is true, in list order. A null list gives
     * an empty result, and a null element throws.
     */
    public List<BaseBindInfo> getBindingList() {
        List<BaseBindInfo> list = new ArrayList<>();
        if (bindInfoList != null) {
            for (BaseBindInfo baseBindInfo : bindInfoList) {
                if (baseBindInfo.getIsBind()) {
                    list.add(baseBindInfo);
                }
            }
        }
        return list;
    }

}
