/*
 * Shows a warning banner that fills itself from a layout and offers a close button. A tap on that
 * button calls the public delegate when one has been set. onTouchEvent consumes every touch the
 * children leave unhandled, so those touches never reach the parent.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.bc.R;

public class RemoteSettingPushWarningView extends LinearLayout {

    private ImageView closeButton;
    /**
     * Public and optional; while it is null, tapping close does nothing.
     */
    public CloseDelegate delegate;
    public RemoteSettingPushWarningView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.remote_config_push_button_warning,this,true);
        closeButton = v.findViewById(R.id.push_warning_close_button);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(delegate != null){
                    delegate.close();
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public interface CloseDelegate{
        void close();
    }
}
