/*
 * Edits one motion sensitivity period: its start and end time, picked in a two-column hour/minute
 * wheel, and its level, set on a seek bar whose position is 51 minus the stored value. The caller
 * passes the Sensitivity through setSensitivity before the view is created. The screen then
 * changes that object in place and keeps a clone so Back can undo the edits. If nothing was
 * passed, onViewCreated creates a fresh enabled entry with priority -128. Confirming it then opens
 * NewMultiSensitivityFragment with the entry pending, and this screen closes itself once it
 * becomes visible again.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCSeekBar;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditSectionFragment extends BCFragment implements View.OnClickListener, BCSeekBar.OnSeekBarChangeListener {

    /*control*/
    private BCSeekBar seekBar;
    private TextView tvStartTime, tvEndTime, tvCurrValue, tvWholeDay;
    private TextView tvDelete, tvRemoteSub;
    private BCNavigationBar nav;
    private ImageView imDemoValue;
    private TextView imAddMultiTime;
    private TextView mTvSenInfo;

    private View vDividerDelete, vRemoteSubLine;
    private FrameLayout frStart, frEnd;

    private MdSensitivityAdapter mRecyclerViewAdapter;

    /*arr*/
    private List<Integer> mHours;
    /**
     * One list of minutes 0–59 for each hour, in the same order as mHours. The picker's second
     * column is taken from the entry at the index chosen in the first column.
     */
    private List<List<Integer>> mMinutes;

    /*data*/
    private Sensitivity sensitivity;
    /**
     * Clone taken in setSensitivity. onBackPressed copies its priority, times and sensitivity back
     * onto the shared object.
     */
    private Sensitivity mRestore;

    /**
     * Rebuilt on every time tap. It is kept in a field so the custom submit button inside its own
     * layout can reach it.
     */
    private OptionsPickerView<Integer> pvOptions;


    /**
     * mFromSingle is true when no Sensitivity was supplied. mToFinish is set after handing a new
     * entry to the multi-period screen, so this screen pops itself when shown again.
     */
    private boolean mFromSingle,mToFinish;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.md_sensitivity_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvSenInfo = view.findViewById(R.id.tv_sen_info);
        nav = view.findViewById(R.id.nav);
        nav.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Priority 127 marks the entry as confirmed. This replaces the -128 that
                // setTimeTextAndConfirmStat and the delete button treat as times not set.
                sensitivity.setPriority((byte) 127);
                // A new entry is not in any list yet, so it is passed to the multi-period screen
                // instead of being returned to the caller.
                if (mFromSingle) {
                    mToFinish=true;
                    NewMultiSensitivityFragment multiSensitivityFragment = new NewMultiSensitivityFragment();
                    multiSensitivityFragment.setPendingAdd(sensitivity);
                    goToSubFragment(multiSensitivityFragment);
                } else {
                    backToLastFragment();
                }
            }
        });
        nav.setTitle(R.string.device_pir_settings_sensitivity_settings_page_add_sensitivity_frame_edit_schedule);

        // A null here means setSensitivity was never called, so there is no clone to restore and
        // Back leaves no trace.
        if (sensitivity == null) {
            mFromSingle = true;
            sensitivity = new Sensitivity();
            sensitivity.setIsEnable(true);
            sensitivity.setPriority((byte) -128);
        }

        TextView tvOtherTime = view.findViewById(R.id.tv_whole_day);
        tvOtherTime.setText(Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_add_sensitivity_frame_other_periods));
        // A negative start hour marks the catch-all entry for other periods. It shows a fixed
        // label instead of the two time rows and cannot be deleted.
        tvOtherTime.setVisibility(sensitivity.getStartHour() < 0 ? View.VISIBLE : View.GONE);

        View startFr = view.findViewById(R.id.fr_start);
        startFr.setVisibility(sensitivity.getStartHour() < 0 ? View.GONE : View.VISIBLE);
        startFr.setOnClickListener(this);

        View endFr = view.findViewById(R.id.fr_end);
        endFr.setVisibility(sensitivity.getStartHour() < 0 ? View.GONE : View.VISIBLE);
        endFr.setOnClickListener(this);

        tvStartTime = view.findViewById(R.id.tv_start_time);
        tvRemoteSub = view.findViewById(R.id.tv_remote_sub);
        tvEndTime = view.findViewById(R.id.tv_end_time);

        imDemoValue = view.findViewById(R.id.im_demo_value);
        tvCurrValue = view.findViewById(R.id.tv_curr_value);
        seekBar = view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        // Delete is hidden both for a new or cleared entry (priority -128) and for the catch-all
        // entry (start hour below 0).
        view.findViewById(R.id.v_divider_delete).setVisibility(sensitivity.getPriority() == -128 || sensitivity.getStartHour() < 0 ? View.GONE : View.VISIBLE);
        tvDelete = view.findViewById(R.id.tv_delete);
        tvDelete.setVisibility(sensitivity.getPriority() == -128 || sensitivity.getStartHour() < 0 ? View.GONE : View.VISIBLE);
        tvDelete.setOnClickListener(this);

        view.findViewById(R.id.im_add_multi_time).setVisibility(View.GONE);

        seekBar.setMax(50);
        seekBar.setMinProgress(1);
        seekBar.setIsMagnifyWhenTouched(false);
        seekBar.setUnpressedRollerHeight(Utility.dip2px(30));
        seekBar.setRollerStyle(1);
        seekBar.setOnSeekBarChangeListener(this);
        // The bar runs from 1 to 50 and is inverted against the stored value: sensitivity 1 sits
        // at position 50, and 50 sits at position 1.
        seekBar.setProgress(51 - sensitivity.getSensitivity());
        // Called directly to fill the label, picture and description for the starting value. It
        // also writes 51 minus the position back, which leaves stored values 1–50 unchanged.
        onProgressChanged(null, 51 - sensitivity.getSensitivity(), true);
        setTimeTextAndConfirmStat();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Set only after confirming a new entry. Returning from the multi-period screen then skips
        // this editor.
        if(mToFinish){
            backToLastFragment();
        }
    }

    @Override
    public boolean onBackPressed() {
        // An entry that was passed in is the caller's live object, so cancelled edits must be
        // copied back from the clone. A new entry is simply dropped.
        if (!mFromSingle) {
            sensitivity.setPriority(mRestore.getPriority());
            sensitivity.setStartMin(mRestore.getStartMin());
            sensitivity.setStartHour(mRestore.getStartHour());
            sensitivity.setEndMin(mRestore.getEndMin());
            sensitivity.setEndHour(mRestore.getEndHour());
            sensitivity.setSensitivity(mRestore.getSensitivity());
        }
        backToLastFragment();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == tvDelete) {
            // Deleting only marks the entry with priority -128 and goes back; the caller's list
            // keeps the object.
            sensitivity.setPriority((byte) -128);
            backToLastFragment();
        } else if (v.getId() == R.id.fr_start) {
            onChoseTimeClick(sensitivity.getStartHour(), sensitivity.getStartMin(), true);
        } else if (v.getId() == R.id.fr_end) {
            onChoseTimeClick(sensitivity.getEndHour(), sensitivity.getEndMin(), false);
        }
    }

    @Override
    public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {
        // Position 0 is clamped to 1, so the stored sensitivity stays within 1–50.
        if (progress == 0) {
            progress = 1;
        }
        sensitivity.setSensitivity(51 - progress);

        String mid = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid);
        String high = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high);
        String low = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low);
        // Positions 1–16 read low, 17–34 mid and 35–50 high. For example, position 20 shows mid
        // and stores 31. setImage uses the same cut points.
        String str =  progress < 17 ? low : progress > 34 ? high : mid;
        tvCurrValue.setText(String.format(str, "" + progress));
        setImage(progress);
    }

    @Override
    public void onStartTrackingTouch(BCSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(BCSeekBar seekBar) {
    }

    private void onChoseTimeClick(int hour, int minute, final boolean start) {
        OnOptionsSelectListener onOptionsSelectListener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The lists hold their own indices as values, so the chosen indices equal the hour
                // and minute.
                int hour = mHours.get(options1);
                int minute = mMinutes.get(options1).get(options2);
                if (start) {
                    sensitivity.setStartHour(hour);
                    sensitivity.setStartMin(minute);
                    tvStartTime.setText(String.format(Locale.US, "%02d:%02d", sensitivity.getStartHour(), sensitivity.getStartMin()));
                } else {
                    sensitivity.setEndHour(hour);
                    sensitivity.setEndMin(minute);
                    tvEndTime.setText(String.format(Locale.US, "%02d:%02d", sensitivity.getEndHour(), sensitivity.getEndMin()));
                }
                String notSet = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_time_unset);
                // Confirm is enabled only when both time texts differ from the unset text. After
                // picking only the start time of a new entry, the end still reads unset and
                // confirm stays disabled.
                boolean canConfirm = !(notSet.equals(tvStartTime.getText().toString()) || notSet.equals(tvEndTime.getText().toString()));
                nav.getRightTv().setEnabled(canConfirm);
            }
        };
        // The current hour and minute are passed as the initial wheel indices, which works because
        // each list starts at 0.
        pvOptions = new OptionsPickerBuilder(getContext(), onOptionsSelectListener)
                .setSubmitText(Utility.getResString(R.string.common_dialog_ok_button))
                .setCancelText(Utility.getResString(R.string.common_dialog_cancel_button))
                .setSelectOptions(hour, minute)
                .setLayoutRes(R.layout.time_picker_view, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData triggers onOptionsSelect with the current wheel
                                // positions before the dialog is closed.
                                pvOptions.returnData();
                                pvOptions.dismiss();
                            }
                        });
                    }
                })
                .setBgColor(Utility.getIsNightMode() ? 0xFF2A2A2B : 0xFFFFFFFF)
                .setTextColorOut(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777)
                .setTextColorCenter(Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333)
                .build();
        initTimes();//build the hour and minute lists once
        pvOptions.setPicker(mHours, mMinutes);
        pvOptions.show();
    }

    private void setTimeTextAndConfirmStat() {
        String notSet = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_time_unset);
        // Priority -128 shows both times as unset and disables confirm, whatever hours the object
        // holds.
        String start = sensitivity.getPriority() == -128 ? notSet : String.format(Locale.US, "%02d:%02d", sensitivity.getStartHour(), sensitivity.getStartMin());
        String end = sensitivity.getPriority() == -128 ? notSet : String.format(Locale.US, "%02d:%02d", sensitivity.getEndHour(), sensitivity.getEndMin());
        tvStartTime.setText(start);
        tvEndTime.setText(end);
        nav.getRightTv().setEnabled(!(sensitivity.getPriority() == -128));
    }

    private void initTimes() {
        if (mHours == null) {
            mHours = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                mHours.add(i);
            }
            mMinutes = new ArrayList<>();
            // A separate 0–59 list is added for each of the 24 hours, because the picker expects
            // one second-column list per first-column item.
            for (int i = 0; i < 24; i++) {
                ArrayList<Integer> arr = new ArrayList<>();
                for (int j = 0; j < 60; j++) {
                    arr.add(j);
                }
                mMinutes.add(arr);
            }
        }
    }

    private void setImage(int progress) {
        // High positions, which mean low stored values, use the small picture; low positions use
        // the big one.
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

    public void setSensitivity(Sensitivity sensitivity) {
        // The clone must be taken before any edits, since onBackPressed restores from it.
        mRestore = (Sensitivity) sensitivity.clone();
        this.sensitivity = sensitivity;
    }
}
