/*
 * Draws a 24-hour ring in which each Section, holding HHMM start and end times and a value,
 * becomes a colored arc over a grey track, with leader-line labels and white boundary dots.
 * setSections sorts the sections by priority, and arrangeSections derives two shared lists from
 * them. One is dots, the sorted boundary times. The other is valueSections, the merged runs
 * between dots, each carrying the value of the highest-priority section covering it. onDraw paints
 * the track, the raw arcs, a label per valueSection and then the dots; it reads sections, so
 * setSections must run before the first draw.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieView extends View
{

    private RectF mTempRect;
    /**
     * Distance from the ring's center to the middle of its stroke; mTempRect is built 2 * radius
     * wide, so drawCircle with width / 2 lands exactly here.
     */
    private float radius;
    private float showRateSize;
    /**
     * Half the ring's stroke width, so the stroke fits the inset of mTempRect; boundary dots are
     * drawn at 1.2 times this size.
     */
    private int centerPointRadius;
    private int defaultValue;
    private boolean isAnimation;
    private Paint mPaint;
    private int offset = 0;
    private int sign = 0;
    private Rect textRect;
    private float mChangeAngle;
    /**
     * Leader-line offsets: yOffset is the diagonal step of the line, and xOffset is the horizontal
     * distance to the label anchor; both also size the label margin around the ring.
     */
    private int xOffset;
    private int yOffset;
    private Context mContext;
    private int paintPosition;
    /**
     * Caller's list sorted by ascending priority; it stays null until setSections is called.
     */
    private List<Section> sections;

    public PieView(Context context)
    {
        this(context, null);
    }

    public PieView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PieView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // init must run first because initData measures text with the mPaint text size that init
        // sets.
        init();
        initData();
    }

    /**
     * Measures a sample label once, and that label width and height is reserved on each side of
     * the ring by onMeasure, onDraw and dealRateText.
     */
    private void initData()
    {
        textRect = new Rect();
        String demo = "high(46)";
        mPaint.getTextBounds(demo, 0, demo.length(), textRect);
    }

    private void init()
    {
        mTempRect = new RectF();
        radius = Utility.getResDimention(R.dimen.dp_93);
        centerPointRadius = (int) Utility.getResDimention(R.dimen.dp_5);
        xOffset = (int) Utility.getResDimention(R.dimen.dp_20);
        yOffset = (int) Utility.getResDimention(R.dimen.dp_15);
        showRateSize = Utility.getResDimention(R.dimen.dp_10);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.RED);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(showRateSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // For wrap_content the size is the diameter plus the full stroke plus padding plus one
        // label margin (xOffset + yOffset + text size) on each side; EXACTLY and UNSPECIFIED keep
        // the spec size.
        if (heightMode == MeasureSpec.AT_MOST)
        {
            heightSpecSize = (int) (radius * 2) + centerPointRadius * 2 + getPaddingLeft() + getPaddingRight() + (xOffset + yOffset + textRect.height()) * 2;
        }

        if (widthMode == MeasureSpec.AT_MOST)
        {
            widthSpecSize = (int) (radius * 2) + centerPointRadius * 2 + getPaddingLeft() + getPaddingRight() + (xOffset + yOffset + textRect.width()) * 2;
        }

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Bounding box of the ring, shifted right and down by the label margin plus half the
        // stroke so labels fit on every side.
        mTempRect.set(centerPointRadius + (xOffset + yOffset + textRect.width()),
                centerPointRadius + (xOffset + yOffset + textRect.height()),
                radius * 2 + centerPointRadius + (xOffset + yOffset + textRect.width()),
                radius * 2 + centerPointRadius + (xOffset + yOffset + textRect.height()));
        mPaint.setStyle(Paint.Style.STROKE);
        // The full grey track is drawn first, so the colored arcs painted next cover it wherever a
        // section exists.
        mPaint.setColor(Utility.getIsNightMode() ? 0xff777777 : 0xffe1e1e1);
        mPaint.setStrokeWidth(centerPointRadius * 2);
        canvas.drawCircle(mTempRect.centerX(), mTempRect.centerY(), mTempRect.width() / 2, mPaint);
        // Arcs are painted in ascending priority order, so a higher-priority section overpaints
        // any lower one it overlaps.
        for (int i = 0; i < sections.size(); i++)
        {
            Section section = sections.get(i);
            // Equal start and end would give a zero sweep, so such sections are skipped here and
            // in arrangeSections.
            if (section.start != section.end)
            {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(getColorByValue(section.value));
                mPaint.setStrokeWidth(centerPointRadius * 2);
                float mStartAngle = getAngleByTime(section.start);
                float sweepAngle = 0;
                // A section that wraps past midnight, e.g. 2200 to 0200, gets 360 - 330 + 30 = 60
                // degrees.
                if (section.start < section.end)
                {
                    sweepAngle = getAngleByTime(section.end) - mStartAngle;
                } else
                {
                    sweepAngle = 360 - mStartAngle + getAngleByTime(section.end);
                }

                // Canvas angle 0 points to 3 o'clock, so subtracting 90 puts 0000 at the top of
                // the dial.
                canvas.drawArc(mTempRect, mStartAngle - 90, sweepAngle, false, mPaint);

            }
        }

        mPaint.setStrokeWidth(Utility.dip2px(0.8f));
        // One label per merged valueSection, so adjacent runs of equal value share a single label.
        for (int i = 0; i < valueSections.size(); i++)
        {
            Section section = valueSections.get(i);
            float mStartAngle = getAngleByTime(section.start);
            float sweepAngle = (section.start < section.end) ? getAngleByTime(section.end) - mStartAngle : 360 - mStartAngle + getAngleByTime(section.end);
            // Passing half the sweep makes dealPoint return the arc's midpoint, where the leader
            // line starts.
            Point point = dealPoint(mTempRect, mStartAngle - 90, sweepAngle / 2);
            dealRateText(canvas, point, i, section.value);
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xffffffff);
        // White dots mark every remaining boundary time and are drawn last so they sit on top of
        // the arcs.
        for (int i = 0; i < dots.size(); i++)
        {
            Point point = dealPoint1(mTempRect, getAngleByTime(dots.get(i)) - 90);
            canvas.drawCircle(point.x, point.y, centerPointRadius * 1.2f, mPaint);
        }

    }

    /**
     * Returns the point on the ring at the given canvas angle: distance 0 along the arc is its
     * start, and the 30-degree sweep only gives the path a length to measure.
     */
    private Point dealPoint1(RectF rectF, float angle)
        {
            mTempPath.reset();
            mTempPath.addArc(rectF, angle, 30);
            PathMeasure pathMeasure = new PathMeasure(mTempPath, false);
            float[] mCurrentPosition = new float[2];
            pathMeasure.getPosTan(0, mCurrentPosition, null);
            float mCurrentX = mCurrentPosition[0];
            float mCurrentY = mCurrentPosition[1];
            return new Point(Math.round(mCurrentX), Math.round(mCurrentY));

        }

    // Converts an HHMM time value to an angle on a 24-hour dial.
    private float getAngleByTime(float time)
    {
        // For example, 1830 gives h = 18 and 30 / 60 = 0.5, so (18.5 / 24) * 360 = 277.5 degrees.
        int h = (int) (time / 100);
        return  ((float)h + (time % 100) / 60)  / 24  * 360;
    }

    private int getColorByValue(int value)
    {
        // Sensitivity is 51 - value: above 34 (value below 17) is high, below 17 (value above 34)
        // is low, otherwise mid; e.g. value 10 gives 41, which is high.
        int sensitity = 51 - value;

        return sensitity > (51 - 17) ? Utility.getResColor(R.color.sensitivity_high) : sensitity < (51-34) ? Utility.getResColor(R.color.sensitivity_low): Utility.getResColor(R.color.sensitivity_mid);
    }


    /**
     * Draws one leader line from the arc midpoint lineV and its label. asPoint holds the line
     * start (0-1), the elbow (2-5) and the text anchor (6-7), and the quadrant of lineV picks the
     * direction.
     */
    private void dealRateText(Canvas canvas, Point lineV, int index, int value)
    {
        float[] asPoint = new float[8];
        asPoint[0] = lineV.x;
        asPoint[1] = lineV.y;
        // The right side of this test is mTempRect.centerX(), so points on the right half get
        // left-aligned text pointing outward, and the vertical test below uses centerY() the same
        // way.
        if (lineV.x >= radius + centerPointRadius + (xOffset + yOffset + textRect.width()))
        {
            mPaint.setTextAlign(Paint.Align.LEFT);
            asPoint[6] = lineV.x + xOffset;
            if (lineV.y <= radius + centerPointRadius + (xOffset + yOffset + textRect.height()))
            {
                asPoint[2] = lineV.x + yOffset;
                asPoint[3] = lineV.y - yOffset;
                asPoint[4] = lineV.x + yOffset;
                asPoint[5] = lineV.y - yOffset;
                asPoint[7] = lineV.y - yOffset;
            } else
            {
                asPoint[2] = lineV.x + yOffset;
                asPoint[3] = lineV.y + yOffset;
                asPoint[4] = lineV.x + yOffset;
                asPoint[5] = lineV.y + yOffset;
                asPoint[7] = lineV.y + yOffset;
            }
        }
        else
        {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            asPoint[6] = lineV.x - xOffset;
            if (lineV.y <= radius + centerPointRadius + (xOffset + yOffset + textRect.height()))
            {
                asPoint[2] = lineV.x - yOffset;
                asPoint[3] = lineV.y - yOffset;
                asPoint[4] = lineV.x - yOffset;
                asPoint[5] = lineV.y - yOffset;
                asPoint[7] = lineV.y - yOffset;

            } else
            {
                asPoint[2] = lineV.x - yOffset;
                asPoint[3] = lineV.y + yOffset;
                asPoint[4] = lineV.x - yOffset;
                asPoint[5] = lineV.y + yOffset;
                asPoint[7] = lineV.y + yOffset;
            }
        }

        // Only the first four coordinates are copied, so drawLines draws the single segment from
        // lineV to the elbow.
        float[] drawValue = new float[4];
        System.arraycopy(asPoint, 0, drawValue, 0, 4);
        mPaint.setColor(getColorByValue(value));
        canvas.drawLines(drawValue, mPaint);

        mPaint.setColor(Utility.getIsNightMode() ? 0xff999999: 0xff777777);
        mPaint.setStyle(Paint.Style.FILL);
        // The baseline is shifted down by half the measured text height so the text sits roughly
        // centered on the elbow's height.
        canvas.drawText(getValueText(index), asPoint[6], asPoint[7] + (textRect.height())/2, mPaint);

    }

    /**
     * Uses the same thresholds as getColorByValue, so the label's level word always matches the
     * arc color for that run.
     */
    private String getValueText(int index)
    {

        int sensitivity = 51 - valueSections.get(index).value;
         String prefix = sensitivity > (51 - 17) ? Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_customize_high_value)
          : sensitivity < (51 - 34) ? Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_customize_low_value)
        : Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_customize_mid_value);
         // The chosen resource string is a format pattern that receives the sensitivity number as
         // text.
         return String.format(prefix, sensitivity+"");
    }

    /**
     * Scratch path shared by dealPoint and dealPoint1; each resets it before use, so the calls
     * must not interleave.
     */
    Path mTempPath = new Path();

    /**
     * Builds the arc from angle over sweep, measures its full length and returns the rounded
     * position at its far end, the point sweep degrees along the ring.
     */
    private Point dealPoint(RectF rectF, float angle, float sweep)
    {

        mTempPath.reset();
        mTempPath.addArc(rectF, angle, sweep);
        PathMeasure pathMeasure = new PathMeasure(mTempPath, false);
        float[] mCurrentPosition = new float[2];
        pathMeasure.getPosTan(pathMeasure.getLength(), mCurrentPosition, null);
        float mCurrentX = mCurrentPosition[0];
        float mCurrentY = mCurrentPosition[1];

        return new Point(Math.round(mCurrentX), Math.round(mCurrentY));
    }

    public void updateDate(List<Float> lists, boolean b)
    {

    }

    /**
     * Boundary times in HHMM form, rebuilt by arrangeSections and drawn as dots.
     */
    ArrayList<Integer> dots = new ArrayList<>();
    /**
     * Non-overlapping runs from one dot to the next, each carrying the winning value; these drive
     * the labels and getIsFullCovered.
     */
    ArrayList<Section> valueSections = new ArrayList<>();

    /**
     * This sorts the caller's list in place and rebuilds dots and valueSections.
     */
    public void setSections(List<Section> sections, int defaultValue )
    {
        this.sections = arrangeSections(sections);
        this.defaultValue = defaultValue;

    }

    /**
     * Example: A = 0800 to 1800 (value 10, priority 0) and B = 1200 to 1400 (value 40, priority 1)
     * give dots 800, 1200, 1400, 1800. The runs are 800 to 1200 with value 10, 1200 to 1400 with
     * value 40 and 1400 to 1800 with value 10. Dot 1800 gets no run because no section covers it.
     */
    private List<Section> arrangeSections(List<Section> sections)
    {

        dots.clear();
        valueSections.clear();
        // Sorts ascending by priority, so later entries win both when drawing and in the value
        // lookup below.
        Collections.sort(sections);
        int i, j;
        for (i = 0; i < sections.size(); i++)
        {
            boolean isContient = false;
            int start = sections.get(i).start;
            int end = sections.get(i).end;
            if (start == end)
            {
                continue;
            }
            // Existing dots that fall inside the new section, or one minute before its start, are
            // removed because the new section hides them; j-- compensates for the removal.
            for (j = 0; j < dots.size(); j++)
            {
                Integer dot = dots.get(j);
                // A wrapping section covers from start to midnight or from midnight to end, hence
                // the OR here versus the AND below.
                if (start > end)
                {
                    if (start <= dot + getAddNumber(dot) || dot <= end)
                    {
                        dots.remove(dot);
                        j--;
                    }
                    // A dot one minute after this end means the two ranges meet, so the end is not
                    // added as a separate boundary.
                    if (dot == end + getAddNumber(end))
                    {
                        isContient = true;
                    }
                } else
                {
                    if (start <= dot + getAddNumber(dot) && dot <= end)
                    {
                        dots.remove(dot);
                        j--;
                    }
                    if (dot == end + getAddNumber(end))
                    {
                        isContient = true;
                    }
                }
            }
            dots.add(start);
            if (!isContient)
            {
                dots.add(end);
            }
        }

        // 2359 and 0 are treated as the same point on the dial, so only 0 is kept.
        if (dots.contains(2359) && dots.contains(0))
        {
            dots.remove((Integer) 2359);
        }
        Collections.sort(dots);
        for (i = 0; i != dots.size(); i++)
        {
            int k, m = -1;
            float dot = dots.get(i);
            // Scanning from the last section finds the highest-priority one that covers the dot;
            // the start is inclusive and the end exclusive.
            for (k = sections.size() - 1; k >= 0; k--)
            {
                Section section = sections.get(k);
                if (section.start <= section.end)
                {
                    if (section.start <= dot && dot < section.end)
                    {
                        m = section.value;
                    }
                } else
                {
                    if (dot >= section.start || dot < section.end)
                    {
                        m = section.value;
                    }
                }
                if (m != -1)
                {
                    break;
                }
            }
            // A dot that no section covers starts a gap, so no run is created for it.
            if (m == -1)
            {
                continue;
            }
            // Each run ends at the next dot, and the last run wraps around to the first dot.
            valueSections.add(new Section(dots.get(i), dots.get(i == dots.size() - 1 ? 0
                    : i + 1), m, 0));
        }

        // Adjacent runs with equal value and touching times are merged, and the dot between them
        // is removed; i-- revisits the next run after the removal.
        if (valueSections.size() != 0)
        {
            Section dest = valueSections.get(0);
            for (i = 1; i < valueSections.size(); i++)
            {
                Section section = valueSections.get(i);
                if (section.value == dest.value && (section.start == (dest.end)))
                {
                    valueSections.remove(section);
                    dest.end = section.end;
                    i--;
                    dots.remove((Integer) (section.start));
                } else
                {
                    dest = section;
                }
            }
            // The first and last runs meet at midnight; when their values match they are folded
            // into the last run and the dot between them is dropped.
            Section max = valueSections.get(valueSections.size() - 1);
            Section min = valueSections.get(0);
            if (min.start == max.end && min.value == max.value)
            {
                valueSections.remove(min);
                max.end = min.end;
                dots.remove((Integer) (min.start));
            }
        }
        return sections;
    }

    // Step to the next minute in HHMM form; minute 59 rolls over to the next hour.
    private int getAddNumber(int a)
    {
        // For example, 1259 + 41 = 1300, while 1230 + 1 = 1231.
        int addNumber = (a % 100) == 59 ? 100 - 59 : 1;
        return addNumber;
    }

    /**
     * True only when there are at least two runs, each run starts where the previous one ends, and
     * the last ends at the first one's start, so the ring closes. A single run yields false.
     */
    public boolean getIsFullCovered()
    {
        float start = 0, end = 0;
        if (valueSections.size() >= 2)
        {
            start = valueSections.get(0).start;
            end = valueSections.get(0).end;
            for (int i = 1; i < valueSections.size(); i++)
            {
                float startTemp = valueSections.get(i).start;
                if (startTemp != end)
                {
                    return false;
                }
                end = valueSections.get(i).end;
            }
            return (end == start);
        } else
        {
            return false;
        }
    }

    /**
     * One time range on the dial: start and end are HHMM ints, value picks the color and label,
     * and priority orders overlapping sections.
     */
    public static class Section implements Comparable<Section>
    {

        public int start, end, value, priority;

        public Section(int start, int end, int value, int priority)
        {
            this.start = start;
            this.end = end;
            this.value = value;
            this.priority = priority;
        }

        @Override
        public int compareTo(@NonNull Section o)
        {
            // Orders by ascending priority through plain subtraction, so equal priorities compare
            // as 0.
            return priority - o.priority;
        }
    }


}
