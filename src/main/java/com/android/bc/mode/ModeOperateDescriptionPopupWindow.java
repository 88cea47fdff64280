/*
 * Shows a description layout inside a black rounded bubble as a popup above an anchor view, with
 * the bubble's leg pointing down at the anchor; calling show again while it is showing dismisses
 * it.
 */
package com.android.bc.mode;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.android.bc.R;
import com.android.bc.remoteConfig.BubbleLayout;

/**
 *  This class is use to implement the popupWindow for the mode icon with bubble layout
 */
public class ModeOperateDescriptionPopupWindow extends PopupWindow {
    private View modeOperateDescriptionLayout;
    private BubbleLayout bubbleLayout;
    private Context context;

    public ModeOperateDescriptionPopupWindow(Context context) {
        this.context = context;
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable lets a tap outside dismiss the popup, and
        // disabling clipping lets it extend past the screen edge.
        setFocusable(true);
        setOutsideTouchable(true);
        setClippingEnabled(false);
        modeOperateDescriptionLayout = LayoutInflater.from(context).inflate(R.layout.mode_operate_description_layout,null);
        setChildView(modeOperateDescriptionLayout);
    }

    public void setChildView(View view) {
        // Only the first view gets wrapped; once the bubble exists, later calls do nothing.
        if (bubbleLayout == null) {
            bubbleLayout = new BubbleLayout(context);
            bubbleLayout.setBackgroundColor(Color.TRANSPARENT);
            bubbleLayout.setBgColor(0xFF000000);
            bubbleLayout.setRadius(25);
            bubbleLayout.addView(view);
            setContentView(bubbleLayout);
        }
    }

    /**
     * show this poppupWindow when the window is invisible and it will be dismiss
     * when the window is visible by clicking button
     */
    public void show(View parent) {
        if (!isShowing()) {
            int spec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            modeOperateDescriptionLayout.measure(spec, spec);
            int height = modeOperateDescriptionLayout.getMeasuredHeight();
            modeOperateDescriptionLayout.getMeasuredWidth();
            if (parent != null && bubbleLayout != null) {
                bubbleLayout.setBubbleParams(BubbleLayout.BubbleLegOrientation.BOTTOM, parent.getWidth()/2);
                // showAsDropDown puts the popup under the anchor, so shifting it up by the anchor
                // height plus the content height places it above. An anchor 100 tall and content
                // 60 tall give a y offset of -160. With an x offset of 0 the left edges line up,
                // so a leg at half the anchor width sits over the anchor's centre.
                showAsDropDown(parent, 0, -parent.getHeight() - height);
                Log.d(getClass().toString(), "show: width ="+parent.getWidth());
            }
        } else {
            dismiss();
        }
    }

}
