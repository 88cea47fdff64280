/*
 * Shows a full-screen, transparent, untitled dialog with a spinning image, a progress text and a
 * cancel button that dismisses it. The views exist only after onCreate, which runs on the first
 * show, so setIsSave must come before that to swap in the saving text, and setLoadingText works
 * only after it. The spin starts in onCreate and onStart and is cleared in dismiss.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class TlMergeMp4LoadingDialog extends Dialog {
    private ImageView mLoadingStateImage;
    private TextView mLoadingTv;
    private View mCancelButton;
    private boolean showText;
    /**
     * Read once in onCreate; set it before the dialog is first shown.
     */
    private boolean isSave;

    public TlMergeMp4LoadingDialog(@NonNull Context context) {
        super(context);
    }

    public TlMergeMp4LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TlMergeMp4LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, hence this comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tl_loading_dialog_layout, null);
        mLoadingStateImage = (ImageView) view.findViewById(R.id.loading_state_image);
        setLoadImageAnimation(true);
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Fills the screen with a transparent background, so only the layout's own views are
        // visible.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        mLoadingTv = (TextView) findViewById(R.id.tv_process);
        if (isSave) {
            mLoadingTv.setText(R.string.timelapse_files_saving);
        }
        mCancelButton = findViewById(R.id.tv_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog; no callback is invoked here.
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the spin on each show, because dismiss clears it.
        setLoadImageAnimation(true);
    }

    @Override
    public void dismiss() {
        // Null before onCreate, when dismiss is called on a dialog never shown.
        if (mLoadingStateImage != null) {
            setLoadImageAnimation(false);
        }
        super.dismiss();
    }

    private void setLoadImageAnimation(boolean isRunning) {
        if (!isRunning) {
            mLoadingStateImage.clearAnimation();
        } else {
            RotateAnimation animation = Utility.getRotateProgressAnimation();
            mLoadingStateImage.startAnimation(animation);
        }
    }

    public void setLoadingText(String test) {
        // mLoadingTv is assigned in onCreate, so calling this before the first show throws a
        // NullPointerException.
        mLoadingTv.setText(test);
    }

    public void setIsSave() {
        isSave = true;
    }
}
