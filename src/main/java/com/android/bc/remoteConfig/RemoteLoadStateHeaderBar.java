/*
 * Shows the load state of a remote configuration page as a header bar. setMode sets the
 * background, text, warning icon, animated loading image and the retry and go-to buttons for each
 * mode constant, and sends clicks to a RemoteHeaderViewListener. Entering LOADING_MODE posts a
 * TaskAfterMinLoadTime, so a switch to LOAD_SUCCESS_MODE within AT_LEAST_SHOWING_TIME seconds
 * waits for that task before the bar slides up and becomes GONE. The slide-out moves the bar up by
 * its measured height and reports each frame to an optional OnPositionChangeListener. The retry
 * click and PASSWORD_ERROR_MODE call the listener without a null check, so it must be set before
 * either is used.
 */
package com.android.bc.remoteConfig;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.TimerTask;

public class RemoteLoadStateHeaderBar extends RelativeLayout {
    /**
     * Marks ints that hold one of the mode constants below; SOURCE retention means the marker is
     * dropped from the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RemoteHeaderMode {
    }

    /**
     * setMode switches on these values, not on their declaration order, so GET_DATA_FAILED_MODE
     * being 6 while declared before 4 and 5 changes nothing.
     */
    public static final int LOADING_MODE = 0;
    public static final int LOGIN_FAILED_MODE = 1;
    public static final int QR_DEVICE_LOGIN_FAILED_MODE = 2;

    public static final int PASSWORD_ERROR_MODE = 3;
    public static final int GET_DATA_FAILED_MODE = 6;
    public static final int NOT_INIT_MODE = 4;
    public static final int LOAD_SUCCESS_MODE = 5;
    public static final int ONLY_TIPS_WITHOUT_ANY_OPERATION = 7;
    /**
     * Not a case in setMode, so passing it falls into the default branch, which hides the bar; as
     * the initial mode it also makes a first LOAD_SUCCESS_MODE hide at once, without the
     * slide-out.
     */
    public static final int DEFAULT_MODE = -1;
    /**
     * Multiplied by 1000 in startCountLoadingTimeout, so the default of 1 gives a delay of 1000
     * ms.
     */
    public static final int AT_LEAST_SHOWING_TIME = 1; // 以秒为单位
    private View mInflateLayout;
    private ImageView mLoadingStateImage;
    private TextView mLoadingStateText;
    private ImageView mRetryButton;
    private ImageView mGoToAnotherPageButton;
    private ImageView mWarningImage;
    private RemoteHeaderViewListener mRemoteHeaderViewListener;
    /**
     * Read by the bar's click handler, and its previous value decides how LOAD_SUCCESS_MODE hides
     * the bar.
     */
    @RemoteHeaderMode
    private int mHeaderMode = DEFAULT_MODE;
    /**
     * Null when no minimum-display window was started or after stopCountLoadingTimeout cancelled
     * it; a task that has already run stays here until the next start replaces it.
     */
    private TaskAfterMinLoadTime mTaskAfterMinLoadTime;

    public RemoteLoadStateHeaderBar(Context context) {
        super(context);
        initView(context);
    }

    public RemoteLoadStateHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RemoteLoadStateHeaderBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout is added as a child before the findViewById calls, because they search this
     * view's children and would return null otherwise; setListeners needs mRetryButton to be
     * found. Inflating with a null root discards the layout's own root params, which the
     * MATCH_PARENT by WRAP_CONTENT params replace.
     */
    private void initView(Context context) {
        mInflateLayout = LayoutInflater.from(context).inflate(R.layout.remote_load_state_header_layout, null, false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mInflateLayout, params);
        mLoadingStateImage = (ImageView) findViewById(R.id.loading_state_image);
        mLoadingStateText = (TextView) findViewById(R.id.loading_state_text);
        mRetryButton = (ImageView) findViewById(R.id.not_qr_device_login_failed_retry_button);
        mGoToAnotherPageButton = (ImageView) findViewById(R.id.go_to_login_Button);
        mWarningImage = (ImageView) findViewById(R.id.warning_image);
        setListeners();
    }

    /**
     * A click on the bar itself only acts in PASSWORD_ERROR_MODE and NOT_INIT_MODE; in every other
     * mode it does nothing.
     */
    private void setListeners() {
        mRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRemoteHeaderViewListener.onRetryClick(v);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoteHeaderViewListener == null) {
                    Log.e(getClass().getName(), "(onClick) --- mRemoteHeaderViewListener is null");
                    return;
                }
                if (mHeaderMode == PASSWORD_ERROR_MODE) {
                    mRemoteHeaderViewListener.onPasswordErrorClick(v);
                } else if (mHeaderMode == NOT_INIT_MODE) {
                    mRemoteHeaderViewListener.onGoSetupWizardClick(v);
                }
            }
        });
    }

    /**
     * Each visible mode sets the same group of views (background, both buttons, text, loading
     * image, warning image), so a new mode must set all of them or it keeps what the previous mode
     * left. Only LOADING_MODE starts the minimum-display timer; the other visible modes cancel it,
     * which also drops any hide that is waiting on it.
     */
    public void setMode(@RemoteHeaderMode int headerMode) {
        // Saved before mHeaderMode is overwritten because the LOAD_SUCCESS_MODE branch needs the
        // mode being left.
        @RemoteHeaderMode int oldHeaderMode = mHeaderMode;
        mHeaderMode = headerMode;
        switch (headerMode) {
            case LOADING_MODE:
                setVisibility(View.VISIBLE);
                mInflateLayout.setBackgroundColor(getResources().getColor(R.color.remote_home_header_loading_bg));

                mRetryButton.setVisibility(View.GONE);
                mGoToAnotherPageButton.setVisibility(View.GONE);
                mLoadingStateText.setVisibility(View.VISIBLE);
                mLoadingStateText.setText(R.string.common_getting_info);
                mLoadingStateImage.setVisibility(View.VISIBLE);
                // Starts the frame animation only if the image's drawable is an AnimationDrawable.
                setLoadImageAnimation(true);
                mWarningImage.setVisibility(View.GONE);

                // Restarts the window each time, so calling LOADING_MODE again resets the
                // one-second minimum.
                startCountLoadingTimeout();
                break;
            case LOGIN_FAILED_MODE:
                setVisibility(View.VISIBLE);
                mInflateLayout.setBackgroundColor(getResources().getColor(R.color.notify_header_bg));

                mRetryButton.setVisibility(View.VISIBLE);
                mGoToAnotherPageButton.setVisibility(View.GONE);
                mLoadingStateText.setVisibility(View.VISIBLE);
                mLoadingStateText.setText(R.string.device_list_login_page_connection_failed_no_wifi);
                setLoadImageAnimation(false);
                mLoadingStateImage.setVisibility(View.GONE);
                mWarningImage.setVisibility(View.VISIBLE);

                stopCountLoadingTimeout();
                break;
            case QR_DEVICE_LOGIN_FAILED_MODE:
                setVisibility(View.VISIBLE);
                mInflateLayout.setBackgroundColor(getResources().getColor(R.color.notify_header_bg));

                mRetryButton.setVisibility(View.VISIBLE);
                mGoToAnotherPageButton.setVisibility(View.GONE);
                mLoadingStateText.setVisibility(View.VISIBLE);
                // Builds text with a clickable phrase in place of the plain failure string used by
                // LOGIN_FAILED_MODE.
                decorateQRDeviceFailedStateText(mLoadingStateText);
                setLoadImageAnimation(false);
                mLoadingStateImage.setVisibility(View.GONE);
                mWarningImage.setVisibility(View.VISIBLE);

                stopCountLoadingTimeout();
                break;
            case PASSWORD_ERROR_MODE:
                setVisibility(View.VISIBLE);
                mInflateLayout.setBackgroundColor(getResources().getColor(R.color.notify_header_bg));

                mRetryButton.setVisibility(View.GONE);
                mGoToAnotherPageButton.setVisibility(View.VISIBLE);
                stopCountLoadingTimeout();
                mLoadingStateText.setVisibility(View.VISIBLE);
                // Picks the wording from the selected device: a battery device or a user named
                // "admin" gets the password-only message; any other user, or a null device, gets
                // the password-or-username message.
                Device selectedDevice = mRemoteHeaderViewListener.getSelectedDevice();
                if (selectedDevice != null && (selectedDevice.isBatteryDevice() || "admin".equals(selectedDevice.getUserName()))) {
                    mLoadingStateText.setText(R.string.common_login_passowrd_error);
                } else {
                    mLoadingStateText.setText(R.string.common_login_passowrd_or_usernam_error);
                }
                setLoadImageAnimation(false);
                mLoadingStateImage.setVisibility(View.GONE);
                mWarningImage.setVisibility(View.VISIBLE);
                break;
            case GET_DATA_FAILED_MODE:
                setVisibility(View.VISIBLE);
                mInflateLayout.setBackgroundColor(getResources().getColor(R.color.notify_header_bg));

                mRetryButton.setVisibility(View.VISIBLE);
                mGoToAnotherPageButton.setVisibility(View.GONE);
                mLoadingStateText.setVisibility(View.VISIBLE);
                mLoadingStateText.setText(R.string.common_failed_to_get_info);
                setLoadImageAnimation(false);
                mLoadingStateImage.setVisibility(View.GONE);
                mWarningImage.setVisibility(View.VISIBLE);

                stopCountLoadingTimeout();
                break;
            case NOT_INIT_MODE:
                setVisibility(View.VISIBLE);
                mInflateLayout.setBackgroundColor(getResources().getColor(R.color.notify_header_bg));

                mRetryButton.setVisibility(View.GONE);
                mGoToAnotherPageButton.setVisibility(View.VISIBLE);
                stopCountLoadingTimeout();
                mLoadingStateText.setVisibility(View.VISIBLE);
                mLoadingStateText.setText(R.string.common_not_init);
                setLoadImageAnimation(false);
                mLoadingStateImage.setVisibility(View.GONE);
                mWarningImage.setVisibility(View.VISIBLE);
                break;
            case LOAD_SUCCESS_MODE:
                // Slides out only when coming straight from LOADING_MODE; from an error mode or
                // the initial DEFAULT_MODE the bar is hidden at once.
                if (oldHeaderMode == LOADING_MODE) {
                    // Defers the slide-out until the minimum-display window has ended, if it is
                    // still open.
                    executeWhenReady(new Runnable() {
                        @Override
                        public void run() {
                            hideWithAnimation();
                        }
                    });
                } else {
                    setVisibility(View.GONE);
                }
                break;
            // Leaves the current text unchanged, so the message can come from
            // setmLoadingStateText.
            case ONLY_TIPS_WITHOUT_ANY_OPERATION:
                setVisibility(View.VISIBLE);
                mInflateLayout.setBackgroundColor(getResources().getColor(R.color.notify_header_bg));

                mRetryButton.setVisibility(View.GONE);
                mGoToAnotherPageButton.setVisibility(View.GONE);
                stopCountLoadingTimeout();
                mLoadingStateText.setVisibility(View.VISIBLE);
                setLoadImageAnimation(false);
                mLoadingStateImage.setVisibility(View.GONE);
                mWarningImage.setVisibility(View.VISIBLE);
                break;
            // Any value without a case, DEFAULT_MODE included, hides the bar and logs it as an
            // error.
            default:
                setLoadImageAnimation(false);
                setVisibility(View.GONE);
                Log.e(getClass().getName(), "(setMode) --- error headerMode");
                break;
        }
    }

    /**
     * The switch-wifi phrase is formatted into the failure string and then passed again to
     * buildLinkTextView as the part to show in blue and make clickable. A click there goes to
     * onGoConfigBatteryDeviceWifiClick, only if a listener is set.
     */
    private void decorateQRDeviceFailedStateText(TextView loadingStateText) {
        if (loadingStateText == null) {
            Log.e(getClass().getName(), "(decorateQRDeviceFailedStateText) --- loadingStateText is null");
            return;
        }
        String url = Utility.getResString(R.string.device_list_login_page_switch_wifi);
        String qrFailedStateString = String.format(Utility.getResString(R.string.device_list_login_page_connection_failed_with_wifi), url);
        Utility.buildLinkTextView(loadingStateText, qrFailedStateString, url, R.color.common_blue_text, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoteHeaderViewListener != null) {
                    mRemoteHeaderViewListener.onGoConfigBatteryDeviceWifiClick(v);
                }
            }
        });
    }


    /**
     * With no open window (null, already run or stopped) the runnable is posted to the view's
     * handler right away, and it is dropped if the view has no handler. Otherwise it is stored in
     * the task, which posts it when it fires; only one runnable is kept, so a later call replaces
     * an earlier one.
     */
    private void executeWhenReady(Runnable runnableAfterReady) {
        if (mTaskAfterMinLoadTime == null || !mTaskAfterMinLoadTime.isWaitingToExecute()) {
            if (getHandler() != null) {
                getHandler().post(runnableAfterReady);
            }
        } else {
            mTaskAfterMinLoadTime.setRunnableAfterStop(runnableAfterReady);
        }
    }

    private void hideWithAnimation() {
        // Moves the top from 0 to minus the measured height over 500 ms. For a height of 120, a
        // frame value of -60 lays the bar out at top -60 and bottom 60, so it keeps its full
        // height while it moves up.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, -getMeasuredHeight());
        valueAnimator.setTarget(this);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animationValue = (float) animation.getAnimatedValue();
                layout(0, (int) animationValue, getMeasuredWidth(), (int) (getMeasuredHeight() + animationValue));
                // Gives the listener the same bounds just passed to layout, so another view can
                // follow the bar frame by frame.
                if (mOnPositionChangeListener != null) {
                    mOnPositionChangeListener.onPositionChanged(0, (int) animationValue, getMeasuredWidth(), (int) (getMeasuredHeight() + animationValue));
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(getClass().getName(), "fortest (onAnimationEnd) --- " + "");
                setLoadImageAnimation(false);
                if (mLoadingStateImage != null) {
                    mLoadingStateImage.setVisibility(GONE);
                }
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Does nothing when the drawable is not an AnimationDrawable.
     */
    private void setLoadImageAnimation(boolean isRunning) {
        if (mLoadingStateImage.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable viewAnimation = (AnimationDrawable) (mLoadingStateImage.getDrawable());
            if (isRunning) {
                viewAnimation.start();
            } else {
                viewAnimation.stop();
            }
        }
    }

    /**
     * Before the bar is shown, a view Animation attached to it is cancelled and its listener
     * removed, so that animation no longer acts on a bar that is shown again. The ValueAnimator
     * from hideWithAnimation is not a view Animation and is not affected here.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            Animation animation = getAnimation();
            if (animation != null) {
                animation.cancel();
                animation.setAnimationListener(null);
            }
        }
        super.setVisibility(visibility);
    }

    /**
     * Acts only while the task is still waiting: the stop flag keeps isWaitingToExecute false,
     * removeCallbacks takes the posted task off the queue, and the field is cleared.
     */
    private void stopCountLoadingTimeout() {
        if (mTaskAfterMinLoadTime != null && mTaskAfterMinLoadTime.isWaitingToExecute()) {
            mTaskAfterMinLoadTime.stop();
            removeCallbacks(mTaskAfterMinLoadTime);
            mTaskAfterMinLoadTime = null;
        }
    }

    /**
     * Cancelling first keeps at most one task posted, so only the newest one sets when the window
     * ends.
     */
    private void startCountLoadingTimeout() {
        stopCountLoadingTimeout();
        mTaskAfterMinLoadTime = new TaskAfterMinLoadTime();
        postDelayed(mTaskAfterMinLoadTime, AT_LEAST_SHOWING_TIME * 1000);
    }

    public void setRemoteHeaderViewListener(RemoteHeaderViewListener remoteHeaderViewListener) {
        this.mRemoteHeaderViewListener = remoteHeaderViewListener;
    }

    /**
     * getSelectedDevice is used only to pick the password-error wording.
     */
    public interface RemoteHeaderViewListener {
        void onGoSetupWizardClick(View view);

        void onRetryClick(View view);

        void onPasswordErrorClick(View view);

        void onGoConfigBatteryDeviceWifiClick(View view);

        Device getSelectedDevice();
    }

    /**
     * Used as a Runnable posted with postDelayed on the view's message queue, not scheduled on a
     * Timer; isStop turns true once it has run or has been stopped.
     */
    private class TaskAfterMinLoadTime extends TimerTask {
        private boolean isStop = false;
        private Runnable mRunnableAfterStop;

        @Override
        public void run() {
            // If no runnable was stored (loading did not end within the window) nothing is posted;
            // afterwards isWaitingToExecute is false, so a later LOAD_SUCCESS_MODE posts its hide
            // directly.
            if (mRunnableAfterStop != null && getHandler() != null) {
                getHandler().post(mRunnableAfterStop);
            }
            isStop = true;
        }

        public boolean isWaitingToExecute() {
            return !isStop;
        }

        public void stop() {
            isStop = true;
        }

        public void setRunnableAfterStop(Runnable runnableAfterStop) {
            mRunnableAfterStop = runnableAfterStop;
        }
    }

    /**
     * Package-private; gets the bounds of each frame of the slide-out.
     */
    interface OnPositionChangeListener {
        void onPositionChanged(int left, int top, int right, int bottom);
    }

    private OnPositionChangeListener mOnPositionChangeListener;

    public void setOnPositionChangeListener(OnPositionChangeListener onPositionChangeListener) {
        this.mOnPositionChangeListener = onPositionChangeListener;
    }

    /**
     * Changes only the text; every later mode except ONLY_TIPS_WITHOUT_ANY_OPERATION,
     * LOAD_SUCCESS_MODE and unknown values sets its own text over it.
     */
    public void setmLoadingStateText(int res) {
        mLoadingStateText.setText(res);
    }
}
