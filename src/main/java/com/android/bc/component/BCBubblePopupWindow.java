/*
 * Popup window that wraps a single child view in a BubbleLayout and places it beside an anchor
 * view, with the bubble's leg pointing back at the anchor. setChildView must run before show,
 * setIsHaveShadow or any use of getBubbleLayout's result, because mBubbleLayout is null until
 * then. show acts as a toggle: when the popup is already showing it dismisses it. Otherwise it
 * measures the bubble, chooses the leg side and offsets from the gravity, moves the leg when the
 * bubble would pass the screen's right edge, and calls showAsDropDown.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.bc.remoteConfig.BubbleLayout;

public class BCBubblePopupWindow extends PopupWindow {
    private Context mContext;

    private BubbleLayout mBubbleLayout;

    /**
     * Extra horizontal shift added to the computed leg position on every show.
     */
    private float triangleXOff = 0f;

    public BCBubblePopupWindow(Context context) {
        mContext = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setClippingEnabled(true);
    }

    public void setChildView(View view) {
        // Only the first view is wrapped; later calls are ignored.
        if (mBubbleLayout == null) {
            mBubbleLayout = new BubbleLayout(mContext);
            mBubbleLayout.setBackgroundColor(Color.TRANSPARENT);
            mBubbleLayout.addView(view);
            setContentView(mBubbleLayout);
        }
    }

    public void setIsHaveShadow(boolean isNeedShadow) {
        mBubbleLayout.setIsNeedShadow(isNeedShadow);
    }

    public void show(View parent, int gravity, int screenWeight) {
        int[] parentLocation = new int[2];
        parent.getLocationOnScreen(parentLocation);
        int xOff = 0;
        int yOff = 0;
        if (!isShowing()) {
            // UNSPECIFIED specs measure the bubble at its natural size before it is shown, so its
            // width and height can feed the offsets.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mBubbleLayout.measure(w, h);
            int mBubbleHeight = mBubbleLayout.getMeasuredHeight();
            int mBubbleWeight = mBubbleLayout.getMeasuredWidth();

            BubbleLayout.BubbleLegOrientation orientation;
            switch (gravity) {
                case Gravity.BOTTOM:
                    orientation = BubbleLayout.BubbleLegOrientation.TOP;
                    yOff = 0;
                    break;
                case Gravity.TOP:
                    orientation = BubbleLayout.BubbleLegOrientation.BOTTOM;
                    // showAsDropDown places the popup below the anchor, so moving up by the bubble
                    // height plus the anchor height puts it above.
                    yOff = -mBubbleHeight - parent.getHeight();
                    break;
                case Gravity.END:
                case Gravity.RIGHT:
                    orientation = BubbleLayout.BubbleLegOrientation.LEFT;
                    xOff = parent.getWidth();
                    // Places the popup right of the anchor and centres it vertically, for example
                    // a bubble 80 high beside an anchor 40 high gives -40 - 20 = -60.
                    yOff = -mBubbleHeight / 2 - parent.getHeight() / 2;
                    Log.d(this.getClass().toString(), "show: yOff = " + yOff + " parent.getHeight() = " + parent.getHeight() + " childHeight / 2 = " + mBubbleHeight / 2);
                    break;
                default:
                    orientation = BubbleLayout.BubbleLegOrientation.TOP;
                    break;
            }

            boolean over = false;/**纠正气泡位置防止超出屏幕**/
            // Example: anchor at x 900, bubble 300 wide, screen 1080 gives 1200 > 1080, so the
            // bubble is over.
            if ((parentLocation[0] + mBubbleWeight) > screenWeight) {
                over = true;
            }
            if (over) {
                // With the anchor 40 wide this gives 900 + 20 + 300 - 1080 = 140, the anchor
                // centre's distance from a bubble placed flush with the right screen edge (780).
                mBubbleLayout.setBubbleParams(orientation, parentLocation[0] + parent.getWidth() / 2 + mBubbleWeight - screenWeight + triangleXOff);
            } else {
                // When the bubble fits it starts at the anchor's left edge, so the leg sits at the
                // anchor's centre.
                mBubbleLayout.setBubbleParams(orientation, parent.getWidth() / 2 + triangleXOff);
            }
            showAsDropDown(parent, xOff, yOff);
        } else {
            dismiss();
        }
    }

    public float getTriangleXOff() {
        return triangleXOff;
    }

    public void setTriangleXOff(float triangleXOff) {
        this.triangleXOff = triangleXOff;
    }

    public BubbleLayout getBubbleLayout() {
        return mBubbleLayout;
    }
}
