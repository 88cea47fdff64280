/*
 * Builds an AlertDialog around a MaterialCalendarView created in onCreateDialog. The delegate is
 * read when the dialog is created, so it must be set before showing to choose the start date; with
 * none, the dialog opens on today. Both buttons only forward to the delegate and carry no date, so
 * the delegate reads the choice back through getSelectedDate.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.Calendar;

/**
 * Calendar dialog for picking a date. It opens on the date the delegate gives and reports the
 * confirm or cancel click back to it; the picked date is read with getSelectedDate.
 */
public class GeneralCalendarFragment extends DialogFragment {

    public interface GeneralCalendarDelegate {
        Calendar generalCalendarShouldSelectedDate();

        void generalCalendarConfirmClick(GeneralCalendarFragment calendarFragment);

        void generalCalendarCancelClick(GeneralCalendarFragment calendarFragment);
    }

    /**
     * Optional; every use below is null-checked.
     */
    private GeneralCalendarDelegate mDelegate;
    private MaterialCalendarView mCalendarView;
    private CalendarDay mSelectedDate;

    public void setDelegate(GeneralCalendarDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Prefers the calendar view's live selection. It falls back to the opening date if the user
     * cleared the selection or the view does not exist yet, and returns null before onCreateDialog
     * has run.
     */
    public CalendarDay getSelectedDate() {
        if (mCalendarView != null && mCalendarView.getSelectedDate() != null) {
            return mCalendarView.getSelectedDate();
        }
        return mSelectedDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = mDelegate != null ? mDelegate.generalCalendarShouldSelectedDate()
                : Calendar.getInstance();
        // Kept as the fallback that getSelectedDate returns.
        mSelectedDate = CalendarDay.from(calendar);
        mCalendarView = new MaterialCalendarView(getActivity());
        mCalendarView.setSelectedDate(mSelectedDate);
        mCalendarView.setCurrentDate(mSelectedDate);
        return new AlertDialog.Builder(getActivity())
                .setView(mCalendarView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a delegate the button does nothing beyond the dialog's own
                        // dismissal.
                        if (mDelegate != null) {
                            mDelegate.generalCalendarConfirmClick(GeneralCalendarFragment.this);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDelegate != null) {
                            mDelegate.generalCalendarCancelClick(GeneralCalendarFragment.this);
                        }
                    }
                })
                .create();
    }
}
