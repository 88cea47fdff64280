/*
 * Model for a row with an on/off switch, a title, a tag, an optional explanation, a processing
 * flag and a disabled flag, bound through ToggleItemHolder for the toggle_item layout. The four
 * constructors differ only in whether they also take isProcessing and explain; anything not passed
 * stays false or null, and disabled is set only through its setter. Items are Comparable and order
 * by the tag read as a base-10 integer, so changing a tag with setTag changes where the item
 * sorts.
 */
package com.android.bc.deviceList.bean;

import android.support.annotation.NonNull;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteViewHolder;
import com.android.bc.deviceList.viewholder.ToggleItemHolder;

public class ToggleItem implements Viewable, Comparable<ToggleItem> {

    private boolean isBottomLineFill;
    private boolean isToggled;
    private String title;
    private String tag;
    private String explain;
    private boolean isProcessing;

    private boolean disabled;

    public ToggleItem(String tag, String title, boolean isToggled, boolean isBottomLineFill, boolean isProcessing, String explain) {
        this.tag = tag;
        this.title = title;
        this.isToggled = isToggled;
        this.isBottomLineFill = isBottomLineFill;
        this.isProcessing = isProcessing;
        this.explain = explain;
    }

    public ToggleItem(String tag, String title, boolean isToggled, boolean isBottomLineFill, boolean isProcessing) {
        this.tag = tag;
        this.title = title;
        this.isToggled = isToggled;
        this.isBottomLineFill = isBottomLineFill;
        this.isProcessing = isProcessing;
    }

    public ToggleItem(String tag, String title, boolean isToggled, boolean isBottomLineFill) {
        this.tag = tag;
        this.title = title;
        this.isToggled = isToggled;
        this.isBottomLineFill = isBottomLineFill;
    }

    public ToggleItem(String tag, String title, boolean isToggled, boolean isBottomLineFill, String explain) {
        this.tag = tag;
        this.title = title;
        this.isToggled = isToggled;
        this.isBottomLineFill = isBottomLineFill;
        this.explain = explain;
    }

    public void setBottomLineFill(boolean bottomLineFill) {
        isBottomLineFill = bottomLineFill;
    }

    @Override
    public int layoutID() {
        return R.layout.toggle_item;
    }

    @Override
    public RemoteViewHolder<ToggleItem> ObtainViewHolderIfMatch(int layoutID, View v) {
        return layoutID() == layoutID ? new ToggleItemHolder(v) : null;
    }

    public boolean isBottomLineFill() {
        return isBottomLineFill;
    }

    public void setIsToggled(boolean toggled) {
        isToggled = toggled;
    }

    public boolean isToggled() {
        return isToggled;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isProcessing() {
        return isProcessing;
    }

    public void setProcessing(boolean processing) {
        isProcessing = processing;
    }

    /**
     * Numeric tags compare by difference: tags "3" and "10" give -7. Items with a null or
     * non-numeric tag sort after numeric ones and compare equal to each other.
     */
    @Override
    public int compareTo(@NonNull ToggleItem o) {
        try {
            // Integer.valueOf throws NumberFormatException for null, empty or non-integer tags
            // such as "1.5" or " 2", which jumps to the fallback below.
            int i = Integer.valueOf(this.getTag());
            int j = Integer.valueOf(o.getTag());
            // This is a difference of two ints, so tags far apart, such as 2147483647 and -1, wrap
            // to a negative result.
            return i - j;
        } catch (Exception e) {
        }
        // Reached when either tag fails to parse. If this tag is numeric and o's is not,
        // compare(false, true) gives -1, so this sorts first; the reverse gives 1, and two
        // non-numeric tags give 0.
        return Boolean.compare(isNumeric(o.getTag()), isNumeric(this.getTag()));
    }

    /**
     * Uses the same parse as compareTo, so it agrees on which tags take the subtraction path.
     */
    private static boolean isNumeric(String tag) {
        try {
            Integer.valueOf(tag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getExplain() {
        return explain;
    }
}
