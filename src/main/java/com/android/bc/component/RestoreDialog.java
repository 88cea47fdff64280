/*
 * A full-screen, untitled dialog that asks the user to confirm a device restore, with its message
 * text chosen by the wifi flag given to the constructor. The click listener must be set before the
 * dialog is first created, because onCreate hands the stored value to both buttons only once. A
 * setOnClickListener call after that never reaches the buttons.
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
import android.widget.TextView;

import com.android.bc.R;

public class RestoreDialog extends Dialog {
    
    /**
     * Public and null until onCreate runs; the shared listener can tell the two buttons apart by
     * comparing the clicked view.
     */
    public View cancelButton;
    public View saveButton;
    
    private boolean wifi;
    
    private View.OnClickListener onClickListener;
    
    public RestoreDialog(@NonNull Context context, boolean wifi) {
        super(context);
        this.wifi = wifi;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this step has to come
        // before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.restore_dialog_layout, null));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    
        TextView tv = (TextView) findViewById(R.id.message_tv);
        tv.setText(wifi ? R.string.restore_device_msg_erase_info_support_wifi : R.string
                .restore_device_msg_erase_info_not_support_wifi);
        
        cancelButton = findViewById(R.id.cancel_button);
        saveButton = findViewById(R.id.sure_button);
        
        cancelButton.setOnClickListener(onClickListener);
        saveButton.setOnClickListener(onClickListener);
    }
    
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
