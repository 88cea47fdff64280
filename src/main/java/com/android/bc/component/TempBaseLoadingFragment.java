/*
 * Wraps a subclass's content layout in a shared shell with a navigation bar and a loading/failed
 * view, and moves the page between loading, success and three failure modes. onCreateView builds
 * the shell, and onActivityCreated then runs initData, findView, setListener and
 * callGetDataOnEnterPage in that order. setLoadMode records the mode and, on the UI thread, either
 * starts the loading display or shows the result once a Timer has kept the loading view up for at
 * least LOAD_ANIMATION_MIN_TIME ms. An optional background thread turns a loading state that lasts
 * too long into a load failure, so mCurrentPageMode is read and written from the UI, Timer and
 * timeout threads.
 */
package com.android.bc.component;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TempBaseLoadingFragment extends BCFragment {
    private static final String TAG = "TempBaseLoadingFragment";

    /**
     * Minimum time in ms the loading view stays up before a result replaces it; it is the delay
     * given to AtLeastLoadingTimerTask.
     */
    public static final int LOAD_ANIMATION_MIN_TIME = 600;

    /**
     * Zero is loading and positive is success; the three negative values are failures that
     * refreshLoadResultWhenReady turns into a failed message.
     */
    public static final int LOADING_MODE = 0;
    public static final int LOAD_FAIL_MODE = -1;
    public static final int DEVICE_OPEN_FAIL_MODE = -2;
    public static final int DEVICE_OPEN_PASSWORD_ERROR_MODE = -3;
    public static final int LOAD_SUCCESS_MODE = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            LOADING_MODE,
            LOAD_SUCCESS_MODE,
            LOAD_FAIL_MODE,
            DEVICE_OPEN_FAIL_MODE,
            DEVICE_OPEN_PASSWORD_ERROR_MODE
    })
    public @interface LoadPageMode {

    }

    /**
     * The listener and the observer it was added to are both kept so removeOnLayoutListener can
     * detach the same pair.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnLayoutListener;
    private ViewTreeObserver mLoadingLayoutObserver;
    /**
     *  Page load mode
     */
    protected int mCurrentPageMode;
    /**
     * False until setLoadMode first enters LOADING_MODE; after that, later loading states show the
     * loading view at once instead of after 1 s.
     */
    private boolean mIsEverLoading;

    /**
     * findView gives it an empty click listener, so taps on the mask are consumed and do not reach
     * the views beneath it.
     */
    protected ViewGroup mScreenMask;
    protected RelativeLayout mContainerLayout;

    /**
     * Created in code in findView rather than from the layout; either the subclass places it
     * through setLoadViewPos or it is added below the navigation bar.
     */
    private LoadDataView mLoadDataView;

    private ViewGroup mInflateLayout;

    /**
     * Set once the loading view is placed; later global layout callbacks then return at once.
     */
    private boolean mIsLoadingLayoutAdjusted;
    private AtLeastLoadingTimerTask mAtLeastLoadingTimerTask;
    /**
     * Timer that keeps the loading view shown for at least LOAD_ANIMATION_MIN_TIME
     */
    private Timer mAtLeastLoadingTimer;
    /**
     * Created once and reused, so removeCallbacks in cancelAllTasks matches the instance that was
     * posted.
     */
    private Runnable mLoadingDelayRunnable;
    /**
     * One-shot retry task: the retry click posts it and then clears it, so a second click falls
     * back to callGetDataOnEnterPage.
     */
    private Runnable mRetryRunnable;
    protected BCNavigationBar mBCNavigationBar;
    private LoadingTimeoutRunnable mLoadingTimeoutRunnable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mInflateLayout = (ViewGroup) inflater.inflate(R.layout.temp_base_fragment, container, false);
        mContainerLayout = (RelativeLayout) mInflateLayout.findViewById(R.id.main_page_container);

        // When hidden by default the content stays GONE until a success result shows it, and
        // findView leaves the loading view visible in its place.
        if (isHideContainerByDefault()) {
            mContainerLayout.setVisibility(View.GONE);
        }
        View inflateLayout = inflater.inflate(getContainerLayoutRes(), null, false);
        // -1 is MATCH_PARENT, so the subclass layout fills the container in both directions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        mContainerLayout.addView(inflateLayout, params);

        return mInflateLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // findView needs getView(), which exists only after onCreateView; setListener needs the
        // bar found by findView; loading starts last.
        super.onActivityCreated(savedInstanceState);
        initData();
        findView();
        setListener();
        callGetDataOnEnterPage();
    }

    /**
     * Initializes data; called before findView
     */
    protected void initData() {

    }

    /**
     * Title buttons are disabled while progress runs, so the user cannot start the same action
     * again.
     */
    protected void setNavProgress(boolean isRunning) {
        mBCNavigationBar.setTitleBtnsEnable(!isRunning);
        if (isRunning) {
            mBCNavigationBar.showProgress();
        } else {
            mBCNavigationBar.stopProgress();
        }
    }

    @Override
    public void onDestroy() {
        removeOnLayoutListener();
        removeCallbacksOnDestroy();
        super.onDestroy();
    }

    /**
     *  Subclasses remove the runnables they posted to mUIHandler here
     */
    protected abstract void removeCallbacksOnDestroy();

    /**
     * Cancels the minimum-time Timer only if its task has not run yet, drops any pending delayed
     * loading runnable, stops the loading animation and ends the timeout thread.
     */
    private void cancelAllTasks() {
        if (mAtLeastLoadingTimerTask != null && !mAtLeastLoadingTimerTask.isExecuted()) {
            mAtLeastLoadingTimer.cancel();
        }
        mUIHandler.removeCallbacks(mLoadingDelayRunnable);
        mLoadDataView.stopLoading();

        stopCountLoadingTimeoutRunnable();
    }

    @Override
    public void backToLastFragment() {
        // Pending loading work is stopped before leaving so none of it touches this page
        // afterwards.
        cancelAllTasks();
        super.backToLastFragment();
    }

    public void hideNavigatorBar() {
        if (mBCNavigationBar == null) {
            Log.e(TAG, "(hideNavigatorBar) --- mBCNavigationBar is null");
        } else {
            mBCNavigationBar.setVisibility(View.GONE);
        }
    }

    protected void findView() {
        Log.d(TAG, "(findView) --- " + getClass().getName());
        View fragmentContainer = getView();
        mBCNavigationBar = (BCNavigationBar) fragmentContainer.findViewById(R.id.base_navigation_bar);

        mLoadDataView = new LoadDataView(getContext());
        mLoadDataView.setBackgroundColor(Utility.getResColor(R.color.white));
        // The loading view starts in the opposite state to the container: when content shows by
        // default, the loading view starts GONE.
        if (!isHideContainerByDefault()) {
            mLoadDataView.setVisibility(View.GONE);
        }
        // A title resource of 0 means no title text is set.
        if (getTitleTextRes() != 0) {
            mBCNavigationBar.getTitleTextView().setText(getTitleTextRes());
        }

        // The right button starts hidden and only showSaveButton makes it visible again.
        if (isShowNavigationBar()) {
            mBCNavigationBar.getRightButton().setVisibility(View.GONE);
        } else {
            mBCNavigationBar.setVisibility(View.GONE);
        }
        mScreenMask = (ViewGroup) fragmentContainer.findViewById(R.id.screen_mask);
        mScreenMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Runs after the shell views are found, so subclasses can rely on mBCNavigationBar and
        // mScreenMask.
        findContainerChildViews();
    }

    protected abstract void findContainerChildViews();

    protected void setListener() {
        mBCNavigationBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden before the subclass action runs.
                hideSoftInput();
                onTitleRightButtonClick();
            }
        });

        mBCNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Added last, after the buttons are wired; the layout pass that triggers it then places
        // the loading view.
        addOnLayoutListener();
    }

    /**
     * On each global layout until placement is done, asks the subclass to place the loading view.
     * A null answer makes the base add it below the navigation bar (only when the shell root is a
     * RelativeLayout) and finish. A non-null answer with isDoneSetLoadViewPos true finishes, and
     * false keeps the listener so the subclass is asked again on the next layout pass.
     */
    private void addOnLayoutListener() {
        if (mContainerLayout == null) {
            Log.e(TAG, "(addOnLayoutListener) --- mLoadingLayout is null");
        } else {
            mLoadingLayoutObserver = mContainerLayout.getViewTreeObserver();
            mOnLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                     if (mIsLoadingLayoutAdjusted) {
                         return;
                     }

                    SetLoadViewPosParams setLoadViewPosParams = setLoadViewPos(mLoadDataView);
                    if (setLoadViewPosParams == null) {
                        if (mInflateLayout instanceof RelativeLayout) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                                params.addRule(RelativeLayout.BELOW, mBCNavigationBar.getId());
                            mInflateLayout.addView(mLoadDataView, params);
                        }
                        finishLoadViewLayout();
                    } else if (setLoadViewPosParams.isDoneSetLoadViewPos) {
                        finishLoadViewLayout();
                    }

                }
            };
            mLoadingLayoutObserver.addOnGlobalLayoutListener(mOnLayoutListener);
        }
    }

    /**
     * Wires the retry button: it posts the stored retry runnable once and clears it, or else
     * repeats callGetDataOnEnterPage. It then marks placement done and detaches the layout
     * listener.
     */
    private void finishLoadViewLayout() {
        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRetryRunnable != null) {
                    mUIHandler.post(mRetryRunnable);
                    setRetryRunnable(null);
                } else {
                    callGetDataOnEnterPage();
                }
            }
        });

         mIsLoadingLayoutAdjusted = true;
         removeOnLayoutListener();
    }

    private void removeOnLayoutListener() {
        // isAlive is checked because ViewTreeObserver throws IllegalStateException when used after
        // it is no longer alive.
        if (mLoadingLayoutObserver != null && mOnLayoutListener != null && mLoadingLayoutObserver.isAlive()) {
            mLoadingLayoutObserver.removeGlobalOnLayoutListener(mOnLayoutListener);
        }
    }

    protected Rect getLoadingLayoutPosition() {
        return null;
    }

    /**
     * Default shows the bar; a subclass returning false hides the whole navigation bar in
     * findView.
     */
    protected boolean isShowNavigationBar() {
        return true;
    }

    protected abstract int getContainerLayoutRes();

    protected abstract int getTitleTextRes();

    protected abstract void onTitleRightButtonClick();

    protected void showSaveButton(){
        mBCNavigationBar.getRightButton().setVisibility(View.VISIBLE);
    }

    /**
     * Subclass by call setRetryRunnable(Runnable runnable) to set the retry task before the call if the task is not set
     * With reacquisition of data, if after the task is set to perform the click task after a click
     */
    protected void showLoadFailed(Runnable retryRunnable) {
        // The retry task is stored before the mode changes, so it is in place by the time the
        // failed view can be clicked.
        setRetryRunnable(retryRunnable);
        setLoadMode(LOAD_FAIL_MODE);
    }

    protected void setLoadMode(@LoadPageMode int loadMode) {
        // A timeout of 0 starts no timeout thread.
        setLoadMode(loadMode, 0);
    }

    /**
     * Enter a state loaded
     */
    protected void showLoadingMode(boolean isLoadRightNow) {
        showLoadingModeWithTimeout(isLoadRightNow, 0);
    }

    /**
     * Enter a state loaded
     */
    protected void showLoadingModeWithTimeout(boolean isLoadRightNow, int timeout) {
        // The mode is set directly here, and the delayed runnable checks it again when it fires.
        // Example: isLoadRightNow false and a result at 400 ms means the mode is no longer LOADING
        // at 1000 ms, so the loading view never appears.
        mCurrentPageMode = LOADING_MODE;
        if (mLoadingDelayRunnable == null) {
            mLoadingDelayRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mCurrentPageMode == LOADING_MODE) {
                        mLoadDataView.setVisibility(View.VISIBLE);
                        mLoadDataView.setLoading(R.string.common_loading_info);
                    }
                }
            };
        }

        /**
         *  Wait 1 s after the first entrance to the page will load the perspective
         */
        mUIHandler.postDelayed(mLoadingDelayRunnable, isLoadRightNow ? 0 : 1000);


        // A new Timer on every call; after LOAD_ANIMATION_MIN_TIME its task marks itself executed
        // and posts whatever result task setLoadMode gave it.
        mAtLeastLoadingTimer = new Timer();
        mAtLeastLoadingTimerTask = new AtLeastLoadingTimerTask();
        mAtLeastLoadingTimer.schedule(mAtLeastLoadingTimerTask, LOAD_ANIMATION_MIN_TIME);
        // timeout is in seconds, because LoadingTimeoutRunnable multiplies it by 1000.
        if (timeout > 0) {
            startCountLoadingTimeoutRunnable(timeout);
        }
    }

    protected void showLoadSuccess() {
        setLoadMode(LOAD_SUCCESS_MODE, 0);
    }

    /**
     * The mode is written under the fragment lock on the caller's thread, and the posted runnable
     * reads whatever mode holds when it runs. A loading mode is shown after 1 s the first time and
     * at once afterwards. Any other mode stops the timeout and shows its result, deferred into the
     * timer task if the minimum time has not passed. Example: success 200 ms after loading began
     * is shown at about 600 ms.
     */
    protected void setLoadMode(@LoadPageMode final int loadMode, final int timeout) {
        synchronized (this) {
            mCurrentPageMode = loadMode;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentPageMode == LOADING_MODE) {
                    boolean isLoadImmediately = mIsEverLoading;
                    showLoadingModeWithTimeout(isLoadImmediately, timeout);
                    mIsEverLoading = true;
                } else {
                    stopCountLoadingTimeoutRunnable();
                    // The Timer is null if loading was never shown, and the result is then shown
                    // directly.
                    if (mAtLeastLoadingTimer != null && mAtLeastLoadingTimerTask != null &&
                            !mAtLeastLoadingTimerTask.isExecuted()) {
                        mAtLeastLoadingTimerTask.setTask(new Runnable() {
                            @Override
                            public void run() {
                                refreshLoadResultWhenReady();
                            }
                        });
                    } else {
                        refreshLoadResultWhenReady();
                    }
                }
            }
        });
    }

    public void setRetryRunnable(Runnable retryRunnable) {
        mRetryRunnable = retryRunnable;
    }

    protected boolean getIsLoading() {
        return mCurrentPageMode == LOADING_MODE;
    }

    /**
     * Any earlier timeout thread is told to stop first, and each call starts a fresh thread.
     */
    private void startCountLoadingTimeoutRunnable(int timeout) {
        stopCountLoadingTimeoutRunnable();
        mLoadingTimeoutRunnable = new LoadingTimeoutRunnable(timeout);
        Thread timeoutThread = new Thread(mLoadingTimeoutRunnable);
        timeoutThread.start();
    }

    private void stopCountLoadingTimeoutRunnable() {
        // stop only sets a flag; the thread sees it within one 100 ms cycle and exits without
        // changing the mode.
        if (mLoadingTimeoutRunnable != null && !mLoadingTimeoutRunnable.isStop()) {
            mLoadingTimeoutRunnable.stop();
        }
    }

    /**
     * Posts to the UI thread and maps the current mode to the view. Success shows the content and
     * hides the loading view, LOAD_FAIL_MODE shows a generic failure, both device-open failures
     * share the login-failed message, and loading changes nothing.
     */
    private void refreshLoadResultWhenReady() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentPageMode == LOAD_SUCCESS_MODE) {
                    mContainerLayout.setVisibility(View.VISIBLE);

                    mLoadDataView.setVisibility(View.GONE);
                    mLoadDataView.loadSuccess();
                } else if (mCurrentPageMode == LOAD_FAIL_MODE ||
                        mCurrentPageMode == DEVICE_OPEN_FAIL_MODE || mCurrentPageMode == DEVICE_OPEN_PASSWORD_ERROR_MODE) {
                    int failRes;
                    if (mCurrentPageMode == LOAD_FAIL_MODE) {
                        failRes = R.string.common_load_failed;
                    } else {
                        failRes = R.string.devices_page_device_status_login_failed;
                    }
                    mLoadDataView.setVisibility(View.VISIBLE);
                    mLoadDataView.setLoadFailedState(failRes);
                } else if (mCurrentPageMode == LOADING_MODE) {

                }
            }
        });
    }

    protected boolean openDeviceAndRefreshUIBeforeSet(Device device) {
        return openDeviceAndRefreshUIBeforeSet(device, true);
    }

    /**
     * openDevice runs on the calling thread and the state is read right after it; this returns
     * true only for OPEN_SUCCEED. On failure the progress reset and optional toast are posted to
     * the UI thread, and a null device returns false with no UI change.
     */
    protected boolean openDeviceAndRefreshUIBeforeSet(Device device, final boolean isShowFailToast) {
        boolean isOpened = false;
        if (device == null) {
            Log.e(TAG, "(openDeviceBeforeSendCmd) ---device is null");
        } else {
            device.openDevice();
            if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                isOpened = true;
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setNavProgress(false);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        if (isShowFailToast) {
                            BCToast.showToast(getActivity(), R.string.devices_page_device_status_login_failed);
                        }
                    }
                });
            }
        }
        return isOpened;
    }

    /**
     * Unlike the Set variant, a failure is reported through the page state: a password error gives
     * DEVICE_OPEN_PASSWORD_ERROR_MODE and any other failure DEVICE_OPEN_FAIL_MODE, but only while
     * the fragment is added.
     */
    protected boolean openDeviceAndRefreshUIBeforeGet(Device device) {
        boolean isOpened = false;
        if (device == null) {
            Log.e(TAG, "(openDeviceBeforeSendCmd) ---device is null");
        } else {
            device.openDevice();
            if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                isOpened = true;
            } else if (isAdded()) {
                BC_DEVICE_STATE_E deviceState = device.getDeviceState();
                if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
                    setLoadMode(DEVICE_OPEN_PASSWORD_ERROR_MODE);
                } else {
                    setLoadMode(DEVICE_OPEN_FAIL_MODE);
                }
            }
        }
        return isOpened;
    }

    /**
     * This overload also stops the navigation progress; the other overloads only show the toast.
     */
    protected void showFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BCToast.showToast(getContext(), R.string.common_operate_failed);
                setNavProgress(false);
            }
        });
    }

    protected void showFailed(final int res) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BCToast.showToast(getContext(), res);
            }
        });
    }

    protected void showFailed(final String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BCToast.showToast(getContext(), string);
            }
        });
    }

    protected void showFailedContent(final int messageTextRes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BCToast.showToast(getContext(), messageTextRes);
            }
        });
    }

    protected void showSuccessful(final int messageTextRes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BCToast.showToast(getContext(), messageTextRes);
            }
        });
    }

    protected void showSuccessful(final String messageTextRes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BCToast.showToast(getContext(), messageTextRes);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The subclass hook is called on every change, and its boolean result is not used here.
        onFragmentHiddenChanged(hidden);
    }

    protected abstract boolean isHideContainerByDefault();

    /**
     * While a progress is showing, the result of the superclass is returned as is. Otherwise the
     * page hides the keyboard, leaves through backToLastFragment, which also cancels pending
     * loading tasks, and reports the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        boolean onBackPressed;
        if (isProgressShowing()) {
            onBackPressed = super.onBackPressed();
        } else {
            super.onBackPressed();
            hideSoftInput();
            backToLastFragment();
            onBackPressed = true;
        }
        return onBackPressed;
    }

    /**
     * To initiate a request to refresh the data interface
     * If the page has a loading interface, it is recommended that the interface of the data be encapsulated, to facilitate the binding of the retry button.
     */
    protected abstract void refreshDataAndItems();

    /**
     *  When the page enters the first call data acquisition interface
     *        callGetDataOnEnterPage() {
     *           showLoadingMode(false);
     *           refreshDataAndItems();
     *         }
     */
    protected abstract void callGetDataOnEnterPage();

    protected abstract boolean onFragmentHiddenChanged(boolean hidden);

    /**
     * Return null to have the base add the loading view below the navigation bar, or params with
     * isDoneSetLoadViewPos true once the subclass has placed it; false means it is asked again on
     * the next layout pass.
     */
    protected abstract SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView);


    /**
     * run and setTask lock the same task object, so whichever comes second posts the result
     * runnable set by the latest setTask. If the fragment is not added when the timer fires,
     * isExecuted stays false and a task set earlier is never posted.
     */
    private class AtLeastLoadingTimerTask extends TimerTask {

        private boolean isExecuted = false;
        private Runnable task;

        @Override
        public synchronized void run() {
            if (isAdded()) {
                isExecuted = true;
                if (mUIHandler != null && task != null) {
                    mUIHandler.post(task);
                }
            }
        }

        public boolean isExecuted() {
            return isExecuted;
        }

        public synchronized void setTask(Runnable runnable) {
            task = runnable;
            if (isExecuted && mUIHandler != null && task != null) {
                mUIHandler.post(task);
            }
        }
    }

    /**
     * Counts the timeout on its own thread in 100 ms steps, so stop() takes effect within one
     * step; if the page is still loading at the end it switches to LOAD_FAIL_MODE.
     */
    private class LoadingTimeoutRunnable implements Runnable {
        /**
         * Polling interval, unit ms
         */
        int CYCLE_TIME_MS = 100;
        /**
         * Timeout, unit s
         */
        int timeout = 10;
        boolean isStop = false;

        public boolean isStop() {
            return isStop;
        }

        public void stop() {
            isStop = true;
        }

       public LoadingTimeoutRunnable(int timeout) {
            this.timeout = timeout;
        }

        @Override
        public void run() {
            // Example: timeout 5 gives 5 * 1000 / 100 = 50 sleeps, about 5 s.
            int loopCount = timeout * 1000 / CYCLE_TIME_MS;
            while (loopCount > 0 && !isStop) {
                try {
                    // An interrupt is only logged, and that cycle still counts toward the total.
                    Thread.sleep(CYCLE_TIME_MS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                loopCount--;
            }

            if (!isStop) {
                // Takes the same lock that setLoadMode uses for its write, so the check and the
                // switch to failure happen together.
                synchronized (TempBaseLoadingFragment.this) {
                    if (mCurrentPageMode == LOADING_MODE) {
                        setLoadMode(LOAD_FAIL_MODE);
                    }
                }
                isStop = true;
            }
        }
    }

    /**
     * Result of setLoadViewPos; it is an inner class, so a subclass creates it through the
     * fragment instance.
     */
    public class SetLoadViewPosParams {
        public boolean isDoneSetLoadViewPos;
    }
}
