/*
 * Full-screen, untitled dialog with a transparent background, built from
 * clear_stream_dialog_layout, whose cancel button only dismisses it. Its confirm button passes the
 * click to the stored listener and then dismisses. The listener comes from the constructor or
 * setOnClickListener, and the button fields stay null until onCreate has run.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.android.bc.R;

public class ClearStreamDialog extends Dialog {

    private View.OnClickListener onClickListener;
    public View cancelButton;
    public View saveButton;

    public ClearStreamDialog(@NonNull Context context, View.OnClickListener onClickListener) {
        super(context);
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.clear_stream_dialog_layout, null);
        setContentView(view);
        // Colour 0 is fully transparent, so only the inflated layout is visible over the
        // full-screen window.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // init view
        cancelButton = view.findViewById(R.id.cancel_button);
        saveButton = view.findViewById(R.id.sure_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearStreamDialog.this.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a confirm tap does nothing and the dialog stays open.
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                    ClearStreamDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Can replace the listener after onCreate because the confirm handler reads the field on each
     * click.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
