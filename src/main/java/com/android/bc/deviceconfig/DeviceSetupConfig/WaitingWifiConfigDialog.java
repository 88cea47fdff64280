package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import com.android.bc.R;

/**
 * Shown while the device tests the Wi-Fi settings. It can't be cancelled; its one button saves
 * the settings without waiting for the test (the caller's listener).
 */
public class WaitingWifiConfigDialog extends Dialog {

    private View.OnClickListener mSaveAndSkipListener;

    public WaitingWifiConfigDialog(@NonNull Context context, View.OnClickListener saveAndSkipListener) {
        super(context);
        mSaveAndSkipListener = saveAndSkipListener;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.waiting_wifi_config_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.waiting_wifi_config_save_and_skip_btn).setOnClickListener(mSaveAndSkipListener);
    }
}
