/*
 * Shows a full-screen, transparent, untitled dialog whose content is a LoadingImage. The image's
 * animation starts in onStart each time the dialog is shown and stops in dismiss before the window
 * closes.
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

public class ConnectingDialog extends Dialog {

    private LoadingImage mLoadingImage;

    public ConnectingDialog(@NonNull Context context) {
        super(context, R.style.DIALOG_DOWNLOAD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.connecting_dialog, null);
        setContentView(v);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Touches outside the dialog do not close it; the back key still can, and cancel ends in
        // dismiss, which stops the animation.
        setCanceledOnTouchOutside(false);
        initView(v);
        initData();
    }

    private void initData() {
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void initView(View v) {
        mLoadingImage = (LoadingImage) v.findViewById(R.id.connecting_dialog_loading_image);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLoadingImage.startAnimation();
    }

    @Override
    public void dismiss() {
        // mLoadingImage is null if the dialog is dismissed before onCreate has ever run.
        if (mLoadingImage != null) {
            mLoadingImage.stopAnimation();
        }
        super.dismiss();
    }
}
