/*
 * A loading overlay that shows a message over an animated surface and keeps itself visible for a
 * minimum time before a requested hide takes effect. Each show call starts a new background
 * AtLeastLoadingRunnable that counts down mAtLeastLoadingMills in CHECK_INTERVAL steps.
 * hideAfterMinimumTime either hides at once, when no countdown is running, or flags the runnable
 * to hide when its countdown ends; both sides lock on the ProgressBar. hideImmediately stops the
 * countdown and hides directly. The view tag is set to a new timestamp on each show, which lets a
 * timed show detect that it has been superseded before it hides.
 */
package com.android.bc.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressBar extends BCLayout {

    private final static String TAG = "ProgressBar";

    /**
     * Countdown step in milliseconds; the default minimum of 1000 ms gives 100 sleep steps.
     */
    public final static int CHECK_INTERVAL = 10;
    private int mAtLeastLoadingMills;
    private Handler mUiHandler;
    private Runnable mHideRunnable;
    private ProgressSurfaceView mProgressAnimationSurfaceView;
    /**
     * Read by the touch listener: while the overlay is shown, touches are consumed and do not
     * reach the views beneath.
     */
    private Boolean mIsProgressBarVisible = false;

    private TextView mDescriptionView;
    private ImageView mCancelView;
    private RelativeLayout mContainerLayout;

    private AtLeastLoadingRunnable mAtLeastLoadingRunnable;

    public ProgressBar(Context context) {
        super(context, R.layout.base_cancel_progress_layout);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.base_cancel_progress_layout);
    }

    @Override
    public void findViews() {
        super.findViews();
        mContainerLayout = (RelativeLayout) mInflateLayout.findViewById(R.id.base_progress_container);
        mDescriptionView = (TextView) mInflateLayout.findViewById(R.id.base_progress_description);
        mCancelView = (ImageView) mInflateLayout.findViewById(R.id.base_progressbar_cancle_image);
        mCancelView.setVisibility(View.GONE);
        mProgressAnimationSurfaceView = (ProgressSurfaceView) mInflateLayout.findViewById(R.id.base_progressbar_animation);
        // Default minimum display time of one second; setAtLeastLoadingMills changes it for
        // countdowns started later.
        mAtLeastLoadingMills = 1000;
        // Bound to the thread running findViews, so the timed show can move its hide from the
        // timer thread onto this one.
        mUiHandler = new Handler();
        setTouchListener();
        setTag(System.currentTimeMillis() + "");
    }

    public void showWithContent(String loadingContent) {
        if (loadingContent == null) {
            Log.e(TAG, "(showWithContent) ---loadingContent is null");
            return;
        }
        setProgressBarDesText(loadingContent);
        // A countdown left over from an earlier show is stopped, so its hide flag cannot fire
        // against this show.
        if (mAtLeastLoadingRunnable != null && !mAtLeastLoadingRunnable.isStop()) {
            mAtLeastLoadingRunnable.stop();
        }
        mAtLeastLoadingRunnable = new AtLeastLoadingRunnable();
        Thread atLeastLoadingThread = new Thread(mAtLeastLoadingRunnable);
        atLeastLoadingThread.start();
        setVisibility(View.VISIBLE);
        // setVisibility stamps a new tag only on a change into VISIBLE; stamping here also gives
        // an overlay that was already visible a new tag.
        setTag(System.currentTimeMillis() + "");
    }

    public void showWithContent(final String loadingContent, int timeoutMilli) {
        showWithContent(loadingContent);
        // If another show stamps a new tag before the timeout, the equality check below fails and
        // this timer does nothing. For example, after a 5000 ms show and a second show at 2 s,
        // only the second show's timer can hide the overlay.
        final Object currentTag = getTag();
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Cancelling after the single run ends the timer's background thread.
                timer.cancel();
                if (getTag() == null) {
                    Log.e(TAG, "(run) --- mTag is null");
                    return;
                }
                if (mUiHandler == null) {
                    Log.e(TAG, "(run) --- mUiHandler is null");
                    return;
                }
                if (getTag().equals(currentTag) &&
                        getVisibility() == View.VISIBLE) {
                    // The timer runs on its own thread, so the hide is posted to the UI handler.
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideImmediately();
                        }
                    });
                }
            }
        };
        timer.schedule(timerTask, timeoutMilli);
    }

    public void showWithContent(int loadingContentRes) {
        setProgressBarDesText(loadingContentRes);
        if (mAtLeastLoadingRunnable != null && !mAtLeastLoadingRunnable.isStop()) {
            mAtLeastLoadingRunnable.stop();
        }
        mAtLeastLoadingRunnable = new AtLeastLoadingRunnable();
        Thread atLeastLoadingThread = new Thread(mAtLeastLoadingRunnable);
        atLeastLoadingThread.start();
        setVisibility(View.VISIBLE);
        setTag(System.currentTimeMillis() + "");
    }

    public void hideAfterMinimumTime() {
        hideAfterMinimumTime(null);
    }

    public void hideAfterMinimumTime(Runnable hideRunnable) {
        // Stored before the lock; it runs on the next change away from VISIBLE, whatever causes
        // that change.
        this.mHideRunnable = hideRunnable;
        // Shares a lock with the runnable's final check, so the countdown cannot end between the
        // isStop test and setting the flag; otherwise the flag could be set after the runnable
        // stopped checking, and the overlay would stay up.
        synchronized (this) {
            if (mAtLeastLoadingRunnable != null && !mAtLeastLoadingRunnable.isStop()) {
                mAtLeastLoadingRunnable.setHideViewAfterMinTime(true);
            } else {
                setVisibility(View.GONE);
            }
        }
    }

    public void hideImmediately() {
        // Dropping the pending callback means an immediate hide never runs a callback passed to
        // hideAfterMinimumTime.
        mHideRunnable = null;
        if (mAtLeastLoadingRunnable != null && !mAtLeastLoadingRunnable.isStop()) {
            mAtLeastLoadingRunnable.stop();
        }
        setVisibility(View.GONE);
    }

    private void setTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEven) {
                return mIsProgressBarVisible;
            }
        });
    }

    public boolean isShowing() {
        return getVisibility() ==  VISIBLE;
    }

    @Override
    public void setVisibility(int visibility) {
        // Nothing happens when the visibility is unchanged, so the tag and the callback respond
        // only to real transitions.
        if (!(this.getVisibility() == visibility)) {
            super.setVisibility(visibility);
            switch (visibility) {
                case View.GONE:
                    mProgressAnimationSurfaceView.setVisibility(View.GONE);
                    mIsProgressBarVisible = false;
                    break;
                case View.INVISIBLE:
                    mProgressAnimationSurfaceView.setVisibility(View.INVISIBLE);
                    mIsProgressBarVisible = false;
                    break;
                case View.VISIBLE:
                    mProgressAnimationSurfaceView.setVisibility(View.VISIBLE);
                    mIsProgressBarVisible = true;
                    setTag(System.currentTimeMillis() + "");
                    break;
            }
            // The callback runs once, on the first change away from VISIBLE, and is then cleared.
            if (visibility != VISIBLE && mHideRunnable != null) {
                mHideRunnable.run();
                mHideRunnable = null;
            }
        }
    }

    public void setProgressBarDesText(String progressDeString) {
        mDescriptionView.setText(progressDeString);
    }

    public void setProgressBarDesText(int stringRes) {
        mDescriptionView.setText(stringRes);
    }

    public void setProgressBarContainerBg(int resid) {
        mContainerLayout.setBackgroundResource(resid);
    }

    public void setAtLeastLoadingMills(int atLeastLoadingMills) {
        this.mAtLeastLoadingMills = atLeastLoadingMills;
    }

    private class AtLeastLoadingRunnable implements Runnable {

        private boolean isStop = false;
        private boolean isHideViewAfterMinTime = false;

        @Override
        public void run() {
            // For example, 1000 / 10 gives 100 sleeps; a value under 10 gives zero steps, so the
            // countdown ends at once.
            int loadingStep = mAtLeastLoadingMills / CHECK_INTERVAL;
            // stop() ends the wait early, at most one interval after it is called.
            while (loadingStep > 0 && !isStop) {
                --loadingStep;
                try {
                    Thread.sleep(CHECK_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            synchronized (ProgressBar.this) {
                // Hides only if a hide was requested and neither a new show nor hideImmediately
                // stopped this countdown; the hide is posted because this code runs off the UI
                // thread.
                if (isHideViewAfterMinTime && !isStop) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setVisibility(View.GONE);
                        }
                    });
                }
                // Marking the countdown finished makes later hide requests hide directly instead
                // of waiting.
                isStop = true;
            }
        }

        public boolean isStop() {
            return isStop;
        }

        public void stop() {
            this.isStop = true;
        }

        public boolean isHideViewAfterMinTime() {
            return isHideViewAfterMinTime;
        }

        public void setHideViewAfterMinTime(boolean hideViewAfterMinTime) {
            isHideViewAfterMinTime = hideViewAfterMinTime;
        }
    }
}
