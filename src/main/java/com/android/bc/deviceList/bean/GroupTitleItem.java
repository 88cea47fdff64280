package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.GroupTitleHolder;

/**
 * Section title row of the settings lists. It can show a refresh button, whose tap is reported
 * to the adapter's listener with the title as the item and true as isSelect.
 */
public class GroupTitleItem implements Viewable {

    private String title;

    private int gravity = Gravity.BOTTOM;

    private boolean isShowRefresh;

    public GroupTitleItem(String title) {
        this.title = title;
    }

    @Override
    public int layoutID() {
        return R.layout.remote_group_title_item;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new GroupTitleHolder(view) : null;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Expects an android.view.Gravity value for the title text.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    public void showRefresh() {
        isShowRefresh = true;
    }

    public boolean isShowRefresh() {
        return isShowRefresh;
    }
}
