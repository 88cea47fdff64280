/*
 * Animates a spinner by rotating one preloaded image and handing each rotated copy to the
 * inherited bitmap path. The source is decoded once per class, and its larger side sets the size
 * of a square canvas. Each instance's repeating animator converts its value to degrees and redraws
 * only after a jump of 15 degrees or more. Each new frame replaces the previous one, which is then
 * recycled. Visibility starts and cancels the animator, and input listeners are forced to null.
 */
package com.android.bc.bcsurface;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.animation.LinearInterpolator;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;

public class GLProgressMeta2 extends GLImageSurfaceMeta {
    private static final String TAG = "GLProgressMeta";
    private static Bitmap mProgressBitmap = null;
    /**
     * The larger of width and height, so the canvas is square. It stays 0 when no context was
     * available, which makes setDegrees do nothing.
     */
    private static int mProgressSize = 0;
    private ValueAnimator mAnimator = null;

    static {
        Context context = GlobalApplication.getInstance().getApplicationContext();
        if(null != context) {
            mProgressBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress);
            mProgressSize = Math.max(mProgressBitmap.getWidth(), mProgressBitmap.getHeight());
        }
    }

    /**
     * Separate from the parent's private mBitmap; holds the last rotated frame so it can be
     * recycled when replaced.
     */
    private Bitmap mBitmap = null;
    private Matrix mMatrix = new Matrix();
    private Canvas mCanvas = new Canvas();

    public GLProgressMeta2() {
        float start = (float)Math.random();
        mAnimator = ValueAnimator.ofFloat(start, 0.9999f + start);
        mAnimator.setDuration(1000l);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int mCurrentDegrees = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                // One full turn per second from a random start. Changes under 15 degrees are
                // ignored: with the last value at 0, a new 10 is skipped and 16 redraws. A wrap
                // from 350 to 5 differs by 345, so it redraws.
                int degrees = (int)(value * 360) % 360;
                if(Math.abs(degrees - mCurrentDegrees) < 15) {
                    return;
                }
                mCurrentDegrees = degrees;
                setDegrees(degrees);
            }
        });
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if(visible) {
            if(!mAnimator.isRunning()) {
                mAnimator.start();
            }
        }
        else {
            if(mAnimator.isRunning()) {
                mAnimator.cancel();
            }
        }
    }

    @Override
    public void setOnTapListener(IGLSurfaceMeta.IOnTapListener listener) {
        super.setOnTapListener(null);
    }
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(null);
    }
    @Override
    public void setOnPinchListener(IGLSurfaceMeta.IOnPinchListener onPinchListener) {
        super.setOnPinchListener(null);
    }
    @Override
    public void setOnScrollListener(IGLSurfaceMeta.IOnScrollListener listener) {
        super.setOnScrollListener(null);
    }


    /**
     * Draws into a new size-by-size bitmap on each call. It rotates about the centre by moving the
     * image to the origin, rotating, then moving it back; for size 64 that centre is (32, 32).
     */
    private void setDegrees(int degrees) {
        if(null == mProgressBitmap || mProgressSize <= 0) { return; }
        mMatrix.reset();
        int size = mProgressSize;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(bitmap);
        mMatrix.postTranslate(-size / 2, -size / 2);
        mMatrix.postRotate(degrees);
        mMatrix.postTranslate(size / 2, size / 2);
        mCanvas.drawBitmap(mProgressBitmap, mMatrix, null);
        setBitmap(bitmap);
        // The old frame is recycled only after the new one has been passed on, and never if it is
        // the shared source image.
        Bitmap bmCache = mBitmap;
        mBitmap = bitmap;

        if(null != bmCache) {
            if(bmCache.equals(mProgressBitmap)) {
                return;
            }

            if (!bmCache.isRecycled()) {
                bmCache.recycle();
            }
        }
    }
}
