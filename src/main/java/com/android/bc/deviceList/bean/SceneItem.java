/*
 * Row model pairing an icon resource with a title, both final and set once in the constructor. For
 * the scene layout ID, ObtainViewHolderIfMatch builds a SceneHolder from the given view; for any
 * other ID it returns null.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.SceneHolder;

public class SceneItem implements Viewable {
    private final int iconRes;
    private final String title;

    public SceneItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    @Override
    public int layoutID() {
        return R.layout.scene;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View v) {
        return layoutID() == layoutID ? new SceneHolder(v) : null;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
