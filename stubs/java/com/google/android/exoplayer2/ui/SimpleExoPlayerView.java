package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Stands in for ExoPlayer 2's SimpleExoPlayerView, used by account.view.CloudVideoFragment1: a
 * frame (AspectRatioFrameLayout) holding the video surface, and the playback controller, which,
 * while shown, keeps the TimeBar with id exo_progress (in this view, else in its window) at the
 * player's position and duration (on each player event, and every second while playing) and
 * seeks the player where the user scrubs it to. The surface is a plain view: no video is drawn.
 */
public class SimpleExoPlayerView extends FrameLayout {

    private static final long PROGRESS_UPDATE_MS = 1000;

    private final AspectRatioFrameLayout mContentFrame;
    private final View mSurfaceView;
    private SimpleExoPlayer mPlayer;
    private TimeBar mTimeBar;
    private boolean mControllerShown;
    private boolean mControllerHideOnTouch = true;
    private int mControllerShowTimeoutMs = 5000;

    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private final Runnable mHideController = new Runnable() {
        @Override
        public void run() {
            hideController();
        }
    };

    private final TimeBar.OnScrubListener mScrubListener = new TimeBar.OnScrubListener() {
        @Override
        public void onScrubStart(TimeBar timeBar, long position) {
            removeCallbacks(mHideController);
        }

        @Override
        public void onScrubMove(TimeBar timeBar, long position) {
        }

        @Override
        public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
            if (!canceled && mPlayer != null) {
                mPlayer.seekTo(position);
            }
            updateProgress();
            scheduleHide();
        }
    };

    private final Player.EventListener mPlayerListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            updateProgress();
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateProgress();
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

        @Override
        public void onPositionDiscontinuity(int reason) {
            updateProgress();
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            updateProgress();
        }

        @Override
        public void onSeekProcessed() {
        }
    };

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContentFrame = new AspectRatioFrameLayout(context);
        mSurfaceView = new View(context);
        mContentFrame.addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mContentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * ExoPlayer's view also hands the player its video surface; this stub only listens for events.
     */
    public void setPlayer(SimpleExoPlayer player) {
        if (mPlayer != null) {
            mPlayer.removeListener(mPlayerListener);
        }
        mPlayer = player;
        if (mPlayer != null) {
            mPlayer.addListener(mPlayerListener);
        }
        updateProgress();
    }

    /** The view the video would be rendered on. */
    public View getVideoSurfaceView() {
        return mSurfaceView;
    }

    /**
     * The frame lays out alike for every mode, unlike ExoPlayer's, which fits the video to it.
     */
    public void setResizeMode(int resizeMode) {
        mContentFrame.setResizeMode(resizeMode);
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        mControllerHideOnTouch = controllerHideOnTouch;
    }

    /** How long the controller stays after the last interaction; 0 or less: until hidden. */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        mControllerShowTimeoutMs = controllerShowTimeoutMs;
        if (mControllerShown) {
            scheduleHide();
        }
    }

    public void showController() {
        mControllerShown = true;
        TimeBar timeBar = findTimeBar();
        if (timeBar != mTimeBar) {
            if (mTimeBar != null) {
                mTimeBar.removeListener(mScrubListener);
            }
            mTimeBar = timeBar;
            if (mTimeBar != null) {
                mTimeBar.addListener(mScrubListener);
            }
        }
        updateProgress();
        scheduleHide();
    }

    /**
     * Unlike ExoPlayer, nothing goes out of sight: only the flag and the progress updates stop.
     */
    private void hideController() {
        mControllerShown = false;
        removeCallbacks(mUpdateProgress);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (mControllerShown) {
            if (mControllerHideOnTouch) {
                hideController();
            }
        } else {
            showController();
        }
        return true;
    }

    /**
     * Toggles on finger up, with or without a player, and consumes every touch; ExoPlayer's view
     * toggles on touch down and ignores touches when it has no player.
     */
    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (event.getActionMasked() == android.view.MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mUpdateProgress);
        removeCallbacks(mHideController);
    }

    private void scheduleHide() {
        removeCallbacks(mHideController);
        if (mControllerShowTimeoutMs > 0 && mControllerShowTimeoutMs < Integer.MAX_VALUE) {
            postDelayed(mHideController, mControllerShowTimeoutMs);
        }
    }

    /**
     * ExoPlayer's controller uses the TimeBar of its own layout; here a missing id resource or a
     * view of another type gives null.
     */
    private TimeBar findTimeBar() {
        int id = getResources().getIdentifier("exo_progress", "id", getContext().getPackageName());
        if (id == 0) {
            return null;
        }
        View view = findViewById(id);
        if (view == null) {
            view = getRootView().findViewById(id);
        }
        return view instanceof TimeBar ? (TimeBar) view : null;
    }

    private void updateProgress() {
        removeCallbacks(mUpdateProgress);
        if (!mControllerShown || mTimeBar == null) {
            return;
        }
        long duration = mPlayer != null ? mPlayer.getDuration() : C.TIME_UNSET;
        long position = mPlayer != null ? mPlayer.getCurrentPosition() : 0;
        mTimeBar.setDuration(duration == C.TIME_UNSET ? 0 : duration);
        mTimeBar.setPosition(position);
        // Set to the play position, unlike ExoPlayer, which shows how far the media has loaded.
        mTimeBar.setBufferedPosition(position);
        if (mPlayer != null && mPlayer.getPlayWhenReady() && mPlayer.getPlaybackState() == Player.STATE_READY) {
            postDelayed(mUpdateProgress, PROGRESS_UPDATE_MS);
        }
    }
}
