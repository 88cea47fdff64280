package com.android.bc.player.consolefragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.component.BCFragment;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.player.IPlayerStateProvider;

/**
 * Base of the player's console pages (first menu, PTZ, talk, clip, playback, cruise). A console
 * page lives in the player fragment's console container, and the player fragment provides its
 * channels and state.
 */
public abstract class ConsoleFragment extends BCFragment {

    abstract int getLayoutID();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutID(), container, false);
    }

    protected IPlayerChannelProvider getPlayerChannelProvider() {
        Fragment parent = getParentFragment();
        if (parent instanceof IPlayerChannelProvider) {
            return (IPlayerChannelProvider) parent;
        }
        return null;
    }

    protected IPlayerStateProvider getPlayerStateProvider() {
        Fragment parent = getParentFragment();
        if (parent instanceof IPlayerStateProvider) {
            return (IPlayerStateProvider) parent;
        }
        return null;
    }
}
