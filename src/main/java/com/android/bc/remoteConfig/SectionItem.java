/*
 * List item for one sensitivity period with fixed times, sensitivity and priority plus a mutable
 * enabled flag; it supplies its own layout and holder and sorts by priority.
 */
package com.android.bc.remoteConfig;

import android.support.annotation.NonNull;
import android.view.View;

import com.android.bc.R;
import com.android.bc.component.PieView;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceList.viewholder.AbsViewHolder;

class SectionItem implements Viewable,Comparable<SectionItem>{
    private int startHour,startMin,endHour,endMin;
    private int sensitivity;
    private byte priority;
    /**
     * New items start enabled; the holder dims disabled ones.
     */
    private boolean enable = true;

    /**
     * Leaves every field at its default: times, sensitivity and priority 0, and enabled.
     */
    public SectionItem(PieView.Section section) {

    }

    public SectionItem(int startHour, int startMin, int endHour,int endMin, int sensitivity,byte priority) {
        this.startHour = startHour;
        this.startMin = startMin;
        this.endHour = endHour;
        this.endMin = endMin;
        this.sensitivity = sensitivity;
        this.priority = priority;
    }

    @Override
    public int layoutID() {
        return R.layout.section_item;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View layout) {
        // Returns a holder only for its own layout id, and null for any other.
        if (layoutID() == layoutID) {
            return new SectionHolder(layout);
        }
        return null;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public int getEndMin() {
        return endMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public int getStartHour() {
        return startHour;
    }

    @Override
    public int compareTo(@NonNull SectionItem o) {
        // Higher priority sorts first: comparing an item of priority 1 to one of priority 3 gives
        // 3 - 1 = 2, so the priority-3 item comes first. The byte fields promote to int, so the
        // subtraction cannot overflow.
        return o.priority - priority;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
