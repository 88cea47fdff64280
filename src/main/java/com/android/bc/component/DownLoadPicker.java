/*
 * Draws a horizontal time picker that shows a 50-second window of a recording and lets the user
 * select a symmetric clip range of 6 to 30 seconds inside the first file of the list. Times are
 * kept as float seconds from midnight of the reference date in mDateToSet; transformDateToSeconds
 * and translateSecondsTimeToDate convert between these seconds and Calendar values. All drawing
 * goes through getX, which maps seconds to pixels using mLeftTimeInSeconds and mSecondMargin, so
 * onMeasure must run before the view is drawn or touched. Touch gestures either scroll the window
 * or drag one of the two handles, and each step reports the new range through
 * OnStatusChangeListener.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DownLoadPicker extends View {
    private static final String TAG = "DownLoadPicker";
    // 夜晚模式下和非夜晚模式下，控制条的不同颜色
    private static final int COLOR_CONTROL_LINE = (Utility.getIsNightMode()) ? 0xff424242 : 0xffE1E1E1;
    // 控制条上代表选中时间段的颜色
    private static final int COLOR_CONTROL_LINE_PERIOD = Utility.getResColor(R.color.gradient_start);
    // 控制条底部区域颜色，在夜晚模式下和非夜晚模式下不同
    public static final int COLOR_CONTROL_EA = !Utility.getIsNightMode() ? 0xffEAEAEA : 0xff424242;
    // 时间刻度副度单位（秒）
    private static final int SCALE_UNIT = 1;
    // 时间大刻度的度量
    private static final int HIGH_SCALE_UNIT = 10;
    /**
     * Number of seconds shown across the full view width; onMeasure divides the width by it to get
     * pixels per second.
     */
    private static final float SECONDS_TOTAL = 50f;
    // 刻度线的长度
    private final float SCALE_HEIGIHT = dip2px(5);
    // 控制列区域上方的阴影部分的颜色
    private static final int COLOR_MASK_TOP = 0x103499D5;
    // 控制列区域下部的阴影部分的颜色
    private static final int COLOR_MASK_BOTTOM = 0x663499D5;
    // 屏幕上方时间刻度区域基线
    private float SCALE_BASELINE;
    // 屏幕下方控制条中部基线
    private float CONTROL_BASELINE;
    // 控制条底部时间数值区域基线
    private float CONTROL_TEXT_BASELINE;
    // 屏幕上方标题区域基线
    private float mTitleBaseLine;
    // 刻度及文字的颜色
    private int mTintColor;
    // 上次滑动的位置，用于计算各种控制参数
    private float lastX;
    /**
     * Pixels per second. onMeasure replaces this with width / SECONDS_TOTAL, so a 500 px view
     * gives 10 px per second.
     */
    private float mSecondMargin = 5f;
    // 图标圆形按钮半径
    private float mCircleRadius;
    // 屏幕内的文件信息
    private List<RemoteFileInfo> mFlies;
    // 可视范围的左右时间、选中时间段的中点及前后偏移（秒）
    private float mLeftTimeInSeconds, mRightTimeInSeconds, mMiddleTimeInSeconds = -Float.MAX_VALUE, mBackwardSeconds = -15, mForwardSeconds = 15;
    /**
     * Extra pixels of touch area added on the outer side of each handle circle in the ACTION_DOWN
     * hit test.
     */
    private float mPullrodWidth = 40;
    // 时间选择器的基础画笔
    private Paint mPaint;
    private RectF mLeftRect, mRightRect, mBgRect;
    // 外部指定的时间
    private Calendar mDateToSet;
    // 根据文件获取颜色
    private TimeSeeker.ColorCapture mColorCapture;
    /**
     * Notified on touch down, on each move, on release or programmatic selection, and on a tap
     * that sets the play position.
     */
    private OnStatusChangeListener mListener;
    // 拖动类型
    private static final int PULL_ROD_RIGHT = 1;
    private static final int PULLP_ROD_LEFT = 0;
    private static final int SCROLL_SCALE = 2;
    /**
     * Holds one of PULLP_ROD_LEFT, PULL_ROD_RIGHT or SCROLL_SCALE. It is chosen on ACTION_DOWN and
     * used by every following ACTION_MOVE.
     */
    private int scrollType;
    private float mViewHeight;
    private float mViewWidth;
    /**
     * Pattern for the handle time labels. Locale.US keeps the digits Latin in every locale.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH : mm : ss", Locale.US);

    public DownLoadPicker(Context context) {
        super(context);
        init(null);
    }

    public DownLoadPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DownLoadPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Software rendering is set so that the setShadowLayer calls on the handle circles are
        // drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mPaint = new Paint();
        resetViewPaint();
        mTintColor = (Utility.getIsNightMode()) ? 0xffffffff : 0xff000000;

        mLeftRect = new RectF();
        mRightRect = new RectF();
        mBgRect = new RectF();
    }

    /**
     * 在这里预设一些基础参数
     *
     * @param widthMeasureSpec  width measureSpec
     * @param heightMeasureSpec height measureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // With wrap_content (AT_MOST) the height becomes 100 dp. Otherwise the given size is used.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? (int) dip2px(100) : measuredHeight;
        setMeasuredDimension(width, height);
        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();
        // Vertical layout is expressed as fractions of 127 units. For a 127 px tall view this
        // gives a circle radius of 14, title at 25, scale at 44, control bar at 83 and labels at
        // 114.
        float totla = 127f;
        mCircleRadius = mViewHeight * 14 / totla;
        mTitleBaseLine = mViewHeight * 25 / totla;
        SCALE_BASELINE = mViewHeight * 44 / totla;
        CONTROL_BASELINE = mViewHeight * 83 / totla;
        CONTROL_TEXT_BASELINE = mViewHeight * 114 / totla;
        mSecondMargin = (mViewWidth) / SECONDS_TOTAL;

        // Derives the visible time window from the centre. On the first measure this also
        // initialises the centre to the current time.
        calculateValues();
        mBgRect.set(0, 0, mViewWidth, mViewHeight);
    }

    private void calculateValues() {
        // While the centre is still the sentinel value, the current time is used as the starting
        // point. setTimeOnPickStart stores it as mDateToSet and calls back into calculateValues
        // after setting the centre.
        if (mMiddleTimeInSeconds == -Float.MAX_VALUE) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            setTimeOnPickStart(calendar, true);
        }
        // The window is centred on the selection. A centre of 100 s gives a window from 75 to 125
        // s.
        mLeftTimeInSeconds = mMiddleTimeInSeconds - (SECONDS_TOTAL / 2);
        mRightTimeInSeconds = mMiddleTimeInSeconds + (SECONDS_TOTAL / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Utility.getIsNightMode()) {
            // In night mode a dark background is painted first. In day mode the view stays
            // transparent.
            int color = Color.rgb(42, 42, 43);
            canvas.drawColor(color);
        }
        drawTotalTimeText(canvas, mPaint);
        // 画文件时间段及时间刻度
        drawFilesAndScales(canvas, mPaint);
        // 画选中时间段的渐变阴影区域
        drawMask(canvas, mPaint);
        // 画时间刻度中间代表当前播放时间的红色指针
        mPaint.setColor(Color.RED);
        // Play position pointer. While mPlayTime is still -Float.MAX_VALUE, getX returns a huge
        // negative x, so the line falls off-screen.
        canvas.drawLine(getX(mPlayTime), 0, getX(mPlayTime), CONTROL_BASELINE, mPaint);
        // 画中间控制区域道具
        drawControlArea(canvas, mPaint);
        // 画控制区域底部的横条
        mPaint.setColor(COLOR_CONTROL_EA);
        canvas.drawRect(0, mViewHeight - dip2px(2), mViewWidth, mViewHeight, mPaint);
    }

    private void drawMask(Canvas canvas, Paint paint) {
        // The gradient runs down to the label baseline, but the rectangle stops at the control
        // bar, so only the upper part of the colour ramp is visible.
        Shader gradient = new LinearGradient(0, 0, 0, CONTROL_TEXT_BASELINE, new int[]{COLOR_MASK_TOP, COLOR_MASK_BOTTOM}, null, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.drawRect(getX(mMiddleTimeInSeconds + mBackwardSeconds), 0, getX(mMiddleTimeInSeconds + mForwardSeconds), CONTROL_BASELINE, paint);
        // Clears the shader from the shared paint so that later drawing is not tinted by the
        // gradient.
        resetViewPaint();
    }

    /**
     * 画中间控制区域，包括中间的时间槽，两边的控制圆点及文字显示
     *
     * @param canvas 画布
     * @param paint  画笔
     */
    private void drawControlArea(Canvas canvas, Paint paint) {
        // 画时间槽
        paint.setStrokeWidth(dip2px(4));
        // The full-width grey track is drawn first. The selected span is then drawn over it in the
        // highlight colour.
        paint.setColor(COLOR_CONTROL_LINE);
        canvas.drawLine(0, CONTROL_BASELINE, mViewWidth, CONTROL_BASELINE, paint);
        paint.setColor(COLOR_CONTROL_LINE_PERIOD);
        canvas.drawLine(getX(mMiddleTimeInSeconds + mBackwardSeconds), CONTROL_BASELINE, getX(mMiddleTimeInSeconds + mForwardSeconds), CONTROL_BASELINE, paint);
        // 画两个控制圆点
        Paint paint1 = setShadowPaint(paint);
        canvas.drawCircle(getX(mMiddleTimeInSeconds + mBackwardSeconds), CONTROL_BASELINE, mCircleRadius, paint1);
        canvas.drawCircle(getX(mMiddleTimeInSeconds + mForwardSeconds), CONTROL_BASELINE, mCircleRadius, paint1);
        resetViewPaint();
        // 画控制圆点所在时刻的显示文字
        String startTime = timeFormat.format(translateSecondsTimeToDate(mMiddleTimeInSeconds + mBackwardSeconds).getTime());
        String endTime = timeFormat.format(translateSecondsTimeToDate(mMiddleTimeInSeconds + mForwardSeconds).getTime());
        paint.setTextSize(dip2px(8));
        float start = getX(mMiddleTimeInSeconds + mBackwardSeconds);
        float end = getX(mMiddleTimeInSeconds + mForwardSeconds);
        paint.setTextSize(dip2px(8));
        // The paint has centre alignment from resetViewPaint, so each label is centred under its
        // handle.
        canvas.drawText(startTime, start, CONTROL_TEXT_BASELINE, paint);
        canvas.drawText(endTime, end, CONTROL_TEXT_BASELINE, paint);
    }

    /**
     * 为控制点的绘制设置阴影
     *
     * @param paint 需要设置的画笔工具
     */
    private Paint setShadowPaint(Paint paint) {
        // Clears all earlier state, including stroke width and text settings, before setting up
        // the filled, shadowed handle style.
        paint.reset();
        paint.setColor((Utility.getIsNightMode()) ? 0xffe0e0e0 : 0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // The shadow is offset slightly left and down, and its colour is a darker shade of the
        // base colour.
        paint.setShadowLayer(mShadowSize, -mShadowSize / 4, mShadowSize / 2, getDarkerColor(Utility.getIsNightMode() ? 0xFFe0e0e0 : COLOR_CONTROL_EA));
        return paint;
    }

    /**
     * 获取比给出的颜色更深一点的颜色
     *
     * @param color 原始颜色
     * @return 变深的颜色
     */
    public static int getDarkerColor(int color) {
        // Converts the colour to HSV, raises saturation by 0.1 and lowers brightness by 0.1. For
        // white (0, 0, 1) this gives (0, 0.1, 0.9).
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        int newColor = Color.HSVToColor(hsv);
        return newColor;
    }

    /**
     * 画标题区域的总共时间长度
     *
     * @param canvas 画布
     * @param paint  画笔
     */
    private void drawTotalTimeText(Canvas canvas, Paint paint) {
        // The title shows the full selection length, rounded. Forward 15 and backward -15 display
        // as "30s".
        String text = Math.round(mForwardSeconds - mBackwardSeconds) + "s";
        float xStartPoint = mViewWidth / 2;
        paint.setColor((Utility.getIsNightMode()) ? 0xffffffff : 0xff000000);
        paint.setTextSize(dip2px(12));
        canvas.drawText(text, xStartPoint, mTitleBaseLine, paint);
    }

    /**
     * 设置相关画笔基础参数
     */
    private void resetViewPaint() {
        // Guards the call from init, since mPaint must exist before it can be reset. This is the
        // baseline style that every drawing step returns to.
        if (mPaint != null) {
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(mTintColor);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    /**
     * 绘制当前视频区域存在的视频文件情况，并画出时间刻度
     *
     * @param canvas 画布
     */
    private void drawFilesAndScales(Canvas canvas, Paint p) {
        // With no files, neither the file band nor the tick marks are drawn.
        if (mFlies == null || mFlies.isEmpty()) {
            return;
        }
        // 取第一个文件，用其对应颜色画出文件时间段
        RemoteFileInfo file = mFlies.get(0);
        // Opaque green is used when no colour capture has been set.
        int backGroundColor = 0xFF00FF00;
        if (mColorCapture != null) {
            backGroundColor = mColorCapture.getColorByFile(file);
        }
        p.setColor(backGroundColor);
        Calendar startDate = file.getFileStartTime();
        Calendar endDate = file.getFileEndTime();
        float start = transformDateToSeconds(startDate);
        float end = transformDateToSeconds(endDate);
        // 画视频时间段
        float x = getX(start) < 0 ? 0 : getX(start);
        float y = SCALE_BASELINE - SCALE_HEIGIHT;
        canvas.drawRect(x, y + dip2px(1), getX(end) > mViewWidth ? mViewWidth : getX(end), SCALE_BASELINE, p);
        // 画时间刻度
        p.setStrokeWidth(2);
        p.setColor(mTintColor);
        // One tick per whole second from the rounded left edge. If the left edge is 75.4 s and the
        // margin is 10 px, the first tick is at 75 s, x = -4 px, just off-screen.
        for (float i = Math.round(mLeftTimeInSeconds); i <= mRightTimeInSeconds; i = i + 1f) {
            // Ticks are skipped outside the range from one hour before to one hour after the
            // reference day, the same bounds the scroll clamp uses.
            if (i < -3600 || i > 25 * 60 * 60) {
                continue;
            }
            if (i % 1 != 0) {
                continue;
            }
            int color = Utility.getIsNightMode() ? 0xff424242 : 0xffE1E1E1;
            // Ticks inside the file's time span use the tint colour. Ticks outside it use the
            // muted track colour.
            color = (i < start || i > end) ? color : mTintColor;
            p.setColor(color);
            float startX = ((i - mLeftTimeInSeconds) * mSecondMargin);
            p.setStrokeWidth(2);
            canvas.drawLine(startX, SCALE_BASELINE, startX, SCALE_BASELINE - SCALE_HEIGIHT, p);
            // Every tenth second gets a second tick twice as tall and thicker. For negative
            // seconds the int remainder is also 0 at multiples of 10.
            if (((int) i) % 10 == 0) {
                p.setStrokeWidth(3);
                canvas.drawLine(startX, SCALE_BASELINE, startX, SCALE_BASELINE - SCALE_HEIGIHT * 2, p);
            }
        }
    }

    // 获取当前对应时间的屏幕横坐标
    private float getX(float seconds) {
        // Linear map from seconds to pixels. With the left edge at 75 s and 10 px per second, 80 s
        // maps to 50 px.
        return (seconds - mLeftTimeInSeconds) * mSecondMargin;
    }

    /**
     * Centres the selection on dateTime, fits it to the first file, and reports the resulting
     * range. When changeDate is true, dateTime also becomes the reference day for all conversions.
     */
    public void setTimeOnPickStart(Calendar dateTime, boolean changeDate) {
        if (dateTime == null) {
            return;
        }
        if (changeDate) {
            mDateToSet = dateTime;
        }
        if (mFlies != null && !mFlies.isEmpty()) {
            RemoteFileInfo remoteFileInfo = mFlies.get(0);
            Calendar start = remoteFileInfo.getFileStartTime();
            Calendar end = remoteFileInfo.getFileEndTime();
            float startSecond = transformDateToSeconds(start);
            float endSecond = transformDateToSeconds(end);
            // A file shorter than 30 s is selected whole. For a file from 36000 to 36020 s, the
            // centre becomes 36010 and the half-width 10.
            if (endSecond - startSecond < 30) {
                mMiddleTimeInSeconds = (startSecond + endSecond) / 2;
                mForwardSeconds = (endSecond - startSecond) / 2;
                mBackwardSeconds = -mForwardSeconds;
            } else {
                // Otherwise a 30 s selection is centred on dateTime and shifted to stay inside the
                // file. For a file ending at 36100 s, a request for 36095 moves the centre to
                // 36085.
                mBackwardSeconds = -15;
                mForwardSeconds = 15;
                mMiddleTimeInSeconds = transformDateToSeconds(dateTime);
                if (mMiddleTimeInSeconds + mForwardSeconds > endSecond) {
                    mMiddleTimeInSeconds = endSecond - mForwardSeconds;
                } else if (mMiddleTimeInSeconds + mBackwardSeconds < startSecond) {
                    mMiddleTimeInSeconds = startSecond + mForwardSeconds;
                }
            }
        } else if (mMiddleTimeInSeconds == -Float.MAX_VALUE) {
            mMiddleTimeInSeconds = transformDateToSeconds(dateTime);
        }
        calculateValues();
        if (mListener != null) {
            // The range sent here is rounded to whole seconds, unlike the ranges reported during
            // touch handling.
            Calendar fromD = translateSecondsTimeToDate(Math.round(mMiddleTimeInSeconds + mBackwardSeconds));
            Calendar toD = translateSecondsTimeToDate(Math.round(mMiddleTimeInSeconds + mForwardSeconds));
            mListener.onTimeRangeSelected(fromD, toD);
        }
    }

    /**
     * Play position in picker seconds. -Float.MAX_VALUE means none has been set.
     */
    private float mPlayTime = -Float.MAX_VALUE;

    /**
     * 传入当前播放时间，用于在时间刻度条上画出相应的控制红色指针
     *
     * @param playTime 当前播放时间
     */
    public void setCurrentPlayTime(Calendar playTime) {
        if (playTime != null) {
            mPlayTime = transformDateToSeconds(playTime);
            invalidate();
        }
    }

    /**
     * Shadow blur radius for the handle circles, about 2 dp.
     */
    private float mShadowSize = dip2px(2);

    // 把日期对象中的时间，转换成时间数值（浮点型）
    private float transformDateToSeconds(Calendar calendar) {
        if (calendar == null) {
            return 0;
        }
        float days = mDateToSet == null ? 0 : AbstractSeekBar.differentDays(mDateToSet, calendar);
        float secondsDouble = calendar.get(Calendar.SECOND);
        float minuteDouble = calendar.get(Calendar.MINUTE);
        float hourDouble = calendar.get(Calendar.HOUR_OF_DAY);
        float millisecond = calendar.get(Calendar.MILLISECOND);
        float second = hourDouble * 60 * 60 + days * 24 * 60 * 60 + minuteDouble * 60 + secondsDouble + millisecond / 1000;
        return second;
    }

    /**
     * 传入设备端一段时间内可选的文件信息
     *
     * @param infoList 可选文件信息
     */
    public void setFilesInfo(List<RemoteFileInfo> infoList, Calendar calendar) {
        mDateToSet = calendar;
        mFlies = new ArrayList<>(infoList);
        invalidate();
    }

    /**
     * X position and time of ACTION_DOWN. ACTION_UP uses them to tell a tap from a drag.
     */
    private float downX;
    private long downMillis;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed by returning true. After the switch, the window is recomputed
        // from the centre and the view redrawn, except when an early return happens during a move.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onBeginSelectTimeRange();
                }
                downMillis = System.currentTimeMillis();
                lastX = event.getX();
                downX = event.getX();
                // Pixel positions of the two handles, computed the same way as getX.
                float mBackX = ((mMiddleTimeInSeconds + mBackwardSeconds - mLeftTimeInSeconds)) * mSecondMargin;
                float mForwardX = ((mMiddleTimeInSeconds + mForwardSeconds - mLeftTimeInSeconds)) * mSecondMargin;
                // A press counts as the left handle when it is below the top of the circles and
                // horizontally between the circle's right edge and mPullrodWidth beyond its left
                // edge. The right handle mirrors this.
                if (lastX > mBackX - mPullrodWidth - mCircleRadius && lastX < mBackX + mCircleRadius && event.getY() > CONTROL_BASELINE - mCircleRadius) {
                    scrollType = PULLP_ROD_LEFT;
                } else if (lastX > mForwardX - mCircleRadius && lastX < mForwardX + mPullrodWidth + mCircleRadius && event.getY() > CONTROL_BASELINE - mCircleRadius) {
                    scrollType = PULL_ROD_RIGHT;
                } else {
                    scrollType = SCROLL_SCALE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float seconds;
                float deltaX = event.getX() - lastX;
                lastX = event.getX();
                // lastX is updated before this check, so a drag over an empty list does not cause
                // a jump once files arrive.
                if (mFlies == null || mFlies.isEmpty()) {
                    return true;
                }
                RemoteFileInfo remoteFileInfo = mFlies.get(0);
                Calendar end = remoteFileInfo.getFileEndTime();
                Calendar start = remoteFileInfo.getFileStartTime();
                if (scrollType == SCROLL_SCALE) {
                    // 按下后 80 毫秒内的滑动不处理
                    if (System.currentTimeMillis() - downMillis < 80) {
                        return true;
                    }

                    // Converts pixels to seconds. Dragging 30 px right at 10 px per second moves
                    // the centre 3 s earlier.
                    deltaX = deltaX / mSecondMargin;
                    seconds = mMiddleTimeInSeconds - deltaX;
                    // The move is ignored if dragging left would carry the selection end past the
                    // file end, or dragging right would carry its start before the file start.
                    if ((transformDateToSeconds(end) < seconds + mForwardSeconds && deltaX < 0) || (transformDateToSeconds(start) > seconds + mBackwardSeconds && deltaX > 0)) {
                        return true;
                    }
                    mMiddleTimeInSeconds -= deltaX;
                    // The centre is kept between -3600 and 90000 s, one hour either side of the
                    // reference day.
                    mMiddleTimeInSeconds = mMiddleTimeInSeconds > 25 * 60 * 60 ? 25 * 60 * 60 : mMiddleTimeInSeconds;
                    mMiddleTimeInSeconds = mMiddleTimeInSeconds < -3600 ? -3600 : mMiddleTimeInSeconds;
                } else {
                    // Either handle helper returns true when the drag cannot go on. In that case
                    // the event ends with no callback and no redraw.
                    if (scrollType == PULLP_ROD_LEFT ? pullRodLeft(deltaX, start) : pullRodRight(deltaX, end)) {
                        return true;
                    }
                }
                Calendar fromD = translateSecondsTimeToDate(mMiddleTimeInSeconds + mBackwardSeconds);
                Calendar toD = translateSecondsTimeToDate(mMiddleTimeInSeconds + mForwardSeconds);
                if (mListener != null) {
                    mListener.onSelectingTimeRange(fromD, toD);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 300 ms and less than 10 px from the press point is a tap. It
                // never reports a range change.
                if (System.currentTimeMillis() - downMillis < 300 && Math.abs(downX - event.getX()) < 10) {
                    // Converts the tap x into seconds. A tap inside the selection moves the play
                    // pointer there. A tap outside it does nothing.
                    seconds = mLeftTimeInSeconds + event.getX() / mSecondMargin;
                    if (seconds < mMiddleTimeInSeconds + mBackwardSeconds || seconds > mMiddleTimeInSeconds + mForwardSeconds) {
                        break;
                    }
                    //修改当前播放时间
                    mPlayTime = seconds;
                    if (mListener != null) {
                        mListener.onResetPlayTime(translateSecondsTimeToDate(seconds));
                    }
                    break;
                }
                if (mListener != null) {
                    Calendar from = translateSecondsTimeToDate(mMiddleTimeInSeconds + mBackwardSeconds);
                    Calendar to = translateSecondsTimeToDate(mMiddleTimeInSeconds + mForwardSeconds);
                    mListener.onTimeRangeSelected(from, to);
                }
                break;
            default:
                break;
        }
        calculateValues();
        invalidate();
        return true;
    }

    /**
     * Moves the right edge while the left edge stays put. The centre and the half-width both grow
     * by deltaX / mSecondMargin. For a range of 90 to 110 s, a 20 px drag at 10 px/s gives centre
     * 102 and half-width 12, so the range becomes 90 to 114 s.
     */
    private boolean pullRodRight(float deltaX, Calendar end) {
        boolean stop;
        float seconds = mForwardSeconds + deltaX / mSecondMargin;
        float newMiddleTimeInSeconds = mMiddleTimeInSeconds + deltaX / mSecondMargin;
        // When growing would pass the file end, the step is retried at half the distance until it
        // fits or deltaX falls to 2 px or less. At that point it returns true to stop.
        if ((transformDateToSeconds(end) < newMiddleTimeInSeconds + seconds && seconds > mForwardSeconds)) {
            stop = deltaX > 2 ? pullRodRight(deltaX / 2, end) : true;
        } else {
            // The half-width must stay between 3 and 15 s, so the range is 6 to 30 s. A step
            // outside this leaves everything unchanged but still returns false.
            if (seconds <= 15 && seconds >= 3) {
                mForwardSeconds = seconds;
                mBackwardSeconds = -mForwardSeconds;
                mMiddleTimeInSeconds = newMiddleTimeInSeconds;
            }
            stop = false;
        }
        return stop;
    }

    /**
     * Mirror of pullRodRight. The right edge stays fixed while the left edge moves by twice the
     * finger distance in seconds. Halved retries apply to leftward drags beyond the file start.
     */
    private boolean pullRodLeft(float deltaX, Calendar start) {
        boolean stop;
        float seconds = mBackwardSeconds + deltaX / mSecondMargin;
        float newMiddleTimeInSeconds = mMiddleTimeInSeconds + deltaX / mSecondMargin;
        if ((transformDateToSeconds(start) > newMiddleTimeInSeconds + seconds && seconds < mBackwardSeconds)) {
            stop = deltaX < -2 ? pullRodLeft(deltaX / 2, start) : true;
        } else {
            if (seconds >= -15 && seconds <= -3) {
                mBackwardSeconds = seconds;
                mForwardSeconds = -mBackwardSeconds;
                mMiddleTimeInSeconds = newMiddleTimeInSeconds;
            }
            stop = false;
        }
        return stop;
    }

    // 把时间刻度值转换成对应日期对象
    private Calendar translateSecondsTimeToDate(float scaleTime) {
        Calendar calendar;
        if (mDateToSet == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = (Calendar) mDateToSet.clone();
        }
        if (scaleTime < 0) {
            calendar.add(Calendar.DATE, -1);
            scaleTime += 24 * 60 * 60;
        } else if (scaleTime > 24 * 60 * 60) {
            calendar.add(Calendar.DATE, 1);
            scaleTime += -24 * 60 * 60;
        }
        // Splits the seconds into clock fields. 3723.5 gives 1 h, 2 min, 3 s and 500 ms.
        int hour = (int) ((scaleTime / 3600));
        int minute = (int) (scaleTime % 3600 / 60);
        int second = (int) (scaleTime % 60);
        int millisecond = (int) (scaleTime * 1000 % 1000);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar;
    }

    public void setColorCapture(TimeSeeker.ColorCapture capture) {
        mColorCapture = capture;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Converts dp to pixels, adding 0.5 for rounding. At density 2, 5 dp gives 10.5.
     */
    private float dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    /**
     * Callbacks in gesture order: begin on press, selecting on each move, selected on release
     * after a drag or when set in code, and reset play time on a tap inside the range.
     */
    public interface OnStatusChangeListener {
        void onBeginSelectTimeRange();

        void onResetPlayTime(Calendar calendar);

        void onSelectingTimeRange(Calendar start, Calendar end);

        void onTimeRangeSelected(Calendar start, Calendar end);
    }
}
