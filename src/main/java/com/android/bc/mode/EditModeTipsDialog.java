/*
 * Shows a full-screen dialog with a transparent background over the edit-mode layout and places
 * three tip bubbles on it: one above the on icon, one above the off icon and one below the
 * select-device image. init inflates the FrameLayout root, creates the bubbles and adds them to
 * it. show registers a one-shot layout listener, so showBubbleView runs only after the icons have
 * real window positions. Each bubble margin is an icon's window coordinate minus the root's window
 * offset. The tips button dismisses the dialog.
 */
package com.android.bc.mode;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.remoteConfig.BubbleLayout;
import com.android.bc.util.Utility;

/**
 *  This class is a dialog for user to get more information about edit mode page
 */

public class EditModeTipsDialog extends Dialog {
    private ImageView onImageView;
    private ImageView offImageView;
    private ImageView selectDeviceImageView;
    private ModeSelectTipsView onBubbleView;
    private ModeSelectTipsView offBubbleView;
    private ModeSelectTipsView selectDeviceBubbleView;
    private FrameLayout.LayoutParams onLayoutParams;
    private FrameLayout.LayoutParams offLayoutParams;
    private FrameLayout.LayoutParams selectDeviceLayoutParams;
    private FrameLayout mContentView;
    private TextView mButton;

    EditModeTipsDialog(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        // Window features must be requested before setContentView adds content, or Android throws
        // an exception, so this step has to come first.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mContentView = (FrameLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.mode_tips_dialog_layout, null);
        setContentView(mContentView);

        Window window = this.getWindow();
        if (window != null) {
            // Set the window background to transparent color
            this.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.setCanceledOnTouchOutside(true);

            onBubbleView = new ModeSelectTipsView(getContext());
            offBubbleView = new ModeSelectTipsView(getContext());
            selectDeviceBubbleView = new ModeSelectTipsView(getContext());

            onImageView = (ImageView) mContentView.findViewById(R.id.edit_mode_action1);
            offImageView = (ImageView) mContentView.findViewById(R.id.edit_mode_action4);
            selectDeviceImageView = (ImageView)mContentView.findViewById(R.id.mode_describe_select_device_image_view);
            mButton = (TextView)mContentView.findViewById(R.id.mode_tips_button);

            //set bubble view layout parameter
            onLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            offLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            selectDeviceLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // These bubbles are added after the inflated children, so the FrameLayout draws them
            // on top.
            mContentView.addView(onBubbleView);
            mContentView.addView(offBubbleView);
            mContentView.addView(selectDeviceBubbleView);

            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }

    /**
     *  confirm all bubble view location and make them show with their mode button or mode view
     */
    private void showBubbleView() {
        // The root's window offset is subtracted from every icon position below, which turns
        // window coordinates into margins inside the FrameLayout.
        int[]containLocation = new int[2];
        mContentView.getLocationInWindow(containLocation);

        // Both action bubbles sit above their icon, with the leg on the bottom edge pointing down
        // at it.
        initLocationOfBubbleView(onImageView, onLayoutParams, onBubbleView,
                R.string.common_view_on_button, BubbleLayout.BubbleLegOrientation.BOTTOM,
                containLocation[1], containLocation[0]);

        initLocationOfBubbleView(offImageView, offLayoutParams, offBubbleView,
                R.string.common_view_off_button,BubbleLayout.BubbleLegOrientation.BOTTOM,
                containLocation[1], containLocation[0]);


        int[]selectDeviceLocation = new int[2];
        selectDeviceImageView.getLocationInWindow(selectDeviceLocation);
        // An UNSPECIFIED spec of size 0 lets the bubble report its natural size, which is needed
        // to centre it before it has been laid out.
        int spec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        selectDeviceBubbleView.measure(spec, spec);
        int width = selectDeviceBubbleView.getMeasuredWidth();
        // Centres the bubble on the image. With the image at window x 300 and 60 wide, the root at
        // x 0 and the bubble 200 wide, the left margin is 300 - 0 + 30 - 100 = 230.
        selectDeviceLayoutParams.leftMargin = selectDeviceLocation[0] - containLocation[0]
                + selectDeviceImageView.getWidth()/2 -width/2;
        // Places the bubble 10 pixels below the image's bottom edge, which is why its leg comes
        // out of the top edge.
        selectDeviceLayoutParams.topMargin =selectDeviceLocation[1]
                +selectDeviceImageView.getMeasuredHeight()-containLocation[1]+10;
        selectDeviceBubbleView.setLayoutParams(selectDeviceLayoutParams);
        selectDeviceBubbleView.setBubbleParams(BubbleLayout.BubbleLegOrientation.TOP, width/2);
        selectDeviceBubbleView.setText(Utility.getResString(
                R.string.device_scene_help_page_scene_select_device));
    }

    /**
     * Measures the bubble, centres it horizontally on parentView and puts its bottom edge at
     * parentView's top edge, then sets its leg and text; rootMarginTop and rootMarginLeft are the
     * root's window offsets.
     */
    private void initLocationOfBubbleView(ImageView parentView, FrameLayout.LayoutParams bubbleLayoutParams,
                                          ModeSelectTipsView bubbleView,int resId, BubbleLayout.BubbleLegOrientation orientation,
                                          int rootMarginTop, int rootMarginLeft) {

        int[] location = new int[2];
        parentView.getLocationInWindow(location);
        int spec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        bubbleView.measure(spec, spec);
        int height = bubbleView.getMeasuredHeight();
        int width = bubbleView.getMeasuredWidth();
        bubbleLayoutParams.leftMargin = location[0] - rootMarginLeft + parentView.getWidth() / 2 - width / 2;
        // With the icon at window y 500, a bubble 80 tall and the root at y 40, the top margin is
        // 500 - 80 - 40 = 380, so the bubble ends exactly where the icon begins.
        bubbleLayoutParams.topMargin = location[1] - height - rootMarginTop;
        bubbleView.setLayoutParams(bubbleLayoutParams);
        bubbleView.setBubbleParams(orientation, width / 2);
        bubbleView.setText(Utility.getResString(resId));

    }

    @Override
    public void show() {
        ViewTreeObserver observer = mContentView.getViewTreeObserver();
        // Positions are read in a global layout callback because, before the first layout pass,
        // getWidth is still 0 and window locations are not final.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showBubbleView();
                // The listener is removed after its first run, because setting layout params in
                // showBubbleView triggers another layout pass that would run it again. The isAlive
                // check avoids calling remove on a dead observer, which throws.
                if (mContentView.getViewTreeObserver().isAlive()) {
                    mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            }
        });
        super.show();
    }

}
