package com.android.bc.devicemanager;

import android.os.Bundle;

import java.util.Observable;

/**
 * Tells observers that a channel's snapshot file has changed.
 */
public class ChannelSnapObservable extends Observable {

    public static final String SNAP_CHANGE_KEY = "SNAP_CHANGE_KEY";
    public static final String SNAP_FILE_CHANGE = "SNAP_FILE_CHANGE";

    private Channel mChannel;

    public ChannelSnapObservable(Channel channel) {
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

    public void snapFileChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(SNAP_CHANGE_KEY, SNAP_FILE_CHANGE);
        notifyObservers(bundle);
    }
}
