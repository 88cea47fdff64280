package com.android.bc.remoteConfig.Presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.RemoteNewNvrPushContract;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * M5: the NVR push page. For an NVR that has the push switch, the page asks the NVR for it and
 * shows it on when the NVR pushes and this phone is registered.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteNewNvrPushHomePresenterImplTest {

    @Test
    public void pushSwitchShowsTheNvrAnswer() {
        Device nvr = RemoteTestSupport.openDevice("95270000NVR00001", "NVR", 4);
        nvr.getDBDeviceInfo().setIsSupportPushEnable(true);
        nvr.setIsPushOn(true);
        final StringBuilder events = new StringBuilder();
        RemoteNewNvrPushHomePresenterImpl presenter = new RemoteNewNvrPushHomePresenterImpl(new RemoteNewNvrPushContract.View() {
            @Override
            public void updateViewByAbility(boolean isSupportForChange, boolean isSupportTask) {
                events.append("ability ").append(isSupportForChange).append(' ').append(isSupportTask).append(';');
            }

            @Override
            public void stopLoading() {
                events.append("stop;");
            }

            @Override
            public void getPushEnableInfoSuccess(boolean isEnable) {
                events.append("push ").append(isEnable).append(';');
            }

            @Override
            public void getPushEnableInfoFailed() {
                events.append("failed;");
            }

            @Override
            public void setPushSuccess() {
            }

            @Override
            public void setPushFailed(boolean old) {
            }
        });

        presenter.getData();
        assertTrue(RemoteTestSupport.waitFor(() -> UIHandler.getInstance().checkCallbackNumber(BC_CMD_E.E_BC_CMD_GET_PUSH_ENABLE) > 0));
        // the NVR's answer: push enabled
        nvr.getPushEnableCallback(BC_CMD_E.E_BC_CMD_GET_PUSH_ENABLE.getValue(), 0, 1);
        RemoteTestSupport.idle();

        assertEquals("ability true false;push true;", events.toString());
    }
}
