/*
 * Shows one time-lapse task over a dimmed background image: its name, schedule, daily period,
 * interval and generated-file summary. setupView fills the configured fields, then either shows
 * the configured info alone through setViewByConfig, when the start worked out by getRealStartTime
 * is still ahead or the task was just created, or loads device data through getFileInfo.
 * getFileInfo matches a device task to timeLapse by id, stores it in mTask, and fills the totals
 * and cover through setFileSizeView. Any failure falls back to setViewByConfig. The navigation bar
 * leads to the album and the settings, tapping tvCenter opens the matched task's player or photo
 * album, and the button ends the task by sending timeLapse with isEnable cleared.
 */
package com.android.bc.remoteConfig;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.Model.TimeLapseAlbumModel;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.TimeLapse.TimeLapseAlbumFragment;
import com.android.bc.remoteConfig.TimeLapse.TimeLapsePhotoAlbumFragment;
import com.android.bc.remoteConfig.TimeLapse.TimeLapseSettingsFragment;
import com.android.bc.remoteConfig.TimeLapse.TimeLapseVideoPlayerFragment;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

public class TimeLapseTaskFragment extends BCFragment implements View.OnClickListener
{
    private BCNavigationBar nav;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvInteval;
    private TextView tvFileInfo;
    private TextView btn;
    private TextView tvCenter;
    private TextView tvGen;
    private TextView tvStart;
    private TextView tvEnd;
    private ImageView imSnap;
    private TextView tvEndTime;
    private ImageView imProgress;
    private TextView tvDurationTime;
    private TextView tvDuration;
    private LoadDataView loadData;

    /**
     * When true, setupView skips loading device data and setViewByConfig hides tvCenter once the
     * start time has passed.
     */
    private boolean mJustDoneCreate;

    /**
     * DateFormat.getInstance() gives the default locale's short date and time style; it formats
     * the start, end and real start times.
     */
    private DateFormat sdf = SimpleDateFormat.getInstance();

    /**
     * Holds the result of timeLapse.clone() from newInstance; every displayed field and the
     * end-task command read this object.
     */
    private TimeLapse timeLapse;
    /**
     * Null until getFileInfo finds a device task with the same id; onClick ignores taps on
     * tvCenter while it is null.
     */
    private TimeLapseTaskData mTask;

    /**
     * Sets plain fields rather than fragment arguments; timeLapse must be non-null because clone()
     * is called on it.
     */
    public static BCFragment newInstance(TimeLapse timeLapse, boolean justDoneCreate)
    {
        TimeLapseTaskFragment fr = new TimeLapseTaskFragment();
        fr.mJustDoneCreate = justDoneCreate;
        fr.timeLapse = timeLapse.clone();

        return fr;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.time_lapse_task_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        loadData = (LoadDataView) view.findViewById(R.id.load_data_view);
        // Retry runs setupView again, which rebuilds the fields and reissues getFileInfo when the
        // task has started.
        loadData.setRetryListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setupView();
            }
        });

        nav = (BCNavigationBar) view.findViewById(R.id.nav);
        imSnap = (ImageView) view.findViewById(R.id.im_snap);
        tvCenter = (TextView) view.findViewById(R.id.tv_center);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvInteval = (TextView) view.findViewById(R.id.tv_inteval);
        tvFileInfo = (TextView) view.findViewById(R.id.tv_file_info);
        btn = (TextView) view.findViewById(R.id.btn_start);
        tvGen = (TextView) view.findViewById(R.id.tv_gen);
        tvStart = (TextView) view.findViewById(R.id.tv_start);
        tvEnd = (TextView) view.findViewById(R.id.tv_end);
        // The colons are added here rather than in setupView, so a retry does not append a second
        // one.
        tvStart.setText(tvStart.getText() + ":");
        tvEnd.setText(tvEnd.getText() + ":");
        tvEndTime = (TextView) view.findViewById(R.id.tv_time_end);

        tvDuration = (TextView) view.findViewById(R.id.tv_duration);
        // Builds the daily period label as the resource text followed by ":".
        tvDuration.setText(String.format("%s%s", Utility.getResString(R.string.timelapse_daily_period), ":"));
        tvDurationTime = (TextView) view.findViewById(R.id.tv_duration_time);

        btn.setOnClickListener(this);

        imProgress = (ImageView) view.findViewById(R.id.im_progress);

        // The view lookups above must finish first, because setupView writes into every one of
        // these fields.
        setupView();
    }

    private void setupView()
    {
        /**
         * setup NavigationBar
         */
        nav.setTitle(Utility.getResString(R.string.timelapse_name));
        // The channel selector slot is reused as the album button, with the album drawable as its
        // icon.
        nav.showChannelSelView(R.drawable.timelapse_album_selector);
        nav.setChannelSelectClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                goToAlbum();
            }
        });
        nav.setRightButtonBackground(R.drawable.timelapse_setting_selector);
        nav.getRightButton().setText(R.string.common_view_settings);
        nav.getRightButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                goToTimeLapseSettings();
            }
        });
        nav.setOnBackClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        /**
         * setup title and Schedule period
         */
        tvTitle.setText(timeLapse.getName());
        String st = sdf.format(timeLapse.from.getTime());
        String et = sdf.format(timeLapse.to.getTime());

        // The daily period row appears only when Utility.moreThanOneDay reports a task spanning
        // more than one day.
        boolean moreThanOneDay = Utility.moreThanOneDay(timeLapse);
        tvDuration.setVisibility(moreThanOneDay ? View.VISIBLE : View.GONE);
        tvDurationTime.setVisibility(moreThanOneDay ? View.VISIBLE : View.GONE);
        if (moreThanOneDay)
        {
            // durationList is read without a size check, so it must hold at least one window.
            TimeLapse.Duration duration1 = timeLapse.durationList.get(0);
            String durationstr;
            // With a valid second window the label spans from the first window's start to the
            // second's end, e.g. 08:00-12:00 and 13:00-18:00 show "08:00-18:00". Locale.US keeps
            // the digits ASCII.
            if (timeLapse.durationList.size() > 1 &&
                timeLapse.durationList.get(1).valid)
            {
                TimeLapse.Duration duration2 = timeLapse.durationList.get(1);
                durationstr = String.format(Locale.US, "%02d:%02d-%02d:%02d",
                                            duration1.startHour, duration1.startMinute,
                                            duration2.endHour, duration2.endMinute);
            }
            else
            {
                durationstr = String.format(Locale.US, "%02d:%02d-%02d:%02d",
                                            duration1.startHour, duration1.startMinute,
                                            duration1.endHour, duration1.endMinute);
            }
            tvDurationTime.setText(durationstr);
        }

        tvTime.setText(st);
        // A never-ending task hides both the end label and its value, and et is then not shown.
        tvEnd.setVisibility(timeLapse.isNeverEnd ? View.GONE : View.VISIBLE);
        tvEndTime.setVisibility(timeLapse.isNeverEnd ? View.GONE : View.VISIBLE);
        if (!timeLapse.isNeverEnd)
        {
            tvEndTime.setText(et);
        }
        // The interval value goes through Utility.getTimeStrFromSecond with false and is placed
        // into the "start at" resource format.
        tvInteval.setText(String.format(Utility.getResString(R.string.timelapse_start_at_when), Utility.getTimeStrFromSecond(
                timeLapse.interval, false)));

        // task not started yet or just created: show the configured info only
        if (getRealStartTime().after(Calendar.getInstance()) || mJustDoneCreate)
        {
            setViewByConfig();
        } else
        {
            // get task data
            loadData.setVisibility(View.VISIBLE);
            tvCenter.setVisibility(View.VISIBLE);
            tvGen.setVisibility(View.VISIBLE);
            loadData.setLoading();
            getFileInfo();

            // tvCenter gets its click listener only in this branch. onClick does nothing until
            // getFileInfo finds a task with a matching id and sets mTask.
            tvCenter.setOnClickListener(this);
        }

        Channel chl = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        String path = chl.getChannelLiveSnapPath();
        // The current channel's live snapshot file is the initial background; a task cover loaded
        // by getFileInfo later replaces it.
        ImageLoader.getInstance().displayImage("file://" + path, imSnap, AbsViewHolder.DISPLAY_IMAGE_OPTION, null);
        // An alpha of 136 out of 255 black darkens the image so the white text on top stays
        // readable.
        imSnap.setColorFilter(Color.argb(136, 0, 0, 0));
    }

    /**
     * Works out when capturing actually begins. If from falls inside one of the daily windows, the
     * start is from itself (the same Calendar object, not a copy). Otherwise it is the first
     * window's start on from's date, the second window's start that day if from falls between the
     * two windows, or the first window's start on the next day if from is already past them.
     * Example: from 19:00 with window 08:00-18:00 gives 08:00 the next day.
     */
    private Calendar getRealStartTime()
    {
        Calendar realTimeCalendar;
        TimeLapse.Duration duration1 = timeLapse.durationList.get(0);
        TimeLapse.Duration duration2 = null;
        if (timeLapse.durationList.size() > 1)
        {
            duration2 = timeLapse.durationList.get(1);
        }

        Calendar from = timeLapse.from;
        // Times are encoded as HHMM integers, e.g. 19:05 becomes 1905, so hour and minute compare
        // as one number.
        int currentTime = from.get(Calendar.HOUR_OF_DAY) * 100 +
                          from.get(Calendar.MINUTE);
        // Windows are half-open, start included and end excluded. Here the second window counts
        // whenever present; its valid flag is only consulted below when choosing the next start.
        boolean isBetweenTimePeriod = (duration1.startHour * 100 + duration1.startMinute <= currentTime &&
                                       currentTime < duration1.endHour * 100 + duration1.endMinute) ||
                                      duration2 != null &&
                                      (duration2.startHour * 100 + duration2.startMinute <= currentTime &&
                                       currentTime < duration2.endHour * 100 + duration2.endMinute);

        // set real start time
        if (isBetweenTimePeriod)
        {
            // Returns from itself, not a copy; callers only read it through after() and getTime().
            realTimeCalendar = timeLapse.from;
        } else
        {
            // set() fixes the date, hour, minute and second to 0, but the millisecond field keeps
            // the current time's value.
            realTimeCalendar = Calendar.getInstance();
            realTimeCalendar.set(from.get(Calendar.YEAR),
                                 from.get(Calendar.MONTH),
                                 from.get(Calendar.DAY_OF_MONTH),
                                 duration1.startHour,
                                 duration1.startMinute,
                                 0);

            // Example: windows 08:00-12:00 and 13:00-18:00 with from at 12:30 give 1230, which is
            // above 800 and below 1300, so the start becomes 13:00 on the same day.
            if (duration2 != null && duration2.valid &&
                currentTime > duration1.startHour * 100 + duration1.startMinute &&
                currentTime < duration2.startHour * 100 + duration2.startMinute)
            {
                realTimeCalendar.set(Calendar.HOUR_OF_DAY, duration2.startHour);
                realTimeCalendar.set(Calendar.MINUTE, duration2.startMinute);
            } else if (currentTime > duration1.startHour * 100 + duration1.startMinute)
            {
                // Calendar.add carries over month and year, so the 31st of December rolls to the
                // 1st of January.
                realTimeCalendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
        return realTimeCalendar;
    }

    private String getStartTimeStr()
    {
        // Formats the real start, not timeLapse.from, for the "will start at" text.
        return sdf.format(getRealStartTime().getTime());
    }

    /**
     * Asks the device for all time-lapse tasks and picks the one whose id matches. If none
     * matches, the view falls back to the configured info. Otherwise it fetches the file list and
     * cover image, by video or photo type. Failure or timeout of the list request itself also
     * falls back to the configured info.
     */
    private void getFileInfo()
    {
        final TimeLapseAlbumModel model = new TimeLapseAlbumModel();
        model.getTimeLapseTaskInfo(new M2PCallback<ArrayList<TimeLapseTaskData>>()
        {
            @Override
            public void onSuccess(ArrayList<TimeLapseTaskData> timeLapseTaskDatas)
            {
                TimeLapseTaskData task = null;
                // A null or empty list leaves task null and goes to the configured-info fallback.
                if (timeLapseTaskDatas != null && timeLapseTaskDatas.size() > 0)
                {
                    for (TimeLapseTaskData result : timeLapseTaskDatas)
                    {
                        // TextUtils.equals treats two nulls as equal and does not throw when
                        // either id is null.
                        if (TextUtils.equals(timeLapse.id, (result.getId())))
                        {
                            task = result;
                            break;
                        }
                    }
                }

                if (task == null)
                {
                    loadData.setVisibility(View.GONE);
                    setViewByConfig();
                } else
                {
                    // mTask is set before the file request, so tvCenter opens the task even if
                    // fetching files or the cover fails later.
                    mTask = task;
                    if (task.isVideoType())
                    {
                        // Each file request gets its own model; this shadows the outer model,
                        // whose callbacks are not removed on this path.
                        final TimeLapseAlbumModel model = new TimeLapseAlbumModel();
                        model.getVideoFileInfoAndImage(task, new M2PCallback<Object>()
                        {
                            @Override
                            public void onSuccess(Object o)
                            {
                                // imSnap.post runs the update on the main thread, where the view's
                                // width and height size the cover bitmap.
                                imSnap.post(new Runnable()
                                {
                                    public void run()
                                    {
                                        if (mTask.getVideoCoverYUV() != null)
                                        {
                                            // The YUV cover is converted to an RGB565 bitmap at
                                            // the view's size and handed to Glide.
                                            Bitmap bitmap = mTask.getVideoCoverYUV().getRgb565Bitmap(imSnap.getWidth(),
                                                                                                     imSnap.getHeight());
                                            Glide.with(imSnap).load(bitmap).into(imSnap);
                                        }

                                        // Callbacks are removed once results are shown, then the
                                        // totals are written from mTask's file list.
                                        model.removeAllCallback();
                                        setFileSizeView(mTask);
                                        loadData.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int ret)
                            {
                                onGetFileFail(model, mTask);
                            }

                            @Override
                            public void onTimeout(int ret)
                            {
                                onGetFileFail(model, mTask);
                            }
                        });
                    } else
                    {
                        final TimeLapseAlbumModel m = new TimeLapseAlbumModel();
                        m.getPhotoFileInfoAndImage(task, new M2PCallback<Object>()
                        {
                            @Override
                            public void onSuccess(Object o)
                            {
                                imSnap.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The photo branch also reads the cover from
                                        // getVideoCoverYUV, filled by getPhotoFileInfoAndImage.
                                        YUVFrameData data = mTask.getVideoCoverYUV();
                                        if (data != null)
                                        {
                                            Bitmap bitmap = mTask.getVideoCoverYUV().getRgb565Bitmap(imSnap.getWidth(),
                                                                                                     imSnap.getHeight());
                                            Glide.with(imSnap).load(bitmap).into(imSnap);
                                        }

                                        setFileSizeView(mTask);
                                        m.removeAllCallback();
                                        loadData.setVisibility(View.GONE);
                                    }
                                });

                            }

                            @Override
                            public void onFailed(int ret)
                            {
                                onGetFileFail(m, mTask);
                            }

                            @Override
                            public void onTimeout(int ret)
                            {
                                onGetFileFail(m, mTask);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(int ret)
            {
                // Failure of the task list request passes a null task; onGetFileFail only uses the
                // model argument.
                onGetFileFail(model, null);
            }

            @Override
            public void onTimeout(int ret)
            {
                onGetFileFail(model, null);
            }
        });
    }

    /**
     * Posts the fallback through UIHandler: hide the loader, show the configured info, then detach
     * the given model's callbacks when m is not null.
     */
    private void onGetFileFail(final TimeLapseAlbumModel m, TimeLapseTaskData task)
    {
        UIHandler.getInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                loadData.setVisibility(View.GONE);
                setViewByConfig();
                if (m != null)
                {
                    m.removeAllCallback();
                }
            }
        });
    }

    /**
     * Shows what is known without device data, and tvCenter's text or visibility depends on
     * whether the real start has been reached.
     */
    private void setViewByConfig()
    {
        loadData.setVisibility(View.GONE);

        String fileInfo = Utility.getResString(R.string.timelapse_generated_file);

        // Only type 1 gets zero placeholders for time and size; any other type shows neither, e.g.
        // type 1 with streamType 0 gives the generated-file text, then "00:00/0kb/", the clear
        // stream name, "/" and the video file type.
        String time = timeLapse.type == 1 ? "00:00/" : "";
        String size = timeLapse.type == 1 ? "0kb/" : "";

        String clear;
        // streamType 1 maps to fluent, 0 to clear and any other value to balanced; setFileSizeView
        // uses the same mapping.
        if (timeLapse.streamType == 1)
        {
            clear = Utility.getResString(R.string.common_clarity_stream_fluent);
        } else if (timeLapse.streamType == 0)
        {
            clear = Utility.getResString(R.string.common_clarity_stream_clear);
        } else
        {
            clear = Utility.getResString(R.string.common_clarity_stream_balanced);
        }

        String fileType;
        if (timeLapse.type == 0)
        {
            fileType = Utility.getResString(R.string.common_photo_file_type);
        } else
        {
            fileType = Utility.getResString(R.string.common_video_file_type);
        }

        tvFileInfo.setText(fileInfo + time + size + clear + "/" + fileType);
        // While the start is ahead, tvCenter shows the "will start at" text with its background
        // removed and tvGen is hidden.
        if (getRealStartTime().after(Calendar.getInstance()))
        {
            tvGen.setVisibility(View.GONE);
            tvCenter.setVisibility(View.VISIBLE);
            tvCenter.setBackground(null);
            tvCenter.setText(String.format(Utility.getResString(R.string.timelapse_task_will_start_at), getStartTimeStr()));
        } else
        {
            // A just-created task has no generated files to open, so tvCenter stays hidden.
            if (mJustDoneCreate)
            {
                tvCenter.setVisibility(View.GONE);
            } else
            {
                tvCenter.setVisibility(View.VISIBLE);
            }
            tvGen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sums size and duration across every file of the task; getFileInfoList must not return null.
     */
    private void setFileSizeView(TimeLapseTaskData task)
    {
        long totalSize = 0;
        long totalTime = 0;

        ArrayList<FileInfo> list = task.getFileInfoList();
        for (int i = 0; i < list.size(); i++)
        {
            FileInfo info = list.get(i);
            totalSize += info.getFileSize();
            totalTime += info.getVideoDuration();
        }

        String sizeStr = Utility.convertCapacity(totalSize);
        String timeStr = Utility.getFileTimeStrFromSecond(totalTime);
        // Type 0 (photo) omits the time and size parts; every other type shows "time/size/" before
        // the stream and file type, with a space after the generated-file text.
        String fileInfo = String.format(Locale.US, "%s %s%s%s/%s",
                                        Utility.getResString(R.string.timelapse_generated_file),
                                        timeLapse.type == 0 ? "" : timeStr + "/",
                                        timeLapse.type == 0 ? "" : sizeStr + "/",
                                        (timeLapse.streamType == 1 ? Utility.getResString(
                                                R.string.common_clarity_stream_fluent) : timeLapse.streamType == 0 ? Utility.getResString(
                                                R.string.common_clarity_stream_clear) : Utility.getResString(R.string.common_clarity_stream_balanced)),
                                        timeLapse.type == 0 ? Utility.getResString(R.string.common_photo_file_type) :
                                        Utility.getResString(R.string.common_video_file_type));
        tvFileInfo.setText(fileInfo);
    }

    private void goToTimeLapseSettings()
    {
        // Opens settings for the fragment's timeLapse object.
        BCFragment fr = TimeLapseSettingsFragment.getInstance(timeLapse);
        goToSubFragment(fr);
    }

    /**
     * Returns true so the back press counts as handled, and goes to the bottom fragment instead of
     * the previous one.
     */
    @Override
    public boolean onBackPressed()
    {
        // back to bottom fragment
        backToBottomFragment();
        return true;
    }

    @Override
    public String getModuleName()
    {
        return "Timelapse";
    }

    private void goToAlbum()
    {
        BCFragment fr = new TimeLapseAlbumFragment();
        goToSubFragment(fr);
    }

    @Override
    public void onClick(View view)
    {
        if (view == tvCenter)
        {
            if (mTask == null)
            {
                return;
            }
            Channel chl = GlobalAppManager.getInstance().getCurrentGlobalChannel();
            // The sub fragment gets no arguments here; the task is stored on the current channel
            // and flagged as generating before it opens.
            chl.setCurrentTimeLapseTask(mTask);
            mTask.setIsGenerating(true);
            // Video tasks open the player; all other tasks open the photo album.
            BCFragment fr = mTask.isVideoType() ? new TimeLapseVideoPlayerFragment() :
                            new TimeLapsePhotoAlbumFragment();
            goToSubFragment(fr);
        } else if (view.getId() == R.id.btn_start)
        {
            // Ending a task first asks for confirmation; cancel only dismisses the dialog.
            new BCDialogBuilder(getContext()).setTitle(R.string.timelapse_end_task_dialog_title)
                    .setMessage(R.string.timelapse_end_task_dialog_msg)
                    .setPositiveButton(R.string.timelapse_finish_scene, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            dialogInterface.dismiss();
                            // The rotating progress image replaces the button text until success
                            // or setFail restores it.
                            imProgress.setVisibility(View.VISIBLE);
                            imProgress.startAnimation(Utility.getRotateProgressAnimation());
                            btn.setText("");

                            final Channel chl = GlobalAppManager.getInstance().getCurrentGlobalChannel();

                            reportEvent("endTaskBeforeTime");

                            chl.postAsync(new Device.DeviceCommand()
                            {
                                @Override
                                public int sendCommand()
                                {
                                    // Runs in postAsync's sendCommand; the full config with the
                                    // task's name is sent, with isEnable set to false to stop
                                    // capture.
                                    timeLapse.isEnable = false;
                                    return chl.setTimeLapse(timeLapse, timeLapse.getName());
                                }

                                @Override
                                public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int rep)
                                {
                                    setFail();
                                }
                            }, BC_CMD_E.E_BC_CMD_SET_TIMELAPSE_CFG, new ICallbackDelegate()
                            {
                                @Override
                                public void successCallback(Object object, int result)
                                {
                                    // On success the guide fragment opens in place of this task
                                    // view.
                                    goToSubFragment(new TimeLapseGuideFragment());
                                }

                                @Override
                                public void failCallback(Object object, int err)
                                {
                                    setFail();
                                }

                                @Override
                                public void timeoutCallback(Object object, int timeUse)
                                {
                                    setFail();
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Undoes the in-progress state from the confirm handler and shows a generic failure toast; it
     * serves the onFail, failCallback and timeoutCallback paths.
     */
    private void setFail()
    {
        imProgress.clearAnimation();
        imProgress.setVisibility(View.INVISIBLE);
        btn.setText(R.string.timelapse_finish_scene);
        Utility.showToast(R.string.common_operate_failed);
    }
}
