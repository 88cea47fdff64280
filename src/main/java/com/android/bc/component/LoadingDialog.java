/*
 * A full-screen, transparent, untitled dialog showing a rotating image and an optional text line.
 * The rotation starts when the content is built in onCreate, restarts in onStart each time the
 * dialog is shown, and is cleared in dismiss. Whether the text line is visible is fixed at
 * construction; the one-argument constructor leaves it hidden. The views exist only after
 * onCreate, so anything that touches them depends on the dialog having been created.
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
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class LoadingDialog extends Dialog {
    private ImageView mLoadingStateImage;
    private boolean showText;
    private TextView mLoadingTv;

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    public LoadingDialog(@NonNull Context context, boolean showText) {
        super(context);
        this.showText = showText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading, null);
        mLoadingStateImage = (ImageView) view.findViewById(R.id.loading_state_image);

        setLoadImageAnimation(true);

        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mLoadingTv = (TextView) findViewById(R.id.tv_process);
        mLoadingTv.setVisibility(showText ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setLoadImageAnimation(true);
    }

    @Override
    public void dismiss() {
        // If the dialog is dismissed before onCreate ran, the image is still null, so stopping the
        // rotation is skipped.
        if (mLoadingStateImage != null) {
            setLoadImageAnimation(false);
        }
        super.dismiss();
    }

    private void setLoadImageAnimation(boolean isRunning) {
        if (!isRunning) {
            mLoadingStateImage.clearAnimation();
        } else {
            RotateAnimation operatingAnim = Utility.getRotateProgressAnimation();
            mLoadingStateImage.startAnimation(operatingAnim);
        }
    }

    public void setLoadingText(String test) {
        // mLoadingTv is assigned in onCreate, so this must be called after the dialog has been
        // created.
        mLoadingTv.setText(test);
    }
}
