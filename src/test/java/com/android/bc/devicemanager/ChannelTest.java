package com.android.bc.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.bc.database.DBManager;
import com.android.bc.global.GlobalAppManager;
import com.bc.greendao.DBChannelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    /** The full-screen stream choice of a channel is written to its database row at once. */
    @Test
    public void fullScreenStreamTypeIsSavedInDatabase() {
        Device device = new Device();
        device.setDeviceUid("TESTUID00000011");
        device.setChannelCount(2);
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        Channel channel = device.getChannelAtIndexUnsorted(1);
        channel.setStreamType(2);

        channel.setFullScreenStreamType(1);

        DBChannelInfo saved = DBManager.getInstance().getChannelInfo(device.getDeviceId(), 1);
        assertEquals(1, channel.getFullScreenStreamType());
        assertEquals(1, (saved.getStreamSel() >> 8) & 0xFF);
        assertEquals(2, saved.getStreamSel() & 0xFF);
    }
}
