/*
 * Shows the installed version and whether an update is available, switching a tip area and a
 * bottom button between four modes. initViews reads the version name. It then either trusts the
 * global new-version flag and shows NEED_UPDATE at once, or starts a background VersionCheckerTask
 * and shows LOADING. The task's result writes the global flag back and picks the final mode. The
 * bottom button's tag records which action, update or retry, a tap should take.
 */
package com.android.bc.sysconfig.about;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.util.VersionChecker;

public class AppUpgradeFragment extends BCFragment {

    private static final String TAG = "AppUpgradeFragment";

    /**
     * LOADING is shown while a check runs. NEED_UPDATE and LOAD_FAILED show the bottom button;
     * LOADING and NO_NEED_UPDATE keep it invisible.
     */
    enum VIEW_MODE {
        LOADING,
        NEED_UPDATE,
        NO_NEED_UPDATE,
        LOAD_FAILED
    }

    private TextView mVersionTextView;
    private View mTipContainer;
    private TextView mTipTextView;
    private View mTipProgress;
    private View mTipErrorImage;
    private Button mBottomButton;

    /**
     * Latest check task, kept so that a tap while a check is still running does not start a second
     * one.
     */
    private VersionCheckerTask mTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_upgrade_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        initViews();
        setListener();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean onBackPressed() {
        // Pops to the previous fragment and then reports the press as consumed by returning true.
        backToLastFragment();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Clears callbacks under the same command that the About page's red-dot callback is
        // registered on.
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE);

        super.onDestroy();
    }

    private void findViews() {
        mVersionTextView = (TextView) getView().findViewById(R.id.version_text);
        mTipContainer = getView().findViewById(R.id.tip_container);
        mTipTextView = (TextView) getView().findViewById(R.id.tip_text);
        mTipProgress = getView().findViewById(R.id.tip_progress);
        mTipErrorImage = getView().findViewById(R.id.tip_error_image);
        mBottomButton = (Button) getView().findViewById(R.id.bottom_button);
    }

    /**
     * If the version name cannot be read, an empty text is shown. A network check is started only
     * when the global flag is not already set.
     */
    public void initViews() {
        String versionName;
        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),0).versionName;
            mVersionTextView.setText(versionName);
        } catch (Exception e) {
            e.printStackTrace();
            mVersionTextView.setText("");
        }

        if (GlobalApplication.getInstance().getIsHasNewVersionInSettings()) {
            setViewMode(VIEW_MODE.NEED_UPDATE);
        } else {
            executeVersionCheck();
        }
    }

    /**
     * Handles three cases: with no task yet, one is created; with a finished task, it is replaced;
     * with a running task, that task is kept and execute is skipped. Only a PENDING task is
     * executed, so a retry during a running check just redraws LOADING. For example, after
     * LOAD_FAILED the old task is FINISHED, a new PENDING one is made and executed, and the view
     * goes to LOADING.
     */
    private void executeVersionCheck() {
        if (null == mTask) {
            mTask = new VersionCheckerTask(getContext(), 10000);
        }
        // A finished task cannot be executed again, so a fresh one is created
        if (AsyncTask.Status.RUNNING != mTask.getStatus()
                && AsyncTask.Status.PENDING != mTask.getStatus()) {
            mTask = new VersionCheckerTask(getContext(), 10000);
        }
        if (AsyncTask.Status.PENDING == mTask.getStatus()) {
            mTask.execute();
        }

        // Set after execute; onPostExecute runs later on the UI thread, and its mode replaces this
        // one.
        setViewMode(VIEW_MODE.LOADING);
    }

    private void setListener() {
        BCNavigationBar navigationBar = (BCNavigationBar) getView().findViewById(R.id.navigation_bar);
        navigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });
        navigationBar.hideSaveButton();

        mBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the string resource id that setViewMode stores alongside the label,
                // so it tells which action the button currently stands for. A non-Integer or
                // unmatched tag does nothing.
                Object otag = v.getTag();
                if (otag instanceof Integer) {
                    Integer tag = (Integer) otag;
                    // Update opens the store listing through VersionChecker; retry reruns the
                    // check.
                    if (R.string.sidebar_about_app_version_page_update == tag) {
                        VersionChecker.goToGooglePlay(getContext());
                    } else if (R.string.common_dialog_retry_button == tag) {
                        executeVersionCheck();
                    }
                }
            }
        });
    }

    /**
     * Each mode sets the visibility of the progress view, error image, tip text and bottom button.
     * INVISIBLE keeps the layout from shifting between modes.
     */
    private void setViewMode(VIEW_MODE mode) {
        switch (mode) {
            case LOADING: {
                mTipProgress.setVisibility(View.VISIBLE);
                mTipErrorImage.setVisibility(View.INVISIBLE);
                mTipTextView.setVisibility(View.VISIBLE);
                mTipTextView.setText(R.string.sidebar_about_app_version_page_getting_version_info);
                mBottomButton.setVisibility(View.INVISIBLE);
                break;
            }
            case NEED_UPDATE: {
                mTipProgress.setVisibility(View.INVISIBLE);
                mTipErrorImage.setVisibility(View.INVISIBLE);
                mTipTextView.setVisibility(View.VISIBLE);
                mTipTextView.setText(R.string.sidebar_about_app_version_page_getting_version_info_succeed);
                mBottomButton.setVisibility(View.VISIBLE);
                mBottomButton.setTag(R.string.sidebar_about_app_version_page_update);
                mBottomButton.setText(R.string.sidebar_about_app_version_page_update);
                break;
            }
            case NO_NEED_UPDATE: {
                mTipProgress.setVisibility(View.INVISIBLE);
                mTipErrorImage.setVisibility(View.INVISIBLE);
                mTipTextView.setVisibility(View.VISIBLE);
                mTipTextView.setText(R.string.help_config_page_update_newest_version_item_description);
                mBottomButton.setVisibility(View.INVISIBLE);
                break;
            }
            case LOAD_FAILED: {
                mTipProgress.setVisibility(View.INVISIBLE);
                mTipErrorImage.setVisibility(View.VISIBLE);
                mTipTextView.setVisibility(View.VISIBLE);
                mTipTextView.setText(R.string.sidebar_about_app_version_page_getting_version_info_failed);
                mBottomButton.setVisibility(View.VISIBLE);
                mBottomButton.setTag(R.string.common_dialog_retry_button);
                mBottomButton.setText(R.string.common_dialog_retry_button);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Checks in the background whether a newer app version is available and
     * updates the view mode with the result.
     */
    class VersionCheckerTask extends AsyncTask<String, String, Integer> {
        private static final String TAG = "VersionChecker";

        /**
         * Both values are captured at construction and passed unchanged to
         * VersionChecker.isNeedUpdate in doInBackground.
         */
        private Context mContext;
        private int mTimeOut;

        public VersionCheckerTask(Context context, int timeOut) {
            mContext = context;
            mTimeOut = timeOut;
        }

        /**
         * Runs off the UI thread; its Integer result is handed to onPostExecute.
         */
        @Override
        protected Integer doInBackground(String... params) {
            return VersionChecker.isNeedUpdate(mContext, mTimeOut);
        }

        @Override
        protected void onPostExecute(Integer ret) {
            boolean hasNewVersion = ret > 0 ? true : false;
            GlobalApplication.getInstance().setIsShowHasNewVersionInSettings(hasNewVersion);

            if (ret > 0) {
                setViewMode(VIEW_MODE.NEED_UPDATE);
            } else if (ret == 0) {
                setViewMode(VIEW_MODE.NO_NEED_UPDATE);
            } else if (-1 == ret) {
                setViewMode(VIEW_MODE.NO_NEED_UPDATE);
            } else {
                setViewMode(VIEW_MODE.LOAD_FAILED);
            }
        }
    }
}
