/*
 * Shows a preset time-lapse scene for the current channel and lets the user start it on the device
 * or open custom settings. The summary covers the schedule, capture interval, estimated output and
 * a battery hint. The TimeLapse handed to newInstance is shared with the custom settings fragment
 * and with the task fragment opened after a successful start, and setUpView re-reads it whenever
 * the fragment becomes visible. Starting a task first fixes relative start and end times, then
 * reports analytics events, then posts the set-config command asynchronously. Success navigates
 * onward, while a failure or timeout restores the button.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.account.view.BaseCard;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SceneTemplateFragment extends BCFragment implements View.OnClickListener
{
    private ImageView imBack;
    private ImageView imSnap;
    private LinearLayout llError;
    private TextView tvError;
    private TextView tvClickInfo;
    private LinearLayout llUse;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvInteval;
    private TextView tvFileInfo;
    private TextView tvChangSettings;
    private BCLoadButton btnStart;
    private TextView tvDuration;
    private TextView tvDurationTime;
    private TextView tvBatteryHint;

    /**
     * Task being previewed; the same instance is edited by the custom settings fragment and sent
     * to the device, so every refresh reads its current state.
     */
    private TimeLapse timeLapse;
    /**
     * Scene template code; the same value picks the title and the analytics event names mapped 0
     * to 5 in doReportEvent.
     */
    private int type;
    private Channel channel;
    /**
     * Set once the user opens custom settings and never cleared, so any later start from this
     * instance reports a change-default-settings event.
     */
    private boolean mWentCustom;

    /**
     * Stores the task and type directly in fields rather than arguments, so an instance must come
     * from this factory before its view is created; setUpView dereferences timeLapse without a
     * null check.
     */
    public static BCFragment newInstance(TimeLapse timeLapse,int type){
        SceneTemplateFragment sceneTemplateFragment = new SceneTemplateFragment();
        sceneTemplateFragment.timeLapse = timeLapse;
        sceneTemplateFragment.type = type;
        return sceneTemplateFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.time_scene_template_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvDurationTime = view.findViewById(R.id.tv_duration_time);
        tvDuration = view.findViewById(R.id.tv_duration);
        tvBatteryHint = view.findViewById(R.id.tv_battery_hint);

        imBack = view.findViewById(R.id.im_back);
        imSnap = view.findViewById(R.id.im_snap);
        llError = view.findViewById(R.id.ll_error);
        tvError = view.findViewById(R.id.tv_error);
        tvClickInfo = view.findViewById(R.id.tv_click_info);
        llUse = view.findViewById(R.id.ll_use);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTime = view.findViewById(R.id.tv_time);
        tvInteval = view.findViewById(R.id.tv_inteval);
        tvFileInfo = view.findViewById(R.id.tv_file_info);
        tvChangSettings = view.findViewById(R.id.tv_chang_settings);
        btnStart = view.findViewById(R.id.btn_start);
        btnStart.setText(R.string.timelapse_start_scene);
        // Daily-period label with a colon appended; setUpView hides it when there is no multi-day
        // period to show.
        tvDuration.setText(String.format("%s%s",Utility.getResString(R.string.timelapse_daily_period),":"));

        tvChangSettings.setOnClickListener(this);
        imBack.setOnClickListener(this);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySettings();
            }
        });

        //Set Snap.
        channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        String snapPath = channel.getChannelLiveSnapPath();
        // Loads the channel's last live snapshot from local storage through a file URI.
        ImageLoader.getInstance().displayImage("file://" + snapPath,imSnap,AbsViewHolder.DISPLAY_IMAGE_OPTION,null);

        setUpView();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Rebuilds the summary on return from custom settings, since that screen edits the same
        // TimeLapse object.
        setUpView();
    }

    private void setUpView()
    {
        // Default-locale date-time format used for an absolute start time.
        DateFormat mDateFormat = SimpleDateFormat.getInstance();

        String du = "";
        // Only multi-day tasks show a daily period. It runs from the first duration's start to the
        // second duration's end when a valid second one exists, so 22:00-23:59 plus a valid
        // 00:00-06:00 shows "22:00-06:00"; otherwise the first duration alone is shown.
        if (Utility.moreThanOneDay(timeLapse)) {
            TimeLapse.Duration duration1 = timeLapse.durationList.get(0);
            if (timeLapse.durationList.size()>1 && timeLapse.durationList.get(1).valid) {
                TimeLapse.Duration duration2 = timeLapse.durationList.get(1);
                du = String.format(Locale.US, "%02d:%02d-%02d:%02d", duration1.startHour, duration1.startMinute, duration2.endHour, duration2.endMinute);
            } else {
                du = String.format(Locale.US, "%02d:%02d-%02d:%02d", duration1.startHour, duration1.startMinute, duration1.endHour, duration1.endMinute);
            }
        }
        // An empty range hides both the label and its value.
        tvDuration.setVisibility(du.equals("") ? View.GONE : View.VISIBLE);
        tvDurationTime.setVisibility(du.equals("") ? View.GONE : View.VISIBLE);
        if (!du.equals("")) {
            tvDurationTime.setText(du);
        }

        //Title & time info
        tvTitle.setText(TimeLapse.getTemplateTitle(type));
        // A nonzero fromNowMinute means a relative task that starts when the button is pressed, so
        // no calendar date is shown; applySettings later turns it into absolute from and to times.
        if (timeLapse.fromNowMinute != 0) {
            if (!timeLapse.isNeverEnd) {
                String someTimeLater = String.format(Utility.getResString(R.string.timelapse_sometime_later),
                        Utility.getTimeStrFromMinute(timeLapse.fromNowMinute, true));
                tvTime.setText(String.format(Locale.US, "%s - %s ", Utility.getResString(R.string.timelapse_starttime_now), someTimeLater));
            } else {
                tvTime.setText(Utility.getResString(R.string.timelapse_start_now));
            }
        } else {
            String fromDate = mDateFormat.format(timeLapse.from.getTime());
            String time;
            if (!timeLapse.isNeverEnd) {
                // Clamps a reversed range by moving the end to the start, which changes the shared
                // task and makes the shown length zero.
                if(timeLapse.from.after(timeLapse.to)){
                    timeLapse.to = timeLapse.from;
                }
                // Length in seconds from the millisecond difference; 08:00 to 10:30 on the same
                // day gives 9000 seconds.
                String timeStr = Utility.getTimeStrFromSecond((timeLapse.to.getTimeInMillis() - timeLapse.from.getTimeInMillis()) / 1000,true);
                String someTimeLater = String.format(Utility.getResString(R.string.timelapse_sometime_later),timeStr);
                time = fromDate + " - " + someTimeLater;
            } else {
                time = String.format(Utility.getResString(R.string.timelapse_start_from_when), fromDate);
            }
            tvTime.setText(time);
        }

        //Time interval info
        String timeInterval = Utility.getTimeStrFromSecond(timeLapse.interval, false);
        tvInteval.setText(String.format(Utility.getResString(R.string.timelapse_start_at_when), timeInterval));

        // Photo tasks (type 0) and never-ending tasks leave the time part of the estimate empty;
        // otherwise it ends with a slash separator.
        String size;
        if(timeLapse.isNeverEnd || timeLapse.type == 0){
            size = "";
        }else{
            size = Utility.getTimeStrByTimeLapse(timeLapse);
            size += "/";
        }

        // The size is always computed but only shown for tasks with an end time, again followed by
        // a slash.
        long sizeLong = Utility.getSizeByTimeLapse(timeLapse);
        String sizeStr;
        if(timeLapse.isNeverEnd){
            sizeStr = "";
        }else{
            sizeStr = BaseCard.companyChange(sizeLong) + BaseCard.judgeCompany(sizeLong);
            // The file info text is the label, the optional time part, the optional size part, a
            // stream name (4 balanced, 0 clear, any other value fluent) and the file type (0
            // photo, otherwise video).
            sizeStr += "/";
        }

        //Video info
        tvFileInfo.setText(String.format(Locale.US, "%s %s%s%s/%s",
                Utility.getResString(R.string.timelapse_estimated_file_info),
                size,
                sizeStr,
                timeLapse.streamType == 4 ?
                        Utility.getResString(R.string.common_clarity_stream_balanced) :
                        timeLapse.streamType == 0 ?
                                Utility.getResString(R.string.common_clarity_stream_clear) :
                                Utility.getResString(R.string.common_clarity_stream_fluent),
                timeLapse.type == 0 ?
                        Utility.getResString(R.string.common_photo_file_type) :
                        Utility.getResString(R.string.common_video_file_type)));

        //Whether to show the battery device hint
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        // The hint appears only for battery devices whose frame count times 3 exceeds 43200. For
        // example, 14401 frames gives 43203 and shows it, while 14400 gives exactly 43200 and
        // hides it; the 3L keeps the product in long.
        boolean showBatteryHint = channel.getDevice().isBatteryDevice() && (Utility.getFrameCount(timeLapse) * 3L > 43200L);
        tvBatteryHint.setVisibility(showBatteryHint ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the change-settings text are routed here; the start button has
        // its own listener.
        switch (v.getId()){
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.tv_chang_settings:
                goCustomSettings();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns to the previous fragment before the base class handles the press, and passes on
        // the base result.
        backToLastFragment();
        return super.onBackPressed();
    }

    private void goCustomSettings(){
        // The flag is set before navigating so that doReportEvent later knows the defaults were
        // changed.
        mWentCustom = true;
        // Passes the same TimeLapse instance, so edits made there are seen by setUpView on return.
        goToSubFragment(CustomTimeLapseFragment.newInstance(timeLapse,type));
    }

    @Override
    public String getModuleName() {
        return "Timelapse";
    }

    private void applySettings(){
        // Relative tasks get their window fixed at press time: from is now and to is now plus
        // fromNowMinute, so 120 minutes ends two hours later. This must run before doReportEvent,
        // whose construction-day bucket reads from and to.
        if(timeLapse.fromNowMinute!=0){
            timeLapse.from = Calendar.getInstance();
            Calendar to = Calendar.getInstance();
            to.add(Calendar.MINUTE,timeLapse.fromNowMinute);
            timeLapse.to = to;
        }

        //report start task event to analysis
        doReportEvent();

        // The command runs through the channel's postAsync; its onFail and the delegate's fail and
        // timeout callbacks all end in setFail.
        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Sends the task with the currently displayed title text as its name.
                return channel.setTimeLapse(timeLapse,tvTitle.getText().toString());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                setFail();
            }
        }, BC_CMD_E.E_BC_CMD_SET_TIMELAPSE_CFG, new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        //Warn the user when the timelapse task crosses day and night.
                        if(Utility.isCrossDayNight(timeLapse)){
                            // The day/night warning is shown before navigating, and only when
                            // Utility.isCrossDayNight holds for the task.
                            BCDialogBuilder builder = new BCDialogBuilder(getContext());
                            builder.setTitle(R.string.timelapse_day_night_switch_title)
                                    .setMessage(R.string.timelapse_day_night_switch_msg)
                                    .setPositiveButton(R.string.common_i_got_it_button, null)
                                    .show();
                        }

                        // On success, moves to the task screen with the same task object.
                        goToSubFragment(TimeLapseTaskFragment.newInstance(timeLapse,true));
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        setFail();
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        setFail();
                    }
                });

        // Loading starts after the command is queued; setFail stops it, and success replaces the
        // screen.
        btnStart.showLoading();
    }

    /**
     * Reports one event for the scene type, then a change-default-settings event if custom
     * settings were opened, then the end-time, file-type, stream and overwrite events.
     */
    private void doReportEvent(){
        //Start task type event report
        switch (type){
            case 0: // human & vehicle
                reportEvent("startHumanVehicleTask");
                break;
            case 1: // cloud
                reportEvent("startCloudTask");
                break;
            case 2: // sunrise
                reportEvent("startSunriseTask");
                break;
            case 3: // sunset
                reportEvent("startSunsetTask");
                break;
            case 4:
                //Task in construction site
                reportEvent("startConstructionTask");
                // Counts whole days by integer division of the millisecond span by 86,400,000, so
                // 7.5 days counts as 7 and lands in the 5-to-10 bucket. Each test is inclusive, so
                // exactly 5 days stays within 5.
                long daysNum = (timeLapse.to.getTimeInMillis() - timeLapse.from.getTimeInMillis()) / (1000 * 60 * 60 * 24);
                if(daysNum<=5){
                    reportEvent("startConstructionTaskWithin5Days");
                }else if(daysNum<=10){
                    reportEvent("startConstructionTaskFrom5to10Days");
                }else if(daysNum<=30){
                    reportEvent("startConstructionTaskFrom10to30Days");
                }else if(daysNum<=60){
                    reportEvent("startConstructionTaskFrom30to60Days");
                }else if(daysNum<=120){
                    reportEvent("startConstructionTaskFrom60to120Days");
                }else{
                    reportEvent("startConstructionTaskMoreThan120Days");
                }
                break;
            case 5: // blooming
                reportEvent("startBloomingTask");
                break;
            default:
                break;
        }

        //Change default settings
        if(mWentCustom){
            switch (type){
                case 0:
                    reportEvent("changeHumanVehicleDefaultSettings");
                    break;
                case 1:
                    reportEvent("changeCloudDefaultSettings");
                    break;
                case 2:
                    reportEvent("changeSunriseDefaultSettings");
                    break;
                case 3:
                    reportEvent("changeSunsetDefaultSettings");
                    break;
                case 4:
                    reportEvent("changeConstructionDefaultSettings");
                    break;
                case 5:
                    reportEvent("changeBloomingDefaultSettings");
                    break;
                default:
                    break;
            }
        }

        //When start a task
        reportEvent(timeLapse.isNeverEnd?"noEndTimeWhenStartTask":"hasEndTimeWhenStartTask");
        // Any type other than 1 is reported as a photo task here.
        reportEvent(timeLapse.type == 1 ? "startVideoTask" : "startPhotoTask");
        // Stream type 0 is reported only when the channel supports the extended stream, type 1
        // always, and other types report nothing.
        if (timeLapse.streamType == 0) {
            Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
            Boolean isSupport = channel.getIsSupportExtenStream();
            if(isSupport){
                reportEvent("changeToClearWhenStartTask");
            }
        } else if (timeLapse.streamType == 1) {
            reportEvent("changeToFluentWhenStartTask");
        }
        if(timeLapse.overwrite){
            reportEvent("overlapseWhenStartTask");
        }
    }

    /**
     * Shared failure path: ends the button's loading state and shows a generic failure toast.
     */
    private void setFail(){
        btnStart.stopLoading();
        Utility.showToast(R.string.common_operate_failed);
    }
}
