/*
 * Draws a square, circular button in one of three styles: a download icon, a retry icon, or a
 * percentage with a blue arc that grows clockwise from the top. The side length is the smaller of
 * the measured width and height. onDraw first fills a shadowed disc using the shared Paint, then
 * resets that Paint to draw the content for the current style. setProgress switches to the
 * progress style, switching to any other style clears the stored percentage, and the click
 * listener reports the style that is current when the click happens.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ProgressButton extends View {

    public static final int STYLE_DOWNLOAD = 0;
    public static final int STYLE_PROGRESS = 1;
    public static final int STYLE_RETRY = 2;
    private EventListener mListener;

    /**
     * Source-only retention, so lint checks the allowed values but nothing checks the ints passed
     * at runtime.
     */
    @IntDef({STYLE_DOWNLOAD, STYLE_PROGRESS, STYLE_RETRY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonStyle {
    }

    public interface EventListener {
        void onClick(@ButtonStyle int style);
    }

    private static final float TEXT_SIZE_DRAW = 12;
    /**
     * Resolved once, when the class loads.
     */
    private static final int COLOR_PROGRESS = Utility.getResColor(R.color.common_blue);

    /**
     * Percentage; the arc math in drawProgress treats 100 as a full circle.
     */
    private int mProgess;

    private int mSideLength;

    /**
     * Shared by the shadow disc and the content drawing, and reset before each use.
     */
    private Paint mPaint; //反锯齿，防抖动
    private Path mPath;
    private RectF mRect;
    private RectF mRectImg;
    private Bitmap mBitmapDownload;
    private Bitmap mBitmapRetry;
    /**
     * Blur radius of the disc's shadow; the shadow is shifted down by half this value.
     */
    private float mShadowSize = dip2px(4);

    @ButtonStyle
    private int mStyle;

    public ProgressButton(Context context) {
        super(context);
        init(context);
    }

    public ProgressButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ctx) {
        // Software drawing is needed for the shadow layer set on the paint for the filled disc to
        // be applied.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mPaint = new Paint();
        mPath = new Path();
        mRect = new RectF();
        mRectImg = new RectF();
        mBitmapDownload = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.download_button);
        mBitmapRetry = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.download_retry);
    }

    private void resetViewPaint() {
        if (mPaint != null) {
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(Utility.getIsNightMode() ? Color.WHITE : Color.BLACK);
            mPaint.setTextSize(dip2px(TEXT_SIZE_DRAW));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        // For example, a measured 120 x 80 view becomes 80 x 80.
        mSideLength = measuredHeight < measuredWidth ? measuredHeight : measuredWidth;
        setMeasuredDimension(mSideLength, mSideLength);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint shadow = setShadowPaint(mPaint);
        // The radius is inset by 4.5 dp so the shadow stays inside the square.
        canvas.drawCircle(mSideLength / 2f, mSideLength / 2f, mSideLength / 2 - dip2px(4.5f), shadow);
        if (mStyle == STYLE_PROGRESS) {
            resetViewPaint();
            // The baseline is placed 6 dp below the centre, which roughly centres the digits
            // vertically.
            canvas.drawText(mProgess + "%", mSideLength / 2f, mSideLength / 2f + dip2px(6), mPaint);
            drawProgress(canvas);
        } else {
            resetViewPaint();
            // The icon fills the middle third; for a 90 px side the offset is 29.7, so the icon
            // spans 29.7 to 60.3 on each axis.
            final float offset = .33f * mSideLength;
            mRectImg.set(offset, offset, mSideLength - offset, mSideLength - offset);
            canvas.drawBitmap(mStyle == STYLE_DOWNLOAD ? mBitmapDownload : mBitmapRetry, null, mRectImg, mPaint);
        }
    }

    private void drawProgress(Canvas canvas) {
        // The arc rectangle is inset 6 dp and the stroke is 3 dp wide, so the stroke's outer edge
        // lies at 4.5 dp from the side, matching the disc's edge.
        float f = dip2px(6);
        mRect.set(f, f, mSideLength - f, mSideLength - f);
        mPath.reset();
        // Integer arithmetic: 45 gives 45 * 360 / 100 = 162 degrees, starting at -90, which is the
        // top, and sweeping clockwise.
        mPath.addArc(mRect, -90, (mProgess * 360 / 100));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dip2px(3));
        mPaint.setColor(COLOR_PROGRESS);
        canvas.drawPath(mPath, mPaint);
    }

    private Paint setShadowPaint(Paint paint) {
        if (paint == null)
            return null;
        paint.reset();
        paint.setColor(Utility.getIsNightMode() ? 0xFF2A2A2B : 0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setShadowLayer(mShadowSize, 0f, mShadowSize / 2, DownLoadPicker.getDarkerColor(DownLoadPicker.COLOR_CONTROL_EA));
        return paint;
    }

    private float dip2px(float dpValue) {
        final float scale = this.getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 px to the scaled value; for example, 4 dp at density 2.0 gives 8.5 px, since
        // the float is returned as is.
        return dpValue * scale + 0.5f;
    }

    public void setStyle(@ButtonStyle int style) {
        // Setting the same style again skips the redraw; any style other than progress resets the
        // percentage to 0.
        if (mStyle != style) {
            mStyle = style;
            if (mStyle != STYLE_PROGRESS) {
                mProgess = 0;
            }
            invalidate();
        }
    }

    @ButtonStyle
    public int getStyle() {
        return mStyle;
    }

    /**
     * Always switches to the progress style; the value is not range-checked.
     */
    public void setProgress(int progess) {
        mProgess = progess;
        mStyle = STYLE_PROGRESS;
        invalidate();
    }

    public void setListener(EventListener listener) {
        this.mListener = listener;
        // The handler reads mStyle at click time, so the listener receives the style shown at that
        // moment.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClick(mStyle);
            }
        });
    }
}
