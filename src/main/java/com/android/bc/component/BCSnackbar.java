/*
 * Shows a one-at-a-time message bar near the bottom of an Activity's window by adding a
 * SnackBarView straight to the WindowManager. The static mCurrentSnackBar holds the bar on screen,
 * and every show path first cancels it, then builds a new instance, fills its views and calls
 * showOnWindow. showOnWindow starts a Timer that calls cancel after the given number of seconds.
 * cancel posts the view removal to the UI handler. A button click also cancels the bar, then calls
 * the optional delegate. Builder offers the same flow with each field set separately before show.
 */
package com.android.bc.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.android.bc.R;
import com.android.bc.global.UIHandler;
import com.android.bc.util.Utility;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BCSnackbar {
    private SnackBarView mSnackBarView;
    private Timer timer;
    private WindowManager wdm;
    private boolean mIsShowing = false;
    /**
     * Set by each show path and cleared only by cancel's posted runnable when it still points at
     * that instance, so an older bar finishing late cannot clear a newer one.
     */
    private static BCSnackbar mCurrentSnackBar;

    /**
     * The static field reaches the Activity only through this weak reference.
     */
    private WeakReference<Activity> mActivity;

    private BCSnackbar(Context context) {
        // The cast means the context must be an Activity, or a ClassCastException is thrown.
        mActivity = new WeakReference<>((Activity) context);
        mSnackBarView = new SnackBarView(context);
        mSnackBarView.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(this.getClass().toString(), "onClick: ");
                // Cancel runs first, so the delegate is called while removal is still pending on
                // the UI handler.
                BCSnackbar.this.cancel();
                if (delegate != null) {
                    delegate.onClicked();
                }
            }
        });
    }

    /**
     * Matches by identity, so a bar belonging to another Activity is left alone; if the weak
     * reference has been cleared, get() returns null and only a null argument matches.
     */
    public static void removeCurrentToast(Activity activity){
        if(mCurrentSnackBar!=null&&mCurrentSnackBar.mActivity.get()==activity){
            mCurrentSnackBar.cancel();
        }
    }

    /**
     * This overload sets no message text, so the bar shows whatever text the SnackBarView starts
     * with.
     */
    public static void showSnackBarWithoutButton(Context context, float duration) {
        if (!checkValid(context)) {
            return;
        }
        // Must run before mCurrentSnackBar is reassigned, because it cancels whichever snackbar
        // the static field holds.
        removeLastSnackBar();
        BCSnackbar toast = new BCSnackbar(context);
        mCurrentSnackBar = toast;
        toast.mSnackBarView.button.setVisibility(View.GONE);
        toast.showOnWindow(context, duration);
    }

    public static void showSnackBarWithoutButton(Activity context, float duration, int messageTextRes) {
        showSnackBarWithoutButton(context, duration, Utility.getResString(messageTextRes));
    }

    public static void showSnackBarWithoutButton(Activity context, float duration, String messageStr) {
        if (!checkValid(context)) {
            return;
        }
        removeLastSnackBar();
        BCSnackbar toast = new BCSnackbar(context);
        mCurrentSnackBar = toast;
        toast.mSnackBarView.messageTv.setText(messageStr);
        toast.mSnackBarView.button.setVisibility(View.GONE);
        toast.showOnWindow(context, duration);
    }

    /**
     * The int and String overloads resolve resource ids through Utility.getResString and all end
     * in the String/String version below.
     */
    public static void showSnackBarWithButton(Context context, float duration, int messageTextRes, onToastClickedDelegate delegate, int buttonTestRes) {
        showSnackBarWithButton(context, duration, Utility.getResString(messageTextRes), delegate, Utility.getResString(buttonTestRes));
    }

    public static void showSnackBarWithButton(Context context, float duration, int messageTextRes, onToastClickedDelegate delegate, String buttonTestRes) {
        showSnackBarWithButton(context, duration, Utility.getResString(messageTextRes), delegate, buttonTestRes);
    }

    public static void showSnackBarWithButton(Context context, float duration, String messageTextRes, onToastClickedDelegate delegate, int buttonTestRes) {
        showSnackBarWithButton(context, duration, messageTextRes, delegate, Utility.getResString(buttonTestRes));
    }

    public static void showSnackBarWithButton(Context context, float duration, String messageTextRes, onToastClickedDelegate delegate, String buttonTestRes) {
        if (!checkValid(context)) {
            return;
        }
        removeLastSnackBar();
        BCSnackbar toast = new BCSnackbar(context);
        mCurrentSnackBar = toast;
        toast.delegate = delegate;
        // The button keeps its default visibility here, unlike the WithoutButton paths that set it
        // GONE.
        toast.mSnackBarView.buttonTv.setText(buttonTestRes);
        toast.mSnackBarView.messageTv.setText(messageTextRes);
        toast.showOnWindow(context, duration);
    }

    /**
     * Passes the resource ids directly to setText and setImageResource instead of resolving them
     * through Utility.
     */
    public static void showSnackBarWithButton(Context context, float duration, int messageTextRes, onToastClickedDelegate delegate, int buttonTestRes, int leftImageRes) {
        if (!checkValid(context)) {
            return;
        }
        removeLastSnackBar();
        BCSnackbar toast = new BCSnackbar(context);
        mCurrentSnackBar = toast;
        toast.mSnackBarView.leftImage.setImageResource(leftImageRes);
        toast.delegate = delegate;
        toast.mSnackBarView.buttonTv.setText(buttonTestRes);
        toast.mSnackBarView.messageTv.setText(messageTextRes);
        toast.showOnWindow(context, duration);
    }

    /**
     * A null context or a finishing Activity makes every show path return without touching the
     * current bar.
     */
    private static boolean checkValid(Context context) {
        return (context != null && !((Activity) context).isFinishing());
    }

    /**
     * Does nothing unless showing. The timer is cancelled at once, but the view is removed and the
     * static reference cleared (only if it still points here) later on the UI handler, since
     * cancel() can also run on the Timer thread.
     * mIsShowing stays true until that post runs, so a second cancel before then posts another
     * removal; its failure is caught and printed.
     */
    public void cancel() {
        if (!mIsShowing) {
            Log.d(this.getClass().toString(), "cancel: mIsShowing false");
            return;
        } else {
            timer.cancel();
            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentSnackBar == BCSnackbar.this) {
                        mCurrentSnackBar = null;
                    }
                    try {
                        wdm.removeViewImmediate(mSnackBarView);
                        mIsShowing = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * cancel only posts the removal, so the old view can still be attached for a moment after the
     * new one is added.
     */
    private static void removeLastSnackBar() {
        if (mCurrentSnackBar != null) {
            mCurrentSnackBar.cancel();
        }
    }


    /**
     * Duration is in seconds and is converted to milliseconds for the Timer, for example 2.5f
     * becomes 2500 ms; a negative duration makes Timer.schedule throw after the view is already
     * added.
     */
    private void showOnWindow(Context context, float duration) {
        Log.d(this.getClass().toString(), "showOnWindow: ");
        wdm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        timer = new Timer();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = R.style.snack_bar_animate;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.setTitle("Toast");
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input and touches outside the bar reach the
        // Activity window, and KEEP_SCREEN_ON applies while the bar is attached.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With BOTTOM gravity, y is the offset upward from the bottom edge.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.y = (int) Utility.getResDimention(R.dimen.dp_35);
        wdm.addView(mSnackBarView, params);
        // Set before the timer is scheduled, so even a zero delay finds mIsShowing true and cancel
        // does its work.
        mIsShowing = true;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, which is why cancel hands the view removal to the UI
                // handler.
                BCSnackbar.this.cancel();
            }
        }, (long) (duration * 1000));
    }


    /**
     * Null means a button click only dismisses the bar.
     */
    public onToastClickedDelegate delegate;

    public interface onToastClickedDelegate {
        void onClicked();
    }

    /**
     * The BCSnackbar is built in the constructor, so the context must already be an Activity
     * there, and every setter changes that one instance. The button is never hidden on this path.
     * Duration defaults to 3 seconds.
     */
    public static class Builder {
        Context context;
        BCSnackbar snackBar;
        float duration = 3;

        public Builder(Context context) {
            this.context = context;
            snackBar = new BCSnackbar(context);
        }

        public Builder setLeftImageRes(int res){
            snackBar.mSnackBarView.leftImage.setImageResource(res);
            return this;
        }


        public Builder setDuration(int time) {
            this.duration = time;
            return this;
        }

        public Builder setDelegate(onToastClickedDelegate delegate) {
            snackBar.delegate = delegate;
            return this;
        }

        public Builder setMessageText(String messageText) {
            snackBar.mSnackBarView.messageTv.setText(messageText);
            return this;
        }

        public Builder setMessageText(int messageTextRes) {
            snackBar.mSnackBarView.messageTv.setText(messageTextRes);
            return this;
        }

        public Builder setButtonText(String buttonText) {
            snackBar.mSnackBarView.buttonTv.setText(buttonText);
            return this;
        }

        public Builder setButtonText(int buttonTextRes) {
            snackBar.mSnackBarView.buttonTv.setText(buttonTextRes);
            return this;
        }

        /**
         * Follows the same check, cancel-previous and register order as the static show methods.
         */
        public void show() {
            if (!checkValid(context)) {
                return;
            }
            removeLastSnackBar();
            mCurrentSnackBar = snackBar;
            snackBar.showOnWindow(context, duration);
        }
    }

}
