/*
 * A vertical 24-hour bar on which the user drags to pick a contiguous run of hours, then marks
 * those hours with a schedule type or clears them. The caller supplies a 24-entry list of per-hour
 * values, and onDraw paints each hour by its value, outlines the selection, and draws ticks and
 * time labels. Touch builds mSelList, an ascending list of hour indexes, and reports it to the
 * listener. The enable and disable methods then write into the caller's list in place. The static
 * HOUR_ZONE_MARGIN_LEFT is shared by drawing, hit tests and getLineLocation, and each onDraw
 * recomputes it.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment;
import com.android.bc.util.Utility;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleDayLineEdit extends View {
    private static final String TAG = "ScheduleDayLine";

    private Paint mPaint;
    private Paint mDatePaint;
    /**每个小时色块上下留出的间距，单位是像素*/
    public static final int PADDING = 2;

    /**时间段的宽度与左边日期文字的间隔*/
    public static float HOUR_ZONE_MARGIN_LEFT = Utility.getResDimention(R.dimen.dp_120);

    /**一个小时的宽度*/
    public static final float ONE_HOUR_WIDTH = Utility.getResDimention(R.dimen.dp_100);

    public static final float mShadowSize = Utility.getResDimention(R.dimen.dp_3);
    public final static int SHADOW_COLOR = Utility.getResColor(R.color.shadow_color);

    public static final float RADIUS = Utility.dip2px(12);

    /**
     * Per-hour values indexed 0 to 23. Drawing and getOneHourHeight need exactly 24 entries.
     */
    private List<Integer> mHoursOfDayEnableList;
    private List<Integer> mSelList = new ArrayList<>();

    private OnSelHourChangeListener mOnSelHourChangeListener;
    /**
     * True from a press inside the bar until UP or CANCEL; only while it is true do moves extend
     * the selection.
     */
    private boolean mIsInChoosing;
    private float radius = Utility.getResDimention(R.dimen.dp_12);
    private float mBubbleWidth;
    private Path mPath;

    public ScheduleDayLineEdit(Context context) {
        super(context);
        initView();
    }

    public ScheduleDayLineEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScheduleDayLineEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        mPaint = new Paint();
        mDatePaint = new Paint();
        mPaint.setAntiAlias(true);
        mDatePaint.setAntiAlias(true);
    }


    Calendar calendar = Calendar.getInstance();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With anything other than 24 entries nothing is drawn, and getOneHourHeight returns 0 in
        // that case too.
        if (null == mHoursOfDayEnableList || 24 != mHoursOfDayEnableList.size()) {
            Log.e(TAG, "(onDraw) --- null == mHoursOfDayEnableList || 24 != mHoursOfDayEnableList.size()");

            return;
        }

        final int oneHourHeight = getOneHourHeight();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        float LEFT_MARGIN = Utility.getResDimention(R.dimen.dp_12);

        String ymd;
        DateFormat formatAM = DateFormat.getTimeInstance(DateFormat.SHORT);

        calendar.clear();
        calendar.set(2020, 4, 30, 0, 0);
        ymd = formatAM.format(calendar.getTime());
        // Measured at the labels' size (the paint is reset before they are drawn, so a first draw
        // would otherwise measure at the default size and put the hours over the labels).
        mDatePaint.setTextSize(Utility.sp2px(11));
        int mTextViewWidth = (int) mDatePaint.measureText(ymd);


        //进度时间段的宽度与左边的文字的间距 = leftpadding + 字体的长度 + 常量（30）的偏移量
        HOUR_ZONE_MARGIN_LEFT = LEFT_MARGIN + mTextViewWidth + Utility.getResDimention(R.dimen.dp_30);
        // The reset clears the stroke style and width left on this paint by the previous frame's
        // outline and ticks, so the hour blocks are filled. The margin set above is static, so
        // every instance uses the value from the latest draw.
        resetPaint(mPaint);
        //绘制每个小时的背景颜色
        for (int i = 0; i < mHoursOfDayEnableList.size(); i++) {
            float top = i * oneHourHeight;

            if (mHoursOfDayEnableList.get(i) == 0) {
                mPaint.setColor(BaseScheduleFragment.DISABLE_ZONE_COLOR);
            } else if (mHoursOfDayEnableList.get(i) == 3){
                mPaint.setColor(BaseScheduleFragment.TIMING_ZONE_COLOR);
            } else if (mHoursOfDayEnableList.get(i) == 5){
                mPaint.setColor(BaseScheduleFragment.ENABLE_COLOR);
            } else {
                mPaint.setColor(BaseScheduleFragment.ALARM_ZONE_COLOR);
            }

            // Each hour fills its own slice, shrunk by PADDING at top and bottom. With 30 px per
            // hour, hour 2 spans y 62 to 88, which leaves a 4 px gap between neighbors.
            canvas.drawRect(HOUR_ZONE_MARGIN_LEFT, top + PADDING,
                    HOUR_ZONE_MARGIN_LEFT + ONE_HOUR_WIDTH, top + oneHourHeight - PADDING,
                    mPaint);
        }

        //绘制用户拖动选中的部分
        if (null != mSelList && mSelList.size() > 0) {
            float strokeWidth = Utility.getResDimention(R.dimen.dp_2);
            // mSelList is ascending and has no gaps, so its first and last entries bound the
            // outline. The outline is inset by half the stroke so it stays inside the selected
            // hours: with 30 px hours and a 4 px stroke, hours 2 to 4 run from y 62 to 148.
            float selZonTop = mSelList.get(0) * oneHourHeight + strokeWidth / 2;
            float selZonBottom = (mSelList.get(mSelList.size() - 1) + 1) * oneHourHeight - strokeWidth / 2;

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(strokeWidth);
            mPaint.setColor(Utility.getResColor(R.color.common_blue));
            canvas.drawRect(HOUR_ZONE_MARGIN_LEFT, selZonTop, HOUR_ZONE_MARGIN_LEFT + ONE_HOUR_WIDTH, selZonBottom, mPaint);
        }

        //绘制时间刻度
        for (int i = 0; i < 25; i++) {
            //绘制小时刻度线
            boolean isLongScaleLine = i % 6 == 0 ? true : false;
            //刻度线的颜色
            int scaleLineColor = isLongScaleLine ?
                    (Utility.getIsNightMode() ? 0xffe1e1e1 : 0xff333333) : Utility.getResColor(R.color.black_level_5_e1e1e1);

            mPaint.setColor(scaleLineColor);

            //刻度线的终止x坐标
            float startX = HOUR_ZONE_MARGIN_LEFT - Utility.getResDimention(R.dimen.dp_7);
            //刻度线的起始x坐标
            startX -= isLongScaleLine ? Utility.getResDimention(R.dimen.dp_17) : Utility.getResDimention(R.dimen.dp_10);
            // The ticks sit on hour boundaries 0 to 24 inclusive, so the last one lies on the
            // bottom edge of hour 23. Every sixth tick is longer and uses the long-tick color.
            float y = i * oneHourHeight;

            //画笔的粗细
            float strokeWidth = isLongScaleLine ? Utility.getResDimention(R.dimen.dp_1) : 2.0f;
            mPaint.setStrokeWidth(strokeWidth);

            canvas.drawLine(startX, y, HOUR_ZONE_MARGIN_LEFT - Utility.getResDimention(R.dimen.dp_7), y, mPaint);
        }

        //时间刻度文字
        resetPaint(mDatePaint);
        float textSize = Utility.sp2px(11);
        mDatePaint.setColor(Utility.getIsNightMode() ? Color.WHITE : 0xff333333);
        mDatePaint.setTextSize(textSize);

        calendar.set(2020, 4, 30, 0, 0);
        ymd = formatAM.format(calendar.getTime());
        canvas.drawText(ymd, LEFT_MARGIN, textSize, mDatePaint);

        calendar.set(2020, 4, 30, 6, 0);
        ymd = formatAM.format(calendar.getTime());
        canvas.drawText(ymd, LEFT_MARGIN, oneHourHeight * 6 + textSize / 2, mDatePaint);

        calendar.set(2020, 4, 30, 12, 0);
        ymd = formatAM.format(calendar.getTime());
        canvas.drawText(ymd, LEFT_MARGIN, oneHourHeight * 12 + textSize / 2, mDatePaint);

        calendar.set(2020, 4, 30, 18, 0);
        ymd = formatAM.format(calendar.getTime());
        canvas.drawText(ymd, LEFT_MARGIN, oneHourHeight * 18 + textSize / 2, mDatePaint);

        // A lenient Calendar rolls hour 24 over to midnight of the next day, so the bottom label
        // shows midnight again, with its baseline on the bottom edge. The first label's baseline
        // sits one text size down so it stays inside the view, and the middle labels drop by half
        // a text size.
        calendar.set(2020, 4, 30, 24, 0);
        ymd = formatAM.format(calendar.getTime());
        canvas.drawText(ymd, LEFT_MARGIN, oneHourHeight * 24, mDatePaint);
    }

    /**
     * 获取图表中 代表小时的线 的位置。
     * @return 依次是线的坐标x、y、右下角坐标x、y
     */
    public int[] getLineLocation() {
        // Window coordinates of the bar: left, top inset by PADDING, right, and bottom at 24 hour
        // heights minus PADDING. The x values use the margin from the latest draw.
        int[] p = new int[2];
        getLocationInWindow(p);

        return new int[] {
                (int) (p[0] + HOUR_ZONE_MARGIN_LEFT),
                p[1] + PADDING,
                (int) (p[0] + HOUR_ZONE_MARGIN_LEFT + ONE_HOUR_WIDTH),
                p[1] + getOneHourHeight() * 24 - PADDING
        };
    }

    /**
     * Integer division, so leftover pixels go unused at the bottom: a 730 px view gives 30 px per
     * hour. It returns 0 before layout or when the list is missing or not 24 long.
     */
    public int getOneHourHeight() {
        int oneHourHeight = 0;
        if (null != mHoursOfDayEnableList && 24 == mHoursOfDayEnableList.size()) {
            oneHourHeight =  getMeasuredHeight() / mHoursOfDayEnableList.size();
        }

        return oneHourHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // A press outside the bar returns false, so no further events of that gesture
                // arrive. A press inside drops the old selection, starts at the pressed hour, and
                // stops a scrolling parent from taking the drag until UP or CANCEL.
                if (isInHourZone(event.getX(), event.getY())) {
                    mSelList.clear();
                    mIsInChoosing = true;
                    selectHour(event.getY());
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (mIsInChoosing) {
                    selectHour(event.getY());
                } else {

                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                mIsInChoosing = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return true;
    }

    private boolean isInHourZone(float x, float y) {

        // Only x is tested; selectHour turns y into an hour and ignores rows outside 0 to 23.
        return x > HOUR_ZONE_MARGIN_LEFT && x < HOUR_ZONE_MARGIN_LEFT + ONE_HOUR_WIDTH;
    }

    private void selectHour(float y) {
        // The cast truncates toward zero, so a y just above the top still gives hour 0. Hours
        // already selected are skipped, so dragging back inside the run never shrinks it.
        int index = (int) (y / getOneHourHeight());
        if (index >= 0 && index < 24 && !mSelList.contains(index)) {

            // Inserting before the first larger value keeps the list ascending; if no value is
            // larger, the add below appends it.
            for (int i = 0; i < mSelList.size(); i++) {

                if (mSelList.get(i) > index) {
                    mSelList.add(i, index);
                    break;
                }
            }

            if (!mSelList.contains(index)) {
                mSelList.add(index);
            }

            //如果用户滑的太快，可能会有选中的不连续。所以这里简单通过index的值可以来修正选中的。
            if (mSelList.size() > 1) {
                int maxIndex = mSelList.get(mSelList.size() - 1);
                int minIndex = mSelList.get(0);

                // A list with gaps is rebuilt as the full range: after [2, 3], a fast drag to 6
                // gives [2, 3, 6], which has size 3 instead of 5, so it becomes [2, 3, 4, 5, 6].
                if (mSelList.size() != (maxIndex - minIndex + 1)) {
                    mSelList.clear();

                    for (int i = minIndex; i <= maxIndex; i++) {
                        mSelList.add(i);
                    }
                }
            }

            invalidate();

            if (null != mOnSelHourChangeListener) {
                mOnSelHourChangeListener.onSelHourChange(mSelList, getSelCenter());
            }
        }
    }

    /**
     * Writes scheduleType into each selected hour of the caller's list and skips out-of-range
     * indexes. The selection is kept, and the hours list must already be set.
     */
    public void enableSelectedHours(int scheduleType) {
        for (int i = 0; i < mSelList.size(); i++) {
            Integer selIndex = mSelList.get(i);
            if (selIndex >= 0 && selIndex < mHoursOfDayEnableList.size()) {
                mHoursOfDayEnableList.set(mSelList.get(i), scheduleType);
            }
        }

        invalidate();
    }

    public void disableSelectedHours() {
        for (int i = 0; i < mSelList.size(); i++) {
            Integer selIndex = mSelList.get(i);
            if (selIndex >= 0 && selIndex < mHoursOfDayEnableList.size()) {
                mHoursOfDayEnableList.set(mSelList.get(i), 0);
            }
        }

        invalidate();
    }

    public void setOnSelHourChangeListener(OnSelHourChangeListener onSelHourChangeListener) {
        this.mOnSelHourChangeListener = onSelHourChangeListener;
    }

    public interface OnSelHourChangeListener {

        void onSelHourChange(List<Integer> selHourList, int selCenterYInLine);
    }

    private void resetPaint(Paint paint) {
        paint.reset();//重置
        paint.setAntiAlias(true);//设置画笔的锯齿效果
    }

    public static int getDarkerColor(int color) {
        float[] colorHSV = new float[3];
        Color.colorToHSV(color, colorHSV);
        colorHSV[1] += 0.1f;
        colorHSV[2] -= 0.1f;

        return Color.HSVToColor(colorHSV);
    }

    public List<Integer> getHoursOfDayEnableList() {
        return mHoursOfDayEnableList;
    }

    public void setHoursOfDayEnableList(List<Integer> hoursEnableList) {
        // The caller's list itself is stored, so edits made here and by the caller are seen by
        // both.
        this.mHoursOfDayEnableList = hoursEnableList;
    }

    public void setSelList(List<Integer> selList) {
        this.mSelList = selList;
    }

    /**
     * This is the midpoint between the tops of the first and last selected hours; with no
     * selection it is half the measured height. Hours 2 to 4 at 30 px give (60 + 120) / 2 = 90.
     */
    public int getSelCenter() {
        int selCenter = getMeasuredHeight() / 2;
        int oneHourHeight = getOneHourHeight();

        if (mSelList.size() > 0 && mSelList.size() <= 24) {
            int selZonTop = mSelList.get(0) * oneHourHeight;
            int selZonBottom = mSelList.get(mSelList.size() - 1) * oneHourHeight;

            selCenter = (selZonTop + selZonBottom) / 2;
        }

        return selCenter;
    }

    public List<Integer> getSelList() {
        return mSelList;
    }

    public float getBubbleRectWidth() {
        return mBubbleWidth;
    }
}
