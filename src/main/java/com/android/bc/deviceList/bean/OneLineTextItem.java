package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.OneLineTextHolder;

/**
 * OnLineTextItem is a bean model class for {@link RecyclerView}'s item view with one-line text.
 * This view contains a text by default
 */

public class OneLineTextItem implements Viewable{

    /**
     * One line text content
     */
    private String text;

    /**
     * Gravity of the text
     */
    private int gravity = Gravity.BOTTOM;

    /**
     * Text size, optional
     */
    private float size;

    /**
     * Leaves size at 0 and gravity at Gravity.BOTTOM. A size of 0 means no size was given.
     */
    public OneLineTextItem(String text) {
        this.text = text;
    }

    /**
     * Sets an explicit text size. Gravity still defaults to Gravity.BOTTOM.
     */
    public OneLineTextItem(String text, float size) {
        this.text = text;
        this.size = size;
    }

    /**
     * ViewType of this item
     */
    @Override
    public int layoutID() {
        return R.layout.one_line_holder;
    }

    /**
     * Create or obtain a relative ViewHolder for RecyclerView
     *
     * @param layoutID
     * @param view
     */
    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID == layoutID() ? new OneLineTextHolder(view) : null;
    }

    public String getText() {
        return text;
    }

    /**
     * Expects an android.view.Gravity value. It replaces the BOTTOM default.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }
}
