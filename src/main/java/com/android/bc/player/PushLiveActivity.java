/*
 * Hosts a single PushLiveFragment built from the launching intent's extras and routes push
 * notifications through it. The activity finishes when it has no extras or when asked to go back
 * to the device list. It registers itself as that back listener in onCreate and unregisters in
 * onDestroy. A push about the one channel already on screen makes sure that channel is open
 * instead of showing a snack bar.
 */
package com.android.bc.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;

import java.util.ArrayList;
import java.util.List;

public class PushLiveActivity extends BaseActivity implements BaseActivity.OnBackToDeviceListPageListener {

    private PushLiveFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.only_fragment_activity);
        initFragment();
        addOnBackToDeviceListPageListener(this);
    }

    private void initFragment() {
        Intent intent = getIntent();
        // Without extras there is nothing to show, so the activity finishes before any fragment is
        // created and fragment stays null.
        if (null == intent || null == intent.getExtras() || intent.getExtras().size() == 0) {
            this.finish();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            fragment = new PushLiveFragment();
            if (null != intent && null != intent.getExtras()) {
                fragment.setArguments(intent.getExtras());
            }
            BCFragment.addFragmentToContainer(fm, R.id.fr_container, fragment);
        }
    }

    @Override
    protected boolean shouldFinishAfterHandlePush() {
        return true;
    }

    @Override
    protected void onDestroy() {
        removeOnBackToDeviceListPageListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackToDeviceListPage() {
        this.finish();
    }

    @Override
    protected void showPushSnackBar(Device pushedDevice, ArrayList<Channel> pushedChannels, String msgPhrase) {
        // fragment is null when initFragment returned early, and the base snack bar is shown then.
        if (fragment == null) {
            super.showPushSnackBar(pushedDevice, pushedChannels, msgPhrase);
            return;
        }

        List<Channel> channelList = fragment.getChannels();
         // The snack bar is skipped only when there is exactly one pushed channel and exactly one
         // shown channel, matched by List.contains and so by equals. Example: two pushed channels
         // always fall through to the base snack bar.
         if (pushedChannels != null && pushedChannels.size() == 1
                && channelList != null && channelList.size() == 1
                && channelList.contains(pushedChannels.get(0))) {
            fragment.makeSureChannelsOpen();
        } else {
            super.showPushSnackBar(pushedDevice, pushedChannels, msgPhrase);
        }
    }
}
