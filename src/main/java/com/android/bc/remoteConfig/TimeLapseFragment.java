/*
 * Shows the time-lapse configuration of the current device's first sorted channel as a form of
 * plain integer text fields, and sends edited values back. onViewCreated binds the fields and
 * calls getData, which posts a search and a get-config command. On success, loadData copies
 * mChannel.mTimeLapse into the fields; failure or timeout puts LoadDataView into a failed state
 * whose retry calls getData again. The save button runs save, which checks every field with
 * fieldsAreIntegers, writes the parsed values into that same mTimeLapse object, and posts a set
 * command, leaving the screen on success.
 */
package com.android.bc.remoteConfig;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.TimeLapse.TimeLapseAlbumFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeLapseFragment extends BCFragment {

    private BCNavigationBar mNav;

    /**
     * Start of the task, one field per Calendar component; the month is shown 1-based.
     */
    private EditText startYear, startMonth, startDate, startHour, startMinute, startSecond;
    private EditText endYear, endMonth, endDate, endHour, endMinute, endSecond;
    /**
     * First daily window, durationList entry 0: start hour, minute and second.
     */
    private EditText durationFromHour, durationFromMinute, durationFromSecond;
    private EditText durationToHour, durationToMinute, durationToSecond;
    /**
     * Second daily window, durationList entry 1, filled and saved the same way as the first.
     */
    private EditText durationFromHour1, durationFromMinute1, durationFromSecond1;
    private EditText durationToHour1, durationToMinute1, durationToSecond1;
    /**
     * Raw integer values of the TimeLapse type, interval and streamType fields, shown and parsed
     * without any mapping.
     */
    private EditText fileType, edInteval, streamType;

    private LoadDataView loadDataView;

    private Device mDevice;
    private Channel mChannel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.time_lapse_fragment,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        loadDataView = (LoadDataView) view.findViewById(R.id.load_data_view);
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // Always works on channel 0 of the current global device's sorted channel list.
        mChannel = mDevice.getChannelAtIndexSorted(0);

        mNav = (BCNavigationBar) view.findViewById(R.id.nav);

        mNav.setTitle("Time Lapse");
        // The first listener leaves without saving and hides the keyboard; the second calls save.
        mNav.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                backToLastFragment();
                hideSoftInput();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                save();
            }
        });

        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSubFragment(new TimeLapseAlbumFragment());
            }
        });

        startYear = (EditText) view.findViewById(R.id.start_year);
        startMonth = (EditText) view.findViewById(R.id.start_month);
        startDate = (EditText) view.findViewById(R.id.start_date);
        startHour = (EditText) view.findViewById(R.id.start_hour);
        startMinute = (EditText) view.findViewById(R.id.start_minute);
        startSecond = (EditText) view.findViewById(R.id.start_second);

        endYear = (EditText) view.findViewById(R.id.end_year);
        endMonth = (EditText) view.findViewById(R.id.end_month);
        endDate = (EditText) view.findViewById(R.id.end_date);
        endHour = (EditText) view.findViewById(R.id.end_hour);
        endMinute = (EditText) view.findViewById(R.id.end_minute);
        endSecond = (EditText) view.findViewById(R.id.end_second);

        durationFromHour = (EditText) view.findViewById(R.id.duration_from_hour);
        durationFromMinute = (EditText) view.findViewById(R.id.duration_from_minute);
        durationFromSecond = (EditText) view.findViewById(R.id.duration_from_second);

        durationToHour = (EditText) view.findViewById(R.id.duration_to_hour);
        durationToMinute = (EditText) view.findViewById(R.id.duration_to_minute);
        durationToSecond = (EditText) view.findViewById(R.id.duration_to_second);

        durationFromHour1 = (EditText) view.findViewById(R.id.duration_from_hour1);
        durationFromMinute1 = (EditText) view.findViewById(R.id.duration_from_minute1);
        durationFromSecond1 = (EditText) view.findViewById(R.id.duration_from_second1);

        durationToHour1 = (EditText) view.findViewById(R.id.duration_to_hour1);
        durationToMinute1 = (EditText) view.findViewById(R.id.duration_to_minute1);
        durationToSecond1 = (EditText) view.findViewById(R.id.duration_to_second1);

        fileType = (EditText) view.findViewById(R.id.file_type);
        edInteval = (EditText) view.findViewById(R.id.ed_inteval);
        streamType = (EditText) view.findViewById(R.id.stream_type);
        // The loading state is set before the first request, and the retry listener sets it again
        // before each repeat.
        loadDataView.setLoading();
        loadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDataView.setLoading();
                getData();
            }
        });

        getData();
    }

    /**
     * Back leaves without saving and also hides the soft keyboard.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        hideSoftInput();
        return super.onBackPressed();
    }

    private void getData(){

        // sendCommand runs the task search first but returns only the get-config result code, so
        // only that second call's code is reported to postAsync.
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {

                mChannel.remoteTimelapseTaskSearch();

                return mChannel.getTimeLapseConfig();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int ret) {
                // onFail, failCallback and timeoutCallback all end in the same failed state, from
                // which the retry listener can start over.
                loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }, BC_CMD_E.E_BC_CMD_GET_TIMELAPSE_CFG, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                // Hiding the load view reveals the form, and loadData fills it from
                // mChannel.mTimeLapse.
                loadDataView.setVisibility(View.GONE);
                loadData();
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void loadData(){
        // Reads the config the get command left on the channel; durationList must hold at least
        // two entries, because entries 0 and 1 are read.
        TimeLapse mTimeLapse = mChannel.mTimeLapse;
        ArrayList<TimeLapse.Duration> durationList = mTimeLapse.durationList;
        TimeLapse.Duration duration = durationList.get(0);
        TimeLapse.Duration duration1 = durationList.get(1);
        Calendar start = mTimeLapse.from;
        Calendar end = mTimeLapse.to;

        startYear.setText(start.get(Calendar.YEAR) + "");
        // Calendar months start at 0, so January (0) is shown as 1; save subtracts 1 again.
        startMonth.setText((start.get(Calendar.MONTH) + 1) + "");
        startDate.setText(start.get(Calendar.DAY_OF_MONTH) + "");
        // HOUR_OF_DAY gives 0 to 23, the same 24-hour value save passes to Calendar.set.
        startHour.setText(start.get(Calendar.HOUR_OF_DAY) + "");
        startMinute.setText(start.get(Calendar.MINUTE) + "");
        startSecond.setText(start.get(Calendar.SECOND) + "");

        endYear.setText(end.get(Calendar.YEAR) + "");
        endMonth.setText((end.get(Calendar.MONTH) + 1) + "");
        endDate.setText(end.get(Calendar.DAY_OF_MONTH) + "");
        endHour.setText(end.get(Calendar.HOUR_OF_DAY) + "");
        endMinute.setText(end.get(Calendar.MINUTE) + "");
        endSecond.setText(end.get(Calendar.SECOND) + "");

        durationFromHour.setText(duration.startHour + "");
        durationFromMinute.setText(duration.startMinute + "");
        durationFromSecond.setText(duration.startSecond + "");
        durationToHour.setText(duration.endHour + "");
        durationToMinute.setText(duration.endMinute + "");
        durationToSecond.setText(duration.endSecond + "");

        durationFromHour1.setText(duration1.startHour + "");
        durationFromMinute1.setText(duration1.startMinute + "");
        durationFromSecond1.setText(duration1.startSecond + "");
        durationToHour1.setText(duration1.endHour + "");
        durationToMinute1.setText(duration1.endMinute + "");
        durationToSecond1.setText(duration1.endSecond + "");

        fileType.setText(mTimeLapse.type + "");
        streamType.setText(mTimeLapse.streamType + "");
        edInteval.setText(mTimeLapse.interval + "");
    }

    private void save(){
        TimeLapse mTimeLapse = mChannel.mTimeLapse;
        // Validation runs before anything is parsed, so a single non-integer field, including an
        // empty one, stops the save with a toast and leaves mTimeLapse unchanged.
        if (!fieldsAreIntegers()) {
            Utility.showToast("设置失败");
            return;
        }
        // Every field is checked for an integer first, so Integer.parseInt does not throw. The
        // date and window fields are parsed before mTimeLapse is touched. Interval, stream type
        // and file type are parsed after from, to and the windows are already assigned.
        int startH = Integer.parseInt(startHour.getText().toString());
        int startM = Integer.parseInt(startMinute.getText().toString());
        int startS = Integer.parseInt(startSecond.getText().toString());
        int startY = Integer.parseInt(startYear.getText().toString());
        // The form month is 1-based and Calendar's is 0-based: entering 3 gives index 2, which is
        // March.
        int startMth = Integer.parseInt(startMonth.getText().toString()) - 1;
        int startD = Integer.parseInt(startDate.getText().toString());

        // Calendar is lenient by default, so an out-of-range value such as hour 25 rolls into the
        // next day instead of failing.
        Calendar start = Calendar.getInstance();
        start.set(startY, startMth, startD, startH, startM, startS);

        int endH = Integer.parseInt(endHour.getText().toString());
        int endM = Integer.parseInt(endMinute.getText().toString());
        int endS = Integer.parseInt(endSecond.getText().toString());
        int endY = Integer.parseInt(endYear.getText().toString());
        int endMth = Integer.parseInt(endMonth.getText().toString()) - 1;
        int endD = Integer.parseInt(endDate.getText().toString());

        Calendar end = Calendar.getInstance();
        end.set(endY, endMth, endD, endH, endM, endS);

        int durationFromHourInt = Integer.parseInt(durationFromHour.getText().toString());
        int durationFromMinuteInt = Integer.parseInt(durationFromMinute.getText().toString());
        int durationFromSecondInt = Integer.parseInt(durationFromSecond.getText().toString());
        int durationToHourInt = Integer.parseInt(durationToHour.getText().toString());
        int durationToMinuteInt = Integer.parseInt(durationToMinute.getText().toString());
        int durationToSecondInt = Integer.parseInt(durationToSecond.getText().toString());

        TimeLapse.Duration duration = new TimeLapse.Duration(durationFromHourInt, durationFromMinuteInt, durationFromSecondInt, durationToHourInt, durationToMinuteInt, durationToSecondInt, true);

        int durationFromHour1Int = Integer.parseInt(durationFromHour1.getText().toString());
        int durationFromMinute1Int = Integer.parseInt(durationFromMinute1.getText().toString());
        int durationFromSecond1Int = Integer.parseInt(durationFromSecond1.getText().toString());
        int durationToHour1Int = Integer.parseInt(durationToHour1.getText().toString());
        int durationToMinute1Int = Integer.parseInt(durationToMinute1.getText().toString());
        int durationToSecond1Int = Integer.parseInt(durationToSecond1.getText().toString());

        // Both windows are built with the same trailing true flag, whatever was loaded for them.
        TimeLapse.Duration duration1 = new TimeLapse.Duration(durationFromHour1Int, durationFromMinute1Int, durationFromSecond1Int, durationToHour1Int, durationToMinute1Int, durationToSecond1Int, true);

        mTimeLapse.from = start;
        mTimeLapse.to = end;
        // set replaces entries 0 and 1 in place, so the list must already hold two entries; any
        // later entries are kept.
        mTimeLapse.durationList.set(0, duration);
        mTimeLapse.durationList.set(1, duration1);
        mTimeLapse.interval = Integer.parseInt(edInteval.getText().toString());
        mTimeLapse.streamType = Integer.parseInt(streamType.getText().toString());
        mTimeLapse.type = Integer.parseInt(fileType.getText().toString());

        // Shown before the command is posted. The fail hook and the fail and timeout callbacks stop it.
        mNav.showProgress();
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Sends the whole edited mTimeLapse together with the label "Custom".
                return mChannel.setTimeLapse(mTimeLapse, "Custom");
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int ret) {
                Utility.showToast("设置失败");
                mNav.stopProgress();
            }
        }, BC_CMD_E.E_BC_CMD_SET_TIMELAPSE_CFG, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                // On success the screen is left through onBackPressed, which also hides the soft
                // keyboard, and then a toast confirms.
                onBackPressed();
                Utility.showToast("设置成功");
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                // The failure toast includes the returned code ret.
                Utility.showToast("设置失败ret = " + ret);
                mNav.stopProgress();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                Utility.showToast("timeout 设置失败 ret = " + ret);
                mNav.stopProgress();
            }
        });
    }

    /**
     * Parses each of the 27 fields once and discards the results. It returns false at the first
     * field that is not a decimal int, such as empty text, "1.5" or a value past
     * Integer.MAX_VALUE.
     */
    private boolean fieldsAreIntegers() {
        EditText[] fields = {startYear, startMonth, startDate, startHour, startMinute, startSecond,
                endYear, endMonth, endDate, endHour, endMinute, endSecond,
                durationFromHour, durationFromMinute, durationFromSecond,
                durationToHour, durationToMinute, durationToSecond,
                durationFromHour1, durationFromMinute1, durationFromSecond1,
                durationToHour1, durationToMinute1, durationToSecond1,
                fileType, edInteval, streamType};
        for (EditText field : fields) {
            try {
                Integer.parseInt(field.getText().toString());
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }
}
