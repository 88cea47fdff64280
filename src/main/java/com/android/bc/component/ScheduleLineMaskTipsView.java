/*
 * A full-window tutorial overlay, attached to an activity's decor view, that loops a finger image
 * and a blue outline showing how to drag over schedule cells: first upward, then downward. show
 * places a mask child and the finger, then starts six ValueAnimators chained through their end
 * callbacks: up fade-in, up move, up fade-out, down fade-in, down move, down fade-out, and back
 * again while the overlay stays attached. The animators write mSelectRectAlpha,
 * mSelectedTopLocation and mSelectedBottomLocation, and onDraw reads them to paint the outline.
 * Any touch release removes the overlay and cancels every animator that has run.
 */
package com.android.bc.component;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class ScheduleLineMaskTipsView extends FrameLayout {

    /**
     * Cell indices counted from the top of the highlighted area. The upward drag runs from cell 17
     * up to cell 9, and the downward drag runs from cell 7 down to cell 17.
     */
    private static final int downAnimationStartIndex = 7;
    private static final int downAnimationEndIndex   = 17;
    private static final int upAnimationStartIndex   = 17;
    private static final int upAnimationEndIndex     = 9;

    /**
     * A 10 px blue stroke that outlines the cells currently being "dragged".
     */
    private final Paint       mRectPaint;
    /**
     * Written by the fade animators and applied to the paint on each draw.
     */
    private       int         mSelectRectAlpha       = 255;
    private       Rect        mRect;
    /**
     * Same array that is passed to show, holding left, top, right and bottom already widened by 10
     * px on each side.
     */
    private       int[]       mLocations;
    /**
     * Pixel height of one schedule cell; every gesture position is a multiple of it added to the
     * top in mLocations.
     */
    private       int         mEachCellHeight;
    /**
     * Vertical edges of the outline in view pixels; the move animators change one edge while the
     * other stays fixed.
     */
    private       int         mSelectedTopLocation;
    private       int         mSelectedBottomLocation;
    private       ImageView   mFingerImageView;
    private       ValueAnimator mUpAlphaAnimation;
    private       ValueAnimator mUpMoveAnimation;
    private       ValueAnimator mUpMoveEndAnimation;
    private       ValueAnimator mDownAlphaAnimation;
    private       ValueAnimator mDownMoveAnimation;
    private       ValueAnimator mDownFinishAnimation;

    public ScheduleLineMaskTipsView(@NonNull Context context, int eachCellHeight) {
        super(context);
        // FrameLayout skips onDraw by default, so this is needed for the outline to appear. Being
        // clickable makes the overlay take touches instead of letting them reach the screen below.
        setWillNotDraw(false);
        setClickable(true);
        mRectPaint = new Paint();
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStrokeWidth(10);
        mRectPaint.setColor(Utility.getResColor(R.color.common_blue));
        mRectPaint.setAlpha(mSelectRectAlpha);
        mEachCellHeight = eachCellHeight;

        mRect = new Rect();

    }

    @Override
    public boolean performClick() {
        Log.d(getClass().toString(), "performClick: ");
        // The overlay is detached before the click is reported, so a listener sees it already
        // gone.
        removeView();
        super.performClick();
        return true;
    }

    public void removeView() {
        // isShown turns false once the overlay has left the window, so repeated calls do nothing.
        if (isShown()) {
            // Removed first: a cancel ends its animator, whose end starts the next of the chain,
            // and the last one starts the loop again only while the tip is in a window.
            FrameLayout parent = (FrameLayout) getParent();
            parent.removeView(ScheduleLineMaskTipsView.this);
            // Each animator field stays null until its stage has run once, hence the separate
            // checks.
            if (mUpAlphaAnimation != null) {
                mUpAlphaAnimation.cancel();
            }
            if (mUpMoveAnimation != null) {
                mUpMoveAnimation.cancel();
            }
            if (mUpMoveEndAnimation != null) {
                mUpMoveEndAnimation.cancel();
            }
            if (mDownAlphaAnimation != null) {
                mDownAlphaAnimation.cancel();
            }
            if (mDownMoveAnimation != null) {
                mDownMoveAnimation.cancel();
            }
            if (mDownFinishAnimation != null) {
                mDownFinishAnimation.cancel();
            }
        }
    }

    /**
     * location must hold four values: left, top, right and bottom. It is widened in place and
     * kept, so the caller's array changes: {100, 200, 300, 900} becomes {90, 190, 310, 910}.
     */
    public void show(Activity activity, int[] location) {
        mLocations = location;
        location[0] -= 10;
        location[1] -= 10;
        location[2] += 10;
        location[3] += 10;
        Log.d(getClass().toString(), "show: location[0] = " + location[0]);
        // Children draw after this view's own onDraw, so both the mask and the finger end up above
        // the outline.
        MaskTipsView maskTipsView = new MaskTipsView(activity, location);
        addView(maskTipsView, -1, -1);
        mFingerImageView = new ImageView(getContext());
        mFingerImageView.setImageResource(R.drawable.schedule_hand);
        LayoutParams layoutParams = new LayoutParams((int)Utility.getResDimention(R.dimen.dp_98), (int)Utility.getResDimention(R.dimen.dp_84));
        // The finger starts at the top of cell 17, where the upward gesture begins.
        layoutParams.topMargin = mLocations[1] + mEachCellHeight * upAnimationStartIndex;
        // The margin is the widened area's width plus 10 dp. For 90..310 that is 220 px plus 10 dp
        // from the overlay's left edge.
        layoutParams.leftMargin = (int)(location[2] - location[0] + Utility.getResDimention(R.dimen.dp_10));
        addView(mFingerImageView , layoutParams);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Added to the decor view at full size, so the overlay covers the whole window and catches
        // every touch.
        decorView.addView(ScheduleLineMaskTipsView.this, -1 , -1);

        startAnimation();
    }

    public void startAnimation() {
        startUpAlphaAnimation();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (MotionEvent.ACTION_UP == ev.getAction()) {
            performClick();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stage 1: the outline on cell 17 fades in over 500 ms while the finger fades in and tilts
     * toward -10 degrees; the angle is value / 255 * -10, so it reaches -10 at 255.
     */
    private void startUpAlphaAnimation() {
        // touch start cell
        mSelectedTopLocation = mLocations[1] + mEachCellHeight * upAnimationStartIndex;
        // With the widened top at 190 and 50 px cells, the outline spans 1040..1090.
        mSelectedBottomLocation = mLocations[1] + mEachCellHeight * (upAnimationStartIndex + 1);
        mUpAlphaAnimation = ValueAnimator.ofInt(0, 255);
        mUpAlphaAnimation.setDuration(500);
        mUpAlphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSelectRectAlpha = (int) animation.getAnimatedValue();
                invalidate();
                mFingerImageView.setImageAlpha((int) animation.getAnimatedValue());
                mFingerImageView.setRotation((int) animation.getAnimatedValue() / 255f * -10);
            }
        });
        mUpAlphaAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startUpMoveAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mUpAlphaAnimation.start();
    }

    /**
     * Stage 2: over 2 s the top edge and the finger rise from cell 17's top to cell 9's top. The
     * bottom edge stays at cell 17's bottom, so the outline grows to cover cells 9..17.
     */
    public void startUpMoveAnimation() {
        int topLocation = mLocations[1] + mEachCellHeight * upAnimationStartIndex;
        int upMoveEndTopLocation = mLocations[1] + mEachCellHeight * upAnimationEndIndex;
        mSelectedBottomLocation = mLocations[1] + mEachCellHeight * (upAnimationStartIndex + 1);
        // With top 190 and 50 px cells this runs from 1040 to 640.
        mUpMoveAnimation = ValueAnimator.ofInt(topLocation, upMoveEndTopLocation);
        mUpMoveAnimation.setDuration(2000);
        mUpMoveAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSelectedTopLocation = (int) animation.getAnimatedValue();
                invalidate();
                // Changing topMargin through setLayoutParams asks for a new layout on every frame,
                // which is what moves the finger.
                LayoutParams layoutParams = (LayoutParams) mFingerImageView.getLayoutParams();
                layoutParams.topMargin = (int) animation.getAnimatedValue();
                mFingerImageView.setLayoutParams(layoutParams);
            }
        });
        mUpMoveAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startUpMoveEndAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mUpMoveAnimation.start();
    }

    /**
     * Stage 3: the outline and the finger fade out together over 500 ms at their final positions;
     * the finger keeps its -10 degree tilt.
     */
    public void startUpMoveEndAnimation() {
        mUpMoveEndAnimation = ValueAnimator.ofInt(255, 0);
        mUpMoveEndAnimation.setDuration(500);
        mUpMoveEndAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSelectRectAlpha = (int) animation.getAnimatedValue();
                invalidate();
                mFingerImageView.setImageAlpha((int) animation.getAnimatedValue());
            }
        });
        mUpMoveEndAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startDownAlphaAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mUpMoveEndAnimation.start();
    }

    /**
     * Stage 4: the outline jumps to cell 7 and the finger to that cell's bottom edge, then both
     * fade in as in stage 1.
     */
    public void startDownAlphaAnimation() {
        // touch start cell
        mSelectedTopLocation = mLocations[1] + mEachCellHeight * downAnimationStartIndex;
        mSelectedBottomLocation = mLocations[1] + mEachCellHeight * (downAnimationStartIndex + 1);
        LayoutParams layoutParams = (LayoutParams) mFingerImageView.getLayoutParams();
        layoutParams.topMargin = mSelectedBottomLocation;
        mFingerImageView.setLayoutParams(layoutParams);
        mDownAlphaAnimation = ValueAnimator.ofInt(0, 255);
        mDownAlphaAnimation.setDuration(500);
        mDownAlphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSelectRectAlpha = (int) animation.getAnimatedValue();
                invalidate();
                mFingerImageView.setImageAlpha((int) animation.getAnimatedValue());
                // Because the value restarts at 0, the finger first snaps back upright from its
                // earlier tilt and then tilts again.
                mFingerImageView.setRotation((int) animation.getAnimatedValue() / 255f * -10);
            }
        });
        mDownAlphaAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startDownMoveAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mDownAlphaAnimation.start();
    }

    /**
     * Stage 5: over 2 s the bottom edge and the finger move from cell 7's bottom to cell 17's top.
     * The top edge stays at cell 7, so the outline grows to cover cells 7..16.
     */
    public void startDownMoveAnimation() {
        int fingerImageViewTopLine = mLocations[1] + mEachCellHeight * (downAnimationStartIndex + 1);
        int fingerImageViewBottomEndLine = mLocations[1] + mEachCellHeight * downAnimationEndIndex;
        mSelectedTopLocation = mLocations[1] + mEachCellHeight * downAnimationStartIndex;
        // With top 190 and 50 px cells this runs from 590 to 1040.
        mDownMoveAnimation = ValueAnimator.ofInt(fingerImageViewTopLine, fingerImageViewBottomEndLine);
        mDownMoveAnimation.setDuration(2000);
        mDownMoveAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSelectedBottomLocation = (int) animation.getAnimatedValue();
                invalidate();
                LayoutParams layoutParams = (LayoutParams) mFingerImageView.getLayoutParams();
                layoutParams.topMargin = (int) animation.getAnimatedValue();
                mFingerImageView.setLayoutParams(layoutParams);
            }
        });
        mDownMoveAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startDownFinishAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mDownMoveAnimation.start();
    }

    /**
     * Stage 6: only the finger fades. The outline stays fully opaque until stage 1's first frame
     * sets its alpha back to 0.
     */
    public void startDownFinishAnimation() {
        mDownFinishAnimation = ValueAnimator.ofInt(255, 0);
        mDownFinishAnimation.setDuration(500);
        mDownFinishAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFingerImageView.setImageAlpha((int) animation.getAnimatedValue());
            }
        });
        mDownFinishAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each new pass builds fresh animators and overwrites the fields, so only the
                // latest set can be cancelled.
                if (isAttachedToWindow()) {
                    startUpAlphaAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mDownFinishAnimation.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The animators only store the alpha, so it is applied to the paint here before each draw.
        mRectPaint.setAlpha(mSelectRectAlpha);
        // Adding and subtracting 10 undoes the widening from show, so the outline sits on the
        // caller's original left and right edges. mLocations is set only in show, so drawing needs
        // show to have run.
        mRect.set(mLocations[0] + 10, mSelectedTopLocation , mLocations[2] - 10, mSelectedBottomLocation);
        canvas.drawRect(mRect, mRectPaint);
    }
}
