/*
 * Overlay progress view with a spinning image, a description and a cancel button. Each
 * showWithContent starts a background AtLeastLoadingRunnable that counts down mAtLeastLoadingMills
 * in 10 ms steps. hideAfterMinimumTime either hides at once, if that countdown has finished, or
 * sets a flag so the runnable posts the hide when it finishes, giving the view a minimum time on
 * screen. The overridden setVisibility starts or clears the animation, sets the flag that decides
 * whether touches are consumed, and runs the one-shot hide callback.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;

public class BaseCancelProgressbar extends BCLayout{
    private static final String TAG = "BaseCancelProgressbar";
    private ImageView mProgressAnimationSurfaceView;
    private RelativeLayout mContainerLayout;
    private TextView mDescriptionView;
    private ImageView mCancelView;
    public static final int CHECK_INTERVAL = 10;
    /**
     * Read by the touch listener: while true, the view consumes every touch so it does not reach
     * views behind it.
     */
    private Boolean mIsProgressBarVisible = false;
    private View.OnClickListener mOnCancelClickListener;
    /**
     * Read when each countdown thread starts, so a change via setAtLeastLoadingMills applies from
     * the next showWithContent.
     */
    private int mAtLeastLoadingMills;
    private Runnable mHideRunnable;
    private AtLeastLoadingRunnable mAtLeastLoadingRunnable;

    public BaseCancelProgressbar(Context context) {
        super(context,R.layout.cancle_progress_layout);
    }

    public BaseCancelProgressbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.layout.cancle_progress_layout);
    }

    @Override
    public void findViews() {
        super.findViews();
        mContainerLayout = (RelativeLayout) mInflateLayout.findViewById(R.id.base_progress_container);
        mDescriptionView = (TextView) mInflateLayout.findViewById(R.id.base_progress_description);
        mCancelView = (ImageView) mInflateLayout.findViewById(R.id.base_progressbar_cancle_image);
        mProgressAnimationSurfaceView = (ImageView) mInflateLayout.findViewById(R.id.base_progressbar_animation);
        mAtLeastLoadingMills = 1000;
    }

    private void startAnimation() {
        Log.d(TAG, "startAnimation: ");
        // Rotates about the image center, one full turn per 1000 ms, and a repeat count of -1
        // repeats indefinitely.
        RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(1000);//设置动画持续周期
        rotate.setRepeatCount(-1);//设置重复次数
        mProgressAnimationSurfaceView.startAnimation(rotate);
    }

    @Override
    public void setListener() {
        super.setListener();
        mCancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding first runs any pending hide callback before the cancel listener is
                // called.
                setVisibility(GONE);
                if(mAtLeastLoadingRunnable!=null&&!mAtLeastLoadingRunnable.isStop()){
                    mAtLeastLoadingRunnable.stop();
                }
                if(mOnCancelClickListener!=null){
                    mOnCancelClickListener.onClick(v);
                    // The listener is cleared after one call, so each registered listener fires at
                    // most once.
                    setOnCancelClickListener(null);
                }
            }
        });
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mIsProgressBarVisible;
            }
        });
    }




    public void showWithContent(CharSequence loadingContent) {
        setProgressBarDesText(loadingContent);
        // Stops the previous countdown so an older thread cannot post a hide for this new showing;
        // a new thread is started on every call.
        if(mAtLeastLoadingRunnable!=null&&!mAtLeastLoadingRunnable.isStop()){
            mAtLeastLoadingRunnable.stop();
        }
        mAtLeastLoadingRunnable = new AtLeastLoadingRunnable();
        Thread atLeastLoadingThread = new Thread(mAtLeastLoadingRunnable);
        atLeastLoadingThread.start();
        setVisibility(VISIBLE);
    }

    public void showWithContent(int loadingContentRes) {
        setProgressBarDesText(loadingContentRes);
        if(mAtLeastLoadingRunnable!=null&&!mAtLeastLoadingRunnable.isStop()){
            mAtLeastLoadingRunnable.stop();
        }
        mAtLeastLoadingRunnable = new AtLeastLoadingRunnable();
        Thread atLeastLoadingThread = new Thread(mAtLeastLoadingRunnable);
        atLeastLoadingThread.start();
        setVisibility(VISIBLE);
    }

    public void hideCancelButton(){
        mCancelView.setVisibility(GONE);
    }

    public void hideAfterMinimumTime(){
        hideAfterMinimumTime(null);
    }


    /**
     * The callback is stored first so it runs whenever the view next leaves VISIBLE, now or when
     * the countdown ends. For example, with 1000 ms and a call 400 ms after showing, the hide
     * comes at about 1000 ms; a call after 1200 ms hides at once.
     */
    public void hideAfterMinimumTime(Runnable hideRunnable){
        mHideRunnable=hideRunnable;
        if(mAtLeastLoadingRunnable!=null){
            // Locks the same object as the end of run(), so either the flag is set before the
            // runnable reads it, or the runnable has already marked itself stopped and the hide
            // happens here.
            synchronized (mAtLeastLoadingRunnable){
                if(!mAtLeastLoadingRunnable.isStop()){
                    mAtLeastLoadingRunnable.setHideViewAfterMinTime(true);
                    return;
                }
            }
        }
        setVisibility(GONE);
    }

    public void hideImmediately(){
        // Cleared before hiding so the stored callback does not run on this path.
        mHideRunnable=null;
        if(mAtLeastLoadingRunnable!=null&&!mAtLeastLoadingRunnable.isStop()){
            mAtLeastLoadingRunnable.stop();
        }
        setVisibility(GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        switch (visibility) {
            case View.VISIBLE:
                startAnimation();
                mIsProgressBarVisible = true;
                break;
            case View.INVISIBLE:
                mProgressAnimationSurfaceView.clearAnimation();
                mIsProgressBarVisible = false;
                break;
            case View.GONE:
                mProgressAnimationSurfaceView.clearAnimation();
                mIsProgressBarVisible = false;
                break;
            default:
                break;
        }
        // Any non-VISIBLE value runs the stored callback once and then clears it.
        if(visibility!=VISIBLE&&mHideRunnable!=null){
            mHideRunnable.run();
            mHideRunnable=null;
        }
    }

    public boolean isVisible() {
        return mIsProgressBarVisible;
    }

    public RelativeLayout getContainerLayout() {
        return mContainerLayout;
    }

    public TextView getDescripteView() {
        return mDescriptionView;
    }

    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        mOnCancelClickListener = onCancelClickListener;
    }

    public void setProgressBarDesText(CharSequence progressDeString) {
        mDescriptionView.setText(progressDeString);
    }

    public void setProgressBarDesText(int stringRes) {
        mDescriptionView.setText(stringRes);
    }

    /**
     * Applies resid as the background of the description TextView.
     */
    public void setProgressBarContainerBg(int resid) {
        mDescriptionView.setBackgroundResource(resid);
    }

    public void setCancelView(ImageView cancelView) {
        mCancelView = cancelView;
    }

    public int getAtLeastLoadingMills() {
        return mAtLeastLoadingMills;
    }

    public void setAtLeastLoadingMills(int atLeastLoadingMills) {
        mAtLeastLoadingMills = atLeastLoadingMills;
    }

    public void setContainerLayout(RelativeLayout containerLayout) {
        mContainerLayout = containerLayout;
    }

    public TextView getDescriptionView() {
        return mDescriptionView;
    }

    public void setDescriptionView(TextView descriptionView) {
        mDescriptionView = descriptionView;
    }

    private class AtLeastLoadingRunnable implements Runnable {
        private boolean isStop = false;
        private boolean isHideViewAfterMinTime = false;

        @Override
        public void run() {
            // Integer division sets the number of sleeps: 1000 gives 100, 1005 also gives 100, and
            // any value under 10 gives 0, so no wait at all.
            int checkCount = mAtLeastLoadingMills / CHECK_INTERVAL;
            while (checkCount > 0) {
                // Checked before each sleep, so stop() ends the countdown within about one 10 ms
                // step.
                if (isStop) {
                    return;
                }
                checkCount--;
                try {
                    Thread.sleep(CHECK_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            synchronized (this) {
                if(isHideViewAfterMinTime&&!isStop){
                    // View.post runs the hide on the UI thread, since this runs on the countdown
                    // thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setVisibility(GONE);
                        }
                    });
                }
                // Marks the countdown as finished, so a later hideAfterMinimumTime hides right
                // away.
                isStop = true;
            }
        }

        public boolean isStop() {
            return isStop;
        }

        public void stop() {
            isStop = true;
        }

        public boolean isHideViewAfterMinTime() {
            return isHideViewAfterMinTime;
        }

        public void setHideViewAfterMinTime(boolean hideViewAfterMinTime) {
            isHideViewAfterMinTime = hideViewAfterMinTime;
        }
    }
}
