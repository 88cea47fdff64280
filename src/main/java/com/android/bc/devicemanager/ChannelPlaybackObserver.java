/*
 * Base for playback listeners. update accepts only ChannelPlaybackObservable sources, takes the
 * channel and the event tag out of the Bundle, and calls exactly one of the four abstract
 * handlers, so subclasses implement only those handlers.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

/**
 * Turns each Bundle event from ChannelPlaybackObservable into a call to the matching handler,
 * passing the event's channel.
 */
public abstract class ChannelPlaybackObserver implements Observer {

    private final static String TAG = "ChannelPlaybackObserver";

    public abstract void playbackVideoDataChanged(Channel channel);

    public abstract void playbackAudioDateChanged(Channel channel);

    public abstract void playbackStatusChanged(Channel channel);

    public abstract void playbackRecordStateChanged(Channel channel);

    @Override
    public void update(Observable o, Object data) {
        if (!(o instanceof ChannelPlaybackObservable)) {
            return;
        }
        Channel channel = ((ChannelPlaybackObservable) o).getChannel();
        // Any payload that is not a Bundle throws ClassCastException here; null passes the cast
        // and is dropped by the check below.
        Bundle bundle = (Bundle) data;
        if (null == channel || null == bundle) {
            return;
        }
        String key = bundle.getString(ChannelPlaybackObservable.PLAYBACK_CHANGE_KEY);
        if (ChannelPlaybackObservable.PLAYBACK_VIDEO_CHANGE.equals(key)) {
            playbackVideoDataChanged(channel);
        } else if (ChannelPlaybackObservable.PLAYBACK_AUDIO_CHANGE.equals(key)) {
            playbackAudioDateChanged(channel);
        } else if (ChannelPlaybackObservable.PLAYBACK_STATUS_CHANGE.equals(key)) {
            playbackStatusChanged(channel);
        } else if (ChannelPlaybackObservable.PLAYBACK_RECORD_STATE_CHANGE.equals(key)) {
            playbackRecordStateChanged(channel);
        } else {
            // An unknown or missing tag is only logged, and no handler runs.
            Log.e(TAG, "(update) --- error key value");
        }
    }
}
