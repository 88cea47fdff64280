/*
 * Overlays a three-step playback tutorial. Each step dims the whole view except one horizontal
 * band, outlines that band and shows a rounded tip box with step text just above it. The band's
 * top and bottom y values come from the constructor arrays: filesSeeker[2..3] for step 0,
 * filesSeeker[0..1] for step 1 and videoSeeker[0..1] for step 2. filesSeeker therefore needs at
 * least four entries and videoSeeker two. Each tap advances mStep and redraws; the third tap
 * removes the view from its parent, which must be a FrameLayout.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class PlaybackGuideView extends View {

    private static final int TV_MARGIN_H = (int) Utility.getResDimention(R.dimen.dp_40);
    private static final int TV_MARGIN_V = (int)Utility.getResDimention(R.dimen.dp_22);

    /**
     * Height of the tip box, whose bottom sits TV_MARGIN_V above the highlighted band.
     */
    private static final int TV_HEIGHT = (int)Utility.getResDimention(R.dimen.dp_80);
    private static final int TV_RADIUS = (int)Utility.getResDimention(R.dimen.dp_5);

    private TextPaint textPaint;
    private Paint mPaint;
    private int mStep = 0;
    private Rect mTempRect;
    private RectF mTvRect;
    private int[] videoSeeker;
    private int[] filesSeeker;

    public PlaybackGuideView(Context context, int[] videoSeeker, int[] filesSeeker) {
        super(context);
        this.videoSeeker = videoSeeker;
        this.filesSeeker = filesSeeker;
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        resetPaint(mPaint);
        // Being clickable makes this overlay consume touches and routes each tap to performClick,
        // which drives the steps.
        setClickable(true);
        mTempRect = new Rect();
        mTvRect = new RectF();
        textPaint = new TextPaint();
    }

    private void removeFromDecor() {
        // The cast requires the overlay to have been added directly to a FrameLayout.
        FrameLayout decor = (FrameLayout)getParent();
        decor.removeView(this);
    }

    private void resetPaint(Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(Utility.getResDimention(R.dimen.dp_4));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Utility.getResDimention(R.dimen.dp_13));
    }

    @Override
    public boolean performClick() {
        // Steps 0 to 2 are drawn; reaching 3 removes the view instead of redrawing it.
        final int maxSteps = 3;
        mStep++;
        if (mStep == maxSteps) {
            removeFromDecor();
        } else {
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String showContent = "";

        switch (mStep) {
            case 0:
                mTempRect.set(0, filesSeeker[2], this.getMeasuredWidth(), filesSeeker[3]);
                showContent = Utility.getResString(R.string.remote_playback_wizard_seek) + " (1/3)";
                break;
            case 1:
                mTempRect.set(0, filesSeeker[0], this.getMeasuredWidth(), filesSeeker[1]);
                showContent = Utility.getResString(R.string.remote_playback_wizard_play_alarm_event) + " (2/3)";
                break;
            case 2:
                mTempRect.set(0, videoSeeker[0], this.getMeasuredWidth(), videoSeeker[1]);
                showContent = Utility.getResString(R.string.remote_playback_wizard_drag_to_fast_selection) + " (3/3)";
                break;
        }

        // The box spans the width minus TV_MARGIN_H on each side, and its bottom is 22dp and its
        // top 102dp above the band's top.
        mTvRect.set(TV_MARGIN_H, mTempRect.top - TV_HEIGHT - TV_MARGIN_V, this.getMeasuredWidth() - TV_MARGIN_H, mTempRect.top - TV_MARGIN_V);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x88000000);
        canvas.save();
        // DIFFERENCE clipping leaves the band undimmed while the translucent black fills
        // everything else.
        canvas.clipRect(mTempRect, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight(), mPaint);
        // Restoring drops the clip so the box, text and outline drawn next are not excluded from
        // the band.
        canvas.restore();

        mPaint.setColor(Utility.getIsNightMode() ? 0xff2a2a2b : Color.WHITE);
        canvas.drawRoundRect(mTvRect, TV_RADIUS, TV_RADIUS, mPaint);

        textPaint.setColor(Utility.getIsNightMode() ? 0xffe1e1e1 : 0xff333333);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(Utility.getResDimention(R.dimen.dp_12));
        // Text wraps at 80% of the box width and is centered within that width.
        StaticLayout layout = new StaticLayout(showContent, textPaint, (int)(mTvRect.width() * 0.8f), Layout.Alignment.ALIGN_CENTER, 1f, 0F, true);
        canvas.save();
        // The layout is drawn from the translated origin, 1.5 margins in from the left and 7dp
        // above the box's vertical center.
        canvas.translate(TV_MARGIN_H*1.5f, mTvRect.centerY() - Utility.getResDimention(R.dimen.dp_7));
        layout.draw(canvas);
        canvas.restore();

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Utility.getResColor(R.color.common_blue));
        // The 4dp stroke is centered on the rectangle's edges; insetting 2dp horizontally keeps
        // the left and right lines fully inside the view, since the band spans its full width.
        mTempRect.inset((int)Utility.getResDimention(R.dimen.dp_2), 0);
        canvas.drawRect(mTempRect, mPaint);

    }
}
