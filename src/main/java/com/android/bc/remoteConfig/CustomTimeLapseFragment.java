/*
 * Shows and edits one time-lapse recording plan as a list of rows: start time, duration, an
 * optional daily period, interval, stream quality and file type. The plan comes either from the
 * caller or from the current channel, and a clone is kept so that Back can undo edits. Every edit
 * changes the shared timeLapse object and then rebuilds the whole row list through getListItems.
 * That rebuild also refreshes the battery hint, the estimated length and size text, and whether
 * the right navigation button is enabled. When saved, type 6 plans are sent to the device and the
 * task screen opens; any other type is only cached before the screen closes.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.account.view.BaseCard;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.GroupTitleItem;
import com.android.bc.deviceList.bean.PeriodItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CustomTimeLapseFragment extends BCFragment implements BCRemoteRecyclerAdapter.OnItemEventListener
{
    /**
     * Template index. It picks the navigation title, the cache key in TEMPLATE_TITLE_SDK, and
     * whether saving sends a command to the device (only when it is 6).
     */
    private int type;
    private TimeLapse timeLapse;
    private BCRemoteRecyclerAdapter mAdapter;
    private RecyclerView rcy;
    /**
     * Set on every pause, so it is true once the fragment has gone to the background, for example
     * behind a sub-fragment. The type 6 save reports it as a change to the default settings.
     */
    private boolean mWentOther;
    private RemoteDisplaySettingDialog mDialog;
    /**
     * These resolved strings are both the row titles and the tags that onItemEvent matches on, so
     * a row's tag must be built from the same constant.
     */
    private static final String START_RECODE_TIME = Utility.getResString(R.string.timelapse_start_at);
    private static final String DURATION = Utility.getResString(R.string.timelapse_duration);
    private static final String INTERVAL = Utility.getResString(R.string.timelapse_interval);
    private static final String STREAM = Utility.getResString(R.string.timelapse_file_quality);
    private static final String FILE_TYPE = Utility.getResString(R.string.timelapse_file_type);
    /**
     * Daily period that backs the period row. getListItems sets it only when that row is built,
     * and the hour/minute picker edits it in place.
     */
    private TimeLapse.Duration mD;
    private OptionsPickerView<Integer> pvOptions;
    private ArrayList<Integer> mHours;
    /**
     * Second picker level: one list of minutes 0–59 for each of the 24 hours. It is built lazily
     * and kept for later pickers.
     */
    private ArrayList<List<Integer>> mMinutes;
    private BCNavigationBar nav;
    private TextView tvInfo;
    private TextView tvBatteryHint;
    private LoadDataView loadDataView;
    /**
     * Snapshot taken before any edit. onBackPressed copies it back into timeLapse to throw away
     * unsaved changes.
     */
    private TimeLapse mToRestore;

    public CustomTimeLapseFragment()
    {
        // Required empty public constructor
    }

    /**
     * A null timeLapse is allowed. onViewCreated then shows a loader and fetches the plan from the
     * current channel instead.
     */
    public static BCFragment newInstance(TimeLapse timeLapse, int type)
    {
        CustomTimeLapseFragment fragment = new CustomTimeLapseFragment();
        fragment.timeLapse = timeLapse;
        fragment.type = type;
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        tvBatteryHint = view.findViewById(R.id.tv_battery_hint);
        loadDataView = view.findViewById(R.id.load_data_view);
        nav = view.findViewById(R.id.nav);
        nav.setTitle(TimeLapse.getTemplateTitle(type));
        rcy = view.findViewById(R.id.rcy);
        tvInfo = view.findViewById(R.id.tv_info);

        //edit clicker
        nav.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                saveConfig();
            }
        });
        // Only for template 6 does the right button become a start action. For other types it
        // keeps its default edit-mode text.
        if (type == 6)
            nav.getRightTv().setText(R.string.timelapse_start_scene);
        // When the plan is not loaded yet, getListItems returns an empty list. The rows appear
        // later through onFragmentVisible once getData succeeds.
        rcy.setAdapter(mAdapter = new BCRemoteRecyclerAdapter(getListItems()));
        rcy.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter.setOnItemEventListener(this);
        if (timeLapse != null)
        {
            // The clone is taken before any row can be edited, so Back restores the plan exactly
            // as it arrived.
            mToRestore = timeLapse.clone();
            loadDataView.setVisibility(View.GONE);
        }
        else
        {
            loadDataView.setLoading();
            loadDataView.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    loadDataView.setLoading();
                    getData();
                }
            });
            getData();
        }
    }

    /**
     * Asks the current channel for its time-lapse config. On success it uses channel.mTimeLapse as
     * the plan, snapshots it for restore, and rebuilds the rows. Every failure path, including a
     * send failure, shows the failed state with a retry.
     */
    private void getData()
    {
        final Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        channel.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
                return channel.getTimeLapseConfig();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep)
            {
                loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }, BC_CMD_E.E_BC_CMD_GET_TIMELAPSE_CFG, new ICallbackDelegate()
        {
            @Override
            public void successCallback(Object callbackObj, int ret)
            {
                loadDataView.setVisibility(View.GONE);
                timeLapse = channel.mTimeLapse;
                mToRestore = timeLapse.clone();
                // Called directly so the list fills in without waiting for a visibility change.
                onFragmentVisible();
            }

            @Override
            public void failCallback(Object callbackObj, int ret)
            {
                loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret)
            {
                loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.custom_time_lapse_fragment, container, false);
    }

    /**
     * Runs again when this fragment returns from the start-time, duration or interval
     * sub-fragments. Those screens get the same timeLapse object, so rebuilding the rows shows
     * what they changed.
     */
    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();
        if (timeLapse != null)
            mAdapter.loadData(getListItems());

    }

    /**
     * Builds the rows from timeLapse and refreshes the hint and info views as a side effect. This
     * can change the plan: it may move to up to from, it marks duration entries from the third on
     * as invalid, and it may replace mD.
     */
    private List getListItems()
    {
        ArrayList<Viewable> items = new ArrayList<>();
        if (timeLapse != null)
        {
            refreshOtherPart();
            items.add(new GroupTitleItem(TimeLapse.getTemplateTitle(type)));
            String fromDate;
            String duration;

            // A non-zero fromNowMinute means a plan relative to now. Its length is that many
            // minutes, or no end when isNeverEnd is set.
            if (timeLapse.fromNowMinute != 0)
            {
                fromDate = Utility.getResString(R.string.timelapse_starttime_now);
                if (timeLapse.isNeverEnd)
                    duration = Utility.getResString(R.string.timelapse_no_end_time);
                else
                    duration = Utility.getTimeStrFromMinute(timeLapse.fromNowMinute, true);
            }
            else
            {
                DateFormat fmt = SimpleDateFormat.getInstance();
                fromDate = fmt.format(timeLapse.from.getTime());
                if (timeLapse.isNeverEnd)
                {
                    duration = Utility.getResString(R.string.timelapse_no_end_time);
                }
                else
                {
                    // If the start is after the end, the end moves up to a copy of the start. The
                    // duration then shows as zero instead of a negative time.
                    if (timeLapse.from.after(timeLapse.to))
                        timeLapse.to = (Calendar) timeLapse.from.clone();
                    // Gap between the two times in whole seconds. For example, 09:00 to 11:30 on
                    // the same day gives 9000000 ms / 1000 = 9000 s.
                    duration = Utility.getTimeStrFromSecond((timeLapse.to.getTime().getTime() - timeLapse.from.getTime().getTime()) / 1000, true);
                }
            }
            items.add(new RemoteSubItem(false, START_RECODE_TIME, START_RECODE_TIME, fromDate));
            items.add(new RemoteSubItem(true, DURATION, DURATION, duration));
            TimeLapse.Duration d = null;
            if (timeLapse.durationList.size() > 0)
            {
                // Two valid entries are a period split at midnight and are merged back into one
                // display period. For example, 22:00–23:59:59 plus 00:00–06:00 becomes
                // 22:00–06:00. The merged copy is marked invalid.
                d = timeLapse.durationList.get(0);
                if (timeLapse.durationList.size() > 1 && timeLapse.durationList.get(1).valid)
                {
                    TimeLapse.Duration d1 = timeLapse.durationList.get(1);
                    d = new TimeLapse.Duration(d.startHour, d.startMinute, d.startSecond, d1.endHour, d1.endMinute, d1.endSecond, false);
                }
                for (int i = 2; i < timeLapse.durationList.size(); i++)
                {
                    TimeLapse.Duration td = timeLapse.durationList.get(i);
                    td.valid = false;
                }
            }
            // The daily period row appears only for plans that never end or last at least a day.
            // For example, fromNowMinute 1440 shows it, while 600 does not. An absolute plan needs
            // to − from ≥ 86400000 ms.
            if (timeLapse.isNeverEnd || timeLapse.fromNowMinute >= 24 * 60 || (timeLapse.fromNowMinute == 0 && (timeLapse.to.getTime().getTime() - timeLapse.from.getTime().getTime()) >= 24 * 60 * 60 * 1000L))
            {
                mD = d;
                items.add(new BlankItem());
                items.add(new PeriodItem(d));
            }
            items.add(new BlankItem());
            items.add(new RemoteSubItem(false, INTERVAL, INTERVAL, Utility.getTimeStrFromSecond(timeLapse.interval, false)));
            // Codes map to labels as 0 = clear and 1 = fluent; any other code, including the 4
            // that the stream dialog sets, shows as balanced.
            items.add(new RemoteSubItem(false, STREAM, STREAM, timeLapse.streamType == 0 ? Utility.getResString(R.string.common_clarity_stream_clear) : timeLapse.streamType == 1 ? Utility.getResString(R.string.common_clarity_stream_fluent) : Utility.getResString(R.string.common_clarity_stream_balanced)));
            // File type 0 shows as photo, and any other value as video.
            items.add(new RemoteSubItem(true, FILE_TYPE, FILE_TYPE, timeLapse.type == 0 ? Utility.getResString(R.string.common_photo_file_type) : Utility.getResString(R.string.common_video_file_type)));
        }
        return items;
    }

    /**
     * Estimates how many frames the plan takes over at most one day. It first finds the recording
     * range in seconds (Long.MAX_VALUE when it never ends) and divides by the interval. For
     * example, 2 hours at a 10 s interval is 7200 / 10 = 720 frames.
     */
    public static long getFrameCountADay(TimeLapse timeLapse)
    {
        long secondsPerDay = 24 * 3600;
        long rang;
        if (timeLapse.isNeverEnd)
            rang = Long.MAX_VALUE;
        else if (timeLapse.fromNowMinute > 0)
            rang = timeLapse.fromNowMinute * 60;
        else
        {
            Calendar from = timeLapse.from;
            Calendar to = timeLapse.to;
            rang = to.getTimeInMillis() - from.getTimeInMillis();
            rang /= 1000;
        }
        long l;
        if (rang >= secondsPerDay)
        {
            // For a range of a day or more, only the daily period counts when the first entry is
            // valid. Without one, the whole day counts, so an interval of 30 gives 86400 / 30 =
            // 2880.
            if (timeLapse.durationList == null || timeLapse.durationList.size() <= 0 || !timeLapse.durationList.get(0).valid)
            {
                l = secondsPerDay / timeLapse.interval;
            }
            else
            {
                TimeLapse.Duration duration = timeLapse.durationList.get(0);
                // The first duration entry counts, and its seconds are ignored. Example:
                // 08:30–17:15 gives (15 + 60 - 30) * 60 + (17 - 8 - 1) * 3600 = 2700 + 28800 =
                // 31500 s. For a pair split at midnight, both halves are measured.
                int recordRange = (duration.endMinute + 60 - duration.startMinute) * 60 + (duration.endHour - duration.startHour - 1) * 3600;
                if (timeLapse.durationList.size() > 1 && timeLapse.durationList.get(1).valid)
                {
                    TimeLapse.Duration d1 = timeLapse.durationList.get(1);
                    recordRange += (d1.endMinute + 60 - d1.startMinute) * 60 + (d1.endHour - d1.startHour - 1) * 3600;
                }
                // Integer division drops the remainder. For example, 31500 s at a 60 s interval
                // gives 525 frames.
                l = recordRange / timeLapse.interval;
            }
        }
        else
            l = rang / timeLapse.interval;
        return l;
    }

    /**
     * Updates the views outside the list from the current plan: the battery or photo-limit hint,
     * the enabled state of the right button, and the estimated length and size text. It needs
     * timeLapse to be non-null and the views to be bound.
     */
    private void refreshOtherPart()
    {

        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        boolean showBatteryHint = false;
        if (!timeLapse.isNeverEnd)
        {
            long frameCount = Utility.getFrameCount(timeLapse);
            if (channel.getDevice().isBatteryDevice())
            {
                // The hint turns on only when frameCount * 3 exceeds 43200. For example, 14401
                // frames gives 43203, which shows it, while 14400 does not.
                if (frameCount * 3 > 3600 * 12)
                    showBatteryHint = true;
                else
                    showBatteryHint = false;
            }
        }
        //电量tip
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        // A photo plan (type 0) that would take more photos per day than the device allows gets
        // the limit message instead. The right button is also disabled, so the plan cannot be
        // saved or started until it fits.
        if (timeLapse.type == 0 && timeLapse.getMaxPhotoCount(device) < getFrameCountADay(timeLapse))
        {
            tvBatteryHint.setVisibility(View.VISIBLE);
            tvBatteryHint.setText(String.format(Utility.getResString(R.string.timelapse_photo_num_exceeds), "" + timeLapse.getMaxPhotoCount(device)));
            nav.getRightTv().setEnabled(false);
        }
        else
        {
            tvBatteryHint.setText(R.string.timelapse_battery_consumption_tip);
            tvBatteryHint.setVisibility(showBatteryHint ? View.VISIBLE : View.GONE);
            // In this branch the button is always enabled again, so an earlier photo-limit lock
            // clears as soon as the plan fits.
            nav.getRightTv().setEnabled(true);
        }
        //时长文件大小
        long size = timeLapse.isNeverEnd ? 0 : Utility.getSizeByTimeLapse(timeLapse);
        String infoStr = "";
        if (!timeLapse.isNeverEnd)
        {
            // Video plans (type 1) show both the estimated length and the file size on two lines,
            // while photo plans show only the size.
            if (timeLapse.type == 1)
            {
                infoStr = String.format(Locale.US, "%s %s" + " \r\n%s %s",
                    Utility.getResString(R.string.timelapse_estimated_length),
                    Utility.getTimeStrByTimeLapse(timeLapse),
                    Utility.getResString(R.string.timelapse_estimated_file_size),
                    BaseCard.companyChange(size) + BaseCard.judgeCompany(size));
            }
            else
            {
                infoStr = String.format(Locale.US, "%s %s", Utility.getResString(R.string.timelapse_estimated_file_size), BaseCard.companyChange(size) + BaseCard.judgeCompany(size));
            }
        }

        // Above this size, a tappable notice is added to the info text, and tapping it opens a
        // help dialog.
        if (size > 304857600L)
        {
            String tooLarge = Utility.getResString(R.string.timelapse_file_too_large);
            String infoWithTooLarge = String.format("%s %s", infoStr, tooLarge);
            Utility.buildLinkTextView(tvInfo, infoWithTooLarge, tooLarge, R.color.remote_blue_text, new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    new BCDialogBuilder(getContext()).setTitle(R.string.timelapse_file_too_large).setMessage(R.string.timelapse_file_too_large_help).setPositiveButton(R.string.common_i_got_it_button, null).show();
                }
            });
        }
        else
        {
            tvInfo.setText(infoStr);
        }
        // The info line is hidden when there is nothing to show, as for a never-ending plan.
        tvInfo.setVisibility(TextUtils.isEmpty(tvInfo.getText()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        mWentOther = true;
    }

    @Override
    public String getModuleName()
    {
        return "Timelapse";
    }

    /**
     * For type 6, it enables the plan, sends it to the device and opens the task screen on
     * success. For other types, it only caches the edited plan under its template key and goes
     * back, with no device command.
     */
    private void saveConfig()
    {
        final Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        if (type == 6)
        {
            timeLapse.isEnable = true;
            channel.postAsync(new Device.DeviceCommand()
            {
                @Override
                public int sendCommand()
                {
                    reportEvent("startCustiomizeTask");
                    if (mWentOther)
                    {
                        reportEvent("changeCustomizeDefaultSettings");
                    }
                    // A relative plan is turned into absolute times inside sendCommand, so the
                    // start is the moment of sending. For example, 90 minutes becomes now to now +
                    // 90 min, and fromNowMinute is reset to 0.
                    if (timeLapse.fromNowMinute != 0)
                    {
                        timeLapse.from = Calendar.getInstance();
                        Calendar to = Calendar.getInstance();
                        to.add(Calendar.MINUTE, timeLapse.fromNowMinute);
                        timeLapse.to = to;
                        timeLapse.fromNowMinute = 0;
                    }
                    return channel.setTimeLapse(timeLapse, Utility.getResString(R.string.timelapse_customize_scene));
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E deviceState, int rep)
                {

                    failToSet();

                }
            }, BC_CMD_E.E_BC_CMD_SET_TIMELAPSE_CFG, new ICallbackDelegate()
            {
                @Override
                public void successCallback(Object callbackObj, int ret)
                {
                    if (Utility.isCrossDayNight(timeLapse))
                    {
                        new BCDialogBuilder(getContext()).setTitle(R.string.timelapse_day_night_switch_title).setMessage(R.string.timelapse_day_night_switch_msg).setPositiveButton(R.string.common_i_got_it_button, null).show();
                    }
                    // The plan is cached only after the device accepts it, keyed by this
                    // template's title.
                    GlobalAppManager.getInstance().putTimeLapseCacheByKey(TimeLapse.TEMPLATE_TITLE_SDK[type], timeLapse);
                    goToSubFragment(TimeLapseTaskFragment.newInstance(timeLapse, true));
                }

                @Override
                public void failCallback(Object callbackObj, int ret)
                {
                    failToSet();
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret)
                {
                    failToSet();
                }
            });
            // The progress indicator starts after the command is queued, and failToSet is the path
            // that stops it on failure.
            nav.showProgress();
        }
        else
        {
            GlobalAppManager.getInstance().putTimeLapseCacheByKey(TimeLapse.TEMPLATE_TITLE_SDK[type], timeLapse);
            hideSoftInput();
            backToLastFragment();
        }
    }

    private void failToSet()
    {
        Utility.showToast(Utility.getResString(R.string.common_operate_failed));
        nav.stopProgress();
    }

    /**
     * One Back press closes only the top layer: first the picker, then the stream or file-type
     * dialog. It returns true without leaving in those cases. Otherwise it undoes edits from the
     * snapshot and leaves.
     */
    @Override
    public boolean onBackPressed()
    {
        if (pvOptions != null && pvOptions.isShowing())
            pvOptions.dismiss();
        else if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        else
        {
            if (timeLapse != null)
                timeLapse.restore(mToRestore);
            hideSoftInput();
            backToLastFragment();
            return super.onBackPressed();
        }
        return true;
    }

    private void showStreamDialog()
    {
        ArrayList<RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel> list = new ArrayList<>();
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        boolean isSupportExten = channel.getIsSupportExtenStream();
        list.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.common_clarity_stream_clear), "", timeLapse.streamType == 0, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
                timeLapse.streamType = 0;
                mAdapter.loadData(getListItems());
            }
        }));
        // The balanced option (code 4) is offered only when the channel supports the extended
        // stream.
        if (isSupportExten)
            list.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.common_clarity_stream_balanced), "", timeLapse.streamType == 4, new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    mDialog.dismiss();
                    timeLapse.streamType = 4;
                    mAdapter.loadData(getListItems());
                }
            }));
        list.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.common_clarity_stream_fluent), "", timeLapse.streamType == 1, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
                timeLapse.streamType = 1;
                // The fluent stream needs an interval of at least 4, so a smaller one is raised.
                // For example, 2 becomes 4.
                if (timeLapse.interval < 4)
                {
                    timeLapse.interval = 4;
                }
                mAdapter.loadData(getListItems());
            }
        }));
        RemoteDisplaySettingDialog.Builder builder = new RemoteDisplaySettingDialog.Builder(getContext());
        mDialog = builder.setTitle(Utility.getResString(R.string.timelapse_file_quality)).setRecyclerViewAdapter(list).create();
        mDialog.show();
    }

    private void showFileTypeDialog()
    {
        ArrayList<RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel> list = new ArrayList<>();
        list.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.common_video_file_type), "", timeLapse.type == 1, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
                timeLapse.type = 1;
                mAdapter.loadData(getListItems());
            }
        }));
        list.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.common_photo_file_type), "", timeLapse.type == 0, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
                timeLapse.type = 0;
                mAdapter.loadData(getListItems());
            }
        }));
        RemoteDisplaySettingDialog.Builder builder = new RemoteDisplaySettingDialog.Builder(getContext());
        mDialog = builder.setTitle(Utility.getResString(R.string.timelapse_file_type)).setRecyclerViewAdapter(list).create();
        mDialog.show();
    }

    /**
     * Routes row taps by tag. The start, duration and interval rows open sub-fragments that share
     * timeLapse, the period row opens the hour/minute picker, and the quality and file-type rows
     * open choice dialogs.
     */
    @Override
    public void onItemEvent(String tag, boolean switchValue, Bundle data)
    {
        if (START_RECODE_TIME.equals(tag))
        {
            // The start-time editor works on absolute times, so a relative plan is first set to
            // now through now + fromNowMinute minutes.
            if (timeLapse.fromNowMinute != 0)
            {
                Calendar instance = Calendar.getInstance();
                instance.add(Calendar.MINUTE, timeLapse.fromNowMinute);
                timeLapse.from = Calendar.getInstance();
                timeLapse.to = instance;
                timeLapse.fromNowMinute = 0;
            }
            goToSubFragment(StartRecordTimeFragment.newInstance(timeLapse));
        }
        else if (DURATION.equals(tag))
        {
            goToSubFragment(TimeLapseDurationFragment.newInstance(timeLapse));
        }
        else if ("PeriodHolder".equals(tag))
        {
            // For the period row, switchValue tells whether the start time or the end time is
            // being picked.
            onChoseTimeClick(switchValue);
        }
        else if (INTERVAL.equals(tag))
        {
            goToSubFragment(TimeLapseIntervalFragment.newInstance(timeLapse));
        }
        else if (STREAM.equals(tag))
        {
            showStreamDialog();
        }
        else if (FILE_TYPE.equals(tag))
        {
            showFileTypeDialog();
        }
    }

    /**
     * Opens a two-level hour/minute picker on mD's start or end time. On submit it writes the
     * choice into mD, rebuilds durationList from it, and redraws the rows. It needs mD to be set,
     * which happens when the period row was built.
     */
    private void onChoseTimeClick(final boolean selectStart)
    {
        int hour = selectStart ? mD.startHour : mD.endHour;
        int minute = selectStart ? mD.startMinute : mD.endMinute;
        //返回的分别是三个级别的选中位置

        OnOptionsSelectListener onOptionsSelectListener = new OnOptionsSelectListener()
        {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v)
            {
                if (selectStart)
                {
                    mD.startHour = options1;
                    mD.startMinute = options2;
                }
                else
                {
                    mD.endHour = options1;
                    mD.endMinute = options2;
                }

                ArrayList<TimeLapse.Duration> durationList = timeLapse.durationList;
                // The list is rebuilt from mD alone, so any earlier entries, including a previous
                // midnight split, are dropped.
                durationList.clear();

                // Times are compared as hour * 100 + minute. For example, a start of 22:30 gives
                // 2230 and an end of 06:15 gives 615. Since the start is later, the period crosses
                // midnight and is stored as 22:30:00–23:59:59 plus 00:00:00–06:15:00.
                if (mD.startHour * 100 + mD.startMinute > mD.endHour * 100 + mD.endMinute)
                {
                    durationList.add(new TimeLapse.Duration(mD.startHour, mD.startMinute, 0, 23, 59, 59,
                        true));
                    durationList.add(new TimeLapse.Duration(0, 0, 0, mD.endHour, mD.endMinute, 0,
                        true));
                }
                else
                {
                    durationList.add(new TimeLapse.Duration(mD.startHour, mD.startMinute, 0, mD.endHour,
                        mD.endMinute, 0, true));
                }
                mAdapter.loadData(getListItems());
            }
        };

        pvOptions = new OptionsPickerBuilder(getContext(), onOptionsSelectListener)
            .setSubmitText(Utility.getResString(R.string.common_dialog_ok_button))
            .setCancelText(Utility.getResString(R.string.common_dialog_cancel_button))
            .setSelectOptions(hour, minute)
            .setLayoutRes(R.layout.time_picker_view, new CustomListener()
            {

                @Override
                public void customLayout(View v)
                {
                    TextView tvSubmit = v.findViewById(R.id.tv_finish);
                    tvSubmit.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The custom layout's own finish button must deliver the selection
                            // itself. returnData fires the select listener before the picker
                            // closes.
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
        // Built once per fragment instance: hours 0–23, and for each hour its own list of minutes
        // 0–59, as the picker's second level needs.
        if (mHours == null)
        {
            mHours = new ArrayList();
            for (int i = 0; i < 24; i++)
            {
                mHours.add(i);
            }
            mMinutes = new ArrayList();
            for (int i = 0; i < 24; i++)
            {
                ArrayList<Integer> arr = new ArrayList<>();
                for (int j = 0; j < 60; j++)
                    arr.add(j);
                mMinutes.add(arr);
            }
        }
        TextView tvTitle = (TextView) pvOptions.findViewById(R.id.tv_picker_title);
        tvTitle.setText(selectStart ? R.string.sidebar_settings_page_auto_dark_mode_starttime_btn : R.string.sidebar_settings_page_auto_dark_mode_endtime_btn);
        pvOptions.setPicker(mHours, mMinutes);
        pvOptions.show();
    }
}
