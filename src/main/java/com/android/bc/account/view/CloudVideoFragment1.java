/*
 * Plays one device's cloud-recorded clips for a chosen day on an ExoPlayer, in one of two modes
 * set by the storage plan's speedlyPlay flag. Speed mode joins every loaded clip into one
 * concatenated timeline and keeps a thumbnail seek bar in step with it; single mode plays one clip
 * at a time with previous and next buttons. requestVideosFromStart clears state and calls
 * requestVideos, which pages the day's list 100 entries at a time into videoList.
 * requestUrlsFromVideoList then asks requestUrls for play URLs for a block of up to 16 clips, and
 * onConfirm merges the reply into mIDs and mUrlArray before playVideos or playSingleVideo prepares
 * the player. Portrait and landscape are separate instances: newInstance hands the landscape copy
 * the same lists and StatusHolder, so each copy resumes where the other stopped.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.CloudStorage.VideoSelectDrawer;
import com.android.bc.CloudStorage.bean.CloudVideoInfo;
import com.android.bc.CloudStorage.bean.VideoListInfo;
import com.android.bc.R;
import com.android.bc.URLRequest.VideoCloud.GetDailyVideoNumRequest;
import com.android.bc.URLRequest.VideoCloud.QueryUserVideoListRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.FileListSeekBar;
import com.android.bc.deviceList.bean.CloudFileItem;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.Utility;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the delegate for the play-URL request, so its onConfirm and onReject handle URL
 * replies only; the day-list query uses its own anonymous delegate. It is also the click listener
 * for every control, dispatched by view id in onClick.
 */
public class CloudVideoFragment1 extends BCFragment implements BaseRequest.Delegate, View.OnClickListener {
    /**
     * Static, so every instance shares it. It is true while the landscape copy is on top:
     * setFullScreen sets it, setPortrait clears it, and onConfigurationChanged and onPause compare
     * against it.
     */
    private static boolean sTopIsLand = false;
    /**
     * Pinch zoom caps width and height at four times the size measured at the first touch.
     */
    private static final int MAX_ZOOM_SIZE = 4;
    /**
     * Kept parallel to mIDs, so entry i is the play URL for mIDs.get(i); onConfirm rebuilds both
     * lists together to keep that pairing.
     */
    private ArrayList<String> mUrlArray = new ArrayList<>();
    /**
     * Ids whose URLs have been fetched, across every block loaded so far. In speed mode their
     * order is the window order of the concatenated source, so a player period index maps straight
     * to a clip id.
     */
    private ArrayList<Long> mIDs = new ArrayList<>();
    private Calendar localTime;
    /**
     * Every clip of the selected day, accumulated page by page; in speed mode it is reversed once
     * loading ends, and its indexes are the seek bar's item indexes.
     */
    private List<CloudVideoInfo> videoList = new ArrayList<>();
    /**
     * Ids in videoList order, reversed alongside it, used to turn a clip id back into a videoList
     * or seek-bar index.
     */
    private List<Long> mOriginIDs = new ArrayList<>();
    // Placeholder ids telling onConfirm to play the first or last video of the returned page
    private static final long FIRST = -1001;
    private static final long LAST = -1000;
    private FileListSeekBar seekBar;
    private BCNavigationBar nav;
    private LoadDataView mPlayerLoad;
    private ConcatenatingMediaSource concatSource;
    private DataSource.Factory dataSourceFactory;
    /**
     * The three request fields are kept so requestVideosFromStart and queryYearDailyVideoNum can
     * cancel requests still in flight.
     */
    private GetRequest mUrlsRequest;
    private QueryUserVideoListRequest mQueryVideoListRequest;
    private GetDailyVideoNumRequest mDailyVideoNumRequest;
    private CloudGuideFragment.DailyVideoNumCallback mDailyVideoNumCallback;
    private SimpleExoPlayerView mExoPlayerView;
    private View mPlayerProgress;
    private View mSpeedContain;
    private ImageView mImSpeedSet;
    private TextView mTvSpeedHalf;
    private TextView mTvSpeedOne;
    private TextView mTvSpeedOne_Half;
    private TextView mTvSpeedTwo;
    private TextView mTvSpeedThree;
    private String uid;
    private String mTitle;
    private BindDeviceListManager mBindDeviceListManager;

    private View speed;
    /**
     * Set while a block of URLs is being fetched and cleared on STATE_READY; while set, period
     * transitions neither move the seek bar nor count toward continuityPlayCount.
     */
    private boolean mBlockSeek;
    /**
     * Set through setParams; when true and nothing is loaded yet, list loading ends in seekToTime,
     * which looks for the clip starting at localTime, rather than starting at the first block.
     */
    private boolean pengdingSeek;
    /**
     * Set in onPause only by the instance whose orientation matches sTopIsLand; the next prepare
     * then starts without auto-play, and the flag is cleared straight after.
     */
    private boolean paused;
    private View next;
    private View last;
    private LoadDataView mLoadDataView;
    private UserStoragePlanRequest.Bean mStorageBean;
    private Context mContext;
    private View mVideoView;
    /**
     * Fixed by setParams before the view exists; it chooses the layout and most branches below.
     */
    private boolean landscape;
    private DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private ExtractorsFactory extractorsFactory =
            new DefaultExtractorsFactory();
    private View mBgLand, mBgLandContain;
    /**
     * Hides the landscape control overlay; posted with a 5 s delay whenever the overlay becomes
     * visible.
     */
    private Runnable mHideBgTask = new Runnable() {
        @Override
        public void run() {
            mBgLand.setVisibility(View.INVISIBLE);
        }
    };
    TextView tvName;
    /**
     * Posted 5 s after the fragment becomes visible, it lifts the orientation lock to the user's
     * setting so that turning the device reaches onConfigurationChanged.
     */
    Runnable mOrientationTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && isFragmentVisible()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }
    };
    /**
     * True when the landscape copy was opened by the full-screen button; that copy then stays
     * locked to landscape because mOrientationTask is not posted.
     */
    private boolean fromAction;
    private TextView mTvDatePick;
    private VideoSelectDrawer mDateSelectDrawer;
    private FrameLayout mFlDate;
    private FrameLayout mFlDevice;
    private List<VideoSelectDrawer.DeviceInfo> mDrawerDeviceList;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Layout params of the video surface, captured lazily on the first touch; pinch zoom rewrites
     * their size and margins.
     */
    private ViewGroup.LayoutParams mViewParam;
    /**
     * Layout params of the surface's parent, which zoom resizes along with the surface.
     */
    private ViewGroup.LayoutParams mRootParam;
    /**
     * Surface size measured on the first touch; zero means not yet measured. It is the zoom floor
     * and the base for MAX_ZOOM_SIZE.
     */
    private int mMinWidth;
    private int mMinHeight;
    private boolean mIsScaling;
    private Runnable mRun;
    /**
     * Counts clip-to-clip transitions that happened without user action; at 100 playback pauses.
     * Any user action that pauses or starts playback resets it to 0.
     */
    private int continuityPlayCount;
    /**
     * Must be set with setDrawerFetcher before a portrait speed-mode view is created, because
     * initNav calls it without a null check.
     */
    private DrawerFetcher mDrawerFetcher;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Picks one of four layouts, orientation by mode. canSpeedPlay reads mStorageBean here, so
        // setParams has to run before the fragment is shown.
        return inflater.inflate(landscape ? (canSpeedPlay() ? R.layout.cloud_video_play_landscanpe : R.layout.cloud_video_play_landscanpe12) : (canSpeedPlay() ? R.layout.cloud_video_play_page1 : R.layout.cloud_video_play_page12), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!landscape) {
            reportEvent("Cloud", canSpeedPlay() ? "enterCloudSpeedPlayback" : "enterSingleFilePlayback");
        }
        // mContext has to be set before initPlayer, which builds the player and the data-source
        // factory from it.
        mContext = getActivity();
        initPlayer();
        initPlayerView();
        initToolBar();
        initLoading();
        // The landscape copy receives an already loaded videoList through newInstance, so it can
        // build its seek bar and start playing right away.
        if (landscape) {
            if (canSpeedPlay()) {
                setUpSpeedButtons();
            }
            setUpLandscape();
            initSeekBar();
            mSimpleExoPlayer.setPlayWhenReady(true);
        } else {
            initNav();
            View fullScreen = getView().findViewById(R.id.im_full_screen);
            if (fullScreen != null) {
                fullScreen.setOnClickListener(this);
            }
            initPickView();
        }
        // Warns on entry to portrait when a fast speed carried over in the StatusHolder is still
        // active.
        if (!landscape && statusHolder.actualSpeed > 1) {
            Utility.showToast(R.string.fast_view_page_hint_timelapse_mode_on);
        }
    }

    /**
     * Only the landscape speed layout has these views; in every other layout the fields stay null,
     * which is why setSpeedIcon checks mImSpeedSet first.
     */
    private void setUpSpeedButtons() {
        mImSpeedSet = (ImageView) getView().findViewById(R.id.speed_set);
        mSpeedContain = getView().findViewById(R.id.container_speed_set);
        mTvSpeedHalf = (TextView) getView().findViewById(R.id.tv_speed_half);
        mTvSpeedOne = (TextView) getView().findViewById(R.id.tv_speed_1);
        mTvSpeedOne_Half = (TextView) getView().findViewById(R.id.tv_speed_1_half);
        mTvSpeedTwo = (TextView) getView().findViewById(R.id.tv_speed_2);
        mTvSpeedThree = (TextView) getView().findViewById(R.id.tv_speed_3);
        mSpeedContain.setOnClickListener(this);
        mImSpeedSet.setOnClickListener(this);
        mTvSpeedOne_Half.setOnClickListener(this);
        mTvSpeedTwo.setOnClickListener(this);
        mTvSpeedThree.setOnClickListener(this);
        mTvSpeedHalf.setOnClickListener(this);
        mTvSpeedOne.setOnClickListener(this);
    }

    /**
     * Track selection and the data-source factory report to the same bandwidth meter, so adaptive
     * selection is based on the measured download rate.
     */
    private void initPlayer() {
        TrackSelection.Factory videoTackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector, loadControl);
        dataSourceFactory =
                new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "useExoplayer"), bandwidthMeter);
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        if (topIsMe()) {
            boolean isLand = paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (isLand != sTopIsLand) {
                if (isLand && !landscape) {
                    setFullScreen(false);
                } else if (landscape && !isLand) {
                    setPortrait();
                }
            }
        }
    }

    /**
     * Compares the top back-stack entry's name with this class name; an empty back stack or no
     * manager gives false. The portrait and landscape instances share the class name, so both
     * pass; the branch conditions in onConfigurationChanged decide which one acts.
     */
    private boolean topIsMe() {
        FragmentManager fragmentManager = getFragmentManager();
        boolean ret = false;
        if (fragmentManager != null) {
            int num = fragmentManager.getBackStackEntryCount();
            if (num != 0) {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(num - 1);
                ret = entry.getName().equals(getClass().getName());
            }
        }
        return ret;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        getActivity().setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (!landscape || !fromAction) {
            mUIHandler.postDelayed(mOrientationTask, 5000);
        }
        mExoPlayerView.setVisibility(View.VISIBLE);
        // A speedRate of 0 means no fast rate was ever chosen; 3 is the default that the im_speed
        // toggle also falls back to.
        if (statusHolder.speedRate == 0) {
            statusHolder.speedRate = 3;
        }
        // Applies the speed and volume held in the shared StatusHolder, so the settings carry over
        // between the two orientation copies.
        PlaybackParameters parameters = new PlaybackParameters(statusHolder.actualSpeed, 1);
        mSimpleExoPlayer.setPlaybackParameters(parameters);
        mSimpleExoPlayer.setVolume(statusHolder.volume);
        if (speed != null) {
            speed.setSelected(statusHolder.actualSpeed > 1);
        }
        if (landscape) {
            if (mBgLand.getVisibility() == View.VISIBLE) {
                UIHandler.getInstance().postDelayed(mHideBgTask, 5000);
            }
            setSpeedIcon();
        }
        // The lists are shared with the other orientation's copy, so a non-empty mIDs means resume
        // from the saved clip and position instead of loading the day again.
        if (mIDs != null && mIDs.size() > 0) {
            if (canSpeedPlay()) {
                if (seekBar != null) {
                    seekBar.refreshSelectedUI(statusHolder.lastIndex);
                    seekBar.moveToPosition(statusHolder.lastIndex);
                }
                playVideos();
            } else {
                playSingleVideo();
            }
        } else {
            requestVideosFromStart(pengdingSeek);
        }
        mPlayerLoad.loadReset();
        if (landscape) {
            setNextOrLastBtnAbility();
        }
        // The wake lock taken here is released in onFragmentInVisible; STATE_READY also takes or
        // releases it as play and pause change.
        GlobalApplication.getInstance().acquireWakeLock();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Saves the position and, in speed mode, the id of the clip on the seek bar, so whichever
        // instance shows next can resume from the same point.
        statusHolder.position = mSimpleExoPlayer.getCurrentPosition();
        // lastIndex indexes videoList, so it is only read when the list has entries.
        if (canSpeedPlay() && videoList.size() != 0) {
            statusHolder.pendingPlayId = videoList.get(statusHolder.lastIndex).id;
        }
        mSimpleExoPlayer.stop();
        continuityPlayCount = 0;
        GlobalApplication.getInstance().releaseWakeLock();
        if (!landscape && statusHolder.playCount > 30) {
            reportEvent("Cloud", "playOver30InSpeedPlayback");
        }
    }

    /**
     * Landscape only. The touch listener feeds the pinch detector but returns false, so taps still
     * reach onClick and toggle the overlay; the portrait surface listener in initPlayerView
     * returns true instead.
     */
    private void setUpLandscape() {
        mBgLand = getView().findViewById(R.id.rl_control_bg);
        mBgLandContain = getView().findViewById(R.id.rl_container);
        mBgLandContain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mViewParam == null) {
                    mViewParam = mVideoView.getLayoutParams();
                }
                if (mMinWidth == 0) {
                    mMinWidth = mVideoView.getMeasuredWidth();
                    mMinHeight = mVideoView.getMeasuredHeight();
                }

                // mViewParam and the minimum size are captured on the first touch, before the
                // detector can call onScaleBegin, which reads them.
                mScaleGestureDetector.onTouchEvent(event);

                return false;
            }
        });
        mBgLandContain.setOnClickListener(this);

        View back = getView().findViewById(R.id.im_back_portrait);
        back.setOnClickListener(this);

        tvName = (TextView) getView().findViewById(R.id.tv_device_name);
        tvName.setText(mTitle);
        View imMute = getView().findViewById(R.id.im_mute);
        imMute.setSelected(statusHolder.volume == 0);
        imMute.setOnClickListener(this);
    }

    /**
     * Posts a trial-use record with a token header only when speed play is not enabled and trial
     * uses remain. The null delegate means the reply is ignored.
     */
    private void tellServerUsage() {
        if (!mStorageBean.speedlyPlay.enabled && mStorageBean.speedlyPlay.remainTrailTimes > 0) {
            new PostJsonRequest() {
                @Override
                protected String getUrl() {
                    return "https://apis.vendor.example/v1.0/videos/trails/";
                }

                @Override
                protected Delegate getDelegate() {
                    return null;
                }

                @Override
                protected String getJson() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", "speedly_play");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return jsonObject.toString();
                }

                @Override
                protected Map<String, String> getHeadersMap() {
                    return getHeaderWithToken();
                }
            }.sendRequestAsync();
        }
    }

    /**
     * Only the speed layouts contain this list-loading view; in single mode mLoadDataView stays
     * null, hence the null checks wherever it is used.
     */
    private void initLoading() {
        if (canSpeedPlay()) {
            mLoadDataView = (LoadDataView) getView().findViewById(R.id.load_data_view);
        }
    }

    private void initPickView() {
        mTvDatePick = (TextView) getView().findViewById(R.id.tv_date_pick);
        setPickViewData();
        mFlDevice = (FrameLayout)  getView().findViewById(R.id.fl_device_pick_holder);
        mFlDate = (FrameLayout) getView().findViewById(R.id.fl_date_pick_holder);
    }

    /**
     * Shows localTime's date in the default locale format; it does nothing in landscape, where the
     * date picker is never set up.
     */
    private void setPickViewData() {
        if (mTvDatePick != null) {
            mTvDatePick.setOnClickListener(this);
            DateFormat df = DateFormat.getDateInstance();
            String format = df.format(localTime.getTime());
            mTvDatePick.setText(format);
        }

    }

    /**
     * Queries clips from 00:00 to 23:59 of localTime's day, in pages of 100. The cursor is the id
     * of the last clip already in videoList, or null for the first page.
     */
    private void requestVideos(final boolean seekTo) {
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        start.set(localTime.get(Calendar.YEAR), localTime.get(Calendar.MONTH), localTime.get(Calendar.DATE), 0, 0);
        end.set(localTime.get(Calendar.YEAR), localTime.get(Calendar.MONTH), localTime.get(Calendar.DATE), 23, 59);
        final Long startUtc = Utility.getUTC(start), endUtc = Utility.getUTC(end);
        Long last = videoList.size() > 0 ? videoList.get(videoList.size() - 1).id: null;
        mQueryVideoListRequest = new QueryUserVideoListRequest();
        CloudGuideFragment.queryVideoList(mQueryVideoListRequest, uid, start, end, last, 100, new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String s) {
                Log.d(getClass().getName(), "fortest (onConfirm) checkString--- s = " + s);
                try {
                    Gson gson = new Gson();
                    VideoListInfo userBean = gson.fromJson(s, VideoListInfo.class);
                    // A page shorter than 100 entries means the server has nothing further for
                    // this cursor.
                    if (userBean.videos != null) {
                        Boolean finish = false;
                        if (userBean.videos.size() < 100) {
                            finish = true;
                        }
                        for (CloudVideoInfo cloudVideoInfo : userBean.videos) {
                            // The first clip whose createdAt is outside the day ends loading; the
                            // rest of that page is dropped.
                            if (cloudVideoInfo.createdAt >= startUtc && cloudVideoInfo.createdAt <= endUtc) {
                                // The cover URL gets a fixed suffix appended before the seek bar
                                // uses it as a thumbnail.
                                cloudVideoInfo.coverUrl = cloudVideoInfo.coverUrl + "small.jpg";
                                videoList.add(cloudVideoInfo);
                                mOriginIDs.add(cloudVideoInfo.id);
                            } else {
                                finish = true;
                                break;
                            }
                        }
                        // Recurses for the next page; videoList and mOriginIDs keep growing across
                        // calls, which is why requestVideosFromStart clears them before the first
                        // call.
                        if (!finish) {
                            requestVideos(seekTo);
                            return;
                        }
                    }
                    // No clip on this day: the list view shows the no-file message and the player
                    // view shows an empty failure state.
                    if (mOriginIDs.size() == 0) {
                        if (mLoadDataView != null) {
                            mLoadDataView.setLoadFailedWithErrorImg(R.string.sidebar_cloud_video_page_no_file, R.drawable.downloadcenter_ic);
                        }
                        mPlayerLoad.setLoadFailedWithErrorImg(0, 0);
                        mPlayerLoad.setVisibility(View.VISIBLE);
                    } else {
                        if (canSpeedPlay()) {
                            // Both lists are reversed together so their indexes keep pointing at
                            // the same clip.
                            Collections.reverse(videoList);
                            Collections.reverse(mOriginIDs);
                        }
                        if (mLoadDataView != null) {
                            mLoadDataView.setVisibility(View.GONE);
                        }
                        initSeekBar();
                        if (seekBar != null) {
                            seekBar.setVisibility(View.VISIBLE);
                        }
                        // With seekTo, playback starts at the clip matching localTime; otherwise
                        // the block at pendingPageOffset, 0 after a reset, is requested.
                        if (seekTo) {
                            seekToTime();
                        } else {
                            requestUrlsFromVideoList();
                        }
                    }
                } catch (Exception e) {
                    onReject(-1, "Date error");
                }
            }

            @Override
            public void onReject(int code, String msg) {
                if (mLoadDataView != null) {
                    mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                    mLoadDataView.setRetryListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestVideosFromStart(!canSpeedPlay());
                        }
                    });
                }
            }
        });
    }

    /**
     * Collects the ids of block pendingPageOffset, 16 clips per block; unused slots stay 0, which
     * requestUrls treats as the end. For example, offset 1 with 20 clips fills ids[0..3] from
     * indexes 16 to 19 and leaves ids[4..15] as 0. When the block starts past the end of the list,
     * for example offset 2 with 20 clips (32 > 19), nothing is requested.
     */
    private void requestUrlsFromVideoList() {
        mBlockSeek = true;
        if (statusHolder.pendingPageOffset * 16 <= videoList.size() - 1) {
            long[] ids = new long[16];
            for (int i = 0; i < ids.length; i++) {
                int listIndex = statusHolder.pendingPageOffset * 16 + i;
                if (listIndex < videoList.size()) {
                    CloudVideoInfo info = videoList.get(listIndex);
                    ids[i] = info.id;
                }
            }
            requestUrls(ids);
        }
    }

    /**
     * Builds one seek-bar item per clip, labelled with its start time, from start to start plus
     * the duration in whole seconds. For example, a clip created at 10:00:00 with duration 65000
     * ms spans 10:00:00 to 10:01:05. The first clip's start is the bar's base time.
     */
    private void initSeekBar() {
        if (canSpeedPlay() && videoList != null && videoList.size() != 0) {
            seekBar = (FileListSeekBar) getView().findViewById(R.id.seek_bar);
            seekBar.setDarkMode(landscape || Utility.getIsNightMode());
            ArrayList<CloudFileItem> cloudFileItems = new ArrayList<>();
            DateFormat df = DateFormat.getTimeInstance();
            for (int i = 0; i < videoList.size(); i++) {
                CloudVideoInfo info = videoList.get(i);
                Calendar start = Utility.getLocalTime(info.createdAt);
                String time = df.format(start.getTime());
                Calendar end = Calendar.getInstance();
                end.setTime(start.getTime());
                end.add(Calendar.SECOND, (int) (info.duration / 1000));
                CloudFileItem cloudFileItem = new CloudFileItem(time, info.coverUrl
                        , start, end);
                cloudFileItems.add(cloudFileItem);
            }
            seekBar.setFilesInfo(cloudFileItems, null, Utility.getLocalTime(videoList.get(0).createdAt));
            seekBar.setSelectedListener(new FileListSeekBar.SelectedListener() {
                @Override
                public void onSelect(int i, boolean whenSelected) {
                    statusHolder.lastIndex = i;
                    seekBar.refreshSelectedUI(i);
                    statusHolder.pendingPlayId = videoList.get(i).id;
                    if (mIDs.indexOf(statusHolder.pendingPlayId) >= 0) {
                        mSimpleExoPlayer.seekTo(mIDs.indexOf(statusHolder.pendingPlayId), C.TIME_UNSET);
                        mSimpleExoPlayer.setPlayWhenReady(true);
                    } else {
                        statusHolder.pendingPageOffset = i / 16;
                        requestUrlsFromVideoList();
                    }
                }
            });
        }
    }

    /**
     * Matches the clip whose createdAt equals localTime's milliseconds exactly; with no match
     * nothing is started. Speed mode clicks the seek-bar item so the onSelect path runs; single
     * mode sets the pending clip and either seeks or loads its block.
     */
    private void seekToTime() {
        for (int i = 0; i < videoList.size(); i++) {
            CloudVideoInfo cloudVideoInfo = videoList.get(i);
            if (cloudVideoInfo.createdAt == localTime.getTimeInMillis()) {
                if (!canSpeedPlay()) {
                    statusHolder.lastIndex = i;
                    statusHolder.pendingPlayId = videoList.get(i).id;
                    if (mIDs.indexOf(statusHolder.pendingPlayId) >= 0) {
                        mSimpleExoPlayer.seekTo(mIDs.indexOf(statusHolder.pendingPlayId), C.TIME_UNSET);
                    } else {
                        statusHolder.pendingPageOffset = i / 16;
                        requestUrlsFromVideoList();
                    }
                } else {
                    seekBar.makeItemClicked(i);
                }
                break;
            }
        }
    }

    /**
     * Builds a GET query with a token header: "type=play&" followed by "&id=" for each id,
     * stopping at the first 0. For example, ids {5, 9, 0, ...} give "?type=play&&id=5&id=9". The
     * reply goes to this fragment's onConfirm or onReject.
     */
    private void requestUrls(final long[] ids) {
        mUrlsRequest = new GetRequest() {
            @Override
            protected String getUrl() {
                return "https://apis.vendor.example/v1.0/videos/urls";
            }

            @Override
            protected Delegate getDelegate() {
                return CloudVideoFragment1.this;
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return getHeaderWithToken();
            }

            @Override
            protected Request constructRequest() {
                String url = getUrl();
                Map<String, String> map = getHeadersMap();
                Request.Builder builder = new Request.Builder();
                StringBuilder tempParams = new StringBuilder();
                tempParams.append("type=" + "play&");
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] != 0) {
                        tempParams.append("&id=" + ids[i]);
                    } else {
                        break;
                    }
                }
                String requestUrl = String.format("%s?%s", url, tempParams.toString());
                if (map != null) {
                    // The header keys come from a second getHeadersMap call while the values come
                    // from the first result, map.
                    for (String key : getHeadersMap().keySet()) {
                        builder.header(key,
                                map.get(key));
                    }
                }
                Log.d(getClass().getName(), "fortest (constructRequest) --- requestUrl = " + requestUrl);
                return builder.url(requestUrl).build();
            }
        };
        mUrlsRequest.sendRequestAsync();
    }

    /**
     * Reads the "urls" object, whose keys are id strings and whose values are play URLs, into a
     * TreeMap so the ids are in numeric order. FIRST and LAST resolve against the new block only,
     * before earlier pairs are merged in. JSON errors are only printed, and nothing is played.
     */
    @Override
    public void onConfirm(String s) {
        try {
            JSONObject parent = new JSONObject(s);
            JSONObject urls = parent.getJSONObject("urls");
            TreeMap<Long, String> sorted = new TreeMap<>();
            for (Iterator iter = urls.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                sorted.put(Long.valueOf(key), urls.getString(key));
            }
            if (statusHolder.pendingPlayId == LAST) {
                statusHolder.pendingPlayId = sorted.lastKey();
            } else if (statusHolder.pendingPlayId == FIRST) {
                statusHolder.pendingPlayId = sorted.firstKey();
            }
            // Earlier pairs are put after the new ones, so for an id present in both, the URL
            // already held is kept.
            for (int i = 0; i < mIDs.size(); i++) {
                sorted.put(mIDs.get(i), mUrlArray.get(i));
            }
            mIDs.clear();
            mUrlArray.clear();
            // Rebuilds both lists in ascending id order, then reverses them in single mode. For
            // example, held ids 3 and 7 plus new ids 12 and 15 give [3, 7, 12, 15] in speed mode
            // and [15, 12, 7, 3] in single mode.
            for (Long key : sorted.keySet()) {
                mIDs.add(key);
                mUrlArray.add(sorted.get(key));
            }
            if (!canSpeedPlay()) {
                Collections.reverse(mIDs);
                Collections.reverse(mUrlArray);
            }
            setNextOrLastBtnAbility();
            if (canSpeedPlay()) {
                playVideos();
            } else {
                playSingleVideo();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-file mode only. "hasNext" is true while the next page start is still within
     * videoList. For example, offset 0 with 20 videos gives 19 >= 16.
     */
    private void setNextOrLastBtnAbility() {
        if (!canSpeedPlay()) {
            int i = mIDs.indexOf(statusHolder.pendingPlayId);
            boolean hasNext = videoList.size() - 1 >= (statusHolder.pendingPageOffset + 1) * 16;
            last.setEnabled(i > 0);
            next.setEnabled(i < mIDs.size() - 1 || hasNext);
        }
    }

    /**
     * Marks the player view as failed; only in portrait does a tap retry the current block.
     */
    @Override
    public void onReject(int code, String msg) {
        if (mPlayerLoad != null) {
            mPlayerLoad.setLoadFailedState(R.string.common_failed_to_get_info);
            if (!landscape) {
                mPlayerLoad.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestUrlsFromVideoList();
                    }
                });
            }
        }
    }

    /**
     * Download is present in every layout; speed and rewind exist only in the speed layouts.
     */
    private void initToolBar() {
        getView().findViewById(R.id.im_download_cloud).setOnClickListener(this);
        if (canSpeedPlay()) {
            speed = getView().findViewById(R.id.im_speed);
            speed.setOnClickListener(this);
            getView().findViewById(R.id.im_rewind).setOnClickListener(this);
            speed.setSelected(statusHolder.actualSpeed > 1);
        }
    }

    /**
     * Portrait only. With no device list it returns early, and then the back button gets no
     * listener. A leading entry whose name equals the view-all label is removed from a copy, so
     * the fetcher's own list is left unchanged. The title drop-down appears only when more than
     * one device remains.
     */
    private void initNav() {
        nav = (BCNavigationBar) getView().findViewById(R.id.nav);
        nav.getRightButton().setVisibility(View.GONE);
        nav.setTitle(mTitle);
        if (canSpeedPlay()) {
            mDrawerDeviceList = mDrawerFetcher.getDeviceNameList();
            if (mDrawerDeviceList == null) {
                return;
            }
            if (mDrawerDeviceList.size() > 1 && mDrawerDeviceList.get(0).name.equals(Utility.getResString(R.string.common_view_all_button))) {
                mDrawerDeviceList = new ArrayList<>(mDrawerDeviceList);
                mDrawerDeviceList.remove(0);
            }
            if (mDrawerDeviceList.size() > 1) {
                nav.setTitleDropDown(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening or closing the device drawer pauses playback and resets the
                        // automatic-transition count.
                        mSimpleExoPlayer.setPlayWhenReady(false);
                        continuityPlayCount = 0;
                        v.setSelected(!v.isSelected());
                        if (v.isSelected()) {
                            addDrawerView();
                        } else {
                            mFlDevice.setVisibility(View.GONE);
                            mFlDevice.removeAllViews();
                        }
                    }
                });
            }
        }
        nav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        if (!landscape) {
            int orientation = getActivity().getRequestedOrientation();
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mUIHandler.removeCallbacks(mOrientationTask);
            }
        }
        backToLastFragment();
        return true;
    }

    /**
     * A new device drawer is built on every open and placed full-size in mFlDevice; closing it in
     * either way empties the holder and clears the drop-down state.
     */
    private void addDrawerView() {
        final VideoSelectDrawer videoSelectDrawer = new VideoSelectDrawer(getContext());
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        videoSelectDrawer.setHideMode();
        videoSelectDrawer.setDeviceTextInMiddle();
        videoSelectDrawer.setOnDrawerModeChangeListener(new VideoSelectDrawer.OnDrawerModeChangeListener() {
            @Override
            public void onDrawerModeChange(VideoSelectDrawer.DRAWER_MODE_E drawerMode) {
                if (drawerMode == VideoSelectDrawer.DRAWER_MODE_E.CLOSED) {
                    mFlDevice.setVisibility(View.GONE);
                    mFlDevice.removeAllViews();
                    nav.setPullUpSelected(false);
                }
            }
        });
        videoSelectDrawer.setSelectedDevice(mTitle);
        videoSelectDrawer.setModel(mDrawerDeviceList, mDrawerFetcher.getFileTypeList());
        videoSelectDrawer.setOnDeviceSelectDoneListener(new VideoSelectDrawer.OnDeviceSelectDoneListener() {
            @Override
            public void onDeviceSelectDone(int selectedIndex, boolean isChanged) {
                mFlDevice.removeAllViews();
                mFlDevice.setVisibility(View.GONE);
                nav.setPullUpSelected(false);
                VideoSelectDrawer.DeviceInfo selDeviceInfo = null;
                if (mDrawerDeviceList != null && mDrawerDeviceList.size() > selectedIndex) {
                    selDeviceInfo = mDrawerDeviceList.get(selectedIndex);
                }
                if (selDeviceInfo != null) {
                    String newUid = selDeviceInfo.uid;
                    // Choosing the device already shown only closes the drawer. A new uid drops
                    // the cached date drawer, so it is rebuilt for that device, and reloads the
                    // day's list.
                    if (newUid != null && !newUid.equals(uid)) {
                        reportEvent("Cloud", "switchDeviceInCloudSpeedPlayback");
                        mDateSelectDrawer = null;
                        uid = newUid;
                        requestVideosFromStart(false);
                        mTitle = selDeviceInfo.name;
                        nav.setTitle(mTitle);
                    }
                }
            }
        }, false);
        videoSelectDrawer.setDrawerMode(VideoSelectDrawer.DRAWER_MODE_E.SELECT_DEVICE);
        mFlDevice.setVisibility(View.VISIBLE);
        mFlDevice.addView(videoSelectDrawer, layoutParams);
    }

    /**
     * The date drawer is built once and reused until a device change sets it to null; every open
     * adds it again at the bottom of mFlDate.
     */
    private void addDateDrawerView() {
        if (mDateSelectDrawer == null) {
            mDateSelectDrawer = new VideoSelectDrawer(getContext());
            mDateSelectDrawer.setOnDrawerModeChangeListener(new VideoSelectDrawer.OnDrawerModeChangeListener() {
                @Override
                public void onDrawerModeChange(VideoSelectDrawer.DRAWER_MODE_E drawerMode) {
                    if (drawerMode == VideoSelectDrawer.DRAWER_MODE_E.CLOSED) {
                        mFlDate.setVisibility(View.GONE);
                        mFlDate.removeAllViews();
                    }
                }
            });
            mDateSelectDrawer.setSelectedDevice(mTitle);
            mDateSelectDrawer.setHideMode();
            mDateSelectDrawer.setOnSelectTimeOpenListener(new VideoSelectDrawer.OnSelectTimeOpenListener() {
                @Override
                public void onOpenTimeSelect() {
                    // Opening the date selector marks the current day when the drawer already
                    // holds data, and always refreshes the per-day counts.
                    if (mDateSelectDrawer.getIsHasVideoData()) {
                        mDateSelectDrawer.setSelectedDate(localTime);
                    }
                    queryYearDailyVideoNum();
                }
            });
            mDateSelectDrawer.setModel(mDrawerDeviceList, mDrawerFetcher.getFileTypeList());

            mDateSelectDrawer.setOnDateSelectDoneListener(new VideoSelectDrawer.OnDateSelectDoneListener() {
                @Override
                public void onDateSelectDone(Calendar startTime, Calendar endTime) {
                    mFlDate.removeAllViews();
                    mFlDate.setVisibility(View.GONE);
                    // The day is reloaded only when the date changes.
                    if (localTime.get(Calendar.YEAR) != startTime.get(Calendar.YEAR)
                            || localTime.get(Calendar.DAY_OF_YEAR) != startTime.get(Calendar.DAY_OF_YEAR)) {
                        reportEvent("Cloud", "switchDateInCloudSpeedPlayback");
                        localTime = startTime;
                        setPickViewData();
                        requestVideosFromStart(false);
                    }
                }
            });
        }
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        mFlDate.setVisibility(View.VISIBLE);
        mDateSelectDrawer.findViewById(R.id.ll_drawer_contain).setBackgroundResource(R.drawable.drawer_bg_bottom);
        mFlDate.addView(mDateSelectDrawer, layoutParams);
        // Posted so the date selection opens only after the drawer has been added to mFlDate.
        mFlDate.post(new Runnable() {
            @Override
            public void run() {
                mDateSelectDrawer.onDateSelectClick();
                mDateSelectDrawer.setDrawerMode(VideoSelectDrawer.DRAWER_MODE_E.SELECT_DATE_TYPE);
            }
        });
    }

    /**
     * Only the instance whose orientation matches sTopIsLand records the pause, so a hidden copy
     * lower in the stack does not.
     */
    @Override
    public void onPause() {
        if (landscape == sTopIsLand) {
            paused = true;
        }
        super.onPause();
    }

    private SimpleExoPlayer mSimpleExoPlayer;
    private Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        // Reads the state from the player itself rather than from the parameter.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            int playbackState1 = mSimpleExoPlayer.getPlaybackState();
            switch (playbackState1) {
                case Player.STATE_ENDED:
                    // Speed mode only acts when the last window of the concatenated source has
                    // ended: it moves to the next block and plays that block's first clip. With 20
                    // clips, offset 0 becomes 1 and indexes 16 to 19 are fetched; after that block
                    // ends, offset 2 starts past the end (32 > 19), so playback is paused and no
                    // request is made.
                    if (canSpeedPlay()) {
                        int currentPeriodIndex = mSimpleExoPlayer.getCurrentPeriodIndex();
                        int periodCount = mSimpleExoPlayer.getCurrentTimeline().getPeriodCount();
                        if (periodCount == currentPeriodIndex + 1) {
                            statusHolder.pendingPageOffset++;
                            statusHolder.pendingPlayId = FIRST;
                            if (statusHolder.pendingPageOffset * 16 > videoList.size() - 1) {
                                mSimpleExoPlayer.setPlayWhenReady(false);
                            }
                            requestUrlsFromVideoList();
                        }
                    } else {
                        // In single mode the play button is shown selected, which in this class
                        // means paused, once the clip ends.
                        View playView = getView().findViewById(R.id.im_play);
                        if (playView != null) {
                            playView.setSelected(true);
                        }
                    }
                    break;
                case Player.STATE_BUFFERING:
                    showLoading(true);
                    break;
                case Player.STATE_IDLE:
                    showLoading(false);
                    break;
                case Player.STATE_READY:
                    // The wake lock follows whether the player is playing, so a paused player lets
                    // the screen turn off.
                    if (mSimpleExoPlayer.getPlayWhenReady()) {
                        GlobalApplication.getInstance().acquireWakeLock();
                    } else {
                        GlobalApplication.getInstance().releaseWakeLock();
                    }
                    HideLoadOnSuccess();
                    // Readiness ends the block fetch, so period transitions are counted and
                    // tracked again.
                    mBlockSeek = false;
                    if (getView() != null) {
                        View play = getView().findViewById(R.id.im_play);
                        if (play != null) {
                            play.setSelected(!mSimpleExoPlayer.getPlayWhenReady());
                        }
                    }
                    refreshSeekBarIndex();
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        // Every discontinuity adds to playCount, seeks included. Only automatic period transitions
        // outside a block fetch update the seek bar and count toward the pause after 100 clips in
        // a row.
        @Override
        public void onPositionDiscontinuity(int reason) {
            reportEvent("Cloud", "cloudPlayOneVideo");
            statusHolder.playCount++;
            if (reason == Player.DISCONTINUITY_REASON_PERIOD_TRANSITION && !mBlockSeek) {
                refreshSeekBarIndex();
                continuityPlayCount++;
                if (100 == continuityPlayCount) {
                    mSimpleExoPlayer.setPlayWhenReady(false);
                    continuityPlayCount = 0;
                }
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };

    /**
     * Sets the date drawer's range from the day after today's date one year ago at 00:00:00 up to
     * today at 23:59:59, then asks for the per-day clip counts in that range. The callback fills
     * the drawer with localTime as the selected day, and any earlier count request is cancelled
     * first.
     */
    private void queryYearDailyVideoNum() {
        Calendar month = Calendar.getInstance();
        if (month == null) {
            Log.e(getClass().getName(), "(queryYearDailyVideoNum) --- month is null");
            return;
        }
        mDailyVideoNumCallback = new CloudGuideFragment.DailyVideoNumCallback(mDateSelectDrawer, true, localTime);

        Calendar startTime = (Calendar) month.clone();
        Calendar endTime = (Calendar) month.clone();
        startTime.set(Calendar.YEAR, month.get(Calendar.YEAR) - 1);
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        startTime.add(Calendar.DAY_OF_YEAR, 1);
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        mDateSelectDrawer.setTimeRange(startTime, endTime);
        if (mDailyVideoNumRequest != null) {
            mDailyVideoNumRequest.cancelTask();
        }
        mDailyVideoNumRequest = new GetDailyVideoNumRequest(startTime.getTimeInMillis(), endTime.getTimeInMillis(), uid, mDailyVideoNumCallback);
        mDailyVideoNumRequest.setParams(startTime.getTimeInMillis(), endTime.getTimeInMillis(), uid, mDailyVideoNumCallback);
        mDailyVideoNumRequest.sendRequestAsync();
    }

    /**
     * Resets the loading views and cancels the three requests before clearing the lists. The lists
     * may be shared with the other orientation copy, so it is reset too. Playback then restarts at
     * the first clip of block 0.
     */
    private void requestVideosFromStart(final boolean seek) {
        mPlayerLoad.loadReset();
        showLoading(false);
        if (mLoadDataView != null) {
            mLoadDataView.setVisibility(View.VISIBLE);
            if (seekBar != null) {
                seekBar.setVisibility(View.GONE);
            }
            mLoadDataView.setLoading(R.string.common_loading_info);
        }
        if (mQueryVideoListRequest != null) {
            mQueryVideoListRequest.cancelTask();
        }
        if (mUrlsRequest != null) {
            mUrlsRequest.cancelTask();
        }
        if (mDailyVideoNumRequest != null) {
            mDailyVideoNumRequest.cancelTask();
        }
        mIDs.clear();
        mOriginIDs.clear();
        mUrlArray.clear();
        videoList.clear();
        statusHolder.pendingPlayId = FIRST;
        statusHolder.pendingPageOffset = 0;

        requestVideos(seek);
    }

    /**
     * Single mode always shows the spinner. In speed mode, roll false shows the load view with the
     * spinner stopped and hides the progress bar.
     */
    private void showLoading(boolean roll) {
        if (!canSpeedPlay()) roll = true;
        mPlayerLoad.setVisibility(View.VISIBLE);
        if (roll) {
            mPlayerLoad.setLoading();
        } else {
            mPlayerLoad.stopRolling();
        }
        if (mPlayerProgress != null) {
            mPlayerProgress.setVisibility(roll ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the landscape overlay; each time it appears, the 5 s auto-hide restarts and
            // the seek bar list is refreshed.
            case R.id.rl_container: {
                UIHandler.getInstance().removeCallbacks(mHideBgTask);
                mBgLand.setVisibility(mBgLand.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                if (mBgLand.getVisibility() == View.VISIBLE) {
                    UIHandler.getInstance().postDelayed(mHideBgTask, 5000);
                    if (seekBar != null) {
                        seekBar.refreshList();
                    }
                }
            }
            break;
            case R.id.tv_date_pick: {
                mSimpleExoPlayer.setPlayWhenReady(false);
                continuityPlayCount = 0;
                addDateDrawerView();
            }
            break;
            case R.id.im_download_cloud: {
                reportEvent("Cloud", canSpeedPlay() ? "downloadInCloudSpeedPlayback" : "downloadInSingleFilePlayback");
                if (mIDs.size() != 0 && downloadClickDelegate != null) {
                    // Finds the clip in videoList: single mode uses the pending clip id, speed
                    // mode uses the id of the current period. Playback pauses once the clip is
                    // handed to the delegate.
                    int index;
                    if (!canSpeedPlay()) {
                        index = mOriginIDs.indexOf(statusHolder.pendingPlayId);
                    } else {
                        int currentPeriodIndex = mSimpleExoPlayer.getCurrentPeriodIndex();
                        index = mOriginIDs.indexOf(mIDs.get(currentPeriodIndex));
                    }
                    downloadClickDelegate.onDownload(videoList.get(index), landscape, this);
                    mSimpleExoPlayer.setPlayWhenReady(false);
                    continuityPlayCount = 0;
                }
            }
            break;
            case R.id.im_play: {
                // A selected play button means paused. Resuming in single mode when the position
                // is past 7500 ms restarts the clip from 0.
                continuityPlayCount = 0;
                v.setSelected(!v.isSelected());
                if (!canSpeedPlay() && !v.isSelected()) {
                    if (mSimpleExoPlayer.getCurrentPosition() > 7500) {
                        mSimpleExoPlayer.seekTo(0);
                    }
                }
                mSimpleExoPlayer.setPlayWhenReady(!v.isSelected());
            }
            break;
            case R.id.im_last_video: {
                // Steps to the previous entry of the loaded mIDs; only at index 0 is the previous
                // block requested, with LAST standing for its last clip.
                if (mIDs.size() != 0) {
                    int i = mIDs.indexOf(statusHolder.pendingPlayId);
                    if (i == 0) {
                        statusHolder.pendingPlayId = LAST;
                        statusHolder.pendingPageOffset--;
                        requestUrlsFromVideoList();
                    } else {
                        statusHolder.pendingPlayId = mIDs.get(mIDs.indexOf(statusHolder.pendingPlayId) - 1);
                        setNextOrLastBtnAbility();
                        playSingleVideo();
                    }
                }
            }
            break;
            case R.id.im_next_video: {
                // Steps to the next loaded entry; from the last loaded one it requests the
                // following block, with FIRST standing for its first clip.
                if (mIDs.size() != 0) {
                    int i = mIDs.indexOf(statusHolder.pendingPlayId);
                    if (i == mUrlArray.size() - 1) {
                        statusHolder.pendingPlayId = FIRST;
                        statusHolder.pendingPageOffset++;
                        requestUrlsFromVideoList();
                    } else {
                        statusHolder.pendingPlayId = mIDs.get(mIDs.indexOf(statusHolder.pendingPlayId) + 1);
                        setNextOrLastBtnAbility();
                        playSingleVideo();
                    }
                }
            }
            break;
            case R.id.im_rewind: {
                reportEvent("Cloud", "cloudVideoBack10Secs");
                long currentPosition = mSimpleExoPlayer.getCurrentPosition();
                if (currentPosition < 2000 && mSimpleExoPlayer.getCurrentWindowIndex() > 1) {
                    mSimpleExoPlayer.seekTo(mSimpleExoPlayer.getCurrentWindowIndex() - 2, 8000 - (2000 - currentPosition));
                } else if (mSimpleExoPlayer.getCurrentWindowIndex() > 0) {
                    mSimpleExoPlayer.seekTo(mSimpleExoPlayer.getPreviousWindowIndex(), currentPosition - 2000);
                } else {
                    mSimpleExoPlayer.seekTo(0);
                }
            }
            break;
            case R.id.im_speed: {
                reportEvent("Cloud", landscape ? "fastPlayModeBtnHorizon" : "fastPlayModeBtnVertical");
                v.setSelected(!v.isSelected());
                // Toggles between normal speed and the remembered fast rate, which becomes 3 if it
                // is not above 1. For example, with speedRate 2 selecting gives 2x and deselecting
                // gives 1x.
                statusHolder.speedRate = statusHolder.speedRate <= 1 ? 3 : statusHolder.speedRate;
                statusHolder.actualSpeed = v.isSelected() ? statusHolder.speedRate : 1;
                if (v.isSelected()) {
                    Utility.showToast(R.string.fast_view_page_hint_timelapse_mode_on);
                }
                mSimpleExoPlayer.setPlaybackParameters(new PlaybackParameters(statusHolder.actualSpeed, 1));
                setSpeedIcon();
            }
            break;
            case R.id.im_full_screen: {
                setFullScreen(true);
            }
            break;
            case R.id.container_speed_set:
                mSpeedContain.setVisibility(View.GONE);
                break;
            case R.id.tv_speed_half:
                onSpeedButtonClick(0.5f);
                break;
            case R.id.tv_speed_1:
                onSpeedButtonClick(1.0f);
                break;
            case R.id.tv_speed_1_half:
                onSpeedButtonClick(1.5f);
                break;
            case R.id.tv_speed_2:
                onSpeedButtonClick(2.0f);
                break;
            case R.id.tv_speed_3:
                onSpeedButtonClick(3.0f);
                break;
            case R.id.im_back_portrait:
                setPortrait();
                break;
            case R.id.speed_set:
                mSpeedContain.setVisibility(View.VISIBLE);
                setSpeedView(statusHolder.actualSpeed);
                break;
            // The volume is only ever 0 or 1 here, and it is stored in the holder so the other
            // orientation copy restores it.
            case R.id.im_mute:
                reportEvent("Cloud", "audioBtnInCloudSpeedPlayback");
                v.setSelected(!v.isSelected());
                mSimpleExoPlayer.setVolume(v.isSelected() ? 0 : 1);
                statusHolder.volume = mSimpleExoPlayer.getVolume();
                break;
        }
    }

    /**
     * Saves the position and the seek-bar clip, then pops back; the portrait instance resumes from
     * them in onFragmentVisible.
     */
    private void setPortrait() {
        sTopIsLand = false;
        statusHolder.position = mSimpleExoPlayer.getCurrentPosition();
        mSimpleExoPlayer.stop();
        if (canSpeedPlay() && videoList.size() != 0) {
            statusHolder.pendingPlayId = videoList.get(statusHolder.lastIndex).id;
        }
        backToLastFragment();
    }

    /**
     * Saves the position and current clip, stops this player and pushes a landscape copy that
     * shares the lists and the holder. The surface is hidden in a later handler pass, after the
     * push has been issued.
     */
    private void setFullScreen(boolean fromAction) {
        sTopIsLand = true;
        statusHolder.position = mSimpleExoPlayer.getCurrentPosition();
        mSimpleExoPlayer.stop();
        CloudVideoFragment1 fragment = newInstance(this);
        fragment.fromAction = fromAction;
        if (canSpeedPlay() && videoList.size() != 0) {
            statusHolder.pendingPlayId = videoList.get(statusHolder.lastIndex).id;
        }
        goToSubFragment(fragment);
        UIHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mExoPlayerView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Picks the icon for an exact speed match of 0.5, 1, 1.5, 2 or 3; any other value keeps the 1x
     * icon.
     */
    private void setSpeedIcon() {
        if (mImSpeedSet != null) {
            int id = R.drawable.rewind_speed_1x_full;
            float speed = statusHolder.actualSpeed;
            if (speed == 0.5f) {
                id = R.drawable.rewind_speed_05x_full;
            } else if (speed == 1f) {
                id = R.drawable.rewind_speed_1x_full;
            } else if (speed == 1.5) {
                id = R.drawable.rewind_speed_15x_full;
            } else if (speed == 2f) {
                id = R.drawable.rewind_speed_2x_full;
            } else if (speed == 3f) {
                id = R.drawable.rewind_speed_3x_full;
            }

            mImSpeedSet.setImageResource(id);
        }
    }

    /**
     * Highlights the option equal to speedRate; a value matching none of the five leaves them all
     * white.
     */
    private void setSpeedView(float speedRate) {
        int selectedColor = Utility.getResColor(R.color.text_highlight_color);
        int normalColor = Utility.getResColor(R.color.white);

        mTvSpeedHalf.setTextColor(speedRate == 0.5f ? selectedColor :
                normalColor);
        mTvSpeedOne.setTextColor(speedRate == 1.0f ? selectedColor :
                normalColor);
        mTvSpeedOne_Half.setTextColor(speedRate == 1.5f ? selectedColor :
                normalColor);
        mTvSpeedTwo.setTextColor(speedRate == 2.0f ? selectedColor :
                normalColor);
        mTvSpeedThree.setTextColor(speedRate == 3.0f ? selectedColor :
                normalColor);
    }

    /**
     * Only speeds above 1 are remembered in speedRate, so the im_speed toggle returns to the last
     * fast rate. For example, choosing 2 and then 0.5 leaves actualSpeed 0.5 and speedRate 2.
     */
    private void onSpeedButtonClick(float v) {
        Utility.showToast(String.format(Utility.getResString(R.string.fast_view_page_hint_speed_times), v));
        statusHolder.actualSpeed = v;
        if (v > 1) {
            statusHolder.speedRate = v;
        }
        mSimpleExoPlayer.setPlaybackParameters(new PlaybackParameters(v, 1));
        setSpeedIcon();
        getView().findViewById(R.id.im_speed).setSelected(v > 1);
        mSpeedContain.setVisibility(View.GONE);
    }

    /**
     * Builds the landscape copy, with landscape true and pengdingSeek false. The four lists and
     * the StatusHolder are the same objects as the caller's, so a change made by either instance
     * is seen by both.
     */
    private static CloudVideoFragment1 newInstance(CloudVideoFragment1 from) {
        CloudVideoFragment1 fragment = new CloudVideoFragment1();
        fragment.setParams(from.localTime.getTimeInMillis(), from.uid, from.mTitle,
                from.statusHolder.actualSpeed, from.mStorageBean, true, from.mBindDeviceListManager, false);
        fragment.setDownloadClickDelegate(from.downloadClickDelegate);
        fragment.mIDs = from.mIDs;
        fragment.mOriginIDs = from.mOriginIDs;
        fragment.mUrlArray = from.mUrlArray;
        fragment.videoList = from.videoList;
        fragment.statusHolder = from.statusHolder;
        fragment.mSimpleExoPlayer = from.mSimpleExoPlayer;
        fragment.dataSourceFactory = from.dataSourceFactory;
        return fragment;
    }

    /**
     * The previous and next buttons exist only in single mode. The controller is kept on screen:
     * taps do not hide it and its timeout is the largest int.
     */
    private void initPlayerView() {
        mPlayerLoad = (LoadDataView) getView().findViewById(R.id.player_load);
        mPlayerProgress = getView().findViewById(R.id.exo_progress);
        View play = getView().findViewById(R.id.im_play);
        if (play != null) {
            play.setOnClickListener(this);
        }
        if (!canSpeedPlay()) {
            next = getView().findViewById(R.id.im_next_video);
            last = getView().findViewById(R.id.im_last_video);
            last.setOnClickListener(this);
            next.setOnClickListener(this);
        }
        mExoPlayerView = (SimpleExoPlayerView) getView().findViewById(R.id.video_view);

        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new MyScaleGestureListener());
        mVideoView = mExoPlayerView.getVideoSurfaceView();
        mRootParam = ((ViewGroup)mVideoView.getParent()).getLayoutParams();
        if (!landscape) {
            // In portrait the surface consumes every touch, so pinch zoom works on the video
            // itself.
            mVideoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mViewParam == null) {
                        mViewParam = mVideoView.getLayoutParams();
                    }
                    if (mMinWidth == 0) {
                        mMinWidth = mVideoView.getMeasuredWidth();
                        mMinHeight = mVideoView.getMeasuredHeight();
                    }

                    mScaleGestureDetector.onTouchEvent(event);

                    return true;
                }
            });
        }
        mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        mExoPlayerView.setPlayer(mSimpleExoPlayer);
        mSimpleExoPlayer.addListener(eventListener);
        mExoPlayerView.setControllerHideOnTouch(false);
        mExoPlayerView.setControllerShowTimeoutMs(Integer.MAX_VALUE);
        mExoPlayerView.showController();
    }

    /**
     * mStorageBean must be set, through setParams, before this is called.
     */
    private boolean canSpeedPlay() {
        return mStorageBean.speedlyPlay.enabled;
    }

    /**
     * Rebuilds the concatenated source from every loaded URL in mIDs order and seeks to the
     * pending clip's window, or window 0 when the id is not loaded, at the saved position. The
     * position is then reset to C.TIME_UNSET so only the first prepare after a resume uses it.
     */
    private void playVideos() {
        MediaSource[] mediaSources = new MediaSource[mUrlArray.size()];
        int i = 0;
        for (String url : mUrlArray) {
            MediaSource videoSource = new ExtractorMediaSource(Uri.parse(url),
                    dataSourceFactory, extractorsFactory, null, null);
            mediaSources[i++] = videoSource;
        }
        concatSource = new ConcatenatingMediaSource(mediaSources);
        mSimpleExoPlayer.prepare(concatSource);
        int index = mIDs.indexOf(statusHolder.pendingPlayId);
        mSimpleExoPlayer.seekTo(index < 0 ? 0 : index, statusHolder.position);
        statusHolder.position = C.TIME_UNSET;
        mSimpleExoPlayer.setPlayWhenReady(!paused);
        paused = false;
        // moveToPosition runs only when refreshSelectedUI returns true.
        if (seekBar.refreshSelectedUI(mOriginIDs.indexOf(statusHolder.pendingPlayId))) {
            seekBar.moveToPosition(mOriginIDs.indexOf(statusHolder.pendingPlayId));
        }
        mPlayerLoad.loadReset();
    }

    /**
     * Plays the pending clip, or the first loaded one when its id is not in mIDs. The portrait
     * title shows the clip's file name through refreshDeviceName.
     */
    private void playSingleVideo() {
        if (!isDetached()) {
            int index = mIDs.indexOf(statusHolder.pendingPlayId);
            if (index == -1) {
                index = 0;
            }
            MediaSource videoSource = new ExtractorMediaSource(Uri.parse(mUrlArray.get(index)),
                    dataSourceFactory, extractorsFactory, null, null);
            mSimpleExoPlayer.prepare(videoSource);
            mSimpleExoPlayer.seekTo(statusHolder.position);
            statusHolder.position = C.TIME_UNSET;
            mSimpleExoPlayer.setPlayWhenReady(!paused);
            paused = false;
            if (videoList.size() != 0) {
                refreshDeviceName(videoList.get(mOriginIDs.indexOf(mIDs.get(index))), true);
            }
            if (getView() != null) {
                View playView = getView().findViewById(R.id.im_play);
                if (playView != null) {
                    playView.setSelected(false);
                }
            }
            mPlayerLoad.loadReset();
        }
    }

    /**
     * Finds the bound device whose uid matches the clip; with no match nothing changes. The
     * landscape label gets the device name; the portrait title gets the file name in single mode
     * or the device name otherwise.
     */
    private void refreshDeviceName(CloudVideoInfo cloudVideoInfo, boolean isSingle) {
        List<UserDeviceListItemInfo> userDeviceList = mBindDeviceListManager.getUserDeviceList();
        for (UserDeviceListItemInfo info : userDeviceList) {
            if (info.uid.equals(cloudVideoInfo.uid)) {
                String name = info.title;
                if (tvName != null) {
                    tvName.setText(name);
                }
                if (nav != null) {
                    if (isSingle) {
                        nav.setTitle(cloudVideoInfo.getFileNameNotEmpty());
                    } else {
                        mTitle = name;
                        nav.setTitle(mTitle);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSimpleExoPlayer.release();
    }

    private void HideLoadOnSuccess() {
        mPlayerLoad.loadSuccess();
        mPlayerLoad.setVisibility(View.GONE);
        if (mPlayerProgress != null) {
            mPlayerProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the current period to its id and that id to a videoList index, stores it as lastIndex
     * and scrolls the seek bar only when refreshSelectedUI returns true. Used in speed mode only.
     */
    private void refreshSeekBarIndex() {
        if (canSpeedPlay()) {
            int currentPeriodIndex = mSimpleExoPlayer.getCurrentPeriodIndex();
            if (mIDs.size() != 0) {
                int index = mOriginIDs.indexOf(mIDs.get(currentPeriodIndex));
                statusHolder.lastIndex = index;
                if (seekBar.refreshSelectedUI(index)) {
                    seekBar.moveToPosition(index);
                }
            }
        }
    }

    /**
     * Must be called before the fragment is shown: onCreateView and onViewCreated read landscape
     * and mStorageBean. The date is epoch milliseconds turned into a local Calendar.
     */
    public void setParams(Long date, String uid, String title,
                          float actualSpeed, UserStoragePlanRequest.Bean storageBean,
                          boolean landscape, BindDeviceListManager bindDeviceListManager, boolean pengdingSeek) {
        this.uid = uid;
        localTime = Utility.getLocalTime(date);
        mTitle = title;
        mBindDeviceListManager = bindDeviceListManager;
        this.pengdingSeek = pengdingSeek;
        statusHolder.actualSpeed = actualSpeed;
        mStorageBean = storageBean;
        this.landscape = landscape;
    }

    public interface DownloadDelegate {
        void onDownload(CloudVideoInfo info, boolean landscape, BCFragment fragment);
    }

    /**
     * Zooms the surface around the pinch focus. Margins move by the focus fraction times the size
     * change, for example a width going from 1000 to 1200 with the focus at 30% moves the left
     * margin by 0.3 × -200 = -60. Margins are clamped between minimum minus current size and 0, so
     * the zoomed view always covers the original area.
     */
    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private float mW;
        private float mH;
        private float xPercent = 0, yPercent = 0, leftMarginPressed = 0, topMarginPressed = 0;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float oldW = mW;
            float oldH = mH;
            mW *= detector.getScaleFactor();
            mH *= detector.getScaleFactor();
            boolean isBackToOriginSize = false;
            // Shrinking to or below the measured size snaps back to it and zeroes the margins.
            if (mW <= mMinWidth) {
                mW = mMinWidth;
                mH = mMinHeight;
                isBackToOriginSize = true;
            }
            mW = Math.min(mW, mMinWidth * MAX_ZOOM_SIZE);
            mH = Math.min(mH, mMinHeight * MAX_ZOOM_SIZE);
            // Layout changes only when the width before this step differs from the minimum; a step
            // that starts from the unzoomed size only updates mW and mH, and the next step applies
            // them.
            if (oldW != mMinWidth) {
                float dxLeft = xPercent * (oldW - mW);
                float dyTop = yPercent * (oldH - mH);
                Log.d(getClass().getName(), "fortest (onScale) --- width diff" + (oldW - mW));
                if (mViewParam instanceof ViewGroup.MarginLayoutParams) {
                    if (isBackToOriginSize) {
                        leftMarginPressed = 0;
                        topMarginPressed = 0;
                    } else {
                        leftMarginPressed += dxLeft;
                        topMarginPressed += dyTop;
                        Log.d(getClass().getName(), "fortest (onScale) --- " + dxLeft + "; dyTop = " + dyTop);
                    }

                    leftMarginPressed = Math.min(0F, leftMarginPressed);
                    topMarginPressed = Math.min(0F, topMarginPressed);
                    leftMarginPressed = Math.max(leftMarginPressed, mMinWidth - mW);
                    topMarginPressed = Math.max(topMarginPressed, mMinHeight - mH);
                    ((ViewGroup.MarginLayoutParams) mViewParam).leftMargin = (int) leftMarginPressed;
                    ((ViewGroup.MarginLayoutParams) mViewParam).topMargin = (int) topMarginPressed;
                }
                mRootParam.width = (int) mW;
                mRootParam.height = (int) mH;
                mViewParam.width = (int) mW;
                mViewParam.height = (int) mH;
                mVideoView.setLayoutParams(mViewParam);
                ((ViewGroup)mVideoView.getParent()).setLayoutParams(mRootParam);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Cancels a pending end-of-scaling reset, then captures the current size, the focus as
            // a fraction of that size, and the current margins.
            if (mRun != null) {
                mUIHandler.removeCallbacks(mRun);
                mRun = null;
            }
            mIsScaling = true;
            mW = mVideoView.getWidth();
            mH = mVideoView.getHeight();
            xPercent = detector.getFocusX() / mW;
            yPercent = detector.getFocusY() / mH;
            if (mViewParam instanceof ViewGroup.MarginLayoutParams) {
                leftMarginPressed = ((ViewGroup.MarginLayoutParams) mViewParam).leftMargin;
                topMarginPressed = ((ViewGroup.MarginLayoutParams) mViewParam).topMargin;
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Clears mIsScaling 300 ms after the gesture ends; a new gesture within that time
            // cancels the reset.
            if (mRun == null) {
                mRun = new Runnable() {
                    @Override
                    public void run() {
                        mIsScaling = false;
                    }
                };
            }
            mUIHandler.postDelayed(mRun, 300);
        }
    }

    interface DrawerFetcher {
        List<VideoSelectDrawer.DeviceInfo> getDeviceNameList();
        List<String> getFileTypeList();
    }

    /**
     * One holder is shared by the portrait and landscape copies. position is in milliseconds or
     * C.TIME_UNSET; lastIndex indexes videoList; pendingPageOffset counts blocks of 16;
     * pendingPlayId is a clip id or FIRST or LAST; speedRate is the last rate above 1 chosen.
     */
    public static class StatusHolder {
        public long position;
        public int lastIndex;
        public float actualSpeed;
        public float speedRate;
        public int pendingPageOffset;
        public Long pendingPlayId;
        public float volume = 1;
        public int playCount;
    }

    private StatusHolder statusHolder = new StatusHolder();

    public void setDownloadClickDelegate(DownloadDelegate downloadClickDelegate) {
        this.downloadClickDelegate = downloadClickDelegate;
    }

    private DownloadDelegate downloadClickDelegate;

    /**
     * Required before a portrait speed-mode view is created, and used again whenever a drawer is
     * built.
     */
    public void setDrawerFetcher(DrawerFetcher drawerFetcher) {
        this.mDrawerFetcher = drawerFetcher;
    }

    private static class LogUtil {
        private static void i(Object tag, String message) {
        }
    }

}
