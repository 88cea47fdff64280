/*
 * Shows a full-screen dialog with a device name and a description that neither the back key nor a
 * touch outside can close; only its got-it button dismisses it. The texts come from the
 * three-argument constructor and are put into the views in onCreate.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.bc.R;

public class PushLowPowerDialog extends Dialog {



    private TextView mDescTv;
    private String mDescription;
    private TextView mDeviceNameTv;
    private TextView mGotItTv;
    private String mDeviceName;

    /**
     * The only constructor that supplies the device name and description that initView displays.
     */
    public PushLowPowerDialog(@NonNull Context context, String deviceName, String decs) {
        super(context);
        mDeviceName = deviceName;
        mDescription = decs;
    }


    /**
     * Leaves the name and description null, so the dialog shows empty text.
     */
    public PushLowPowerDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected PushLowPowerDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.low_power_dialog, null);
        setContentView(root);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        initView();

        // Together with the next line, this leaves the button as the only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        mDescTv = (TextView) findViewById(R.id.text_desc);
        mDeviceNameTv = (TextView) findViewById(R.id.device_name_tv);

        mDescTv.setText(mDescription);
        mDeviceNameTv.setText(mDeviceName);
        // The button is looked up directly and only dismisses; no result is reported to the
        // caller.
        findViewById(R.id.got_it_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }




}
