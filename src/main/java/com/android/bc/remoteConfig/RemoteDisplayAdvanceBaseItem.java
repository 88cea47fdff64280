/*
 * Holds the shared single-choice logic for the display option groups. Subclasses add their rows to
 * items, and clerOtherItem and setItems keep at most one row marked.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class RemoteDisplayAdvanceBaseItem extends LinearLayout {

    protected ArrayList<RemoteDisplayAdvanceItem> items = new ArrayList<>();
    protected boolean isSelected = false;

    public RemoteDisplayAdvanceBaseItem(Context context) {
        super(context);
    }

    public RemoteDisplayAdvanceBaseItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteDisplayAdvanceBaseItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected boolean getIsSelected(){
        return isSelected;
    }

    protected void setIsSelected(boolean isSelected){
        this.isSelected = isSelected;
    }

    /**
     * Compares by reference, so the row passed in keeps its mark and state; all others become
     * unmarked and noSelected.
     */
    protected void clerOtherItem(RemoteDisplayAdvanceItem thisItem){
        for (RemoteDisplayAdvanceItem item : items){
            if (item != thisItem){
                item.setTitleMarkVisibility(false);
                item.setState(RemoteDisplayAdvanceItem.noSelected);
            }
        }
    }

    /**
     * Sets the selection from outside without calling any row delegate. The index follows the add
     * order, and a value outside 0..size-1 makes ArrayList.get throw.
     */
    public void setItems(int index) {
        clerOtherItem(items.get(index));
        items.get(index).setTitleMarkVisibility(true);
        items.get(index).setState(RemoteDisplayAdvanceItem.selected);
    }
}
