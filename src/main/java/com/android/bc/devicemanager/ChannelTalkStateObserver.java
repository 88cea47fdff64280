/*
 * Base observer that filters updates and calls its own talkStateChange with the observable's
 * channel. This happens only when the sender is a ChannelTalkStateObservable whose channel is
 * non-null and whose Bundle carries TALK_STATE_CHANGE under TALK_CHANGE_KEY. Any other update is
 * ignored.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;

import java.util.Observable;
import java.util.Observer;

public abstract  class ChannelTalkStateObserver implements Observer,IChannelTalkStateChange {

    @Override
    public void update(Observable o, Object arg) {
        if(o instanceof ChannelTalkStateObservable){
            ChannelTalkStateObservable mChannelTalkStateObservable = (ChannelTalkStateObservable) o;
            Channel mChannel = mChannelTalkStateObservable.getChannel();
            if(mChannel != null){
                // The argument is cast to Bundle without a type check, so observables feeding this
                // observer must pass a Bundle or null.
                Bundle bundle = (Bundle) arg;
                if(bundle != null){
                    String str = bundle.getString(ChannelTalkStateObservable.TALK_CHANGE_KEY);
                    if(str != null && ChannelTalkStateObservable.TALK_STATE_CHANGE.equals(str)){
                        talkStateChange(mChannel);
                    }
                }
            }
        }
    }
}
