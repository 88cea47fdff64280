package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for ExoPlayer 2's SimpleExoPlayer, used by account.view.CloudVideoFragment1. It takes
 * the media it is given (one period per item of the source), reads each item's duration from its
 * metadata, and reports the player states, position discontinuities and parameters to its
 * listeners as a player does: IDLE, BUFFERING after prepare, READY once the media is read, the
 * position running on the clock at the playback speed while playing, the next period at the end
 * of one, ENDED at the end of the last. It decodes and draws no video and plays no sound.
 */
public class SimpleExoPlayer implements Player {

    private final Context mContext;
    private final Handler mHandler;
    private final List<Player.EventListener> mListeners = new ArrayList<>();

    private List<Uri> mUris = new ArrayList<>();
    private long[] mDurations = new long[0];
    private Timeline mTimeline = new Timeline(0);
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private int mPeriodIndex;
    /** Position at mBaseTime; the position runs on from there while playing. */
    private long mBasePosition;
    private long mBaseTime;
    private float mSpeed = 1f;
    private float mVolume = 1f;
    private int mPrepareCount;

    private final Runnable mPeriodEnd = new Runnable() {
        @Override
        public void run() {
            onPeriodEnd();
        }
    };

    SimpleExoPlayer(Context context) {
        mContext = context;
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(Player.EventListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Player.EventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Takes the source's items as the timeline and starts reading them: BUFFERING now, READY once
     * their durations are read (on the player's looper).
     */
    public void prepare(MediaSource mediaSource) {
        mHandler.removeCallbacks(mPeriodEnd);
        mUris = new ArrayList<>(mediaSource.getUris());
        mDurations = new long[mUris.size()];
        for (int i = 0; i < mDurations.length; i++) {
            mDurations[i] = C.TIME_UNSET;
        }
        mTimeline = new Timeline(mUris.size());
        mPeriodIndex = 0;
        setBasePosition(0);
        final int prepareCount = ++mPrepareCount;
        for (Player.EventListener listener : copyListeners()) {
            listener.onTimelineChanged(mTimeline, null);
        }
        setState(STATE_BUFFERING);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (prepareCount != mPrepareCount || mState == STATE_IDLE) {
                    return;
                }
                for (int i = 0; i < mUris.size(); i++) {
                    mDurations[i] = readDuration(mUris.get(i));
                }
                for (Player.EventListener listener : copyListeners()) {
                    listener.onLoadingChanged(false);
                }
                setBasePosition(mBasePosition);
                setState(mTimeline.getPeriodCount() == 0 ? STATE_ENDED : STATE_READY);
                schedulePeriodEnd();
            }
        });
    }

    private long readDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mContext, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : C.TIME_UNSET;
        } catch (RuntimeException e) {
            return C.TIME_UNSET;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        setBasePosition(getCurrentPosition());
        mPlayWhenReady = playWhenReady;
        for (Player.EventListener listener : copyListeners()) {
            listener.onPlayerStateChanged(mPlayWhenReady, mState);
        }
        schedulePeriodEnd();
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public int getPlaybackState() {
        return mState;
    }

    public void seekTo(long positionMs) {
        seekTo(mPeriodIndex, positionMs);
    }

    /** Seeks to a position in a period (C.TIME_UNSET: its start) and reports the discontinuity. */
    public void seekTo(int windowIndex, long positionMs) {
        if (windowIndex >= 0 && (windowIndex < mTimeline.getPeriodCount() || mTimeline.getPeriodCount() == 0)) {
            mPeriodIndex = windowIndex;
        }
        long position = positionMs == C.TIME_UNSET ? 0 : Math.max(0, positionMs);
        long duration = getDuration();
        if (duration != C.TIME_UNSET) {
            position = Math.min(position, duration);
        }
        setBasePosition(position);
        for (Player.EventListener listener : copyListeners()) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (mState == STATE_ENDED) {
            setState(STATE_READY);
        }
        for (Player.EventListener listener : copyListeners()) {
            listener.onSeekProcessed();
        }
        schedulePeriodEnd();
    }

    public long getCurrentPosition() {
        long position = mBasePosition;
        if (isPlaying()) {
            position += (long) ((SystemClock.elapsedRealtime() - mBaseTime) * mSpeed);
        }
        long duration = getDuration();
        if (duration != C.TIME_UNSET && position > duration) {
            position = duration;
        }
        return position;
    }

    /** Duration of the current period, or C.TIME_UNSET while it is not known. */
    public long getDuration() {
        return mPeriodIndex < mDurations.length ? mDurations[mPeriodIndex] : C.TIME_UNSET;
    }

    public int getCurrentPeriodIndex() {
        return mPeriodIndex;
    }

    public int getCurrentWindowIndex() {
        return mPeriodIndex;
    }

    public int getPreviousWindowIndex() {
        return mPeriodIndex > 0 ? mPeriodIndex - 1 : C.INDEX_UNSET;
    }

    public Timeline getCurrentTimeline() {
        return mTimeline;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        setBasePosition(getCurrentPosition());
        mSpeed = playbackParameters.speed;
        for (Player.EventListener listener : copyListeners()) {
            listener.onPlaybackParametersChanged(playbackParameters);
        }
        schedulePeriodEnd();
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public float getVolume() {
        return mVolume;
    }

    /** Stops playing and lets go of the media: IDLE until prepared again. */
    public void stop() {
        mHandler.removeCallbacks(mPeriodEnd);
        setBasePosition(getCurrentPosition());
        mPrepareCount++;
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        mListeners.clear();
    }

    private boolean isPlaying() {
        return mState == STATE_READY && mPlayWhenReady;
    }

    private void setBasePosition(long position) {
        mBasePosition = position;
        mBaseTime = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        if (mState == state) {
            return;
        }
        setBasePosition(getCurrentPosition());
        mState = state;
        for (Player.EventListener listener : copyListeners()) {
            listener.onPlayerStateChanged(mPlayWhenReady, mState);
        }
    }

    /** While playing a period of known duration, wakes at its end. */
    private void schedulePeriodEnd() {
        mHandler.removeCallbacks(mPeriodEnd);
        long duration = getDuration();
        if (isPlaying() && duration != C.TIME_UNSET && mSpeed > 0) {
            long left = (long) Math.ceil((duration - getCurrentPosition()) / mSpeed);
            mHandler.postDelayed(mPeriodEnd, Math.max(0, left));
        }
    }

    private void onPeriodEnd() {
        if (!isPlaying()) {
            return;
        }
        if (mPeriodIndex + 1 < mTimeline.getPeriodCount()) {
            mPeriodIndex++;
            setBasePosition(0);
            for (Player.EventListener listener : copyListeners()) {
                listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
            }
            schedulePeriodEnd();
        } else {
            setBasePosition(getDuration());
            setState(STATE_ENDED);
        }
    }

    private List<Player.EventListener> copyListeners() {
        return new ArrayList<>(mListeners);
    }
}
