/*
 * Draws a progress track that runs left to right or bottom to top, lets the user change its value
 * by dragging a roller, and serves an ExoPlayer player UI through the TimeBar interface. Setters
 * and the TimeBar methods store a value range, the current value, a buffered percentage and an
 * optional earlier-position marker. onDraw clamps the current and buffered values, then paints the
 * played part, the remaining part, the buffered overlay, the marker and finally the roller on top.
 * onTouchEvent starts a drag only when the press lands on the roller, and reports start, move and
 * stop to one OnSeekBarChangeListener. Vertical mode rotates the canvas so drawing and touch share
 * one track coordinate.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;
import com.google.android.exoplayer2.ui.TimeBar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BCSeekBar extends View implements TimeBar {

    /**
     * DRAWABLE_RES_MODE draws the roller from the mRollerRes bitmap. WHITE_BALL_MODE draws a
     * shaded white circle instead and pulls both track ends in by twice the offset used in onDraw.
     */
    public static final int DRAWABLE_RES_MODE = 0;
    public static final int WHITE_BALL_MODE = 1;
    /**
     * Limits setRollerStyle arguments to these two constants when lint checks the source; SOURCE
     * retention keeps the annotation out of the compiled class.
     */
    @IntDef({DRAWABLE_RES_MODE,
            WHITE_BALL_MODE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RollerStyle {}
    public boolean isVertical = false;   // true: 从下往上 ;  false(默认):从左往右
    public static final int PROGRESS_LINE_HEIGHT = Utility.dip2px(5);
    /**
     * Roller size while pressed with magnification on; also the width of the hit window in
     * isRollerTouched, the base of the marker diameter and the wrap_content height.
     */
    public static final int PRESSED_ROLLER_HEIGHT = (int) Utility.getResDimention(R.dimen.player_seek_bar_height);
    /**
     * Roller size at rest, and the margin taken off the track length in the drag ranges;
     * setUnpressedRollerHeight caps it at PRESSED_ROLLER_HEIGHT.
     */
    public int mUnpressedRollerHeight = Utility.dip2px(15);
    private float mMaxProgress = 100;
    private float mMinProgress = 0;
    /**
     * Value in the mMinProgress..mMaxProgress range; setters store it unclamped and onDraw clamps
     * it in place.
     */
    private float mProgressValue;
    private Paint mPaint;
    /**
     * Touch coordinate and value captured on ACTION_DOWN; each ACTION_MOVE measures the drag from
     * these, not from the previous move.
     */
    private float mStartX, mStartY;
    private float mStartProgress;
    private int mFutureProgressColor = Utility.getIsNightMode()? 0xFF333333 : 0xFFe1e1e1;
    private Bitmap mRollerBgBitmap;
    /**
     * True from a press on the roller until ACTION_UP or ACTION_CANCEL; selects the pressed roller
     * size.
     */
    private boolean mIsOnTouch;
    private OnSeekBarChangeListener mOnSeekBarChangeListener;
    /**
     * Track bitmaps decoded from the resource ids below the first time onDraw needs them, then
     * reused.
     */
    private Bitmap mFutureProgressBitmap;
    private Bitmap mPastProgressBitmap;
    private int mFutureProgressRes;
    private int mPastProgressRes;
    private boolean mIsMagnifyWhenTouched = true; // 滑块是否随着触摸放大, 默认为true
    private int mRollerRes = R.drawable.wheel_selected;

    private int shadowColor = Utility.getResColor(R.color.shadow_color);   // 白球的黑色阴影
    private float mLastTimeProgress = -1; // 退出预览前的播放点 -1 意味着不画. 没有赋值前不画
    /**
     * Held as a percentage of the whole track, 0..100, not in progress units; setBufferedPosition
     * converts to it.
     */
    private float mSecondProgress;        // 第二个进度条, 表示已下载的进度

    private boolean mIsNeedShadow = true;
    private int mRollerStyle = DRAWABLE_RES_MODE;

    public BCSeekBar(Context context) {
        super(context);
        init();
    }

    public BCSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BCSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Software layer so the setShadowLayer calls on the circles in onDraw are rendered;
     * hardware-accelerated canvases apply shadow layers only to text on older Android levels.
     */
    private void init() {
        mPaint = new Paint();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width measured by super is kept and only the height is replaced. For example,
        // wrap_content under a 200 px limit with a 40 px pressed roller gives a 40 px horizontal
        // bar, while a vertical bar takes all 200 px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int viewHeightSize = 0;

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                // 确定高度, 即高度已设置为具体的值或match_parent(不过对于非竖向的滑动条, match_parent可能会出现问题)
                viewHeightSize = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                // wrap_content
                viewHeightSize = isVertical ? heightSize : Math.min(PRESSED_ROLLER_HEIGHT, heightSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                // unknown height
                viewHeightSize = PRESSED_ROLLER_HEIGHT;
                break;
            default:
                break;
        }

        setMeasuredDimension(getMeasuredWidth(), viewHeightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (isVertical) {
            // After rotate(-90) and translate(-H, 0), a local point (x, y) lands at view (y, H -
            // x), so local x = 0 is the bottom edge and x grows upward; this is why width and
            // height swap below.
            canvas.rotate(-90);
            canvas.translate(-getMeasuredHeight(), 0);
        }
        super.onDraw(canvas);

        // Decoded once, and only in drawable mode, since white-ball mode never draws the bitmap.
        if (mRollerBgBitmap == null && mRollerStyle == DRAWABLE_RES_MODE) {
            mRollerBgBitmap = BitmapFactory.decodeResource(getResources(), mRollerRes);
        }

        // Clamping writes back to the field, so a value set out of range reads back clamped after
        // the next draw.
        if (mProgressValue < mMinProgress) {
            mProgressValue = mMinProgress;
        } else if (mProgressValue > mMaxProgress) {
            mProgressValue = mMaxProgress;
        }

        if (mSecondProgress < 0) {
            mSecondProgress = 0;
        } else if (mSecondProgress > 100) {
            mSecondProgress = 100;
        }

        int width  = isVertical ? getMeasuredHeight() : getMeasuredWidth();
        int height = isVertical ? getMeasuredWidth() : getMeasuredHeight();

        if (width == 0 || height == 0) {
            // 使用控件时会出现width和height为0, 直接返回
            return;
        }

        // Inset for white-ball mode: both track ends come in by twice this, and the circles' left
        // edges are kept at least this far from the start.
        final int offset = Utility.dip2sp(3);

        // 进度条线在高度上居中
        int progressLineTop = (height - PROGRESS_LINE_HEIGHT) / 2;
        int progressLineBottom = progressLineTop + PROGRESS_LINE_HEIGHT;
        float progressPercent = (mProgressValue - mMinProgress) / (mMaxProgress - mMinProgress);   // 进度百分比
        // Example: width 500 and value 40 in 0..100 give percent 0.4 and currentPosition 200,
        // where the played part ends and the remaining part begins.
        int currentPosition = (int) (width * progressPercent);
        Rect pastProgressRect = new Rect(mRollerStyle == WHITE_BALL_MODE ? offset * 2 : 0, progressLineTop, currentPosition, progressLineBottom);
        // 画左侧的超过的进度, 带圆滑情况, 需要多截取距离, 否则看起来有差异
        if (mPastProgressRes != 0) { // 如果有图片资源的话, 使用图片资源
            if (mPastProgressBitmap == null) {
                mPastProgressBitmap = BitmapFactory.decodeResource(getResources(), mPastProgressRes);
            }
            // The source crop takes the same fraction of the bitmap's width, so the image is cut
            // at the play point rather than squeezed into the played length.
            Rect muchProgressRect = new Rect(mRollerStyle == WHITE_BALL_MODE ? offset * 2 : 0, 0, (int) (mPastProgressBitmap.getWidth() * progressPercent), mPastProgressBitmap.getHeight());
            canvas.drawBitmap(mPastProgressBitmap, muchProgressRect, pastProgressRect, mPaint);
        } else {
            mPaint.setColor(getResources().getColor(R.color.common_blue_text));
            canvas.drawRect(pastProgressRect, mPaint);
        }


        // 画右侧距离
        Rect leftProgressRect;
        leftProgressRect = new Rect(currentPosition, progressLineTop, mRollerStyle == WHITE_BALL_MODE ? width - offset * 2 : width, progressLineBottom);
        // 画右侧剩余的进度, 带圆滑情况, 需要多截取距离, 否则看起来有差异
        if (mFutureProgressRes != 0) {
            if (mFutureProgressBitmap == null) {
                mFutureProgressBitmap = BitmapFactory.decodeResource(getResources(), mFutureProgressRes);
            }

            // The crop starts at the fraction where the played bitmap stopped, so the two bitmaps
            // together read as one image split at the play point.
            Rect muchProgressRect = new Rect((int) (mFutureProgressBitmap.getWidth() * (mProgressValue - mMinProgress) / (mMaxProgress - mMinProgress)),
                    0, mFutureProgressBitmap.getWidth(), mFutureProgressBitmap.getHeight());
            canvas.drawBitmap(mFutureProgressBitmap, muchProgressRect, leftProgressRect, mPaint);
        } else {
            mPaint.setColor(mFutureProgressColor);
            canvas.drawRect(leftProgressRect, mPaint);
        }

        // 画已下载视频进度
        int secondProgressPosition = (int) ((width) * mSecondProgress / 100);
        // Drawn only ahead of the play point: with width 500, buffered 60 and play at 40 percent,
        // gray covers 200..300; a buffer at or behind the play point draws nothing.
        if (mSecondProgress / 100 > progressPercent) {
            Rect downloadRect = new Rect(currentPosition,
                    progressLineTop,
                    secondProgressPosition,
                    progressLineBottom);
            mPaint.setColor(getResources().getColor(R.color.gray_transplate));
            canvas.drawRect(downloadRect, mPaint);
        }


        // 进入预览前的白球点
        if (mLastTimeProgress >= 0) {
            // The marker is three fifths of the pressed roller and is placed like the roller, over
            // width minus its diameter, so at the maximum its right edge meets the track end.
            int lastTimeDiameter = PRESSED_ROLLER_HEIGHT * 3 / 5;
            int lastTimeLeft = (int) ((width - lastTimeDiameter) * (mLastTimeProgress - mMinProgress) / (mMaxProgress - mMinProgress));
            if (lastTimeLeft < 0) {
                lastTimeLeft = 0;
            }
            int lastTimeTop = (height - lastTimeDiameter) / 2;

            int shadowDy = Utility.dip2px(3);
            mPaint.setColor(Utility.getIsNightMode() ? 0xFF424242 : 0xFFCCCCCC);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            // The shadow falls slightly left and down, in a colour one step darker than
            // shadow_color.
            mPaint.setShadowLayer(shadowDy, - shadowDy / 4, shadowDy / 2, getDarkerColor(shadowColor));

            // 如果view中进度小于圆半径时会画出超出范围以外, 分支是防止左侧出现超出view左边缘的现象
            if (lastTimeLeft < offset) {
                lastTimeLeft = offset;
            }
            canvas.drawCircle(lastTimeLeft + lastTimeDiameter / 2, lastTimeTop + lastTimeDiameter / 2, lastTimeDiameter / 2, mPaint);
            // Clears colour, shadow and anti-aliasing from the shared paint before the next shape
            // uses it.
            mPaint.reset();
        }

        // Magnification needs both an active touch and the flag; otherwise the roller keeps its
        // resting size.
        int currentRollerLength = mIsOnTouch && mIsMagnifyWhenTouched ? PRESSED_ROLLER_HEIGHT : mUnpressedRollerHeight;
        int validWidth = width - currentRollerLength;
        // The left edge travels over width minus roller size, so the roller stays within the
        // track: width 500, roller 40 and value 50 of 0..100 give left 230, spanning 230..270
        // around 250.
        int rollerLeft = (int) (validWidth * (mProgressValue - mMinProgress) / (mMaxProgress - mMinProgress));
        if (rollerLeft < 0) {
            rollerLeft = 0;
        }
        int rollerTop = (height - currentRollerLength) / 2;
        RectF rollerRect = new RectF(rollerLeft, rollerTop, rollerLeft + currentRollerLength, rollerTop + currentRollerLength);
        mPaint.reset();
        // The ball may be shifted right by the offset clamp below; rollerRect keeps the unshifted
        // position and is used only for the bitmap.
        if (mRollerStyle == WHITE_BALL_MODE) {
            int shadowDy = Utility.dip2px(3);
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            if (mIsNeedShadow) {
                mPaint.setShadowLayer(shadowDy, -shadowDy / 4, shadowDy / 2, getDarkerColor(shadowColor));
            }
            // 如果view中进度小于圆半径时会画出超出范围以外, 分支是防止左侧出现超出view左边缘的现象
            if (rollerLeft < offset) {
                rollerLeft = offset;
            }
            canvas.drawCircle(rollerLeft + currentRollerLength / 2, rollerTop + currentRollerLength / 2, currentRollerLength / 2, mPaint);
            mPaint.reset();
        } else {
            // Scales the whole roller bitmap into rollerRect, relying on the decode above in
            // drawable mode.
            canvas.drawBitmap(mRollerBgBitmap, null, rollerRect, mPaint);
            mPaint.reset();
        }

    }

    /**
     * Centre of the roller along the measured width, used for the subclass's value label. It
     * scales the value by the maximum alone, so it lines up with onDraw when the minimum is 0:
     * width 500, roller 15 and value 50 of 100 give 242 + 7 = 249.
     */
    public int getRollerCenterX() {
        int width = getMeasuredWidth();
        final int currentRollerLength = mIsOnTouch && mIsMagnifyWhenTouched ? PRESSED_ROLLER_HEIGHT : mUnpressedRollerHeight;
        int validWidth = width - currentRollerLength;
        int rollerCenterX = (int) (validWidth * (mProgressValue) / (mMaxProgress)) + currentRollerLength / 2;
        return rollerCenterX;
    }


    /**
     * Works in HSV and keeps the hue, raising saturation and lowering value by a tenth each;
     * saturation 0.5 and value 0.6 become 0.6 and 0.5.
     */
    public static int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] + 0.1f; // s 饱和度
        hsv[2] = hsv[2] - 0.1f; // v 明度
        color = Color.HSVToColor(hsv);
        return color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean isInterceptEvent = false;
        // ACTION_DOWN off the roller returns false, so the rest of that gesture goes elsewhere;
        // every other path returns true, so moves and the release keep arriving.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Vertical bars test the distance from the bottom edge, matching the drawn track.
                if (isRollerTouched(isVertical ? getMeasuredHeight() - event.getY() : event.getX())) {
                    mIsOnTouch = true;
                    if (isVertical) {
                        mStartY = event.getY();
                    } else {
                        mStartX = event.getX();
                    }
                    // The value at the press; each move adds the scaled drag distance to this.
                    mStartProgress = mProgressValue;
                    invalidate();
                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onStartTrackingTouch(this);
                    }
                } else {
                    // 未触摸到滑块, 不处理后续事件
                    return isInterceptEvent;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like a release, so the stop callback also runs when a parent
                // takes over the gesture.
                mIsOnTouch = false;
                invalidate();
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX, currentY;
                if (isVertical) {
                    currentY = event.getY();
                    // Dragging upward lowers Y and raises the value; the result is truncated to a
                    // whole number.
                    mProgressValue = (int) (mStartProgress + (mStartY - currentY) / getRollerMoveYRange() * (mMaxProgress - mMinProgress));
                } else {
                    currentX = event.getX();
                    // Example: width 515 and roller 15 give a 500 px range; starting at 40 of
                    // 0..100 and dragging 100 px right yields 40 + 100 / 500 * 100 = 60.
                    mProgressValue = (int) (mStartProgress + (currentX - mStartX) / getRollerMoveXRange() * (mMaxProgress - mMinProgress));
                }
                if (mProgressValue < mMinProgress) {
                    mProgressValue = mMinProgress;
                }
                if (mProgressValue > mMaxProgress) {
                    mProgressValue = mMaxProgress;
                }
                invalidate();
                if (mOnSeekBarChangeListener != null) {
                    // Called on every move event, with fromUser always true.
                    mOnSeekBarChangeListener.onProgressChanged(this, (int) mProgressValue, true);
                }

                break;
        }

        return true;
    }

    /**
     * Distance the roller's left edge can cover, measured with the resting size even while
     * magnified.
     */
    private float getRollerMoveXRange() {
        return getMeasuredWidth() - mUnpressedRollerHeight;
    }

    private float getRollerMoveYRange() {
        return getMeasuredHeight() - mUnpressedRollerHeight;
    }

    /**
     * x is the distance along the track from its start. The hit window starts at the resting left
     * edge and spans the pressed size, open at both ends: range 500 and value 40 of 0..100 give
     * left 200. A value outside the range, possible before onDraw clamps it, never hits.
     */
    private boolean isRollerTouched(float x) {

        if (mProgressValue < mMinProgress || mProgressValue > mMaxProgress) {
            return false;
        }
        int rollerLeft = (int) ((mProgressValue - mMinProgress) / (mMaxProgress - mMinProgress) * (isVertical ? getRollerMoveYRange() : getRollerMoveXRange()));
        int rollerRight = rollerLeft + PRESSED_ROLLER_HEIGHT;

        return x > rollerLeft && x < rollerRight;

    }

    /**
     * Stores the value unclamped and requests a redraw; no listener is called, so moves made from
     * code stay silent.
     */
    public void setProgress(int progress) {
        mProgressValue = progress;
        invalidate();
    }

    /**
     * No redraw is requested; the style shows on the next draw.
     */
    public void setRollerStyle(@RollerStyle int style) {
        mRollerStyle = style;
    }

    public float getProgress() {
        return mProgressValue;
    }

    /**
     * Holds one listener; a new one replaces the old, and null removes it.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    public int getProgressViewBottom() {
        return getMeasuredHeight() / 2 + PROGRESS_LINE_HEIGHT / 2;
    }

    public void setLeftProgressColor(int leftProgressColor) {
        mFutureProgressColor = leftProgressColor;
    }

    /**
     * Capping at PRESSED_ROLLER_HEIGHT means magnifying never makes the roller smaller.
     */
    public void setUnpressedRollerHeight(int unpressedRollerHeight) {
        this.mUnpressedRollerHeight = unpressedRollerHeight;
        if (mUnpressedRollerHeight > PRESSED_ROLLER_HEIGHT) {
            mUnpressedRollerHeight = PRESSED_ROLLER_HEIGHT;
        }
    }

    /**
     * Read only while no roller bitmap has been decoded, so set it before the first draw in
     * drawable mode.
     */
    public void setRollerRes(int rollerRes) {
        mRollerRes = rollerRes;
    }

    public void setMax(long maxProgress) {
        this.mMaxProgress = maxProgress;
    }

    public float getMaxProgress() {
        return mMaxProgress;
    }

    public void setIsMagnifyWhenTouched(boolean isMagnifyWhenTouched) {
        this.mIsMagnifyWhenTouched = isMagnifyWhenTouched;
    }

    public void setFutureProgressRes(int futureProgressRes) {
        mFutureProgressRes = futureProgressRes;
    }

    public void setPastProgressRes(int pastProgressRes) {
        mPastProgressRes = pastProgressRes;
    }

    /**
     * Expects a percentage of the track, 0..100; no redraw is requested.
     */
    public void setSecondProgress(float secondProgress) {
        mSecondProgress = secondProgress;
    }

    /**
     * A negative value hides the marker; a redraw is requested.
     */
    public void setLastTimeProgress(float lastTimeProgress) {
        mLastTimeProgress = lastTimeProgress;
        invalidate();
    }

    /**
     * onMeasure and onDraw read this flag, and no relayout is requested here, so set it before
     * layout.
     */
    public void setVertical(boolean vertical) {
        isVertical = vertical;
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser);
        void onStartTrackingTouch(BCSeekBar seekBar);
        void onStopTrackingTouch(BCSeekBar seekBar);
    }

    @Override
    public void addListener(TimeBar.OnScrubListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {
                listener.onScrubMove(seekBar, progress);
            }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar) {
                listener.onScrubStart(seekBar, (long)mProgressValue);
            }

            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar) {
                listener.onScrubStop(seekBar, (long)mProgressValue, false);
            }
        });
    }

    @Override
    public void removeListener(TimeBar.OnScrubListener listener) {
        setOnSeekBarChangeListener(null);
    }

    @Override
    public void setKeyTimeIncrement(long time) { // no use for this custom seekbar
    }

    @Override
    public void setKeyCountIncrement(int count) { // no use for this custom seekbar
    }

    @Override
    public void setPosition(long position) {
        setProgress((int)position);
    }

    /**
     * Example: range 0..200 and buffered position 50 give 25 percent.
     */
    @Override
    public void setBufferedPosition(long bufferedPosition) {
        // Converted to the buffered percentage of the track, which onDraw clamps to 0..100.
        setSecondProgress((bufferedPosition - mMinProgress) * 100 / (mMaxProgress - mMinProgress));
    }

    @Override
    public void setDuration(long duration) {
        setMax(duration);
    }

    @Override
    public void setAdGroupTimesMs(@Nullable long[] adGroupTimesMs, @Nullable boolean[] playedAdGroups, int adGroupCount) {
        // no use for this custom seekbar
    }

    public boolean isIsNeedShadow() {
        return mIsNeedShadow;
    }

    public void setIsNeedShadow(boolean mIsNeedShadow) {
        this.mIsNeedShadow = mIsNeedShadow;
    }

    public float getMinProgress() {
        return mMinProgress;
    }

    public void setMinProgress(float mMinProgress) {
        this.mMinProgress = mMinProgress;
    }
}
