package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.contrarywind.view.WheelView;

/**
 * What a user does on the time pickers (Android-PickerView's OptionsPickerView, wheelview's
 * WheelView): turn a wheel until an item stands in its middle, press the picker's done button.
 */
public final class PickerTestSupport {

    private PickerTestSupport() {
    }

    /** The options picker shown over the activity's content (the last view laid over it). */
    public static View shownPicker(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View picker = content.getChildAt(content.getChildCount() - 1);
        assertTrue("no picker shown", picker.findViewById(R.id.options1) instanceof WheelView);
        return picker;
    }

    /** Turns the picker's first wheel to hour and its second to minute, and presses done. */
    public static void pickTime(Activity activity, int hour, int minute) {
        View picker = shownPicker(activity);
        turnTo((WheelView) picker.findViewById(R.id.options1), hour);
        turnTo((WheelView) picker.findViewById(R.id.options2), minute);
        picker.findViewById(R.id.tv_finish).performClick();
        RemoteTestSupport.idle();
    }

    /** Drags the wheel a little at a time towards item until it stands in the middle, then lets go. */
    public static void turnTo(WheelView wheel, Object item) {
        int target = -1;
        for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
            if (item.equals(wheel.getAdapter().getItem(i))) {
                target = i;
            }
        }
        assertTrue("no item " + item, target >= 0);
        // dragging up brings the later items into the middle
        float step = target > wheel.getCurrentItem() ? -2f : 2f;
        long t = SystemClock.uptimeMillis();
        float y = 100000f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, y, 0));
        for (int moves = 0; wheel.getCurrentItem() != target && moves < 100000; moves++) {
            y += step;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10f, y, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10f, y, 0));
        RemoteTestSupport.idle();
        assertEquals("wheel stopped short of " + item, target, wheel.getCurrentItem());
    }
}
