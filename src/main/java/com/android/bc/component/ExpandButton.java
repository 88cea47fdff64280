/*
 * Base for a collapsible control whose expand image, when tapped, is hidden and replaced by add
 * and minus images; the control collapses back when it loses focus. Subclasses supply only the
 * layout resource. init inflates that layout into this FrameLayout and looks up four views by
 * fixed ids, so each layout must contain them. Events go to one optional Listener: expand and
 * collapse notices, plus press and release of the add and minus images, reported as positive and
 * negative.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Rect;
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

abstract public class ExpandButton extends FrameLayout implements View.OnTouchListener {

    private ImageView mAddBtn;
    private ImageView mMinusBtn;
    private ImageView mExpandBtn;
    private TextView mTv;

    private Listener mListener;

    public ExpandButton(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ExpandButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandButton(@NonNull Context context, @Nullable AttributeSet attrs,
                        @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // getLayoutId runs here, inside the superclass constructor and before any subclass field
        // is initialized, so an override can only return a constant. Passing this as the root
        // attaches the inflated views directly.
        View v = inflate(context, getLayoutId(), this);
        mMinusBtn = (ImageView) v.findViewById(R.id.button_minus);
        mAddBtn = (ImageView) v.findViewById(R.id.button_add);
        mExpandBtn = (ImageView) v.findViewById(R.id.button_expand);
        mTv = (TextView) v.findViewById(R.id.tv_expand);

        setListener();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    private void setListener() {
        // Any loss of focus on this view collapses it and reports onCollapse.
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    collapse();
                }
            }
        });

        mExpandBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears onExpand before the images swap, and the swap happens even
                // when no listener is set.
                if (mListener != null) {
                    mListener.onExpand();
                }

                mExpandBtn.setVisibility(INVISIBLE);
                mAddBtn.setVisibility(VISIBLE);
                mMinusBtn.setVisibility(VISIBLE);
            }
        });

        // Both action images use onTouch rather than click listeners, so press and release are
        // reported separately.
        mMinusBtn.setOnTouchListener(this);
        mAddBtn.setOnTouchListener(this);

    }

    public void setUpButtonImageResource(int id) {
        mAddBtn.setImageResource(id);
    }

    public void setExpandButtonImageResource(int id) {
        mExpandBtn.setImageResource(id);
    }

    public void setBottomButonImageResource(int id) {
        mMinusBtn.setImageResource(id);
    }

    public void setTextColor(int color) {
        mTv.setTextColor(color);
    }

    public void setText(String text) {
        mTv.setText(text);
    }

    public void setListener(Listener l) {
        mListener = l;
    }

    /**
     * Notifies the listener first, then shows only the expand image. Calling it while already
     * collapsed still fires onCollapse.
     */
    public void collapse() {
        if (mListener != null) {
            mListener.onCollapse();
        }

        mAddBtn.setVisibility(INVISIBLE);
        mMinusBtn.setVisibility(INVISIBLE);
        mExpandBtn.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On down, mAddBtn counts as positive and any other view as negative. On up,
                    // mMinusBtn is negative and any other view positive. Only the two buttons are
                    // registered, so each maps one way. A cancelled gesture also gets an up callback.
                    if (v == mAddBtn) {
                        mListener.onPositiveDown();
                    } else {
                        mListener.onNegativeDown();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (v == mMinusBtn) {
                        mListener.onNegativeUp();
                    } else {
                        mListener.onPositiveUp();
                    }
                    break;
                default:break;
            }
        }
        // Returns true even with no listener, so the touch is consumed and the image's own touch
        // handling does not run.
        return true;
    }

    /**
     * Define a Listener interface that is used to handle button events on the layout.
     * */
    public interface Listener {
        void onCollapse();
        void onExpand();
        void onPositiveDown();
        void onNegativeDown();
        void onPositiveUp();
        void onNegativeUp();
    }

    /**
     * Layout resource inflated by init. It must contain button_minus, button_add, button_expand
     * and tv_expand.
     */
    abstract int getLayoutId();

}
