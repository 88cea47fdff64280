/*
 * Draws a square, round button that shows either a download bitmap or a percentage with a
 * clockwise ring. onMeasure fixes the side length, and onDraw builds every layer from it: first a
 * black disc, then either the text and arc or the bitmap. A single Paint is reset and reconfigured
 * for each layer. setProgress switches to progress style, and setStyle zeroes the percentage when
 * it leaves that style. A click passes the current style to the listener set through setListener.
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

public class TlVideoDownloadProgressButton extends View {
    public static final int STYLE_DOWNLOAD = 0;
    public static final int STYLE_PROGRESS = 1;

    /**
     * Source-retention int def lets lint check that only STYLE_DOWNLOAD or STYLE_PROGRESS is
     * passed to setStyle or returned from getStyle.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STYLE_DOWNLOAD, STYLE_PROGRESS})
    public @interface  ButtonStyle{}

    private static final float TEXT_SIZE_DRAW = 12f;
    private static final int COLOR_PROGRESS = Utility.getResColor(R.color.white);

    private Paint mPaint;
    private Path mPath;
    private RectF mRect;
    private RectF mRectImg;
    /**
     * Percentage drawn as text and arc; setProgress caps it at 100, while values below 0 are
     * stored as given.
     */
    private int mProgess = 0;
    private int mStyle;
    private Bitmap mBitmapDownload;
    private EventListener mListener;

    /**
     * Side of the square view, the smaller measured dimension; every drawing coordinate in onDraw
     * and drawProgress is derived from it.
     */
    private int mSideLength;

    public TlVideoDownloadProgressButton(Context context) {
        super(context);
        init(context);
    }

    public TlVideoDownloadProgressButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TlVideoDownloadProgressButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mPaint = new Paint();
        mPath = new Path();
        mRect = new RectF();
        mRectImg = new RectF();
        mBitmapDownload = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.rewind_play_full);
    }

    /**
     * Restores white, anti-aliased fill with centred 12dp text. It runs before each text or bitmap
     * layer because onDraw sets the paint to black for the disc and drawProgress leaves it in
     * stroke mode.
     */
    private void resetViewPaint() {
        if (mPaint != null) {
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(dip2px(TEXT_SIZE_DRAW));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measureHeight = getMeasuredHeight();
        int measureWidth = getMeasuredWidth();
        // Example: a measured size of 120 by 80 gives a side of 80, so the view becomes 80 by 80.
        mSideLength = measureHeight >= measureWidth? measureWidth : measureHeight;
        setMeasuredDimension(mSideLength, mSideLength);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.reset();
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // The disc is inset by dp_4 from the view edge; mSideLength/2 is integer division before
        // the inset is subtracted.
        canvas.drawCircle(
                mSideLength/2f, mSideLength/2f, mSideLength/2-Utility.getResDimention(R.dimen.dp_4), mPaint);

        if (mStyle == STYLE_PROGRESS) {
            resetViewPaint();
            // drawText positions by baseline, so the baseline is moved 6dp below the centre to
            // bring the digits near the middle.
            canvas.drawText(mProgess + "%", mSideLength/2f, mSideLength/2f+dip2px(6), mPaint);
            drawProgress(canvas);
        } else {
            resetViewPaint();
            float borderSize = Utility.getResDimention(R.dimen.dp_6);
            mRectImg.set(borderSize, borderSize, mSideLength - borderSize, mSideLength - borderSize);
            canvas.drawBitmap(mBitmapDownload, null, mRectImg, mPaint);
        }
    }

    private void drawProgress(Canvas canvas) {
        float borderSize = Utility.getResDimention(R.dimen.dp_6);
        mRect.set(borderSize, borderSize, mSideLength - borderSize, mSideLength - borderSize);
        mPath.reset();
        // The arc starts at the top (-90 degrees) and sweeps clockwise; in integer math, progress
        // 25 gives 360*25/100 = 90, a quarter ring.
        mPath.addArc(mRect, -90, 360 * mProgess / 100);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dip2px(3));
        mPaint.setColor(COLOR_PROGRESS);
        canvas.drawPath(mPath, mPaint);
    }

    private float dip2px(float dpValue){
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Scales by screen density and adds 0.5 for rounding; at density 2, 3dp gives 6.5.
        return dpValue * scale + 0.5f;
    }

    public void setStyle(@ButtonStyle int style) {
        if (mStyle != style) {
            mStyle = style;
            // Leaving progress style zeroes the percentage, so a later switch back through
            // setStyle shows 0%.
            if (mStyle != STYLE_PROGRESS) {
                mProgess = 0;
            }
            invalidate();
        }
    }

    public @ButtonStyle int getStyle() {
        return mStyle;
    }

    public void setProgress(int progress) {
        // A value of 150 becomes 100; calling this also forces progress style, even from download
        // style.
        mProgess = Math.min(progress, 100);
        mStyle = STYLE_PROGRESS;
        invalidate();
    }

    public int getProgress() {
        return mProgess;
    }

    public interface EventListener {
        void onClick (@ButtonStyle int style);
    }

    public void setListener(EventListener listener) {
        mListener = listener;
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The style is read when the click happens, so the listener sees whichever style
                // is currently drawn.
                mListener.onClick(mStyle);
            }
        });
    }
}
