/*
 * Dialog content for editing one period's sensitivity with a seek bar. The slider shows the
 * reversed value, 51 minus the device value. Every move writes the converted value straight back
 * into the bound Sensitivity and updates the text, demo image and description. Close clicks go to
 * an optional delegate, which is also asked to refresh its list when a drag ends.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCSeekBar;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;

import java.util.Locale;

public class SelectSensitivityValueView extends LinearLayout implements BCSeekBar.OnSeekBarChangeListener {

    private ImageView imDemoValue;
    private TextView mSensitivityTv;// current sensitivity text
    private BCSeekBar mCommonSeekBar;
    private TextView mTvSenInfo;
    private TextView mTvTime;
    private ImageView mCloseButton;//Clicking it notifies the delegate to close
    private SelectSensitivityValueViewDelegate mDelegate;
    /**
     * Edited in place by onProgressChanged; only the constructor taking a Sensitivity sets it.
     */
    private Sensitivity mSensitivity;//bind object

    public SelectSensitivityValueView(Context context, Sensitivity sensitivity) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_sensitivity_dialog_view, this, true);
        mSensitivity = sensitivity;
        initView(view);
        initListener();
    }

    /**
     * Without a Sensitivity, initView stops after finding views, so the bar, texts and image stay
     * as inflated and no seek listener is attached.
     */
    public SelectSensitivityValueView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_sensitivity_dialog_view, this, true);
        initView(view);
        initListener();
    }

    public SelectSensitivityValueView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_sensitivity_dialog_view, this, true);
        initView(view);
        initListener();
    }

    private void initListener() {
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null) {
                    mDelegate.onClose();
                }
            }
        });
    }

    private void initView(View view) {
        imDemoValue = view.findViewById(R.id.im_demo_value);
        mCommonSeekBar = view.findViewById(R.id.seek_bar);
        mSensitivityTv = view.findViewById(R.id.tv_curr_value);
        mCloseButton = view.findViewById(R.id.sensitivity_close_button);
        mTvSenInfo = view.findViewById(R.id.tv_sen_info);
        mTvTime = view.findViewById(R.id.tv_whole_day);

        // Everything below needs the bound object.
        if (mSensitivity == null) {
            return;
        }

        mSensitivityTv.setText(getStringByValue(mSensitivity.getSensitivity(), true));

        // The slider spans 0 to 50 in display units at position 51 minus the device value, so
        // device value 1 sits at 50 and device value 50 sits at 1.
        mCommonSeekBar.setMax(50L);
        mCommonSeekBar.setIsMagnifyWhenTouched(false);
        mCommonSeekBar.setUnpressedRollerHeight(Utility.dip2px(30f));
        mCommonSeekBar.setRollerStyle(1);
        mCommonSeekBar.setPastProgressRes(R.drawable.rf_pir_slider_left);
        mCommonSeekBar.setFutureProgressRes(R.drawable.rf_pir_slider_right);
        mCommonSeekBar.setProgress(51 - mSensitivity.getSensitivity());
        // Also records the starting position as the bar's last progress.
        mCommonSeekBar.setLastTimeProgress(51 - mSensitivity.getSensitivity());
        mCommonSeekBar.setOnSeekBarChangeListener(this);

        mTvTime.setText(String.format(Locale.US, "%02d:%02d - %02d:%02d", mSensitivity.getStartHour(), mSensitivity.getStartMin(), mSensitivity.getEndHour(), mSensitivity.getEndMin()));

        setImage(51 - mSensitivity.getSensitivity());
    }

    /**
     * Uses the same bands as the text (above 34, below 17, otherwise middle), each with its own
     * image and description.
     */
    private void setImage(int progress) {
        if (progress > 34) {
            imDemoValue.setImageResource(R.drawable.sensi_small);
            mTvSenInfo.setText(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high_describe);
        } else if (progress < 17) {
            imDemoValue.setImageResource(R.drawable.sensi_big);
            mTvSenInfo.setText(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low_describe);
        } else {
            imDemoValue.setImageResource(R.drawable.sensi_mid);
            mTvSenInfo.setText(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid_describe);
        }
    }

    @Override
    public void onProgressChanged(BCSeekBar commonSeekBar, int progress, boolean fromUser) {
        // Position 0 is treated as 1 so the stored device value never exceeds 50; dragging to 50
        // stores 1.
        if (progress == 0) {
            progress = 1;
        }
        int value = 51 - progress;
        mSensitivityTv.setText(getStringByValue(progress, false));
        mSensitivity.setSensitivity(value);//Store the reversed device-side value
        setImage(progress);
    }

    //It is only used to obtain the sensitivity value text
    //origin=true means that the value in the data source is processed in reverse
    public static String getStringByValue(int sen,boolean origin){
        // With origin true the device value is reversed first, so getStringByValue(10, true) and
        // getStringByValue(41, false) both give the high-band string filled with 41.
        int sensitivity;
        if(origin){
            sensitivity = 51 - sen;
        }else{
            sensitivity = sen;
        }

        String min = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid);
        String max = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high);
        String normal = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low);
        String str;
        if (sensitivity < 17) {
            str = normal;
        } else if (sensitivity > 34) {
            str = max;
        } else {
            str = min;
        }
        // Each resource string is a format with one placeholder for the number.
        return String.format(str, sensitivity + "");
    }

    @Override
    public void onStartTrackingTouch(BCSeekBar commonSeekBar) {

    }

    @Override
    public void onStopTrackingTouch(BCSeekBar commonSeekBar) {
        // The delegate is asked to refresh only when a drag ends, not on every step.
        if (mDelegate != null) {
            mDelegate.reFreshRecyclerView();
        }
    }

    /**
     * Optional; with no delegate, close clicks and drag ends do nothing.
     */
    public void setDelegate(SelectSensitivityValueViewDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    /**
     * Callbacks from this view to its host.
     */
    interface SelectSensitivityValueViewDelegate {
        void onClose();

        void reFreshRecyclerView();
    }
}
