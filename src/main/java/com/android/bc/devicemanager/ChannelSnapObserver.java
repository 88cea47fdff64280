/*
 * Filters observer updates down to ChannelSnapObservable sources that carry the SNAP_FILE_CHANGE
 * tag, and forwards only those, with the source's channel.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;

import java.util.Observable;
import java.util.Observer;

/**
 * Calls snapFileChanged with the channel whose snapshot file changed.
 */
public abstract class ChannelSnapObserver implements Observer {

    public abstract void snapFileChanged(Channel channel);

    @Override
    public void update(Observable o, Object data) {
        if (!(o instanceof ChannelSnapObservable)) {
            return;
        }
        Channel channel = ((ChannelSnapObservable) o).getChannel();
        // Data that is not a Bundle throws ClassCastException here; null data or a null channel
        // ends the call silently.
        Bundle bundle = (Bundle) data;
        if (null == channel || null == bundle) {
            return;
        }
        if (ChannelSnapObservable.SNAP_FILE_CHANGE.equals(bundle.getString(ChannelSnapObservable.SNAP_CHANGE_KEY))) {
            snapFileChanged(channel);
        }
    }
}
