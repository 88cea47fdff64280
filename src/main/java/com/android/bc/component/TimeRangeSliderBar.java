/*
 * Draws a horizontal range picker: a track, a highlighted span between a begin and an end progress
 * out of mMaxProgress, two draggable rollers, and optional recording segments placed by their time
 * of day. onDraw clamps both progress values into 0..max and stores mBallTop and mBallBottom,
 * which the roller hit tests in onTouchEvent read, so roller drags only work after a first draw.
 * Dragging a roller or the span between them updates the progress and refuses moves that would
 * shrink the span to MIN_HOUR_RANGE hours or less. Accepted moves are reported with their whole
 * hours through OnSeekBarChangeListener.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.CloudStorage.bean.CloudVideoInfo;
import com.android.bc.R;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.List;

public class TimeRangeSliderBar extends View {
    /**
     * Smallest span in hours a roller drag may leave; onTouchEvent turns it into progress as
     * MIN_HOUR_RANGE / 24 * max, e.g. 2 / 24 * 100 ≈ 8.33, and rejects any move whose span would
     * be that or less.
     */
    public static final float MIN_HOUR_RANGE = 2.0f;
    public static final int DRAWABLE_RES_MODE = 0;
    public static final int WHITE_BALL_MODE = 1;

    /**
     * Rollers are square, so this is both their height and width; roller left edges travel across
     * the view width minus this value.
     */
    public int mRollerHeight = Utility.dip2px(28);

    /**
     * 总进度
     */
    private float mMaxProgress = 100;
    private float mBeginProgress;
    private float mEndProgress;

    /**
     * Height onMeasure reports when the parent gives no exact size, capped by the parent's limit
     * under AT_MOST.
     */
    public static final int BAR_HEIGHT = Utility.dip2px(44);
    /** 进度条的高度默认是3dp */
    public static final int PROGRESS_LINE_HEIGHT = Utility.dip2px(3);
    /** 进度条结束部分的颜色 */
    private int mFutureProgressColor = getResources().getColor(R.color.black_level_5_e1e1e1);
    private Paint mPaint;
    /** 滚轮素材bitmap */
    private Bitmap mRollerBgBitmap;
    /** 滚轮素材资源 */
    private int mRollerRes = R.drawable.wheel_selected;

    private int shadowColor = Utility.getResColor(R.color.shadow_color);

    /**
     * Extra hit margin added to the roller hit tests.
     */
    private float BALL_PADDING_SIZE = Utility.dip2px(2);

    /**
     * Shifts the colour in HSV, saturation up by 0.1 and value down by 0.1; used for the white
     * rollers' shadow.
     */
    public static int getDarkerColor(int color){
        float[] HSV = new float[3];
        Color.colorToHSV(color, HSV);
        HSV[1] += 0.1f;
        HSV[2] -= 0.1f;
        return Color.HSVToColor(HSV);
    }

    private OnSeekBarChangeListener mOnSeekBarChangeListener;
    /**
     * Captured on ACTION_DOWN; each move is measured from this X against the starting progress
     * values below, not added to the previous move.
     */
    private float mActionDownX;
    private float mLeftBallActionDownProgress;
    private float mRightBallActionDownProgress;
    private int mBallTop;
    private int mBallBottom;
    /**
     * Drag mode chosen on ACTION_DOWN and cleared on ACTION_UP; left and right can both be true
     * when the rollers overlap, and then the move code drags the left one.
     */
    private boolean mIsLeftBallRolling;
    private boolean mIsRightBallRolling;
    private boolean mIsSelectedZoneRolling;
    private int mRollerStyle = DRAWABLE_RES_MODE;
    /**
     * Recordings drawn above the track, set through setFiles; null or empty draws none.
     */
    private List<CloudVideoInfo> mVideoList;
    /**
     * Built on the first draw and reused afterwards.
     */
    private LinearGradient mVideoRectShader;

    public TimeRangeSliderBar(Context context) {
        super(context);
        init();
    }

    public TimeRangeSliderBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeRangeSliderBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setFiles(List<CloudVideoInfo> videoList) {
        this.mVideoList = videoList;
        invalidate();
    }

    @IntDef({DRAWABLE_RES_MODE, WHITE_BALL_MODE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RollerStyle {
    }

    private void init() {
        mPaint = new Paint();
        // Shadows from setShadowLayer on shapes, such as the white rollers' circles, are drawn
        // only in software rendering on older platforms, hence the software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = 0;
        // Width stays as the parent measured it; only height is decided here. Example: AT_MOST 200
        // px with a BAR_HEIGHT of 132 px gives 132, AT_MOST 100 gives 100.
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = Math.min(BAR_HEIGHT, heightSize);
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                height = BAR_HEIGHT;
                break;
            default:
                break;
        }

        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Decoded lazily on the first draw in drawable mode; white-ball mode needs no bitmap.
        if (mRollerBgBitmap == null && mRollerStyle == DRAWABLE_RES_MODE) {
            mRollerBgBitmap = BitmapFactory.decodeResource(getResources(), mRollerRes);
        }

        // Clamping writes back to the fields, so values set out of range by setProgress or
        // setSecondProgress are corrected here and the hit tests later see the clamped values.
        if (mBeginProgress < 0) {
            mBeginProgress = 0;
        } else
            mBeginProgress = mBeginProgress > mMaxProgress ? mMaxProgress : mBeginProgress;
        mEndProgress = mEndProgress < 0 ? 0 : mEndProgress;
        mEndProgress = mEndProgress > mMaxProgress ? mMaxProgress : mEndProgress;

        int measuredWidth = getMeasuredWidth();//当前控件的宽度
        int measuredHeight = getMeasuredHeight(); //当前控件的高度
        // Nothing is drawn before layout, and mBallTop and mBallBottom keep their previous values.
        if (measuredWidth == 0 || measuredHeight == 0) {
            return;
        }
        int shadowSize = Utility.dip2px(3);
        int shaowsYshift = shadowSize / 2;

        // 滚轮上边
        mBallTop = measuredHeight - mRollerHeight - shaowsYshift;
        // 滚轮下边
        mBallBottom = measuredHeight - shaowsYshift;
        // 左侧开始进度位置左上点y坐标
        int progressTop = mBallTop + (mRollerHeight - PROGRESS_LINE_HEIGHT) / 2;
        // 左侧开始进度位置右下点y坐标
        int progressBottom = progressTop + PROGRESS_LINE_HEIGHT;
        int selectedProgressbottom = progressTop + PROGRESS_LINE_HEIGHT * 2 / 3;

        // 未选中区域的进度条区域
        Rect unSelectedRect = new Rect(0, progressTop, measuredWidth, progressBottom);
        // 未选中区域
        mPaint.setColor(mFutureProgressColor);
        canvas.drawRect(unSelectedRect, mPaint);

        // The span maps progress over the full width, while rollers use width minus roller size;
        // e.g. begin 25 of 100 on 1000 px gives x 250.
        int beginProgressX = (int) ((mBeginProgress / (mMaxProgress * 1.0f)) * measuredWidth);
        int endProgressX = (int) ((mEndProgress / (mMaxProgress * 1.0f)) * measuredWidth);
        // 已选区域
        Rect selectedRect = new Rect(beginProgressX, progressTop, endProgressX, selectedProgressbottom);
        mPaint.setColor(getResources().getColor(R.color.common_blue_text));
        canvas.drawRect(selectedRect, mPaint);

        final int secondsOneDay = 24 * 3600;
        // Each recording is placed by its local time of day in seconds, scaled over the roller
        // travel and shifted by half a roller to line up with roller centres. Example: 12:00 is
        // 43200 s; with 944 px of travel and a 56 px roller, x = 944 * 43200 / 86400 + 28 = 500.
        if (mVideoList != null && mVideoList.size() > 0) {
            for (CloudVideoInfo cloudVideoInfo : mVideoList) {
                Long createdAt = cloudVideoInfo.createdAt;
                Long endTime = cloudVideoInfo.createdAt + cloudVideoInfo.duration;

                Calendar startTime = Utility.getLocalTime(createdAt);
                Calendar endCalendar = Utility.getLocalTime(endTime);

                int start = 3600 * startTime.get(Calendar.HOUR_OF_DAY)
                        + 60 * startTime.get(Calendar.MINUTE)
                        + startTime.get(Calendar.SECOND);
                int end = 3600 * endCalendar.get(Calendar.HOUR_OF_DAY)
                        + 60 * endCalendar.get(Calendar.MINUTE)
                        + endCalendar.get(Calendar.SECOND);
                int startPos = (int) ((getRollerMoveXRange() * start) / secondsOneDay) + mRollerHeight / 2;
                int endPos = (int) ((getRollerMoveXRange() * end) / secondsOneDay) + mRollerHeight / 2;
                // An end at or before the start, as with zero duration or a recording running past
                // midnight, still gets a 2 px wide bar.
                if (endPos <= startPos) {
                    endPos = startPos + 2;
                }
                Rect rect = new Rect(startPos, 0, endPos, progressTop);
                mPaint.setColor(getResources().getColor(R.color.common_blue_text));
                Log.d(this.getClass().getName(), "fortest (onDraw) --- videoStartX = " + startPos + ";  videoEndX = " + endPos);
                canvas.drawRect(rect, mPaint);
            }
        }

        // Roller left edges run from 0 to width minus roller size, so a roller at max progress
        // ends flush with the right edge.
        int rollerMoveWidth = measuredWidth - mRollerHeight;

        // 左侧滚轮左边坐标
        int ballLeft = (int) (rollerMoveWidth * mBeginProgress / mMaxProgress);
        // 右侧滚轮左边坐标
        int ballright = (int) (rollerMoveWidth * mEndProgress / mMaxProgress);

        int leftBallCenterX = ballLeft + mRollerHeight / 2;
        int ballsCenterY = mBallTop + mRollerHeight / 2;
        int rightBallCenterX = ballright + mRollerHeight / 2;

        // Start and end x are equal, so the gradient is purely vertical and stays valid wherever
        // the left roller later sits.
        if (mVideoRectShader == null) {
            mVideoRectShader = new LinearGradient(leftBallCenterX, 0, leftBallCenterX, progressTop,
                    Color.parseColor("#00009DE1"), Color.parseColor("#33009DE1"), Shader.TileMode.CLAMP);
        }
        mPaint.setShader(mVideoRectShader);
        Rect selectedVideoTimeAreaRect = new Rect(leftBallCenterX, 0, rightBallCenterX, progressTop);
        canvas.drawRect(selectedVideoTimeAreaRect, mPaint);
        // reset clears the shader, colour and any shadow, so the next draw starts from a plain
        // paint.
        mPaint.reset();

        if (mRollerStyle == WHITE_BALL_MODE) {


            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            // The shadow is offset left by a quarter of its size and down by half, in a darkened
            // shadow colour.
            mPaint.setShadowLayer(shadowSize, -shadowSize / 4, shaowsYshift, getDarkerColor(shadowColor));
            // 画左侧滚轮
            canvas.drawCircle(leftBallCenterX, ballsCenterY, mRollerHeight / 2, mPaint);
            // 画右侧滚轮
            canvas.drawCircle(rightBallCenterX, ballsCenterY, mRollerHeight / 2, mPaint);

            mPaint.reset();
        } else {
            // 画左侧滚轮
            RectF dst1 = new RectF(ballLeft, mBallTop,
                    ballLeft + mRollerHeight, mBallBottom);
            // The bitmap is scaled into the square roller box; a null source rect draws the whole
            // bitmap.
            canvas.drawBitmap(mRollerBgBitmap, null, dst1, mPaint);
            // 画右侧滚轮
            RectF dst2 = new RectF(ballright, mBallTop,
                    ballright + mRollerHeight, mBallBottom);
            canvas.drawBitmap(mRollerBgBitmap, null, dst2, mPaint);
            mPaint.reset();
        }
    }


    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hit tests use positions from the current progress and the ball bounds saved by
                // the last onDraw.
                mIsLeftBallRolling = isLeftRollerTouched(event.getX(), event.getY());
                mIsRightBallRolling = isRightRollerTouched(event.getX(), event.getY());
                mIsSelectedZoneRolling = isSelectZoneTouched(event.getX(), event.getY());

                if (mIsLeftBallRolling || mIsRightBallRolling || mIsSelectedZoneRolling) {
                    mActionDownX = event.getX();
                    mLeftBallActionDownProgress = mBeginProgress;
                    mRightBallActionDownProgress = mEndProgress;
                    invalidate();
                } else {
                    // nothing draggable under the finger, let the touch pass on
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float currentMovingX = event.getX();
                if (mIsLeftBallRolling) {

                    // Progress changes by the finger's travel as a share of roller travel.
                    // Example: travel 1000 px, max 100, finger 50 px right gives +5.
                    float newBeginProgress = mLeftBallActionDownProgress + (currentMovingX - mActionDownX) / getRollerMoveXRange() * mMaxProgress;
                    if (newBeginProgress < 0) {
                        newBeginProgress = 0;
                    }
                    if (newBeginProgress > mMaxProgress) {
                        newBeginProgress = mMaxProgress;
                    }

                    // A rejected move returns without updating, redrawing or notifying, so the
                    // roller stays put until the finger comes back.
                    if (mEndProgress - newBeginProgress <= MIN_HOUR_RANGE / 24 * mMaxProgress) {
                        return true;
                    }

                    mBeginProgress = newBeginProgress;

                    invalidate();
                }else if (mIsRightBallRolling){
                    // Same rule as the left roller, with the gap measured from the begin value.
                    float newEndProgress = mRightBallActionDownProgress + (currentMovingX - mActionDownX) /getRollerMoveXRange() * mMaxProgress;
                    if(newEndProgress < 0){
                        newEndProgress = 0;
                    }
                    if(newEndProgress > mMaxProgress){
                        newEndProgress = mMaxProgress;
                    }

                    if (newEndProgress - mBeginProgress <= MIN_HOUR_RANGE / 24 * mMaxProgress) {
                        return true;
                    }

                    mEndProgress = newEndProgress;
                    Log.d(this.getClass().getName(), "fortest (onTouchEvent) --- mEndProgress = " + mEndProgress);
                    invalidate();
                }else if (mIsSelectedZoneRolling){
                    float deltaProgress = (currentMovingX - mActionDownX)
                            / getRollerMoveXRange() * mMaxProgress;
                    float newBeginProgress = mLeftBallActionDownProgress + deltaProgress;
                    float newEndProgress = mRightBallActionDownProgress + deltaProgress;

                    // Pushing past either end shifts both values back by the overshoot, so the
                    // span keeps its width. Example: begin 3, end 20 moved by -5 gives -2 and 15,
                    // then 0 and 17.
                    if (newBeginProgress < 0) {
                        newEndProgress -= newBeginProgress;
                        newBeginProgress = 0;
                    }
                    if (newEndProgress > mMaxProgress) {
                        newBeginProgress -= newEndProgress - mMaxProgress;
                        newEndProgress = mMaxProgress;
                    }

                    // Once the span already rests against an end, further drags toward it do
                    // nothing and send no notification.
                    if ((mBeginProgress == newBeginProgress && newBeginProgress == 0) ||
                            (mEndProgress == newEndProgress && newEndProgress == mMaxProgress)) {
                        return true;
                    }

                    mBeginProgress = newBeginProgress;
                    mEndProgress = newEndProgress;
                    invalidate();
                }
                // Reached after every accepted move in any drag mode.
                notifyProgressChanged();
                break;
            case MotionEvent.ACTION_UP:
                // ACTION_UP only clears the drag flags; no listener call is made.
                if (mIsLeftBallRolling) {
                    mIsLeftBallRolling = false;
                }
                if (mIsRightBallRolling) {
                    mIsRightBallRolling = false;
                }
                if (mIsSelectedZoneRolling) {
                    mIsSelectedZoneRolling = false;
                }
                invalidate();
                break;
        }

        return true;
    }

    private void notifyProgressChanged() {
        // Progress is passed truncated to int alongside whole hours; fromUser is true on every
        // call from here.
        if (mMaxProgress > 0) {
            int startHour = getStartHour();
            int endHour = getEndHour();

            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onProgressChanged(this, (int) mBeginProgress,
                        (int) mEndProgress, startHour, endHour, true);
            }
        }
    }

    public int getStartHour() {
        int startHour = 0;
        if (mMaxProgress > 0) {
            // Hours truncate: begin 37.5 of 100 gives 9; with max zero or less the start defaults
            // to 0.
            startHour = (int) (mBeginProgress / mMaxProgress * 24);
            if (startHour > 24) startHour = 24;
            if (startHour < 0) startHour = 0;
        }
        return startHour;
    }

    public int getEndHour() {
        // With max zero or less the end defaults to 24; otherwise it truncates like the start.
        int endHour = 24;
        if (mMaxProgress > 0) {
            endHour = (int) (mEndProgress / mMaxProgress * 24);
            if (endHour > 24) endHour = 24;
            if (endHour < 0) endHour = 0;
        }
        return endHour;
    }

    /**
     * 获取滚轮可以移动的宽度，ps：滚轮高度和长宽一样,
     */
    private float getRollerMoveXRange() {
        // Zero or negative before layout or when the view is narrower than one roller.
        return getMeasuredWidth() - mRollerHeight;
    }

    private boolean isLeftRollerTouched(float touchX, float touchY) {
        if (mBeginProgress < 0 || mBeginProgress > mMaxProgress) {
            return false;
        }

        // Padding widens the box on the left only: the left edge moves out by BALL_PADDING_SIZE
        // and the right edge lands back on the roller's own right edge. The Y range comes from the
        // last onDraw.
        int ballLeft = (int) (mBeginProgress / mMaxProgress * getRollerMoveXRange() - BALL_PADDING_SIZE);
        int ballRight = (int) (ballLeft + mRollerHeight + BALL_PADDING_SIZE);
        return (touchX > ballLeft && touchX < ballRight
                && touchY <= mBallBottom && touchY >= mBallTop);
    }

    private boolean isRightRollerTouched(float touchX, float touchY) {
        if (mEndProgress < 0 || mEndProgress > mMaxProgress) {
            return false;
        }

        // Same box as the left roller, placed by the end value.
        int ballLeft = (int) (mEndProgress / mMaxProgress * getRollerMoveXRange() - BALL_PADDING_SIZE);
        int ballRight = (int) (ballLeft + mRollerHeight + BALL_PADDING_SIZE);
        return (touchX > ballLeft && touchX < ballRight
                && touchY <= mBallBottom && touchY >= mBallTop);
    }

    private boolean isSelectZoneTouched(float touchX, float touchY) {
        // The zone is the gap between the left roller's right edge and the right roller's left
        // edge, at any Y; when the rollers touch or overlap it is empty.
        int selectedZoneLeft = (int) (mBeginProgress / mMaxProgress * getRollerMoveXRange()) + mRollerHeight;
        int selectedZoneRight = (int) (mEndProgress / mMaxProgress * getRollerMoveXRange());
        return (touchX > selectedZoneLeft && touchX < selectedZoneRight);
    }

    public void setProgress(int beginProgress, int endProgress) {
        // Stored as given and redrawn; out-of-range values are clamped at the next draw, and no
        // listener is called.
        mBeginProgress = beginProgress;
        mEndProgress = endProgress;
        invalidate();
    }

    public void setRollerStyle(@RollerStyle int rollerStyle) {
        // No redraw here; the new style shows on the next invalidate.
        mRollerStyle = rollerStyle;
    }

    public float getProgress() {
        return mBeginProgress;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    public int getProgressViewBottom() {
        // Computed from half the view height, not from the track position onDraw uses.
        return getMeasuredHeight() / 2 + PROGRESS_LINE_HEIGHT / 2;
    }

    public void setLeftProgressColor(int leftProgressColor) {
        // Sets the background track colour drawn under the span; takes effect on the next draw.
        this.mFutureProgressColor = leftProgressColor;
    }

    public void setRollerHeight(int rollerHeight) {
        // Also changes roller travel, track position and hit areas from the next draw on.
        this.mRollerHeight = rollerHeight;
    }

    public void setRollerRes(int rollerRes) {
        this.mRollerRes = rollerRes;
    }

    public void setMax(long maxProgress) {
        // Changes the scale for every mapping; progress already set is not rescaled.
        this.mMaxProgress = maxProgress;
    }

    public void setSecondProgress(float secondProgress) {
        this.mEndProgress = secondProgress;
    }

    public interface OnSeekBarChangeListener {
        /**
         * startProgress and endProgress are the truncated progress values, rStartProgress and
         * rEndProgress the matching hours.
         */
        void onProgressChanged(TimeRangeSliderBar seekBar, int startProgress, int endProgress, int rStartProgress, int rEndProgress, boolean fromUser);

        void onStartTrackingTouch(TimeRangeSliderBar seekBar);

        void onStopTrackingTouch(TimeRangeSliderBar seekBar);
    }

}
