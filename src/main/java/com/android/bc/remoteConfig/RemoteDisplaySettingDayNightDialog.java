/*
 * A bottom-anchored dialog offers three mutually exclusive picture modes (night, day, auto), an
 * adjust entry and a cancel button. It marks the chosen row, reports each tap to an optional
 * delegate and closes itself. The constructor only stores the starting index and a threshold flag;
 * the views exist only after onCreate runs initView and then initListener. selectedItem keeps at
 * most one row marked and enables the adjust entry only while the auto row is chosen. A stored
 * DID_ADJUST_CLICK preference records an earlier adjust tap, which keeps the adjust entry visible
 * in later dialogs.
 */
package com.android.bc.remoteConfig;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

public class RemoteDisplaySettingDayNightDialog extends Dialog implements View.OnClickListener
{
    /**
     * Index values a caller passes as selectedIndex; initView compares mSelectedIndex against them
     * to pick the row marked on open.
     */
    public static int NIGHT_MODE = 0;
    public static int DAY_MODE = 1;
    public static int AUTO_MODE = 2;

    /**
     * Key of the stored flag set once the adjust entry is tapped with a delegate attached;
     * initView reads it with a default of false.
     */
    private static final String DID_ADJUST_CLICK = "DID_ADJUST_CLICK";

    /**
     * Starting selection; a value matching none of the three mode constants leaves every row
     * unmarked.
     */
    private int mSelectedIndex = 0;
    /**
     * Decides whether the adjust entry starts enabled and whether tapping auto closes the dialog.
     */
    private boolean mIsSupportDayNightThreshold = false;

    private View mCancelButton;

    private View mNightItemLayout;
    private TextView mNightItemTitle;
    private ImageView mNightItemSelectedImageView;

    private View mDayItemLayout;
    private TextView mDyaItemTitle;
    private ImageView mDayItemSelectedImageView;

    private View mAutoItemLayout;
    private TextView mAutoItemTitle;
    private TextView mAutoItemDescriptionTv;
    private ImageView mAutoItemSelectedImageView;

    private View mAdjustItemLayout;
    private TextView mAdjustButton;

    private RemoteDisplaySettingDayNightDialogDelegate mDelegate;

    /**
     * Only stores the arguments; no view exists until onCreate runs.
     */
    public RemoteDisplaySettingDayNightDialog(@NonNull Context context, int selectedIndex, boolean isSupportDayNightThreshold)
    {
        super(context);
        this.mSelectedIndex = selectedIndex;
        this.mIsSupportDayNightThreshold = isSupportDayNightThreshold;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If the window or the inflater is null, no content is added and every view field stays
        // null.
        if (getWindow() != null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null)
            {
                // Inflated without a parent, so the layout params are given explicitly in
                // addContentView.
                View mLayout = inflater.inflate(R.layout.remote_display_setting_day_night_dialog_layout, null, false);
                addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // A transparent background, full width, content height and bottom gravity make the
                // dialog appear as a sheet along the bottom edge.
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                getWindow().setGravity(Gravity.BOTTOM);

                // initView must come first, because initListener uses the view fields it assigns.
                initView(mLayout);
                initListener();

                //  please use this property to control if the dialog can dismiss
                this.setCanceledOnTouchOutside(true);
            }
        }
    }

    /**
     * Every row and button routes to this dialog's onClick, which tells them apart by reference.
     */
    private void initListener()
    {
        mNightItemLayout.setOnClickListener(this);
        mDayItemLayout.setOnClickListener(this);
        mAutoItemLayout.setOnClickListener(this);
        mAdjustItemLayout.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    /**
     * The three rows share child ids, so titles and check images are looked up inside each row
     * layout rather than from the root.
     */
    private void initView(View view)
    {
        // Get views
        //---------------------------------------------------------------------------------------
        mNightItemLayout = view.findViewById(R.id.remote_display_night_item);
        mNightItemTitle = mNightItemLayout.findViewById(R.id.item_text_view);
        mNightItemSelectedImageView = mNightItemLayout.findViewById(R.id.item_selected_image_view);

        mDayItemLayout = view.findViewById(R.id.remote_display_day_item);
        mDyaItemTitle = mDayItemLayout.findViewById(R.id.item_text_view);
        mDayItemSelectedImageView = mDayItemLayout.findViewById(R.id.item_selected_image_view);

        mAutoItemLayout = view.findViewById(R.id.remote_display_auto_item);
        mAutoItemTitle = mAutoItemLayout.findViewById(R.id.item_text_view);
        mAutoItemDescriptionTv = mAutoItemLayout.findViewById(R.id.item_description_text_view);
        mAutoItemSelectedImageView = mAutoItemLayout.findViewById(R.id.item_selected_image_view);

        mAdjustItemLayout = view.findViewById(R.id.remote_display_day_night_setting_adjust_button);
        mAdjustButton = view.findViewById(R.id.dialog_confirm_button);
        mCancelButton = view.findViewById(R.id.dialog_cancel_button);

        // Set Text
        //---------------------------------------------------------------------------------------
        mNightItemTitle.setText(R.string.display_advanced_page_day_and_night_item_black_and_white_label);
        mDyaItemTitle.setText(R.string.display_advanced_page_day_and_night_item_color_label);
        mAutoItemTitle.setText(R.string.display_advanced_page_day_and_night_item_auto_label);

        mAutoItemDescriptionTv.setText(R.string.day_and_night_auto_describe);
        mAutoItemDescriptionTv.setVisibility(View.VISIBLE);

        // Reset states
        //---------------------------------------------------------------------------------------
        Boolean didAdjustClickEver = (Boolean)Utility.getShareFileData(getContext(), DID_ADJUST_CLICK, false);
        // The current global channel must be non-null here, since its support flag is read on the
        // next line.
        Channel glChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        // The adjust entry is hidden when the channel lacks threshold support, or when this
        // dialog's flag is false and it was never tapped before; otherwise it is shown and enabled
        // per the flag, e.g. channel support true, flag false, tapped earlier gives a visible but
        // disabled entry.
        if (!glChannel.getIsSupportDayNightThreshold())
        {
            // If this camera don't support day night threshold, then don't show adjust button.
            mAdjustItemLayout.setVisibility(View.GONE);
        }
        else if (!this.mIsSupportDayNightThreshold && !didAdjustClickEver)
        {
            mAdjustItemLayout.setVisibility(View.GONE);
        }
        else
        {
            setAdjustButtonEnable(this.mIsSupportDayNightThreshold);
        }

        // selectedItem sets the adjust state again, so the final state follows the chosen row:
        // with the flag true and NIGHT_MODE selected, the entry is first enabled and then
        // disabled.
        if (NIGHT_MODE == this.mSelectedIndex)
        {
            selectedItem(this.mNightItemLayout);
        }
        else if (DAY_MODE == this.mSelectedIndex)
        {
            selectedItem(this.mDayItemLayout);
        }
        else if (AUTO_MODE == this.mSelectedIndex)
        {
            selectedItem(this.mAutoItemLayout);
        }
    }

    /**
     * Night and day taps select, notify and close. Auto stays open when the threshold is
     * supported, so adjust can be tapped next. Adjust acts only while enabled. Cancel just closes.
     */
    @Override
    public void onClick(View v)
    {
        if (this.mNightItemLayout == v)
        {
            selectedItem(v);

            // Call delegate function
            if (null != this.mDelegate)
            {
                this.mDelegate.onNightItemClick();
            }

            dismiss();
        }
        else if (this.mDayItemLayout == v)
        {
            selectedItem(v);

            // Call delegate function
            if (null != this.mDelegate)
            {
                this.mDelegate.onDayItemClick();
            }

            dismiss();
        }
        else if (this.mAutoItemLayout == v)
        {
            selectedItem(v);

            // Call delegate function
            if (null != this.mDelegate)
            {
                this.mDelegate.onAutoItemClick();
            }

            // Closing only without threshold support leaves the newly enabled adjust entry within
            // reach when it is supported.
            if (!this.mIsSupportDayNightThreshold)
            {
                dismiss();
            }
        }
        else if (this.mAdjustItemLayout == v)
        {
            // The check mirrors setAdjustButtonEnable, which disables the layout unless auto is
            // selected.
            if (this.mAdjustItemLayout.isEnabled())
            {
                dismiss();

                // Call delegate function
                if (null != this.mDelegate)
                {
                    // The flag is stored only when a delegate exists, so a dialog without a
                    // delegate never records the tap.
                    Utility.setShareFileData(this.getContext(), DID_ADJUST_CLICK, true);
                    this.mDelegate.onAdjustItemClick();
                }
            }
        }
        else if (this.mCancelButton == v)
        {
            dismiss();
        }
    }

    /**
     * Each of the three rows gets the highlight color and a visible check if it is the given view,
     * otherwise the theme-dependent plain color and a hidden check. A view matching none of them
     * clears all marks.
     */
    private void selectedItem(View view)
    {
        if (this.mNightItemLayout == view)
        {
            this.mNightItemTitle.setTextColor(Utility.getResColor(R.color.mode_normal_color));
            this.mNightItemSelectedImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            this.mNightItemTitle.setTextColor(Utility.getIsNightMode() ? 0xffe1e1e1 : 0xff333333);
            this.mNightItemSelectedImageView.setVisibility(View.INVISIBLE);
        }

        if (this.mDayItemLayout == view)
        {
            this.mDyaItemTitle.setTextColor(Utility.getResColor(R.color.mode_normal_color));
            this.mDayItemSelectedImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            this.mDyaItemTitle.setTextColor(Utility.getIsNightMode() ? 0xffe1e1e1 : 0xff333333);
            this.mDayItemSelectedImageView.setVisibility(View.INVISIBLE);
        }

        if (this.mAutoItemLayout == view)
        {
            this.mAutoItemTitle.setTextColor(Utility.getResColor(R.color.mode_normal_color));
            this.mAutoItemSelectedImageView.setVisibility(View.VISIBLE);
            setAdjustButtonEnable(true);
        }
        else
        {
            this.mAutoItemTitle.setTextColor(Utility.getIsNightMode() ? 0xffe1e1e1 : 0xff333333);
            this.mAutoItemSelectedImageView.setVisibility(View.INVISIBLE);
            setAdjustButtonEnable(false);
        }
    }

    /**
     * Changes both the label color of mAdjustButton and the clickable and enabled state of its
     * row; onClick relies on isEnabled.
     */
    private void setAdjustButtonEnable(boolean isClickable)
    {
        if (isClickable)
        {
            this.mAdjustButton.setTextColor(Utility.getResColor(R.color.mode_normal_color));
            this.mAdjustItemLayout.setClickable(true);
            this.mAdjustItemLayout.setEnabled(true);
        }
        else
        {
            this.mAdjustButton.setTextColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
            this.mAdjustItemLayout.setClickable(false);
            this.mAdjustItemLayout.setEnabled(false);
        }
    }

    /**
     * May stay null; taps then still select rows and close the dialog, but nothing is reported.
     */
    public void setDelegate(RemoteDisplaySettingDayNightDialogDelegate mDelegate)
    {
        this.mDelegate = mDelegate;
    }

    /**
     * Each callback fires once per tap on its matching row, after the row has been marked.
     */
    interface RemoteDisplaySettingDayNightDialogDelegate
    {
        void onNightItemClick();

        void onDayItemClick();

        void onAutoItemClick();

        void onAdjustItemClick();
    }

}
