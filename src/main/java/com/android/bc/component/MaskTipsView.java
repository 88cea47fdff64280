/*
 * Draws a dimmed overlay over the whole view except one rectangle, leaving a hole through which
 * whatever lies beneath stays visible. The rectangle's left, top, right and bottom are read from
 * the array passed in on every draw, so a caller that changes the array must invalidate the view
 * to move the hole.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class MaskTipsView extends View {

    //当前主界面View的位置 【0】左边；【1】top；【2】right,; 【3】bottom
    private int[] mTempRectLocation;
    private Paint mBackgroundPaint;
    private Rect mTempRect;

    public MaskTipsView(Context context, int[] tempRectLocation) {
        super(context);

        mTempRectLocation = tempRectLocation;
        init();
    }

    private void init() {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(Utility.getResColor(R.color.dialog_back_color));
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setDither(true);
        mTempRect = new Rect();
        // Clickable, so touches anywhere on the view, the hole included, are consumed rather than
        // reaching views beneath.
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mTempRect.set(mTempRectLocation[0], mTempRectLocation[1], mTempRectLocation[2], mTempRectLocation[3]);
        canvas.save();
        // DIFFERENCE removes the rectangle from the clip, so the full-size fill below paints
        // everything but the hole; save and restore keep that clip from affecting later drawing.
        canvas.clipRect(mTempRect, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mBackgroundPaint);
        canvas.restore();
    }

}
