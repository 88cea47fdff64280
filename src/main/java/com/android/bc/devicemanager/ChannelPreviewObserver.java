/*
 * Turns the Bundle events from ChannelPreviewObservable into one callback per event kind, passing
 * the channel taken from the observable. Subclasses implement the callbacks, and update does the
 * unpacking and the dispatch. The do-while(false) block lets each failed check break out, so an
 * update is ignored when it comes from another Observable type, has a null channel or null data,
 * or carries a Bundle without the key.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;
import android.util.Log;

import java.util.Observable;

public abstract class ChannelPreviewObserver implements IChannelPreviewObserver {

    private final static String TAG = "ChannelPreviewObserver";

    @Override
    public void update(Observable o, Object data) {

        Channel channel = null;
        final String PREVIEW_CHANGE_ERR = "(update) --- error key value";

        do {
            if (o instanceof ChannelPreviewObservable) {
                ChannelPreviewObservable channelPreviewObservable = (ChannelPreviewObservable) o;
                if (null == channelPreviewObservable) {
                    break;
                }

                channel = channelPreviewObservable.getChannel();
                if (null == channel) {
                    break;
                }

                // The cast assumes data is a Bundle; a non-null object of another type throws
                // ClassCastException here instead of breaking out.
                Bundle bundle = (Bundle) data;
                if (null == bundle) {
                    break;
                }

                // The key is compared with equals against each kind in turn; the first match runs
                // its callback and the remaining branches are skipped.
                String previewChagneKey = bundle.getString(ChannelPreviewObservable.PREVIEW_CHANGE_KEY);
                if (null == previewChagneKey) {
                    break;
                }

                // video data changed
                if (ChannelPreviewObservable.PREVIEW_VIDEO_CHANGE.equals(previewChagneKey)) {
                    previewVideoDataChanged(channel);
                } else

                    // audio data changed
                    if (ChannelPreviewObservable.PREVIEW_AUDIO_CHANGE.equals(previewChagneKey)) {
                        previewAudioDataChanged(channel);
                    } else

                        // preview status changed
                        if (ChannelPreviewObservable.PREVIEW_STATUS_CHANGE.equals(previewChagneKey)) {
                            previewStatusChanged(channel);
                        } else

                            // record stata changed
                            if (ChannelPreviewObservable.PREVIEW_RECORD_STATE_CHANGE.equals(previewChagneKey)) {
                                previewRecordStateChanged(channel);
                            } else

                                // stream type changed
                                if (ChannelPreviewObservable.PREVIEW_STREAM_TYPE_CHANGE.equals(previewChagneKey)) {
                                    previewStreamTypeChanged(channel);
                                } else

                                    // alarm report changed
                                    if (ChannelPreviewObservable.PREVIEW_ALARM_REPORT_CHANGE.equals(previewChagneKey)) {
                                        previewAlarmReportChanged(channel);
                                    } else

                                        // floodlight report changed
                                        if (ChannelPreviewObservable.PREVIEW_FLOODLIGHT_REPORT_CHANGE.equals(previewChagneKey)) {
                                            previewFloodlightReportChanged(channel);}

                                        else {
                                            // Reached for any key that matches none of the seven
                                            // kinds; it is logged and no callback runs.
                                            Log.e(TAG, PREVIEW_CHANGE_ERR);
                                        }
            }
        } while (false);
    }
}
