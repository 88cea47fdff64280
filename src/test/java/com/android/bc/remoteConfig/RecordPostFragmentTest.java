package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.remoteConfig.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Recording after an alarm. A camera offers 15, 30 and 60 seconds; the length the user
 * picks is sent with the rest of the recording set-up and kept once the camera confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordPostFragmentTest {

    @Test
    public void pickedPostRecordLengthIsSent() {
        Device device = RemoteTestSupport.openCamera();
        Record record = new Record();
        record.setPostRecord(15);
        device.getDeviceRemoteManager().setRecord(record);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RecordPostFragment page = RemoteTestSupport.open(activity, new RecordPostFragment());
        assertEquals(3, page.mStringList.size());
        assertEquals(0, page.mSelIndex);

        page.listItemClick(null, 2);
        RemoteTestSupport.waitFor(() -> record.getPostRecord() == 60);

        assertEquals(60, record.getPostRecord());
    }

    /** Leaving the page before the camera answers drops the page's reply listener. */
    @Test
    public void leavingThePageDropsItsReplyListener() throws Exception {
        Device device = RemoteTestSupport.openCamera();
        Record record = new Record();
        record.setPostRecord(15);
        device.getDeviceRemoteManager().setRecord(record);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_SET_ADVRECORD;
        int before = UIHandler.getInstance().checkCallbackNumber(cmd);
        RecordPostFragment page = RemoteTestSupport.open(activity, new RecordPostFragment());

        page.listItemClick(null, 2);
        // the device's thread has sent the command and the page listens (the answer waits on the main looper)
        CountDownLatch sent = new CountDownLatch(1);
        device.post(sent::countDown);
        assertTrue(sent.await(30, TimeUnit.SECONDS));
        assertTrue(UIHandler.getInstance().checkCallbackNumber(cmd) > before);
        page.backToLastFragment();
        RemoteTestSupport.idle();

        assertEquals(before, UIHandler.getInstance().checkCallbackNumber(cmd));
    }
}
