/*
 * Callbacks for channel preview events, each receiving the Channel whose status, media data,
 * recording, stream type, alarm or floodlight report changed; it also extends java.util.Observer.
 */
package com.android.bc.devicemanager;

import java.util.Observer;

public interface IChannelPreviewObserver extends Observer {

    void previewStatusChanged(Channel channel);

    void previewVideoDataChanged(Channel channel);

    void previewAudioDataChanged(Channel channel);

    void previewRecordStateChanged(Channel channel);

    void previewStreamTypeChanged(Channel channel);

    void previewAlarmReportChanged(Channel channel);

    void previewFloodlightReportChanged(Channel channel);
}
