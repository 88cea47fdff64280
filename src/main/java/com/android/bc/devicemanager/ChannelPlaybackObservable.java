/*
 * Wraps one Channel in a java.util.Observable that broadcasts playback events. Each of the four
 * event methods builds a fresh Bundle tagged with its constant and passes it to notifyObservers,
 * which forces the changed flag on, so every call reaches all registered observers.
 * ChannelPlaybackObserver reads the tag back and dispatches on it.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;

import java.util.Observable;

/**
 * Publishes playback events for one channel. Each event is a Bundle whose PLAYBACK_CHANGE_KEY
 * entry holds one of the PLAYBACK_*_CHANGE constants.
 */
public class ChannelPlaybackObservable extends Observable {

    public static final String PLAYBACK_CHANGE_KEY = "PLAYBACK_CHANGE_KEY";

    public static final String PLAYBACK_VIDEO_CHANGE = "PLAYBACK_VIDEO_CHANGE";
    public static final String PLAYBACK_AUDIO_CHANGE = "PLAYBACK_AUDIO_CHANGE";
    public static final String PLAYBACK_STATUS_CHANGE = "PLAYBACK_STATUS_CHANGE";
    public static final String PLAYBACK_RECORD_STATE_CHANGE = "PLAYBACK_RECORD_STATE_CHANGE";

    /**
     * The channel handed to observers as the event source. It is fixed at construction and may be
     * null, in which case ChannelPlaybackObserver drops every event.
     */
    private Channel mChannel;

    public ChannelPlaybackObservable(Channel channel) {
        this.mChannel = channel;
    }

    public Channel getChannel() {
        return this.mChannel;
    }

    @Override
    public boolean hasChanged() {
        return true;
    }

    // java.util.Observable reads its own changed flag, not hasChanged(), so it is set here.
    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }

    public void playbackVideoDataChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PLAYBACK_CHANGE_KEY, PLAYBACK_VIDEO_CHANGE);
        // A new Bundle per event, so an observer that keeps one is not affected by later events.
        notifyObservers(bundle);
    }

    public void playbackAudioDateChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PLAYBACK_CHANGE_KEY, PLAYBACK_AUDIO_CHANGE);
        notifyObservers(bundle);
    }

    public void playbackStatusChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PLAYBACK_CHANGE_KEY, PLAYBACK_STATUS_CHANGE);
        notifyObservers(bundle);
    }

    public void playbackRecordStateChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PLAYBACK_CHANGE_KEY, PLAYBACK_RECORD_STATE_CHANGE);
        notifyObservers(bundle);
    }
}
