/*
 * A square image view that strokes a ring over its content to show a load state. DEFAULT draws
 * nothing, LOADING draws an animated arc that grows then shrinks, and SUCCESS or FAILED draw a
 * full ring in their own paint. setLoadMode swaps mCurPaint and mCurPath, which onDraw strokes. In
 * LOADING, a ValueAnimator rebuilds mLoadingPath from its current angle on every frame. The ring
 * rectangle comes from the width in onSizeChanged, or from the measured width if setLoadMode runs
 * first. The animator is cancelled on detach and restarted on attach while still loading.
 */
package com.android.bc.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ActionGroupCircleImg extends AppCompatImageView {

    public static final int DEFAULT = 0;
    public static final int LOADING = 1;
    public static final int SUCCESS = 2;
    public static final int FAILED = 3;
    private Paint mLoadingPaint;
    private Paint mSuccessfulPaint;
    private Paint mFailedPaint;
    private Paint mDefaultPaint = new Paint();
    /**
     * Inset by half the stroke width so the stroke's outer edge meets the view bounds instead of
     * being clipped.
     */
    private RectF mPaintRect;
    //画笔的宽度
    private int paintWidth = 6;
    //圆环转一圈的时间
    private int mAnimationTime = 1500;
    //正在下载的圆环paint path
    Path mLoadingPath;
    /**
     * Null until setLoadMode moves to a state other than the initial DEFAULT, so a new view draws
     * no ring.
     */
    private Paint mCurPaint;
    Path mCurPath;
    //最外层的圆路径
    private Path mFullCirclePath;
    /**
     * Empty path stroked in the DEFAULT state, so nothing appears.
     */
    Path mNoPath = new Path();
    private ValueAnimator mLoadingAnimator;
    /**
     * Starts as DEFAULT, so calling setLoadMode(DEFAULT) on a new view changes nothing.
     */
    private int mLoadMode = DEFAULT;

    public ActionGroupCircleImg(@NonNull Context context) {
        super(context);
        init();
    }

    public ActionGroupCircleImg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionGroupCircleImg(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mLoadingPaint = new Paint();
        mLoadingPaint.setStyle(Paint.Style.STROKE);
        mLoadingPaint.setColor(Utility.getResColor(R.color.mode_normal_color));
        mLoadingPaint.setAntiAlias(true);
        mLoadingPaint.setStrokeWidth(paintWidth);
        mLoadingPaint.setAntiAlias(true);

        mSuccessfulPaint = new Paint();
        mSuccessfulPaint.setStyle(Paint.Style.STROKE);
        mSuccessfulPaint.setColor(Utility.getResColor(R.color.mode_successful_color));
        mSuccessfulPaint.setAntiAlias(true);
        mSuccessfulPaint.setStrokeWidth(paintWidth);

        mFailedPaint = new Paint();
        mFailedPaint.setStyle(Paint.Style.STROKE);
        mFailedPaint.setColor(Utility.getResColor(R.color.common_red_text));
        mFailedPaint.setAntiAlias(true);
        mFailedPaint.setStrokeWidth(paintWidth);

        mDefaultPaint = new Paint();
        mDefaultPaint.setStyle(Paint.Style.STROKE);
        mDefaultPaint.setColor(Utility.getResColor(R.color.transparent));
        mDefaultPaint.setAntiAlias(true);
        mDefaultPaint.setStrokeWidth(paintWidth);
        // Makes sure onDraw is called so the ring is painted.
        setWillNotDraw(false);

        //下载中圆环的动画
        mLoadingAnimator = ValueAnimator.ofInt(0, 360);
        //属性动画的过度时间
        mLoadingAnimator.setDuration(mAnimationTime);
        //插值器
        mLoadingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        //一直播放
        mLoadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mLoadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Updates that arrive after the state has left LOADING leave the path untouched.
                if (LOADING == mLoadMode) {
                    if (mPaintRect == null) {
                        Log.e(getClass().getName(), "(onAnimationUpdate) --- mPaintRect is null");
                        return;
                    }
                    int value = (int) animation.getAnimatedValue();
                    //让时间始终以2 * mAnimationTime为周期循环，value以360为周期从0-360-0循环，保持两者同步。
                    if (value == 0 && animation.getCurrentPlayTime() % (mAnimationTime) > mAnimationTime / 2) {
                        Log.d(getClass().getName(), "fortest (onAnimationUpdate)2 ---  The angle is back to 0, but the time is over half loop. It means the actual angle is 360");
                        value = 360;
                    }
                    // The reverse case: 360 within the first 750 ms of a cycle counts as 0. For
                    // example, play time 3100 gives 3100 % 3000 = 100 < 750.
                    if (value == 360 && animation.getCurrentPlayTime() % (2 * mAnimationTime) < mAnimationTime / 2) {
                        Log.d(getClass().getName(), "fortest (onAnimationUpdate)2 --- The angle is 360, but the time is less than half loop. It means the actual angle is 0");
                        value = 0;
                    }
                    int endDegree;
                    int alpha;
                    // In the first pass the arc grows clockwise from the top while alpha rises
                    // from 51 to 255. Value 180 gives alpha 51 + 102 = 153 and a half ring.
                    if ((animation.getCurrentPlayTime() % (2 * mAnimationTime)) <= mAnimationTime) {
                        //绘制从0 - 360(度)的圆环，透明度由0.2 -- 1递变
                        alpha = (int) (51 + (204.0 * value / 360));
                        endDegree = value;
                    } else {
                        //绘制从0 - 360(度)的圆环，透明度由1 - 0.2递变
                        alpha = (int) (255 - (204.0 * value / 360));
                        // In the second pass the sweep is negative, so the remaining arc is drawn
                        // counterclockwise from the top and shrinks as value grows. Value 90 gives
                        // alpha 204 and a sweep of -270.
                        endDegree = -(360 - value);
                    }
                    mLoadingPaint.setAlpha(alpha);
                    mLoadingPath.reset();
                    // Start angle -90 is twelve o'clock, because 0 degrees points to the right.
                    mLoadingPath.addArc(mPaintRect, -90, endDegree);
                    ActionGroupCircleImg.this.invalidate();
                }
            }
        });
        mLoadingPath = new Path();
        // This color replaces the one set at the start of init, so the loading arc uses
        // common_blue.
        mLoadingPaint.setColor(Utility.getResColor(R.color.common_blue));
        mCurPath = mLoadingPath;
        mFullCirclePath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Uses the smaller spec size for both sides, so 200x120 is measured as 120x120.
        int size = width > height ? height : width;
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(getClass().getName(), "fortest (onSizeChanged) --- w " + w);
        // Only the width is used, which relies on onMeasure having made the view square.
        initSize(w);
    }

    private void initSize(int w) {
        // With paintWidth 6 and w 120, the rectangle spans 3 to 117 on both axes.
        mPaintRect = new RectF(paintWidth / 2, paintWidth / 2, w - paintWidth / 2, w - paintWidth / 2);
        mFullCirclePath.reset();
        mFullCirclePath.addArc(mPaintRect, 0, 360);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCurPaint != null && mCurPath != null) {
            canvas.drawPath(mCurPath, mCurPaint);
        }
    }


    public void resetProgress() {
        // Clears the arc; if the animator is running, it redraws the arc on its next update.
        // postInvalidate also works from non-UI threads.
        mLoadingPath.reset();
        postInvalidate();
    }

    public void setAnimationTime(int animationTime) {
        // The listener's cycle arithmetic also uses this value as its period, so both stay in
        // step.
        mAnimationTime = animationTime;
        mLoadingAnimator.setDuration(animationTime);
    }

    public void setPaintWidth(int paintWidth) {
        // Only the stroke widths change. mPaintRect keeps its old inset until the next size
        // change.
        this.paintWidth = paintWidth;
        mLoadingPaint.setStrokeWidth(paintWidth);
        mSuccessfulPaint.setStrokeWidth(paintWidth);
        mFailedPaint.setStrokeWidth(paintWidth);
        mDefaultPaint.setStrokeWidth(paintWidth);
    }

    public void setLoadMode(@LoadState int loadMode) {
        // Builds the ring rectangle from the measured width when no size change has happened yet.
        // Before measurement that width is 0.
        if (mPaintRect == null) {
            Log.d(getClass().getName(), "fortest (onAnimationUpdate) --- getMeasuredWidth" + getMeasuredWidth());
            initSize(getMeasuredWidth());
        }
        // Repeating the current state is ignored, so setting LOADING twice does not restart the
        // animation.
        if (mLoadMode != loadMode) {
            mLoadMode = loadMode;
            if (LOADING == loadMode) {
                startLoading();
            } else {
                stopLoading();
                if (loadMode == SUCCESS || loadMode == FAILED) {
                    showResult(loadMode);
                } else if (loadMode == DEFAULT) {
                    mCurPath = mNoPath;
                    mCurPaint = mDefaultPaint;
                    postInvalidate();
                }
            }
        }
    }

    public int getLoadMode() {
        return mLoadMode;
    }

    /**
     * Only SUCCESS and FAILED pick a paint. The path becomes the full ring in every case.
     */
    private void showResult(@LoadState int loadMode) {
        switch (loadMode) {
            case LOADING:
                break;
            case SUCCESS:
                mCurPaint = mSuccessfulPaint;
                break;
            case FAILED:
                mCurPaint = mFailedPaint;
                break;
            case DEFAULT:
            default:
                break;
        }
        mCurPath = mFullCirclePath;
        this.invalidate();
    }

    public void stopLoading() {
        Log.d(getClass().getName(), "fortest (stopLoading) --- ");
        // Cancelling leaves mLoadingPath holding its last arc.
        mLoadingAnimator.cancel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow cancels the animator, so the loading animation resumes here when
        // the view is attached again.
        if (LOADING == mLoadMode && !mLoadingAnimator.isStarted()) {
            mLoadingAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mLoadingAnimator.cancel();
        super.onDetachedFromWindow();
    }

    private void startLoading() {
        Log.d(getClass().getName(), "fortest (startLoading) --- mCurPaint =");
        mCurPaint = mLoadingPaint;
        mCurPath = mLoadingPath;
        // Cancelling before starting restarts the sweep from 0 even if it was already running.
        mLoadingAnimator.cancel();
        mLoadingAnimator.start();
    }

    /**
     * Lets lint restrict parameters annotated with LoadState to the four constants. Nothing is
     * kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DEFAULT, LOADING, SUCCESS, FAILED})
    public @interface LoadState {
    }
}
