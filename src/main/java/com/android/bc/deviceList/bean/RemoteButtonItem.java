/*
 * Holds the text, colour, gravity, boldness and fill flag for one button row in a RecyclerView
 * list, and supplies a RedButtonHolder when asked for the red_button layout. The holder side reads
 * these values through the getters, and setters can change gravity, colour and boldness after
 * construction.
 */
package com.android.bc.deviceList.bean;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RedButtonHolder;

public class RemoteButtonItem implements Viewable {
    private final String mText;

    /**
     * Stays false unless the three-argument constructor sets it.
     */
    private boolean notFill;


    private int gravity = Gravity.CENTER;

    /**
     * Both constructors overwrite this default with their color argument, so it never survives
     * construction.
     */
    private int color = Color.rgb(255, 94, 98);

    /**
     * Both constructors reset this to false, so bold text needs a later setTextIsBold(true).
     */
    private boolean isBold = true;

    public RemoteButtonItem(String text, int color) {
        this.isBold = false;
        mText = text;
        this.color = color;
    }

    public RemoteButtonItem(String text, int color, boolean notFill) {
        this.notFill = notFill;
        this.isBold = false;
        mText = text;
        this.color = color;
    }

    @Override
    public int layoutID() {
        return R.layout.red_button;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View v) {
        return layoutID() == layoutID ? new RedButtonHolder(v) : null;
    }

    public String getText() {
        return mText;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getGravity() {
        return gravity;
    }

    public int getColor() {
        return color;
    }

    public void setTextIsBold(boolean bold) {
        isBold = bold;
    }

    public boolean isBold() {
        return isBold;
    }

    public boolean isNotFill() {
        return notFill;
    }
}
