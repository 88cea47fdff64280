/*
 * A status panel for remote configuration pages that shows either a spinning progress view or one
 * message text. For each of the four display modes, setMode stores the mode, shows the progress
 * view or sets the matching message, and makes the panel visible. The three-argument form starts
 * the spin through a post and uses a different connect-failed text for non-IPC devices.
 * stopLoading ends the spin, records LOAD_SUCCESS and hides the panel. The mode checks read only
 * the stored mode, so they reflect the last setMode call even if visibility was changed directly.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class RemoteConfigLoadView extends LinearLayout {
    /**
     * Mode numbers for setMode. LOAD_SUCCESS has no case of its own and only changes the stored
     * mode.
     */
    public static final int LOADING_MODE = 0;
    public static final int LOGIN_FAILED_MODE = 1;
    public static final int UNINITIALIZED_MODE = 2;
    public static final int PASSWORD_ERROR_MODE = 3;
    public static final int LOAD_SUCCESS      = 4;

    private View mProgressView;
    private TextView mTextView;
    /**
     * Last mode passed to setMode, including values with no case, which leave the views unchanged.
     */
    private int mCurrentMode;
    private View mBottomLine;

    public RemoteConfigLoadView(Context context) {
        super(context);
        // Inflating with attachToRoot true adds the layout's content to this LinearLayout and
        // returns this view, so initView searches its own children.
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_load_view, this, true);
        initView(view);
    }


    public RemoteConfigLoadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_load_view, this, true);
        initView(view);
    }


    public RemoteConfigLoadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_load_view, this, true);
        initView(view);
    }


    private void initView(View view) {
        mProgressView = view.findViewById(R.id.remote_config_loading_progress);
        mTextView = (TextView) view.findViewById(R.id.remote_config_loading_text_view);
        mBottomLine = view.findViewById(R.id.remote_config_load_bottom_view);
    }


    public int getMode() {
        return mCurrentMode;
    }

    public void setMode(int mode) {
        mCurrentMode = mode;
        // An unknown mode, including LOAD_SUCCESS, falls to default. The mode is stored, but
        // visibility and text stay as they were.
        switch (mode) {
            case LOADING_MODE:
                mTextView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
                // The animation starts at once here, whereas the three-argument setMode defers it.
                mProgressView.startAnimation(Utility.getRotateProgressAnimation());
                setVisibility(View.VISIBLE);
                break;

            case LOGIN_FAILED_MODE:
                mTextView.setVisibility(View.VISIBLE);
                // Clearing the animation removes any spin left by LOADING_MODE before the text
                // replaces it.
                mProgressView.clearAnimation();
                mProgressView.setVisibility(GONE);
                mTextView.setText(R.string.remote_config_page_connect_failed_retry);
                setVisibility(View.VISIBLE);
                break;

            case UNINITIALIZED_MODE:
                mTextView.setVisibility(View.VISIBLE);
                mProgressView.clearAnimation();
                mProgressView.setVisibility(GONE);
                mTextView.setText(R.string.common_not_init);
                setVisibility(View.VISIBLE);
                break;

            case PASSWORD_ERROR_MODE:
                mTextView.setVisibility(View.VISIBLE);
                mProgressView.clearAnimation();
                mProgressView.setVisibility(GONE);
                mTextView.setText(R.string.common_password_error);
                setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    public void setMode(int mode, boolean isIpc, String deviceType) {
        mCurrentMode = mode;
        switch (mode) {
            case LOADING_MODE:
                mTextView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
                // View.post runs the start on the UI thread after this call returns, not during
                // it.
                mProgressView.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressView.startAnimation(Utility.getRotateProgressAnimation());
                    }
                });
                setVisibility(View.VISIBLE);
                break;

            case LOGIN_FAILED_MODE:
                mTextView.setVisibility(View.VISIBLE);
                mProgressView.clearAnimation();
                mProgressView.setVisibility(GONE);
                // IPC devices get the plain retry text. Other devices get a text built by
                // String.format, with deviceType filling its placeholder.
                if (isIpc) {
                    mTextView.setText(R.string.remote_config_page_connect_failed_retry);
                } else {
                    mTextView.setText(String.format(Utility.getResString(R.string.remote_config_page_notipc_connection_failed_retry), deviceType));
                }
                setVisibility(View.VISIBLE);
                break;

            case UNINITIALIZED_MODE:
                mTextView.setVisibility(View.VISIBLE);
                mProgressView.clearAnimation();
                mProgressView.setVisibility(GONE);
                mTextView.setText(R.string.common_not_init);
                setVisibility(View.VISIBLE);
                break;

            case PASSWORD_ERROR_MODE:
                mTextView.setVisibility(View.VISIBLE);
                mProgressView.clearAnimation();
                mProgressView.setVisibility(GONE);
                mTextView.setText(R.string.common_password_error);
                setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    public boolean isRetryMode() {
        // True only for LOGIN_FAILED_MODE. Loading, the other message modes and LOAD_SUCCESS all
        // give false.
        return (LOGIN_FAILED_MODE == mCurrentMode);
    }

    public boolean isPasswordErrorMode() {
        return (PASSWORD_ERROR_MODE == mCurrentMode);
    }

    public boolean isUninitializedMode() {
        return (UNINITIALIZED_MODE == mCurrentMode);
    }
    public void stopLoading() {
        mProgressView.clearAnimation();
        // setMode(LOAD_SUCCESS) only updates the stored mode, so the explicit GONE below is what
        // hides the panel.
        setMode(LOAD_SUCCESS);
        setVisibility(View.GONE);
    }

    public void setBottomLineVisible(boolean isVisible){
        // Independent of the mode, since neither setMode touches this line.
        mBottomLine.setVisibility(isVisible ? VISIBLE : GONE);
    }

}
