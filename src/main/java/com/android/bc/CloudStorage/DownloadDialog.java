/*
 * A full-screen, non-cancelable dialog that reports a file download in one of three states.
 * Downloading shows a percentage; failed shows retry and cancel buttons; succeeded shows view and
 * OK buttons plus share cards. onCreate inflates the content view once and wires its buttons, and
 * show picks the state, deferring the update if onCreate has not run yet. The button handlers read
 * mState, so the same two buttons mean different things in each state. Share and view actions go
 * to a Callback, and retries go to an OnRetryListener.
 */
package com.android.bc.CloudStorage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DownloadDialog extends Dialog {
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOAD_FAILED = 2;
    public static final int DOWNLOAD_SUCCEEDED = 3;
    /**
     * Last state passed to realShow; both bottom button handlers branch on it.
     */
    private int mState;
    private LinearLayout mBottomBtnLayout;
    private ProgressBar mProgressBar;
    private TextView mDownloadStateTv;
    private TextView mDownloadFileNameTv;
    private Button mDismissBtn;
    private Button mRetryBtn;
    private View mDownloadContentView;
    private View mBtnCenterDivider;
    private View mShareCard;
    private View mShareCardWeb;

    /**
     * Set at the end of onCreate; until then every child view field is null.
     */
    private boolean mIsCreated;
    /**
     * Pending realShow from a show call made before onCreate ran; onCreate posts it and then
     * clears it.
     */
    private Runnable mRunnableAfterCreated;
    /**
     * Selects the landscape layout in onCreate; only the boolean constructor sets it.
     */
    private boolean mIsland;

    private String mPath = "";
    private OnRetryListener mOnRetryListener;

    /**
     * Every constructor casts the context, so the dialog must be built from a BaseActivity or a
     * ClassCastException is thrown; it is used to report the share-shown event.
     */
    private final BaseActivity mActivity;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DOWNLOADING, DOWNLOAD_FAILED, DOWNLOAD_SUCCEEDED})
    public @interface DownloadUiMode {
    }

    private Callback callback;

    public DownloadDialog(@NonNull Context context) {
        super(context);
        mActivity = (BaseActivity) context;
    }

    public DownloadDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mActivity = (BaseActivity) context;
    }

    public DownloadDialog(Context context, boolean isIsland) {
        super(context);
        mActivity = (BaseActivity) context;
        this.mIsland = isIsland;
    }

    protected DownloadDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mActivity = (BaseActivity) context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean getIsland() {
        return mIsland;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        int layoutId;
        if(!mIsland){
            layoutId = R.layout.download_cloud_file_dialog_layout;
        }else{
            layoutId = R.layout.download_cloud_file_dialog_layout_land;
        }
        // The content view is kept across re-creations. A view can have only one parent, so it is
        // detached first; otherwise setContentView would throw IllegalStateException.
        if (mDownloadContentView != null && mDownloadContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mDownloadContentView.getParent()).removeView(mDownloadContentView);
        }

        // Inflation and listener wiring happen only the first time, so the layout picked from
        // mIsland is fixed at the first onCreate.
        if (null == mDownloadContentView) {

            mDownloadContentView = LayoutInflater.from(getContext()).inflate(layoutId, null);

            TextView shareWeb = (TextView) mDownloadContentView.findViewById(R.id.tv_share_web);
            // Picks one of two description strings depending on whether capture sales is on, and
            // puts the app name into its format placeholder.
            shareWeb.setText(String.format(Utility.getResString(GlobalApplication.getInstance().isCaptureSalesOn() ?
                            R.string.capture_video_share_description :
                            R.string.capture_video_share_description_no_gift),
                    AppClient.getAppName()));

            mProgressBar = (ProgressBar) mDownloadContentView.findViewById(R.id.progress_bar);
            mDownloadStateTv = (TextView) mDownloadContentView.findViewById(R.id.state_tv);
            mDownloadFileNameTv = (TextView) mDownloadContentView.findViewById(R.id.name_tv);
            mDismissBtn = (Button) mDownloadContentView.findViewById(R.id.left_btn);
            mShareCard = mDownloadContentView.findViewById(R.id.card_share);
            mShareCardWeb = mDownloadContentView.findViewById(R.id.card_share_web);
            mRetryBtn = (Button) mDownloadContentView.findViewById(R.id.right_btn);
            mBtnCenterDivider = mDownloadContentView.findViewById(R.id.btn_center_divider);
            mBottomBtnLayout = (LinearLayout) mDownloadContentView.findViewById(R.id.bottom_btn_layout);

            // Right button: after success it is labelled OK and closes the dialog. In other states
            // it asks the retry listener to restart, and the dialog stays open when no listener is
            // set.
            mRetryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mState == DOWNLOAD_SUCCEEDED) {
                        dismiss();
                    } else {
                        if (null != mOnRetryListener) {
                            mOnRetryListener.onRetry();
                        }
                    }
                }
            });

            // Left button: after success it is the view-video button and notifies the callback
            // before closing; in other states it acts as cancel.
            mDismissBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mState == DOWNLOAD_SUCCEEDED) {

                        if (callback != null) {
                            callback.onViewFileClick();
                        }

                        dismiss();
                    } else {
                        dismiss();
                    }
                }
            });
            // Both share buttons close the dialog only when a callback is set; otherwise the tap
            // does nothing.
            mDownloadContentView.findViewById(R.id.btn_share_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onShareToWebClick();
                        dismiss();
                    }
                }
            });
            mDownloadContentView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onShareToOthers();
                        dismiss();
                    }
                }
            });
        }

        setContentView(mDownloadContentView);
        // The transparent background and MATCH_PARENT window size make the window cover the whole
        // screen, with only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Back presses and outside taps cannot close it; only the buttons call dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mIsCreated = true;

        Log.d(getClass().getName(), "fortest (onCreate) --- ");
        if (null != mRunnableAfterCreated) {
            Log.d(getClass().getName(), "fortest (onCreate) --- null != mRunnableAfterCreated");

            // Posted rather than run inline, so the update happens after onCreate returns. It is
            // cleared so a later re-create does not replay an old state.
            new Handler().post(mRunnableAfterCreated);
            mRunnableAfterCreated = null;
        }

    }


    public void setOnRetryListener(OnRetryListener listener) {
        mOnRetryListener = listener;
    }

    /**
     * Shows the dialog if it is hidden, then applies the state. If onCreate has not run, the state
     * and name are captured in a runnable that onCreate posts; otherwise they are applied at once.
     */
    public void show(@DownloadUiMode final int downloadState, final CharSequence fileName) {
        if (!isShowing()) {
            Log.d(getClass().getName(), "fortest (realShow) --- show();");
            show();
        }
        Log.d(getClass().getName(), "fortest (show) --- downloadState , message= " + downloadState+ fileName);
        if (!mIsCreated) {
            mRunnableAfterCreated = new Runnable() {
                @Override
                public void run() {
                    realShow(downloadState, fileName);
                }
            };
        } else {
            Log.d(getClass().getName(), "fortest (show) --- realShow(downloadState, message);");

            realShow(downloadState, fileName);
        }
    }

    public void setPath(String path) {
        mPath = path;
    }

    /**
     * Applies one state to the views; it can only run after onCreate, because every view field is
     * assigned there.
     */
    private void realShow(@DownloadUiMode int downloadState, CharSequence fileName) {
        mState = downloadState;

        mShareCard.setVisibility(DOWNLOAD_SUCCEEDED == downloadState ? View.VISIBLE : View.GONE);
        // The web share card needs three conditions: success, an app name matching a fixed string
        // ignoring case, and Utility.isHighQuality returning true for the path given to setPath
        // beforehand.
        mShareCardWeb.setVisibility(DOWNLOAD_SUCCEEDED == downloadState && AppClient.getAppName().equalsIgnoreCase("reolink")
                && Utility.isHighQuality(mPath) ? View.VISIBLE : View.GONE);
        if (DOWNLOAD_FAILED == downloadState) {
            mBottomBtnLayout.setVisibility(View.VISIBLE);
            mDismissBtn.setVisibility(View.VISIBLE);
            mBtnCenterDivider.setVisibility(View.VISIBLE);
            mRetryBtn.setVisibility(View.VISIBLE);
            mRetryBtn.setText(R.string.common_dialog_retry_button);
            mDismissBtn.setText(R.string.common_dialog_cancel_button);
            mDownloadStateTv.setText(R.string.remote_playback_download_dialog_download_failed);
            mProgressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar_fail));
        } else if (DOWNLOADING == downloadState) {
            mBottomBtnLayout.setVisibility(View.GONE);
            mProgressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar));
            setProgress(0);
        } else {
            mBottomBtnLayout.setVisibility(View.VISIBLE);
            mDismissBtn.setVisibility(View.VISIBLE);
            // After success both buttons stay visible but the divider between them is hidden.
            mBtnCenterDivider.setVisibility(View.GONE);
            mRetryBtn.setVisibility(View.VISIBLE);
            mDismissBtn.setText(R.string.common_view_video);
            mRetryBtn.setText(R.string.common_dialog_ok_button);
            mDownloadStateTv.setText(R.string.remote_playback_download_dialog_downloaded);
            mProgressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar));
            mActivity.reportEvent("Cloud", "cloudDownloadShowShare");
        }
        mDownloadFileNameTv.setText(fileName);
    }

    /**
     * The null checks make calls before onCreate do nothing. The value goes to the bar unchanged,
     * so callers pass a percent, e.g. 42 shows the downloading text followed by "42%".
     */
    public void setProgress(int progress) {
        if (null != mDownloadStateTv && null != mProgressBar) {
            mDownloadStateTv.setText(Utility.getResString(R.string.remote_playback_download_dialog_downloading) + " " + progress + "%");
            mProgressBar.setProgress(progress);
        }
    }

    public interface Callback {

        void onViewFileClick();

        void onShareToWebClick();

        void onShareToOthers();
    }

    public interface OnRetryListener {
        void onRetry();
    }

}
