/*
 * A step-one intro panel that inflates its layout into itself, loads a drawable into the top image
 * with Glide, and plays a two-part entrance. showCenterImageAnimation first builds every animation
 * from the views' current window positions, so it must run after layout. It then pulses the center
 * image and slides it down while the bottom card slides up from below. When the card's slide ends,
 * the title, detail and top image become visible and the items block fades in; clicks on the
 * next-step button go to the listener passed to setNextStepClickListener.
 */
package com.android.bc.mode;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.bumptech.glide.Glide;

public class ModeTipsStepOneAnimationView extends LinearLayout {
    private ImageView mCenterImageView;
    private ImageView mTopGifView;
    private LinearLayout mBottomCardLayout;
    private View mTitleTv;
    private View mDetailTv;
    private View mItemsLayout;
    private View mNextStepView;


    AnimationSet centerImageAnimationSet;
    Animation BottomCardViewTranslate;
    Animation BottomCardViewAlpha;

    Animation centerImageScaleAnimation;
    Animation centerImageTranslate;

    public ModeTipsStepOneAnimationView(Context context) {
        super(context);
        initView(context);
    }

    public ModeTipsStepOneAnimationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ModeTipsStepOneAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.mode_tips_step_one_animation_layout, this);
        mCenterImageView = view.findViewById(R.id.center_image);
        mTopGifView = view.findViewById(R.id.top_gif_view);

        mBottomCardLayout = view.findViewById(R.id.bottom_card_layout);
        mTitleTv = view.findViewById(R.id.title_tv_on_bottom_card);
        mDetailTv = view.findViewById(R.id.detail_tv_on_bottom_card);
        mItemsLayout = view.findViewById(R.id.items_layout);

        mNextStepView = view.findViewById(R.id.next_step_button);

        Glide.with(this).load(R.drawable.scenemode_tip_pic).into(mTopGifView);
    }


    /**
     * Rebuilt on every showCenterImageAnimation call, because the slide distance depends on where
     * the views are laid out at that moment.
     */
    private void initAnimation() {
        // Passing true makes the scale and the translate share the set's interpolator.
        centerImageAnimationSet = new AnimationSet(true);
        centerImageScaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f,
                0.9f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        centerImageScaleAnimation.setDuration(150);
        // One reversed repeat makes the image shrink to 90% about its center and then grow back,
        // 300 ms in total.
        centerImageScaleAnimation.setRepeatCount(1);
        centerImageScaleAnimation.setRepeatMode(Animation.REVERSE);
        centerImageScaleAnimation.setFillAfter(true);


        // x at index 0, y at index 1
        int[] bottomCardViewLocation = new int[2];
        mBottomCardLayout.getLocationInWindow(bottomCardViewLocation);

        int[] centerImageViewLocation = new int[2];
        mCenterImageView.getLocationInWindow(centerImageViewLocation);


        // The distance puts the image's vertical center on the card's top edge: a card at y 800
        // and an image at y 300 that is 200 tall give 800 - 100 - 300 = 400.
        centerImageTranslate = new TranslateAnimation(0.0f, 0.0f,
                0.0f, bottomCardViewLocation[1] - mCenterImageView.getMeasuredHeight()/2 - centerImageViewLocation[1]);
        centerImageTranslate.setDuration(300);
        centerImageTranslate.setFillAfter(true);

        centerImageAnimationSet.addAnimation(centerImageScaleAnimation);
        centerImageAnimationSet.addAnimation(centerImageTranslate);
        centerImageAnimationSet.setFillAfter(true);

        BottomCardViewAlpha = new AlphaAnimation(0f, 1f);
        BottomCardViewAlpha.setDuration(150);


        // Starts one full card height below its place (1.0 of its own height) and ends at its
        // laid-out position.
        BottomCardViewTranslate = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        BottomCardViewTranslate.setDuration(300);
        BottomCardViewTranslate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTitleTv.setVisibility(View.VISIBLE);
                mDetailTv.setVisibility(View.VISIBLE);
                mTopGifView.setVisibility(View.VISIBLE);
                startAlphaAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    public void showCenterImageAnimation() {
        initAnimation();
        mCenterImageView.startAnimation(centerImageAnimationSet);
        showBottomCardViewAnimation();
    }

    /**
     * Uses the animation built by initAnimation, so it relies on showCenterImageAnimation having
     * run at least once.
     */
    public void showBottomCardViewAnimation() {
        mBottomCardLayout.setVisibility(View.VISIBLE);
        mBottomCardLayout.startAnimation(BottomCardViewTranslate);
    }

    private void startAlphaAnimation() {
        mItemsLayout.setVisibility(View.VISIBLE);
        mItemsLayout.startAnimation(BottomCardViewAlpha);
    }


    public void setNextStepClickListener(OnClickListener listener) {
        mNextStepView.setOnClickListener(listener);
    }
}
