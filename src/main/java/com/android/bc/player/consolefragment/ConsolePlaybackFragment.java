/*
 * Runs the playback panel of the player console. It shows the recordings of one picked day on a
 * timeline seek bar or, when the device supports playback covers, in a two-column grid, with
 * filters for alarm-only files and for motion, human and vehicle types. initViewData registers a
 * file delegate and an event delegate with the playback controller provider, and onDestroy removes
 * them. The controller pushes file lists, selected-file changes and refresh states back through
 * these delegates, and they are applied to the timeline, grid, load view and filter layouts on the
 * UI thread. Days with recordings are fetched per month from the device through a weakly held
 * callback. Device ability and storage state choose between the normal views and an error panel
 * with a format or help action.
 */
package com.android.bc.player.consolefragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.AutoLinefeedLayout;
import com.android.bc.component.BCCheckBoxDialog;
import com.android.bc.component.BCDatePicker;
import com.android.bc.component.FileListSeekBar;
import com.android.bc.component.PlaybackGuideView;
import com.android.bc.component.TimeSeeker;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.viewholder.PlaybackFileListModeWithCoverHolder;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.PlaybackController;
import com.android.bc.playback.PlaybackFileTableAdapter;
import com.android.bc.player.BCPlayerFragment;
import com.android.bc.player.GetSdCardSlotImageUrl;
import com.android.bc.player.HddErrorTipsDialog;
import com.android.bc.player.PlaybackControllerProvider;
import com.android.bc.player.PlaybackFileMotionTypeSelectView;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.HDDFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.PlaybackCoverHelper;
import com.android.bc.util.PlaybackGifCacheHelper;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Console fragment that also serves as the click listener for the alarm-only toggle row.
 */
public class ConsolePlaybackFragment extends ConsoleFragment implements View.OnClickListener {

    /**
     * Calendar strip whose day picks reload that day's files; its enabled days come from the month
     * search in getRecordDatesOfSelectedMonth.
     */
    private BCDatePicker mDatePicker;

    private final static String TAG = "ConsolePlaybackFragment";
    private LoadDataView mLoadView;
    private FileListSeekBar mTimeline;
    /**
     * Last refresh mode given to updateFileState. The progress bar shows only while this is
     * REFRESH_SUCCEED, and onConfigurationChanged applies it again.
     */
    private PlaybackController.REFRESH_MODE mFileRefreshMode
            = PlaybackController.REFRESH_MODE.DEFAULT;
    private PlaybackControllerProvider mPlaybackControllerProvider;
    /**
     * Read once from shared preferences when the fragment is built. checkShowGuide sets it and
     * writes it back after showing the guide, so the guide overlay appears at most once per
     * install.
     */
    boolean mGuideShown = (Boolean) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_IS_PLAYBACK_GUIDE_SHOWN", false);
    private FilesUIDelegate mFilesUIDelegate; // the UI delegate for playback controller
    private TextView mBtnFormat;
    private TextView mTvException;
    private View mContainerException;
    private View mContainerPlayback;
    private View mShowAlarmView;
    private View mTvShowAlarm;
    /**
     * True until the first onFragmentVisible, whose month search then also selects the last
     * enabled day.
     */
    private boolean mIsFirstTimeComing = true;
    private BCCheckBoxDialog mSelectTypeDialog;
    private EventUIDelegate mEventUIDelegate;
    /**
     * Pending fallback check posted by onUpdateFilesInfo; each new file update cancels the
     * previous one, so only the latest runs.
     */
    private Runnable mCheckHasFileTask;
    /**
     * Set when the user taps the alarm-only row and cleared on a date pick or channel change.
     * While set, the automatic fallback from motion-only to all files is skipped.
     */
    private boolean mByAction;
    private AutoLinefeedLayout mAlarmDetectTypeLayout;
    /**
     * Filter chips now in mAlarmDetectTypeLayout. initMotionTypeView rebuilds them, and the
     * fallback task re-selects them all.
     */
    private ArrayList<PlaybackFileMotionTypeSelectView> playbackFileMotionTypeSelectViews = new ArrayList<>();
    private View mAlarmOnlyLayout;
    /**
     * Created only on the first switch to list mode, so every use outside list mode checks it for
     * null.
     */
    private PlaybackFileTableAdapter mPlaybackListModeRecyclerAdapter;
    private RecyclerView mPlaybackListModeRecyclerView;
    /**
     * Comes from the "playbackBase" argument. It hides the picker's cancel button and sets the
     * player bar's base mode.
     */
    private boolean mFromBase;
    /**
     * Set at the start of onDestroy so updateProgressBarVisible reports the bar as hidden during
     * teardown.
     */
    private boolean mIsOnDestroyed;
    private View mPlaybackListModeRecyclerViewLayout;
    /**
     * Callback of the latest month-date search, kept so onFragmentInVisible can unregister it.
     */
    private ICallbackDelegate mDatesSearchCallbackDelegate;

    /**
     * mFromBase is read before findView because findView hides the cancel button based on it.
     * Views are bound before initViewData, which uses mTimeline. Nothing is wired when the
     * fragment has no view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPlaybackControllerProvider = getPlayerStateProvider().getPlaybackControllerProvider();
        mFromBase = getArguments() != null && getArguments().getBoolean("playbackBase");
        if (getView() != null) {
            findView(getView());
            getPlayerStateProvider().playerBarSwitchBaseMode(mFromBase);
            initViewData();
            initEvent();
        }
    }

    @Override
    public void onDestroy() {
        // Set first so the updateProgressBarVisible call below reports the bar as hidden.
        mIsOnDestroyed = true;
        // Both delegates are detached before onPlayBackDestroy so the controller stops calling
        // back into views that are going away.
        mPlaybackControllerProvider.removeFileDelegate(mFilesUIDelegate);
        mPlaybackControllerProvider.removeUIDelegate(mEventUIDelegate);
        if (mPlaybackControllerProvider != null) {
            updateProgressBarVisible();
            mPlaybackControllerProvider.onPlayBackDestroy();
        }
        PlaybackGifCacheHelper.close();
        super.onDestroy();
    }

    /**
     * The color capture is set before any file list arrives. Both delegates are registered before
     * onPlayBackCreated so events raised during creation reach this fragment. updatePlaybackMode
     * then chooses between the error panel and the normal views for the current channel.
     */
    private void initViewData() {
        setSeekerColorCapture();
        mFilesUIDelegate = new FilesUIDelegate();
        mEventUIDelegate = new EventUIDelegate();
        mPlaybackControllerProvider.addFileDelegate(mFilesUIDelegate);
        mPlaybackControllerProvider.addEventUIDelegate(mEventUIDelegate);
        mPlaybackControllerProvider.onPlayBackCreated();
        updatePlaybackMode(getPlayerChannelProvider().getCurrentChannel());
    }

    /**
     * Syncs channel-dependent controls: the alarm filter layouts, the list-mode button (shown only
     * when the channel's device supports playback covers) and the alarm-only toggle's selected
     * state from the provider.
     */
    private void updateAlarmOnlyViews() {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        boolean isSupportPlaybackCover = channel != null && channel.getDevice() != null && channel.getDevice().getIsSupportPlaybackCover();
        showOrHideAlarmFiltrateLayout(mTimeline.getAdditionalAlarmFiles(), mTimeline.getFlies());
        mDatePicker.setModeListButtonVisibility(isSupportPlaybackCover ? View.VISIBLE : View.GONE);
        boolean isOnlyShowMotionFiles = mPlaybackControllerProvider.getIsOnlyShowMotionFiles();
        mShowAlarmView.setSelected(isOnlyShowMotionFiles);
    }

    /**
     * Returns true at the first file containing type 1, and false for a null or empty list.
     */
    private boolean hasTimingVideo(List<? extends RemoteFileInfo> fileList) {
        if (fileList != null) {
            for (RemoteFileInfo remoteFileInfo : fileList) {
                // 1: timing record
                if (remoteFileInfo.fileTypeIsContain(1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false as soon as any file contains type 4, 16, 32 or 64. It returns true for a null
     * list, an empty list, or a list where no file matches.
     */
    private boolean OnlyMdVideo(List<? extends RemoteFileInfo> fileList) {
        if (fileList != null) {
            for (RemoteFileInfo remoteFileInfo : fileList) {
                if (remoteFileInfo.fileTypeIsContain(4) ||
                        remoteFileInfo.fileTypeIsContain(16) ||
                        remoteFileInfo.fileTypeIsContain(32) ||
                        remoteFileInfo.fileTypeIsContain(64)) {

                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * A non-empty alarm schedule list counts as alarm video without looking at the files.
     * Otherwise the showing list is scanned for types 4, 16, 32 or 64. Example: empty schedule and
     * files of types 1 and 16 give true; null schedule and null files give false.
     */
    private boolean hasAlarmVideo(List<RemoteFileInfo> alarmFilesInSchedule, List<? extends RemoteFileInfo> showingFileList) {
        if (alarmFilesInSchedule == null || alarmFilesInSchedule.size() <= 0) {
            if (showingFileList != null) {
                for (RemoteFileInfo remoteFileInfo : showingFileList) {
                    if (remoteFileInfo.fileTypeIsContain(4) ||
                            remoteFileInfo.fileTypeIsContain(16) ||
                            remoteFileInfo.fileTypeIsContain(32) ||
                            remoteFileInfo.fileTypeIsContain(64)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Unregisters the pending month-search callback so a late result does not change the hidden
     * picker, and drops queued cover loads.
     */
    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        mPlaybackControllerProvider.onPlayBackHide();
        removeCallback(mDatesSearchCallbackDelegate);
        PlaybackCoverHelper.getInstance().clearTheQueue();
    }

    /**
     * Runs each time the panel is shown. It resets the type selection before the chips are rebuilt
     * so they start in that state, then restores the picker and reloads the month's record days.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        updateAlarmOnlyViews();
        // Argument order, as in the chip callbacks: people, vehicle, two flags always passed false
        // here, and motion. So people, vehicle and motion all start selected.
        mPlaybackControllerProvider.setCurrentSelectedType(true, true, false, false, true);
        initMotionTypeView();
        mPlaybackControllerProvider.onPlayBackShow();
        if (mPlaybackControllerProvider.getPickedDate() != null) {
            // Gives the picker a clone so it cannot change the controller's own calendar.
            mDatePicker.setCurrentDate((Calendar) mPlaybackControllerProvider.getPickedDate().clone());
        }
        // Only the first visit passes true, so the month result also jumps to the last enabled
        // day.
        getRecordDatesOfSelectedMonth(CalendarDay.from(mPlaybackControllerProvider.getPickedDate()), mIsFirstTimeComing, false);
        mIsFirstTimeComing = false;
    }

    /**
     * Places the guide overlay over the timeline and the player's progress bar. It re-checks the
     * activity and visibility on every try, so retries stop once the panel is hidden.
     */
    private void showGuide() {
        if (getActivity() != null && isVisible()) {
            int[] timelineGuide = mTimeline.getGuideRect();
            BCPlayerFragment playerFragment = ((BCPlayerFragment) getPlayerStateProvider());
            int[] barLocation = playerFragment.getProgressBarLocation();
            // A location of (0,0) is taken to mean the bar is not laid out yet; a retry follows
            // every 100 ms until it has a position.
            if (barLocation[0] == 0 && barLocation[1] == 0) {
                // progress bar not laid out yet, try again later
                UIHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGuide();
                    }
                }, 100);
            } else {
                // The overlay goes on the window's decor view at full size so it covers the whole
                // screen, not just this fragment.
                ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
                decorView.addView(new PlaybackGuideView(getActivity(), barLocation, timelineGuide), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Binds all views and sets up the timeline and date picker. A timeline selection is pushed to
     * the controller and mirrored into the grid.
     */
    private void findView(View root) {
        mTimeline = (FileListSeekBar) root.findViewById(R.id.playback_tools_time_seek_bar);
        mTimeline.setSelectedListener(new FileListSeekBar.SelectedListener() {
            @Override
            public void onSelect(int n, boolean isStop) {
                mPlaybackControllerProvider.setSelectedFile(n);
                moveToPosition(n);
                if (mPlaybackListModeRecyclerAdapter != null) {
                    // Passes the "onlySetSelect" payload over every item so the adapter can redraw
                    // selection without a full rebind.
                    mPlaybackListModeRecyclerAdapter.notifyItemRangeChanged(0, mTimeline.getFlies().size(), "onlySetSelect");
                }
                updateProgressBarVisible();
                Log.d(TAG, "onSelect: updateFileTableSelectedFile");
            }
        });
        // Must be set before addScrollListener so scrolling uses this preload count.
        mTimeline.setPreloadCount(3);
        mTimeline.addScrollListener();
        mDatePicker = (BCDatePicker) root.findViewById(R.id.date_picker);
        mDatePicker.setDelegate(new DatePickerDelegate());
        if (mFromBase) {
            mDatePicker.hideCancel();
        }
        mContainerPlayback = root.findViewById(R.id.rl_container_playback);
        mContainerException = root.findViewById(R.id.ll_container_exception);
        mTvException = (TextView) root.findViewById(R.id.tv_exception);
        mBtnFormat = (TextView) root.findViewById(R.id.tv_format);
        mShowAlarmView = root.findViewById(R.id.img_display_alarm);
        mTvShowAlarm = root.findViewById(R.id.tv_display_alarm);
        mLoadView = ((LoadDataView) root.findViewById(R.id.playback_load_view));
        mAlarmDetectTypeLayout = (AutoLinefeedLayout) root.findViewById(R.id.playback_auto_line_feed_layout);
        mAlarmOnlyLayout = root.findViewById(R.id.alarm_only_layout);
        mPlaybackListModeRecyclerView = (RecyclerView) root.findViewById(R.id.playback_list_mode_recycler_view);
        mPlaybackListModeRecyclerViewLayout = root.findViewById(R.id.playback_list_mode_recycler_view_layout);

    }

    /**
     * Retry on the load view repeats both searches: the month's record days (without jumping to a
     * day, but hiding the filter layouts) and the picked day's files.
     */
    private void initEvent() {
        mAlarmOnlyLayout.setOnClickListener(this);
        mLoadView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRecordDatesOfSelectedMonth(CalendarDay.from(mPlaybackControllerProvider.getPickedDate()), false, true);
                mPlaybackControllerProvider.playbackFilesSearch(true);
            }
        });
    }

    /**
     * Builds the grid once: two columns, no item animator, and a scroll flag passed to the
     * adapter. The adapter is built on the same list object the timeline holds. Cover delegates
     * are attached, and taps select the file in both the controller and the timeline. It ends by
     * jumping to the file at the timeline's current time.
     */
    private void initPlaybackListModeRecyclerView() {
        mPlaybackListModeRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mPlaybackListModeRecyclerView.setItemAnimator(null);
        mPlaybackListModeRecyclerView.addItemDecoration(new PlaybackFileListModeWithCoverHolder.MyItemDecoration());
        mPlaybackListModeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mPlaybackListModeRecyclerAdapter.setIsScrolling(false);
                } else {
                    mPlaybackListModeRecyclerAdapter.setIsScrolling(true);
                }
            }
        });
        // The second argument is passed as true; the adapter then preloads six items ahead,
        // against three on the timeline.
        mPlaybackListModeRecyclerAdapter = new PlaybackFileTableAdapter(mTimeline.getFlies(), true);
        mPlaybackListModeRecyclerAdapter.setPreloadCount(6);
        setListModePlayBackObserver(mTimeline.getFlies());
        mPlaybackListModeRecyclerAdapter.setOnItemClickListener(new BCRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int n) {
                mPlaybackControllerProvider.setSelectedFile(n);
                // The file is taken from the timeline's list by the same index, which works
                // because the adapter was built on that list.
                updateFileTableSelectedFile(mTimeline.getFlies().get(n));
                Log.d(TAG, "onItemClick: " + mPlaybackListModeRecyclerAdapter.getData().get(n));
            }
        });
        mPlaybackListModeRecyclerView.setAdapter(mPlaybackListModeRecyclerAdapter);
        moveToPosition(mTimeline.getFlies().indexOf(mTimeline.getCurrentTimeFileInfo()));
    }

    /**
     * Gives each file a covers delegate bound to its grid position, so a finished cover refreshes
     * only that cell. A null or empty list is left alone.
     */
    private void setListModePlayBackObserver(List<? extends RemoteFileInfo> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }
        for (RemoteFileInfo item :
                newData) {
            // Positions come from indexOf, so items that are equal to each other all get the index
            // of the first match.
            item.setListModePlayBackCoversDelegateDelegate(new CoversDelegate(mPlaybackListModeRecyclerAdapter, newData.indexOf(item)));
        }
    }

    /**
     * Per-item cover callback. It holds the adapter weakly so file infos do not keep the grid
     * alive, and it posts to UIHandler so the adapter is only changed from that handler's thread.
     */
    private static class CoversDelegate implements RemoteFileInfo.PlaybackCoversDelegate {
        private WeakReference<PlaybackFileTableAdapter> mRecyclerAdapter;
        private int mPosition;

        CoversDelegate(PlaybackFileTableAdapter recyclerAdapter, int position) {
            mRecyclerAdapter = new WeakReference<>(recyclerAdapter);
            mPosition = position;
        }

        @Override
        public void notifyPlaybackCovers() {
            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The adapter may already be collected by the time the post runs; then nothing
                    // is refreshed.
                    if (mRecyclerAdapter != null && mRecyclerAdapter.get() != null) {
                        mRecyclerAdapter.get().notifyItemChanged(mPosition);
                    }
                }
            });
        }
    }


    /**
     * Toggles alarm-only playback.
     */
    @Override
    public void onClick(View v) {
        if (v == mAlarmOnlyLayout) {
            // Marks the filter as chosen by the user, so the empty-result fallback in
            // onUpdateFilesInfo will not turn it back off.
            mByAction = true;
            boolean isOnlyShowMotionFiles = !mPlaybackControllerProvider.getIsOnlyShowMotionFiles();
            if (isOnlyShowMotionFiles) {
                // The alarm-only event is reported only when turning the filter on; the
                // file-type-change event is reported both ways.
                reportEvent("playbackAlarmVideoOnly");
            }
            reportEvent("playbackChangeFileType");
            mShowAlarmView.setSelected(isOnlyShowMotionFiles);
            mPlaybackControllerProvider.setIsOnlyShowMotionFiles(isOnlyShowMotionFiles);
            // Makes the controller re-filter its files with the new flag; the resulting list
            // arrives through onUpdateFilesInfo.
            mPlaybackControllerProvider.onSelectedFileTypeChange();

        }

    }

    /**
     * Rebuilds the type chips for the current channel. "Any motion" is always present, and human
     * and vehicle appear only when the channel supports them. Each chip reads the other two
     * selections from the provider and writes all three back, so tapping one never changes the
     * others; then it asks the controller to re-filter.
     */
    private void initMotionTypeView() {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        playbackFileMotionTypeSelectViews.clear();
        mAlarmDetectTypeLayout.removeAllViews();
        playbackFileMotionTypeSelectViews.add(new PlaybackFileMotionTypeSelectView(getContext(), Utility.getResString(R.string.common_ai_any_motion_option),
                mPlaybackControllerProvider.getCurrentSelectedType().isSelectedMdType(),
                new PlaybackFileMotionTypeSelectView.PlaybackFileMotionTypeSelectViewDelegate() {
                    @Override
                    public boolean onItemClick(boolean isSelected) {
                        reportEvent(isSelected ? "playbackSelectMDVideo" : "playbackUnselectMDVideo");
                        boolean selectedVehicleType = mPlaybackControllerProvider.getCurrentSelectedType().isSelectedVehicleType();
                        boolean selectedPeopleType = mPlaybackControllerProvider.getCurrentSelectedType().isSelectedPeopleType();
                        mPlaybackControllerProvider.setCurrentSelectedType(selectedPeopleType, selectedVehicleType, false, false, isSelected);
                        mPlaybackControllerProvider.onSelectedFileTypeChange();
                        return true;
                    }
                }));
        if (channel.getIsSupportAiPeople()) {
            playbackFileMotionTypeSelectViews.add(new PlaybackFileMotionTypeSelectView(getContext(), Utility.getResString(R.string.common_ai_human_option),
                    mPlaybackControllerProvider.getCurrentSelectedType().isSelectedPeopleType(),
                    new PlaybackFileMotionTypeSelectView.PlaybackFileMotionTypeSelectViewDelegate() {
                        @Override
                        public boolean onItemClick(boolean isSelected) {
                            reportEvent(isSelected ? "playbackSelectHumanVideo" : "playbackUnselectHumanVideo");
                            boolean selectedVehicleType = mPlaybackControllerProvider.getCurrentSelectedType().isSelectedVehicleType();
                            boolean selectedMdType = mPlaybackControllerProvider.getCurrentSelectedType().isSelectedMdType();
                            mPlaybackControllerProvider.setCurrentSelectedType(isSelected, selectedVehicleType, false, false, selectedMdType);
                            mPlaybackControllerProvider.onSelectedFileTypeChange();
                            return true;
                        }
                    }
            ));
        }
        if (channel.getIsSupportAiVehicle()) {
            playbackFileMotionTypeSelectViews.add(new PlaybackFileMotionTypeSelectView(getContext(), Utility.getResString(R.string.common_ai_vehicle_option),
                    mPlaybackControllerProvider.getCurrentSelectedType().isSelectedVehicleType(),
                    new PlaybackFileMotionTypeSelectView.PlaybackFileMotionTypeSelectViewDelegate() {
                        @Override
                        public boolean onItemClick(boolean isSelected) {
                            reportEvent(isSelected ? "playbackSelectVehicleVideo" : "playbackUnselectVehicleVideo");
                            boolean selectedPeopleType = mPlaybackControllerProvider.getCurrentSelectedType().isSelectedPeopleType();
                            boolean selectedMdType = mPlaybackControllerProvider.getCurrentSelectedType().isSelectedMdType();
                            mPlaybackControllerProvider.setCurrentSelectedType(selectedPeopleType, isSelected, false, false, selectedMdType);
                            mPlaybackControllerProvider.onSelectedFileTypeChange();
                            return true;
                        }
                    }
            ));
        }
        for (PlaybackFileMotionTypeSelectView playbackFileMotionTypeSelectView :
                playbackFileMotionTypeSelectViews) {
            mAlarmDetectTypeLayout.addView(playbackFileMotionTypeSelectView);
        }
    }

    /**
     * Opens storage management for the current device. It does nothing without a channel or
     * device.
     */
    public void onGoToFormat() {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel != null) {
            Device device = channel.getDevice();
            if (device == null) {
                return;
            }
            // Remote managers are set up on the device before cloning, so the clone handed over as
            // the edit device has them too. The channel itself is passed as the edit channel.
            device.initRemoteManagerOfDeviceAndChannels();
            Device deviceClone = (Device) device.clone();
            GlobalAppManager.getInstance().setEditDevice(deviceClone);
            GlobalAppManager.getInstance().setEditChannel(channel);
            // Switches the player to live first, then pushes the HDD sub fragment onto the host
            // fragment.
            getPlayerStateProvider().gotoLive();

            HDDFragment fragment = HDDFragment.newInstance(true);
            getPlayerStateProvider().getFragment().goToSubFragment(fragment);
        }
    }

    /**
     * The file views are refreshed only when leaving landscape. The progress bar is recomputed in
     * every orientation because its visibility depends on portrait mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            updateFileState(mFileRefreshMode);
            initFileModeViews();
        }
        updateProgressBarVisible();
    }

    /**
     * Applies a day picked in the calendar, or the last enabled day chosen by the month search.
     * When asked, it hides both filter layouts first; showOrHideAlarmFiltrateLayout shows them
     * again once the new searches finish.
     */
    private void refreshDatePicked(CalendarDay date, boolean isNeedToInitSelectedTypeLayout) {
        if (date != null) {
            if (isNeedToInitSelectedTypeLayout) {
                mAlarmOnlyLayout.setVisibility(View.GONE);
                mAlarmDetectTypeLayout.setVisibility(View.GONE);
            }
            Log.d(TAG, "refreshDatePicked: AlarmDetectTypeLayout");

            // Nothing is reloaded when the cached picked date is null or has the same date as the
            // new pick.
            Calendar pickedDate = date.getCalendar();
            Calendar date4Cache = mPlaybackControllerProvider.getPickedDate();
            if (null == date4Cache) {
                Log.e(TAG, "(onClick) --- currentTime is null");
            } else if (date4Cache.get(Calendar.YEAR) == pickedDate.get(Calendar.YEAR)
                    && date4Cache.get(Calendar.DAY_OF_YEAR) == pickedDate.get(Calendar.DAY_OF_YEAR)) {
                Log.d(getClass().getName(), "fortest (refreshDatePicked) --- the same day" + date4Cache.get(Calendar.DATE) + pickedDate.get(Calendar.DATE));
            } else {
                // Starts from the cached calendar and replaces only year, month and day, so the
                // time of day is kept. Example: cached day at 14:30, another day picked → the new
                // value is that day at 14:30.
                Calendar calendar = (Calendar) date4Cache.clone();
                calendar.set(Calendar.YEAR, pickedDate.get(Calendar.YEAR));
                calendar.set(Calendar.MONTH, pickedDate.get(Calendar.MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, pickedDate.get(Calendar.DAY_OF_MONTH));
                mPlaybackControllerProvider.setPickedDate(calendar);
                mPlaybackControllerProvider.setCurrentTime(calendar);
                // Clears the selected file before searching so no file from the previous day stays
                // selected.
                mPlaybackControllerProvider.updateSelectedFile(null);
                updateViewCurrentTime(calendar);
                mPlaybackControllerProvider.playbackFilesSearch(true);
                updateFileTableSelectedFile(mPlaybackControllerProvider.getCurrentFile());
            }
        }
    }

    /**
     * Pushes the provider's play progress of the current file to the player bar.
     */
    private void updateViewCurrentTime(Calendar currentTime) {
        getPlayerStateProvider().onPlayerProgressUpdated(mPlaybackControllerProvider.getCurrentFilePlayProgress());
    }

    /**
     * Applies a new file list on the UI thread. The timeline is updated while holding the current
     * channel object's monitor. The filter layouts are recomputed only after both the file search
     * and the alarm search report finished. Then the grid, if built, reloads, and the guide check
     * runs.
     */
    private void onFilesUpdated(final List<RemoteFileInfo> fileListToShow, final List<RemoteFileInfo> alarmInSchedule, final Calendar dateToSet, final boolean isCache) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (getPlayerChannelProvider().getCurrentChannel()) {
                    mTimeline.setFilesInfo(fileListToShow, alarmInSchedule, dateToSet);
                    Log.d(TAG, "run: getIsFileSearchFinish = " + mPlaybackControllerProvider.getIsFileSearchFinish() + " getIsAlarmSearchFinish = " + mPlaybackControllerProvider.getIsAlarmSearchFinish());
                    if (mPlaybackControllerProvider.getIsFileSearchFinish() && mPlaybackControllerProvider.getIsAlarmSearchFinish()) {
                        showOrHideAlarmFiltrateLayout(alarmInSchedule, fileListToShow);
                    }
                }
                Log.d(TAG, "onFilesUpdated: mTimeline notify  dateToSet = " + dateToSet.toString());
                if (mPlaybackListModeRecyclerAdapter != null) {
                    // The grid reloads from the new list and its cover delegates are attached
                    // again, because positions may have changed.
                    mPlaybackListModeRecyclerAdapter.loadData(fileListToShow);
                    setListModePlayBackObserver(fileListToShow);
                }
                checkShowGuide(fileListToShow);
            }
        });
    }

    /**
     * Chooses the visibility of the alarm-only row and the type chips, using the provider's alarm
     * schedule and full file list. The row shows only when alarm and timing videos both exist. The
     * chips need an AI-capable channel and either the row shown with alarm-only on, or the row
     * hidden while alarm video exists.
     */
    private void showOrHideAlarmFiltrateLayout(List<RemoteFileInfo> alarmFilesInSchedule, List<? extends RemoteFileInfo> showingFileList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Channel channel = getPlayerChannelProvider().getCurrentChannel();
                boolean isSupportAi = channel != null && channel.getIsSupportAi();
                boolean hasAlarmVideo = hasAlarmVideo(mPlaybackControllerProvider.getAlarmFilesInSchedule(), mPlaybackControllerProvider.getAllFileList());
                boolean hasTimingVideo = hasTimingVideo(mPlaybackControllerProvider.getAllFileList());
                if (hasAlarmVideo && hasTimingVideo) {
                    mAlarmOnlyLayout.setVisibility(View.VISIBLE);
                    Log.d(TAG, "showOrHideAlarmFiltrateLayout:show AlarmOnly");

                } else {
                    mAlarmOnlyLayout.setVisibility(View.GONE);
                    Log.d(TAG, "showOrHideAlarmFiltrateLayout:hide AlarmOnly");
                }
                // Example: an AI channel with only alarm files. There is no timing video, so the
                // row is hidden; alarm video exists, so the chips are shown without any toggle.
                if (isSupportAi && ((mAlarmOnlyLayout.getVisibility() == View.VISIBLE && mPlaybackControllerProvider.getIsOnlyShowMotionFiles()) || (mAlarmOnlyLayout.getVisibility() != View.VISIBLE && hasAlarmVideo))) {
                    Log.d(TAG, "showOrHideAlarmFiltrateLayout:show AlarmDetectTypeLayout");
                    mAlarmDetectTypeLayout.setVisibility(View.VISIBLE);
                } else {
                    Log.d(TAG, "showOrHideAlarmFiltrateLayout:hide AlarmDetectTypeLayout");
                    mAlarmDetectTypeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the guide once, about 1200 ms after the first non-empty file list. The delayed run
     * checks again that the guide has not been shown, loading has finished and the timeline is
     * visible, since any of these may change during the wait.
     */
    private void checkShowGuide(final List<RemoteFileInfo> fileListToShow) {
        if (!mGuideShown && fileListToShow != null && fileListToShow.size() > 0) {
            mTimeline.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mGuideShown && !mLoadView.getIsLoading() && mTimeline.getVisibility() == View.VISIBLE) {
                        showGuide();
                        mGuideShown = true;
                        Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_IS_PLAYBACK_GUIDE_SHOWN", mGuideShown);
                    }
                }
            }, 1200);
        }
    }

    /**
     * Selects a file on the timeline, refreshes the progress bar, and mirrors the selection into
     * the grid if it exists. The grid scrolls to the file whose isSelected flag is set, not
     * directly to the argument. A missing or out-of-range index skips the scroll.
     */
    private void updateFileTableSelectedFile(RemoteFileInfo file) {
        mTimeline.setSelectedFile(file);
        updateProgressBarVisible();
        Log.d(TAG, "updateFileTableSelectedFile1: ");
        if (mPlaybackListModeRecyclerAdapter != null) {
            mPlaybackListModeRecyclerAdapter.notifyItemRangeChanged(0, mTimeline.getFlies().size(), "onlySetSelect");
            int n = mTimeline.getFlies().indexOf(getCurrentFile());

            if (n < 0 || mTimeline.getFlies().size() <= n) {
                return;
            }
            // Posted so the scroll runs after the range change above has been handled.
            mPlaybackListModeRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mPlaybackListModeRecyclerView.smoothScrollToPosition(n);
                }
            });
        }
    }

    /**
     * Jumps without animation to a grid position. It is posted so the jump runs after any pending
     * layout, such as right after the adapter is set.
     */
    public void moveToPosition(int n) {
        final int position = n;
        mPlaybackListModeRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mPlaybackListModeRecyclerView.scrollToPosition(position);
                Log.d(TAG, "run: smoothScrollToPosition  n = " + position);
            }
        });
    }

    /**
     * The bar shows only with a current file, a successful refresh, portrait orientation and the
     * fragment not destroyed. Example: a successful refresh in landscape still hides it.
     */
    private void updateProgressBarVisible() {
        boolean isShowProgressbar = mPlaybackControllerProvider.getCurrentFile() != null && mFileRefreshMode == PlaybackController.REFRESH_MODE.REFRESH_SUCCEED
                && Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation
                && !mIsOnDestroyed;
        getPlayerStateProvider().onProgressVisibilityUpdated(isShowProgressbar);
    }

    /**
     * Variant used on resume: the scroll flag goes to the timeline, and the grid only redraws
     * selection without scrolling.
     */
    private void updateFileTableSelectedFile(RemoteFileInfo file, boolean scroll) {
        mTimeline.setSelectedFile(file, scroll);
        updateProgressBarVisible();
        Log.d(TAG, "updateFileTableSelectedFile2 : ");
        if (mPlaybackListModeRecyclerAdapter != null) {
            mPlaybackListModeRecyclerAdapter.notifyItemRangeChanged(0, mTimeline.getFlies().size(), "onlySetSelect");
        }
    }

    /**
     * The capture copies the channel and the alarm-only flag as they are now, so it has to be
     * rebuilt when either changes; this happens on channel change and in initFileModeViews.
     */
    private void setSeekerColorCapture() {
        TimeSeekFileColorCapture timeSeekFileColorCapture = new TimeSeekFileColorCapture(getPlayerChannelProvider().getCurrentChannel(), mPlaybackControllerProvider.getIsOnlyShowMotionFiles());
        mTimeline.setColorCapture(timeSeekFileColorCapture);
    }

    /**
     * Replays the provider's cached state onto the views: color rule, day files, selection and
     * progress. It is used after returning to portrait.
     */
    private void initFileModeViews() {
        setSeekerColorCapture();
        onFilesUpdated(mPlaybackControllerProvider.getShowingFileList(), mPlaybackControllerProvider.getAlarmFilesInSchedule(), mPlaybackControllerProvider.getPickedDate(), true);
        updateFileTableSelectedFile(mPlaybackControllerProvider.getCurrentFile());
        updateViewCurrentTime(mPlaybackControllerProvider.getCurrentTime());
    }

    /**
     * Asks the device for the days with recordings in the month containing date. It returns early
     * on a null date, channel or device. The query runs on the device's own queue after an async
     * open and is sent only if the device opened. The result arrives through GetMonthInfoDelegate.
     */
    private void getRecordDatesOfSelectedMonth(CalendarDay date, boolean isNeedToSelectLastEnableDate, boolean isNeedToInitSelectedTypeLayout) {
        if (date == null) {
            Log.e(TAG, "(getRecordDatesOfSelectedMonth) --- is null");
            return;
        }
        Channel selChannel = getPlayerChannelProvider().getCurrentChannel();
        if (null == selChannel || null == selChannel.getDevice()) {
            Log.e(TAG, "(getRecordDatesOfSelectedMonth) --- null == selChannel");
            return;
        }

        final Device device = selChannel.getDevice();

        // search the whole month: from its first to its last day
        Calendar endTime = (Calendar) date.getCalendar().clone();
        // Example: any day of a 30-day month gives an end on day 30 and a start on day 1, both
        // keeping the time of day of the given date.
        endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH));

        Calendar startTime = (Calendar) date.getCalendar().clone();
        startTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMinimum(Calendar.DAY_OF_MONTH));

        device.openDeviceAsync();
        device.post(new Runnable() {
            @Override
            public void run() {
                // If the open failed, nothing is sent and no callback is registered.
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                    Channel c = getPlayerChannelProvider().getCurrentChannel();
                    // Only channels bound to a base send the binding UID; all others send an empty
                    // string.
                    String baseBindingChannelUID = c.getIsBaseBindingChannel() ? c.getBaseBindingChannelUID() : "";
                    boolean ret = device.getRecordFileDayInfo(c.getChannelId(), startTime, endTime, baseBindingChannelUID);
                    if (!ret) {
                        Log.e(getClass().getName(), "(run) --- mDatesSearchCallbackDelegate failed immediately");
                    } else {
                        // Ensure that if there are duplicate requests for the same type at the same time,
                        // only the callback that finally initiated the request will be executed
                        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_GET_RECFILEDATE);
                        mDatesSearchCallbackDelegate = new GetMonthInfoDelegate(mDatePicker, getPlayerChannelProvider().getCurrentChannel(), ConsolePlaybackFragment.this, isNeedToSelectLastEnableDate, isNeedToInitSelectedTypeLayout);
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_RECFILEDATE, device, mDatesSearchCallbackDelegate, false, -1);
                    }
                }
            }
        });
    }

    /**
     * Result handler for the month-date search. It holds the picker, channel and fragment weakly
     * so a late reply cannot keep them alive, and it ignores replies from other devices. It sets
     * the enabled days and, when asked, selects the last entry of the channel's day list and loads
     * that day.
     */
    private static class GetMonthInfoDelegate implements ICallbackDelegate {
        private WeakReference<BCDatePicker> bcDatePickerWeakReference;
        private WeakReference<Channel> channelWeakReference;
        private WeakReference<ConsolePlaybackFragment> consolePlaybackFragmentWeakReference;
        private boolean isNeedToSelectLastEnableDate, isNeedToInitSelectedTypeLayout;

        GetMonthInfoDelegate(BCDatePicker bcDatePicker, Channel channel, ConsolePlaybackFragment consolePlaybackFragment, boolean isNeedToSelectLastEnableDate, boolean isNeedToInitSelectedTypeLayout) {
            bcDatePickerWeakReference = new WeakReference<>(bcDatePicker);
            channelWeakReference = new WeakReference<>(channel);
            consolePlaybackFragmentWeakReference = new WeakReference<>(consolePlaybackFragment);
            this.isNeedToSelectLastEnableDate = isNeedToSelectLastEnableDate;
            this.isNeedToInitSelectedTypeLayout = isNeedToInitSelectedTypeLayout;
        }

        @Override
        public void successCallback(Object sender, int userData) {
            Channel channel = channelWeakReference.get();
            if (channel == null) {
                return;
            }
            Device device = channel.getDevice();
            // The sender is compared by reference with the channel's device, so a reply from any
            // other device is dropped.
            if (sender != device) {
                return;
            }
            if (bcDatePickerWeakReference.get() == null || channelWeakReference.get() == null || consolePlaybackFragmentWeakReference.get() == null) {
                return;
            }

            // The days are read from the channel, not from the callback arguments; the device call
            // is taken to have filled them in before reporting success.
            List<CalendarDay> dates = channelWeakReference.get().getRecordFileDayList();
            if (null != dates) {
                bcDatePickerWeakReference.get().setEnabledDates(dates);
                if (dates.size() > 0 && isNeedToSelectLastEnableDate) {
                    bcDatePickerWeakReference.get().setCurrentDate(dates.get(dates.size() - 1).getCalendar());
                    consolePlaybackFragmentWeakReference.get().refreshDatePicked(dates.get(dates.size() - 1), isNeedToInitSelectedTypeLayout);
                    Log.d(TAG, "successCallback: refreshDatePicked");
                }
            }
        }

        @Override
        public void failCallback(Object sender, int userData) {

        }

        @Override
        public void timeoutCallback(Object sender, int userData) {

        }
    }

    /**
     * Unregisters the delegate from every command in the UIHandler registry.
     */
    private void removeCallback(ICallbackDelegate delegate) {
        UIHandler.getInstance().removeCallbackToAll(delegate);
    }


    @Override
    int getLayoutID() {
        return R.layout.playback_menu_layout;
    }


    /**
     * Shows the load view for a refresh mode. A null mode is ignored. The mode is stored before
     * the switch so updateProgressBarVisible sees it.
     */
    private void updateFileState(PlaybackController.REFRESH_MODE refreshMode) {
        if (refreshMode != null) {
            mFileRefreshMode = refreshMode;
            switch (refreshMode) {
                case REFRESHING:
                    mLoadView.setVisibility(View.VISIBLE);
                    mLoadView.setLoading(R.string.remote_playback_getting_files);
                    break;
                case REFRESH_FAILED:
                    mLoadView.setVisibility(View.VISIBLE);
                    mLoadView.setLoadFailedState(R.string.remote_playback_failed_to_get_files);
                    break;
                case REFRESH_SUCCEED:
                    mLoadView.setVisibility(View.GONE);
                    break;
                case NO_FILE:
                    mLoadView.setVisibility(View.VISIBLE);
                    // The text depends on whether the picker reports no files for the whole month
                    // or only for this day; the image follows night mode.
                    mLoadView.setLoadFailedWithErrorImg(!mDatePicker.isNoFile() ? R.string.remote_playback_choose_file_bar_refresh_no_file : R.string.remote_playback_choose_file_bar_refresh_no_file_this_month, Utility.getIsNightMode() ? R.drawable.position_delete_failed_d : R.drawable.position_delete_failed);
                    break;
                case HDD_ERROR:
                    // A storage error re-checks the device, which shows the error panel in place
                    // of the load view.
                    updatePlaybackMode(getPlayerChannelProvider().getCurrentChannel());
                    mLoadView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Decides between the error panel and the normal views, in priority order. Playback not
     * supported or no ability data comes first, then no storage disk, then storage needing a
     * format. Otherwise the normal views are shown. A null channel or device changes nothing.
     */
    private void updatePlaybackMode(Channel channel) {
        if (channel != null) {
            Device device = channel.getDevice();
            if (device != null) {
                boolean isSupportPlayback = device.getIsSupportPlayback();
                boolean isNeverLogin = !device.isHasAbilityData();
                // hdd state 1: no storage disk, 2: storage needs format
                boolean isNoHDD = 1 == device.getPlaybackHddState();
                boolean isNeedFormat = 2 == device.getPlaybackHddState();
                if (!isSupportPlayback || isNeverLogin) {
                    showErrorUi();
                    mTvException.setText(R.string.remote_playback_enter_not_support);
                    mBtnFormat.setVisibility(View.GONE);
                } else if (isNoHDD) {
                    checkSdCardAndShowTips();
                } else if (isNeedFormat) {
                    showErrorUi();
                    // The message names an SD card or a hard disk depending on what the device
                    // supports; the button leads to onGoToFormat.
                    mTvException.setText(device.getIsSupportSDCard() ? R.string.remote_playback_setting_menu_sd_card_not_formatted_tip : R.string.remote_playback_setting_menu_hdd_not_formatted_tip);
                    mBtnFormat.setVisibility(View.VISIBLE);
                    mBtnFormat.setText(R.string.remote_playback_enter_go_to_format);
                    mBtnFormat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onGoToFormat();
                        }
                    });
                } else {
                    hideErrorUi();
                }
            }
        }
    }

    /**
     * Handles the no-disk case. It shows loading while the slot image for the device loads, then
     * the no-disk error. Only a loaded image adds a help button that opens it in a dialog. Each
     * outcome first checks that the channel is still current, because the user may switch channels
     * while the image loads.
     */
    private void checkSdCardAndShowTips() {
        updateFileState(PlaybackController.REFRESH_MODE.REFRESHING);
        final Channel channel = getPlayerChannelProvider().getCurrentChannel();
        final Device device = channel.getDevice();
        ImageLoader.getInstance().loadImage(GetSdCardSlotImageUrl.getImageUrl(channel.getDevice()), getImageOption(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (channel.equals(getPlayerChannelProvider().getCurrentChannel())) {
                    showErrorUi();
                    mContainerException.setVisibility(View.VISIBLE);
                    mTvException.setText(device.getIsSupportSDCard() ? R.string.remote_playback_setting_menu_no_sd_card : R.string.remote_playback_setting_menu_no_hdd_tip);
                    mBtnFormat.setVisibility(View.GONE);
                    // Setting the succeed mode hides the load view that was showing while the
                    // image loaded.
                    updateFileState(PlaybackController.REFRESH_MODE.REFRESH_SUCCEED);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                if (channel.equals(getPlayerChannelProvider().getCurrentChannel())) {
                    showErrorUi();
                    mContainerException.setVisibility(View.VISIBLE);
                    mTvException.setText(device.getIsSupportSDCard() ? R.string.remote_playback_setting_menu_no_sd_card : R.string.remote_playback_setting_menu_no_hdd_tip);
                    mBtnFormat.setVisibility(View.VISIBLE);
                    mBtnFormat.setText(R.string.common_click_for_help);
                    mBtnFormat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showHddErrorDialog(loadedImage);
                        }
                    });
                    updateFileState(PlaybackController.REFRESH_MODE.REFRESH_SUCCEED);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Locks the screen to portrait while the dialog is open and gives orientation back to the user
     * when it is dismissed.
     */
    private void showHddErrorDialog(Bitmap loadedImage) {
        if (getContext() != null) {
            if (getActivity() != null) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            HddErrorTipsDialog hddErrorTipsDialog = new HddErrorTipsDialog(getContext(), loadedImage, new HddErrorTipsDialog.HddErrorTipsDialogDelegate() {
                @Override
                public void onDismiss() {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }, false);
            hddErrorTipsDialog.show();
        }
    }

    /**
     * Options for loading the slot image. Power-of-two subsampling and RGB_565, which uses two
     * bytes per pixel instead of four, keep the bitmap small.
     */
    private DisplayImageOptions getImageOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    /**
     * Hides the timeline, the load view and the picker's date strip behind the exception
     * container.
     */
    private void showErrorUi() {
        mContainerException.setVisibility(View.VISIBLE);
        mTimeline.setVisibility(View.GONE);
        mLoadView.setVisibility(View.GONE);
        mDatePicker.hideDate();
    }

    /**
     * The load view is left as it is; later updateFileState calls set its visibility.
     */
    private void hideErrorUi() {
        mTimeline.setVisibility(View.VISIBLE);
        mDatePicker.showDate();
        mContainerException.setVisibility(View.GONE);
    }

    /**
     * Returns the first timeline file whose isSelected flag is set, or null when the list is
     * missing, empty or has no selected file.
     */
    private RemoteFileInfo getCurrentFile() {
        if (mTimeline == null || mTimeline.getFlies() == null || 0 == mTimeline.getFlies().size()) {
            return null;
        }
        for (RemoteFileInfo file : mTimeline.getFlies()) {
            if (file.isSelected()) {
                return file;
            }
        }

        return null;
    }

    @Override
    public String getModuleName() {
        return "playerPlayback";
    }

    /**
     * Colors a timeline file in the order shown: transparent when the channel, its device or the
     * file is missing; the alarm color for types 4, 16, 32 or motion alarms; the timing color for
     * types 1 or 2. For the Integer.MAX_VALUE type the color depends on the alarm-only flag, and
     * anything else gets the timing color. Because of this order, a file for which both type 1 and
     * type 4 match gets the alarm color.
     */
    public static class TimeSeekFileColorCapture implements TimeSeeker.ColorCapture {
        private final Channel mChannel;
        private boolean mIsOnlyShowMotionFiles;

        TimeSeekFileColorCapture(Channel channel, boolean isOnlyShowMotionFiles) {
            mChannel = channel;
            mIsOnlyShowMotionFiles = isOnlyShowMotionFiles;
        }

        @Override
        public int getColorByFile(RemoteFileInfo file) {
            if (mChannel == null || file == null || mChannel.getDevice() == null) {
                return Utility.getResColor(R.color.transparent);
            } else if (file.fileTypeIsContain(4) ||
                    file.isMdAlarm() ||
                    file.fileTypeIsContain(16) ||
                    file.fileTypeIsContain(32)) {
                return Utility.getResColor(R.color.playback_alarm_type_color);
            } else if (file.fileTypeIsContain(1) || file.fileTypeIsContain(2)) {
                return Utility.getResColor(R.color.playback_timing_type_file);
            } else if (file.fileTypeIsContain(Integer.MAX_VALUE)) {
                return mIsOnlyShowMotionFiles ? Utility.getResColor(R.color.playback_alarm_type_color) : Utility.getResColor(R.color.playback_timing_type_file);
            }
            return Utility.getResColor(R.color.playback_timing_type_file);
        }
    }

    /**
     * Receives file events from the playback controller. The selection and refresh-state events
     * are moved to the UI thread here; the time update and the resume variant of the selection
     * change call straight into the fragment.
     */
    private class FilesUIDelegate implements PlaybackController.IFilesUIDelegate {

        @Override
        public void onUpdateCurrentTime(Calendar currentTime, int n) {
            updateViewCurrentTime(currentTime);
        }

        @Override
        public void onCurrentFileChange(final RemoteFileInfo file) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFileTableSelectedFile(file);
                }
            });
        }

        /**
         * Forwards a new file list to the views and schedules a fallback 1200 ms later. Every
         * update cancels the previous fallback, so only the last list within that window decides
         * it.
         */
        @Override
        public void onUpdateFilesInfo(final List<RemoteFileInfo> fileListToShow, final List<RemoteFileInfo> alarmInSchedule, final Calendar dateToSet, final boolean isCache) {
            final boolean isFileModify = fileListToShow != null && fileListToShow.size() != 0;
            final boolean isAlarmModify = alarmInSchedule != null && alarmInSchedule.size() != 0;
            UIHandler.getInstance().removeCallbacks(mCheckHasFileTask);
            // fall back to showing all files if the motion-only filter yields nothing
            UIHandler.getInstance().postDelayed(mCheckHasFileTask = new Runnable() {
                @Override
                public void run() {
                    // Example: the user picks a day with alarm-only on, and both the file list and
                    // the alarm list come back empty. Alarm-only is then turned off, the AI types
                    // are cleared and all chips are re-selected, so every file type is searched
                    // again. A user tap on the toggle (mByAction) stops this.
                    if (!mByAction && !isFileModify && !isAlarmModify && mPlaybackControllerProvider.getIsOnlyShowMotionFiles()) {
                        mShowAlarmView.setSelected(false);
                        mPlaybackControllerProvider.setIsOnlyShowMotionFiles(false);
                        mPlaybackControllerProvider.clearAiType();
                        mPlaybackControllerProvider.onSelectedFileTypeChange();
                        for (PlaybackFileMotionTypeSelectView playbackFileMotionTypeSelectView : playbackFileMotionTypeSelectViews) {
                            playbackFileMotionTypeSelectView.setSelected(true);
                        }
                    }
                }
            }, 1200);

            ConsolePlaybackFragment.this.onFilesUpdated(fileListToShow, alarmInSchedule, dateToSet, isCache);
            Log.d(TAG, "onUpdateFilesInfo:");
        }

        @Override
        public void onFileStateChanged(final PlaybackController.REFRESH_MODE mode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFileState(mode);
                }
            });
            Log.d(TAG, "onFileStateChanged: mode = " + mode);
        }

        /**
         * Resume variant: isResumePlayback decides whether the timeline scrolls to the file.
         */
        @Override
        public void onCurrentFileChange(RemoteFileInfo currentFile, boolean isResumePlayback) {
            Log.d(TAG, "onCurrentFileChange: ");
            updateFileTableSelectedFile(currentFile, isResumePlayback);
        }
    }

    /**
     * Reacts to the calendar strip.
     */
    private class DatePickerDelegate implements BCDatePicker.Delegate {
        @Override
        public void onDatePicked(CalendarDay date) {
            // A day pick counts as an automatic context again, so the empty-result fallback may
            // switch alarm-only off for the new day.
            mByAction = false;
            refreshDatePicked(date, true);
            PlaybackCoverHelper.getInstance().clearTheQueue();
            reportEvent("playbackDate");
            Log.d(TAG, "onDatePicked: refreshDatePicked");
        }

        @Override
        public void onMonthChanged(final CalendarDay yearMonth) {
            if (yearMonth != null) {
                PlaybackCoverHelper.getInstance().clearTheQueue();
                // The month search waits 200 ms after the change and does not jump to a day, but
                // it hides the filter layouts.
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRecordDatesOfSelectedMonth(yearMonth, false, true);
                    }
                }, 200);
            }
        }

        @Override
        public void onCancelButtonClick() {
            backToLastFragment();
        }

        @Override
        public void onCalendarOpen() {
            reportEvent("playbackCalendar");
        }

        /**
         * Switches between the grid and the timeline. The grid is built on first use and jumps to
         * the selected file when that file is in the list. When switching back, the timeline
         * re-selects the current file and scrolls to it.
         */
        @Override
        public void onModeListButtonClick(boolean isSelected) {
            mPlaybackListModeRecyclerView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            mPlaybackListModeRecyclerViewLayout.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            mTimeline.setVisibility(isSelected ? View.GONE : View.VISIBLE);
            if (isSelected) {
                if (mPlaybackListModeRecyclerAdapter == null) {
                    initPlaybackListModeRecyclerView();
                }
                int n = mTimeline.getFlies().indexOf(getCurrentFile());
                if (n < 0 || mTimeline.getFlies().size() <= n) {
                    return;
                }
                moveToPosition(n);
            } else {
                Log.d(TAG, "onModeListButtonClick: refreshSelectedUI getCurrentFile() = " + getCurrentFile());
                mTimeline.setSelectedFile(getCurrentFile(), true);
            }
        }
    }

    /**
     * Reacts to controller events that change which camera is shown.
     */
    private class EventUIDelegate implements PlaybackController.IEventUIDelegate {
        @Override
        public void onCameraUnbind() {
            updatePlaybackMode(getPlayerChannelProvider().getCurrentChannel());
        }

        /**
         * Resets the panel for the new channel: the user-action flag, hidden filter layouts, chips
         * rebuilt for the channel's AI abilities, and a re-filter.
         */
        @Override
        public void onChannelChange() {
            mByAction = false;
            mAlarmOnlyLayout.setVisibility(View.GONE);
            mAlarmDetectTypeLayout.setVisibility(View.GONE);
            Log.d(TAG, "onChannelChange: AlarmDetectTypeLayout");
            initMotionTypeView();
            mPlaybackControllerProvider.onSelectedFileTypeChange();

            // Hidden first, then updateAlarmOnlyViews shows it again only if the new device
            // supports playback covers.
            mDatePicker.setModeListButtonVisibility(View.GONE);
            updateAlarmOnlyViews();
            updatePlaybackMode(getPlayerChannelProvider().getCurrentChannel());
            setSeekerColorCapture();
            PlaybackCoverHelper.getInstance().clearTheQueue();
            // Leaves list mode, because the grid still holds the previous channel's files.
            mDatePicker.setPlaybackListMode(false);
            mDatePicker.setModeListButtonSelected(false);
            mPlaybackListModeRecyclerView.setVisibility(View.GONE);
            mPlaybackListModeRecyclerViewLayout.setVisibility(View.GONE);
            // The channel's cached day list is shown at once. The month search below replaces it,
            // selects the last enabled day and loads its files.
            mDatePicker.setEnabledDates(getPlayerChannelProvider().getCurrentChannel().getRecordFileDayList());
            getRecordDatesOfSelectedMonth(CalendarDay.from(mPlaybackControllerProvider.getPickedDate()), true, true);
        }
    }
}
