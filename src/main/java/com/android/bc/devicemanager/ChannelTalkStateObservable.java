/*
 * Broadcasts talk-state changes for one channel to registered java.util.Observer instances,
 * wrapping each change in a Bundle tagged with TALK_STATE_CHANGE.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;

import java.util.Observable;

public class ChannelTalkStateObservable extends Observable implements IChannelTalkStateChange {
    
    public static final String TALK_CHANGE_KEY = "TALK_CHANGE_KEY";
    public static final String TALK_STATE_CHANGE = "TALK_STATE_CHANGE";
    private Channel mChannel;
    
    public ChannelTalkStateObservable(Channel channel) {
        mChannel = channel;
    }

    public Channel getChannel() {
        return mChannel;
    }

    /**
     * Always reports a change, so any caller of hasChanged sees true.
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
     * Ignores the channel argument; observers get the channel stored at construction through
     * getChannel().
     */
    @Override
    public void talkStateChange(Channel channel) {
        Bundle b = new Bundle();
        b.putString(TALK_CHANGE_KEY, TALK_STATE_CHANGE);
        notifyObservers(b);
    }

}
