/*
 * Presents a full-screen, transparent, non-cancelable dialog that hosts a BaseCancelProgressbar.
 * The static mInstance tracks the dialog most recently shown, and showing a new one first
 * dismisses the previous one if it is still visible. The message is kept in mText, so text set
 * before the dialog is created appears when show runs. hideAfterMinimumTime leaves the timing to
 * the progress bar, and its callback dismisses through the superclass.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * 兼容dialog
 */

public class ProgressDialog extends Dialog {
    /**
     * Fallback message, resolved once when the class loads.
     */
    private static final String DEFAULT = Utility.getResString(R.string.devices_page_logining_device);
    private boolean mIsShowCancelButton;

    public ProgressDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Static, so it refers to the last shown dialog across all callers and lets show close an
     * earlier one.
     */
    private static ProgressDialog mInstance;

    private CharSequence mText = DEFAULT;
    private BaseCancelProgressbar mPg;
    private View.OnClickListener mCancelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_progress, null);
        setContentView(root);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        initView(root);

        setCancelable(false);
    }

    private void initView(View root) {
        mPg = (BaseCancelProgressbar) root.findViewById(R.id.cancel_pg);
        if (mIsShowCancelButton){
            mPg.setVisibility(View.VISIBLE);
        }else {
            mPg.setVisibility(View.GONE);
        }

        // A cancel click runs the caller's listener, if any, and then dismisses the dialog.
        mPg.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public void setText(CharSequence str) {
        mText = str;
        if (mPg != null) {
            mPg.showWithContent(str);
        }
    }

    public void hideCancelButton() {
        if (mPg != null){
            mPg.hideCancelButton();
        }
        mIsShowCancelButton = false;

    }

    @Override
    public void show() {
        // Keeps at most one of these dialogs on screen at a time.
        if (mInstance != null && mInstance.isShowing())
            mInstance.dismiss();
        super.show();
        mInstance = this;
        // mPg is normally set here, because the first super.show creates the dialog and runs
        // initView.
        if (mPg != null) {
            mPg.showWithContent(mText);
        }
    }

    @Override
    public void dismiss() {
        // The guard stops a dialog that is not showing from touching mPg or clearing another
        // dialog's static reference.
        if (isShowing()) {
            mInstance = null;
            mPg.hideImmediately();
            super.dismiss();
        }
    }

    public void setOnCancelListener(final View.OnClickListener listener) {
        mCancelListener = listener;
        if (mPg == null) {
            return;
        }
        // Replaces the handler installed in initView; if called before creation, only the field is
        // set, and initView's handler picks it up later.
        mPg.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
    }

    public void show(String str) {
        // The text is applied after showing, so the progress bar restarts its show with the new
        // text.
        show();
        setText(str);
    }

    public void show(int contentRes) {
       show(Utility.getResString(contentRes));
    }


    public void hideAfterMinimumTime() {
        hideAfterMinimumTime(null);
    }

    public void hideAfterMinimumTime(final Runnable myRunnable) {
        // Does nothing when the dialog is not showing.
        if (isShowing())
            mPg.hideAfterMinimumTime(new Runnable() {
                @Override
                public void run() {
                    mInstance = null;
                    if (myRunnable != null) {
                        myRunnable.run();
                    }
                    // Calls the superclass dismiss because the bar is already hiding; the
                    // overridden dismiss would also call hideImmediately on it.
                    ProgressDialog.super.dismiss();
                }
            });

    }
}
