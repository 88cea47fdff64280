/*
 * A bottom-anchored dialog that lets the user adjust the day/night threshold or restore it to
 * default, and reports the choice through a delegate as mode 1 or mode 0. The default button is
 * shown only when the current global channel's threshold mode is 1. Choosing adjust also stores a
 * DID_ADJUST flag in shared file data. Every button dismisses the dialog, and without a delegate
 * it does nothing more.
 */
package com.android.bc.remoteConfig;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

public class RemoteDisplaySettingDayNightAdjustDialog extends Dialog
        implements View.OnClickListener
{
    /**
     * Key of the boolean flag kept in shared file data that records an adjust choice.
     */
    private static final String DID_ADJUST = "DID_ADJUST";

    // VIEW
    private View mAdjustButton;
    private View mDefaultButton;
    private View mCancelButton;

    // DATA
    private boolean mIsSupportAdjustDayNightMode;
    private RemoteDisplaySettingDayNightAdjustDialogDelegate mDelegate;

    /**
     * Implemented by the owner to receive the chosen mode: 1 for adjust, 0 for default.
     */
    interface RemoteDisplaySettingDayNightAdjustDialogDelegate
    {
        void adjustDayNightThreshold(int mode);
    }

    public RemoteDisplaySettingDayNightAdjustDialog(@NonNull Context context, boolean isSupportAdjustDayNightMode)
    {
        super(context);
        mIsSupportAdjustDayNightMode = isSupportAdjustDayNightMode;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // With no window or no inflater the dialog returns before its content and button listeners
        // are set up.
        if (null == getWindow()) return;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null == inflater) return;
        View mLayout = inflater.inflate(R.layout.remote_display_setting_day_night_adjust_dialog_layout, null, false);
        setContentView(mLayout);

        // A transparent background with full width, wrap-content height and bottom gravity makes
        // the dialog show as a bottom sheet.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        initView(mLayout);

        initListener();

        setCanceledOnTouchOutside(true);
    }

    private void initView(View view)
    {
        mAdjustButton = view.findViewById(R.id.remote_display_day_night_adjust_button);
        mDefaultButton = view.findViewById(R.id.remote_display_day_night_default_button);
        mCancelButton = view.findViewById(R.id.dialog_cancel_button);

        boolean didAdjust = Utility.getShareFileData(getContext(), DID_ADJUST, false);
        // The mode comes from the app-wide current channel, not from anything passed to this
        // dialog.
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        int currentMode = channel.getChannelRemoteManager().getDayNightThresholdInfo().getCurrentMode();
        mDefaultButton.setVisibility(currentMode == 1 ? View.VISIBLE : View.GONE);
    }

    private void initListener()
    {
        mAdjustButton.setOnClickListener(this);
        mDefaultButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Each button dismisses first. The flag is stored and the delegate called only when a
        // delegate is set.
        if (v == mAdjustButton)
        {
            dismiss();
            if (mDelegate != null)
            {
                Utility.setShareFileData(getContext(), DID_ADJUST, true);
                mDelegate.adjustDayNightThreshold(1);
            }
        }
        else if (v == mDefaultButton)
        {
            dismiss();
            if (mDelegate != null)
            {
                mDelegate.adjustDayNightThreshold(0);
            }
        }
        else if (v == mCancelButton)
        {
            dismiss();
        }
    }

    /**
     * Must be called before a button is tapped; otherwise adjust and default only dismiss the
     * dialog.
     */
    public void setDelegate(RemoteDisplaySettingDayNightAdjustDialogDelegate delegate)
    {
        mDelegate = delegate;
    }

}
