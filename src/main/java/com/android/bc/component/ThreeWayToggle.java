/*
 * Shows three selectable RfItem entries, in the order sleep, out and home, and reports taps to a
 * ToggleListener as indices 1, 2 and 3. Each tap goes through onClick, which first asks respond()
 * whether any item is busy, then notifies the listener and updates the three items.
 * setSelectedIndex lets the owner set the same state from outside without notifying anyone.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Three-way button in rf device sub page (alarm page)
 */
public class ThreeWayToggle extends FrameLayout implements View.OnClickListener {
    private RfItem sleepButton;
    private RfItem outButton;
    private RfItem homeButton;

    /**
     * Optional; onClick checks for null, so taps still update the items when no listener is set.
     */
    private ToggleListener listener;

    public ThreeWayToggle(Context context) {
        super(context);
        init(context);
    }

    public ThreeWayToggle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThreeWayToggle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setListener(ToggleListener listener){
        this.listener = listener;
    }

    private void init(Context context){
        // Inflating with this view as root attaches the layout's children to this FrameLayout, so
        // findViewById on the result finds the three items.
        View v = View.inflate(context, R.layout.toggle_three_layout, this);
        sleepButton = v.findViewById(R.id.toggle_first);
        outButton = v.findViewById(R.id.toggle_second);
        homeButton = v.findViewById(R.id.toggle_third);
        sleepButton.setItem(R.drawable.rf_close,
                Utility.getResString(R.string.devices_push_config_alarm_sleep_alarm));
        outButton.setItem(R.drawable.rf_out,
                Utility.getResString(R.string.devices_push_config_alarm_out));
        homeButton.setItem(R.drawable.rf_home,
                Utility.getResString(R.string.devices_push_config_alarm_home));

        sleepButton.setOnClickListener(this);
        outButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
    }

    /**
     * Indices are 1-based: 1 selects sleep, 2 out, 3 home; any other value, such as 0, leaves all
     * three unselected, and the listener is not called.
     */
    public void setSelectedIndex(int index){
        sleepButton.setSelected(index == 1);
        outButton.setSelected(index == 2);
        homeButton.setSelected(index == 3);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while any item reports isOnProgress, so a second choice can't start
        // while one is pending.
        if (respond()) {
            switch (v.getId()) {
                case R.id.toggle_first:
                    // The listener hears the index before the items change; the tapped item then
                    // gets setStatus(2) rather than setSelected, while the other two are
                    // deselected.
                    if (listener != null) {
                        listener.onToggle(1);
                    }
                    sleepButton.setStatus(2);
                    outButton.setSelected(false);
                    homeButton.setSelected(false);
                    break;
                case R.id.toggle_second:
                    if (listener != null) {
                        listener.onToggle(2);
                    }
                    sleepButton.setSelected(false);
                    outButton.setStatus(2);
                    homeButton.setSelected(false);
                    break;
                case R.id.toggle_third:
                    if (listener != null) {
                        listener.onToggle(3);
                    }
                    sleepButton.setSelected(false);
                    outButton.setSelected(false);
                    homeButton.setStatus(2);
                    break;
                default:
                    break;
            }
        }
    }

    private boolean respond(){
        return (!sleepButton.isOnProgress() && !outButton.isOnProgress()
                && !homeButton.isOnProgress());
    }

    /**
     * Receives 1, 2 or 3, matching the order the items are wired in init.
     */
    public interface ToggleListener{
        void onToggle(int index);
    }
}
