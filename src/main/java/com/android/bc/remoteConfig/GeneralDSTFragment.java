/*
 * Shows and edits the daylight-saving settings of the device being edited: the offset, then start
 * and end rules given as month, week, weekday and time. onActivityCreated loads the BCDSTData
 * object and binds the views, wires the click handlers, then fills each row from that object; the
 * rows are rebuilt whenever the fragment is shown again. The offset, month, week and weekday rows
 * open a GeneralSubSelFragment that receives the same BCDSTData reference and writes the choice
 * into it. The start and end time rows open a shared GeneralTimeFragment dialog, whose result
 * comes back through generalTimeFragmentDidSet. mTimeMode records which of the two times is being
 * edited, from showing the dialog until its callback.
 */
package com.android.bc.remoteConfig;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCDSTData;
import com.android.bc.util.Utility;

public class GeneralDSTFragment extends BCFragment implements GeneralTimeFragment.GeneralTimeDelegate {

    private static final String TAG = "GeneralDSTFragment";
    /**
     * These values say which time the open GeneralTimeFragment dialog edits; NONE means no edit is
     * pending, so a callback in that state changes nothing.
     */
    private static final int DST_TIME_MODE_NONE = 0;
    private static final int DST_TIME_MODE_START = 1;
    private static final int DST_TIME_MODE_END = 2;

    // Item views
    private BCNavigationBar mBCNavigationBar;
    private RemoteItemLayout mDSTOffsetItem;
    private RemoteItemLayout mDSTStartMonthItem;
    private RemoteItemLayout mDSTStartWeekItem;
    private RemoteItemLayout mDSTStartDateItem;
    private RemoteItemLayout mDSTStartTimeItem;
    private RemoteItemLayout mDSTEndMonthItem;
    private RemoteItemLayout mDSTEndWeekItem;
    private RemoteItemLayout mDSTEndDateItem;
    private RemoteItemLayout mDSTEndTimeItem;

    // Data
    private BCDSTData mDstData;

    // Time Setting Mode
    private int mTimeMode = DST_TIME_MODE_NONE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remote_general_dst_fragment, container, false);
    }

    /**
     * The order matters: findViews loads mDstData, setListener reads it to decide whether the
     * weekday rows are clickable, and refreshItems needs both the views and the data.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListener();
        refreshItems();
    }

    /**
     * Rows are rebuilt each time the fragment is shown again, so values written into mDstData
     * while another screen was on top appear here; nothing is redrawn on hiding.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == false) {
            refreshItems();
        }
    }

    private void findViews() {

        // Get edited device from GlobalAppManager
        Device device = GlobalAppManager.getInstance().getEditDevice();
        // Without an edit device a fresh BCDSTData is used, so mDstData is non-null after this
        // method and the screen still renders; edits then go only to that local object.
        if (device != null) {
            mDstData = device.getDeviceRemoteManager().getGeneralDSTData();
        } else {
            mDstData = new BCDSTData();
        }

        mBCNavigationBar = (BCNavigationBar) getView().findViewById(R.id.remote_dst_navigation_bar);
        // The right navigation button is hidden, so leaving this page goes through the left button
        // or back.
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);
        mBCNavigationBar.setTitle(getString(R.string.date_and_time_settings_dst_settings_page_title));
        mDSTOffsetItem = (RemoteItemLayout) getView().findViewById(R.id.dst_offset_item);
        // Divider modes group the rows: the offset row stands alone with a bottom divider, and
        // each start or end group uses center dividers with a bottom divider on its last (time)
        // row.
        mDSTOffsetItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_BOTTOM);

        mDSTStartMonthItem = (RemoteItemLayout) getView().findViewById(R.id.dst_start_month_item);
        mDSTStartWeekItem = (RemoteItemLayout) getView().findViewById(R.id.dst_start_week_item);
        mDSTStartDateItem = (RemoteItemLayout) getView().findViewById(R.id.dst_start_date_item);
        mDSTStartTimeItem = (RemoteItemLayout) getView().findViewById(R.id.dst_start_time_item);
        mDSTStartMonthItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);
        mDSTStartWeekItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);
        mDSTStartDateItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);
        mDSTStartTimeItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_BOTTOM);

        mDSTEndMonthItem = (RemoteItemLayout) getView().findViewById(R.id.dst_end_month_item);
        mDSTEndWeekItem = (RemoteItemLayout) getView().findViewById(R.id.dst_end_week_item);
        mDSTEndDateItem = (RemoteItemLayout) getView().findViewById(R.id.dst_end_date_item);
        mDSTEndTimeItem = (RemoteItemLayout) getView().findViewById(R.id.dst_end_time_item);
        mDSTEndMonthItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);
        mDSTEndWeekItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);
        mDSTEndDateItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);
        mDSTEndTimeItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_BOTTOM);

    }

    /**
     * Pops back to the previous fragment before letting the base class handle the back event; the
     * left navigation button routes here too.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * Each row opens the sub-selection page in the mode for its field; the start and end time rows
     * open a dialog instead.
     */
    private void setListener() {
        mBCNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mDSTStartMonthItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPositionSelFragment(GeneralSubSelFragment.DST_START_MONTH_MODE);
            }
        });

        mDSTOffsetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPositionSelFragment(GeneralSubSelFragment.DST_OFFSET_MODE);
            }
        });

        mDSTStartWeekItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPositionSelFragment(GeneralSubSelFragment.DST_START_WEEK_MODE);
            }
        });

        mDSTEndMonthItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPositionSelFragment(GeneralSubSelFragment.DST_END_MONTH_MODE);
            }
        });

        mDSTEndWeekItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPositionSelFragment(GeneralSubSelFragment.DST_END_WEEK_MODE);
            }
        });

        // Utility.isFastClick filters rapid repeat taps, so two quick taps do not each show the
        // dialog.
        mDSTStartTimeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isFastClick()) {
                    showTimeFragment(DST_TIME_MODE_START);
                }
            }
        });

        mDSTEndTimeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isFastClick()) {
                    showTimeFragment(DST_TIME_MODE_END);
                }
            }
        });

        // Weekday rows can only be tapped when the data supports weekday configuration; otherwise
        // their listeners are cleared, matching refreshItems, which then shows those rows as fixed
        // Sunday text.
        if (mDstData != null && mDstData.isSupportWeekDayConfig()) {
            mDSTStartDateItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoPositionSelFragment(GeneralSubSelFragment.DST_START_WEEK_DAY_MODE);
                }
            });

            mDSTEndDateItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoPositionSelFragment(GeneralSubSelFragment.DST_END_WEEK_DAY_MODE);
                }
            });
        } else {
            mDSTStartDateItem.setOnClickListener(null);
            mDSTEndDateItem.setOnClickListener(null);
        }
    }

    private void refreshItems() {
        // Skips the redraw when the fragment is not attached to its activity; both onHiddenChanged
        // and the time callback call this method.
        if (!isAdded()) {
            Log.e(TAG, "(refreshItems) --- !isAdded()");
            return;
        }

        if (mDstData == null) {
            Log.e(TAG, "(refreshItems) --- mDstData is null");
            return;
        }
        // Called before the lookups below, which use the stored values directly as array and list
        // indexes.
        mDstData.makeDstDataAvailable();

        Resources resource = GlobalApplication.getInstance().getResources();
        // Offset, month and week are stored 1-based while their string arrays are 0-based, hence
        // the -1: a start month of 3 shows mMonthStrings[2].
        mDSTOffsetItem.setHasSubModeWithParams(resource.getString(R.string.date_and_time_settings_dst_settings_page_offset_tip), BCDSTData.mOffsetStrings[mDstData.mOffset-1]);

        mDSTStartMonthItem.setHasSubModeWithParams(resource.getString(R.string.date_and_time_settings_dst_settings_page_month_tip), BCDSTData.mMonthStrings[mDstData.mStartMonth-1]);
        mDSTStartWeekItem.setHasSubModeWithParams(resource.getString(R.string.date_and_time_settings_dst_settings_page_week_tip), BCDSTData.mWeekStrings[mDstData.mStartWeek-1]);
        if (mDstData.isSupportWeekDayConfig()) {
            // Weekday values are stored 0-based and index getWeekDayStrings() directly, so 0 shows
            // its first entry.
            mDSTStartDateItem.setHasSubModeWithParams(resource.getString(R.string.date_and_time_settings_dst_settings_page_date_tip), BCDSTData.getWeekDayStrings().get(mDstData.mStartWeekDay));
        } else {
            mDSTStartDateItem.setSysInfoModeWithParams(resource.getString(R.string.date_and_time_settings_dst_settings_page_date_tip), resource.getString(R.string.date_and_time_settings_dst_settings_page_sunday_tip));
        }
        // The time shows as zero-padded hours, minutes and seconds, so 2, 0, 0 becomes 02:00:00;
        // seconds are shown, but the time dialog never edits them.
        mDSTStartTimeItem.setHasSubModeWithParams(resource.getString(R.string.date_and_time_settings_dst_settings_page_time_tip), String.format("%02d:%02d:%02d", mDstData.mStartHour, mDstData.mStartMinute, mDstData.mStartSecond));

        mDSTEndMonthItem.setHasSubModeWithParams(resource.getString(R.string.date_and_time_settings_dst_settings_page_month_tip), BCDSTData.mMonthStrings[mDstData.mEndMonth-1]);
        mDSTEndWeekItem.setHasSubModeWithParams(resource.getString(R.string.date_and_time_settings_dst_settings_page_week_tip), BCDSTData.mWeekStrings[mDstData.mEndWeek-1]);
        if (mDstData.isSupportWeekDayConfig()) {
            mDSTEndDateItem.setHasSubModeWithParams(resource.getString(R.string.date_and_time_settings_dst_settings_page_date_tip), BCDSTData.getWeekDayStrings().get(mDstData.mEndWeekDay));
        } else {
            mDSTEndDateItem.setSysInfoModeWithParams(resource.getString(R.string.date_and_time_settings_dst_settings_page_date_tip), resource.getString(R.string.date_and_time_settings_dst_settings_page_sunday_tip));
        }
        mDSTEndTimeItem.setHasSubModeWithParams(resource.getString(R.string.date_and_time_settings_dst_settings_page_time_tip), String.format("%02d:%02d:%02d", mDstData.mEndHour, mDstData.mEndMinute, mDstData.mEndSecond));
    }

    /**
     * The mode travels under the KEY_POSITION_MODE argument key, which
     * GeneralSubSelFragment.iniData reads back. Passing the mDstData reference lets the selection
     * page write its choice straight into the data shown here.
     */
    private void gotoPositionSelFragment(int mode) {
        GeneralSubSelFragment fragment = new GeneralSubSelFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_POSITION_MODE", mode);
        fragment.setArguments(bundle);
        fragment.setOperateDSTData(mDstData);
        goToSubFragment(fragment);
    }

    private void showTimeFragment(int mode) {
        // The mode is stored before the dialog opens because generalTimeFragmentDidSet receives
        // only an hour and a minute and relies on it to choose the start or end fields.
        mTimeMode = mode;

        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // A dialog fragment already registered under its class-name tag is reused; only a newly
        // created one gets this fragment as its delegate.
        GeneralTimeFragment fragment = (GeneralTimeFragment) fm.findFragmentByTag(GeneralTimeFragment.class.getName());
        if (fragment == null) {
            fragment = new GeneralTimeFragment();
            fragment.setDelegate(this);
            ft.add(fragment, GeneralTimeFragment.class.getName());
        }

        // The dialog is preloaded with the current start or end hour and minute so it opens on the
        // stored value; seconds are not passed.
        if (DST_TIME_MODE_START == mode) {
            fragment.setHour(mDstData.mStartHour);
            fragment.setMinute(mDstData.mStartMinute);
        } else if (DST_TIME_MODE_END == mode) {
            fragment.setHour(mDstData.mEndHour);
            fragment.setMinute(mDstData.mEndMinute);
        }

        fm = getActivity().getFragmentManager();
        fragment.show(fm, GeneralTimeFragment.class.getName());
    }

    @Override
    public void generalTimeFragmentDidSet(int hour, int min) {
        // Writes into the shared mDstData according to the pending mode; seconds keep their old
        // value.
        BCDSTData oper = mDstData;
        if (DST_TIME_MODE_START == mTimeMode) {
            oper.mStartHour = hour;
            oper.mStartMinute = min;
        } else if (DST_TIME_MODE_END == mTimeMode) {
            oper.mEndHour = hour;
            oper.mEndMinute = min;
        }

        // Clearing the mode means a later callback that does not follow a new showTimeFragment
        // leaves the data untouched.
        mTimeMode = DST_TIME_MODE_NONE;

        refreshItems();
    }
}
