/*
 * A two-step help overlay. showAnimationView waits for layout and, 500 ms later, plays the
 * step-one animation view. The animation view's next-step button hides it and calls showStepOne,
 * the step-one button calls showStepTwo, and the step-two button hides this whole view. Each step
 * places its bubble below a parent view, using that parent's screen position and measured height.
 * Once step two is laid out, three tips created in code are shown and placed by show(). Each tip
 * is centered over its icon, kept within the step-two bubble's width, and has its leg pointed at
 * the icon's center.
 */
package com.android.bc.mode;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.remoteConfig.BubbleLayout;
import com.android.bc.remoteConfig.BubbleLayout.BubbleLegOrientation;
import com.android.bc.util.Utility;

public class ModeTipsView extends FrameLayout {
    private View mContainer;
    private View mStepOneParent;
    private View mStepTwoParent;
    private BubbleLayout mStepOneBubbleView;
    private BubbleLayout mStepTwoBubbleView;
    private BCNavigationBar mNavigationBar;

    private ImageView mOnImageView;
    private ImageView mOffImageView;
    private ImageView mSelectDeviceImageView;

    private FrameLayout.LayoutParams mOnLayoutParams;
    private FrameLayout.LayoutParams mOffLayoutParams;
    private FrameLayout.LayoutParams mSelectDeviceLayoutParams;

    private ModeSelectTipsView mOnBubbleView;
    private ModeSelectTipsView mOffBubbleView;
    private ModeSelectTipsView mSelectDeviceBubbleView;
    private ModeTipsStepOneAnimationView mModeTipsStepOneAnimationView;

    public ModeTipsView(@NonNull Context context) {
        super(context);
        // The layout is attached to this view, and the params fill the width and wrap the height;
        // the other two constructors repeat the same steps.
        View view = LayoutInflater.from(context).inflate(R.layout.mode_descripetion_layout, this, true);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView(view);
    }

    public ModeTipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.mode_descripetion_layout, this, true);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView(view);
    }

    public ModeTipsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.mode_descripetion_layout, this, true);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView(view);
    }

    private void initView(View view) {
        // These tips are built in code rather than taken from the layout, and they stay hidden
        // until step two.
        mOnBubbleView = new ModeSelectTipsView(getContext());
        mOffBubbleView = new ModeSelectTipsView(getContext());
        mSelectDeviceBubbleView = new ModeSelectTipsView(getContext());

        mContainer = view.findViewById(R.id.container);
        mModeTipsStepOneAnimationView = view.findViewById(R.id.mode_tips_animation_view);
        mNavigationBar = view.findViewById(R.id.mode_describe_navigation_bar);
        mStepOneParent = view.findViewById(R.id.mode_tips_step_one_parent);
        mStepTwoParent = view.findViewById(R.id.mode_tips_step_two_parent);
        mStepOneBubbleView = view.findViewById(R.id.mode_tips_step_one_layout);
        mStepTwoBubbleView = view.findViewById(R.id.mode_tips_step_two_layout);
        View mStepOneButton = view.findViewById(R.id.mode_tips_step_one_button);
        View mStepTwoButton = view.findViewById(R.id.mode_tips_step_two_button);

        mOnImageView = view.findViewById(R.id.edit_mode_action1);
        mOffImageView = view.findViewById(R.id.edit_mode_action4);
        mSelectDeviceImageView = view.findViewById(R.id.mode_describe_select_device_image_view);

        // The three tips are children of this FrameLayout (the step-two bubble is a LinearLayout,
        // which takes no FrameLayout margins). Their margins in show() are therefore relative to
        // this view's screen position.
        addView(mOnBubbleView);
        addView(mOffBubbleView);
        addView(mSelectDeviceBubbleView);

        mStepOneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showStepTwo();
            }
        });

        mStepTwoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });

        // There is one params object per tip, and every show() call refills and reuses it.
        mOnLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mOffLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSelectDeviceLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        // The tips start hidden; showStepTwo makes them visible only after a layout pass.
        hideButtonTips();
        mNavigationBar.showEditMode(null, null);
        mNavigationBar.setTitle(R.string.device_scene_page_title);

        mModeTipsStepOneAnimationView.setNextStepClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mModeTipsStepOneAnimationView.setVisibility(View.GONE);
                showStepOne();
            }
        });
    }


    public void showAnimationView() {
        final ViewTreeObserver observer = mStepOneParent.getViewTreeObserver();
        // Waiting for a global layout ensures the animation view has been laid out, because its
        // animations read window positions and measured heights.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mModeTipsStepOneAnimationView.setVisibility(View.VISIBLE);
                        mModeTipsStepOneAnimationView.showCenterImageAnimation();
                    }
                }, 500);


                // Removing the listener after the first pass stops later layouts from posting the
                // animation again. The isAlive check avoids the exception thrown when removing
                // from a dead observer.
                if (observer.isAlive()) {
                    observer.removeOnGlobalLayoutListener(this);
                }
            }
        });
    }


    public void showStepOne() {
        mModeTipsStepOneAnimationView.setVisibility(View.GONE);
        mStepOneBubbleView.setVisibility(VISIBLE);
        int[] parentLocation = new int[2];

        mStepOneParent.getLocationOnScreen(parentLocation);

        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Measuring with an UNSPECIFIED spec gives the parent's natural height for the margin
        // below.
        mStepOneParent.measure(w, h);

        FrameLayout.LayoutParams stepOneParams = (LayoutParams) mStepOneBubbleView.getLayoutParams();
        // The bubble's top is the parent's bottom edge in screen coordinates: a parent at y 300
        // that is 120 tall gives 420.
        stepOneParams.topMargin = parentLocation[1] + mStepOneParent.getMeasuredHeight();
        mStepOneBubbleView.setLayoutParams(stepOneParams);
    }


    private void hideButtonTips() {
        mOnBubbleView.setVisibility(GONE);
        mOffBubbleView.setVisibility(GONE);
        mSelectDeviceBubbleView.setVisibility(GONE);
    }

    private void showButtonTips() {
        mOnBubbleView.setVisibility(VISIBLE);
        mOffBubbleView.setVisibility(VISIBLE);
        mSelectDeviceBubbleView.setVisibility(VISIBLE);
    }


    public void showStepTwo() {
        LayoutParams params = (LayoutParams) mContainer.getLayoutParams();
        // Moves the container up by the step-one parent's height, taken from its last measure.
        params.topMargin = params.topMargin - mStepOneParent.getMeasuredHeight();

        mStepOneBubbleView.setVisibility(View.GONE);
        mStepTwoBubbleView.setVisibility(VISIBLE);


        int[] parentLocation = new int[2];
        mStepTwoParent.getLocationOnScreen(parentLocation);

        // A large size hint in UNSPECIFIED mode measures the parent at its natural size.
        int w = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1,
                View.MeasureSpec.UNSPECIFIED);
        mStepTwoParent.measure(w, h);

        FrameLayout.LayoutParams stepTwoParams = (LayoutParams) mStepTwoBubbleView.getLayoutParams();
        stepTwoParams.topMargin = parentLocation[1] + mStepTwoParent.getMeasuredHeight();
        mStepTwoBubbleView.setLayoutParams(stepTwoParams);

        final ViewTreeObserver observer = mSelectDeviceBubbleView.getViewTreeObserver();
        // The tips are shown and placed only after the next layout pass, so show() reads the
        // laid-out widths of the icons and the step-two bubble; the listener removes itself after
        // one run.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showButtonTips();
                show();
                if (observer.isAlive()) {
                    observer.removeOnGlobalLayoutListener(this);
                }
            }
        });


    }


    /**
     * On and off tips sit above their icons with the leg pointing down. The select-device tip sits
     * below its icon with the leg pointing up. All margins are screen positions minus this view's
     * screen position.
     */
    public void show() {
        // This view's own screen position is subtracted from every icon position, which turns
        // screen coordinates into margins inside this FrameLayout.
        int[] containerLocation = new int[2];
        getLocationOnScreen(containerLocation);

        initLocationOfBubbleView(mOnImageView, mOnLayoutParams, mOnBubbleView, R.string.common_view_on_button, BubbleLegOrientation.BOTTOM, containerLocation[1], containerLocation[0]);
        initLocationOfBubbleView(mOffImageView, mOffLayoutParams, mOffBubbleView, R.string.common_view_off_button, BubbleLegOrientation.BOTTOM, containerLocation[1], containerLocation[0]);




        // Set before measuring, so the size includes the text (as for the on and off tips).
        mSelectDeviceBubbleView.setText(Utility.getResString(R.string.device_scene_help_page_scene_select_device));
        int[] parentLocation = new int[2];
        mSelectDeviceImageView.getLocationOnScreen(parentLocation);


        int w = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1,
                View.MeasureSpec.UNSPECIFIED);
        mSelectDeviceBubbleView.measure(w, h);

        int childWidth = mSelectDeviceBubbleView.getMeasuredWidth();

        // Centers the tip on the icon: an icon at x 500 with width 60, a tip 200 wide and this
        // view at x 0 give 500 + 30 - 100 = 430.
        mSelectDeviceLayoutParams.leftMargin = parentLocation[0] - containerLocation[0] + (mSelectDeviceImageView.getWidth()/2) - (childWidth/2);

        // Keeps the tip within the step-two bubble's width. With a 600-wide bubble, 430 + 200 =
        // 630 is too far, so the margin becomes 400; a negative margin becomes 0.
        if (mSelectDeviceLayoutParams.leftMargin + childWidth > mStepTwoBubbleView.getWidth()) {
            mSelectDeviceLayoutParams.leftMargin = mStepTwoBubbleView.getWidth() - childWidth;
        } else if (mSelectDeviceLayoutParams.leftMargin < 0) {
            mSelectDeviceLayoutParams.leftMargin = 0;
        }

        // The top is the icon's top relative to this view, plus 10 pixels.
        mSelectDeviceLayoutParams.topMargin = parentLocation[1] - containerLocation[1] + 10;

        mSelectDeviceBubbleView.setLayoutParams(mSelectDeviceLayoutParams);
        // The leg offset is the icon's center minus the tip's left margin, so the leg still points
        // at the icon after clamping: 530 - 400 = 130 in the example above.
        mSelectDeviceBubbleView.setBubbleParams(BubbleLegOrientation.TOP, parentLocation[0] - containerLocation[0] + mSelectDeviceImageView.getWidth()/2 - mSelectDeviceLayoutParams.leftMargin);

    }

    /**
     * Places one tip above its icon. It sets the text, measures the tip, and centers and clamps it
     * horizontally the same way show() does for the select-device tip, then sets the top margin
     * and leg offset. containerTop and containLeft are this view's screen position.
     */
    private void initLocationOfBubbleView(ImageView parentView, FrameLayout.LayoutParams bubbleLayoutParams, ModeSelectTipsView bubbleView, int stringRes, BubbleLegOrientation orientation, int containerTop, int containLeft) {

        // The text is set before measuring, so the measured size fits it.
        bubbleView.setText(Utility.getResString(stringRes));
        int[] parentLocation = new int[2];
        parentView.getLocationOnScreen(parentLocation);

        int w = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1,
                View.MeasureSpec.UNSPECIFIED);
        bubbleView.measure(w, h);

        int childHeight = bubbleView.getMeasuredHeight();
        int childWidth = bubbleView.getMeasuredWidth();

        bubbleLayoutParams.leftMargin = parentLocation[0] - containLeft + (parentView.getWidth()/2) - (childWidth/2);

        if (bubbleLayoutParams.leftMargin + childWidth > mStepTwoBubbleView.getWidth()) {
            bubbleLayoutParams.leftMargin = mStepTwoBubbleView.getWidth() - childWidth;
        } else if (bubbleLayoutParams.leftMargin < 0) {
            bubbleLayoutParams.leftMargin = 0;
        }

        // Subtracting the icon's height and the tip's height lifts the tip above the icon: an icon
        // at y 900 that is 60 tall, a tip 80 tall and this view at y 100 give 900 - 60 - 80 - 100
        // = 660.
        bubbleLayoutParams.topMargin = parentLocation[1] - parentView.getMeasuredHeight() - childHeight - containerTop ;

        bubbleView.setLayoutParams(bubbleLayoutParams);
        // Same leg rule as for the select-device tip: the offset runs from the tip's left edge to
        // the icon's center.
        bubbleView.setBubbleParams(orientation, parentLocation[0] - containLeft + parentView.getWidth()/2 - bubbleLayoutParams.leftMargin);
    }
}
