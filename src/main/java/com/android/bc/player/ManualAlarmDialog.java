/*
 * Full-screen dialog that cannot be cancelled, with a trigger button and a close button for a
 * manual alarm. onCreate builds the content view once, wiring the trigger button to the registered
 * OnAlarmTriggerListener and the close button to dismiss, and reuses that view if onCreate runs
 * again. Only the close button dismisses the dialog; the trigger button leaves it open.
 */
package com.android.bc.player;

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

import com.android.bc.R;

public class ManualAlarmDialog extends Dialog {

    private OnAlarmTriggerListener mOnAlarmTriggerListener;
    /**
     * Kept across onCreate calls, so the view and its click handlers are built only once.
     */
    private View mContentView;

    public ManualAlarmDialog(@NonNull Context context) {
        super(context);
    }

    public ManualAlarmDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected ManualAlarmDialog(@NonNull Context context,
                                boolean cancelable,
                                @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requesting no title has to happen before setContentView, which is why this call comes
        // first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A reused content view may still be attached to an earlier parent, and adding a view that
        // already has a parent throws, so the view is detached first.
        if (mContentView != null && mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        if (mContentView == null) {
            mContentView = LayoutInflater.from(getContext()).inflate(R.layout.manual_alarm_dialog, null);
            View triggerBtn = mContentView.findViewById(R.id.trigger_btn);
            triggerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it can be set or replaced after the
                    // dialog is created; with no listener set, the click does nothing.
                    if (mOnAlarmTriggerListener != null) {
                        mOnAlarmTriggerListener.onAlarmTrigger();
                    }
                }
            });
            View closeBtn = mContentView.findViewById(R.id.close_btn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        setContentView(mContentView);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Neither the back key nor an outside touch closes the dialog, which leaves the close
        // button as the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setOnAlarmTriggerListener(OnAlarmTriggerListener onAlarmTriggerListener) {
        mOnAlarmTriggerListener = onAlarmTriggerListener;
    }

    public interface OnAlarmTriggerListener {
        void onAlarmTrigger();
    }
}
