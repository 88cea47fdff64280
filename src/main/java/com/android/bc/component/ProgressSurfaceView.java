/*
 * When the surface is created, starts a thread that redraws a 270 degree arc, then sleeps 30 ms
 * and turns the start angle 12 degrees, a full turn every 30 frames. When the surface is
 * destroyed, surfaceDestroyed clears the flag, interrupts the thread and waits for it to end
 * before returning. The view is drawn on top with a translucent format, and each frame clears to
 * transparent, so only the arc covers what lies under it.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The turning arc of a progress bar, drawn on its own surface so that it keeps turning while the
 * UI thread is busy. It draws while its surface exists.
 */
public class ProgressSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final long FRAME_MS = 30;
    private static final int STEP_DEGREES = 12;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Volatile so the draw thread sees the false written from the UI thread in surfaceDestroyed.
     */
    private volatile boolean mIsDrawing;
    private Thread mDrawThread;

    public ProgressSurfaceView(Context context) {
        super(context);
        init();
    }

    public ProgressSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mIsDrawing = true;
        mDrawThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int startAngle = 0;
                while (mIsDrawing) {
                    drawFrame(startAngle);
                    // Wraps at 360, so the angle stays in 0..348.
                    startAngle = (startAngle + STEP_DEGREES) % 360;
                    try {
                        Thread.sleep(FRAME_MS);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread at once rather than after the rest of the
                        // sleep.
                        return;
                    }
                }
            }
        });
        mDrawThread.start();
    }

    private void drawFrame(int startAngle) {
        SurfaceHolder holder = getHolder();
        // lockCanvas gives null when the surface can't be drawn; that frame is skipped and the
        // loop goes on.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            // Clears the last frame's arc, which the new frame would otherwise be drawn over.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // The stroke is a tenth of the smaller side, and the oval is inset by it so the arc
            // stays in the view. Example: 100 x 100 gives a 10 px stroke on an oval from 10 to 90.
            float stroke = Math.min(getWidth(), getHeight()) / 10f;
            mPaint.setStrokeWidth(stroke);
            RectF oval = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
            canvas.drawArc(oval, startAngle, 270, false, mPaint);
        } finally {
            // In finally so the canvas is unlocked and posted even if drawing throws.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mIsDrawing = false;
        if (mDrawThread != null) {
            mDrawThread.interrupt();
            try {
                mDrawThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            mDrawThread = null;
        }
    }
}
