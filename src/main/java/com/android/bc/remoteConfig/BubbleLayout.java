/*
 * Draws a filled speech-bubble background behind a LinearLayout's children. The bubble is a
 * rounded rectangle inset by PADDING on every side, plus a small triangular leg. The leg is built
 * once as a prototype path whose tip points toward negative x. onDraw then rotates and translates
 * a copy of it to the chosen edge and offset through renderBubbleLegMatrix, so setters only store
 * values and the next draw uses them. PADDING and CORNER_RADIUS are static and shared by every
 * instance, and setPadding rebuilds only this instance's leg from the new shared value.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BubbleLayout extends LinearLayout {

    //控制Layout距离Canvas的边距
    public static int PADDING = 20;

    //控制layout得圆角
    public static float CORNER_RADIUS = 40;

    private int bgColor = Color.argb(255, 51, 51, 51);

    private Paint mFillPaint = null;

    private RectF mLayoutRectF;

    //控制气泡尖嘴的方向
    public enum BubbleLegOrientation {
        TOP, LEFT, RIGHT, BOTTOM, NONE
    }

    private Path mPath = new Path();

    private Path mBubbleLegPrototype = new Path();

    private float mRadius = CORNER_RADIUS;

    //控制对话框气泡尖嘴的位置，在Top或者Bottom的时候代表距离布局原点的水平偏移
    private float mBubbleLegOffset = 100;

    //气泡的方向，默认下方向上
    private BubbleLegOrientation mBubbleOrientation = BubbleLegOrientation.TOP;

    public BubbleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BubbleLayout(Context context) {
        this(context, null);
        init();
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }


    /**
     * 进行画笔和画框初始化
     */
    private void init() {
        mFillPaint = new Paint(Paint.DITHER_FLAG);
        mFillPaint.setColor(bgColor);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setAntiAlias(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, mFillPaint);
        }

        mLayoutRectF = new RectF();

        renderBubbleLegPrototype();
    }

    /**
     * 画聊天框尖嘴
     */
    private void renderBubbleLegPrototype() {
        // Tip at (5, 0), base at x = PADDING * 1.2 spanning y = ±PADDING / 1.2; with PADDING 20
        // the base runs along x = 24 from y -16.7 to 16.7, which lies 4 px inside the rectangle
        // edge at 20, so the two shapes fill as one.
        mBubbleLegPrototype.moveTo(5, 0);
        mBubbleLegPrototype.lineTo(PADDING * 1.2f, -PADDING / 1.2f);
        mBubbleLegPrototype.lineTo(PADDING * 1.2f, PADDING / 1.2f);
        mBubbleLegPrototype.close();
    }

    /**
     * 这个方法用来设置聊天框尖嘴的位置以及方向
     */
    public void setBubbleParams(BubbleLegOrientation bubbleOrientation, float bubbleOffset) {
        // Only stores the values; unlike setTriangleOffset it does not invalidate, so the leg
        // moves at the next draw.
        mBubbleLegOffset = bubbleOffset;
        mBubbleOrientation = bubbleOrientation;
    }


    // 设置不同的变换矩阵
    private Matrix renderBubbleLegMatrix(float width, float height) {
        // Rotation is about the origin and happens before the translation, so the tip ends just
        // inside the chosen edge; e.g. TOP rotates 90 degrees, mapping the tip (5, 0) to (0, 5)
        // and the base to y = 24, then shifts x by the offset. NONE matches no case, so the leg
        // stays unrotated and is moved to (offset, offset).
        float dstX = mBubbleLegOffset, dstY = mBubbleLegOffset;
        Matrix matrix = new Matrix();
        switch (mBubbleOrientation) {
            case TOP:
                dstX = mBubbleLegOffset;
                dstY = 0;
                matrix.postRotate(90);
                break;
            case BOTTOM:
                dstX = mBubbleLegOffset;
                dstY = height;
                matrix.postRotate(270);
                break;
            case LEFT:
                dstX = 0;
                dstY = height / 2;
                matrix.postRotate(0);
                break;
            case RIGHT:
                dstX = width;
                dstY = height / 2;
                matrix.postRotate(180);
                break;
        }
        matrix.postTranslate(dstX, dstY);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();

        // rewind clears the previous frame's shapes but keeps the path's storage, since both
        // shapes are added fresh on every draw.
        mPath.rewind();
        mLayoutRectF.set(PADDING, PADDING, width - PADDING, height - PADDING);
        mPath.addRoundRect(mLayoutRectF, mRadius, mRadius, Path.Direction.CW);
        mPath.addPath(mBubbleLegPrototype, renderBubbleLegMatrix(width, height));
        canvas.drawPath(mPath, mFillPaint);
    }

    /**
     * Moves the leg along its edge, in pixels from the layout origin, and redraws.
     */
    public void setTriangleOffset(int offset) {
        mBubbleLegOffset = offset;
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setPadding(int padding){
        PADDING = padding;
        // The leg's size is derived from PADDING, so it is cleared and rebuilt here; this does not
        // invalidate either.
        mBubbleLegPrototype.rewind();
        renderBubbleLegPrototype();
    }
    public void setIsNeedShadow(boolean isNeedShadow) {
        if (isNeedShadow) {
            // Adds a blur of radius 5, shifted 2 px right and down, to the fill paint; the PADDING
            // inset leaves room for it inside the view bounds.
            mFillPaint.setShadowLayer(5.0f, 2.0f, 2.0f, Utility.getResColor(R.color.dark_gray_transplate));
        } else {
            mFillPaint.clearShadowLayer();
        }
    }

    public Paint getFillPaint() {
        return mFillPaint;
    }

    public void setBgColor(int color){
        mFillPaint.setColor(color);

    }
}
