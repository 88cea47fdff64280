/*
 * Shows a text label between add and minus image buttons inflated from a layout, and reports
 * presses and releases of each button to a Listener. When the view is inflated from XML, the label
 * comes from the first attribute of the PTZZoomView styleable; setText can change it later. The
 * view itself is the touch listener of both buttons. A set Listener receives a Down callback on
 * press and an Up callback on release or cancel; with no Listener, touches fall through to the
 * buttons.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

public class PTZZoomView extends FrameLayout implements View.OnTouchListener {

    private final String TAG = "PTZZoomView";
    private TextView mTv;
    private ImageView mBtnAdd;
    private ImageView mBtnMinus;
    /**
     * Null until setListener is called, in which case onTouch returns false.
     */
    private Listener mListener;

    public PTZZoomView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public PTZZoomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PTZZoomView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With a non-null root, inflate attaches the layout to this FrameLayout and returns this
        // view, so the lookups below search the inflated children.
        View v = inflate(context, R.layout.ptz_zoom, this);
        mBtnAdd = (ImageView) v.findViewById(R.id.ptz_zoom_add);
        mBtnMinus = (ImageView) v.findViewById(R.id.ptz_zoom_minus);
        mTv = (TextView) v.findViewById(R.id.ptz_zoom_text);

        if (attrs != null) {
            TypedArray attribute = getContext().obtainStyledAttributes(attrs, R.styleable.PTZZoomView);
            // Index 0 is the first attribute in the PTZZoomView styleable, and getString yields
            // null when it is absent. The array must be recycled once read.
            String text = attribute.getString(0);
            mTv.setText(text);
            attribute.recycle();
        }


        // Both buttons share this view as their listener, and onTouch tells them apart by
        // identity.
        mBtnAdd.setOnTouchListener(this);
        mBtnMinus.setOnTouchListener(this);
    }

    public void setAddButtonBackgroundResource(int id) {
        mBtnAdd.setImageResource(id);
    }

    public void setMinusButonBackgroundResource(int id) {
        mBtnMinus.setImageResource(id);
    }

    public void setTextColor(int color) {
        mTv.setTextColor(color);
    }

    public void setText(String string) {
        mTv.setText(string);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event to the button's own handling.
        if (mListener == null) {
            return false;
        }

        // Only DOWN, UP and CANCEL reach the listener, CANCEL reported as UP; any other action is
        // consumed without a call. Any view other than mBtnAdd counts as minus, which holds
        // because only the two buttons are registered.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v == mBtnAdd) {
                    mListener.onAddDown();
                } else {
                    mListener.onMinusDown();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (v == mBtnAdd) {
                    mListener.onAddUp();
                } else {
                    mListener.onMinusUp();
                }
                break;
        }

        return true;
    }

    /**
     * For each button, a Down is followed by the matching Up when the touch is released or
     * cancelled.
     */
    public interface Listener {
        void onAddDown();
        void onAddUp();
        void onMinusDown();
        void onMinusUp();
    }

}
