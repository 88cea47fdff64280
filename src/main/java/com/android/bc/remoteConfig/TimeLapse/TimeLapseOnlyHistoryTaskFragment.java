/*
 * Shows one timelapse task for the current channel: it fetches the device's task list, picks a
 * task, then loads that task's files and cover image. The task picked is the one whose id matches
 * the TimeLapse given to newInstance, or else the one with the latest start time. While the chain
 * runs, LoadDataView covers the screen. A failed task list leaves it in a failed state whose retry
 * runs setupView again; once a task is found, the overlay hides whether or not the image loads.
 * The loaded task is handed to the player or photo album screens through the current global
 * channel, and the navigation bar leads to the album and the settings.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.Model.TimeLapseAlbumModel;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.TimeLapseSceneFragment;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.util.Utility;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TimeLapseOnlyHistoryTaskFragment extends BCFragment implements View.OnClickListener {
    private BCNavigationBar nav;
    private ImageView imSnap;
    private TextView tvTitle, tvStart, tvDuration, tvSize;
    private FrameLayout frForVideo;
    private Device mDevice;


    /**
     * Overlay that shows loading, then either a failed state with retry or nothing once a task's
     * details are shown.
     */
    private LoadDataView loadData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tl_only_history_task, container, false);
    }

    /**
     * Set only by newInstance and not kept in a Bundle, so it is null after the fragment is
     * recreated; the id match is then skipped and the latest-started task is chosen.
     */
    private TimeLapse mTimeLapse;

    public static TimeLapseOnlyHistoryTaskFragment newInstance(TimeLapse tl) {
        TimeLapseOnlyHistoryTaskFragment fragment = new TimeLapseOnlyHistoryTaskFragment();
        fragment.mTimeLapse = tl;
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nav = view.findViewById(R.id.nav);
        imSnap = view.findViewById(R.id.im_snap);
        tvTitle = view.findViewById(R.id.tv_title);
        tvStart = view.findViewById(R.id.tv_start);
        frForVideo = view.findViewById(R.id.fr_for_video);
        tvDuration = view.findViewById(R.id.tv_duration);
        tvSize = view.findViewById(R.id.tv_size);
        loadData = view.findViewById(R.id.load_data);
        // Retry runs the whole setupView again, which sets the same navigation listeners again
        // before asking for the task list.
        loadData.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData.setLoading();
                setupView();
            }
        });
        // Loading is shown before the request so the overlay covers the screen until one of the
        // callbacks ends it.
        loadData.setLoading();
        setupView();
        view.findViewById(R.id.card_new).setOnClickListener(this);
        view.findViewById(R.id.tv_center).setOnClickListener(this);
        // Draws black at alpha 136 of 255 (about 53%) over whatever image imSnap shows.
        imSnap.setColorFilter(Color.argb(136, 0, 0, 0));
        TextView tvStartH = view.findViewById(R.id.tv_start_h);
        TextView tvDurationH = view.findViewById(R.id.tv_duration_h);
        TextView tvSizeH = view.findViewById(R.id.tv_size_h);
        // Each header label gets one colon appended to its layout text, for example "Start"
        // becomes "Start:".
        addMaoHao(tvStartH);
        addMaoHao(tvDurationH);
        addMaoHao(tvSizeH);

        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    /**
     * Appends ":" to the label's current text; a second call on the same view would add a second
     * colon.
     */
    private void addMaoHao(TextView tv) {
        tv.setText(tv.getText() + ":");
    }

    /**
     * Configures the navigation bar, then starts the asynchronous fetch for the current global
     * channel.
     */
    private void setupView() {
        nav.setTitle(R.string.timelapse_name);
        nav.showChannelSelView(R.drawable.timelapse_album_selector);
        nav.setChannelSelectClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAlbum();
            }
        });
        nav.setRightButtonBackground(R.drawable.timelapse_setting_selector);
        nav.getRightButton().setText(R.string.common_view_settings);
        nav.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTimeLapseSettings();
            }
        });
        nav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getFileInfo(GlobalAppManager.getInstance().getCurrentGlobalChannel(), SimpleDateFormat.getInstance());
    }

    /**
     * Task chosen by getFileInfo; it stays null until the task list succeeds with at least one
     * task, and the center text ignores taps while it is null.
     */
    private TimeLapseTaskData mTaskData;

    /**
     * Runs two requests one after the other: the task list, then the picked task's files and
     * image, each with its own success, failure and timeout handling.
     */
    private void getFileInfo(Channel ch, DateFormat dateFormat) {
        new TimeLapseAlbumModel().getTimeLapseTaskInfo(new M2PCallback<ArrayList<TimeLapseTaskData>>() {
            @Override
            public void onSuccess(ArrayList<TimeLapseTaskData> taskData) {
                if (taskData != null && taskData.size() > 0) {
                    for (TimeLapseTaskData task : taskData) {
                        // With mTimeLapse null this loop never matches, so the fallback below
                        // decides.
                        if (mTimeLapse != null && TextUtils.equals(mTimeLapse.id, task.getId())) {
                            mTaskData = task;
                            break;
                        }
                    }
                }
                // No task matches the id: fall back to the one started last
                if (mTaskData == null) {
                    if (taskData != null && taskData.size() > 0) {
                        // Fallback keeps the largest start time, for example tasks starting at
                        // 1000, 3000 and 2000 give the one at 3000. Because max starts at 0, tasks
                        // whose start time is 0 or less are never chosen.
                        long max = 0;
                        for (TimeLapseTaskData task : taskData) {
                            long startTimeMillisFormProperty = task.getStartTimeMillisFormProperty();
                            if (startTimeMillisFormProperty > max) {
                                mTaskData = task;
                                max = startTimeMillisFormProperty;
                            }
                        }
                    }
                }
                // Reached when the list was null or empty, or when no task matched and none
                // started after 0.
                if (mTaskData == null) {
                    loadData.setLoadFailedState(R.string.common_failed_to_get_info);
                    return;
                }
                // Video tasks show a cover frame decoded from YUV data; photo tasks show a
                // thumbnail file.
                if (mTaskData.isVideoType()) {
                    TimeLapseAlbumModel model = new TimeLapseAlbumModel();
                    model.getVideoFileInfoAndImage(mTaskData, new M2PCallback<Object>() {
                        @Override
                        public void onSuccess(Object taskData) {
                            if (mTaskData.getVideoCoverYUV() != null) {
                                // The frame is converted to an RGB565 bitmap at imSnap's current
                                // width and height. The view changes are posted to imSnap so they
                                // run on its UI thread.
                                final Bitmap bitmap = mTaskData.getVideoCoverYUV().getRgb565Bitmap(imSnap.getWidth(), imSnap.getHeight());
                                imSnap.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadData.setVisibility(View.GONE);
                                        Glide.with(imSnap).load(bitmap).into(imSnap);
                                        model.removeAllCallback();
                                        setFileSizeView(mTaskData);
                                    }
                                });
                            } else {
                                // A missing cover is handled like a failed request: the overlay
                                // still hides and the text details still appear, only the image
                                // stays unset.
                                onGetFileFail(model, mTaskData);
                            }
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            onGetFileFail(model, mTaskData);
                        }

                        @Override
                        public void onTimeout(int errorCode) {
                            onGetFileFail(model, mTaskData);
                        }
                    });
                } else {
                    TimeLapseAlbumModel m = new TimeLapseAlbumModel();
                    m.getPhotoFileInfoAndImage(mTaskData, new M2PCallback<Object>() {
                        @Override
                        public void onSuccess(Object taskData) {
                            // The photo branch needs a non-empty thumbnail path, which Glide then
                            // loads as a file.
                            if (!TextUtils.isEmpty(mTaskData.getThumbnailImagePath())) {
                                imSnap.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadData.setVisibility(View.GONE);
                                        Glide.with(imSnap).load(new File(mTaskData.getThumbnailImagePath())).into(imSnap);
                                        setFileSizeView(mTaskData);
                                        m.removeAllCallback();
                                    }
                                });
                            } else {
                                onGetFileFail(m, mTaskData);
                            }
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            onGetFileFail(m, mTaskData);
                        }

                        @Override
                        public void onTimeout(int errorCode) {
                            onGetFileFail(m, mTaskData);
                        }
                    });
                }
            }

            @Override
            public void onFailed(int errorCode) {
                // The task list itself failed, so there is nothing to show; the failed state
                // offers the retry set in onViewCreated.
                loadData.setLoadFailedState(R.string.common_failed_to_get_info);
            }

            @Override
            public void onTimeout(int errorCode) {
                loadData.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });
    }

    /**
     * Even on failure the screen shows the task's text details. The overlay is hidden and the
     * model's callbacks are removed on the UI thread through UIHandler.
     */
    private void onGetFileFail(final TimeLapseAlbumModel m, final TimeLapseTaskData timeLapseTaskData) {
        UIHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                loadData.setVisibility(View.GONE);
                setFileSizeView(timeLapseTaskData);
                m.removeAllCallback();
            }
        });
    }

    /**
     * Sums size and duration over the task's files, for example 10 MB with 60 s plus 5 MB with 30
     * s gives 15 MB and 90 s. Utility formats the totals, and they are shown only for video tasks;
     * the video frame is hidden for photo tasks.
     */
    private void setFileSizeView(TimeLapseTaskData data) {
        long total = 0;
        long totalTime = 0;
        ArrayList<FileInfo> fileInfoList = data.getFileInfoList();
        for (int j = 0; j < fileInfoList.size(); j++) {
            FileInfo info = fileInfoList.get(j);
            total += info.getFileSize();
            totalTime += info.getVideoDuration();
        }
        String property = mTaskData.getProperty();
        // The title is the property text after its last underscore, for example "abc_Sunset" gives
        // "Sunset" before reverseConvertName; with no underscore the whole property is used.
        int i = property.lastIndexOf("_");
        frForVideo.setVisibility(mTaskData.isVideoType()?View.VISIBLE:View.GONE);
        if(mTaskData.isVideoType()){
            tvSize.setText(Utility.convertCapacity(total));
            tvDuration.setText(Utility.getFileTimeStrFromSecond(totalTime));
        }
        tvTitle.setText(TimeLapse.reverseConvertName(mTaskData.getProperty().substring(i == -1 ? 0 : i + 1)));
        tvStart.setText(data.getStartTimeFormProperty(false));
    }

    @Override
    public boolean onBackPressed() {
        backToBottomFragment();
        return true;
    }

    private void goToTimeLapseSettings() {
        // mTimeLapse is null after a recreation; the channel holds the config newInstance is given.
        goToSubFragment(TimeLapseSettingsFragment.getInstance(mTimeLapse != null ? mTimeLapse
                : GlobalAppManager.getInstance().getCurrentGlobalChannel().mTimeLapse));
    }

    private void goToAlbum() {
        goToSubFragment(new TimeLapseAlbumFragment());
    }

    @Override
    public void onClick(@NonNull View v) {
        if (v.getId() == R.id.card_new) {
            goToSubFragment(new TimeLapseSceneFragment());
        } else if (v.getId() == R.id.tv_center) {
            if (mTaskData != null) {
                Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
                // Those fragments are created without arguments, so the task is passed by storing
                // it on the current global channel first.
                channel.setCurrentTimeLapseTask(mTaskData);
                goToSubFragment(mTaskData.isVideoType() ? new TimeLapseVideoPlayerFragment() : new TimeLapsePhotoAlbumFragment());
            }
        }
    }
}
