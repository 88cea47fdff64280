/*
 * Shows a full-screen, transparent-backed dialog for choosing one of three picture modes: auto,
 * colour, or black and white. The caller sets the current code with setMode before the dialog is
 * created, and onCreate marks the matching option as selected. Tapping an option stores its code
 * and dismisses the dialog, and the caller reads the choice with getMode. Tapping the cancel text
 * or the backdrop dismisses the dialog without changing the stored code.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.bc.R;

public class DayNightDialog extends Dialog implements View.OnClickListener {
    private FrameLayout frColor, frBlackWhite, frAuto;
    private TextView tvCancel;
    /** 0 auto, 1 color, 2 black and white */
    int status;

    public DayNightDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to be called before setContentView, or the window rejects it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.day_night_mode, null);
        setContentView(rootView);
        // A transparent background and a window that fills the screen let the root view act as a
        // backdrop that closes the dialog when tapped.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        frColor = (FrameLayout) findViewById(R.id.fr_color);
        frBlackWhite = (FrameLayout) findViewById(R.id.fr_black_white);
        frAuto = (FrameLayout) findViewById(R.id.fr_auto);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        // The selection reflects status only when onCreate runs, so a later setMode does not
        // update the highlighted option.
        frColor.setSelected(status == 1);
        frBlackWhite.setSelected(status == 2);
        frAuto.setSelected(status == 0);

        frColor.setOnClickListener(this);
        frBlackWhite.setOnClickListener(this);
        frAuto.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Option clicks write the matching code (auto 0, black and white 2, colour 1) before
        // dismissing, so a dismiss listener can already read the new mode. Clicks from any other
        // view id are ignored.
        switch (v.getId()) {
            case R.id.fr_auto:
                setMode(0);
                dismiss();
                break;
            case R.id.fr_black_white:
                setMode(2);
                dismiss();
                break;
            case R.id.fr_color:
                setMode(1);
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Only stores the code; the views are not refreshed.
     */
    public void setMode(int status) {
        this.status = status;
    }

    public int getMode() {
        return this.status;
    }
}
