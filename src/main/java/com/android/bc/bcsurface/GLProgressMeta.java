/*
 * Animates a loading spinner by cycling twelve preloaded frames through the inherited bitmap path.
 * The frames are decoded once for the class. Each instance owns a repeating animator whose updates
 * pick a frame and pass it to setBitmap only when it changes. The animator runs while the surface
 * is visible and is cancelled when it is hidden, and all input listeners are forced to null.
 */
package com.android.bc.bcsurface;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.LinearInterpolator;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;

public class GLProgressMeta extends GLImageSurfaceMeta {
    private static final String TAG = "GLProgressMeta";
    /**
     * Shared by all instances; entries stay null if no application context is available when the
     * class loads.
     */
    private static Bitmap[] mBitmaps = new Bitmap[12];
    ValueAnimator mAnimator = null;
    static {
        Context context = GlobalApplication.getInstance().getApplicationContext();
        if(null != context) {
            mBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_1);
            mBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_2);
            mBitmaps[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_3);
            mBitmaps[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_4);
            mBitmaps[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_5);
            mBitmaps[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_6);
            mBitmaps[6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_7);
            mBitmaps[7] = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_8);
            mBitmaps[8] = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_9);
            mBitmaps[9] = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_10);
            mBitmaps[10] = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_11);
            mBitmaps[11] = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_12);
        }
    }

    public GLProgressMeta() {
        // The random start phase makes separate spinners begin on different frames. The range
        // spans just under one unit, giving one full cycle every 600 ms.
        float start = (float)Math.random();
        mAnimator = ValueAnimator.ofFloat(start, 0.9999f + start);
        mAnimator.setDuration(600l);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            Bitmap mCurrentDrawable = null;

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                // Scales by twelve and wraps. Example: with start 0.5, value 0.5 gives frame 6 and
                // value 1.2 gives 14 % 12 = 2. Each frame shows for about 50 ms.
                int index = (int)(value * 12) % 12;
                Bitmap bitmap = mBitmaps[index];
                // Skipping unchanged frames avoids flagging a texture rebuild on every animator
                // tick.
                if(bitmap != mCurrentDrawable) {
                    mCurrentDrawable = bitmap;
                    setBitmap(mCurrentDrawable);
                }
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
}
