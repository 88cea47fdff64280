/*
 * Draws a square record/play badge: a filled background circle, a status image chosen by night
 * mode and the finished flag, a progress arc that starts at twelve o'clock, and, while not
 * finished, the elapsed seconds with "s" and "TIME" labels. setTime and setRecordFinished update
 * the progress, text and flag, then call invalidate so onDraw repaints from that state. One Paint,
 * rect and path are shared by every drawing step, so each step resets or restyles the paint before
 * it uses it.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.text.DecimalFormat;

public class RecordStatusView extends View {

    /**
     * Progress arc color, resolved once when the class is loaded.
     */
    private static final int COLOR_PROGRESS = Utility.getResColor(R.color.gradient_start);

    private int mSideLength;
    private Paint mPaint;
    private RectF mRect;
    private Path mPath;

    private int mProgress = 60;
    private String mCurrentStr = "";

    /**
     * When true, onDraw uses the finished image and skips the time text.
     */
    private boolean isFinished;

    public RecordStatusView(Context context) {
        super(context);
        initView(context, null);
    }

    public RecordStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RecordStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        mPaint = new Paint();
        mRect = new RectF();
        mPath = new Path();
    }

    /**
     * Restores a baseline fill paint, needed because drawProgress leaves a stroke style, a 3dp
     * width and the progress color on the shared paint.
     */
    private void resetViewPaint() {
        if (null != mPaint) {
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStrokeWidth(dip2px(1));
            mPaint.setColor(Utility.getIsNightMode() ? (Color.BLACK) : Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSize = getMeasuredHeight();
        int widthSize = getMeasuredWidth();

        // Takes the smaller measured side so the circle fits, e.g. 300x200 becomes 200x200.
        heightSize = heightSize < widthSize ? heightSize : widthSize;
        mSideLength = heightSize;
        setMeasuredDimension(mSideLength, mSideLength);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        resetViewPaint();

        // background
        canvas.drawCircle(mSideLength / 2, mSideLength / 2, mSideLength / 2, mPaint);

        // status image
        mRect.set(dip2px(5), dip2px(5), mSideLength - dip2px(5), mSideLength - dip2px(5));

        // Decode size matches the 5dp-inset rect, so the loader can size the bitmap to the area it
        // is drawn into.
        ImageSize targetSize = new ImageSize((int) mRect.width(), (int) mRect.height());
        String uri = "";
        if (Utility.getIsNightMode()) {
            uri = isFinished ? "drawable://2130838613"
                    : "drawable://2130838607";
        } else {
            uri = isFinished ? "drawable://2130838612"
                    : "drawable://2130838606";
        }
        // Loads synchronously during drawing; when no bitmap is returned, the image step is
        // skipped.
        Bitmap statusBitmap = ImageLoader.getInstance().loadImageSync(uri, targetSize);
        if (statusBitmap != null) {
            canvas.drawBitmap(statusBitmap, null, mRect, mPaint);
        }

        // The arc is drawn after the image so it sits on top, and the text comes last.
        drawProgress(canvas);
        if (!isFinished) {
            drawText(canvas);
        }
    }

    private void drawProgress(Canvas canvas) {
        // progress bar
        float padding = dip2px(1.5f);
        // Insets by half of the 3dp stroke width so the stroke, centered on the path, stays inside
        // the view.
        mRect.set(padding, padding, mSideLength - padding, mSideLength - padding);
        mPath.reset();
        // Sweep in degrees, clockwise from the top, in integer math: progress 60 gives 216
        // degrees.
        mPath.addArc(mRect, -90, 360 * mProgress / 100);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dip2px(3));
        mPaint.setColor(COLOR_PROGRESS);
        canvas.drawPath(mPath, mPaint);

    }

    private void drawText(Canvas canvas) {
        // time text
        resetViewPaint();
        // Text color is the inverse of the background circle's color.
        mPaint.setColor(Utility.getIsNightMode() ? (Color.WHITE) : Color.BLACK);
        mPaint.setTextSize(dip2px(75));
        // The y value is the text baseline, so the number sits just above the center.
        canvas.drawText("" + mCurrentStr, mSideLength / 2, mSideLength / 2, mPaint);

        // Width is measured at the 75dp size before switching to 20dp, so "s" lands 12dp past half
        // the number's width from center.
        float textSPx = mPaint.measureText("" + mCurrentStr);
        mPaint.setTextSize(dip2px(20));
        canvas.drawText("s", mSideLength / 2 + textSPx / 2 + dip2px(12), mSideLength / 2, mPaint);

        // Drawn at the 20dp size, centered horizontally at a quarter of the height.
        canvas.drawText("TIME", mSideLength / 2, mSideLength / 4, mPaint);
    }

    private float dip2px(float dipValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Multiplies by screen density and adds 0.5 without truncating, e.g. density 2 and 5dp
        // give 10.5.
        return dipValue * scale + 0.5f;
    }

    public void setRecordFinished() {
        isFinished = true;
        // Forces a full circle for the finished state.
        mProgress = 100;
        invalidate();
    }

    /**
     * set record/play time
     * 
     * @param playTime
     *            play at present moment
     * @param totalTime
     */
    public void setTime(float playTime, final float totalTime) {
        isFinished = false;
        // Percent, truncated toward zero: 3.3 of 10 gives 33.
        mProgress = (int) (100 * playTime / totalTime);
        // Always two decimals, e.g. 3.3 formats as "3.30".
        DecimalFormat df = new DecimalFormat("0.00");
        mCurrentStr = df.format(playTime);
        invalidate();
    }

}
