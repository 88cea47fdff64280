/*
 * Shows a full-screen dialog whose single inflated view is switched between four upload modes:
 * ready to upload, uploading, failed and succeeded. Callers pick a mode with show(int). If
 * onCreate has not run yet, the mode is stored in a runnable and applied after creation; otherwise
 * realShow applies it at once. realShow records the mode in mDownloadState, and the left button's
 * handler reads it later to decide whether to report onIgnore. While uploading, setProgress
 * updates the bar and the percentage text, and the OperationListener receives the button outcomes.
 */
package com.android.bc.CloudStorage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.Html;
import android.text.TextUtils;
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

import com.android.bc.R;
import com.android.bc.component.MaxHeightScrollView;
import com.android.bc.devicemanager.CheckUpgradeBoardManager;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UrgentUploadUpdateDialog extends Dialog {
    private View mDownloadContentView;
    private ProgressBar mProgressBar;
    private TextView mDownloadStateTv;
    private TextView mLogTv;
    private Button mRetryBtn;
    private Button mDismissBtn;
    private LinearLayout mBottomBtnLayout;
    private View mBtnCenterDivider;
    /**
     * Pending realShow call stored by show() when onCreate has not run yet; onCreate posts it once
     * and clears it, and a second early show() replaces the first, so only the last mode is
     * applied.
     */
    private Runnable mRunnableAfterCreated;
    /**
     * Set at the end of onCreate and never reset, so after the first creation every show() applies
     * its mode immediately.
     */
    private boolean mIsCreated;

    /**
     * Last mode applied by realShow; the left button's click handler reads it to decide whether
     * dismissing counts as ignoring the upload.
     */
    private int mDownloadState = READY_TO_UPLOAD;
    /**
     * Substituted into the ready-to-upload message when realShow runs, so it must be set before
     * show(READY_TO_UPLOAD) to appear in the text.
     */
    private String deviceName = "";

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Source-only IntDef, so lint restricts show and realShow arguments to the four constants
     * below without any runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({UPLOADING, UPLOADING_FAILED, UPLOADING_SUCCEEDED, READY_TO_UPLOAD})
    public @interface DownloadUiMode{}
    public static final int UPLOADING = 1;
    public static final int UPLOADING_FAILED = 2;
    public static final int UPLOADING_SUCCEEDED = 3;
    public static final int READY_TO_UPLOAD = 4;


    public UrgentUploadUpdateDialog(@NonNull Context context) {
        super(context);
    }

    public UrgentUploadUpdateDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected UrgentUploadUpdateDialog(@NonNull Context context, boolean cancelable,
                                       @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // When the dialog is created again, the view kept from the last creation still has a
        // parent, and setContentView would fail on a view that already has one, so it is detached
        // first.
        if (mDownloadContentView != null && mDownloadContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mDownloadContentView.getParent()).removeView(mDownloadContentView);
        }

        // Inflation and listener wiring happen only on the first creation; later creations reuse
        // the same views, listeners and current text.
        if (mDownloadContentView == null) {
            mDownloadContentView = LayoutInflater.from(getContext()).inflate(R.layout.urgent_upload_update_dialog, null);
            mProgressBar = (ProgressBar) mDownloadContentView.findViewById(R.id.progress_bar);
            mDownloadStateTv = (TextView) mDownloadContentView.findViewById(R.id.state_tv);
            mLogTv = (TextView) mDownloadContentView.findViewById(R.id.log_tv);
            MaxHeightScrollView mMaxHeightScrollView = (MaxHeightScrollView) mDownloadContentView.findViewById(R.id.scroll);
            mMaxHeightScrollView.setSpare(400);
            mDismissBtn = (Button) mDownloadContentView.findViewById(R.id.left_btn);
            mRetryBtn = (Button) mDownloadContentView.findViewById(R.id.right_btn);
            mBtnCenterDivider = mDownloadContentView.findViewById(R.id.btn_center_divider);
            mBottomBtnLayout = (LinearLayout) mDownloadContentView.findViewById(R.id.bottom_btn_layout);
            // The right button is labelled retry in the failed mode and upgrade in the ready mode,
            // and both labels lead to onStart after the dialog closes.
            mRetryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (mOperationListener != null) {
                        mOperationListener.onStart();
                    }
                }
            });
            // The left button always closes the dialog but reports onIgnore only in
            // READY_TO_UPLOAD; in the failed (cancel) and succeeded (got it) modes it just closes.
            mDismissBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    Log.d(getClass().getName(), "fortest (onClick) --- mDownloadState = " + mDownloadState);
                    if (mDownloadState == READY_TO_UPLOAD) {
                        if (mOperationListener != null) {
                            mOperationListener.onIgnore();
                        }
                    }
                }
            });
        }
        setContentView(mDownloadContentView);
        // A transparent window background plus MATCH_PARENT size lets the inflated layout draw its
        // own full-screen backdrop.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Back and outside taps are disabled, so only the buttons close the dialog; in UPLOADING
        // the buttons are hidden, so it stays up until the caller changes mode or dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mIsCreated = true;

        Log.d(getClass().getName(), "fortest (onCreate) --- ");

        if (mRunnableAfterCreated != null) {
            Log.d(getClass().getName(), "fortest (onCreate) --- null != mRunnableAfterCreated");
            // Posted rather than run inline so realShow runs after onCreate returns; clearing the
            // field keeps it from running again on a later creation.
            new Handler().post(mRunnableAfterCreated);
            mRunnableAfterCreated = null;
        }
    }

        private OperationListener mOperationListener;


    public void setOperationListener(OperationListener onRetryListener) {
        mOperationListener = onRetryListener;
    }
    public interface OperationListener {
        void onStart();
        void onIgnore();
    }


    /**
     * Returns true once the dialog is shown and the mode applied or queued, and false if any
     * exception escapes, such as a failure to show the window.
     */
    public boolean show(@DownloadUiMode int downloadState) {
        try {
            if (!isShowing()) {
                Log.d(getClass().getName(), "fortest (realShow) --- show();");
                show();
            }

            Log.d(getClass().getName(), "fortest (show) --- downloadState , message= " + downloadState);
            if (!mIsCreated) {
                mRunnableAfterCreated = new Runnable() {
                    @Override
                    public void run() {
                        realShow(downloadState);
                    }
                };
            } else {
                Log.d(getClass().getName(), "fortest (show) --- realShow(downloadState, message);");
                realShow(downloadState);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Makes the progress bar visible first because READY_TO_UPLOAD hides it; for example, READY
     * followed by UPLOADING shows the bar again here.
     */
    private void realShow(@DownloadUiMode int downloadState) {
        mProgressBar.setVisibility(View.VISIBLE);
        mDownloadState = downloadState;
        if (UPLOADING_FAILED == downloadState) {
            mBottomBtnLayout.setVisibility(View.VISIBLE);
            mDismissBtn.setVisibility(View.VISIBLE);
            mBtnCenterDivider.setVisibility(View.VISIBLE);
            mRetryBtn.setVisibility(View.VISIBLE);
            mRetryBtn.setText(R.string.common_dialog_retry_button);
            mDismissBtn.setText(R.string.common_dialog_cancel_button);
            mDownloadStateTv.setText(R.string.common_view_upload_failed);
            mProgressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar_fail));
        } else if (UPLOADING == downloadState){
            mBottomBtnLayout.setVisibility(View.GONE);
            mProgressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar));
            mDownloadStateTv.setText(R.string.common_view_uploading_not_out_of_app);
            setProgress(0);
        } else if (READY_TO_UPLOAD == downloadState){
            mBottomBtnLayout.setVisibility(View.VISIBLE);
            mDismissBtn.setVisibility(View.VISIBLE);
            mBtnCenterDivider.setVisibility(View.VISIBLE);
            mRetryBtn.setVisibility(View.VISIBLE);
            mDismissBtn.setText(R.string.common_ignore);
            mRetryBtn.setText(R.string.common_view_upgrade_button);

            // The changelog heading is added only when a last log exists, and it is appended to
            // the message before formatting, so deviceName fills the message's placeholder.
            String targetStr = "";
            boolean hasLog = !TextUtils.isEmpty(CheckUpgradeBoardManager.mLastLog);
            if (hasLog) {
                targetStr = "\n\n" + Utility.getResString(R.string.common_new_firmware_ver_changelog) + ":";
            }

            mDownloadStateTv.setText(String.format(Utility.getResString(R.string.update_device_dialog_message) + targetStr, deviceName));

            // The log is rendered as HTML in its own text view under the message.
            if (hasLog) {
                mLogTv.setVisibility(View.VISIBLE);
                mLogTv.setText(Html.fromHtml(CheckUpgradeBoardManager.mLastLog));
            }
            mProgressBar.setVisibility(View.GONE);
        } else {
            /**
             * 上传成功的提示
             */
            mBottomBtnLayout.setVisibility(View.VISIBLE);
            // Success, and any other value, shows a single got-it button; with the retry button
            // and divider hidden, closing triggers no listener call.
            mDismissBtn.setVisibility(View.VISIBLE);
            mBtnCenterDivider.setVisibility(View.GONE);
            mRetryBtn.setVisibility(View.GONE);
            mDismissBtn.setText(R.string.common_i_got_it_button);
            mDownloadStateTv.setText(R.string.common_view_upgrade_tip);
            mProgressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar));

        }
    }

    /**
     * Does nothing until onCreate has created the views; afterwards it overwrites the state text
     * with the uploading message plus the percentage in any mode, for example "... 42%" for 42.
     */
    public void setProgress(int progress) {
        if (null != mDownloadStateTv && null != mProgressBar) {
            mDownloadStateTv.setText(Utility.getResString(R.string.common_view_uploading_not_out_of_app) + " " + progress + "%");
            mProgressBar.setProgress(progress);
        }
    }

}
