/*
 * Puts an empty OSDData on the edit channel and opens the position picker in date mode, with
 * position 0 excluded through its arguments. The test then checks the offered list and that
 * clicking a row writes a date position into that same OSDData object.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.android.bc.RemoteActivity;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelRemoteManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Where the date shows on the picture. The place the name already takes is not offered; the
 * place the user picks becomes the date position of the display settings.
 */
@RunWith(RobolectricTestRunner.class)
public class OSDShowPositionSelFragmentTest {

    @Test
    public void pickedDatePositionSkipsTheNamePosition() {
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        OSDData osd = new OSDData();
        // The test keeps its own reference to osd so it can read the position the page writes into
        // the channel's object.
        channel.getChannelRemoteManager().setOSDData(osd);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        OSDShowPositionSelFragment page = new OSDShowPositionSelFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_POSITION_MODE", OSDShowPositionSelFragment.SHOW_DATE_MODE);
        // Position 0 stands for the name's place, which must not be offered among the date
        // choices.
        args.putInt(OSDShowPositionSelFragment.EXCLUDE_POSITON, 0);
        page.setArguments(args);
        RemoteTestSupport.open(activity, page);

        assertEquals(5, page.mStringList.size());
        assertFalse(page.mStringList.contains(ChannelRemoteManager.getPositionString(0)));

        // Row 3 is expected to give position 4, one above the row index, because the excluded
        // position 0 is missing ahead of it.
        page.listItemClick(null, 3);
        assertEquals(4, osd.getDatePosition());
    }

}
