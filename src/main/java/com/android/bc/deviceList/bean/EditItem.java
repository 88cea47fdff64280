/*
 * Holds the configuration and current text of one input row: tag, title, hint, optional suffix,
 * background and underline flags, password and edit-forbidden flags, and a maximum length. The
 * three constructors fill the same fields and differ only in whether isPassword and maxLen are
 * given. The remaining fields are set afterwards through setters or public fields. It creates an
 * EditItemHolder for its layout.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.EditItemHolder;

public class EditItem implements Viewable {
    private String tag;
    private String title;
    private String hint;
    /**
     * Only set through setSuffix, so it is null for a new item.
     */
    private String suffix;
    private boolean bgOpaque;
    private boolean bottomLineFill;
    /**
     * Starts false, and only setForbidEdit changes it.
     */
    private boolean isForbidEdit;
    /**
     * Public and not set by any constructor, so it starts null until a caller writes it.
     */
    public String inputText;
    public boolean isPassword;
    /**
     * Starts at -1 unless the seven-argument constructor or setMaxLen supplies a value.
     */
    private int maxLen = -1;

    public int getMaxLen() {
        return maxLen;
    }

    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    /**
     * Leaves isPassword false and maxLen at -1.
     */
    public EditItem(String tag, String title, boolean needOpaque, boolean isBottomLineFill, String hint) {
        this.tag = tag;
        this.title = title;
        this.bgOpaque = needOpaque;
        this.bottomLineFill = isBottomLineFill;
        this.hint = hint;
    }


    public EditItem(String tag, String title, boolean needOpaque, boolean isBottomLineFill, String hint, boolean isPassword) {
        this.tag = tag;
        this.title = title;
        this.bgOpaque = needOpaque;
        this.bottomLineFill = isBottomLineFill;
        this.hint = hint;
        this.isPassword = isPassword;
    }

    public EditItem(String tag, String title, boolean needOpaque, boolean isBottomLineFill, String hint, boolean isPassword,int maxLen) {
        this.tag = tag;
        this.title = title;
        this.bgOpaque = needOpaque;
        this.bottomLineFill = isBottomLineFill;
        this.hint = hint;
        this.isPassword = isPassword;
        this.maxLen = maxLen;
    }

    @Override
    public int layoutID() {
        return R.layout.edit_item_holder_layout;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new EditItemHolder(view) : null;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public boolean isBgOpaque() {
        return bgOpaque;
    }

    public String getSuffix() {
        return suffix;
    }

    public boolean isBottomLineFill() {
        return bottomLineFill;
    }

    public void setBottomLineFill(boolean bottomLineFill) {
        this.bottomLineFill = bottomLineFill;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isForbidEdit() {
        return isForbidEdit;
    }

    public void setForbidEdit(boolean forbidEdit) {
        isForbidEdit = forbidEdit;
    }
}
