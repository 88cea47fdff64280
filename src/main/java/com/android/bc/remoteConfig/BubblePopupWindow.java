/*
 * Shows a caller's view inside a BubbleLayout popup placed directly above or below an anchor view,
 * with the bubble leg aimed at the anchor's horizontal centre. setIsNeedShadow must be called
 * before setBubbleView, which wraps the view only the first time it is called. show needs
 * bubbleView to be set already, and it toggles: it dismisses the popup when it is already showing.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

public class BubblePopupWindow extends PopupWindow {
    /**
     * Read only when setBubbleView creates the bubble, so later changes do not reach an existing
     * bubble.
     */
    private boolean mIsNeedShadow = false;// 绘制边框阴影
    private BubbleLayout bubbleView;
    private Context context;

    private int mY;
    public BubblePopupWindow(Context context) {

        super();
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setClippingEnabled(false);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
    }

    public void setBubbleView(View view ){
        // Later calls are ignored once a bubble exists, so the content view cannot be swapped
        // through this method.
        if (bubbleView == null) {
            bubbleView = new BubbleLayout(context);
            bubbleView.setIsNeedShadow(mIsNeedShadow);
            bubbleView.setBackgroundColor(Color.TRANSPARENT);
            bubbleView.addView(view);
            setContentView(bubbleView);
        }
    }

    public void show(View anchor, int gravity, Window window,int ScreenWeight,int ScreenHeight,View childView) {

        if (!isShowing()) {
            // 获取anchor在屏幕上的位置
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            //先手动测量childView的宽高再获取，这样childView就可以获取measureWidth和measureHeight
            childView.measure(w,h);
            int childWidth = childView.getMeasuredWidth();
            // Gravity.TOP puts the popup above the anchor, so the leg points down from the bottom
            // edge; Gravity.BOTTOM is the reverse. Other gravities keep LEFT and reach no
            // showAtLocation below, so nothing is shown.
            BubbleLayout.BubbleLegOrientation Orientation = BubbleLayout.BubbleLegOrientation.LEFT;
            switch (gravity) {
                case Gravity.TOP:
                    Orientation = BubbleLayout.BubbleLegOrientation.BOTTOM;
                    break;
                case Gravity.BOTTOM:
                    Orientation = BubbleLayout.BubbleLegOrientation.TOP;
                    break;
            }
            // The offset is the anchor centre minus the left edge of a childWidth-wide box centred
            // in ScreenWeight; e.g. an anchor at x 300 and 100 wide, a screen of 1080 and a child
            // of 600 give 300 + 50 - 540 + 300 = 110.
            bubbleView.setBubbleParams(Orientation, location[0] + anchor.getWidth() / 2 - ScreenWeight/2+childWidth/2 );
            switch (gravity) {
                case Gravity.TOP:
                    // Subtracting the measured popup height makes the popup's bottom meet the
                    // anchor's top edge.
                    mY = location[1] - getMeasureHeight();

                    showAtLocation(window.getDecorView(), Gravity.TOP,
                            0, mY);
                    break;
                case Gravity.BOTTOM:
                    // Adding the anchor's measured height makes the popup start at the anchor's
                    // bottom edge.
                    mY = location[1] + anchor.getMeasuredHeight();
                    showAtLocation(window.getDecorView(), Gravity.TOP,
                            0, mY);

                    break;
            }
        } else {
            dismiss();
        }

    }

    public int getMeasureHeight() {
        // A spec of 0 is UNSPECIFIED with size 0, so the content reports its natural wrapped size.
        getContentView().measure(0, 0);
        int popHeight = getContentView().getMeasuredHeight();
        return popHeight;
    }

    public int getMeasuredWidth() {
        getContentView().measure(0, 0);
        int popWidth = getContentView().getMeasuredWidth();
        return popWidth;
    }

    public int getmY() {
        return mY;
    }

    public BubbleLayout getBubbleView() {
        return bubbleView;
    }

    public void setParam(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setBgColor(int color) {
        bubbleView.setBgColor(color);
    }

    public void setIsNeedShadow(boolean b) {
        mIsNeedShadow = b;
    }
}
