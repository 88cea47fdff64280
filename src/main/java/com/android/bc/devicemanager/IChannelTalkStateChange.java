/*
 * A single callback naming the Channel whose talk state changed.
 */
package com.android.bc.devicemanager;

public interface IChannelTalkStateChange {
    void talkStateChange(Channel channel);
}
