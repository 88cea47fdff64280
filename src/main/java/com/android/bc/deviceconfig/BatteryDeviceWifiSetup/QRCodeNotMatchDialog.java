/*
 * Shows a full-screen, non-cancellable dialog from the qrcode_not_match_dialog layout, whose only
 * wired control, the close view, dismisses it.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.bc.R;
import com.android.bc.util.Utility;

class QRCodeNotMatchDialog extends Dialog implements View.OnClickListener {

    public QRCodeNotMatchDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取Dialog的window，
        // 同时设置背景以及显示大小，只能在OnCreate以后获取
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //默认View的宽高都是matchParent，如果有具体需求，请可以依照项目情况修改
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.qrcode_not_match_dialog, null);
        // Content must be set after requestFeature, because Android rejects window feature
        // requests once content is added.
        setContentView(mView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Utility.getResColor(R.color.black_transplate)));
        // MATCH_PARENT in both directions makes the dialog cover the whole screen over the
        // background colour set above.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        initView(mView);

        // The back key and outside touches don't close it, so the close view is the only way out.
        setCancelable(false);
    }

    private void initView(View mView) {
        mView.findViewById(R.id.voice_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the close view uses this listener, so any click dismisses.
        dismiss();
    }
}
