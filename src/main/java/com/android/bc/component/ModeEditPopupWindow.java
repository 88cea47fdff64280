/*
 * Shows a ModeEditView inside a bubble-shaped popup that points down at an anchor view. The
 * constructor wraps the view in a BubbleLayout once and wires the view's dismiss callback to close
 * this popup, so picking delete or edit closes it. show toggles: called while hidden, it measures
 * the content and places the bubble above the anchor; called while showing, it dismisses it.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.android.bc.remoteConfig.BubbleLayout;
import com.android.bc.util.Utility;

public class ModeEditPopupWindow extends PopupWindow {

    /**
     * The popup is shifted left by this amount and the same amount is added to the leg position,
     * so the two shifts cancel out.
     */
    private static final int LEFT_OFF = 15;

    private Context context;
    private BubbleLayout mBubbleLayout;
    private ModeEditView modeEditView;

    public ModeEditPopupWindow(Context context, ModeEditView.ModeEditViewDelegate delegate) {
        super();
        this.context = context;
        setWidth(RadioGroup.LayoutParams.WRAP_CONTENT);
        setHeight(RadioGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setClippingEnabled(false);

        modeEditView = new ModeEditView(context, delegate, new ModeEditView.PopupWindowDelegate() {
            @Override
            public void onDismiss() {
                ModeEditPopupWindow.this.dismiss();
            }
        });
        setChildView(modeEditView);
    }

    public void setChildView(View view) {
        // Only the first call builds the bubble; a later call with another view changes nothing.
        if (mBubbleLayout == null) {
            //The bubble body
            mBubbleLayout = new BubbleLayout(context);
            mBubbleLayout.setBackgroundColor(Color.TRANSPARENT);
            // The fill colour follows night mode at the moment the bubble is built and is not
            // updated afterwards.
            mBubbleLayout.setBgColor(Utility.getIsNightMode() ? 0xFF2A2A2B : 0xFFffffff);
            mBubbleLayout.addView(view);
            //Some bubble configurations
            mBubbleLayout.setIsNeedShadow(true);
            setContentView(mBubbleLayout);
        }
    }

    public void show(View parentAnchor) {

        if (!isShowing()) {
            // UNSPECIFIED specs let the content report its natural height before it has been laid
            // out, which is needed to place the popup above the anchor.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            modeEditView.measure(w, h);
            int modeEditViewHeight = modeEditView.getMeasuredHeight();


            mBubbleLayout.setIsNeedShadow(true);
            mBubbleLayout.setBubbleParams(BubbleLayout.BubbleLegOrientation.BOTTOM,
                    parentAnchor.getWidth() / 2 + LEFT_OFF);
            // A drop-down normally sits below the anchor; a y offset of minus the anchor height
            // minus the content height lifts it so its bottom meets the anchor's top, e.g. anchor
            // 40 and content 120 give -160.
            showAsDropDown(parentAnchor, -LEFT_OFF, -parentAnchor.getHeight() - modeEditViewHeight);

        } else {
            dismiss();
        }

    }


}
