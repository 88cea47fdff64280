/*
 * Runs a one-shot countdown on a private single-thread scheduler and, when it expires, posts to
 * the main thread to back out of the capture fragment. Each onActivity call cancels the pending
 * countdown and schedules a fresh one. shutdown cancels the countdown and stops the scheduler,
 * after which onActivity schedules nothing.
 */
package com.android.bc.Zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.android.bc.Zxing.CaptureFragment;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Leaves the scanner when nothing was scanned for five minutes, so the camera doesn't run on. Each
 * scan (onActivity) starts the count again.
 */
public final class InactivityTimer {

    private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

    /**
     * A daemon thread, so the idle scheduler does not keep the process alive.
     */
    private final ScheduledExecutorService mInactivityTimer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    });
    private final CaptureFragment mFragment;
    private ScheduledFuture<?> mInactivityFuture = null;

    public InactivityTimer(CaptureFragment fragment) {
        mFragment = fragment;
        // Counting starts as soon as the timer is built.
        onActivity();
    }

    public void onActivity() {
        cancel();
        // Scheduling is skipped after shutdown, because the executor would reject the task.
        if (!mInactivityTimer.isShutdown()) {
            mInactivityFuture = mInactivityTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    // This runs on the scheduler thread, so the fragment call is handed to the
                    // main looper; the isAdded check skips it once the fragment has left its
                    // activity.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mFragment.isAdded()) {
                                mFragment.onBackPressed();
                            }
                        }
                    });
                }
            }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    private void cancel() {
        if (mInactivityFuture != null) {
            mInactivityFuture.cancel(true);
            mInactivityFuture = null;
        }
    }

    public void shutdown() {
        cancel();
        mInactivityTimer.shutdown();
    }
}
