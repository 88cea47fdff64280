/*
 * Gives player views the channel list, the current channel, and channels by index.
 */
package com.android.bc.player;

import com.android.bc.devicemanager.Channel;

import java.util.List;

public interface IPlayerChannelProvider {
    List<Channel> getChannels();

    Channel getCurrentChannel();

    Channel getChannelAtIndex(int atIndex);
}
