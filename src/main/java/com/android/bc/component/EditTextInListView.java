package com.android.bc.component;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An input field that sits in a scrolling list: while it is touched the list does not take the
 * gesture, so the field keeps focus and its text can be scrolled and selected.
 */
public class EditTextInListView extends AppCompatEditText {

    public EditTextInListView(Context context) {
        super(context);
    }

    public EditTextInListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextInListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
                    && event.getAction() != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(event);
    }
}
