/*
 * Wraps a TimePickerDialog whose start time comes from setHour and setMinute, read once in
 * onCreateDialog, so both must be set before the dialog is shown; unset, they are 0, giving 00:00.
 * The clock format follows the device's 12/24-hour setting.
 */
package com.android.bc.remoteConfig;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * Time picker dialog for an hour and a minute. The picked time goes to the delegate.
 */
public class GeneralTimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface GeneralTimeDelegate {
        void generalTimeFragmentDidSet(int hourOfDay, int minute);
    }

    private GeneralTimeDelegate mDelegate;
    private int mHour;
    private int mMinute;

    public void setDelegate(GeneralTimeDelegate delegate) {
        mDelegate = delegate;
    }

    public void setHour(int hour) {
        mHour = hour;
    }

    public void setMinute(int minute) {
        mMinute = minute;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(getActivity(), this, mHour, mMinute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Stored so that a later onCreateDialog on this instance opens at the last picked time.
        mHour = hourOfDay;
        mMinute = minute;
        if (mDelegate != null) {
            mDelegate.generalTimeFragmentDidSet(hourOfDay, minute);
        }
    }
}
