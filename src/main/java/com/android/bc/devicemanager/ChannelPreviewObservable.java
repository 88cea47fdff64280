/*
 * Broadcasts per-channel preview events to observers. Each previewXxx method puts one kind string
 * under PREVIEW_CHANGE_KEY in a new Bundle and calls notifyObservers, which the override makes
 * deliver every time. Observers receive this object and use getChannel to get the channel it was
 * built for.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;

import java.util.Observable;

public class ChannelPreviewObservable extends Observable {

    /**
     * Every event Bundle holds exactly one entry under this key, and its value is one of the kind
     * constants below.
     */
    public static final String PREVIEW_CHANGE_KEY = "PREVIEW_CHANGE_KEY";

    public static final String PREVIEW_VIDEO_CHANGE = "PREVIEW_VIDEO_CHANGE";
    public static final String PREVIEW_AUDIO_CHANGE = "PREVIEW_AUDIO_CHANGE";
    public static final String PREVIEW_STATUS_CHANGE = "PREVIEW_STATUS_CHANGE";
    public static final String PREVIEW_RECORD_STATE_CHANGE = "PREVIEW_RECORD_STATE_CHANGE";
    public static final String PREVIEW_STREAM_TYPE_CHANGE = "PREVIEW_STREAM_TYPE_CHANGE";
    public static final String PREVIEW_ALARM_REPORT_CHANGE = "PREVIEW_ALARM_REPORT_CHANGE";
    public static final String PREVIEW_FLOODLIGHT_REPORT_CHANGE = "PREVIEW_FLOODLIGHT_REPORT_CHANGE";

    private Channel mChannel;

    public ChannelPreviewObservable(Channel channel) {
        this.mChannel = channel;
    }

    public Channel getChannel() {
        return this.mChannel;
    }

    /**
     * Reports true whatever the internal flag says, even though Observable clears that flag after
     * each notification.
     */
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

    /**
     * A new Bundle per call keeps events apart. java.util.Observable calls each observer's update
     * on the calling thread before notifyObservers returns.
     */
    public void previewVideoDataChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PREVIEW_CHANGE_KEY, PREVIEW_VIDEO_CHANGE);
        notifyObservers(bundle);
    }

    public void previewAudioDateChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PREVIEW_CHANGE_KEY, PREVIEW_AUDIO_CHANGE);
        notifyObservers(bundle);
    }

    public void previewStatusChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PREVIEW_CHANGE_KEY, PREVIEW_STATUS_CHANGE);
        notifyObservers(bundle);
    }

    public void previewRecordStateChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PREVIEW_CHANGE_KEY, PREVIEW_RECORD_STATE_CHANGE);
        notifyObservers(bundle);
    }

    public void previewStreamTypeChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PREVIEW_CHANGE_KEY, PREVIEW_STREAM_TYPE_CHANGE);
        notifyObservers(bundle);
    }

    /**
     * Package-private, like previewFloodlightStateChanged, so only code in this package can raise
     * alarm-report and floodlight events.
     */
    void previewAlarmReportChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PREVIEW_CHANGE_KEY, PREVIEW_ALARM_REPORT_CHANGE);
        notifyObservers(bundle);
    }

    void previewFloodlightStateChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PREVIEW_CHANGE_KEY, PREVIEW_FLOODLIGHT_REPORT_CHANGE);
        notifyObservers(bundle);
    }
}
